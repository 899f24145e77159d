/*
 * Restores a saved vertical scroll offset once, just before the next frame is drawn. Mode 0 treats
 * the fragment as a PcaFragment and reads pcaScrollY; any other mode treats it as a RelayFragment
 * and reads relayScrollY.
 */
package ninja.smarthome.myIO_Home;

import android.view.ViewTreeObserver;

/**
 * Scrolls a fragment's scroll view to its saved position before it is drawn.
 */

final public class ScrollOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
	public final int mode;
	public final androidx.fragment.app.Fragment fragment;

	public ScrollOnPreDraw(int mode, androidx.fragment.app.Fragment fragment) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override public boolean onPreDraw() {
		switch (mode) {
			case 0: {
				final PcaFragment fragment = (PcaFragment) this.fragment;
				// Unregistering first makes the restore run only once. Returning false cancels
				// this draw pass, so the next pass draws at the new position.
				fragment.scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
				fragment.scrollView.scrollTo(0, PcaFragment.pcaScrollY);
				return false;
			}
			default: {
				final RelayFragment fragment = (RelayFragment) this.fragment;
				fragment.scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
				fragment.scrollView.scrollTo(0, RelayFragment.relayScrollY);
				return false;
			}
		}
	}
}

/*
 * Handles a click by first storing false under "fragmentIconListMenuActive". In mode 0 it then
 * replaces the content area with a new ElementKindFragment; in any other mode it detaches the
 * fragment's self.
 */
package ninja.smarthome.myIO_Home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

public final class FragmentSwitchListener implements View.OnClickListener
{
	public final int mode;
	public final IconListFragment fragment;

	public FragmentSwitchListener(final IconListFragment paramFragment, final int paramMode)
	{
		mode = paramMode;
		fragment = paramFragment;
	}

	@Override
	public final void onClick(final View v)
	{
		switch (mode)
		{
			case 0:
			{
				final MainActivity activity = (MainActivity) fragment.getActivity();
				activity.setBooleanSetting("fragmentIconListMenuActive", false);
				final FragmentManager fragmentManager = activity.getFragmentManager();
				final FragmentTransaction transaction = fragmentManager.beginTransaction();
				// Replaces the whole content area with a new ElementKindFragment.
				transaction.replace(android.R.id.content, new ElementKindFragment());
				// commit() only schedules the transaction; the fragment manager carries it out
				// later on the main thread.
				transaction.commit();
				break;
			}
			case 1:
			default:
			{
				final IconListFragment myFragment = fragment;
				final MainActivity activity = (MainActivity) myFragment.getActivity();
				activity.setBooleanSetting("fragmentIconListMenuActive", false);
				// Detaches whatever the fragment's self field refers to. The detached fragment
				// stays in the fragment manager, but its view is torn down.
				activity.getFragmentManager().beginTransaction().detach(myFragment.self).commit();
				break;
			}
		}
	}
}

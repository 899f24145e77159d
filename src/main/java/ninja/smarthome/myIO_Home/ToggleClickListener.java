/*
 * Handles a toggle button click by sending the button's content description as a message through
 * the host MainActivity's sendMessage.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;
import android.widget.ToggleButton;

public final class ToggleClickListener implements View.OnClickListener
{
	public final int mode;
	public final IconListFragment fragment;
	public final ToggleButton toggleButton;

	public ToggleClickListener(final IconListFragment paramFragment, final ToggleButton paramToggleButton, final int paramMode)
	{
		mode = paramMode;
		fragment = paramFragment;
		toggleButton = paramToggleButton;
	}

	@Override
	public final void onClick(final View v)
	{
		// All branches behave the same, so mode has no effect.
		switch (mode)
		{
			case 0:
			{
				// Only the content description is sent; the toggle's checked state is not part of
				// the message.
				final String toggleButtonName = toggleButton.getContentDescription().toString();
				((MainActivity) fragment.getActivity()).sendMessage(toggleButtonName);
				break;
			}
			case 1:
			case 2:
			default:
			{
				final String toggleButtonName = toggleButton.getContentDescription().toString();
				((MainActivity) fragment.getActivity()).sendMessage(toggleButtonName);
				break;
			}
		}
	}
}

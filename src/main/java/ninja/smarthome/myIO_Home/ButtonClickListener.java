/*
 * Handles a button click by sending the button's content description as a message through the host
 * MainActivity's sendMessage.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;
import android.widget.Button;

public final class ButtonClickListener implements View.OnClickListener
{
	public final int mode;
	public final IconListFragment fragment;
	public final Button button;

	public ButtonClickListener(final IconListFragment paramFragment, final Button paramButton, final int paramMode)
	{
		mode = paramMode;
		fragment = paramFragment;
		button = paramButton;
	}

	@Override
	public final void onClick(final View v)
	{
		// Both branches do the same thing, so mode does not change what is sent.
		switch (mode)
		{
			case 0:
			{
				final String buttonName = button.getContentDescription().toString();
				((MainActivity) fragment.getActivity()).sendMessage(buttonName);
				break;
			}
			case 1:
			default:
			{
				final String buttonName = button.getContentDescription().toString();
				((MainActivity) fragment.getActivity()).sendMessage(buttonName);
				break;
			}
		}
	}
}

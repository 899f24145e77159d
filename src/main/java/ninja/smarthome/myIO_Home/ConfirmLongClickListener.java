/*
 * Handles a long press on an icon-list item by showing a yes/no alert and returning at once. The
 * yes button gets a DialogClickListener and the no button a CancelListener, and mode picks the
 * number each of them is built with.
 */
package ninja.smarthome.myIO_Home;

import android.app.AlertDialog;
import android.view.View;

public final class ConfirmLongClickListener implements View.OnLongClickListener
{
	/**
	 * Picks the numbers: mode m gives DialogClickListener(m+1) and CancelListener(m+9), so mode 2
	 * gives 3 and 11. Any other mode gives 7 and 15.
	 */
	public final int mode;
	public final IconListFragment fragment;
	public final int position;

	public ConfirmLongClickListener(final IconListFragment paramFragment, final int paramPosition, final int paramMode)
	{
		mode = paramMode;
		fragment = paramFragment;
		position = paramPosition;
	}

	@Override
	public final boolean onLongClick(final View v)
	{
		// Every branch casts the host activity to MainActivity and passes this listener to
		// DialogClickListener, so the confirm action can reach fragment and position.
		switch (mode)
		{
			case 0:
			{
				final MainActivity activity = (MainActivity) fragment.getActivity();
				// The dialog is built with the host activity as its context, and show() returns
				// without waiting; the user's choice arrives later through the listeners.
				new AlertDialog.Builder(activity)
					.setTitle(R.string.alert_title)
					.setMessage(R.string.alert_message)
					.setPositiveButton(android.R.string.yes, new DialogClickListener(1, this))
					.setNegativeButton(android.R.string.no, new CancelListener(9))
					.setIcon(android.R.drawable.ic_dialog_alert).show();
				// Returning false tells the view framework that the long click was not consumed.
				return false;
			}
			case 1:
			{
				final MainActivity activity = (MainActivity) fragment.getActivity();
				new AlertDialog.Builder(activity)
					.setTitle(R.string.alert_title)
					.setMessage(R.string.alert_message)
					.setPositiveButton(android.R.string.yes, new DialogClickListener(2, this))
					.setNegativeButton(android.R.string.no, new CancelListener(10))
					.setIcon(android.R.drawable.ic_dialog_alert).show();
				return false;
			}
			case 2:
			{
				final MainActivity activity = (MainActivity) fragment.getActivity();
				new AlertDialog.Builder(activity)
					.setTitle(R.string.alert_title)
					.setMessage(R.string.alert_message)
					.setPositiveButton(android.R.string.yes, new DialogClickListener(3, this))
					.setNegativeButton(android.R.string.no, new CancelListener(11))
					.setIcon(android.R.drawable.ic_dialog_alert).show();
				return false;
			}
			case 3:
			{
				final MainActivity activity = (MainActivity) fragment.getActivity();
				new AlertDialog.Builder(activity)
						.setTitle(R.string.alert_title)
						.setMessage(R.string.alert_message)
						.setPositiveButton(android.R.string.yes, new DialogClickListener(4, this))
						.setNegativeButton(android.R.string.no, new CancelListener(12))
						.setIcon(android.R.drawable.ic_dialog_alert).show();
				return false;
			}
			case 4:
			{
				final MainActivity activity = (MainActivity) fragment.getActivity();
				new AlertDialog.Builder(activity)
						.setTitle(R.string.alert_title)
						.setMessage(R.string.alert_message)
						.setPositiveButton(android.R.string.yes, new DialogClickListener(5, this))
						.setNegativeButton(android.R.string.no, new CancelListener(13))
						.setIcon(android.R.drawable.ic_dialog_alert).show();
				return false;
			}
			case 5:
			{
				final MainActivity activity = (MainActivity) fragment.getActivity();
				new AlertDialog.Builder(activity)
						.setTitle(R.string.alert_title)
						.setMessage(R.string.alert_message)
						.setPositiveButton(android.R.string.yes, new DialogClickListener(6, this))
						.setNegativeButton(android.R.string.no, new CancelListener(14))
						.setIcon(android.R.drawable.ic_dialog_alert).show();
				return false;
			}
			// Covers mode 6 and any other value, including negative ones, with the same title and
			// message as the other branches.
			default:
			{
				final MainActivity activity = (MainActivity) fragment.getActivity();
				new AlertDialog.Builder(activity)
						.setTitle(R.string.alert_title)
						.setMessage(R.string.alert_message)
						.setPositiveButton(android.R.string.yes, new DialogClickListener(7, this))
						.setNegativeButton(android.R.string.no, new CancelListener(15))
						.setIcon(android.R.drawable.ic_dialog_alert).show();
				return false;
			}
		}
	}
}

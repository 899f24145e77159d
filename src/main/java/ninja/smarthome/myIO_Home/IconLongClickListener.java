/*
 * Handles a long press in two ways chosen by mode. Mode 0 opens a rename dialog prefilled with the
 * current icon's name and hands the input field to RenameListener. Any other mode clears the first
 * serverCount stored passwords, saves the server settings, resets the connection and tables, and
 * shows a toast.
 */
package ninja.smarthome.myIO_Home;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public final class IconLongClickListener implements View.OnLongClickListener
{
	public final int mode;
	/**
	 * Typed as Object and cast by mode: mode 0 expects an IconListFragment and every other mode a
	 * ServerFragment, so a mismatch throws ClassCastException.
	 */
	public final Object target;

	public IconLongClickListener(final int paramMode, final Object paramTarget)
	{
		mode = paramMode;
		target = paramTarget;
	}

	@Override
	public final boolean onLongClick(final View v)
	{
		switch (mode)
		{
			case 0:
			{
				final IconListFragment fragment = (IconListFragment) target;
				final MainActivity activity = (MainActivity) fragment.getActivity();
				final AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
				dialog.setTitle(R.string.rename_dialog_title);

				final LinearLayout layout = new LinearLayout(fragment.getActivity());
				layout.setGravity(Gravity.CENTER_HORIZONTAL);

				final EditText inputName = new EditText(fragment.getActivity());

				// The current name is read from the list for actualServer at position actualIcon.
				inputName.setText(activity.homeIconsList.get(activity.actualServer).get(activity.actualIcon).name);
				inputName.setSingleLine();
				layout.addView(inputName);

				dialog.setPositiveButton("Ok", new RenameListener(activity, inputName));

				dialog.setNegativeButton("Cancel", new CancelListener(8));

				final AlertDialog dialogBox = dialog.create();
				// The layout holding the input field is attached to the created dialog before it
				// is shown.
				dialogBox.setView(layout);
				dialogBox.show();
				return false;
			}
			case 1:
			default:
			{
				final ServerFragment fragment = (ServerFragment) target;
				final MainActivity activity = (MainActivity) fragment.getActivity();
				// Only the first serverCount entries of passwords are cleared; any later entries
				// keep their values.
				for (int i = 0; i < fragment.serverCount; ++i)
				{
					activity.passwords[i] = null;
				}
				// The settings are saved before the socket is closed and the tables are
				// reinitialised, so the cleared passwords are stored first.
				activity.saveServerSettings();
				activity.setIntSetting("needRefresh", 254);
				activity.closeSocket();
				MainActivity.initTables();
				Toast.makeText(fragment.getActivity(), R.string.server_password, Toast.LENGTH_LONG).show();
				return false;
			}
		}
	}
}

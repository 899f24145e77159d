/*
 * Acts on a long press according to mode: in mode 0 it asks whether to delete a home icon,
 * otherwise it makes the pressed server current and opens the connection screen. The fields are
 * public and final so that the dialog listener given this object can read its position back.
 */
package ninja.smarthome.myIO_Home;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Long-press handler. Mode 0 expects a HomeFragment; any other mode expects a ServerFragment.
 */
public final class PositionLongClickListener implements View.OnLongClickListener
{
    public final Fragment fragment;
    public final int position;
    public final int mode;

    public PositionLongClickListener(int position, int mode, Fragment fragment)
    {
        this.mode = mode;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        // Only 0 is matched; any other mode, negative ones included, takes the server branch, and
        // a fragment of the other class fails its cast there with ClassCastException.
        switch (mode)
        {
            case 0:
                HomeFragment owner = (HomeFragment)fragment;
                // getActivity returns null for a detached fragment, so the press must come from an
                // attached page.
                MainActivity activity = (MainActivity)owner.getActivity();
                // The delete confirmation only appears while the icon-list menu is inactive.
                // Choosing yes runs DialogClickListener mode 0, which reads this listener's
                // position.
                if (!activity.getBooleanSetting("fragmentIconListMenuActive"))
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.delete_icon_title)
                            .setMessage(R.string.delete_icon_message)
                            .setPositiveButton(android.R.string.yes, new DialogClickListener(0, this))
                            .setNegativeButton(android.R.string.no, new CancelListener(7))
                            .setIcon(android.R.drawable.ic_dialog_alert).show();

                break;

            default:
                ServerFragment owner3 = (ServerFragment)fragment;
                MainActivity activity3 = (MainActivity)owner3.getActivity();
                // The chosen server index is stored before the connection screen opens.
                activity3.setIntSetting("actualServer", position);
                activity3.showConnectionFragment();
        }
        // Returning false leaves the long press unconsumed, so a click can still follow it.
        return false;
    }
}

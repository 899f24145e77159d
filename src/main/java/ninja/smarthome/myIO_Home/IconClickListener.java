/*
 * Handles taps on icons and buttons in several fragments. The mode decides both which fragment
 * type fragment is cast to and what happens: opening the icon list for a home icon, sending a
 * toggle button's stored command, or switching server.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * position means an icon index, a toggleButtons index or a server index, depending on mode.
 */
public final class IconClickListener implements View.OnClickListener
{
    public final Fragment fragment;
    public final int position;
    public final int mode;

    public IconClickListener(int position, int mode, Fragment fragment)
    {
        this.mode = mode;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(View v)
    {
        String message;

        switch (mode)
        {
            case 0:
                HomeFragment owner1;
                owner1 = (HomeFragment)fragment;
                MainActivity activity1 = (MainActivity)owner1.getActivity();
                // Ignored while the icon list menu is already open; otherwise the tapped position
                // is stored as actualIcon first, and then the list is shown.
                if (!activity1.getBooleanSetting("fragmentIconListMenuActive"))
                {
                    activity1.setIntSetting("actualIcon", position);
                    activity1.showIconListFragment();
                }
                break;

            case 1:
                PcaFragment owner = (PcaFragment)fragment;
                // Sends the button's content description as the message, so the text stored there
                // is the command itself.
                message = owner.toggleButtons[position].getContentDescription().toString();
                ((MainActivity)owner.getActivity()).sendMessage(message);
                break;

            case 2:
                RelayFragment owner2 = (RelayFragment)fragment;
                message = owner2.toggleButtons[position].getContentDescription().toString();
                ((MainActivity)owner2.getActivity()).sendMessage(message);
                break;
            default:
                // Any mode other than 0 to 2 requires a ServerFragment.
                ServerFragment owner3 = (ServerFragment)fragment;
                MainActivity activity = (MainActivity)owner3.getActivity();
                activity.switchServer(position);
        }
    }
}

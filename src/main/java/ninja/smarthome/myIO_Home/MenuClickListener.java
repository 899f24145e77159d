/*
 * Runs one of three HomeFragment menu actions chosen by mode: setting the micButton flag, swapping
 * the screen to a ButtonPanelFragment, or sending the ?D command through MainActivity.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;

public final class MenuClickListener implements View.OnClickListener
{
    public final HomeFragment owner;
    public final int mode;

    public MenuClickListener(HomeFragment owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v)
    {
        switch (mode)
        {
            // Only sets the flag; nothing else happens on this tap.
            case 0:
                ((MainActivity)owner.getActivity()).setBooleanSetting("micButton", true);
                break;
            case 1:
                android.app.FragmentTransaction fragmentTransaction;
                // Uses the platform FragmentManager and replaces the content root without adding a
                // back stack entry.
                fragmentTransaction = ((MainActivity)owner.getActivity()).getFragmentManager().beginTransaction();
                ButtonPanelFragment fragmentFET = new ButtonPanelFragment();
                fragmentTransaction.replace(android.R.id.content, fragmentFET);
                fragmentTransaction.commit();
                break;
            default:
                ((MainActivity)owner.getActivity()).sendMessage("?D");
        }
    }
}

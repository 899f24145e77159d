/*
 * Carries out one of several click actions, chosen by mode, on a target object cast to the
 * fragment class that mode expects. Mode 0 clears and stores the password, saves the server
 * settings, closes the socket, reinitialises the tables and detaches the server settings fragment.
 * Mode 1 marks the controlled-relays fragment inactive and detaches it. Modes 2 to 4 only set the
 * micButton setting. Any other mode opens the connection screen for the first server slot not yet
 * enabled.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick. The target must be an instance of the class that branch casts
     * to, or the click throws ClassCastException.
     */
    public final int mode;
    public final Object target;

    public ActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View t) {
        switch (this.mode) {
            case 0:
                ServerSettingsFragment fragment = (ServerSettingsFragment) this.target;
                // The field is emptied first and then read back, so the stored password setting is
                // the cleared value.
                fragment.password = "";
                MainActivity activity = (MainActivity) fragment.getActivity();
                String password = fragment.password;
                activity.setStringSetting("password", password);
                activity.saveServerSettings();
                activity.setIntSetting("needRefresh", 0);
                activity.closeSocket();
                // Runs after the socket is closed and before the fragment is detached.
                MainActivity.initTables();
                activity.setBooleanSetting("fragmentConnectionActive", false);
                activity.getFragmentManager().beginTransaction().detach(fragment.self).commit();
                break;
            case 1:
                ThermoControlFragment fragment2 = (ThermoControlFragment) this.target;
                MainActivity activity2 = (MainActivity) fragment2.getActivity();
                activity2.setBooleanSetting("fragmentControledRelaysActive", false);
                activity2.getFragmentManager().beginTransaction().detach(fragment2.self).commit();
                break;
            case 2:
                ((MainActivity) ((DimmerFragment) this.target).getActivity()).setBooleanSetting("micButton", true);
                break;
            case 3:
                ((MainActivity) ((PcaFragment) this.target).getActivity()).setBooleanSetting("micButton", true);
                break;
            case 4:
                ((MainActivity) ((RelayFragment) this.target).getActivity()).setBooleanSetting("micButton", true);
                break;
            default:
                ServerFragment fragment3 = (ServerFragment) this.target;
                MainActivity activity3 = (MainActivity) fragment3.getActivity();
                // pick the first server slot that is not yet in use
                int i = 0;
                // With serverCount 3 and serverEnabled {true, false, true} the loop stops at 1. If
                // every slot is enabled, i ends at serverCount and the branch does nothing.
                while (i < fragment3.serverCount && fragment3.serverEnabled[i])
                    i++;
                if (i != fragment3.serverCount) {
                    int serverIndex = i;
                    activity3.setIntSetting("actualServer", serverIndex);
                    activity3.showConnectionFragment();
                }
                break;
        }
    }
}

/*
 * Routes clicks from CommandFragment's buttons to MainActivity by a fixed action code: reconnect,
 * send the typed command, reload the incoming-text label from the inComing setting, or restart the
 * refresh timer and detach the fragment. Every branch casts the fragment's activity to
 * MainActivity, so the fragment must be attached to one when a button is pressed.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;

/**
 * One listener for the four CommandFragment buttons. The action code chooses the behaviour: 0
 * refresh, 1 send command, 2 refresh label, and any other value goes back.
 */
public final class CommandButtonListener implements View.OnClickListener{

    public final CommandFragment fragment;
    public final int action;

    public CommandButtonListener(CommandFragment fragment, int action){

        this.action = action;
        this.fragment = fragment;

    }

    @Override
    public final void onClick(View v) {

        // The action is fixed at construction, so each button needs its own listener instance.
        switch (action){

            case 0:

                // refresh button
                MainActivity act = (MainActivity) fragment.getActivity();
                act.refreshConnection();

                break;

            case 1:

                // enter button
                act = (MainActivity) fragment.getActivity();
                // Sends the command box text exactly as typed; an empty box sends an empty string.
                act.sendMessage(fragment.commandInput.getText().toString());

                break;

            case 2:

                // refresh label button
                act = (MainActivity) fragment.getActivity();
                // refresh incoming label
                CommandFragment.incomingText.setText(act.getStringSetting("inComing"));

                break;

            default:

                // back button
                act = (MainActivity) fragment.getActivity();
                // The timer restarts before the detach below is committed; commit only schedules
                // it, so the fragment is still attached while this runs.
                act.startRefreshTimer();

                // destroy the fragment
                act.getFragmentManager().beginTransaction().detach(fragment.self).commit();

                break;

        }

    }

}

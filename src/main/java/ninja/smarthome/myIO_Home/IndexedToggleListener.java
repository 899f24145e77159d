/*
 * Sends a toggle button's stored command through the owner's MainActivity when clicked. The
 * command is read from toggleButtons[index], not from the clicked view v, so the array slot alone
 * decides what is sent.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;
import android.widget.ToggleButton;

/**
 * Sends the content description of toggleButtons[index] as the command. The action code only
 * decides the cast of owner: 0 and 1 cast to ThermoControlFragment, any other value to
 * DimmerFragment. A mismatched owner throws ClassCastException.
 */
public final class IndexedToggleListener implements View.OnClickListener{

    /**
     * Must be within toggleButtons when clicked, and that slot must hold a button with a content
     * description, or onClick throws.
     */
    public final int index;            // index of the toggle button into array
    /**
     * Held by reference, so replacing an element later changes which button's description is sent.
     */
    public final ToggleButton[] toggleButtons;
    public final int action;
    public final Object owner;

    public IndexedToggleListener(Object owner, ToggleButton[] toggleButtons, int index, int action){

        this.action = action;
        this.owner = owner;
        this.toggleButtons = toggleButtons;
        this.index = index;

    }

    @Override
    public final void onClick(View v) {

        // Cases 0 and 1 run the same steps.
        switch (action){

            case 0:

                // thermocontrol fragment
                String toggledCommand = toggleButtons[index].getContentDescription().toString();
                MainActivity act = (MainActivity)((ThermoControlFragment)owner).getActivity();
                act.sendMessage(toggledCommand);
                break;

            case 1:

                // thermocontrol fragment
                toggledCommand = toggleButtons[index].getContentDescription().toString();
                act = (MainActivity)((ThermoControlFragment)owner).getActivity();
                act.sendMessage(toggledCommand);
                break;

            default:

                // dimmer fragment
                toggledCommand = toggleButtons[index].getContentDescription().toString();
                act = (MainActivity)((DimmerFragment)owner).getActivity();
                act.sendMessage(toggledCommand);
                break;

        }

    }

}

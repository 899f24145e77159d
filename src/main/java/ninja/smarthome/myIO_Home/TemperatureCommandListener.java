/*
 * Sends one sensor's two threshold temperatures to the device on click. The constructor keeps the
 * fragment, the sensor index, the row into the min and max field arrays, and the action that picks
 * the command names. onClick builds one newline-separated message from both fields and passes it
 * to MainActivity.sendMessage.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;
import android.widget.TextView;

public final class TemperatureCommandListener implements View.OnClickListener {

    public final ThermoControlFragment fragment;
    public final int action;
    public final int tempIndex;
    public final int row;
    public final TextView[] minFields;
    public final TextView[] maxFields;

    public TemperatureCommandListener(ThermoControlFragment fragment, int tempIndex, TextView[] minFields, int row, TextView[] maxFields, int action){

        this.action = action;
        this.fragment = fragment;
        this.tempIndex = tempIndex;
        this.minFields = minFields;
        this.row = row;
        this.maxFields = maxFields;

    }

    @Override
    public final void onClick(View v) {

        switch (action){

            case 0:

                // send the min/max switching temperatures and request a refresh
                MainActivity act = (MainActivity) fragment.getActivity();
                // Each field is parsed as a float, multiplied by 10 and truncated to int, and the
                // sensor number is tempIndex+1. For example, tempIndex 0 with fields 21.5 and 23.0
                // gives min_temp_ON*1=215 and max_temp_OFF*1=230. The ? lines ride in the same
                // message. Non-numeric text makes Float.parseFloat throw NumberFormatException,
                // which is not caught here.
                String message = "min_temp_ON*"+(tempIndex+1)+"="+(int)(Float.parseFloat(minFields[row].getText().toString()) * 10)+
                        "\nmax_temp_OFF*"+(tempIndex+1)+"="+
                        (int)(Float.parseFloat(maxFields[row].getText().toString()) * 10)+"\n?C\n?R\n?F\n?T\n?H\n?P";

                act.sendMessage(message);

                break;

            // Every action other than 0 sends the PCA_temp_MIN and PCA_temp_MAX pair in the same
            // format.
            default:

                // send the PCA min/max temperatures and request a refresh
                act = (MainActivity) fragment.getActivity();
                message = "PCA_temp_MIN*"+(tempIndex+1)+"="+(int)(Float.parseFloat(minFields[row].getText().toString()) * 10)+
                        "\nPCA_temp_MAX*"+(tempIndex+1)+"="+
                        (int)(Float.parseFloat(maxFields[row].getText().toString()) * 10)+"\n?C\n?R\n?F\n?T\n?H\n?P";

                act.sendMessage(message);

                break;

        }

    }
}

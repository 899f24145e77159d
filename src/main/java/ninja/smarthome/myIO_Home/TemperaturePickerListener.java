/*
 * Reacts to a NumberPicker change for one sensor row. It tints that row's button, turns the picker
 * integer into a temperature stored in values[index], and rewrites the row's min and max labels
 * from that temperature and margins[index]. Actions 0 and 2 share one formula, and action 1 shares
 * another with every other action. The reversed flag swaps which label gets which result. The
 * arrays are held by reference, so the new value lands in the caller's own array.
 */
package ninja.smarthome.myIO_Home;

import android.graphics.PorterDuff;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

public final class TemperaturePickerListener implements NumberPicker.OnValueChangeListener {

    public final ThermoControlFragment fragment;
    public final int action;
    public final Button[] buttons;
    public final int index;
    public final float[] values;
    public final boolean reversed;
    public final TextView[] minLabels;
    public final TextView[] maxLabels;
    /**
     * margins is only read at index, while values is written at index on every change.
     */
    public final float[] margins;

    public TemperaturePickerListener(ThermoControlFragment fragment, Button[] buttons, int index, float[] values, boolean reversed,
                                     TextView[] minLabels, float[] margins, TextView[] maxLabels, int action){

        this.action = action;
        this.fragment = fragment;
        this.buttons = buttons;
        this.index = index;
        this.values = values;
        this.reversed = reversed;
        this.minLabels = minLabels;
        this.margins = margins;
        this.maxLabels = maxLabels;

    }

    @Override
    public final void onValueChange(NumberPicker np, int oldVal, int newVal) {

        switch (action) {

            // The value is picker/10 plus 0.005, so picker 215 gives 21.505. Here the temperature
            // is the centre and margins[index] the half-width. With margin 0.5 and reversed set,
            // min shows 21.0 and max 22.0. Locale.ENGLISH keeps a dot as the decimal separator.
            case 0:

                // change the default button color
                buttons[index].getBackground().setColorFilter(fragment.getResources().getColor(R.color.search_color), PorterDuff.Mode.MULTIPLY);

                // get actual value of the temperature
                values[index] = (float) (np.getValue() + 0.05) / 10;

                // change the labels showing the temperatures
                if (reversed) {
                    minLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (values[index] - margins[index])));
                    maxLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (values[index] + margins[index])));
                } else {
                    // When not reversed the labels swap, so the same numbers put 22.0 in the min
                    // label and 21.0 in the max label.
                    maxLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (values[index] - margins[index])));
                    minLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (values[index] + margins[index])));
                }

                break;

            // Here margins[index] is the centre and the picker value the offset. Picker 10 gives
            // 1.005, and with margin 20 and reversed set, min shows 19.0 (from 18.995) and max
            // shows 21.0.
            case 1:

                // change the default button color
                buttons[index].getBackground().setColorFilter(fragment.getResources().getColor(R.color.search_color), PorterDuff.Mode.MULTIPLY);

                // get actual value of the temperature
                values[index] = (float) (np.getValue() + 0.05) / 10;

                // change the labels showing the temperatures
                if (reversed) {
                    minLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (margins[index] - values[index])));
                    maxLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (margins[index] + values[index])));
                } else {
                    // When not reversed, min takes the sum and max the difference, so the same
                    // numbers give min 21.0 and max 19.0.
                    minLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (margins[index] + values[index])));
                    maxLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (margins[index] - values[index])));
                }

                break;

            // Same steps and formula as action 0.
            case 2:

                // change the default button color
                buttons[index].getBackground().setColorFilter(fragment.getResources().getColor(R.color.search_color), PorterDuff.Mode.MULTIPLY);

                // get actual value of the temperature
                values[index] = (float) (np.getValue() + 0.05) / 10;

                // change the labels showing the temperatures
                if (reversed) {
                    minLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (values[index] - margins[index])));
                    maxLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (values[index] + margins[index])));
                } else {
                    maxLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (values[index] - margins[index])));
                    minLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (values[index] + margins[index])));
                }

                break;

            // Any action other than 0, 1 and 2 repeats action 1's formula.
            default:

                // change the default button color
                buttons[index].getBackground().setColorFilter(fragment.getResources().getColor(R.color.search_color), PorterDuff.Mode.MULTIPLY);

                // get actual value of the temperature
                values[index] = (float) (np.getValue() + 0.05) / 10;

                // change the labels showing the temperatures
                if (reversed) {
                    minLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (margins[index] - values[index])));
                    maxLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (margins[index] + values[index])));
                } else {
                    minLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (margins[index] + values[index])));
                    maxLabels[index].setText(String.format(Locale.ENGLISH, "%.1f", (margins[index] - values[index])));
                }

                break;

        }
    }

}

/*
 * Shows each picker integer as tenths, so 215 reads 21.5, in the device's default locale.
 */
package ninja.smarthome.myIO_Home;

import android.widget.NumberPicker;

public final class TenthsFormatter implements NumberPicker.Formatter {

    @Override
    public final String format(int value) {

        return String.format("%.1f", (float) value / 10f);

    }

}

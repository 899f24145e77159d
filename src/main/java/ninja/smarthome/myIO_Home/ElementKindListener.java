/*
 * Opens a dialog with a spinner of element numbers of one kind, read from MainActivity's static
 * state tables, and passes the spinner and type to RenameListener on Ok; Cancel only cancels the
 * dialog. The dialog title is the clicked button's label.
 */
package ninja.smarthome.myIO_Home;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Locale;

/**
 * An ElementKindFragment button: asks for the number of an element of its kind, among those the
 * pages show, and hands it to RenameListener in the form IconListFragment reads back.
 */
public final class ElementKindListener implements View.OnClickListener {

    public final MainActivity activity;
    public final ElementKindFragment fragment;
    public final int type;

    public ElementKindListener(MainActivity activity, ElementKindFragment fragment, int type) {
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        // The spinner and its list are built anew on each click, so they reflect the state tables
        // at that moment.
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, numbers()));
        new AlertDialog.Builder(activity)
                .setTitle(((android.widget.Button) v).getText())
                .setView(spinner)
                .setPositiveButton("Ok", new RenameListener(this, spinner, type))
                .setNegativeButton("Cancel", new CancelListener(type))
                .show();
    }

    public final ArrayList<String> numbers() {
        ArrayList<String> numbers = new ArrayList<>();
        // Entries equal to 'X' or 255f are left out; each kind has its own index range and number
        // format.
        switch (type) {
            case 1:
                // Relays are indices 0 to 63, listed two-digit from 00.
                for (int i = 0; i < 64; i++)
                    if (MainActivity.relayStates[i] != 'X') numbers.add(String.format(Locale.ROOT, "%02d", i));
                break;
            case 2:
                // A PWM channel is listed if either of its two chars is not 'X', and is shown
                // 1-based with three digits: index 4 becomes 005.
                for (int i = 0; i < 256; i++)
                    if (MainActivity.getPcaChar(i, 0) != 'X' || MainActivity.getPcaChar(i, 1) != 'X')
                        numbers.add(String.format(Locale.ROOT, "%03d", i + 1));
                break;
            case 3:
                for (int i = 0; i < 13; i++)
                    if (MainActivity.getDimmerChar(i, 0) != 'X' || MainActivity.getDimmerChar(i, 1) != 'X')
                        numbers.add(String.format(Locale.ROOT, "%02d", i));
                break;
            case 4:
                // Thermo and humidity lists start at index 1, so index 0 is never offered.
                for (int i = 1; i < 100; i++)
                    if (MainActivity.thermoValues[i] != 255f) numbers.add(String.format(Locale.ROOT, "%02d", i));
                break;
            // Humidity covers type 5 and every other type value.
            default:
                for (int i = 1; i < 11; i++)
                    if (MainActivity.humidityValues[i] != 255f) numbers.add(String.format(Locale.ROOT, "%02d", i));
        }
        return numbers;
    }
}

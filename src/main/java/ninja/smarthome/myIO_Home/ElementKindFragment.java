/*
 * Builds, in code, a clickable dark vertical panel with one button per element kind; each button
 * gets an ElementKindListener carrying the 1-based type that matches its label's position.
 */
package ninja.smarthome.myIO_Home;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Adds an element to the current icon: one button for each element kind RenameListener adds
 * (type 1 relay, 2 PWM output, 3 dimmer, 4 temperature sensor, 5 humidity sensor).
 */
public class ElementKindFragment extends Fragment {

    public final ElementKindFragment self = this;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#222222"));
        // A clickable panel consumes touches itself, so they do not fall through to views beneath
        // it.
        layout.setClickable(true);
        String[] kinds = {"Relay", "PWM output", "Dimmer", "Temperature sensor", "Humidity sensor"};
        // type runs 1 to 5 while kinds is 0-based, hence kinds[type - 1]; a new array entry adds a
        // button with the next type.
        for (int type = 1; type <= kinds.length; type++) {
            Button button = new Button(activity);
            button.setText(kinds[type - 1]);
            // A null transformation method shows the label as written instead of the button's
            // default all-caps.
            button.setTransformationMethod(null);
            button.setOnClickListener(new ElementKindListener(activity, this, type));
            layout.addView(button);
        }
        return layout;
    }
}

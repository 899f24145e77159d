/*
 * Builds a panel of nineteen icon buttons from button_panel_layout and adds the menu resource to
 * the options menu. Each button gets its own IconChoiceListener, created with this fragment and a
 * number from 0 to 18, and no two buttons share a number. The listeners do the work when a button
 * is clicked. The fragment only builds the view and wires the listeners once per view creation.
 */
package ninja.smarthome.myIO_Home;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Panel of icon buttons. Each button gets its own IconChoiceListener, which picks an icon and
 * slot and then detaches this panel.
 */
public class ButtonPanelFragment extends Fragment {

    /**
     * Same object as this, kept in a public final field so other code can reach the fragment
     * through it.
     */
    public final ButtonPanelFragment self = this;

    @Override
    public final void onCreateOptionsMenu(Menu t, MenuInflater v) {
        // The menu resource is inflated into t before the superclass call.
        v.inflate(R.menu.menu, t);
        super.onCreateOptionsMenu(t, v);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) this.getActivity();
        // attachToRoot is false because the returned view is added to viewGroup by the fragment
        // framework, not by this call.
        View v = layoutInflater.inflate(R.layout.button_panel_layout, viewGroup, false);
        // If the layout lacks one of these ids, findViewById returns null and the matching
        // setOnClickListener call below throws NullPointerException.
        final ImageButton temp = (ImageButton) v.findViewById(R.id.temp);
        ImageButton press = (ImageButton) v.findViewById(R.id.press);
        ImageButton wet = (ImageButton) v.findViewById(R.id.wet);
        ImageButton gas = (ImageButton) v.findViewById(R.id.gas);
        ImageButton powerBat = (ImageButton) v.findViewById(R.id.powerbat);
        ImageButton tempcel = (ImageButton) v.findViewById(R.id.tempcel);
        ImageButton rainDrops = (ImageButton) v.findViewById(R.id.raindrops);
        ImageButton luminosity = (ImageButton) v.findViewById(R.id.luminosity);
        ImageButton tempPlus = (ImageButton) v.findViewById(R.id.temp_plus);
        ImageButton tempMinus = (ImageButton) v.findViewById(R.id.temp_minus);
        ImageButton tempSet = (ImageButton) v.findViewById(R.id.temp_set);
        ImageButton co2 = (ImageButton) v.findViewById(R.id.co2);
        ImageButton comon = (ImageButton) v.findViewById(R.id.comon);
        ImageButton pirC = (ImageButton) v.findViewById(R.id.pir_c);
        ImageButton bulb = (ImageButton) v.findViewById(R.id.bulb);
        ImageButton tv = (ImageButton) v.findViewById(R.id.tv);
        ImageButton theatre = (ImageButton) v.findViewById(R.id.theatre);
        ImageButton music = (ImageButton) v.findViewById(R.id.music);
        ImageButton run = (ImageButton) v.findViewById(R.id.run);

        // The numbers do not follow layout order. temp through tempPlus get 10 to 18, and
        // tempMinus through run get 0 to 9. Changing one number changes what its listener
        // receives.
        temp.setOnClickListener(new IconChoiceListener(this, 10));
        press.setOnClickListener(new IconChoiceListener(this, 11));
        wet.setOnClickListener(new IconChoiceListener(this, 12));
        gas.setOnClickListener(new IconChoiceListener(this, 13));
        powerBat.setOnClickListener(new IconChoiceListener(this, 14));
        tempcel.setOnClickListener(new IconChoiceListener(this, 15));
        rainDrops.setOnClickListener(new IconChoiceListener(this, 16));
        luminosity.setOnClickListener(new IconChoiceListener(this, 17));
        tempPlus.setOnClickListener(new IconChoiceListener(this, 18));
        tempMinus.setOnClickListener(new IconChoiceListener(this, 0));
        tempSet.setOnClickListener(new IconChoiceListener(this, 1));
        co2.setOnClickListener(new IconChoiceListener(this, 2));
        comon.setOnClickListener(new IconChoiceListener(this, 3));
        pirC.setOnClickListener(new IconChoiceListener(this, 4));
        bulb.setOnClickListener(new IconChoiceListener(this, 5));
        tv.setOnClickListener(new IconChoiceListener(this, 6));
        theatre.setOnClickListener(new IconChoiceListener(this, 7));
        music.setOnClickListener(new IconChoiceListener(this, 8));
        run.setOnClickListener(new IconChoiceListener(this, 9));
        // Each returned view has its own set of listeners, because they are created on every
        // onCreateView call.
        return v;
    }
}

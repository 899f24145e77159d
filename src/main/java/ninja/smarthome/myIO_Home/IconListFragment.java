/*
 * Builds the screen for one home icon. It reads that icon's element strings from MainActivity and
 * draws a coloured headline with the icon name, then a row of two image buttons, then a scrolling
 * column with one control per element. The first two characters of an element choose the kind of
 * control: relay toggle, dimmer toggle with slider, temperature or humidity readout, relay-group
 * button, command button, or PCA toggle with optional slider. The remaining characters hold
 * channel digits or ';'-separated text. Current states come from MainActivity's static arrays, and
 * each control gets click and long-click listeners that receive this fragment, the control, or the
 * element's index.
 */
package ninja.smarthome.myIO_Home;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class IconListFragment extends Fragment {

    /**
     * Element strings of the icon being shown. onCreateView replaces this with the list stored in
     * MainActivity for the current server and icon, so the field and the built views refer to the
     * same list object.
     */
    public List elements = new ArrayList();
    /**
     * Reference to this fragment, handed to the headline's long-click listener.
     */
    public final IconListFragment self = this;

    /**
     * Empty public constructor; Android recreates fragments through a no-argument constructor, so
     * one must exist.
     */
    public IconListFragment(){

    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes to the options menu, so the activity will route
        // menu callbacks to it.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final MainActivity main = ((MainActivity) getActivity());
        // The stored flag is set before any view is built. getActivity() must be a MainActivity or
        // this cast throws ClassCastException.
        main.setBooleanSetting("fragmentIconListMenuActive", true);

        // actualServer picks the server and actualIcon the icon within it; both must be valid
        // indexes into homeIconsList or get throws.
        elements = main.homeIconsList.get(main.actualServer).get(main.actualIcon).elementList;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Screen width in inches, for example 1080 px at 480 dpi gives 2.25, which selects the
        // smaller icon dimensions below; anything wider than 3.0 uses the larger ones.
        float widthInches = (float) metrics.widthPixels / metrics.densityDpi;

        View rootView = inflater.inflate(R.layout.fragment_iconlayout, container, false);
        ViewGroup rootGroup = (ViewGroup) rootView;

        // View tree: mainLayout (vertical) holds the headline, the icon-button row and
        // linearLayout; linearLayout wraps scrollView, which wraps layout, where each element's
        // control is added. mainLayout is attached to the inflated root at the end.
        LinearLayout mainLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams paramsMatch = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);

        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(mainLayoutParams);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(paramsMatch);
        scrollView.setForegroundGravity(Gravity.CENTER_VERTICAL);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(paramsMatch);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView headLine = new TextView(getActivity());
        headLine.setLayoutParams(paramsMatch);
        headLine.setGravity(Gravity.CENTER);
        // Headline has the app colour as background, white text and the icon's name; long-pressing
        // it fires IconLongClickListener with code 0.
        headLine.setBackgroundColor(getResources().getColor(R.color.myIO_Color));
        headLine.setTextColor(Color.parseColor("#ffffff"));
        headLine.setPadding(0,10,0,10);
        headLine.setTextSize(20f);
        headLine.setText(main.homeIconsList.get(main.actualServer).get(main.actualIcon).name);
        headLine.setTextSize(20f);
        headLine.setOnLongClickListener(new IconLongClickListener(0, self));
        mainLayout.addView(headLine);

        LinearLayout longClickHelperLinearlayout = new LinearLayout(getActivity());
        longClickHelperLinearlayout.setLayoutParams(paramsMatch);
        longClickHelperLinearlayout.setGravity(Gravity.RIGHT);

            ImageButton longClickHelperPiImage = new ImageButton(getActivity());
            longClickHelperPiImage.setImageResource(R.drawable.pirelease);
            longClickHelperPiImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Fully transparent background so only the drawable is visible.
            longClickHelperPiImage.setBackgroundColor(Color.parseColor("#00000000"));

            if (widthInches <= 3.0F) {
                // The 150x150 params only create the object; height and width are overwritten
                // right away with dimension resources, which are converted to pixels for the
                // current density and truncated to int.
                longClickHelperPiImage.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                longClickHelperPiImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.pi_toggle_icon_low);
                longClickHelperPiImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pi2_toggle_icon_low);
            }
            else{
                longClickHelperPiImage.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                longClickHelperPiImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.pi_toggle_icon_high);
                longClickHelperPiImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pi2_toggle_icon_high);
            }

            // Mode 0 identifies this first header button; the pen button below gets mode 1 and the
            // same sizing rules.
            longClickHelperPiImage.setOnClickListener(new FragmentSwitchListener(this, 0));

        longClickHelperLinearlayout.addView(longClickHelperPiImage);

            ImageButton longClickHelperPenImage = new ImageButton(getActivity());
            longClickHelperPenImage.setImageResource(R.drawable.pen);
            longClickHelperPenImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            longClickHelperPenImage.setBackgroundColor(Color.parseColor("#00000000"));
            if (widthInches <= 3.0F) {
                longClickHelperPenImage.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                longClickHelperPenImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.pi_toggle_icon_low);
                longClickHelperPenImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pi2_toggle_icon_low);
            }
            else{
                longClickHelperPenImage.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                longClickHelperPenImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.pi_toggle_icon_high);
                longClickHelperPenImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pi2_toggle_icon_high);
            }
            longClickHelperPenImage.setOnClickListener(new FragmentSwitchListener(this, 1));

        longClickHelperLinearlayout.addView(longClickHelperPenImage);

        mainLayout.addView(longClickHelperLinearlayout);

        int number;

        // The first two characters of each element select its type
        for (int index = 0; index < elements.size(); index++) {
            // Each element must be a String with at least two characters. Types 1 to 4 need four
            // and type 7 needs five, or indexing throws ArrayIndexOutOfBoundsException. The type
            // digits are parsed as decimal, so "01" gives 1, and a number outside 1 to 7 adds no
            // control.
            char[] characterArray = ((String) elements.get(index)).toCharArray();

            String line = (new String("" + characterArray[0] + characterArray[1]));
            number = Integer.parseInt(line);

            if (number == 1) {

                // Characters 2 and 3 give the zero-based relay index. For example "0103" gives 3,
                // which reads relayStates[3], while the description and the command text use 4.
                number = Integer.parseInt(new String("" + characterArray[2] + characterArray[3]));

                final ToggleButton toggleButton = new ToggleButton(getActivity());
                toggleButton.setLayoutParams(paramsMatch);
                toggleButton.setTextOn(main.getDescription("relayDescription",number + 1));
                toggleButton.setTextOff(main.getDescription("relayDescription",number + 1));
                // The content description holds r_INV= with the one-based relay number followed by
                // a ?R line; it is the same string whatever the relay's current state.
                toggleButton.setContentDescription("r_INV=" + (number + 1) + "\n?R");

                toggleButton.setTransformationMethod(null);
                // 'R' or '1' shows the relay as on (app colour, checked), and '0' or 'r' shows it
                // as off (grey tint, white text, unchecked). Any other character leaves the button
                // unchecked with no tint.
                switch (MainActivity.relayStates[number]) {
                    case 'R':
                    case '1':
                        toggleButton.getBackground().setColorFilter(getResources().
                                        getColor(R.color.myIO_Color),
                                PorterDuff.Mode.MULTIPLY);
                        toggleButton.setChecked(true);
                        break;

                    case '0':
                    case 'r':
                        toggleButton.setTextColor(Color.WHITE);
                        toggleButton.getBackground().setColorFilter(getResources().
                                        getColor(R.color.myIO_Grey),
                                PorterDuff.Mode.MULTIPLY);
                        toggleButton.setChecked(false);
                        break;
                }

                // ToggleClickListener mode 1 and ConfirmLongClickListener code 5 mark this as a
                // relay control; the element's position in elements goes to the long-click
                // listener.
                toggleButton.setOnClickListener(new ToggleClickListener(this, toggleButton, 1));
                toggleButton.setOnLongClickListener(new ConfirmLongClickListener(this, index, 5));

                layout.addView(toggleButton);
            }

            else if (number == 2) {

                number = Integer.parseInt(new String("" + characterArray[2] + characterArray[3]));
                LinearLayout linearLayout2 = new LinearLayout(getActivity());

                ToggleButton toggleButton = new ToggleButton(getActivity());

                int absolutPerc;
                // The dimmer level is three decimal characters at positions 1 to 3, for example
                // '1','2','8' gives 1*100 + 2*10 + 8 = 128. 'X' at position 1 means no reading and
                // gives 0; otherwise every character must be a digit or parseInt throws
                // NumberFormatException.
                if ((MainActivity.getDimmerChar(number, 1) != 'X')){

                    int units = Integer.parseInt(String.valueOf(MainActivity.getDimmerChar(number, 3)));
                    absolutPerc = Integer.parseInt(String.valueOf(MainActivity.getDimmerChar(number, 2))) * 10 + units;
                    absolutPerc = Integer.parseInt(String.valueOf(MainActivity.getDimmerChar(number, 1))) * 100 + absolutPerc;
                }
                else
                    absolutPerc =  0;

                toggleButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                toggleButton.setTextOn(main.getDescription("fetDescription",number + 1));
                toggleButton.setTextOff(main.getDescription("fetDescription",number + 1));

                toggleButton.setTransformationMethod(null);
                // The dimmer shows as on when its level is not "000" and is not marked 'X'.
                if (((MainActivity.getDimmerChar(number, 1) != '0') || (MainActivity.getDimmerChar(number, 2) != '0') ||
                        (MainActivity.getDimmerChar(number, 3) != '0')) && (MainActivity.getDimmerChar(number, 1) != 'X')) {
                    toggleButton.getBackground().setColorFilter(getResources().
                                    getColor(R.color.myIO_Color),
                            PorterDuff.Mode.MULTIPLY);
                    toggleButton.setChecked(true);
                } else {
                    toggleButton.setTextColor(Color.WHITE);
                    toggleButton.getBackground().setColorFilter(getResources().
                                    getColor(R.color.myIO_Grey),
                            PorterDuff.Mode.MULTIPLY);
                    toggleButton.setChecked(false);
                }

                // The command text is the opposite of the shown state: f_OFF for a checked dimmer
                // and f_ON otherwise, with the one-based channel. For example index 0 while off
                // gives "f_ON=1" followed by a ?F line.
                if (toggleButton.isChecked())
                    toggleButton.setContentDescription("f_OFF=" + (number + 1) + "\n?F");
                else
                    toggleButton.setContentDescription("f_ON=" + (number + 1) + "\n?F");

                toggleButton.setOnClickListener(new ToggleClickListener(this, toggleButton, 2));
                toggleButton.setOnLongClickListener(new ConfirmLongClickListener(this, index, 6));

                final SeekBar seekBar = new SeekBar(getActivity());
                // The slider runs from 0 to 255 and starts at the parsed level; setProgress clamps
                // a level above 255 to the maximum.
                seekBar.setMax(255);
                seekBar.setProgress(absolutPerc);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.myIO_Color), PorterDuff.Mode.MULTIPLY);

                // Toggle and slider each get zero width with weight 1, so they split the row
                // evenly.
                LinearLayout.LayoutParams paramsTest = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                paramsTest.gravity = Gravity.CENTER_VERTICAL;
                seekBar.setLayoutParams(paramsTest);

                // Mode 1 with the zero-based index tells SeekBarListener this slider belongs to a
                // dimmer.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(main, number, 1));

                linearLayout2.addView(toggleButton);
                linearLayout2.addView(seekBar);

                layout.addView(linearLayout2);
            }

            else if (number == 3){
                // The two-digit sensor index is passed unchanged to getDescription, thermoValues
                // and SensorClickListener mode 1.
                final int tmp = Integer.parseInt(new String("" + characterArray[2] + characterArray[3]));

                final LinearLayout linearLayout2 = new LinearLayout(getActivity());

                TextView description = new TextView(getActivity());
                TextView value = new TextView(getActivity());

                linearLayout2.setLayoutParams(paramsMatch);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Description and value are stacked vertically and each is centred horizontally.
                linearLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;

                description.setPadding(0,10,0,0);
                description.setLayoutParams(linearLayoutParams2);
                description.setText(main.getDescription("thermoSensorDescription",tmp));
                description.setTextSize(15f);
                value.setLayoutParams(linearLayoutParams2);
                value.setText(MainActivity.thermoValues[tmp] + " C°");
                value.setTextSize(20f);

                description.setTransformationMethod(null);
                value.setTransformationMethod(null);

                linearLayout2.addView(description);
                linearLayout2.addView(value);

                linearLayout2.setOnClickListener(new SensorClickListener(main,tmp,1));
                // Long-click code 0 marks a temperature readout; a tap goes to SensorClickListener
                // instead.
                linearLayout2.setOnLongClickListener(new ConfirmLongClickListener(this, index, 0));

                layout.addView(linearLayout2);

            }

            else if (number == 4) {
                // The humidity readout uses the same layout as the temperature one, but reads
                // humidityValues, appends a percent sign, and uses SensorClickListener mode 0 and
                // long-click code 1.
                final int tmp = Integer.parseInt(new String("" + characterArray[2] + characterArray[3]));
                final LinearLayout linearLayout2 = new LinearLayout(getActivity());
                TextView description = new TextView(getActivity());
                TextView value = new TextView(getActivity());
                linearLayout2.setLayoutParams(paramsMatch);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;

                description.setPadding(0,10,0,0);
                description.setLayoutParams(linearLayoutParams2);
                description.setText(main.getDescription("humiditySensorDescription",tmp));
                description.setTextSize(15f);
                value.setLayoutParams(linearLayoutParams2);
                value.setText("" + MainActivity.humidityValues[tmp]+" %");
                value.setTextSize(20f);

                description.setTransformationMethod(null);
                value.setTransformationMethod(null);

                linearLayout2.addView(description);
                linearLayout2.addView(value);

                linearLayout2.setOnClickListener(new SensorClickListener(main,tmp,0));
                linearLayout2.setOnLongClickListener(new ConfirmLongClickListener(this, index, 1));

                layout.addView(linearLayout2);

            }

            else if (number == 5){
                String relays_on = new String();
                Button button = new Button(getActivity());

                // After the two type characters comes a label up to the first ';', then zero-based
                // two-digit relay indexes, each followed by ';'.
                String xy = new String(characterArray);

                int string_2 = xy.indexOf(';',2);
                String string3 = xy.substring(2, string_2);
                String string4;

                // Each relay number is the two digits following a ';'
                if (string_2 != xy.lastIndexOf(';'))
                {
                    // Example "05Lights;02;05;": the label is "Lights", and the loop reads "02"
                    // then "05" and stops when the next ';' is the last one, building
                    // "r_ON=3\nr_ON=6\n". A relay not followed by ';' is not read, and with a
                    // single ';' the list stays empty. With no ';' at all, indexOf returns -1 and
                    // substring throws.
                    do{
                        string4 = xy.substring(string_2+1, string_2+3);
                        string_2 = xy.indexOf(';', string_2+1);

                        relays_on = relays_on + "r_ON=" + (Integer.parseInt(string4) + 1) + "\n";

                    } while (string_2 != xy.lastIndexOf(';'));
                }

                // The collected switch-on lines plus a ?R line become the command text; the button
                // keeps the grey tint regardless of relay states.
                button.setContentDescription(relays_on + "\n?R");
                button.setLayoutParams(paramsMatch);
                button.getBackground().setColorFilter(getResources().
                                getColor(R.color.myIO_Grey),
                        PorterDuff.Mode.MULTIPLY);
                button.setText(string3);

                button.setTransformationMethod(null);

                // ButtonClickListener mode 0 and long-click code 2 mark a relay-group button.
                button.setOnClickListener(new ButtonClickListener(this, button, 0));
                button.setOnLongClickListener(new ConfirmLongClickListener(this, index, 2));
                layout.addView(button);
            }


            else if (number == 6){
                Button button = new Button(getActivity());

                String xy = new String(characterArray);
                String nameP = new String();

                // Type 6 uses the label up to the first ';' as the button text and everything
                // after it, plus a newline, as the content description. For example "06Scene;abc"
                // gives the text "Scene" and the description "abc\n".
                int string_2 = xy.indexOf(';',2);
                String string3 = xy.substring(2, string_2);

                nameP = nameP + xy.substring(string_2+1);


                button.setContentDescription(nameP + "\n");
                button.setLayoutParams(paramsMatch);
                button.getBackground().setColorFilter(getResources().
                                getColor(R.color.myIO_Grey),
                        PorterDuff.Mode.MULTIPLY);
                button.setText(string3);

                button.setTransformationMethod(null);

                // ButtonClickListener mode 1 and long-click code 3 distinguish this button from
                // the relay-group button.
                button.setOnClickListener(new ButtonClickListener(this, button, 1));
                button.setOnLongClickListener(new ConfirmLongClickListener(this, index, 3));
                layout.addView(button);
            }

            else if (number == 7) {
                // The PCA channel is three digits at positions 2 to 4 and is one-based: getPcaChar
                // receives tmp-1, while the description and command use tmp. For example "07012"
                // reads slot 11 and sends PCA_ON=12 or PCA_OFF=12.
                final int tmp = Integer.parseInt(new String("" + characterArray[2] + characterArray[3] + characterArray[4]));
                LinearLayout linearLayout2 = new LinearLayout(getActivity());
                final ToggleButton toggleButton = new ToggleButton(getActivity());

                int absolutPerc;
                // The level is built from three characters as for the dimmer: hundreds, tens,
                // units, with 'X' at position 1 giving 0.
                if (MainActivity.getPcaChar(tmp - 1, 1) != 'X') {
                    int units = Integer.parseInt(String.valueOf(MainActivity.getPcaChar(tmp - 1, 3)));
                    absolutPerc = Integer.parseInt(String.valueOf(MainActivity.getPcaChar(tmp - 1, 2))) * 10 + units;
                    absolutPerc = Integer.parseInt(String.valueOf(MainActivity.getPcaChar(tmp - 1, 1))) * 100 + absolutPerc;
                } else {
                    absolutPerc = 0;
                }

                toggleButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                toggleButton.setTextOn(main.getDescription("pcaDescription",tmp));
                toggleButton.setTextOff(main.getDescription("pcaDescription",tmp));
                toggleButton.setTransformationMethod(null);

                // Off when the level is "000" or unknown; this is the dimmer's test written in
                // negated form, so the branches are swapped.
                if (((MainActivity.getPcaChar(tmp - 1, 1) == '0') && (MainActivity.getPcaChar(tmp - 1, 2) == '0') &&
                        (MainActivity.getPcaChar(tmp - 1, 3) == '0')) || (MainActivity.getPcaChar(tmp - 1, 1) == 'X')) {
                    toggleButton.setTextColor(Color.WHITE);
                    toggleButton.getBackground().setColorFilter(getResources().
                                    getColor(R.color.myIO_Grey),
                            PorterDuff.Mode.MULTIPLY);
                    toggleButton.setChecked(false);
                } else {
                    toggleButton.getBackground().setColorFilter(getResources().
                                    getColor(R.color.myIO_Color),
                            PorterDuff.Mode.MULTIPLY);
                    toggleButton.setChecked(true);
                }

                // As for the dimmer, the command text is the inverse of the displayed state,
                // followed by a ?P line.
                if (toggleButton.isChecked())
                    toggleButton.setContentDescription("PCA_OFF=" + tmp + "\n?P");
                else
                    toggleButton.setContentDescription("PCA_ON=" + tmp + "\n?P");

                // ToggleClickListener mode 0, long-click code 4 and SeekBarListener mode 0 mark
                // the PCA controls.
                toggleButton.setOnClickListener(new ToggleClickListener(this, toggleButton, 0));
                toggleButton.setOnLongClickListener(new ConfirmLongClickListener(this, index, 4));
                final SeekBar seekBar = new SeekBar(getActivity());
                seekBar.setMax(255);
                seekBar.setProgress(absolutPerc);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.myIO_Color), android.graphics.PorterDuff.Mode.MULTIPLY);

                LinearLayout.LayoutParams paramsTest = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                paramsTest.gravity = Gravity.CENTER_VERTICAL;
                seekBar.setLayoutParams(paramsTest);
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(main,tmp,0));
                linearLayout2.addView(toggleButton);

                // The slider is only added when character 0 of the channel's data is 'W';
                // otherwise the toggle's weight lets it fill the whole row.
                if(MainActivity.getPcaChar(tmp-1,0) == 'W')
                    linearLayout2.addView(seekBar);

                layout.addView(linearLayout2);
            }
        }

        // The containers are nested after the loop, so the scroll view receives every control in
        // element order.
        scrollView.addView(layout);

        linearLayout.addView(scrollView);

        mainLayout.addView(linearLayout);

        rootGroup.addView(mainLayout);

        return rootView;
    }

}

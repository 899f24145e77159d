/*
 * Builds a control screen for one sensor. Every relay (of 64) and PCA output (of 256) whose thermo
 * activator setting equals the sensor id stored under "actualSensor" gets a card: an on/off
 * toggle, two number pickers for the middle value and tolerance, the current switch-on and
 * switch-off thresholds, and a Set button. All state is read from MainActivity's static settings
 * and arrays while the views are built. After that, the work is handed to listener objects that
 * receive this fragment, shared per-card arrays and the card's slot index. A header shows the
 * sensor's description and latest reading, and a save button ends the list.
 */
package ninja.smarthome.myIO_Home;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Keeps only the sensor id and scroll view as fields. Each card's widgets live in local arrays
 * captured by their listeners, so they are rebuilt from the settings every time the view is
 * created.
 */
public class ThermoControlFragment extends Fragment {
    /**
     * Refers to the same object as this; it is handed to ActionClickListener and ActionRunnable at
     * the end of onCreateView.
     */
    public final ThermoControlFragment self = this;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Replaced by a new ScrollView on every onCreateView call. It is null until the view has been
     * created once, and afterwards it refers only to the latest view.
     */
    public ScrollView scrollView;
    /**
     * Id of the sensor this screen edits, read from the "actualSensor" setting. Values up to 100
     * index the thermo arrays directly; larger values are humidity sensors at index sensorId -
     * 100, so 103 reads humidityValues[3].
     */
    public int sensorId;

    /**
     * Enabling the options menu makes the host call this fragment's options-menu callbacks; all
     * views are built later, in onCreateView.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Builds the whole view tree in code inside the inflated o_thermo_control layout and returns
     * that layout's root. Order matters: the sensor id is read before the counting loops, the
     * counts fix the size of every per-card array, and relay cards are always added before PCA
     * cards. Card slots therefore run 0 to counter - 1 across both loops.
     */
    @Override
    public final View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup parent,
        final Bundle savedInstanceState
    ) {
        // Throws ClassCastException if any other activity hosts this fragment; the instance
        // setting and description calls below need MainActivity.
        final MainActivity mainActivity = (MainActivity) this.getActivity();

        // Both flags are written on every creation of this view, before any widget exists.
        mainActivity.setBooleanSetting("fragmentControledRelaysActive", true);
        mainActivity.setBooleanSetting("fragmentIconListMenuActive", false);

        sensorId  = mainActivity.getIntSetting("actualSensor");

        // attachToRoot is false, so the returned root is not yet attached to parent; the framework
        // attaches it after this method returns.
        final View root = inflater.inflate(R.layout.o_thermo_control, parent, false);
        final ViewGroup layoutRoot = (ViewGroup) root;

        // Only the inflated root is tinted. The cards and the header set their own backgrounds, so
        // the red appears only in the gaps and padding around them.
        if (mainActivity.getBooleanSetting("_alarmActive")) {
            root.setBackgroundColor(Color.parseColor("#aa2233"));
        }

        // Vertical stack with the description header above the scroll view; it becomes the single
        // child added to the inflated root.
        final LinearLayout rootContainer = new LinearLayout(getActivity());

        // This one params object is shared by the toggles, card rows, inner rows, save button and
        // header. LayoutParams are held by reference, so changing it later changes all of them. It
        // gives full width and a 15 px bottom gap.
        final LinearLayout.LayoutParams margin =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );

        margin.setMargins(
            0,
            0,
            0,
            15
        );

          LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

                  final LinearLayout.LayoutParams matchParentParams =
                new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                );

        // Zero width plus a weight makes a horizontal LinearLayout split its width by weight. In
        // the picker row the weights are 2, 2, 1, 2, 1 (label, picker, ± label, tolerance picker,
        // unit), so the label gets 2/8 of the width. The thresholds row uses 1, 2, 2, 2, 1, which
        // also sums to 8.
        final LinearLayout.LayoutParams param_1_LinearLayout =
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1);

        final LinearLayout.LayoutParams param_2_LinearLayout =
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, (float) 2);

        final LinearLayout.LayoutParams param_3_LinearLayout =
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, (float) 3);

        // Used by the Set button: weight 1 beside the weight-3 card column, so it takes a quarter
        // of the card width and the card's full height.
        final LinearLayout.LayoutParams matchParam_1_LinearLayout =
                new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT, (float) 1);

        // Shared by both pickers of every card: weight 2 in the row and a fixed height of 250
        // pixels.
        final LinearLayout.LayoutParams knob_LinearLayout =
                new LinearLayout.LayoutParams(
                        0,
                        250, (float) 2);

        // A ScrollView accepts one direct child, which will be container.
        scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(matchParentParams);


        // Holds all cards followed by the save button, from top to bottom.
        LinearLayout container = new LinearLayout(getActivity());
        container.setLayoutParams(matchParentParams);
        container.setOrientation(LinearLayout.VERTICAL);



        // The first pass only counts matches, so every per-card array can be sized exactly; there
        // are at most 64 + 256 = 320 cards. With zero matches no arrays are made, and the screen
        // shows only the header and the save button.
        int counter = 0;
        for (int x = 0; x < 64; x++) {
            if (MainActivity.getThermoSetting("relay_thermoActivator",x) == sensorId) {
                counter++;
            }

        }


         // PCA outputs use their own activator setting and an index range of 0 to 255, counted
         // into the same total.
         for (int x = 0; x < 256; x++) {
            if (MainActivity.getThermoSetting("PCA_thermoActivator",x) == sensorId) {
                counter++;
            }

        }


         if (counter != 0) {

             // Each array has one slot per card; slot i holds the widgets of the i-th card in
             // display order, relays first. Several arrays are passed whole to the listeners,
             // which select their own slot by index.
             LinearLayout[] linearLayouts_1 = new LinearLayout[counter];
             LinearLayout[] linearLayouts_2 = new LinearLayout[counter];
             LinearLayout[] linearLayouts_3 = new LinearLayout[counter];
             LinearLayout[] linearLayouts_3_1_1_1 = new LinearLayout[counter];
             ToggleButton[] toggleButtons = new ToggleButton[counter];
             Button[] setButtons = new Button[counter];
             TextView[] engine_txts = new TextView[counter];
             TextView[] linearLayouts_3_1_1_txt = new TextView[counter];
             TextView[] engine_txts_tolerance = new TextView[counter];
             TextView[] engine_txts_tolerance_stupn = new TextView[counter];
             TextView[] linearLayouts_3_1_txt = new TextView[counter];
             TextView[] linearLayouts_3_2_txt = new TextView[counter];
             TextView[] linearLayouts_3_1_1_1_txt = new TextView[counter];
             TextView[] linearLayouts_3_2_2_txt = new TextView[counter];
             NumberPicker[] numberPickers = new NumberPicker[counter];
             NumberPicker[] numberPickers_tol = new NumberPicker[counter];
             // temps holds each card's middle value and temps_tolerance its half-span, both as
             // plain numbers rather than tenths. Both are shared by reference with that card's
             // picker listeners.
             float[] temps = new float[counter];
             float[] temps_tolerance = new float[counter];
             // Next free card slot. It advances only when a card is built and is compared with
             // counter to stop early.
             int counter_1 = 0;


            // The second pass over the same relay range builds the cards in index order.
            for (int x = 0; x < 64; x++) {
                boolean boolIn;
                // boolIn records this output's threshold direction. It is true when the switch-on
                // value is below the switch-off value (for example ON 20.0 and OFF 23.0), and
                // false when they are reversed or equal. It is computed for every index but used
                // only by a matched card.
                if (MainActivity.getFloatSetting("relay_min_temp_ON", x) < MainActivity.getFloatSetting("relay_max_temp_OFF", x)) {
                    boolIn = true;
                } else {
                    boolIn = false;
                }

                if (MainActivity.getThermoSetting("relay_thermoActivator", x) == sensorId) {
                    // Every widget of the card is created up front so that the label block below
                    // can set text on all of them.
                    linearLayouts_1[counter_1] = new LinearLayout(getActivity());
                    linearLayouts_1[counter_1].setBackgroundColor(getResources().getColor(R.color.background_material_light));
                    linearLayouts_2[counter_1] = new LinearLayout(getActivity());
                    linearLayouts_3[counter_1] = new LinearLayout(getActivity());
                    linearLayouts_3_1_1_1[counter_1] = new LinearLayout(getActivity());
                    toggleButtons[counter_1] = new ToggleButton(getActivity());
                    setButtons[counter_1] = new Button(getActivity());
                    engine_txts[counter_1] = new TextView(getActivity());
                    linearLayouts_3_1_1_txt[counter_1] = new TextView(getActivity());
                    engine_txts_tolerance[counter_1] = new TextView(getActivity());
                    engine_txts_tolerance_stupn[counter_1] = new TextView(getActivity());
                    linearLayouts_3_1_txt[counter_1] = new TextView(getActivity());
                    linearLayouts_3_2_txt[counter_1] = new TextView(getActivity());
                    linearLayouts_3_1_1_1_txt[counter_1] = new TextView(getActivity());
                    linearLayouts_3_2_2_txt[counter_1] = new TextView(getActivity());

                    // Up to 100 the row is labelled as temperature (C°); otherwise as humidity
                    // (%).
                    if (sensorId <= 100) {
                        engine_txts[counter_1].setText(R.string.engineUprostredTemp);
                        engine_txts_tolerance_stupn[counter_1].setText("C\u00B0 \u00B1");
                        engine_txts_tolerance[counter_1].setText("C\u00B0");
                        linearLayouts_3_1_txt[counter_1].setText(R.string.engineMinTemp);
                        linearLayouts_3_2_txt[counter_1].setText(R.string.engineMaxTemp);
                        linearLayouts_3_1_1_1_txt[counter_1].setText("C\u00B0");
                    } else {
                        engine_txts[counter_1].setText(R.string.engineUprostredVlhkost);
                        engine_txts_tolerance_stupn[counter_1].setText("%" + " \u00B1");
                        engine_txts_tolerance[counter_1].setText("%");
                        linearLayouts_3_1_txt[counter_1].setText(R.string.engineMinTemp);
                        linearLayouts_3_2_txt[counter_1].setText(R.string.engineMaxTemp2);
                        linearLayouts_3_1_1_1_txt[counter_1].setText("%");
                    }
                    engine_txts[counter_1].setLayoutParams(param_2_LinearLayout);
                    engine_txts_tolerance_stupn[counter_1].setLayoutParams(param_1_LinearLayout);
                    engine_txts_tolerance[counter_1].setLayoutParams(param_1_LinearLayout);
                    linearLayouts_3_1_txt[counter_1].setLayoutParams(param_1_LinearLayout);
                    linearLayouts_3_2_txt[counter_1].setLayoutParams(param_2_LinearLayout);
                    linearLayouts_3_1_1_1_txt[counter_1].setLayoutParams(param_1_LinearLayout);

                    toggleButtons[counter_1].setLayoutParams(margin);

                    // The on and off texts are identical, so the label does not change with the
                    // checked state. Descriptions are looked up 1-based, hence x + 1.
                    toggleButtons[counter_1].setTextOn(mainActivity.getDescription("relayDescription", x + 1));
                    toggleButtons[counter_1].setTextOff(mainActivity.getDescription("relayDescription", x + 1));
                    // The content description carries the relay's 1-based number after the r_INV=
                    // prefix, followed by a fixed tail of lines.
                    toggleButtons[counter_1].setContentDescription("r_INV=" + (x + 1) + "\n?" + "C" + "\n?" + "R" + "\n?" + "F" + "\n?" + "T" + "\n?" + "H" + "\n?" + "P");
                    // A null transformation method shows the label exactly as given, without any
                    // theme text transformation such as all-caps.
                    toggleButtons[counter_1].setTransformationMethod(null);
                    // relayStates holds one char per relay. '0' or 'r' draws the toggle as off
                    // (white text, light tint, unchecked); '1' or 'R' draws it as on (dark green,
                    // checked). Any other char matches neither branch and leaves the toggle with
                    // its default look, unchecked.
                    if (MainActivity.relayStates[x] == '0' || MainActivity.relayStates[x] == 'r') {
                        toggleButtons[counter_1].setTextColor(Color.WHITE);
                        toggleButtons[counter_1].getBackground().setColorFilter(getResources().getColor(R.color.background_material_light), PorterDuff.Mode.MULTIPLY);
                        toggleButtons[counter_1].setChecked(false);
                    } else {
                        if (MainActivity.relayStates[x] == '1' || MainActivity.relayStates[x] == 'R') {
                            toggleButtons[counter_1].getBackground().setColorFilter(getResources().getColor(R.color.darkGreen), PorterDuff.Mode.MULTIPLY);
                            toggleButtons[counter_1].setChecked(true);
                        }
                    }
                    // These finals hold the loop values for the code below; within a card,
                    // counter_txt always equals counter_1.
                    final int counter_txt = counter_1;
                    final int position = x;

                    // The last argument 0 marks a relay card; the PCA loop passes 1 with the same
                    // toggle array.
                    toggleButtons[counter_1].setOnClickListener(new IndexedToggleListener(this, toggleButtons, counter_1, 0));

                    // The middle-value picker works in tenths: its int value is ten times the
                    // value, so 21.5 becomes 215, and the range 1 to 1000 covers 0.1 to 100.0.
                    numberPickers[counter_1] = new NumberPicker(getActivity());
                    numberPickers[counter_1].setFormatter(new TenthsFormatter());
                    numberPickers[counter_1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                    // These are the same arrays under new names. Listeners receive references, so
                    // writing through these names and through temps or setButtons changes the same
                    // arrays.
                    final float[] temps_1 = temps;
                    final float[] temps_tolerance_1 = temps_tolerance;
                    final Button[] button_11 = setButtons;

                    // middle value and half of the hysteresis span, rounded to one decimal
                        temps_1[counter_txt] = (MainActivity.getFloatSetting("relay_min_temp_ON", position) + MainActivity.getFloatSetting("relay_max_temp_OFF", position)) / 2;
                    // The middle value is the mean of the two thresholds, and the tolerance is
                    // half their distance, taken in the direction that makes it positive. For ON
                    // 20.0 and OFF 23.0, the middle is 21.5 and the tolerance is round(3.0 * 5) /
                    // 10 = 1.5. Swapped thresholds take the else branch and give the same 1.5, and
                    // equal thresholds give 0.
                    if (boolIn == true) {
                        temps_tolerance_1[counter_txt] = (float) Math.round((MainActivity.getFloatSetting("relay_max_temp_OFF", position) - MainActivity.getFloatSetting("relay_min_temp_ON", position)) * 5f) / 10f;
                    } else {
                        temps_tolerance_1[counter_txt] = (float) Math.round((MainActivity.getFloatSetting("relay_min_temp_ON", position) - MainActivity.getFloatSetting("relay_max_temp_OFF", position)) * 5f) / 10f;
                    }

                    numberPickers[counter_1].setMinValue(1);

                    numberPickers[counter_1].setMaxValue(100 * 10);

                    // The cast truncates toward zero instead of rounding. The picker keeps its
                    // stored value within its minimum and maximum.
                    numberPickers[counter_1].setValue((int) (temps_1[counter_txt] * 10));
                    numberPickers[counter_1].setLayoutParams(knob_LinearLayout);

                    // Only the middle-value picker is drawn enlarged, by half in both axes.
                    // Scaling does not change the space its layout params reserve.
                    numberPickers[counter_1].setScaleX(1.5f);
                    numberPickers[counter_1].setScaleY(1.5f);

                    numberPickers[counter_1].setGravity(Gravity.LEFT);
                    // Mode 0 is the relay middle-value picker and mode 1 the relay tolerance
                    // picker; the PCA loop uses 2 and 3. Both pickers of a card get the same slot,
                    // value arrays, threshold text views and Set buttons.
                    numberPickers[counter_1].setOnValueChangedListener(new TemperaturePickerListener(this, button_11, counter_txt, temps_1, boolIn, linearLayouts_3_1_1_txt, temps_tolerance_1, linearLayouts_3_2_2_txt, 0));

                    // invoke the picker's private changeValueByOne(true) via reflection
                    try {
                        // The method is looked up on the picker's runtime class and made
                        // accessible. If it is missing or the call fails, one of the four catches
                        // prints the stack trace, and building continues with the picker at the
                        // value set above.
                        Method method = numberPickers[counter_1].getClass().getDeclaredMethod("changeValueByOne", boolean.class);
                        method.setAccessible(true);
                        method.invoke(numberPickers[counter_1], true);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }




                    // The tolerance picker also counts in tenths, from 1 to 300, which is 0.1 to
                    // 30.0; the 1.5 example becomes 15. It is not scaled.
                    numberPickers_tol[counter_1] = new NumberPicker(getActivity());

                    numberPickers_tol[counter_1].setFormatter(new TenthsFormatter());
                    numberPickers_tol[counter_1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


                    numberPickers_tol[counter_1].setMinValue(1);

                    numberPickers_tol[counter_1].setMaxValue(30 * 10);

                    numberPickers_tol[counter_1].setValue((int) (temps_tolerance[counter_txt] * 10));
                    numberPickers_tol[counter_1].setLayoutParams(knob_LinearLayout);

                    numberPickers_tol[counter_1].setOnValueChangedListener(new TemperaturePickerListener(this, button_11, counter_txt, temps_1, boolIn, linearLayouts_3_1_1_txt, temps_tolerance_1 , linearLayouts_3_2_2_txt, 1));

                    try {
                        Method method = numberPickers_tol[counter_1].getClass().getDeclaredMethod("changeValueByOne", boolean.class);
                        method.setAccessible(true);
                        method.invoke(numberPickers_tol[counter_1], true);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    // The threshold fields show the stored ON and OFF values as formatted by
                    // String.valueOf (for example 20.0 and 23.0), not the picker values.
                    linearLayouts_3_1_1_txt[counter_txt].setLayoutParams(param_2_LinearLayout);
                    linearLayouts_3_1_1_txt[counter_txt].setInputType(InputType.TYPE_CLASS_NUMBER);
                    linearLayouts_3_1_1_txt[counter_txt].setGravity(Gravity.CENTER_HORIZONTAL);

                    linearLayouts_3_2_2_txt[counter_txt].setLayoutParams(param_2_LinearLayout);
                    linearLayouts_3_2_2_txt[counter_txt].setInputType(InputType.TYPE_CLASS_NUMBER);
                    linearLayouts_3_2_2_txt[counter_txt].setGravity(Gravity.CENTER_HORIZONTAL);

                    linearLayouts_3_1_1_txt[counter_txt].setText(String.valueOf(MainActivity.getFloatSetting("relay_min_temp_ON", position)));
                    linearLayouts_3_2_2_txt[counter_txt].setText(String.valueOf(MainActivity.getFloatSetting("relay_max_temp_OFF", position)));

                    button_11[counter_txt].setLayoutParams(matchParam_1_LinearLayout);
                    button_11[counter_txt].getBackground().setColorFilter(getResources().getColor(R.color.background_material_light), PorterDuff.Mode.MULTIPLY);
                    button_11[counter_txt].setText(R.string.engineSet);
                    button_11[counter_txt].setTransformationMethod(null);

                    final int position_1 = x;

                    // The command listener receives the 0-based relay index, both threshold view
                    // arrays and this card's slot. The last argument is 0 for relays and 1 in the
                    // PCA loop.
                    button_11[counter_txt].setOnClickListener(new TemperatureCommandListener(this, position_1, linearLayouts_3_1_1_txt, counter_txt, linearLayouts_3_2_2_txt, 0));

                    linearLayouts_3[counter_txt] = new LinearLayout(getActivity());
                    linearLayouts_2[counter_txt] = new LinearLayout(getActivity());
                    linearLayouts_3_1_1_1[counter_txt] = new LinearLayout(getActivity());

                    // The card column has the toggle on top, then the picker row, then the
                    // thresholds row. It takes weight 3 beside the Set button.
                    linearLayouts_3[counter_txt].setLayoutParams(param_3_LinearLayout);
                    linearLayouts_3[counter_txt].setOrientation(LinearLayout.VERTICAL);

                    linearLayouts_3[counter_txt].addView(toggleButtons[counter_txt]);

                    linearLayouts_2[counter_txt].setLayoutParams(margin);
                    linearLayouts_2[counter_txt].setGravity(Gravity.CENTER_VERTICAL);
                    linearLayouts_2[counter_txt].setOrientation(LinearLayout.HORIZONTAL);
                    linearLayouts_2[counter_txt].addView(engine_txts[counter_txt]);
                    linearLayouts_2[counter_txt].addView(numberPickers[counter_txt]);
                    linearLayouts_2[counter_txt].addView(engine_txts_tolerance_stupn[counter_txt]);
                    linearLayouts_2[counter_txt].addView(numberPickers_tol[counter_txt]);
                    linearLayouts_2[counter_txt].addView(engine_txts_tolerance[counter_txt]);
                    linearLayouts_2[counter_txt].setPadding(20, 0, 0, 20);

                    linearLayouts_3[counter_txt].addView(linearLayouts_2[counter_txt]);

                    linearLayouts_3_1_1_1[counter_txt].setLayoutParams(margin);
                    linearLayouts_3_1_1_1[counter_txt].setGravity(Gravity.CENTER_VERTICAL);
                    linearLayouts_3_1_1_1[counter_txt].setOrientation(LinearLayout.HORIZONTAL);
                    linearLayouts_3_1_1_1[counter_txt].addView(linearLayouts_3_1_txt[counter_txt]);
                    linearLayouts_3_1_1_1[counter_txt].addView(linearLayouts_3_1_1_txt[counter_txt]);
                    linearLayouts_3_1_1_1[counter_txt].addView(linearLayouts_3_2_txt[counter_txt]);
                    linearLayouts_3_1_1_1[counter_txt].addView(linearLayouts_3_2_2_txt[counter_txt]);
                    linearLayouts_3_1_1_1[counter_txt].addView(linearLayouts_3_1_1_1_txt[counter_txt]);
                    linearLayouts_3_1_1_1[counter_txt].setPadding(20, 0, 0, 20);

                    linearLayouts_3[counter_txt].addView(linearLayouts_3_1_1_1[counter_txt]);

                    linearLayouts_1[counter_txt].setLayoutParams(margin);
                    linearLayouts_1[counter_txt].setGravity(Gravity.CENTER_VERTICAL);
                    linearLayouts_1[counter_txt].setOrientation(LinearLayout.HORIZONTAL);

                    linearLayouts_1[counter_txt].addView(linearLayouts_3[counter_txt]);
                    linearLayouts_1[counter_txt].addView(button_11[counter_txt]);

                    // Cards are appended in slot order, so the order in the container matches the
                    // arrays.
                    container.addView(linearLayouts_1[counter_txt]);

                    counter_1 = counter_1 + 1;

                    // Scanning stops once every counted card is built. If all matches are relays,
                    // the PCA loop below finds no match and adds nothing.
                    if (counter_1 == counter) {
                        break;
                    }
                }
            }

            // This builds the same cards for the 256 PCA outputs, continuing the slot numbering
            // where the relay loop stopped. Only a few things differ: the pca_ threshold keys, the
            // pcaDescription labels, the PCA_INV= prefix, the on/off test and the listener mode
            // arguments.
            for (int x = 0; x < 256; x++) {
                boolean boolIn;
                if (MainActivity.getFloatSetting("pca_min_temp_ON", x) < MainActivity.getFloatSetting("pca_max_temp_OFF", x)) {
                    boolIn = true;
                } else {
                    boolIn = false;
                }

                if (MainActivity.getThermoSetting("PCA_thermoActivator", x) == sensorId) {
                    linearLayouts_1[counter_1] = new LinearLayout(getActivity());
                    linearLayouts_1[counter_1].setBackgroundColor(getResources().getColor(R.color.background_material_light));
                    linearLayouts_2[counter_1] = new LinearLayout(getActivity());
                    linearLayouts_3[counter_1] = new LinearLayout(getActivity());
                    linearLayouts_3_1_1_1[counter_1] = new LinearLayout(getActivity());
                    toggleButtons[counter_1] = new ToggleButton(getActivity());
                    setButtons[counter_1] = new Button(getActivity());
                    engine_txts[counter_1] = new TextView(getActivity());
                    linearLayouts_3_1_1_txt[counter_1] = new TextView(getActivity());
                    engine_txts_tolerance[counter_1] = new TextView(getActivity());
                    engine_txts_tolerance_stupn[counter_1] = new TextView(getActivity());
                    linearLayouts_3_1_txt[counter_1] = new TextView(getActivity());
                    linearLayouts_3_2_txt[counter_1] = new TextView(getActivity());
                    linearLayouts_3_1_1_1_txt[counter_1] = new TextView(getActivity());
                    linearLayouts_3_2_2_txt[counter_1] = new TextView(getActivity());

                    if (sensorId <= 100) {
                        engine_txts[counter_1].setText(R.string.engineUprostredTemp);
                        engine_txts_tolerance_stupn[counter_1].setText("C\u00B0 \u00B1");
                        engine_txts_tolerance[counter_1].setText("C\u00B0");
                        linearLayouts_3_1_txt[counter_1].setText(R.string.engineMinTemp);
                        linearLayouts_3_2_txt[counter_1].setText(R.string.engineMaxTemp);
                        linearLayouts_3_1_1_1_txt[counter_1].setText("C\u00B0");
                    } else {
                        engine_txts[counter_1].setText(R.string.engineUprostredVlhkost);
                        engine_txts_tolerance_stupn[counter_1].setText("%" + " \u00B1");
                        engine_txts_tolerance[counter_1].setText("%");
                        linearLayouts_3_1_txt[counter_1].setText(R.string.engineMinTemp);
                        linearLayouts_3_2_txt[counter_1].setText(R.string.engineMaxTemp2);
                        linearLayouts_3_1_1_1_txt[counter_1].setText("%");
                    }
                    engine_txts[counter_1].setLayoutParams(param_2_LinearLayout);
                    engine_txts_tolerance_stupn[counter_1].setLayoutParams(param_1_LinearLayout);
                    engine_txts_tolerance[counter_1].setLayoutParams(param_1_LinearLayout);
                    linearLayouts_3_1_txt[counter_1].setLayoutParams(param_1_LinearLayout);
                    linearLayouts_3_2_txt[counter_1].setLayoutParams(param_2_LinearLayout);
                    linearLayouts_3_1_1_1_txt[counter_1].setLayoutParams(param_1_LinearLayout);

                    toggleButtons[counter_1].setLayoutParams(margin);

                    toggleButtons[counter_1].setTextOn(mainActivity.getDescription("pcaDescription", x + 1));
                    toggleButtons[counter_1].setTextOff(mainActivity.getDescription("pcaDescription", x + 1));
                    toggleButtons[counter_1].setContentDescription("PCA_INV=" + (x + 1) + "\n?" + "C" + "\n?" + "R" + "\n?" + "F" + "\n?" + "T" + "\n?" + "H" + "\n?" + "P");
                    toggleButtons[counter_1].setTransformationMethod(null);

                    final int counter_txt = counter_1;
                    final int position = x;

                    // A PCA output shows as off when characters 1, 2 and 3 from getPcaChar are all
                    // '0', or when character 1 is 'X'. Every other combination shows as on; unlike
                    // relays, there is no case that leaves the toggle untouched.
                    if ((MainActivity.getPcaChar(x, 1) == '0' && MainActivity.getPcaChar(x, 2) == '0' && MainActivity.getPcaChar(x, 3) == '0') || MainActivity.getPcaChar(x, 1) == 'X') {
                        toggleButtons[counter_1].setTextColor(Color.WHITE);
                        toggleButtons[counter_1].getBackground().setColorFilter(getResources().getColor(R.color.background_material_light), PorterDuff.Mode.MULTIPLY);
                        toggleButtons[counter_1].setChecked(false);
                    } else {
                        toggleButtons[counter_1].getBackground().setColorFilter(getResources().getColor(R.color.darkGreen), PorterDuff.Mode.MULTIPLY);
                        toggleButtons[counter_1].setChecked(true);
                    }


                    // Mode 1 marks a PCA toggle for the same listener class used by relays.
                    toggleButtons[counter_1].setOnClickListener(new IndexedToggleListener(this, toggleButtons, counter_1, 1));

                    numberPickers[counter_1] = new NumberPicker(getActivity());
                    numberPickers[counter_1].setFormatter(new TenthsFormatter());
                    numberPickers[counter_1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                    final float[] temps_1 = temps;
                    final float[] temps_tolerance_1 = temps_tolerance;
                    final Button[] button_11 = setButtons;

                    // middle value and half of the hysteresis span, rounded to one decimal
                    temps_1[counter_txt] = (MainActivity.getFloatSetting("pca_min_temp_ON", position) + MainActivity.getFloatSetting("pca_max_temp_OFF", position)) / 2;
                    // Same formula as for relays. For ON 25.0 and OFF 21.0, the else branch
                    // applies: the middle is 23.0 and the tolerance is round(4.0 * 5) / 10 = 2.0,
                    // so the pickers show 230 and 20.
                    if (boolIn == true) {
                        temps_tolerance_1[counter_txt] = (float) Math.round((MainActivity.getFloatSetting("pca_max_temp_OFF", position) - MainActivity.getFloatSetting("pca_min_temp_ON", position)) * 5f) / 10f;
                    } else {
                        temps_tolerance_1[counter_txt] = (float) Math.round((MainActivity.getFloatSetting("pca_min_temp_ON", position) - MainActivity.getFloatSetting("pca_max_temp_OFF", position)) * 5f) / 10f;
                    }

                    numberPickers[counter_1].setMinValue(1);

                    numberPickers[counter_1].setMaxValue(100 * 10);

                    numberPickers[counter_1].setValue((int) (temps_1[counter_txt] * 10));
                    numberPickers[counter_1].setLayoutParams(knob_LinearLayout);

                    numberPickers[counter_1].setScaleX(1.5f);
                    numberPickers[counter_1].setScaleY(1.5f);

                    numberPickers[counter_1].setGravity(Gravity.LEFT);
                    // Modes 2 and 3 are the PCA counterparts of relay modes 0 and 1.
                    numberPickers[counter_1].setOnValueChangedListener(new TemperaturePickerListener(this, button_11, counter_txt, temps_1, boolIn, linearLayouts_3_1_1_txt, temps_tolerance_1, linearLayouts_3_2_2_txt, 2));

                    // invoke the picker's private changeValueByOne(true) via reflection
                    try {
                        Method method = numberPickers[counter_1].getClass().getDeclaredMethod("changeValueByOne", boolean.class);
                        method.setAccessible(true);
                        method.invoke(numberPickers[counter_1], true);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    numberPickers_tol[counter_1] = new NumberPicker(getActivity());

                    numberPickers_tol[counter_1].setFormatter(new TenthsFormatter());
                    numberPickers_tol[counter_1].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


                    numberPickers_tol[counter_1].setMinValue(1);

                    numberPickers_tol[counter_1].setMaxValue(30 * 10);

                    numberPickers_tol[counter_1].setValue((int) (temps_tolerance[counter_txt] * 10));
                    numberPickers_tol[counter_1].setLayoutParams(knob_LinearLayout);

                    numberPickers_tol[counter_1].setOnValueChangedListener(new TemperaturePickerListener(this, button_11, counter_txt, temps_1, boolIn, linearLayouts_3_1_1_txt, temps_tolerance_1 , linearLayouts_3_2_2_txt, 3));

                    try {
                        Method method = numberPickers_tol[counter_1].getClass().getDeclaredMethod("changeValueByOne", boolean.class);
                        method.setAccessible(true);
                        method.invoke(numberPickers_tol[counter_1], true);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    linearLayouts_3_1_1_txt[counter_txt].setLayoutParams(param_2_LinearLayout);
                    linearLayouts_3_1_1_txt[counter_txt].setInputType(InputType.TYPE_CLASS_NUMBER);
                    linearLayouts_3_1_1_txt[counter_txt].setGravity(Gravity.CENTER_HORIZONTAL);

                    linearLayouts_3_2_2_txt[counter_txt].setLayoutParams(param_2_LinearLayout);
                    linearLayouts_3_2_2_txt[counter_txt].setInputType(InputType.TYPE_CLASS_NUMBER);
                    linearLayouts_3_2_2_txt[counter_txt].setGravity(Gravity.CENTER_HORIZONTAL);

                    linearLayouts_3_1_1_txt[counter_txt].setText(String.valueOf(MainActivity.getFloatSetting("pca_min_temp_ON", position)));
                    linearLayouts_3_2_2_txt[counter_txt].setText(String.valueOf(MainActivity.getFloatSetting("pca_max_temp_OFF", position)));

                    button_11[counter_txt].setLayoutParams(matchParam_1_LinearLayout);
                    button_11[counter_txt].getBackground().setColorFilter(getResources().getColor(R.color.background_material_light), PorterDuff.Mode.MULTIPLY);
                    button_11[counter_txt].setText(R.string.engineSet);
                    button_11[counter_txt].setTransformationMethod(null);

                    final int position_1 = x;

                    // Mode 1 and the 0-based PCA index identify the output for the command
                    // listener.
                    button_11[counter_txt].setOnClickListener(new TemperatureCommandListener(this, position_1, linearLayouts_3_1_1_txt, counter_txt, linearLayouts_3_2_2_txt, 1));

                    linearLayouts_3[counter_txt] = new LinearLayout(getActivity());
                    linearLayouts_2[counter_txt] = new LinearLayout(getActivity());
                    linearLayouts_3_1_1_1[counter_txt] = new LinearLayout(getActivity());

                    linearLayouts_3[counter_txt].setLayoutParams(param_3_LinearLayout);
                    linearLayouts_3[counter_txt].setOrientation(LinearLayout.VERTICAL);

                    linearLayouts_3[counter_txt].addView(toggleButtons[counter_txt]);

                    linearLayouts_2[counter_txt].setLayoutParams(margin);
                    linearLayouts_2[counter_txt].setGravity(Gravity.CENTER_VERTICAL);
                    linearLayouts_2[counter_txt].setOrientation(LinearLayout.HORIZONTAL);
                    linearLayouts_2[counter_txt].addView(engine_txts[counter_txt]);
                    linearLayouts_2[counter_txt].addView(numberPickers[counter_txt]);
                    linearLayouts_2[counter_txt].addView(engine_txts_tolerance_stupn[counter_txt]);
                    linearLayouts_2[counter_txt].addView(numberPickers_tol[counter_txt]);
                    linearLayouts_2[counter_txt].addView(engine_txts_tolerance[counter_txt]);
                    linearLayouts_2[counter_txt].setPadding(20, 0, 0, 20);

                    linearLayouts_3[counter_txt].addView(linearLayouts_2[counter_txt]);

                    linearLayouts_3_1_1_1[counter_txt].setLayoutParams(margin);
                    linearLayouts_3_1_1_1[counter_txt].setGravity(Gravity.CENTER_VERTICAL);
                    linearLayouts_3_1_1_1[counter_txt].setOrientation(LinearLayout.HORIZONTAL);
                    linearLayouts_3_1_1_1[counter_txt].addView(linearLayouts_3_1_txt[counter_txt]);
                    linearLayouts_3_1_1_1[counter_txt].addView(linearLayouts_3_1_1_txt[counter_txt]);
                    linearLayouts_3_1_1_1[counter_txt].addView(linearLayouts_3_2_txt[counter_txt]);
                    linearLayouts_3_1_1_1[counter_txt].addView(linearLayouts_3_2_2_txt[counter_txt]);
                    linearLayouts_3_1_1_1[counter_txt].addView(linearLayouts_3_1_1_1_txt[counter_txt]);
                    linearLayouts_3_1_1_1[counter_txt].setPadding(20, 0, 0, 20);

                    linearLayouts_3[counter_txt].addView(linearLayouts_3_1_1_1[counter_txt]);

                    linearLayouts_1[counter_txt].setLayoutParams(margin);
                    linearLayouts_1[counter_txt].setGravity(Gravity.CENTER_VERTICAL);
                    linearLayouts_1[counter_txt].setOrientation(LinearLayout.HORIZONTAL);

                    linearLayouts_1[counter_txt].addView(linearLayouts_3[counter_txt]);
                    linearLayouts_1[counter_txt].addView(button_11[counter_txt]);

                    container.addView(linearLayouts_1[counter_txt]);

                    counter_1 = counter_1 + 1;

                    // The break ends the scan once the slot count reaches the total from the
                    // counting pass.
                    if (counter_1 == counter) {
                        break;
                    }
                }
            }




        }

        // The save button is built whether or not any card exists, and it is always the last child
        // of the container.
        Button saveSettings = new Button(getActivity());

        saveSettings.setLayoutParams(margin);

        saveSettings.setText(R.string.save_settings);
        saveSettings.getBackground().setColorFilter(getResources().getColor(R.color.darkGreen), PorterDuff.Mode.MULTIPLY);
        saveSettings.setTransformationMethod(null);

        // ActionClickListener and ActionRunnable both receive action 1 and this fragment.
        saveSettings.setOnClickListener(new ActionClickListener(1,self));

        container.addView(saveSettings);

        // Adds 40 px of padding left and right and 10 px top and bottom around the scrolling
        // content.
        scrollView.setPadding(40, 10, 40,10);
        scrollView
                .addView(
                   container);


        // post queues the runnable on the UI thread's message queue, so it runs after onCreateView
        // has returned, not immediately.
        scrollView.post(new ActionRunnable(1,self));
        // The header above the scroll view shows the sensor description, a colon, the latest
        // reading and its unit.
        TextView description = new TextView(getActivity());
        description.setLayoutParams(margin);
        description.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        description.setBackgroundColor(Color.parseColor("#191919"));
        description.setPadding(0,10,0,10);


        description.setTextSize(20);

        // Ids up to 100 read the thermo description and value at sensorId. Larger ids read the
        // humidity ones at sensorId - 100, so 103 uses description number 3 and humidityValues[3].
        if (sensorId <=100) {
            description.setText(mainActivity.getDescription("thermoSensorDescription",sensorId ) + " : " + String.valueOf(MainActivity.thermoValues[sensorId]) + " C\u00B0");
        } else {
            description.setText(mainActivity.getDescription("humiditySensorDescription",sensorId - 100) + " : " + String.valueOf(MainActivity.humidityValues[sensorId - 100]) + " %");
        }
        description.setTextSize(20);

        // rootContainer stacks the header first and the scroll view below it, both inside the
        // inflated root.
        rootContainer.setLayoutParams(matchParentParams);
        rootContainer.setOrientation(LinearLayout.VERTICAL);

        rootContainer.addView(description);
        rootContainer.addView(scrollView);

        // The built tree goes inside the inflated root, which is what the framework receives as
        // this fragment's view.
        layoutRoot.addView(rootContainer);
        return root;
    }
}

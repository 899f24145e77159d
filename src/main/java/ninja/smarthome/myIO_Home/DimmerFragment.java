/*
 * Builds the dimmer screen in code. For each of 13 channels it decodes a stored level from
 * MainActivity's static dimmer characters and creates a toggle button and a 0 to 255 seek bar,
 * then places the pair for each shown channel in its own horizontal row inside a scroll view.
 * Channel state, labels and settings come from MainActivity, seek-bar moves go to
 * DimmerSeekListener in mode 0, and toggles go to IndexedToggleListener. The scroll offset is kept
 * in a static field across pauses, and a speech bar or a fallback message is added depending on
 * settings and on how many channels are active.
 */
package ninja.smarthome.myIO_Home;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

/**
 * Fragment whose content is assembled in onViewCreated on top of the inflated fragment_dimmer
 * layout, whose root must be a ViewGroup.
 */
public class DimmerFragment extends Fragment
{
    /**
     * Assigned only in onViewCreated and read in onPause.
     */
    public ScrollView scrollView;
    /**
     * Static, so the last saved offset is shared by all instances and outlives a single fragment;
     * it is written in onPause.
     */
    public static int scrollPosition;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Asks the host to include this fragment when building the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dimmer, viewGroup, false);
    }

    @Override
    public final void onPause()
    {
        // mark the lifecycle callback as handled
        super.onPause();
        // Saves the vertical scroll offset in pixels.
        scrollPosition = scrollView.getScrollY();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        // Screen size in pixels, used only to choose the column count below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        MainActivity activity = (MainActivity) getActivity();

        String speechText = activity.getStringSetting("speechText");
        boolean speechTurnedOn = activity.getBooleanSetting("speechTurnedOn");

        // An active alarm tints the whole fragment background.
        if (activity.getBooleanSetting("_alarmActive"))
            view.setBackgroundColor(Color.parseColor("#aa2233"));

        // Passed to every seek listener to switch its logging on or off.
        final boolean debugEnabled = activity.getBooleanSetting("__debugable");

        LinearLayout.LayoutParams layoutParamsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams layoutParamsSpeech
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams layoutParamsSpeechIcon
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        int tenA, hundredA;

        // Index i is the 0-based channel throughout; labels and messages use i + 1.
        SeekBar[] seekBars = new SeekBar[13];

        int[] pointerDimm = new int[13];

        // dimmer level is stored as three decimal digits in columns 1..3
        for (int i = 0; i < 13; i++)
        {
            // An 'X' in column 3 marks a channel without a level, and its entry stays 0. Otherwise
            // columns 3, 2 and 1 are read as units, tens and hundreds, and each must be a digit or
            // parseInt throws. Example: '1', '2', '8' in columns 1 to 3 give 8, then 2*10+8 = 28,
            // then 1*100+28 = 128.
            if (MainActivity.getDimmerChar(i, 3) != 'X')
            {
                pointerDimm[i] = Integer.parseInt(String.valueOf(MainActivity.getDimmerChar(i, 3)));
                tenA = pointerDimm[i];
                pointerDimm[i] = Integer.parseInt(String.valueOf(MainActivity.getDimmerChar(i, 2))) * 10 + tenA;
                hundredA = pointerDimm[i];
                pointerDimm[i] = Integer.parseInt(String.valueOf(MainActivity.getDimmerChar(i, 1))) * 100 + hundredA;
            }
        }

        ToggleButton[] toggleButtons = new ToggleButton[13];

        int cols = 2;

        // Integer division: width/height is 1 or more only when the screen is at least as wide as
        // it is tall. Example: 1920/1080 = 1 gives 3 columns, while 1080/1920 = 0 keeps 2.
        if (width / height >= 1)
            cols = 3;

        int activeNum = 0;

        // A channel counts as active when column 0 or column 1 is not 'X'.
        for (int loop = 0; loop < 13; loop++)
            if ((MainActivity.getDimmerChar(loop, 0) != 'X')
                    || MainActivity.getDimmerChar(loop, 1) != 'X')
                activeNum++;

        // This evaluates as (activeNum / cols) * cols, plus the remainder: one layout row for each
        // active dimmer. Example: 5 active rows with 3 columns gives 5/3*3 = 3, then 5.
        int rows = activeNum / cols * cols;

        if (activeNum % cols !=0 )
            rows = rows + activeNum % cols;

        int pos;

        // Controls are made for all 13 channels, even inactive ones; only those that pass the
        // placement check further down are attached to the view.
        for (int i = 0; i < 13; ++i)
        {
            toggleButtons[i] = new ToggleButton(getActivity());

            LinearLayout.LayoutParams layoutParamsToggle = new LinearLayout.LayoutParams(0,
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            toggleButtons[i].setLayoutParams(layoutParamsToggle);

            pos = i + 1;

            toggleButtons[i].setTextOn(activity.getDescription("fetDescription", pos));
            toggleButtons[i].setTextOff(activity.getDescription("fetDescription", pos));
            toggleButtons[i].setTransformationMethod(null);

            // A channel shows as off when its level is 000 or column 1 is 'X'; any other level
            // shows as on with the accent tint.
            if ((MainActivity.getDimmerChar(i, 1) == '0'
                    && MainActivity.getDimmerChar(i, 2) == '0'
                    && MainActivity.getDimmerChar(i, 3) == '0')
                    || MainActivity.getDimmerChar(i, 1) == 'X')
            {
                toggleButtons[i].setTextColor(Color.WHITE);
                toggleButtons[i].getBackground().setColorFilter(getResources().getColor(R.color.myIO_Grey), PorterDuff.Mode.MULTIPLY);
                toggleButtons[i].setChecked(false);
            }
            else
            {
                toggleButtons[i].getBackground().setColorFilter(getResources().getColor(R.color.myIO_Color), PorterDuff.Mode.MULTIPLY);
                toggleButtons[i].setChecked(true);
            }

            // The content description holds the command text for the opposite state: a checked
            // button carries f_OFF=n and an unchecked one f_ON=n, each followed by a newline and
            // ?F.
            if (toggleButtons[i].isChecked())
                toggleButtons[i].setContentDescription("f_OFF=" + pos + "\n?F");
            else
                toggleButtons[i].setContentDescription("f_ON=" + pos + "\n?F");

            // The listener gets the whole button array together with this channel's index.
            toggleButtons[i].setOnClickListener(new IndexedToggleListener(this, toggleButtons,  i, 2));

            seekBars[i] = new SeekBar(getActivity());
            seekBars[i].setMax(255);
            // Set before the change listener is attached, so the initial level does not send a
            // message.
            seekBars[i].setProgress(pointerDimm[i]);
            seekBars[i].setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParamsSeek = new LinearLayout.LayoutParams(0,
                                                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layoutParamsSeek.gravity = Gravity.CENTER_VERTICAL;
            seekBars[i].setLayoutParams(layoutParamsSeek);
            seekBars[i].getProgressDrawable().setColorFilter(getResources().getColor(R.color.myIO_Color), PorterDuff.Mode.MULTIPLY);

            // Mode 0 makes each move send a fet command for channel i + 1.
            seekBars[i].setOnSeekBarChangeListener(new DimmerSeekListener(activity, i, debugEnabled, 0));
        }

        ViewGroup viewGroup = (ViewGroup) view;

        LinearLayout linearLayout1 = new LinearLayout(getActivity());

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout1.setLayoutParams(layoutParams);

        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParamsButtons = new LinearLayout.LayoutParams(0,
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        LinearLayout[] linearLayoutForButtons = new LinearLayout[activeNum];

        for (int i = 0; i < activeNum; i++)
        {
            linearLayoutForButtons[i] = new LinearLayout(getActivity());
            linearLayoutForButtons[i].setLayoutParams(layoutParamsButtons);
            linearLayoutForButtons[i].setOrientation(LinearLayout.VERTICAL);
        }

        scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout linearLayout2 = new LinearLayout(getActivity());
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout2.setOrientation(LinearLayout.VERTICAL);

        // One horizontal row per active channel, each holding a toggle and its seek bar side by
        // side.
        LinearLayout[] linearLayout3 = new LinearLayout[rows];

        LinearLayout.LayoutParams layoutParamsRows = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < rows; i++)
        {
            linearLayout3[i] = new LinearLayout(getActivity());
            linearLayout3[i].setLayoutParams(layoutParamsRows);
            linearLayout3[i].setOrientation(LinearLayout.HORIZONTAL);
        }

        if (activeNum != 0)
        {
            int multi = 0;

            for (int i = 0; i < 13; i++)
            {
                // Placement adds a condition the count lacks: a channel whose description is "-"
                // is skipped. So multi never exceeds activeNum, indexing stays inside
                // linearLayout3, and skipped channels leave empty rows at the end.
                if ((MainActivity.getDimmerChar(i, 0) != 'X'
                        || MainActivity.getDimmerChar(i, 1) != 'X')
                        && !"-".equals(activity.getDescription("fetDescription", i + 1)))
                {
                    linearLayout3[multi].addView(toggleButtons[i]);
                    linearLayout3[multi].addView(seekBars[i]);
                    multi = multi + 1;
                }
            }
        }

        for (int i = 0; i < rows; i++)
            linearLayout2.addView(linearLayout3[i]);

        scrollView.addView(linearLayout2);

        // Queued on the UI thread, so it runs only after this setup returns.
        scrollView.post(new ActionRunnable(2, this));

        TextView textTitleList1;

        textTitleList1 = new TextView(getActivity());
        textTitleList1.setLayoutParams(layoutParamsTitle);
        textTitleList1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        textTitleList1.setBackgroundColor(Color.parseColor("#191919"));
        textTitleList1.setPadding(0, 10, 0, 10);
        textTitleList1.setTextSize(20);
        textTitleList1.setText("Dimmers");
        textTitleList1.setTextSize(20);

        linearLayout1.addView(textTitleList1);

        // The speech bar shows the stored speech text beside a stop icon, which is highlighted
        // while the speeching setting is true; taps on the icon go to ActionClickListener mode 2.
        if (speechTurnedOn)
        {
            TextView textSpeech;
            LinearLayout linearLayoutSpeech = new LinearLayout(getActivity());
            linearLayoutSpeech.setBackgroundColor(getResources().getColor(R.color.background));
            linearLayoutSpeech.setLayoutParams(layoutParamsSpeech);

            textSpeech = new TextView(getActivity());
            textSpeech.setLayoutParams(layoutParamsSpeech);
            textSpeech.setId(R.id.item_text2);
            textSpeech.setText(speechText);
            textSpeech.setTextSize(20);
            textSpeech.setBackgroundColor(getResources().getColor(R.color.background));

            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(layoutParamsSpeechIcon);

            if (activity.getBooleanSetting("speeching"))
                imageView.setBackgroundColor(getResources().getColor(R.color.myIO_Color));
            else
                imageView.setBackgroundColor(getResources().getColor(R.color.background));

            imageView.setImageResource(R.drawable.ic_stop_bw);
            imageView.setId(R.id.icon2);
            imageView.setPadding(10, 10, 10, 10);
            // Fixed height of 150 pixels, applied through the params object already attached to
            // the icon.
            imageView.getLayoutParams().height = 150;
            imageView.setOnClickListener(new ActionClickListener(2, this));
            linearLayoutSpeech.addView(imageView);
            linearLayoutSpeech.addView(textSpeech);

            linearLayout1.addView(linearLayoutSpeech);
        }

        TextView textView;

        textView = new TextView(getActivity());

        LinearLayout.LayoutParams layoutParamsOnList = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                        LinearLayout.LayoutParams.MATCH_PARENT);

        // With no active channel, a permission message takes the place of the scroll view.
        if (activeNum == 0)
        {
            textView.setLayoutParams(layoutParamsOnList);
            textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
            textView.setBackgroundColor(Color.parseColor("#222222"));
            textView.setPadding(0, 10, 0, 10);
            textView.setTextSize(20);
            textView.setText("Sorry!\nYou don't have permission\n to any dimmer!");
            textView.setTextSize(20);
            linearLayout1.addView(textView);
        }
        else
            linearLayout1.addView(scrollView);

        // Everything hangs from one vertical layout added to the inflated root.
        viewGroup.addView(linearLayout1);
    }
}

/*
 * Builds a scrolling grid of toggle buttons for up to 256 channels, whose state is read character
 * by character through MainActivity.getPcaChar. A cell also holds a 0–255 seek bar when the
 * channel's first character is 'W'. onViewCreated reads settings and channel characters, counts
 * the channels to show, and sizes the grid from that count and the screen shape. It then nests the
 * widgets as root, vertical main layout, scroll view, rows and columns. Listeners get the channel
 * index and this fragment, and onPause stores the scroll offset in a static field, so
 * onViewCreated must run before onPause.
 */
package ninja.smarthome.myIO_Home;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

public class PcaFragment extends Fragment {

    /**
     * Assigned in onViewCreated; onPause reads it, so it must be set before the first pause.
     */
    public ScrollView scrollView;
    /**
     * Static, so the last scroll offset outlives this instance and is shared by every PcaFragment.
     */
    public static int pcaScrollY;
    /**
     * One entry per channel index 0–255, filled in onViewCreated even for channels never placed on
     * screen; seekBars below uses the same indexing.
     */
    public final ToggleButton[] toggleButtons = new ToggleButton[256];
    public final SeekBar[] seekBars = new SeekBar[256];


    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cast to ViewGroup in onViewCreated, which adds all generated
        // widgets to it at run time.
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saved on every pause, including a top offset of 0, unlike the relay screen, which skips
        // 0.
        pcaScrollY =scrollView.getScrollY();
    }

    @Override
    public final void onResume() {
        super.onResume();

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("PCA","PCA Fragment create");

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Pixel size of the default display, used only for the column count below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        MainActivity mainActivity = ((MainActivity)   getActivity()) ;

        final String speechText = mainActivity.getStringSetting("speechText") ;
        final boolean _speechTurnedOn = mainActivity.getBooleanSetting("speechTurnedOn") ;

        boolean alarmActive = mainActivity.getBooleanSetting("_alarmActive") ;

        // An active alarm tints the whole inflated view with a fixed colour; otherwise the
        // layout's own background stays.
        if(alarmActive){ view.setBackgroundColor(Color.parseColor(  "#aa2233"    ));  }

        // Passed unchanged to every DimmerSeekListener.
        boolean debugable = mainActivity.getBooleanSetting("__debugable") ;

        LinearLayout.LayoutParams paramsXW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsXOTHW= new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT ,
        LayoutParams.WRAP_CONTENT  );
        LinearLayout.LayoutParams paramsSpeechW = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.MATCH_PARENT);



        // Entries stay 0 for channels whose character 3 is 'X'.
        int dimmerValue[] =new int[256];

        for(int idx=0;idx < 256 ;idx++) {
            // Characters 1–3 are read as hundreds, tens and units: '1','2','8' give 8, then
            // 2*10+8=28, then 1*100+28=128. They must be decimal digits, or Integer.parseInt
            // throws NumberFormatException.
            if(MainActivity.getPcaChar(idx,3) != 'X'  ) {
                dimmerValue[idx] = Integer.parseInt(String.valueOf(MainActivity.getPcaChar(idx, 3)));
                dimmerValue[idx] = Integer.parseInt(String.valueOf(MainActivity.getPcaChar(idx, 2))) * 10 + dimmerValue[idx];
                dimmerValue[idx] = Integer.parseInt(String.valueOf(MainActivity.getPcaChar(idx, 1))) * 100 + dimmerValue[idx];
            }
        }

        // Integer division: 1920/1080 = 1 gives 3 columns in landscape, and 1080/1920 = 0 gives 2
        // in portrait.
        final int columnInRow = width/height >= 1 ? 3 : 2 ;


        int counter =0;

        // A channel is hidden when characters 0 and 1 are both 'X' or its description is "-". The
        // placing loop below uses the same test, so its cell index stays below counter.
        for(int p=0;p < 256 ;p++) { // zlicz wylaczniki
            if ( (MainActivity.getPcaChar(p, 0) == 'X' && MainActivity.getPcaChar(p, 1) == 'X')   || "-".equals(mainActivity.getDescription("pcaDescription",p+1 ))) { continue; }
            counter++;
        }
        Log.d("PCA","numberOfEnabledPCAButton:" + counter);

        // Ceiling division: 7 channels in 3 columns give 7/3 = 2, and the remainder 1 adds a row,
        // giving 3.
        int quantityRows  = counter / columnInRow  ;

        if ( counter % columnInRow != 0 ) { quantityRows = quantityRows +1 ;}



        LinearLayout.LayoutParams paramsColumnInRow = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);


        LinearLayout.LayoutParams paramsIcon =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);


        // Widgets are built for all 256 indices so the arrays are fully filled; only visible ones
        // are added to the layout later.
        for (int _b = 0; _b < 256; _b++ ) {

            toggleButtons[_b] = new ToggleButton(getActivity());
            toggleButtons[_b].setLayoutParams(paramsColumnInRow);
            toggleButtons[_b].setTextOn(
                    mainActivity.getDescription("pcaDescription",_b+1 ));

            toggleButtons[_b].setTextOff(
                    mainActivity.getDescription("pcaDescription",_b+1 ));

            // Clears the default text transformation, so descriptions show exactly as stored
            // instead of in capitals.
            toggleButtons[_b].setTransformationMethod(null);

            // && binds tighter than ||, so a channel shows as off when its digits are "000" or
            // character 1 is 'X'.
            if  ( (MainActivity.getPcaChar(_b, 1) == '0') && (MainActivity.getPcaChar(_b, 2) == '0') && (MainActivity.getPcaChar(_b, 3) == '0') || (MainActivity.getPcaChar(_b, 1) =='X')   )  {

                toggleButtons[_b].setTextColor(Color.WHITE);
                toggleButtons[_b].getBackground().setColorFilter(getResources().getColor(R.color.white ), PorterDuff.Mode.MULTIPLY);

                toggleButtons[_b].setChecked(false);
            }      else  {

                toggleButtons[_b].getBackground().setColorFilter(getResources().getColor(R.color.green ), PorterDuff.Mode.MULTIPLY);

                toggleButtons[_b].setChecked(true) ;
            }

            // The description names the opposite of the current state, with a 1-based index:
            // checked button 4 gets "PCA_OFF=5\n?P".
            if (toggleButtons[_b].isChecked() == true ) {

                toggleButtons[_b].setContentDescription("PCA_OFF=" + (_b + 1) + "\n?P");
            }
            else        {  toggleButtons[_b].setContentDescription("PCA_ON=" + (_b + 1) + "\n?P");    }

            // Type code 1 plus the 0-based index identify this button to the shared click
            // listener.
            toggleButtons[_b].setOnClickListener(new IconClickListener(_b,1 /*Pca*/,this  ));

             seekBars[_b] = new SeekBar(   getActivity()  );
            // The range matches the three-digit value parsed above; setProgress clamps anything
            // above 255 to the maximum.
            seekBars[_b].setMax(255);
            seekBars[_b].setProgress(dimmerValue[_b]);
            seekBars[_b].setVisibility(View.VISIBLE);
            seekBars[_b].getProgressDrawable().setColorFilter(getResources().getColor(R.color.green ), PorterDuff.Mode.MULTIPLY);
            LinearLayout.LayoutParams paramsCenter =  new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);


            // Each seek bar gets its own params object, centred vertically with a 10 px bottom
            // margin.
            paramsCenter.gravity = Gravity.CENTER_VERTICAL;
            paramsCenter.setMargins(0, 0, 0, 10);

            seekBars[_b].setLayoutParams(paramsCenter);
            // Type code 1 and the debug flag go with the channel index to the listener.
            seekBars[_b].setOnSeekBarChangeListener(new DimmerSeekListener(mainActivity,_b,debugable,1 ));

        }

        ViewGroup rootView = (ViewGroup) view;

        LinearLayout   mainLayout =        new LinearLayout(   getActivity()) ;



        LinearLayout.LayoutParams paramsCW = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(paramsCW);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams paramsWeight = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout[] addInRow =   new LinearLayout[ counter ];

        for(int p=0;p < counter ;p++) {
            addInRow[p] = new LinearLayout(  getActivity() );
            addInRow[p].setLayoutParams( paramsWeight);
            addInRow[p].setOrientation(LinearLayout.VERTICAL);
        }
        scrollView = new ScrollView( getActivity() );
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout scrollLinearLayout = new LinearLayout( getActivity() );
        scrollLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.MATCH_PARENT));

        scrollLinearLayout.setOrientation(LinearLayout.VERTICAL);


        LinearLayout[] addColumnIn =   new LinearLayout[ counter ];

        // One params object shared by every cell: zero width with weight 1 makes the cells in a
        // row split its width equally, with 5 px margins.
        LinearLayout.LayoutParams paramsColumnWeight = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        paramsColumnWeight.setMargins(5, 5, 5, 5);
        for(int p=0;p < counter ;p++) {

            addColumnIn[p] = new LinearLayout(   getActivity()   );
            addColumnIn[p].setLayoutParams( paramsColumnWeight);
            addColumnIn[p].setOrientation(LinearLayout.VERTICAL);

        }


        // With no visible channels addColumnIn is empty and nothing is placed.
        if(counter != 0 )  {

            int a = 0 ;
            int z;

            for (z = 0; z < 256; z++) {

                if ( (MainActivity.getPcaChar(z, 0) == 'X' && MainActivity.getPcaChar(z, 1) == 'X')   || "-".equals(mainActivity.getDescription("pcaDescription",z+1 ))) { continue; }
                // a counts placed channels only, so cells fill 0..counter-1 without gaps left by
                // hidden channels.
                addColumnIn[a] .addView(toggleButtons[z]);
                // Without a seek bar, the button takes MATCH_PARENT on both axes and fills its
                // cell.
                if( MainActivity.getPcaChar(z, 0) == 'W' ){  addColumnIn[a].addView(seekBars[z]);}
                else { toggleButtons[z].setLayoutParams(paramsIcon);  } // przeskalowanie jak nie ma suwaka
                addColumnIn[a].setBackgroundColor(getResources().getColor(R.color.white   ));

                a++;
            }
        }

        LinearLayout[] addRowIn =   new LinearLayout[ quantityRows ];
        LinearLayout.LayoutParams paramsInRowW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);

        for(int p=0;p < quantityRows ;p++) { // tyle ile mamy wierszy
            addRowIn[p] = new LinearLayout(    getActivity()  );
            addRowIn[p].setLayoutParams( paramsInRowW);
            addRowIn[p].setOrientation(LinearLayout.HORIZONTAL);
        }

        for(int i=0;i < counter ;i++) {
            // Cell i goes to row i/columnInRow: with 3 columns, cell 4 lands in row 1 and cell 6
            // in row 2.
            addRowIn[(int)(i/ columnInRow )].addView(addColumnIn[i]); // rozstaw wylaczniki do innych Linears

        }

        for(int p=0;p < quantityRows ;p++) {
            scrollLinearLayout.addView(addRowIn[p]);

        }


        scrollView.addView(scrollLinearLayout);
        // The runnable runs on the UI thread after the current setup finishes, once the views are
        // queued for layout.
        scrollView.post(new ActionRunnable(3,this));




        TextView relayTitle = new TextView(   getActivity()    );
        relayTitle.setLayoutParams(paramsXW);
        relayTitle.setGravity(Gravity.CENTER);
        relayTitle.setBackgroundColor(Color.parseColor(  "#191919"    ));
        relayTitle.setPadding(0, 10, 0, 10);
        relayTitle.setTextSize(20);
        relayTitle.setText(	 "Output"  );
        relayTitle.setTextSize(20);


        mainLayout.addView(relayTitle);

        // The speech row is only built when the speechTurnedOn setting is true.
        if(_speechTurnedOn )  {

            LinearLayout   speechHorizontalLayout  =       new LinearLayout(  getActivity() );
            speechHorizontalLayout.setBackgroundColor(getResources().getColor(R.color.background ));
            speechHorizontalLayout.setLayoutParams(paramsXOTHW);

            TextView speechText2 = new TextView(   getActivity()  );
            speechText2.setLayoutParams(paramsXOTHW);
            speechText2.setId(R.id.speech_textview);
            speechText2.setText(speechText);
            speechText2.setTextSize(20);
            speechText2.setBackgroundColor(getResources().getColor(R.color.background ));


            ImageView Iv  =   new ImageView(    getActivity()   );
            Iv.setLayoutParams(paramsSpeechW);
            // The icon's background is green while the "speeching" setting is true.
            if(mainActivity.getBooleanSetting("speeching")  ){  Iv.setBackgroundColor(getResources().getColor(R.color.green )); }
            else { Iv.setBackgroundColor(getResources().getColor(R.color.background ));  }
            Iv.setImageResource(R.drawable.ic_stop_bw);
            Iv.setId(R.id.speech_icon);
            Iv.setPadding(10,10,10,10);
            Iv.getLayoutParams().height = 150;
            // Code 3 ties this icon's clicks to the PCA screen; the relay screen uses 4.
            Iv.setOnClickListener(new ActionClickListener(3,this));
            speechHorizontalLayout.addView(Iv);
            speechHorizontalLayout.addView(speechText2);
            mainLayout.addView(speechHorizontalLayout);

        }

        TextView noPermissionTxt = new TextView(   getActivity()    );

        LinearLayout.LayoutParams paramsNoPermission = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
        // With no visible channel, a message replaces the grid. scrollView is still created, so
        // onPause can read its offset.
        if(counter == 0 )  {

            noPermissionTxt.setLayoutParams(paramsNoPermission);
            noPermissionTxt.setGravity(Gravity.CENTER);
            noPermissionTxt.setBackgroundColor(Color.parseColor(  "#222222"    ));
            noPermissionTxt.setPadding(0, 10, 0, 10);
            noPermissionTxt.setTextSize(20);
            noPermissionTxt.setText(	 "Sorry!\nYou don't have permission\n to any dimmer!" );
            noPermissionTxt.setTextSize(20);

            mainLayout.addView(noPermissionTxt);


        }else  {  mainLayout.addView(scrollView); }

        // Registered before the layout joins the root, so the listener sees the first draw pass.
        mainLayout.getViewTreeObserver().addOnPreDrawListener(new ScrollOnPreDraw(0,this));
        rootView.addView(mainLayout);




    }
}

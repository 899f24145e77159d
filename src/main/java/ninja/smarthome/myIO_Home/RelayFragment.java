/*
 * Builds a scrolling grid of toggle buttons for 64 relays, whose states come from the character
 * array MainActivity.relayStates. onViewCreated restores the saved scroll offset from the
 * "scrollYRelays" setting, counts relays and sizes the rows from the screen shape. It then places
 * visible buttons row by row into a scroll view under a title and an optional speech row. The
 * offset is written back to the static field and the setting on every scroll change through
 * RelayScrollListener and on pause. Both paths only write nonzero offsets.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

public class RelayFragment extends Fragment {

    public ScrollView scrollView;
    /**
     * Static and shared with RelayScrollListener; reloaded from the "scrollYRelays" setting each
     * time the view is built.
     */
    public static int relayScrollY;
    /**
     * One button per relay index 0–63, all created in onViewCreated, including those never placed.
     */
    public final ToggleButton[] toggleButtons = new ToggleButton[64];

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        return view;
    }

    @Override
    public final void onPause() {
        Log.d("log:", "onPause ");
        super.onPause();
        MainActivity mainActivity = ((MainActivity)   getActivity()) ;


        // A zero offset is not stored, so scrolling back to the top leaves the previous nonzero
        // value in place.
        if( scrollView.getScrollY() != 0){
            relayScrollY = scrollView.getScrollY();
            mainActivity.setIntSetting("scrollYRelays",  relayScrollY );
        }

    }

    @Override
    public final void onResume() {
        Log.d("log:", "onResume");
        super.onResume();

        Log.d("Log:","Resume:"  + String.valueOf(relayScrollY)    );


    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        MainActivity mainActivity = ((MainActivity)   getActivity()) ;

        final String speechText = mainActivity.getStringSetting("speechText") ;

        final boolean _speechTurnedOn = mainActivity.getBooleanSetting("speechTurnedOn") ;

        boolean alarmActive = mainActivity.getBooleanSetting("_alarmActive") ;
        if(alarmActive){ view.setBackgroundColor(Color.parseColor(  "#aa2233"    ));  }

        // Restored before the grid is built so the posted runnable and pre-draw listener can use
        // it.
        relayScrollY = mainActivity.getIntSetting("scrollYRelays") ;

        LinearLayout.LayoutParams paramsXW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsXOTHW= new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT ,
        LayoutParams.WRAP_CONTENT  );
        LinearLayout.LayoutParams paramsSpeechW = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.MATCH_PARENT  );



         // Integer division: width 1920 over height 1080 gives 1, so 3 columns; a portrait screen
         // gives 0, so 2.
         final int columnInRow = width/height >= 1 ? 3 : 2 ;

        int counter = 0 ;


        // Only state 'X' is excluded here, while placement also skips relays described as "-".
        for(int p=0;p < 64;p++) {
            if(MainActivity.relayStates[p] != 'X') counter++;
        }


        // Ceiling division: 5 relays in 3 columns give 1 row plus 1 for the remainder.
        int quantityRows  = counter / columnInRow  ;

        if ( counter % columnInRow != 0 ) { quantityRows = quantityRows +1 ;}


        for (int _b = 0; _b < 64; _b++ ) {

            toggleButtons[_b] = new ToggleButton(   getActivity()   );
            // Each button gets its own params with zero width and weight 1, so buttons in a row
            // share its width equally. The single button of a short last row fills the whole
            // width.
            LinearLayout.LayoutParams paramsColumnInRow = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 1.0f  );
            toggleButtons[_b].setLayoutParams(paramsColumnInRow);
            toggleButtons[_b].setTextOn(   mainActivity.getDescription("relayDescription",_b+1 ) );
            toggleButtons[_b].setTextOff(  mainActivity.getDescription("relayDescription",_b+1 )   );
            // The same 1-based description is set whatever the state, for example "r_INV=3\n?R"
            // for index 2.
            toggleButtons[_b].setContentDescription("r_INV=" + (_b+1 ) + "\n?R");
            // Clears the default text transformation so descriptions are shown exactly as stored.
            toggleButtons[_b].setTransformationMethod(null);


            char rlState = (MainActivity.relayStates[_b]);
            // '1' and 'R' show as on in green.
            if( rlState == '1' || rlState == 'R'    ) {
                toggleButtons[_b].getBackground().setColorFilter(getResources().getColor(R.color.green ), PorterDuff.Mode.MULTIPLY);
                toggleButtons[_b].setChecked(true);
            }

            else if(rlState == '0' || rlState == 'r'  )       {

                toggleButtons[_b].setTextColor(Color.WHITE);
                toggleButtons[_b].getBackground().setColorFilter(getResources().getColor(R.color.white ), PorterDuff.Mode.MULTIPLY);
                toggleButtons[_b].setChecked(false);

            }

            // Type code 2 and the 0-based index identify this button to the shared click listener.
            toggleButtons[_b].setOnClickListener(new IconClickListener(_b,2 /*Relay*/,this  ));

        }

        ViewGroup rootView = (ViewGroup) view;

        LinearLayout   mainLayout =        new LinearLayout(   getActivity()) ;

        LinearLayout.LayoutParams paramsCW = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(paramsCW);
        mainLayout.setOrientation(LinearLayout.VERTICAL);



        scrollView = new ScrollView(   getActivity()  );
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout scrollLinearLayout = new LinearLayout(   getActivity()  );
        scrollLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT));

        scrollLinearLayout.setOrientation(LinearLayout.VERTICAL);





        LinearLayout[] addRowIn =   new LinearLayout[ quantityRows ];
        LinearLayout.LayoutParams paramsInRowW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);

        for(int p=0;p < quantityRows ;p++) { // tyle ile mamy wierszy
            addRowIn[p] = new LinearLayout(   getActivity()   );
            addRowIn[p].setLayoutParams( paramsInRowW);
            addRowIn[p].setOrientation(LinearLayout.HORIZONTAL);
        }

        if(counter != 0 )  {

            int a = 0 ;
            int z;

            for (z = 0; z < 64; z++) {
                // A relay is skipped when its state is 'X' or its description is "-".
                if (MainActivity.relayStates[z] == 'X' ||
                        "-".equals(mainActivity.getDescription("relayDescription", z + 1)))
                    continue;

                // The row index comes from a, the count of placed buttons, not from z: with 3
                // columns the fourth placed button opens row 1.
                addRowIn[(int) (a / columnInRow)].addView(toggleButtons[z]); // rozstaw przekaxniki do innych Linears
                a++;

            }
        }

        for(int p=0; p < quantityRows ;p++) {
            scrollLinearLayout.addView(addRowIn[p]);
        }
        scrollView.addView( scrollLinearLayout);


        // Runs on the UI thread after this setup, with both this fragment and the activity
        // available.
        scrollView.post(new UiUpdateRunnable(this,mainActivity));

        // Every scroll change goes to RelayScrollListener, which stores nonzero offsets as they
        // happen.
        scrollView.getViewTreeObserver()
          .addOnScrollChangedListener(new RelayScrollListener(this,mainActivity));


        TextView relayTitle = new TextView(   getActivity()    );
        relayTitle.setLayoutParams(paramsXW);
        relayTitle.setGravity(Gravity.CENTER);
        relayTitle.setBackgroundColor(Color.parseColor(  "#191919"    ));
        relayTitle.setPadding(0, 10, 0, 10);
        relayTitle.setTextSize(20);
        relayTitle.setText(	 R.string.title_relays  );
        relayTitle.setTextSize(20);


        mainLayout.addView(relayTitle);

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
            if(mainActivity.getBooleanSetting("speeching")  ){  Iv.setBackgroundColor(getResources().getColor(R.color.green )); }
            else { Iv.setBackgroundColor(getResources().getColor(R.color.background ));  }
            Iv.setImageResource(R.drawable.ic_stop_bw);
            Iv.setId(R.id.speech_icon);
            Iv.setPadding(10,10,10,10);
            Iv.getLayoutParams().height = 150;
            // Code 4 ties this icon's clicks to the relay screen; the PCA screen uses 3.
            Iv.setOnClickListener(new ActionClickListener(4,this));
            speechHorizontalLayout.addView(Iv);
            speechHorizontalLayout.addView(speechText2);
            mainLayout.addView(speechHorizontalLayout);

        }

        TextView noPermissionTxt = new TextView(   getActivity()    );

        LinearLayout.LayoutParams paramsNoPermission = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
        // With nothing counted, a message replaces the grid, but scrollView still exists for
        // onPause and the scroll listener.
        if(counter == 0 )  {

            noPermissionTxt.setLayoutParams(paramsNoPermission);
            noPermissionTxt.setGravity(Gravity.CENTER);
            noPermissionTxt.setBackgroundColor(Color.parseColor(  "#222222"    ));
            noPermissionTxt.setPadding(0, 10, 0, 10);
            noPermissionTxt.setTextSize(20);
            noPermissionTxt.setText(	 R.string.no_relay );
            noPermissionTxt.setTextSize(20);

            mainLayout.addView(noPermissionTxt);


        }else  {  mainLayout.addView(scrollView); }
        // Registered before the layout joins the root, so the listener sees the first draw pass.
        mainLayout.getViewTreeObserver().addOnPreDrawListener(new ScrollOnPreDraw(1,this ));
        rootView.addView(mainLayout);
        Log.d("log:","after addView");


    }


}

/*
 * Builds a scrollable grid of temperature and humidity readings taken from the static value arrays
 * on MainActivity. It first picks two or three columns from the screen shape. For each sensor kind
 * it counts the slots whose value is not 255 and creates a clickable tile for every slot. It then
 * attaches only the used tiles, row by row, under a header, or shows a message when that kind has
 * none. The scroll offset is kept in a static field that onPause writes, and an ActionRunnable
 * with code 4 is queued on the scroll view once the page is built.
 */
package ninja.smarthome.myIO_Home;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SensorFragment extends androidx.fragment.app.Fragment {
	public ScrollView scrollView;
	/**
	 * Static, so one value is shared by every instance and outlives a recreated fragment within
	 * the same process.
	 */
	public static int scrollPosition = 0;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view;
		// onViewCreated later casts this root to ViewGroup and appends the built page to it.
		return inflater.inflate(R.layout.fragment_control, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// scrollView is assigned only in onViewCreated, which must have run on this instance first.
		scrollPosition = scrollView.getScrollY();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeightPixels = metrics.heightPixels;
		int screenWidthPixels = metrics.widthPixels;
		MainActivity parentActivity = (MainActivity) getActivity();

		// Only the background of the inflated root changes; the tiles and headers keep their own
		// colours.
		if(parentActivity.getBooleanSetting("_alarmActive")) view.setBackgroundColor(Color.parseColor("#aa2233"));

		LinearLayout.LayoutParams matchWrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout[] thermoSensor = new LinearLayout[101];
		TextView[] thermoDescription = new TextView[101];
		TextView[] thermoValue = new TextView[101];
		
		int columnQuantity;
		int count = 1;
		int i;
		int result;
		int thermoCounter = 0;
		int rows;

		// Integer division gives 1 or more only when the width is at least the height. For
		// example, 1920/1080 = 1 gives 3 columns, while 1080/1920 = 0 gives 2.
		if ((screenWidthPixels / screenHeightPixels)>= 1) {
			columnQuantity = 3;
		} else {
			columnQuantity = 2;
		}
		
		
		
		
		// a value of 255 marks an unused sensor slot
		for (count = 1;count<101;count++) {
			if (MainActivity.thermoValues[count]!= 255.0f) { 
				thermoCounter++;
			}
		}
		
		// This is a ceiling division. For example, 7 sensors in 3 columns gives 7/3 = 2 with
		// remainder 1, so 3 rows. With no sensors, rows is 0 and no row layouts are created.
		rows = thermoCounter / columnQuantity;
		if ( thermoCounter % columnQuantity != 0) {
			rows++;
		}

		
		// A tile is built for all 100 slots, including unused ones, so any slot can be attached
		// below; index 0 of each array stays null.
		for (count = 1;count<101;count++) {

			thermoSensor[count] = new LinearLayout(getActivity());
			thermoDescription[count] = new TextView(getActivity());
			thermoValue[count] = new TextView(getActivity());

			// Width 0 with weight 1 splits a row evenly among its tiles. A short last row
			// therefore gets wider tiles: with 7 sensors in 3 columns, the last tile fills the
			// whole row.
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			thermoSensor[count].setLayoutParams(linearLayoutParams);
			thermoSensor[count].setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			childParams.gravity = Gravity.CENTER_HORIZONTAL;

			thermoDescription[count].setPadding(0, 10, 0, 0);
			thermoDescription[count].setLayoutParams(childParams);
			thermoDescription[count].setText(parentActivity.getDescription("thermoSensorDescription",count));
			thermoDescription[count].setTextSize(15f);

			thermoValue[count].setLayoutParams(childParams);
			thermoValue[count].setText(String.valueOf(MainActivity.thermoValues[count])+" C°");
			thermoValue[count].setTextSize(20f);

			thermoDescription[count].setTransformationMethod(null);
			thermoValue[count].setTransformationMethod(null);

			thermoSensor[count].addView(thermoDescription[count]);
			thermoSensor[count].addView(thermoValue[count]);


			// The slot index and a kind code go to the listener: 2 for these temperature tiles, 3
			// for the humidity tiles below.
			thermoSensor[count].setOnClickListener(new SensorClickListener(parentActivity,count,2));
			
			

		}
		
		

		
		ViewGroup tempPage = (ViewGroup)view;
		LinearLayout fullPage = new LinearLayout(getActivity());
		fullPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		fullPage.setOrientation(LinearLayout.VERTICAL);

		scrollView = new ScrollView(getActivity());
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


		LinearLayout subview = new LinearLayout(getActivity());
		subview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		subview.setOrientation(LinearLayout.VERTICAL);


		LinearLayout[] tempRows = new LinearLayout[rows];
		// One params object is shared by every temperature row and is reused for the humidity
		// rows.
		LinearLayout.LayoutParams tempRowsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (result = 0;result<rows;result++) {
			tempRows[result] = new LinearLayout(getActivity());
			tempRows[result].setLayoutParams(tempRowsParams);
			tempRows[result].setOrientation(LinearLayout.HORIZONTAL);

			
		}

		// Despite its name, noTempSensor is the temperature header, and it is added only when at
		// least one slot is in use.
		if (thermoCounter != 0) {
			
			TextView noTempSensor = new TextView(getActivity());
			noTempSensor.setLayoutParams(matchWrapParams);
			noTempSensor.setGravity(Gravity.CENTER);
			noTempSensor.setBackgroundColor(Color.parseColor("#191919"));
			noTempSensor.setPadding(0, 10, 0, 10);
			noTempSensor.setTextSize(20f);
			
			noTempSensor.setText(R.string.temperature_title);
			noTempSensor.setTextSize(20f);
			subview.addView(noTempSensor);
			
			
			count = 0;
			// count / columnQuantity picks the row. For example, the fourth match (count 3) in 3
			// columns goes to row 1. This starts at 1 like the counting loop, so the index stays
			// inside tempRows.
			for (i = 1;i<101;i++) {
				if (MainActivity.thermoValues[i]!= 255.0f) {
					tempRows[count/columnQuantity].addView(thermoSensor[i]);
					count++;
				}
			}
		}
		
		// The rows are added after the header so they appear beneath it. When no temperature slot
		// is used, rows is 0 and nothing is added here.
		for (result = 0;result<rows;result++) {
		subview.addView(tempRows[result]);
		}
		
		TextView thermoTitle = new TextView(getActivity());
		LinearLayout.LayoutParams thermoTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
		// This is the empty case: a message takes the place of the header and rows.
		if (thermoCounter == 0) {
			thermoTitle.setLayoutParams(thermoTitleParams);
			thermoTitle.setGravity(Gravity.CENTER);
			thermoTitle.setBackgroundColor(Color.parseColor("#111111"));
			thermoTitle.setPadding(0, 10, 0, 10);
			thermoTitle.setTextSize(20f);
			
			thermoTitle.setText(R.string.no_lantsensor_found);
			thermoTitle.setTextSize(20f);
			subview.addView(thermoTitle);
			
		}
		


		
		
		
		LinearLayout[] humiditySensor = new LinearLayout[11];
		TextView[] humidityDescription = new TextView[11];
		TextView[] humidityValue = new TextView[11];
		
		int humidityCounter=0;

		for (i = 1;i<11;i++) {
			if (MainActivity.humidityValues[i]!= 255.0f) { 
				humidityCounter ++;
			}
		}
		// Up to one full row of humidity sensors, zero included, is forced to a single row. With
		// no humidity sensors, one empty row is still created and added. For example, 5 sensors in
		// 2 columns gives 5/2 = 2 plus 1 = 3 rows.
		if(humidityCounter <= columnQuantity) {
			rows = 1;
		} else { 
			rows = humidityCounter/columnQuantity;
			if ( humidityCounter % columnQuantity != 0) rows++;
		}

		
		for (i = 1;i<11;i++) {

			humiditySensor[i] = new LinearLayout(getActivity());
			humidityDescription[i] = new TextView(getActivity());
			humidityValue[i] = new TextView(getActivity());

			LinearLayout.LayoutParams humidityLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			humiditySensor[i].setLayoutParams(humidityLayoutParams);
			humiditySensor[i].setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			childParams.gravity = Gravity.CENTER_HORIZONTAL;

			humidityDescription[i].setPadding(0, 10, 0, 0);
			humidityDescription[i].setLayoutParams(childParams);
			humidityDescription[i].setText(parentActivity.getDescription("humiditySensorDescription",i));
			humidityDescription[i].setTextSize(15f);

			humidityValue[i].setLayoutParams(childParams);
			humidityValue[i].setText(String.valueOf(MainActivity.humidityValues[i])+" %");
			humidityValue[i].setTextSize(20f);

			humidityDescription[i].setTransformationMethod(null);
			humidityValue[i].setTransformationMethod(null);

			humiditySensor[i].addView(humidityDescription[i]);
			humiditySensor[i].addView(humidityValue[i]);


			humiditySensor[i].setOnClickListener(new SensorClickListener(parentActivity,i,3));
		}
		// rows now holds the humidity row count, so this array is sized for humidity and not
		// temperature.
		LinearLayout[] humidityRows = new LinearLayout[rows];
		for (i = 0;i<rows;i++) {
			humidityRows[i] = new LinearLayout(getActivity());
			humidityRows[i].setLayoutParams(tempRowsParams);
			humidityRows[i].setOrientation(LinearLayout.HORIZONTAL);
		}

		if (humidityCounter != 0) {
			
			TextView noHumiditySensor = new TextView(getActivity());
			noHumiditySensor.setLayoutParams(matchWrapParams);
			noHumiditySensor.setGravity(Gravity.CENTER);
			noHumiditySensor.setBackgroundColor(Color.parseColor("#191919"));
			noHumiditySensor.setPadding(0, 10, 0, 10);
			noHumiditySensor.setTextSize(20f);
			noHumiditySensor.setPadding(0, 10, 0, 10);
			noHumiditySensor.setText(R.string.humidity_title);
			subview.addView(noHumiditySensor);
			
			// count restarts at 0 so that the first used humidity slot lands in row 0, the same
			// placement used for temperature.
			count = 0;
			for (result = 1;result<11;result++) {
				if (MainActivity.humidityValues[result]!= 255.0f) {
					humidityRows[count/columnQuantity].addView(humiditySensor[result]);
					count++;
				}
			}
		}
		
		
		
		// When humidityCounter is 0, this adds the single empty row that was forced above, before
		// the message.
		for (i = 0;i<rows;i++) {
		subview.addView(humidityRows[i]);
		}
		TextView humidityTitle = new TextView(getActivity());
		if (humidityCounter == 0) {
			humidityTitle.setLayoutParams(thermoTitleParams);
			humidityTitle.setGravity(Gravity.CENTER);
			humidityTitle.setBackgroundColor(Color.parseColor("#111111"));
			humidityTitle.setPadding(0, 10, 0, 10);
			humidityTitle.setTextSize(20f);
			humidityTitle.setText(R.string.no_humiditysensor_found);
			humidityTitle.setTextSize(20f);
			subview.addView(humidityTitle);

		}
		
		

		// A ScrollView takes a single child, so every header, row and message goes into subview
		// first.
		scrollView.addView(subview);
		// post queues the runnable on the view's message queue, so it runs after this method
		// returns rather than during it.
		scrollView.post(new ActionRunnable(4, this));
		fullPage.addView(scrollView);
		tempPage.addView(fullPage);
	}
	
	
}

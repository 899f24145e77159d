/*
 * Shows one toggle per server slot in a scroll view, along with buttons to add and remove servers.
 * onCreateView copies the slot count, the current selection, each slot's active flag and each
 * slot's name from MainActivity into this fragment's public fields. If no slot is active, it asks
 * MainActivity to show the connection fragment. If the stored selection is inactive, it switches
 * to the first active slot, then builds the page. Each toggle and action button gets a listener
 * that is handed this fragment.
 */
package ninja.smarthome.myIO_Home;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ServerFragment extends androidx.fragment.app.Fragment {
	
	public ScrollView scrollView;

	/**
	 * These arrays hold exactly 10 slots, so serverSlotQuantity must be at most 10, or the copy
	 * loop throws ArrayIndexOutOfBoundsException.
	 */
	public final boolean[] serverEnabled = new boolean[10];
	public final String[] serverNames = new String[10];

	public int serverCount;

	/**
	 * This index picks the checked toggle and is also used to index serverEnabled, so it must stay
	 * below 10.
	 */
	public int selectedServer = 0;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		MainActivity parentActivity = (MainActivity) getActivity();

		serverCount = parentActivity.getIntSetting("serverSlotQuantity");
		selectedServer = parentActivity.getIntSetting("actualServer");
		for (int counter = 0;counter<serverCount; counter++) {
			serverEnabled[counter] = parentActivity.serverActive[counter];
			serverNames[counter] = parentActivity.getDescription("_serverName",counter);
		}

		int availableServers = 0;
		for (int counter = 0;counter<serverCount;counter++) {
			if (serverEnabled[counter]) {
				availableServers++;
			}
		}

		// Building continues after this call, and the fallback loop below finds no active slot, so
		// the stored selection is kept.
		if (availableServers == 0) {
			parentActivity.showConnectionFragment();
		}

		// If the stored selection is disabled, the first enabled slot is switched to, and the
		// highlighting below follows it.
		if (!serverEnabled[selectedServer]) for (int counter = 0;counter<serverCount;counter++) {
			if (serverEnabled[counter]) {
				parentActivity.switchServer(counter);
				selectedServer = counter;
				break;
			}
		}


		View view = inflater.inflate(R.layout.fragment_control,container,false);

		if (parentActivity.getBooleanSetting("_alarmActive")) view.setBackgroundColor(Color.parseColor("#aa2233"));


		ViewGroup tempPage = (ViewGroup)view;
		LinearLayout fullPage = new LinearLayout(getActivity());
		LinearLayout.LayoutParams matchWrapParams = null;
		LinearLayout.LayoutParams matchMatchParams = null;
		LinearLayout.LayoutParams wrapWrapParams = null;
		matchWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		wrapWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		matchMatchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

		scrollView = new ScrollView(getActivity());
		scrollView.setLayoutParams(matchMatchParams);

		LinearLayout subview = new LinearLayout(getActivity());
		subview.setLayoutParams(matchMatchParams);
		subview.setOrientation(LinearLayout.VERTICAL);


		// A toggle is made for every slot, but only the active ones are added to the page further
		// down.
		ToggleButton[] Buttons = new ToggleButton[serverCount];
		for (int i = 0;i<serverCount;i++) {
			Buttons[i] = new ToggleButton(getActivity());
			Buttons[i].setLayoutParams(matchWrapParams);
			Buttons[i].setTextOn(serverNames[i]);
			Buttons[i].setTextOff(serverNames[i]);
			Buttons[i].setTransformationMethod(null);
			// The selected slot is checked and tinted grey. All others get white text on a dark
			// grey tint, so at most one toggle looks selected.
			if (selectedServer==i) {
				Buttons[i].setChecked(true);
				Buttons[i].getBackground().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.MULTIPLY);
			} else {
				Buttons[i].setTextColor(Color.WHITE);
				Buttons[i].getBackground().setColorFilter(getResources().getColor(R.color.darkgrey), PorterDuff.Mode.MULTIPLY);
				Buttons[i].setChecked(false);
			}

			// A click and a long press on the same toggle go to different listeners, each given
			// the slot index and a code.
			Buttons[i].setOnClickListener(new IconClickListener(i,3,this));
			Buttons[i].setOnLongClickListener(new PositionLongClickListener(i,1,this));
		}

		// Width 0 with weight 1 lets the remove and add buttons share the row equally when both
		// are shown.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		buttonParams.gravity = Gravity.BOTTOM;

		Button addServerButton = new Button(getActivity());
		addServerButton.setLayoutParams(buttonParams);
		addServerButton.getBackground().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.MULTIPLY);
		addServerButton.setText(R.string.add_server);
		addServerButton.setTransformationMethod(null);
		addServerButton.setOnClickListener(new ActionClickListener(5, this));

		Button removeServerButton = new Button(getActivity());
		removeServerButton.setText(R.string.remove_server);
		removeServerButton.getBackground().setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.MULTIPLY);
		removeServerButton.setTransformationMethod(null);
		// The remove button reacts only to a long press, while the add button reacts to a plain
		// click.
		removeServerButton.setOnLongClickListener(new IconLongClickListener(1, this));


		for (int count = 0;count<serverCount;count++) {
			if (serverEnabled[count]) subview.addView(Buttons[count]);
		}

		LinearLayout buttonsHolder = new LinearLayout(getActivity());
		buttonsHolder.setLayoutParams(matchMatchParams);
		buttonsHolder.setGravity(Gravity.BOTTOM);




		// When every slot is active, only the remove button is shown, spanning the full width.
		// Otherwise both buttons share the bottom row.
		if (availableServers==serverCount) {
			removeServerButton.setLayoutParams(matchWrapParams);
			buttonsHolder.addView(removeServerButton);
		} else {
			removeServerButton.setLayoutParams(buttonParams);
			buttonsHolder.addView(removeServerButton);
			buttonsHolder.addView(addServerButton);
		}
		subview.addView(buttonsHolder);


		scrollView.setPadding(40, 10, 40, 10);
		scrollView.addView(subview);
		scrollView.post(new ActionRunnable(5,this));

		TextView serverList = new TextView(getActivity());
		serverList.setLayoutParams(matchWrapParams);
		serverList.setGravity(Gravity.CENTER);
		serverList.setBackgroundColor(Color.parseColor("#191919"));
		serverList.setPadding(0, 10, 0, 10);
		serverList.setTextSize(20f);



		serverList.setText(R.string.serverList);
		serverList.setTextSize(20f);
		fullPage.setLayoutParams(matchMatchParams);
		fullPage.setOrientation(LinearLayout.VERTICAL);
		// The header goes into fullPage rather than the scroll view, so it stays in place while
		// the list scrolls.
		fullPage.addView(serverList);
		fullPage.addView(scrollView);
		tempPage.addView(fullPage);
		// The returned view is the inflated root with the page appended.
		return tempPage;
	}
}

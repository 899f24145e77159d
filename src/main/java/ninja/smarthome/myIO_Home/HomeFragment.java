/*
 * Builds the home screen in code on top of the inflated fragment_home view, reading MainActivity
 * settings for the title, alarm colour, speech bar and online state, plus the icon list of the
 * current server. onViewCreated first marks the home fragment active in settings, then chooses
 * small or large dimension resources by screen width in inches. Clicks go to MenuClickListener,
 * IconClickListener and PositionLongClickListener, each given this fragment.
 */
package ninja.smarthome.myIO_Home;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Builds the home screen for the current server: a title, an optional speech bar, a right-aligned
 * button, a large centred button, and then a grid of icons with three per row, all inside a scroll
 * view.
 */
public class HomeFragment extends Fragment {
	
	/**
	 * Public and mutable; onViewCreated reassigns it on every icon pass.
	 */
	public MainActivity.HomeIcons currentIcon;
	/**
	 * Empty until onViewCreated fills it from the server description.
	 */
	public String serverName = new String();
	/**
	 * Starts empty and is replaced in onViewCreated by the very list object held in homeIconsList,
	 * not a copy, so changes through either reference are shared.
	 */
	public ArrayList icons = new ArrayList();
	
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Registers the fragment for options-menu callbacks; without it the fragment's menu hooks
		// are never called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		// Passing true would add it to the container twice.
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// The host returned by getActivity() must be a MainActivity. Any other host makes this cast throw
		// ClassCastException.
		MainActivity mainActivity = (MainActivity) getActivity();
		// Set on every view creation; nothing in this class clears the flag.
		mainActivity.setBooleanSetting("fragmentIconHomeActive", true);
		// The settings are read once here, so later changes show only after the view is built
		// again.
		String text = mainActivity.getStringSetting("speechText");
		boolean speechingBool = mainActivity.getBooleanSetting("speechTurnedOn");
		
		// The title comes from the "actualServer" int setting, while the icon list is indexed by
		// the actualServer field. Both must point at the same server for the screen to be
		// consistent.
		serverName = mainActivity.getDescription("_serverName", mainActivity.getIntSetting("actualServer"));
		// homeIconsList holds one list per server, indexed by actualServer.
		icons = (ArrayList) mainActivity.homeIconsList.get(mainActivity.actualServer);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// getMetrics fills in the display width in pixels and the density in dpi.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Both values are floats so the division below keeps the fraction; integer division would
		// turn 2.25 into 2.
		float width = displayMetrics.widthPixels;
		float dpi = displayMetrics.densityDpi;
		// Screen width in inches. For example, 1080 px at 480 dpi gives 2.25, which is at most 3
		// and so selects the first dimension set below.
		float dpCounted = width / dpi;
		
		// An active alarm tints only the inflated root; views added later keep their own
		// backgrounds.
		if (mainActivity.getBooleanSetting("_alarmActive")) {
			view.setBackgroundColor(Color.parseColor("#aa2233"));
		}
		
		// The root from fragment_home must be a ViewGroup, or this cast throws.
		ViewGroup viewGroup = (ViewGroup) view;
		LinearLayout linearLayout = new LinearLayout(getActivity());
		// This single llParams instance is shared by several views. Changing its fields through
		// any one view's getLayoutParams() changes all of them.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams llParamsImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams llParamsIW = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams llParamsMpMp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		
		// llParamsMpMp is also given to the scroll view below, so both share one params object.
		linearLayout.setLayoutParams(llParamsMpMp);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView title = new TextView(getActivity());
		title.setLayoutParams(llParams);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundColor(getResources().getColor(R.color.myIO_Color));
		title.setTextColor(Color.parseColor("#ffffff"));
		// Padding is in raw pixels, while setTextSize takes scaled sp units.
		title.setPadding(0, 10, 0, 10);
		title.setTextSize(20);
    	title.setText(serverName);
    	linearLayout.addView(title);
		
		// speech
		if (speechingBool) {
			// speechTurnedOn decides whether the bar exists at all; speeching only decides the
			// image's highlight colour.
			LinearLayout linearLayoutSpeech = new LinearLayout(getActivity());
			linearLayoutSpeech.setBackgroundColor(getResources().getColor(R.color.background));
			linearLayoutSpeech.setLayoutParams(llParams);
			
			TextView t = new TextView(getActivity());
			t.setLayoutParams(llParams);
			// Fixed ids let these two views be found by id after the layout is built.
			t.setId(R.id.speech_text);
			t.setText(text);
			t.setTextSize(20);
			t.setBackgroundColor(getResources().getColor(R.color.background));
			
			ImageView imgSpeech = new ImageView(getActivity());
			imgSpeech.setLayoutParams(llParamsImg);
			if (mainActivity.getBooleanSetting("speeching")) {
				imgSpeech.setBackgroundColor(getResources().getColor(R.color.myIO_Color));
			} else {
				imgSpeech.setBackgroundColor(getResources().getColor(R.color.background));
			}
			// The image is always ic_stop_bw; speeching changes only its background.
			imgSpeech.setImageResource(R.drawable.ic_stop_bw);
			imgSpeech.setId(R.id.speech_image);
			imgSpeech.setPadding(10, 10, 10, 10);
			// This mutates llParamsImg, which only this image uses, so no other view changes.
			imgSpeech.getLayoutParams().height = 150;
			// The second argument tells the controls apart: 0 is the speech image, 1 the top-right
			// button and 2 the large button.
			imgSpeech.setOnClickListener(new MenuClickListener(this, 0));
			
			linearLayoutSpeech.addView(imgSpeech);
			linearLayoutSpeech.addView(t);
			linearLayout.addView(linearLayoutSpeech);
		}
		
		// right-aligned button row
		LinearLayout linearLayoutTV = new LinearLayout(getActivity());
		linearLayoutTV.setLayoutParams(llParams);
		linearLayoutTV.setGravity(Gravity.RIGHT);
		
    	ImageButton imageButtonTV = new ImageButton(getActivity());
		imageButtonTV.setImageResource(R.drawable.add_icon);
		imageButtonTV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// #00000000 has zero alpha, so only the image itself is visible.
		imageButtonTV.setBackgroundColor(Color.parseColor("#00000000"));
    	
    	// The same 3-inch threshold on dpCounted chooses low or high dimensions for the top
    	// button, the large button and the icons.
    	if (dpCounted <= 3) {
    		// The 150x150 size is overwritten at once by the dimension resources. Only the params
    		// object itself is kept.
    		imageButtonTV.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
    		imageButtonTV.getLayoutParams().height = (int) getResources().getDimension(R.dimen.pi_toggle_icon_low);
    		imageButtonTV.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pi2_toggle_icon_low);
    		
    	} else {
    		imageButtonTV.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
    		imageButtonTV.getLayoutParams().height = (int) getResources().getDimension(R.dimen.pi_toggle_icon_high);
    		imageButtonTV.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pi2_toggle_icon_high);
    	}
		
		// MenuClickListener gets this fragment, and with it the public fields above.
		imageButtonTV.setOnClickListener(new MenuClickListener(this, 1));
		
		linearLayoutTV.addView(imageButtonTV);
		linearLayout.addView(linearLayoutTV);
		
		// scroll view 
		ScrollView scrollView = new ScrollView(getActivity());
		// Sharing llParamsMpMp with the outer layout means the scroll view fills what remains
		// below the title and button rows.
		scrollView.setLayoutParams(llParamsMpMp);
		
		LinearLayout linearLayoutV = new LinearLayout(getActivity());
		linearLayoutV.setLayoutParams(llParams);
		linearLayoutV.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageButton imageButton = new ImageButton(getActivity());
    	
    	// The ping setting picks the online or offline picture once, when the view is built.
    	if (mainActivity.getBooleanSetting("ping")) {
			
			imageButton.setImageResource(R.drawable.home_online);
		} else {
			
			imageButton.setImageResource(R.drawable.home_offline);
		}
        
		imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageButton.setBackgroundColor(Color.parseColor("#00000000"));
		// The 550x550 size is replaced at once by dimension resources in both branches below.
		imageButton.setLayoutParams(new LinearLayout.LayoutParams(550, 550));
		
		if (dpCounted <= 3) {
			imageButton.getLayoutParams().height = (int) getResources().getDimension(R.dimen.big_button_height_low);
			imageButton.getLayoutParams().width = (int) getResources().getDimension(R.dimen.big_button_width_low);
		} else {
			imageButton.getLayoutParams().height = (int) getResources().getDimension(R.dimen.big_button_height_high);
			imageButton.getLayoutParams().width = (int) getResources().getDimension(R.dimen.big_button_width_high);
		}
		
		imageButton.setOnClickListener(new MenuClickListener(this, 2));
    	linearLayoutV.addView(imageButton);
		
		// linearLayoutH stacks the large button above the icon table, giving the scroll view the
		// single child ScrollView allows.
		LinearLayout linearLayoutH = new LinearLayout(getActivity());
		linearLayoutH.setOrientation(LinearLayout.VERTICAL);
		linearLayoutH.setLayoutParams(llParams);
		
		linearLayoutH.addView(linearLayoutV);
    	
    	if (!icons.isEmpty()) {
    	
	    	int countIcon = icons.size();

			TableLayout tableLayout = new TableLayout(getActivity());
			tableLayout.setLayoutParams(tableLayoutParams);

			TableRow[] tr;
			// Rounds up to whole rows of three. For example, 7 icons give 3 rows and 6 give 2.
			int rowSize = ((countIcon + 2) / 3);
			tr = new TableRow[rowSize];
			
			// row size setting 3 icons / row
			for (int i = 0; i < countIcon; i++) {
				
				// Each index recreates its row, so for rows shared by several indices the last
				// assignment wins. Every row is therefore a fresh TableRow before any icon is
				// added to it.
				int row_N = i/3;
				tr[row_N] = new TableRow(getActivity());
				tr[row_N].setLayoutParams(trParams);
				tr[row_N].setGravity(Gravity.CENTER_HORIZONTAL);
			}

			// The arrays are sized to the whole list, so the entries for zero-flagged icons stay
			// null.
			ImageButton[] iconImages = new ImageButton[countIcon];
	    	TextView[] iconLabels = new TextView[countIcon];

	    	LinearLayout[] iconsLayouts = new LinearLayout[countIcon];
			
			for (int i = 0; i < countIcon; i++) {
				iconsLayouts[i] = new LinearLayout(getActivity());
				iconsLayouts[i].setOrientation(LinearLayout.VERTICAL);
				iconsLayouts[i].setGravity(Gravity.CENTER_HORIZONTAL);
				iconImages[i] = new ImageButton(getActivity());
				// This field is overwritten on every pass. After the loop it holds the last icon
				// in the list.
				currentIcon = (MainActivity.HomeIcons) icons.get(i);
				
				// Icons with zero set get no view and leave a gap in their row. Their rows are
				// still added, so if every icon is zero the table holds only empty rows.
				if (!currentIcon.zero) {
					iconImages[i].setImageResource(currentIcon.res);
					iconImages[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
					iconImages[i].setBackgroundColor(Color.parseColor("#00000000"));
					iconImages[i].setPadding(40, 40, 40, 0);
					
					// size
					if (dpCounted <= 3) {
			    		iconImages[i].setLayoutParams(new TableRow.LayoutParams(300, 250));
			    		iconImages[i].getLayoutParams().height = (int) getResources().getDimension(R.dimen.icon_height_low);
			    		iconImages[i].getLayoutParams().width = (int) getResources().getDimension(R.dimen.icon_width_low);
			    		// iconsLayouts gets TableRow params because it is the view added to the
			    		// row.
			    		iconsLayouts[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			    		
			    	} else {
			    		iconImages[i].setLayoutParams(new TableRow.LayoutParams(300, 250));
	    				iconImages[i].getLayoutParams().height = (int) getResources().getDimension(R.dimen.icon_height_high);
	    				iconImages[i].getLayoutParams().width = (int) getResources().getDimension(R.dimen.icon_width_high);
	    				iconsLayouts[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			    	}
					
					// i is the position in the full icons list, counting zero-flagged entries, so
					// listeners can use icons.get(i) directly.
					iconImages[i].setOnClickListener(new IconClickListener(i, 0, this));
					iconImages[i].setOnLongClickListener(new PositionLongClickListener(i, 0, this));
					
					iconLabels[i] = new TextView(getActivity());
					// llParamsIW is shared by every label, so all labels wrap their text.
					iconLabels[i].setLayoutParams(llParamsIW);
					iconLabels[i].setGravity(Gravity.CENTER);
					iconLabels[i].setTextColor(getResources().getColor(R.color.myIO_Color));
					iconLabels[i].setTextSize(15);
					iconLabels[i].setText(currentIcon.name);

					iconsLayouts[i].addView(iconImages[i]);
					iconsLayouts[i].addView(iconLabels[i]);
					// i/3 puts icons 0-2 in row 0, 3-5 in row 1, and so on.
					tr[(i/3)].addView(iconsLayouts[i]);
				}
			}
			
			// For a count of 1 or more, the last index equals rowSize - 1; for example, 7 icons
			// give rows 0..2. With 0 icons this would read tr[0] out of bounds, which is why the
			// isEmpty check above is needed.
			for (int i = 0; i <= ((countIcon - 1) / 3); i++) {
			
				tableLayout.addView(tr[i]);  // shora
			}
			
			// The table sits under the large button inside linearLayoutH, so both scroll together.
			linearLayoutH.addView(tableLayout);
			
		}
		scrollView.addView(linearLayoutH);
		linearLayout.addView(scrollView);
		// The whole built tree joins the inflated root as one more child, after whatever
		// fragment_home already contains.
		viewGroup.addView(linearLayout);
		
	}
	
}

package ninja.smarthome.myIO_Home;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds the connection settings form in code inside the inflated fragment_connection layout.
 * Current values come from MainActivity settings, and the edit fields go to
 * SettingsSaveListener for saving or resetting.
 */
public class ServerSettingsFragment extends Fragment {

    public int selectedServer;		        // serial number of the selected server
    public String serverName;              // the server pretty display name
	public String serverAddress;           // address of the server
    public String username;                // username for MyIO
    public String password;                // password for MyIO
	public int port;                       // port of the server
    public int htmlPort;                   // port for html communication
	public int refreshTimer;	            // variable for refresh timer
    public ScrollView scrollView;          // scrollview of the fragment
    public TextView serverNameLabel;       // "server name"
    public TextView serverAddressLabel;    // "server address"
    public TextView portLabel;             // "Port"
    public TextView htmlPortLabel;         // "HTML Port"
    public TextView refreshTimerLabel;     // "Refresh timer"
    public TextView usernameLabel;         // "Username" label
    public TextView passwordLabel;         // "Password" label
    public final ServerSettingsFragment self = this;
    public static final int defaultValue = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // set the options menu
        setHasOptionsMenu(true);

    }

    // function to enable the options menu in ActionBar
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater){

        inflater.inflate(R.menu.server_settings, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // set the fragment active
        MainActivity act = (MainActivity)getActivity();
        // The options-menu handler below sets this flag back to false when it detaches the
        // fragment.
        act.setBooleanSetting("fragmentConnectionActive", true);

        // init actual server serial number
        selectedServer = act.getIntSetting("actualServer");

		// inflate the connection fragment
		View result = inflater.inflate(R.layout.fragment_connection, container, false);

        // get actual values from the preferences
        serverName = act.getStringSetting("serverName");
		serverAddress = act.getStringSetting("serverAddress");

        port = act.getIntSetting("port");
        htmlPort = act.getIntSetting("HTMLport");

        refreshTimer = act.getIntSetting("_refresh_timer");

        username = act.getStringSetting("username");
        // Strings left null by the menu reset below show as empty fields, because TextView treats
        // null text as empty.
        password = act.getStringSetting("password");

        /*******************************************
         *                                         *
         *      SET CONNECTION FRAGMENT LAYOUT     *
         *                                         *
         ******************************************/

        LinearLayout.LayoutParams matchWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each LayoutParams object here is shared by reference: wrapParams by all seven labels,
        // matchWrapParams by the edit fields and info labels. Changing one instance later changes
        // every view that holds it.
        LinearLayout.LayoutParams wrapParams      = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams matchParams     = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // define the main layout
        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setLayoutParams(matchParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // reference the outer layout
        ViewGroup outerLayoutGroup = (ViewGroup) result;

        // define the scrollview - it will contain the connection settings editboxes
        scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // define the inner layout
        LinearLayout innerLayout = new LinearLayout(getActivity());
        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        // define instance of the list of views
        serverNameLabel         = new TextView(getActivity());  // Server name label
        serverAddressLabel      = new TextView(getActivity());  // Server address label
        portLabel               = new TextView(getActivity());  // Server port label
        htmlPortLabel           = new TextView(getActivity());  // HTML port label
        refreshTimerLabel       = new TextView(getActivity());  // Refresh timer label
        usernameLabel           = new TextView(getActivity());  // Username label
        passwordLabel           = new TextView(getActivity());  // Password label

        serverNameLabel.setLayoutParams(wrapParams);
        serverAddressLabel.setLayoutParams(wrapParams);
        portLabel.setLayoutParams(wrapParams);
        htmlPortLabel.setLayoutParams(wrapParams);
        refreshTimerLabel.setLayoutParams(wrapParams);
        usernameLabel.setLayoutParams(wrapParams);
        passwordLabel.setLayoutParams(wrapParams);

        // write into textboxes
        serverNameLabel.setText(R.string.label_server_name);
        serverAddressLabel.setText(R.string.label_server_address);
        portLabel.setText("Port");
        htmlPortLabel.setText("HTML Port");
        refreshTimerLabel.setText(R.string.label_refresh_timer);
        usernameLabel.setText(R.string.label_username);
        passwordLabel.setText(R.string.label_password);

        // define instance of the list of controls
        final EditText server_name_view        = new EditText(getActivity());    // Server name control
        final EditText server_address_view     = new EditText(getActivity());    // Server address control
        final EditText port_view               = new EditText(getActivity());    // Server port control
        final EditText html_port_view          = new EditText(getActivity());    // HTML port control
        final EditText refresh_timer_view      = new EditText(getActivity());    // Refresh timer control
        final EditText username_view           = new EditText(getActivity());    // Username control
        final EditText password_view           = new EditText(getActivity());    // The control for password

        server_name_view.setSingleLine();
        server_address_view.setSingleLine();
        port_view.setSingleLine();
        html_port_view.setSingleLine();
        refresh_timer_view.setSingleLine();
        username_view.setSingleLine();
        password_view.setSingleLine();

        server_name_view.setLayoutParams(matchWrapParams);
        server_address_view.setLayoutParams(matchWrapParams);
        port_view.setLayoutParams(matchWrapParams);
        html_port_view.setLayoutParams(matchWrapParams);
        refresh_timer_view.setLayoutParams(matchWrapParams);
        username_view.setLayoutParams(matchWrapParams);
        password_view.setLayoutParams(matchWrapParams);

        // specify the controls type
        port_view.setInputType(InputType.TYPE_CLASS_NUMBER);
        html_port_view.setInputType(InputType.TYPE_CLASS_NUMBER);
        refresh_timer_view.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A text variation only takes effect together with its class, so TYPE_CLASS_TEXT is needed
        // for the password masking.
        password_view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // insert values edittext fields
        server_name_view.setText(serverName, TextView.BufferType.EDITABLE);
        server_address_view.setText(serverAddress, TextView.BufferType.EDITABLE);
        port_view.setText(String.valueOf(port), TextView.BufferType.EDITABLE);
        html_port_view.setText(String.valueOf(htmlPort), TextView.BufferType.EDITABLE);
        refresh_timer_view.setText(String.valueOf(refreshTimer), TextView.BufferType.EDITABLE);
        username_view.setText(username, TextView.BufferType.EDITABLE);
        password_view.setText(password, TextView.BufferType.EDITABLE);

        // define the button for saving the settings
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        final Button bConn = new Button(getActivity());
        bConn.setLayoutParams(lpl);
        bConn.setText("Ok");
        // Clears the button's default all-caps transformation so labels such as "Ok" show as
        // written.
        bConn.setTransformationMethod(null);
        // Save setting
        bConn.setOnClickListener(new SettingsSaveListener(this, username_view, password_view, server_name_view, server_address_view, port_view, html_port_view, refresh_timer_view, 0));

        // define the button for reset
        final Button bReset = new Button(getActivity());
        bReset.setLayoutParams(lpl);
        bReset.setText(R.string.reset_button);
        bReset.setTransformationMethod(null);
        // Same view list, in the same order as the save button; only the trailing action code
        // differs (0 for Ok, 1 here).
        bReset.setOnClickListener(new SettingsSaveListener(this, username_view, password_view, server_name_view, server_address_view, port_view, html_port_view, refresh_timer_view, 1));

        // define the button for disconnect
        final Button bDisconn = new Button(getActivity());
        bDisconn.setLayoutParams(lpl);
        bDisconn.setText(R.string.disconnect_button);
        bDisconn.setTransformationMethod(null);
        // Action for disconnect button click
        bDisconn.setOnClickListener(new ActionClickListener(0, this));

        // create the horizontal row layouts
        LinearLayout[] arrayLayout = addButtonsToArray();

        // info text for ping
        TextView infoPingLabel = new TextView(getActivity());
        infoPingLabel.setLayoutParams(matchWrapParams);
        infoPingLabel.setGravity(Gravity.RIGHT);
        infoPingLabel.setPadding(0,0,30,0);
        infoPingLabel.setTextSize(15);

        // The ping and host status are read once, when the view is created; they do not change
        // while the form is shown.
        if(act.getBooleanSetting("ping")){
            infoPingLabel.setText(R.string.label_ping_ok);
        }else{
            infoPingLabel.setText(R.string.label_ping_ko);
        }

        // info text for host availability
        TextView infoHostLabel = new TextView(getActivity());
        infoHostLabel.setLayoutParams(matchWrapParams);
        infoHostLabel.setGravity(Gravity.RIGHT);
        infoHostLabel.setPadding(0,0,30,0);
        infoHostLabel.setTextSize(15);

        if(act.getBooleanSetting("hostAvailable")){
            infoHostLabel.setText(R.string.label_avail_true);
        }else{
            infoHostLabel.setText(R.string.label_avail_false);
        }

        // The order of addView calls sets the order on screen: name, address, host status, port,
        // HTML port, refresh timer, ping status, username, password, buttons.
        arrayLayout[0].addView(serverNameLabel);
        arrayLayout[0].addView(server_name_view);
        innerLayout.addView(arrayLayout[0]);

        arrayLayout[1].addView(serverAddressLabel);
        arrayLayout[1].addView(server_address_view);
        innerLayout.addView(arrayLayout[1]);

        innerLayout.addView(infoHostLabel);

        arrayLayout[2].addView(portLabel);
        arrayLayout[2].addView(port_view);
        innerLayout.addView(arrayLayout[2]);

        arrayLayout[3].addView(htmlPortLabel);
        arrayLayout[3].addView(html_port_view);
        innerLayout.addView(arrayLayout[3]);

        arrayLayout[4].addView(refreshTimerLabel);
        arrayLayout[4].addView(refresh_timer_view);
        innerLayout.addView(arrayLayout[4]);

        // The ping line appears only when the host is reported available; otherwise only the host
        // status line is shown.
        if(act.getBooleanSetting("hostAvailable")) {
            innerLayout.addView(infoPingLabel);
        }

        arrayLayout[5].addView(usernameLabel);
        arrayLayout[5].addView(username_view);
        innerLayout.addView(arrayLayout[5]);

        arrayLayout[6].addView(passwordLabel);
        arrayLayout[6].addView(password_view);
        innerLayout.addView(arrayLayout[6]);

        // The buttons appear left to right as Disconnect, Reset, Ok.
        arrayLayout[7].addView(bDisconn);
        arrayLayout[7].addView(bReset);
        arrayLayout[7].addView(bConn);

        innerLayout.addView(arrayLayout[7]);

        scrollView.setPadding(40, 10, 40, 10);
        scrollView.addView(innerLayout);
        // run the deferred action once the scrollview is laid out
        scrollView.post(new ActionRunnable(0, this));

        // define the title on top of the layout
        TextView titleLabel = new TextView(getActivity());
        titleLabel.setLayoutParams(matchWrapParams);
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        titleLabel.setBackgroundColor(Color.parseColor("#222222"));
        titleLabel.setPadding(0, 10, 0, 10);
        titleLabel.setTextSize(20);
        titleLabel.setText(R.string.label_connection_form);
        titleLabel.setTextSize(20);

        // Add components to the outer layout
        mainLayout.addView(titleLabel);
        // mainLayout is then appended to the inflated root, which must be a ViewGroup for the cast
        // above to succeed.
        mainLayout.addView(scrollView);

        // add components to results
        outerLayoutGroup.addView(mainLayout);

        // define the width of the labels with actual pixels
        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        // equalize the width of the labels
        serverAddressLabel.setWidth(pixels);
        // The 100 dp width is converted for the current screen density and truncated, e.g. 200 px
        // at density 2.0 or 150 px at 1.5. The fixed width lines all edit fields up in one column.
        serverNameLabel.setWidth(pixels);
        portLabel.setWidth(pixels);
        htmlPortLabel.setWidth(pixels);
        refreshTimerLabel.setWidth(pixels);
        this.usernameLabel.setWidth(pixels);
        this.passwordLabel.setWidth(pixels);

        return result;

    }

    /**
     * Handles one menu item; every other id goes to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_reset_server) {

            // The preferences are rewritten before the fragment is detached, so whatever reads
            // them next sees the defaults.
            MainActivity act = (MainActivity) getActivity();
            // set the current server to inactive
            act.serverActive[selectedServer] = false;

            // reset the server preferences (address, port, timer, etc.)
            act.setStringSetting("serverAddress", null);
            act.setStringSetting("serverName", null);
            act.setStringSetting("username", null);
            act.setStringSetting("password", null);
            // Defaults after reset: port 843, HTML port 80, refresh timer 5, and needRefresh set
            // to 1.
            act.setIntSetting("port", 843);
            act.setIntSetting("HTMLport", 80);
            act.setIntSetting("_refresh_timer", 5);
            act.setIntSetting("needRefresh", 1);

            // set the fragment inactive
            act.setBooleanSetting("fragmentConnectionActive", false);

            // destroy the fragment
            act.getFragmentManager().beginTransaction().detach(self).commit();

            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    // create the array of horizontal row layouts
    LinearLayout[] addButtonsToArray() {

        // One LayoutParams instance is shared by all rows.
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The length 8 must cover indices 0 to 7, which onCreateView uses directly.
        LinearLayout[] result = new LinearLayout[8];

        // create each horizontal row
        for(int count = 0; count < 8; count++){
            result[count] = new LinearLayout(getActivity());
            result[count].setLayoutParams(lpl);
            result[count].setOrientation(LinearLayout.HORIZONTAL);
        }

        return result;

    }

}

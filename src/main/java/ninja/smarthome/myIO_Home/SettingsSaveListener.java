/*
 * Copies the server form fields into a ServerSettingsFragment, parses the three numeric fields and
 * writes every value as a setting through MainActivity. It also marks the selected server active,
 * saves the server settings and reinitialises the tables. Mode 0 then marks the connection
 * fragment inactive and detaches it. Any other mode leaves the form attached. Both branches read
 * the fields only at click time, so the text current at the click is what is saved.
 */
package ninja.smarthome.myIO_Home;

import android.view.View;
import android.widget.EditText;

public final class SettingsSaveListener implements View.OnClickListener {

    /**
     * 0 means save and close. Any other value means save and keep the form open.
     */
    public final int mode;
    public final ServerSettingsFragment fragment;
    public final EditText usernameField;
    public final EditText passwordField;
    public final EditText serverNameField;
    public final EditText serverAddressField;
    public final EditText portField;
    public final EditText htmlPortField;
    public final EditText refreshTimerField;

    /**
     * Instantiates a new Settings save listener.
     *
     * @param fragment the fragment
     */
    public SettingsSaveListener(ServerSettingsFragment fragment, EditText usernameField, EditText passwordField, EditText serverNameField, EditText serverAddressField, EditText portField, EditText htmlPortField, EditText refreshTimerField, int mode) {
        // The constructor only stores references. Nothing is read from the fields until onClick.
        this.mode = mode;
        this.fragment = fragment;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.serverNameField = serverNameField;
        this.serverAddressField = serverAddressField;
        this.portField = portField;
        this.htmlPortField = htmlPortField;
        this.refreshTimerField = refreshTimerField;

    }

    @Override
    public final void onClick(View t) {
        switch (this.mode) {
            case 0: {
                // Text is copied as entered, with no trimming or checks.
                String localUsername = this.usernameField.getText().toString();
                this.fragment.username = localUsername;
                String localPassword = this.passwordField.getText().toString();
                this.fragment.password = localPassword;
                String localServerName = this.serverNameField.getText().toString();
                this.fragment.serverName = localServerName;
                String serverAddress = this.serverAddressField.getText().toString();
                this.fragment.serverAddress = serverAddress;
                // A number field that is empty, holds non-digits or a value beyond int range saves
                // nothing: the four strings are already copied into the fragment, the settings are
                // not written and the form stays open.
                try {
                    // Integer.valueOf does not trim, so "8080" parses but " 8080" fails. The
                    // fields are parsed in order, so if htmlPort fails, the fragment keeps the
                    // newly parsed port even though no setting is written.
                    this.fragment.port = Integer.valueOf(this.portField.getText().toString());
                    this.fragment.htmlPort = Integer.valueOf(this.htmlPortField.getText().toString());
                    this.fragment.refreshTimer = Integer.valueOf(this.refreshTimerField.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                // Indexed by selectedServer. An index outside serverActive throws after the
                // fragment fields have already been updated.
                activity.serverActive[this.fragment.selectedServer] = true;
                String nameValue = this.fragment.serverName;
                // Every value is written from the fragment fields, so only input that passed
                // parsing reaches the settings.
                activity.setStringSetting("serverName", nameValue);
                String addressValue = this.fragment.serverAddress;
                activity.setStringSetting("serverAddress", addressValue);
                int portValue = this.fragment.port;
                activity.setIntSetting("port", portValue);
                int htmlPortValue = this.fragment.htmlPort;
                activity.setIntSetting("HTMLport", htmlPortValue);
                int refreshValue = this.fragment.refreshTimer;
                activity.setIntSetting("_refresh_timer", refreshValue);
                String passwordValue = this.fragment.password;
                activity.setStringSetting("password", passwordValue);
                String usernameValue = this.fragment.username;
                activity.setStringSetting("username", usernameValue);
                // ping is reset on every save. hostAvailable is written only when it is currently
                // false.
                activity.setBooleanSetting("ping", false);
                if (!activity.getBooleanSetting("hostAvailable"))
                    activity.setBooleanSetting("hostAvailable", true);
                // Written before saveServerSettings and initTables. The mode 0 path in
                // ActionClickListener writes needRefresh 0 at the same point.
                activity.setIntSetting("needRefresh", 254);
                activity.setIntSetting("_callDesc", 0);
                // The settings are saved first and the tables reinitialised second, and this
                // branch keeps that order.
                activity.saveServerSettings();
                MainActivity.initTables();
                activity.setBooleanSetting("fragmentConnectionActive", false);
                // Detaching through fragment.self removes the form. The commit is scheduled, so
                // the detach takes effect after onClick returns.
                activity.getFragmentManager().beginTransaction().detach(fragment.self).commit();
                break;
            }
            default: {
                // saves the same settings but keeps the fragment open
                String localUsername = this.usernameField.getText().toString();
                this.fragment.username = localUsername;
                String localPassword = this.passwordField.getText().toString();
                this.fragment.password = localPassword;
                String localServerName = this.serverNameField.getText().toString();
                this.fragment.serverName = localServerName;
                String serverAddress = this.serverAddressField.getText().toString();
                this.fragment.serverAddress = serverAddress;
                // Same rule as mode 0: a parse failure returns before anything is written.
                try {
                    this.fragment.port = Integer.valueOf(this.portField.getText().toString());
                    this.fragment.htmlPort = Integer.valueOf(this.htmlPortField.getText().toString());
                    this.fragment.refreshTimer = Integer.valueOf(this.refreshTimerField.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                MainActivity activity = (MainActivity) this.fragment.getActivity();
                // Same selectedServer index rule as mode 0.
                activity.serverActive[this.fragment.selectedServer] = true;
                String nameValue = this.fragment.serverName;
                activity.setStringSetting("serverName", nameValue);
                String addressValue = this.fragment.serverAddress;
                activity.setStringSetting("serverAddress", addressValue);
                int portValue = this.fragment.port;
                activity.setIntSetting("port", portValue);
                int htmlPortValue = this.fragment.htmlPort;
                activity.setIntSetting("HTMLport", htmlPortValue);
                int refreshValue = this.fragment.refreshTimer;
                activity.setIntSetting("_refresh_timer", refreshValue);
                String passwordValue = this.fragment.password;
                activity.setStringSetting("password", passwordValue);
                String usernameValue = this.fragment.username;
                activity.setStringSetting("username", usernameValue);
                activity.setBooleanSetting("ping", false);
                if (!activity.getBooleanSetting("hostAvailable"))
                    activity.setBooleanSetting("hostAvailable", true);
                activity.setIntSetting("needRefresh", 254);
                activity.setIntSetting("_callDesc", 0);
                activity.saveServerSettings();
                // Unlike mode 0, fragmentConnectionActive is left unchanged and the fragment is
                // not detached.
                MainActivity.initTables();
                break;
            }
        }
    }
}

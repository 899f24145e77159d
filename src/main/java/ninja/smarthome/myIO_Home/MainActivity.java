/*
 * Runs the app's single activity: it restores up to ten server profiles and each server's
 * home-icon list from the "Settings" shared preferences, builds the swipe pages, and starts
 * TimerPostTask timers and NetworkTask jobs for the selected server. Outgoing text goes through
 * sendRaw, which starts a connection task when none is running and frames each message with the
 * current slot's credentials. Fragments read and change the activity's state through string-named
 * get and set methods. Device state lives in static tables that initTables resets on every server
 * switch. processSpeech turns recognized sentences into command strings using three JSON
 * dictionaries kept in preferences, while onStart and onStop swap the foreground timers for a
 * slower background alarm timer and back.
 */
package ninja.smarthome.myIO_Home;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All settings and device tables are fields of this class. Many are static, so every instance
 * shares them and they outlive a recreated activity within the same process; the per-server
 * profile arrays are instance fields refilled from preferences in onCreate.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Microphone access is requested with request code 1; the result is not awaited, so
        // onCreate continues whether or not it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},1);
        }
        // Kept for stopSpeech and onDestroy, which restore the ring volume through it.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Icons are loaded before the pager is built; when nothing is stored the list stays empty
        // here and is padded below.
        loadHomeIcons();
        setContentView(R.layout.activity_main);
        // The page flags are read before initTables runs, so they hold whatever static values
        // remain from an earlier instance in this process.
        ArrayList fragments = buildPages();
        pagerAdapter = new PageAdapter(getSupportFragmentManager(), fragments);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);// Assigning ViewPager View and setting the adapter
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new SelectedPageListener()); // Add a PageChangeListener

        // Pads homeIconsList so every server slot 0..9 exists, each with one placeholder marked
        // zero that selectIcon later overwrites instead of appending; with ten stored lists the
        // loop does not run.
        HomeIcons newHomeIcon = new HomeIcons();
        for (int i = homeIconsList.size(); i< serverSlotQuantity; i++){
            ArrayList<HomeIcons> newServerIcons = new ArrayList<>();
            newHomeIcon.zero = true;
            newServerIcons.add(newHomeIcon);
            homeIconsList.add(newServerIcons);
        }

        // Reads the same keys saveServerSettings writes, e.g. "_port[3]" for slot 3; each slot
        // falls back to the defaults given here when nothing has been saved.
        SharedPreferences getPrefs = this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        actualServer = getPrefs.getInt("actualServer", 0);
        for (int i = 0; i< serverSlotQuantity; i++){
            serverActive[i] = getPrefs.getBoolean("_serverActive["+ i + "]", false);
            serverNames[i] = getPrefs.getString("_serverName["+ i + "]", "-");
            serverAddresses[i] = getPrefs.getString("_serverAddress["+ i + "]", "192.168.1.170");
            ports[i] = getPrefs.getInt("_port["+ i + "]", 843);
            htmlPorts[i] = getPrefs.getInt("_HTMLport["+i+"]", 80);
            usernames[i] = getPrefs.getString("_username["+ i + "]","admin");
            passwords[i] = getPrefs.getString("_password["+ i + "]","admin");
            refreshTimers[i] = getPrefs.getInt("_refresh_timer["+ i + "]", 5);
        }

        if (!serverActive[actualServer]){//ha az aktuális szerver nem aktív akkor átváltok az elsőre ami aktív
            for (int i = 0; i< serverSlotQuantity; i++) {
                if (serverActive[i]) {
                    // switchServer also persists the choice, clears the tables and runs a
                    // connection check.
                    switchServer(i);
                    break;
                }
            }
        }
        if (!serverActive[actualServer]){actualServer = 0;}//ha nem volt aktív szerver akkor beállítjuk 0-ra

        // Seconds to milliseconds: a stored value of 5 gives a 5000 ms refresh period.
        refreshInterval = refreshTimers[actualServer]*1000;
        restartRefreshTimer();

        // Drops device values and page flags left in the static tables by an earlier instance or
        // server.
        initTables();

        if (Build.VERSION.SDK_INT >= 23){ /// A kijelző fölé rajzolás engedélye
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, 2);
        }

        // Turns off HTTP keep-alive for HttpURLConnection in this process, so each HTTP request
        // opens a fresh connection.
        System.setProperty("http.keepAlive", "false");
        startupTimer = new Timer();
        TimerTask timerTask = new TimerPostTask(this, 0);
        // The mode 0 TimerPostTask first runs after 100 ms and then every 10 ms until startupTimer
        // is cancelled.
        startupTimer.schedule(timerTask, 100, 10);

    }



    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // speeching marks that speechRecognizer is in use, and the recognizer is destroyed only
        // then.
        if (speeching) {
            speechRecognizer.destroy();
        }

        // A ring volume lowered for speech input is put back to savedVolume; a failure is printed
        // and the flag is cleared either way.
        if (turnedDownVolume) {

            try {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_SHOW_UI);
            } catch (Exception e) {
                e.printStackTrace();
            }
            turnedDownVolume = false;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The debug item stops periodic refreshes and lays the console fragment over the whole
        // content area under the tag "fragment_console"; it is the only item that returns true
        // without calling super.
        if (id == R.id.action_debug) {
            cancelRefreshTimer();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(android.R.id.content, new CommandFragment(), "fragment_console");
            fragmentTransaction.commit();
            return true;
        }
        if (id == R.id.action_nextRef){
            sendRaw("?D");
        }
        // Passing null to putString removes the stored icon list, so the next loadHomeIcons finds
        // nothing and onCreate pads fresh placeholders; the in-memory list is left as it is.
        if (id == R.id.action_clear) {
            SharedPreferences settingsPref = getSharedPreferences("Settings", MODE_PRIVATE);///beállítás mentése
            SharedPreferences.Editor editor = settingsPref.edit();
            editor.putString("homeIconsArrayList", null);
            editor.commit();
        }
        // These items start NetworkTask modes 0, 3 and 2 without waiting for a result.
        if (id == R.id.action_speechUpdate){
            new NetworkTask(this, 0).execute();
        }
        if (id == R.id.action_getSubject){
            new NetworkTask(this, 3).execute();
        }

        if (id == R.id.action_dblength){
            new  NetworkTask(this, 2).execute();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every return to the foreground runs one connection check, which also starts a connection
        // task when none is connected or connecting.
        refreshConnection();
    }

    @Override
    public final void onStart() {
        super.onStart();
            // A fresh, unconnected Socket replaces the field on each start.
            socket = new Socket();
            // Cancels the background alarm timer scheduled by onStop, then brings back the
            // foreground refresh timer.
            if(serverTimer != null){ serverTimer.cancel(); serverTimer = null;}
            restartRefreshTimer();
            socketTimer = new Timer();
            TimerTask timerTask = new TimerPostTask(this, 2);
            // The mode 2 TimerPostTask runs every 100 ms after a 100 ms delay while the activity
            // is started; onStop cancels it.
            socketTimer.schedule(timerTask, 100, 100);

       }

    @Override
    public final void onStop() {
        super.onStop();
        // Foreground timers and the socket are stopped before the background timer is set up, so
        // they do not run alongside it.
        cancelRefreshTimer();
        if(socketTimer != null){ socketTimer.cancel(); socketTimer= null;}
        closeSocket();
        serverTimer = new Timer();
        // The background task gets its own MediaPlayer with the alarm sound and the vibrator.
        MediaPlayer mPlayer = MediaPlayer.create(getBaseContext(), R.raw.alarm);
        Vibrator vibrator = (Vibrator) getBaseContext().getSystemService(this.VIBRATOR_SERVICE);
        TimerTask serverTimerTask = new VibrateTimerTask(this, mPlayer, vibrator);
        if(timerEnabled){
        // First run 200 ms after stopping, then every three refresh intervals, e.g. 15000 ms with
        // the default 5 s setting.
        serverTimer.schedule(serverTimerTask, 200, 3* refreshInterval);
        }

    }

    /**
     * One home icon of a server: res is the layout value given to selectIcon, iconNumber its area
     * id, and elementList the strings added by addElement. zero marks the placeholder that fills
     * an empty server slot. Lists of these are stored in preferences as JSON through Gson.
     */
    public class HomeIcons{
        int res;
        String name;
        int iconNumber;
        List<String> elementList;
        boolean zero;
        { elementList = new ArrayList<>(); }
    }

    /**
     * Page order is fixed: the server page at index 0 and home at 1, then PCA, relay, dimmer and
     * sensor pages only when their static flags are set, so with all four flags on the sensor page
     * is index 5.
     */
    public static ArrayList buildPages() {
        ArrayList fList = new ArrayList<>();
        fList.add(new ServerFragment());
        fList.add(new HomeFragment());
        if (_PCA_page){
            fList.add(new PcaFragment());}
        if (_Relay_page){
            fList.add(new RelayFragment());}
        if (_Fet_page){
            fList.add(new DimmerFragment());}
        if (_Sensor_page){
            fList.add(new SensorFragment());}
        return fList;
    }

    public ViewPager viewPager;
    public PageAdapter pagerAdapter;

    /**
     * Number of server profiles; every per-server array and homeIconsList has this many slots,
     * indexed by actualServer.
     */
    public final int serverSlotQuantity = 10;
    /**
     * Refresh timer period in milliseconds, recomputed from refreshTimers (seconds) when the
     * server or its refresh setting changes.
     */
    public int refreshInterval = 5000;
    public final int retryDelay = 2500;

    /**
     * Outer index is the server slot; each inner list holds that server's icons, index 0 being a
     * zero placeholder until the first selectIcon.
     */
    public ArrayList<ArrayList<HomeIcons>> homeIconsList = new ArrayList<>(serverSlotQuantity);//minden szerver mellé lesz egy elemlista

    ////Fragment állapotok//////
    public boolean iconListMenuActive = false;
    public boolean connectionActive = false;
    public boolean controlledRelaysActive = false;
    /**
     * Always true, so restartRefreshTimer and onStop always schedule their tasks.
     */
    public final boolean timerEnabled = true;
    public static boolean alarmActive = false;
    /**
     * Handlers made in field initializers bind to the looper of the thread that constructs the
     * activity, which is the main thread.
     */
    public final Handler _handler = new Handler();
    public final Handler _delayHandler = new Handler();
    public final Handler _refreshHandler = new Handler();
    public final Handler _speechHandler = new Handler();
    public boolean hostAvailable = false;

    /**
     * Parallel arrays with one entry per server slot, filled in onCreate and written back by
     * saveServerSettings; the set methods change only the entry for actualServer and do not store
     * it.
     */
    public final boolean[] serverActive = new boolean[serverSlotQuantity];
    public final String[] serverNames = new String[serverSlotQuantity];
    public final String[] serverAddresses = new String[serverSlotQuantity];
    public final int[] ports = new int[serverSlotQuantity];
    public final int[] htmlPorts = new int[serverSlotQuantity];
    public final String[] usernames = new String[serverSlotQuantity];
    public final String[] passwords = new String[serverSlotQuantity];
    public final int[] refreshTimers = new int[serverSlotQuantity];


    /**
     * Selected server slot; the per-server getters and setters and sendRaw index the arrays with
     * it, so it must stay within 0..9.
     */
    public int actualServer = 0;
    public int actualSensor = 0;
    public int actualIcon = 0;
    public int scrollYRelays = 0;
    public int scrollYPCAs = 0;
    public boolean reconnectDelayed = false;

    public AudioManager audioManager;
    public SpeechRecognizer speechRecognizer;
    /**
     * Ping bookkeeping across refreshConnection calls: pingPending covers the current cycle,
     * lastPing and previousPing the two before it.
     */
    public static boolean pingPending;
    public static boolean lastPing;
    public static boolean previousPing;
    public Timer serverTimer;

    /**
     * Static device tables: relays 0..63, dimmers 0..12 with four chars each, thermo sensors
     * 0..100, humidity sensors 0..10 and PCA outputs 0..255; the relay, dimmer and PCA description
     * arrays have one entry more than their state arrays.
     */
    public static final char[] relayStates = new char[64];
    public static final String[] relayDescriptions = new String[65];
    public static final int[] relayThermoActivators = new int[64];
    /**
     * initTables does not touch the relay and PCA thermostat limits, so they keep their values
     * across server switches.
     */
    public static final float[] relayMinTempOn = new float[64];
    public static final float[] relayMaxTempOff = new float[64];

    public static final char[][] dimmerStates = new char[13][4];//2D tömb
    public static final String[] dimmerDescriptions= new String[14];
    public static final float[] thermoValues = new float[101];
    public static final String[] thermoDescriptions = new String[101];

    public static final float[] humidityValues = new float[11];
    public static final String[] humidSensorStrings = new String[11];

    public static final char[][] pcaArray = new char[256][4];//2D tömb
    public static final String[] pcaString = new String[257];
    public static final int[] pcaThermoActivators = new int[256];
    public static final float[] pcaMinTempOn = new float[256];
    public static final float[] pcaMaxTempOff = new float[256];

    /**
     * Pager index that updateView restores; 1 is the home page in buildPages order.
     */
    public static int selectedPage = 1;
    public static boolean debugPressed;
    public static boolean debugActive = false;
    public static boolean refreshDisabled;
    public static boolean speechTurnedOn;
    public static boolean listenerTriggered;////ha tartalmaz szöveget amire a receiver reagálni kell
    public static boolean endTriggered;////ha vége a mondatnak
    public static int retryCount;
    public static boolean micButtonOn;
    public static boolean speeching;
    public static boolean dictionariesRequested;
    public static boolean alarmSignalled;
    public static boolean partialProcessed;
    public static String speechTextPart1 = "";
    public static String speechTextPart2 = "";
    /**
     * Ring volume to restore while turnedDownVolume is set; stopSpeech and onDestroy both restore
     * it and clear the flag.
     */
    public static int savedVolume;
    public static boolean turnedDownVolume;
    public static boolean insideStateful;

    public static String speechText = "";
    public static String PendingSpeech = "";
    public static String lastMessage = "";

    /////serversocket//////
    public SocketConnection connection;
    public Socket socket;
    public InetAddress serverInetAddress;
    public Timer socketTimer;
    public Timer startupTimer;
    /**
     * Time of the last message passed to NetworkTask by sendRaw, used for its 150 ms spacing of
     * messages that start with 'f'.
     */
    public static long timePast;

    public static boolean socketBusy;
    public Timer refreshTimer;

    /**
     * Starts at 255; refreshConnection, switchServer, removeElement and stopSpeech set it to 254,
     * and setIntSetting can set any value.
     */
    public static int needRefresh = 255;

    public static boolean variablesLoaded;
    public static boolean descriptionsLoaded;
    /**
     * Optional page flags read by buildPages and updateView and cleared by initTables.
     */
    public static boolean _PCA_page;
    public static boolean _Fet_page;
    public static boolean _Relay_page;
    public static boolean _Sensor_page;

    /**
     * connecting blocks a second connection task while one is pending; closeSocket clears both
     * socketConnected and connecting, and credentialsSent gates every send in sendRaw and
     * refreshConnection.
     */
    public static boolean socketConnected;
    public static boolean connecting;
    public static boolean credentialsSent;
    public static boolean needsReconnect;

    public static boolean confirmPending;

    public static String speechHistory = "";

    public static final SerialMessageHandler messageHandler = new SerialMessageHandler();

    /**
     * Names are matched with ==, which compares references, so a name matches only when the caller
     * passes the same literal or an interned string; unknown names give false, and "__debugable"
     * skips the page and speech checks, so it also yields false.
     */
    public final boolean getBooleanSetting(String variable){
        if (variable == "hostAvailable") return hostAvailable;
        if (variable == "ping") return pingPending;
        if (variable == "speechTurnedOn") return speechTurnedOn;
        if (variable == "_alarmActive") return alarmActive;
        if (variable != "__debugable") {
            if (variable == "_PCA_page") return _PCA_page;
            if (variable == "_Relay_page") return _Relay_page;
            if (variable == "_Fet_page") return _Fet_page;
            if (variable == "_Sensor_page") return _Sensor_page;
            if (variable == "speeching") return speeching;
            if (variable == "fragmentIconListMenuActive") return iconListMenuActive;
        }
        return false;
    }

    /**
     * Per-server names read the slot of actualServer; an unknown name returns a fixed text instead
     * of null.
     */
    public final String getStringSetting(String variable){
        if (variable == "password") return passwords[actualServer];
        if (variable == "username") return usernames[actualServer];
        if (variable == "serverAddress") return serverAddresses[actualServer];
        if (variable == "inComing") return lastMessage;
        if (variable == "serverName") return serverNames[actualServer];
        if (variable == "speechText") return speechText;
        return "Állítsd be a Getstring függvénybe...jó???";
    }

    /**
     * Unknown names return 7196 rather than failing.
     */
    public final int getIntSetting(String variable){
        if (variable == "port") return ports[actualServer];
        if (variable == "HTMLport") return htmlPorts[actualServer];
        if (variable == "_refresh_timer") return refreshTimers[actualServer];
        if (variable == "actualServer") return actualServer;
        if (variable == "actualSensor") return actualSensor;
        if (variable == "serverSlotQuantity") return serverSlotQuantity;
        if (variable == "actualIcon") return actualIcon;
        if (variable == "scrollYRelays") return scrollYRelays;
        if (variable == "scrollYPCAs") return scrollYPCAs;
        if (variable == "needRefresh") return needRefresh;
        return 7196;
    }

    /**
     * No bounds check: i must be 0..12 and j 0..3.
     */
    public static char getDimmerChar(int i, int j)
    {
        return dimmerStates[i][j];
    }

    /**
     * Unknown table names return 3216; num_ must be within 0..63 for relays and 0..255 for PCA
     * outputs.
     */
    public static int getThermoSetting(String which, int num_){
        if (which == "relay_thermoActivator") return relayThermoActivators[num_];
        if (which == "PCA_thermoActivator") return pcaThermoActivators[num_];
        return 3216;
    }

    /**
     * Unknown names return 12345f; numb has the same ranges as in getThermoSetting.
     */
    public static float getFloatSetting(String which, int numb){
        if (which == "relay_min_temp_ON"){return relayMinTempOn [numb];
        }else if (which == "relay_max_temp_OFF"){return relayMaxTempOff[numb];
        }else if (which == "pca_min_temp_ON"){return pcaMinTempOn[numb];
        }else if (which == "pca_max_temp_OFF"){return pcaMaxTempOff[numb];
        }else {return 12345f;}
    }

    /**
     * i must be 0..255 and j 0..3.
     */
    public static char getPcaChar(int i, int j){return pcaArray[i][j];}

    /**
     * Relay, dimmer and PCA descriptions fall back to "-" when null or the empty literal, so after
     * initTables relayDescriptions[3] gives "-". Thermo and humidity descriptions fall back only
     * on null and return "" unchanged. Server names are returned directly, and an unknown kind
     * returns a fixed text.
     */
    public final String getDescription(String which_description, int i){
        String description_;
        if (which_description == "relayDescription") {
            description_ = relayDescriptions[i];
            if (description_ != null && description_ != "")
                return description_;
        } else if (which_description == "fetDescription") {
            description_ = dimmerDescriptions[i];
            if (description_ != null && description_ != "")
                return description_;
        } else if (which_description == "thermoSensorDescription") {
            description_ = thermoDescriptions[i];
            if (description_ != null)
                return description_;
        } else if (which_description == "humiditySensorDescription") {
            description_ = humidSensorStrings[i];
            if (description_ != null)
                return description_;
        } else if (which_description == "_serverName") {
            description_ = serverNames[i];
            return description_;
        } else if (which_description == "pcaDescription") {
            description_ = pcaString[i];
            if (description_ != null && description_ != "")
                return description_;
        } else {
            return "Állítsd be a GetstringFromArray függvénybe...jó???";
        }
        return "-";
    }

    /**
     * Set only by loadDictionary; processSpeech needs all three to be non-null.
     */
    public JSONObject speechDictionary;
    public JSONObject placesDictionary;
    public JSONObject subjectDictionary;

    /**
     * Looks up the key speechFile + "Dictionary", e.g. "placesDictionary" for "places". A missing
     * key leaves the field unchanged. A parse failure logs, posts UiUpdateRunnable code 0 to the
     * UI thread and also leaves the field unchanged. Names other than the three known ones are
     * read but discarded.
     */
    public final void loadDictionary(String speechFile){
        Log.d("Speech", "loadDict: "+speechFile);
        SharedPreferences speechPref = getSharedPreferences("Settings", MODE_PRIVATE);/////beolvasás
        Gson gsonDict = new Gson();
        String dictJson = speechPref.getString(speechFile+"Dictionary", null);
        if (dictJson != null) {
            try{
                if(speechFile == "speech"){
                    speechDictionary = new JSONObject(dictJson);
                } else if (speechFile == "places") {
                    placesDictionary = new JSONObject(dictJson);
                } else if (speechFile == "subject") {
                    subjectDictionary = new JSONObject(dictJson);
                }
            } catch (JSONException e) {
                Log.e("Speech", "Json parsing error: " + e.getMessage());
                runOnUiThread(new UiUpdateRunnable(this, e, 0));
            }

        }
    }

    /**
     * Replaces homeIconsList with the stored JSON. If parsing fails it rebuilds ten
     * single-placeholder lists; if nothing is stored, the initial empty list is kept for onCreate
     * to pad.
     */
    public final void loadHomeIcons(){
        SharedPreferences getPrefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);/////beolvasás
        Gson gson = new Gson();
        String json = getPrefs.getString("homeIconsArrayList", null);
        if (json != null) {
            try {
                homeIconsList = gson.fromJson(json, new TypeToken<ArrayList<ArrayList<HomeIcons>>>() {
                }.getType());
            } catch (Exception e) {
                //when error
                homeIconsList = new ArrayList<>();
                for (int i = 0; i < serverSlotQuantity; i++) {
                    ArrayList<HomeIcons> iconsListZero = new ArrayList<>();
                    HomeIcons zeroIcon = new HomeIcons();
                    zeroIcon.zero = true;
                    iconsListZero.add(zeroIcon);
                    homeIconsList.add(iconsListZero);
                }

            }
        }
    }

    /**
     * commit writes synchronously, so the list is stored when this returns; icon changes survive a
     * restart only after passing through here.
     */
    public final void saveHomeIcons(){
        SharedPreferences serverPrefs = getSharedPreferences("Settings", MODE_PRIVATE);//////beállítás mentése
        SharedPreferences.Editor editor = serverPrefs.edit();
        Gson gson = new Gson();
        editor.putString("homeIconsArrayList", gson.toJson(homeIconsList));
        editor.commit();

    }

    /**
     * Writes actualServer and all ten profiles under the keys onCreate reads, then restarts the
     * refresh timer with the current refreshInterval.
     */
    public final void saveServerSettings(){
        SharedPreferences settingsPref = getSharedPreferences("Settings", MODE_PRIVATE);/////beállítás mentése
        SharedPreferences.Editor editor = settingsPref.edit();
        editor.putInt("actualServer", actualServer);

        for (int i = 0; i< serverSlotQuantity; i++) {
            editor.putBoolean("_serverActive[" + i + "]", serverActive[i]);
            editor.putString("_serverName[" + i + "]", serverNames[i]);
            editor.putString("_serverAddress[" + i + "]", serverAddresses[i]);
            editor.putInt("_port[" + i + "]", ports[i]);
            editor.putInt("_HTMLport[" + i + "]", htmlPorts[i]);
            editor.putString("_username[" + i + "]", usernames[i]);
            editor.putString("_password[" + i + "]", passwords[i]);
            editor.putInt("_refresh_timer[" + i + "]", refreshTimers[i]);
        }
            editor.commit();
            restartRefreshTimer();
    }

    /**
     * Empty strings are dropped here, which keeps sendRaw from reading the first character of an
     * empty string.
     */
    public final void sendMessage(String toSend) {
        Log.d("Sockets", "send: "+toSend);
        if (!toSend.isEmpty()){
            sendRaw(toSend);
        }
    }

    /**
     * First makes sure a connection attempt is under way, then sends only after credentials were
     * sent; without them the data is dropped, not queued.
     */
    public final void sendRaw(String data){

        // connecting is set before the task starts, so a second send does not start another
        // attempt; needsReconnect is cleared for this attempt.
        if(!socketConnected && !connecting){
            connecting = true;
            needsReconnect = false;
            new NetworkTask(this, 1).execute();
        }
        // Messages starting with 'f' are spaced: one passes only if more than 150 ms went by since
        // the previous send, so a second 'f' message 100 ms after the last is dropped; all other
        // messages go out at once.
        if (credentialsSent && (System.currentTimeMillis() - timePast > 150 || data.charAt(0) != 'f')) {

            // every message is prefixed with the Base64 encoded "username:password"
            byte[] encodedAuthorization = Base64.encode((usernames[actualServer] + ":" + passwords[actualServer]).getBytes(), Base64.DEFAULT);
            String authorization = new String(encodedAuthorization);
            // Frame layout: encoded credentials, then the data, then a newline, turned into bytes
            // with the platform default charset.
            String string = authorization + data + '\n';
            byte[] array = string.getBytes();

            new NetworkTask(this, 4).execute(new byte[][]{array});
            // Updated after every send, not only 'f' messages, so any send restarts the 150 ms
            // window.
            timePast = System.currentTimeMillis();
        }
    }

    /**
     * Changes touch only the in-memory slot of actualServer; saveServerSettings must run for them
     * to be stored.
     */
    public final void setStringSetting(String variable, String sendValue){
        if (variable == "password") { passwords[actualServer] = sendValue; return; }
        if (variable == "username") { usernames[actualServer] = sendValue; return; }
        if (variable == "serverAddress") { serverAddresses[actualServer] = sendValue; return; }
        if (variable == "serverName") { serverNames[actualServer] = sendValue; return; }
        if (variable == "speechText") { speechText = sendValue; }
    }

    /**
     * _refresh_timer is in seconds and applies at once: 7 becomes refreshInterval 7000 and
     * restarts the timer. actualServer is set directly here, without the table reset and reconnect
     * that switchServer does.
     */
    public final void setIntSetting(String variable, int value){
        if (variable == "port") { ports[actualServer] = value; }
        else if (variable == "HTMLport") { htmlPorts[actualServer] = value; }
        else if (variable == "_refresh_timer") { refreshTimers[actualServer] = value;
            refreshInterval = value * 1000;
            restartRefreshTimer();
        }
        else if (variable == "_callDesc") { socketConnected = false; }
        else if (variable == "needRefresh") { needRefresh = value; }
        else if (variable == "actualServer") { actualServer = value; }
        else if (variable == "actualSensor") { actualSensor = value; }
        else if (variable == "actualIcon") { actualIcon = value; }
        else if (variable == "scrollYRelays") { scrollYRelays = value; }
        else if (variable == "scrollYPCAs") { scrollYPCAs = value; }
    }

    /**
     * fragmentIconHomeActive is accepted but stores nothing; unknown names are ignored.
     */
    public final void setBooleanSetting(String which, boolean value_){
        if (which == "disableRefresh") { refreshDisabled = value_; return; }
        if (which == "hostAvailable") { hostAvailable = value_; return; }
        if (which == "ping") { pingPending = value_; return; }
        if (which == "fragmentConnectionActive") { connectionActive = value_; return; }
        if (which == "fragmentIconListMenuActive") { iconListMenuActive = value_; return; }
        if (which == "fragmentControledRelaysActive") { controlledRelaysActive = value_; return; }
        if (which == "fragmentIconHomeActive") { return; }
        if (which == "descriptionsLoaded") { descriptionsLoaded = value_; return; }
        if (which == "variablesLoaded") { variablesLoaded = value_; return; }
        if (which == "micButton") { micButtonOn = value_; }
    }

    /**
     * States become 'X', sensor values 255f and descriptions the empty literal, which
     * getDescription shows as "-" for relays, dimmers and PCA outputs. Page flags and pagesChanged
     * are cleared so updateView rebuilds the pager for the next server, and both loaded flags are
     * cleared.
     */
    public static void initTables() {

        for (int i = 0; i< 64; i++) { relayStates[i] = 'X'; }
        for (int i = 0; i< 64; i++) { relayThermoActivators[i] = 0; }
        for (int i = 0; i< 13; i++) {for (int i2 = 0; i2 < 4; i2++) { dimmerStates[i][i2] = 'X'; }}
        for (int i = 0; i< 101; i++) { thermoValues[i] = 255f; }
        for (int i = 0; i< 11; i++) { humidityValues[i] = 255f; }

        for (int i = 0; i< 65; i++) { relayDescriptions[i] = ""; }
        for (int i = 0; i< 14; i++) { dimmerDescriptions[i] = ""; }
        for (int i = 0; i< 101; i++) { thermoDescriptions[i] = ""; }
        for (int i = 0; i< 11; i++) { humidSensorStrings[i] = ""; }

        for (int i = 0; i< 256; i++) {for (int i2 = 0; i2 < 4; i2++) { pcaArray[i][i2] = 'X'; }}
        for (int i = 0; i< 257; i++) { pcaString[i] = ""; }
        for (int i = 0; i< 256; i++) { pcaThermoActivators[i] = 0; }

        _PCA_page = false;
        _Fet_page = false;
        _Relay_page = false;
        _Sensor_page = false;
        pagesChanged = false;

        descriptionsLoaded = false;
        variablesLoaded = false;
    }

    /**
     * An unknown type leaves the resource id at 0. Any failure to create or start the player,
     * including a null returned by create, is caught and printed. Each player releases itself on
     * completion, so overlapping sounds each use their own player.
     */
    public final void playSound(String typeOfSound) {
        int resSound = 0;
        switch (typeOfSound) {
            case "select": resSound = R.raw.select_computer; break;
            case "fail": resSound = R.raw.no_network_connection; break;
            case "confirm": resSound = R.raw.pencil_click; break;
            case "deselect": resSound = R.raw.deselect; break;
        }
        MediaPlayer mp = null;
        try {
            mp = MediaPlayer.create(getBaseContext(), resSound);
            mp.setVolume(0.4f,0.4f);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start(); //no need to call prepare(); create() does that for you
        } catch (Exception e) { e.printStackTrace(); }

    }

    /**
     * speechRecognizer must already exist; partial results are requested and the minimum input
     * length is 3000 ms.
     */
    public final void startListening() {
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 3000);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        speechRecognizer.startListening(recognizerIntent);
    }

    /**
     * Needs all three dictionaries loaded. It finds listener and end words, reads a percentage,
     * resolves one verb and conjunction, keeps the most specific place and subjects, then builds
     * commands from the subject templates. The result is sent only when a listener word was heard.
     */
    public final void processSpeech(String speech) {

        // Matching is done on the lower-cased sentence, so dictionary entries must be lower case
        // to match.
        speechText = speech.toLowerCase();
        String[] speechWords = speechText.split(" ");
        String commandOrigin = "";
        int k = 0;
        String _command = "";

        try {

            // This method only ever sets listenerTriggered and endTriggered, so once true they
            // stay true for later calls until other code resets them.
            for (String word : speechWords) {
                JSONArray speechValues = speechDictionary.getJSONArray("listener");
                for (int i = 0; i < speechValues.length(); i++)
                    if (speechValues.getString(i).equals(word)) {
                        listenerTriggered = true;
                    }
            }

            for (String word : speechWords) {
                JSONArray speechValues = speechDictionary.getJSONArray("end");
                for (int i = 0; i < speechValues.length(); i++)
                    if (speechValues.getString(i).equals(word)) {
                        endTriggered = true;
                    }
            }

            boolean found_percent = false;
            // Takes the number before a trailing sign: "50%" gives 50, "150%" is clamped to 100
            // and "-5%" to 0, while "abc%" is skipped; the last valid percentage in the sentence
            // wins.
            for (String word : speechWords) {
                if (word.contains("%")) {
                    try {
                        k = Integer.valueOf(word.substring(0, word.length() - 1));
                    } catch (NumberFormatException e) {
                        continue; // no number before the sign: no percent in this word
                    }
                    if (k > 100) {
                        k = 100;
                    }
                    if (k < 0) {
                        k = 0;
                    }
                    found_percent = true;
                }
            }

            String verb = "";
            String conjunction = "DEFAULT";

            boolean multipleVerbsFound = false, multipleConjFound = false, conjFound = false;

            // For each word, every form of every verb key is tested with contains, so a form can
            // match inside a longer word. A non-empty prefix before the form is looked up among
            // that verb's conjunctions; otherwise the previous word, then the next word, is.
            for (int k3 = 0; k3 < speechWords.length; k3++){
                String speechVector = speechWords[k3];

                JSONObject speechVerbs = speechDictionary.getJSONObject("verbs");
                Iterator<?> verbsKeys = speechVerbs.keys();

                while (verbsKeys.hasNext()) {
                    String indexKey = (String) verbsKeys.next();
                    JSONArray verbs = speechVerbs.getJSONObject(indexKey).getJSONArray("words");

                    for (int i = 0; i < verbs.length(); i++) {
                        String verbsArray = verbs.getString(i);
                        if (speechVector.contains(verbsArray)){
                            if (verb != "") {
                                multipleVerbsFound = true;
                            }
                            int j = speechVector.indexOf(verbsArray);
                            JSONObject speechConj = speechVerbs.getJSONObject(indexKey).getJSONObject("conjunctions");
                            Iterator<?> conjKeys = speechConj.keys();
                            if (j != 0){
                                String posibleConjunction = speechVector.substring(0,j);
                                while (conjKeys.hasNext()) {
                                    String conjIndexKey = (String) conjKeys.next();
                                    JSONArray speechConjA = speechConj.getJSONArray(conjIndexKey);
                                    for (int k5 = 0; k5 < speechConjA.length(); k5++) {
                                        String conjArray = speechConjA.getString(k5);
                                        if (conjArray.equals(posibleConjunction)) {
                                            // A second conjunction hit marks the conjunction as
                                            // ambiguous; conjunction and verb always take the
                                            // latest hit.
                                            if (conjunction != "DEFAULT") {
                                                multipleConjFound = true;
                                            }
                                            conjunction = conjIndexKey;
                                            verb = indexKey;
                                            conjFound = true;
                                        }
                                    }
                                }
                            }else{
                                while (conjKeys.hasNext()) {
                                    String conjIndexKey = (String) conjKeys.next();
                                    JSONArray speechConjA = speechConj.getJSONArray(conjIndexKey);
                                    for (int k5 = 0; k5 < speechConjA.length(); k5++) {
                                        String conjArray = speechConjA.getString(k5);
                                        if (k3!=0 && conjArray.equals(speechWords[k3-1])) {
                                            if (conjunction != "DEFAULT") {
                                                multipleConjFound = true;
                                            }
                                            conjunction = conjIndexKey;
                                            verb = indexKey;
                                            conjFound = true;
                                        }else if (k3 < speechWords.length-1 && conjArray.equals(speechWords[k3+1])) {
                                            if (conjunction != "DEFAULT") {
                                                multipleConjFound = true;
                                            }
                                            conjunction = conjIndexKey;
                                            verb = indexKey;
                                            conjFound = true;
                                        }

                                    }
                                }

                            }
                            // With more than one verb heard, the result stands only if exactly one
                            // conjunction matched; otherwise verb becomes the error marker, and
                            // subjects are then matched against that marker. A single verb is
                            // taken as it is, and conjunction stays "DEFAULT" when none matched.
                            if (multipleVerbsFound && (multipleConjFound || !conjFound)) { //hibakezelés
                                verb = "MULTI VERB ERROR!";
                            } else if (!multipleVerbsFound) {
                                verb = indexKey;
                            }
                        }

                    }
                }
            }

            Log.d("SpRecognizer", "verb:" + verb);
            Log.d("SpRecognizer", "conj:" + conjunction);

            // A place counts when any of its words occurs anywhere in the sentence; the index of
            // that word is kept so the word can be looked up again.
            ArrayList<String> placeIDList = new ArrayList<>();
            ArrayList<Integer> placePositionList = new ArrayList<>();

            JSONObject speechPlaces = placesDictionary.getJSONObject("places");
            Iterator<?> placeKeys = speechPlaces.keys();

            while (placeKeys.hasNext()) {
                String indexKey = (String) placeKeys.next();

                for (int i = 0; i < speechPlaces.getJSONArray(indexKey).length(); i++){
                    String placeWord = speechPlaces.getJSONArray(indexKey).getString(i);
                    if(speechText.contains(placeWord)) {
                        placeIDList.add(indexKey);
                        placePositionList.add(i);
                    }

                }
            }//// megnézi hogy tartalmazza e a place szót

            // Among different places whose words overlap, the longest word that contains another
            // wins: with "room" for one place and "bedroom" for another in "bedroom light",
            // "bedroom" is kept. indexToRemove holds the entry to keep; 10000 means no overlap,
            // and then every matched place stays.
            int moreSpecificIndex;
            int moreSpecificPlaceLength = 0;
            int indexToRemove = 10000;

            for(int i = placeIDList.size()-1; i >= 1; i--) {
                for (int i2 = i-1; i2 >= 0; i2--){
                    if (!placeIDList.get(i).equals(placeIDList.get(i2))){
                        String placeWord1 = speechPlaces.getJSONArray(placeIDList.get(i)).getString(placePositionList.get(i));
                        String placeWord2 = speechPlaces.getJSONArray(placeIDList.get(i2)).getString(placePositionList.get(i2));
                        if (!placeWord1.equals(placeWord2)){
                            if (placeWord2.contains(placeWord1) && placeWord2.length() > moreSpecificPlaceLength){
                                moreSpecificPlaceLength = placeWord2.length();
                                indexToRemove = i2;
                            }else if(placeWord1.contains(placeWord2) && placeWord1.length() > moreSpecificPlaceLength){
                                moreSpecificPlaceLength = placeWord1.length();
                                indexToRemove = i;
                            }
                        }
                    }
                }
            }

            if (indexToRemove != 10000) {
                moreSpecificIndex = indexToRemove;
                String placeName = speechPlaces.getJSONArray(placeIDList.get(moreSpecificIndex)).getString(placePositionList.get(moreSpecificIndex));

                // Drops every place whose word differs from the winning word, walking backwards so
                // removals do not shift unvisited indices; only placeIDList is trimmed, and
                // placePositionList is not read after this.
                for(int i = placeIDList.size()-1; i >= 0; i--) {
                    String placeWord1 = speechPlaces.getJSONArray(placeIDList.get(i)).getString(placePositionList.get(i));
                    if (!placeWord1.equals(placeName)){
                        placeIDList.remove(i);
                    }
                }
            }

            Log.d("SpRecognizer", "place:" + placeIDList);

            // Subjects are grouped by category, and a category's "verbs" entry holds command
            // templates, not a subject. A subject is taken when one of its words occurs in the
            // sentence, one of its places was heard or no place was heard at all, and its verb
            // list contains the resolved verb. Each matching word adds an entry, so one subject
            // can appear more than once.
            ArrayList<String> speechSubjects = new ArrayList<>();
            ArrayList<String> speechSubjectsId = new ArrayList<>();
            ArrayList<Integer> speechSubjectsPositionList = new ArrayList<>();

            Iterator<?> subjectCategoryKeys = subjectDictionary.keys();

            while (subjectCategoryKeys.hasNext()) {
                String indexKeyCategory = (String) subjectCategoryKeys.next();
                Iterator<?> subjectNameKeys = subjectDictionary.getJSONObject(indexKeyCategory).keys();
                while (subjectNameKeys.hasNext()) {
                    String indexKeyName = (String) subjectNameKeys.next();

                    if (!indexKeyName.equals("verbs")) {

                        JSONArray words = subjectDictionary.getJSONObject(indexKeyCategory).getJSONObject(indexKeyName).getJSONArray("words");
                        for(int i =0; i<words.length(); i++){
                            String subjectWord = words.getString(i);
                            if(speechText.contains(subjectWord)){
                                JSONArray places = subjectDictionary.getJSONObject(indexKeyCategory).getJSONObject(indexKeyName).getJSONArray("place");
                                boolean placeFound = false;
                                for(int i2 =0; i2<places.length(); i2++) {
                                    for(int i3 = 0; i3<placeIDList.size(); i3++) {
                                        if (places.getString(i2).equals(placeIDList.get(i3))) {
                                            placeFound = true;
                                        }
                                    }
                                }
                                if(placeFound || placeIDList.isEmpty()) {
                                    JSONArray verbsCategoryArray = subjectDictionary.getJSONObject(indexKeyCategory).getJSONObject(indexKeyName).getJSONArray("verbs");
                                    for (int i4 = 0; i4 < verbsCategoryArray.length(); i4++) {
                                        String verbInArray = verbsCategoryArray.getString(i4);
                                        if (verbInArray.equals(verb)) {
                                            speechSubjects.add(indexKeyCategory);
                                            speechSubjectsId.add(indexKeyName);
                                            speechSubjectsPositionList.add(i);
                                            Log.d("SpeechRecognizer", "Subject:" + indexKeyCategory + "-" + indexKeyName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Same longest-word rule as for places, applied only between different subjects of the
            // same category; the winning entry's word decides which subjects remain.
            int moreSpecificIndex2;
            int moreSpecificSubjectLength = 0;
            int indexToRemove2 = 10000;

            for(int i = speechSubjects.size()-1; i >= 1; i--) {
                for (int i2 = i-1; i2 >= 0; i2--){
                    if (speechSubjects.get(i).equals(speechSubjects.get(i2)) && !(speechSubjectsId.get(i).equals(speechSubjectsId.get(i2)))){
                        JSONArray wordsI = subjectDictionary.getJSONObject(speechSubjects.get(i)).getJSONObject(speechSubjectsId.get(i)).getJSONArray("words");
                        String subjectWord1 = wordsI.getString(speechSubjectsPositionList.get(i));
                        JSONArray wordsI2 = subjectDictionary.getJSONObject(speechSubjects.get(i2)).getJSONObject(speechSubjectsId.get(i2)).getJSONArray("words");
                        String subjectWord2 = wordsI2.getString(speechSubjectsPositionList.get(i2));

                        if (!subjectWord1.equals(subjectWord2)){
                            if (subjectWord2.contains(subjectWord1) && subjectWord2.length() > moreSpecificSubjectLength){
                                moreSpecificSubjectLength = subjectWord2.length();
                                indexToRemove2 = i2;
                            }else if(subjectWord1.contains(subjectWord2) && subjectWord1.length() > moreSpecificSubjectLength){
                                moreSpecificSubjectLength = subjectWord1.length();
                                indexToRemove2 = i;
                            }
                        }
                    }
                }
            }

            if (indexToRemove2 != 10000) {
                moreSpecificIndex2 = indexToRemove2;
                String wordsInner = subjectDictionary.getJSONObject(speechSubjects.get(moreSpecificIndex2)).getJSONObject(speechSubjectsId.get(moreSpecificIndex2)).getJSONArray("words").getString(speechSubjectsPositionList.get(moreSpecificIndex2));

                for(int i = speechSubjects.size()-1; i >= 0; i--) {

                    JSONArray wordsInner1 = subjectDictionary.getJSONObject(speechSubjects.get(i)).getJSONObject(speechSubjectsId.get(i)).getJSONArray("words");
                    String subjectWord1Inner = wordsInner1.getString(speechSubjectsPositionList.get(i));

                    if (!subjectWord1Inner.equals(wordsInner)){
                        speechSubjectsId.remove(i);
                        speechSubjects.remove(i);
                    }
                }
            }

            Log.d("SpeechRecognizer", "SubjectIDFinal:" + speechSubjectsId);

            // Templates come from the category's verbs object, keyed by verb and then by
            // conjunction, so each category needs a "DEFAULT" template for sentences without a
            // conjunction; a missing key throws and lands in the catch below.
            ArrayList<String> commands = new ArrayList<>();
            int count = 0;

            if (!speechSubjects.isEmpty()){

                for (int i = 0; i < speechSubjects.size(); i++) {


                    JSONArray verbsBack = subjectDictionary.getJSONObject(speechSubjects.get(i)).getJSONObject(speechSubjectsId.get(i)).getJSONArray("verbs");
                    for (int n_v = 0; n_v < verbsBack.length(); n_v++) {
                        String verb_ = verbsBack.getString(n_v);
                        if (verb.equals(verb_)) {

                            String commandFinalBack = subjectDictionary.getJSONObject(speechSubjects.get(i)).getJSONObject("verbs").getJSONObject(verb).getString(conjunction);
                            commands.add(commandFinalBack.replace("%n", speechSubjectsId.get(i)));
                            // Commands are joined with "&", but every fifth join is a newline: six
                            // commands give c1&c2&c3&c4&c5, a newline, then c6.
                            if (count != 0){
                                if (count % 5 == 0){
                                    _command += "\n";
                                }else{
                                    _command += "&";
                                }
                            }
                            count++;
                            // %v becomes the percentage scaled to 0..255, e.g. 40% gives 102 and
                            // 50% gives round(127.5) = 128, and %n becomes the subject key; a
                            // template with %v adds nothing when no percentage was heard.
                            if (commandFinalBack.contains("%v")){
                                Log.d("SpeechRecognizer", "contains %v: ");
                                if (found_percent){
                                    commandOrigin = commandFinalBack.replace("%v", String.valueOf(Math.round(k * 2.55))).replace("%n", speechSubjectsId.get(i));
                                    Log.d("SpeechRecognizer", "commandOrigin: " + commandOrigin);
                                    _command += commandOrigin;
                                    Log.d("SpeechRecognizer", "_commandString: " + _command);
                                }
                            }else{
                                _command += commandFinalBack.replace("%n", speechSubjectsId.get(i));
                            }
                        }
                    }
                }

            }
            Log.d("SpeechRecognizer", "commands:" + commands);


        } catch (JSONException e) {
            // A parse failure logs and posts UiUpdateRunnable code 1; the send decision below
            // still runs with whatever _command holds.
            Log.e("Speech", "Json parsing error: " + e.getMessage());
            runOnUiThread(new UiUpdateRunnable(this, e, 1));
        }
        // "\n?R" is appended to the commands, confirmPending is raised and the sentence is added
        // to speechHistory. A listener word with no command plays the failure sound, and speech
        // without a listener word sends nothing.
        if (listenerTriggered && !_command.equals("")) {
            sendMessage(_command.concat("\n?R"));
            confirmPending = true;
            playSound("confirm");

            speechHistory += speechText;


        } else if (listenerTriggered) {
            playSound("fail");
        }
        Log.d("SpeechRecognizer", "_percent: " + k);
    }

    /**
     * The socket is closed through connection only while socketConnected is set, and the flags are
     * cleared in every case, so the next sendRaw or refreshConnection starts a new connection
     * task.
     */
    public final void closeSocket(){
        if (socketConnected) {
            try {
                connection.socket.close();
            } catch (IOException e) {
                // ignored
            }
        }
        socketConnected = false;
        connecting = false;
    }

    public final void refreshConnection(){

        // Trace: pingPending true at one call and false at the next two; on the third call
        // previousPing is true, lastPing false and pingPending false, so needRefresh becomes 254.
        // The flags then shift and pingPending is cleared for the next cycle.
        if (previousPing && !lastPing && !pingPending) {
            needRefresh = 254;
        }
        previousPing = lastPing;
        lastPing = pingPending;
        pingPending = false;
        // Passed straight to NetworkTask mode 4 below, so unlike sendRaw it gets no credentials
        // prefix and no spacing.
        final byte[] dot = {46, 10, 0};

        if(!socketConnected && !connecting) {
            // needsReconnect is cleared only while credentials have not been sent; otherwise it
            // keeps its value when a new attempt starts.
            if (!credentialsSent) {
                needsReconnect = false;
            }
            connecting = true;
            new NetworkTask(this, 1).execute();
        }

        // Once credentials are sent, a device with loaded descriptions gets the dot payload and
        // any other device the full query batch, and the method returns; without credentials it
        // only raises needsReconnect.
        if (credentialsSent) {
            if (descriptionsLoaded){

                new NetworkTask(this, 4).execute(new byte[][]{dot});

            }else{
                sendRaw("?D\n?C\n?R\n?F\n?T\n?H\n?P");
            }
            return;
        }
        needsReconnect = true;
    }

    /**
     * A cancelled java.util.Timer takes no new tasks, so a fresh Timer is made every time; the
     * task first runs after 200 ms and then every refreshInterval ms.
     */
    public final void restartRefreshTimer(){
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        TimerTask refreshTimerTask = new TimerPostTask(this, 1);
        if (timerEnabled){
            refreshTimer.schedule(refreshTimerTask, 200, refreshInterval);
        }

    }

    /**
     * An alias for restartRefreshTimer.
     */
    public final void startRefreshTimer(){
        restartRefreshTimer();
    }

    /**
     * Leaves refreshTimer null, which restartRefreshTimer accepts.
     */
    public final void cancelRefreshTimer(){
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Order matters: actualServer is set before initTables and saveServerSettings, so the new slot
     * is the one stored. saveServerSettings restarts the timer with the previous interval, and the
     * restart after recomputing refreshInterval replaces it, e.g. 10000 ms for a slot storing 10.
     */
    public final void switchServer(int serverNumber) {
        needsReconnect = true;
        actualServer = serverNumber;
        pingPending = false;
        socketConnected = false;

        initTables();
        saveServerSettings();

        descriptionsLoaded = false;
        variablesLoaded = false;

        refreshInterval = refreshTimers[actualServer]*1000;
        restartRefreshTimer();

        // Running speech input is stopped and speechTurnedOn cleared, so recognition does not
        // carry over to the new server; the connection check comes last, after all state is in
        // place.
        stopSpeech();
        socketBusy = false;

        speechTurnedOn = false;

        needRefresh = 254;

        refreshConnection();
    }

    /**
     * The placeholder at index 0 of the current server's list is overwritten by the first real
     * icon and later icons are appended; the default name comes from R.string.default_text and the
     * list is saved at once.
     */
    public final void selectIcon(int layout, int areaID) {
        HomeIcons newHomeIcon = new HomeIcons();
        newHomeIcon.res = layout;
        Resources res = this.getResources();
        String text = res.getString(R.string.default_text);
        newHomeIcon.name = text;
        newHomeIcon.iconNumber = areaID;
        newHomeIcon.zero = false;

        if(homeIconsList.get(actualServer).get(0).zero) {
            homeIconsList.get(actualServer).set(0, newHomeIcon);
        } else{
            homeIconsList.get(actualServer).add(newHomeIcon);
        }

        saveHomeIcons();

    }

    public final void addElement(String element) {
        // Does not save; saveHomeIcons must run to keep the element, and actualIcon must be a
        // valid index in the current server's list.
        homeIconsList.get(actualServer).get(actualIcon).elementList.add(element);
    }

    /**
     * remove(int) removes by position, and an idx outside the list throws
     * IndexOutOfBoundsException; the change is saved and needRefresh set to 254.
     */
    public final void removeElement(int idx) {

        Gson gson = new Gson();
        String jsonRemove = gson.toJson(homeIconsList.get(actualServer).get(actualIcon));
        homeIconsList.get(actualServer).get(actualIcon).elementList.remove(idx);
        saveHomeIcons();
        needRefresh = 254;
    }

    /**
     * The recognizer is stopped, cancelled and destroyed only while speeching is set, and the ring
     * volume restored; text, the speeching flag and needRefresh are reset even when nothing was
     * running.
     */
    public final void stopSpeech() {
        if (speeching){
            playSound("deselect");
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            if (turnedDownVolume) {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING,savedVolume,AudioManager.FLAG_SHOW_UI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                turnedDownVolume = false;
            }
        }
        speechText = "";
        speeching = false;
        needRefresh = 254;
    }

    /**
     * Priority: thermo control fragment, then icon list, then server settings, then the pager; the
     * first active flag wins.
     */
    public final void updateView(){
        if(controlledRelaysActive){
            showControlledRelaysFragment();
        }
        else if(iconListMenuActive) {
            showIconListFragment();
        }
        else if (connectionActive){
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // While the input method reports it is accepting text, the settings fragment is not
            // replaced.
            if(imm.isAcceptingText()) {

            } else {
                showConnectionFragment();
            }
        }
        else {
            // The first time any optional page is enabled, the page list is rebuilt and
            // pagesChanged set, so later calls only reattach the adapter; initTables clears
            // pagesChanged, so a new server gets its pages rebuilt once. Resetting the adapter
            // makes the pager reload its pages, and setCurrentItem with false jumps to
            // selectedPage without animation.
            if(_Sensor_page || _Fet_page || _Relay_page || _PCA_page) {
                if (!pagesChanged) {
                    ArrayList fList = buildPages();
                    pagerAdapter.fragments = fList;
                   viewPager.destroyDrawingCache();
                   viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(selectedPage,false);
                    pagesChanged = true;
                } else {
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(selectedPage, false);
                }
            }else{
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(selectedPage, false);
            }
        }

    }
    public static boolean pagesChanged;

    /**
     * These overlays replace the whole content view through the framework FragmentManager, while
     * the pager pages use the support manager; the transaction is committed without being added to
     * the back stack.
     */
    public final void showIconListFragment(){

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(android.R.id.content, new IconListFragment());
        transaction.commit();
    }

    public final void showControlledRelaysFragment(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(android.R.id.content, new ThermoControlFragment());
        transaction.commit();

    }

    public final void showConnectionFragment(){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(android.R.id.content, new ServerSettingsFragment());
        transaction.commit();

    }
}

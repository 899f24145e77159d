/*
 * Runs one network job off the UI thread against the server chosen by MainActivity.actualServer,
 * which indexes the parallel arrays serverAddresses, htmlPorts, ports, usernames and passwords.
 * The action chooses the job: 0 uploads the home icon lists as JSON with PUT, 1 resolves the host
 * and opens the command socket, 2 downloads three dictionaries, 3 downloads the backup and reloads
 * the icons, and any other value writes params[0] to the open socket. Most results are reported
 * through MainActivity fields and static flags such as needRefresh, credentialsSent and
 * socketBusy.
 */
package ninja.smarthome.myIO_Home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * A raw AsyncTask, so params and the result are plain Objects; only the default action reads
 * params.
 */
public final class NetworkTask extends AsyncTask {
    /**
     * Every job reads its server settings from this activity and writes its results back into it
     * or its static fields.
     */
    public final MainActivity activity;
    public final int action;

    public NetworkTask(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    /**
     * Downloads /dict/<name>.jsn from the HTML port with basic authentication and stores the whole
     * body in the Settings preferences under name plus Dictionary, so places becomes
     * placesDictionary. Returns true once stored, and false on any IOException, leaving the stored
     * value untouched.
     */
    public boolean fetchDictionary(String name) {
        String current;
        String authorization = "Authorization";
        MainActivity mainActivity = this.activity;
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        sb.append(mainActivity.serverAddresses[mainActivity.actualServer]);
        sb.append(":");
        sb.append(mainActivity.htmlPorts[mainActivity.actualServer]);
        sb.append("/dict/");
        sb.append(name);
        sb.append(".jsn");
        String basicPrefix = "Basic ";
        String logTag = "Restore";
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(sb.toString()).openConnection();
            httpURLConnection.setDoInput(true);
            StringBuilder credentials = new StringBuilder();
            credentials.append(mainActivity.usernames[mainActivity.actualServer]);
            credentials.append(":");
            credentials.append(mainActivity.passwords[mainActivity.actualServer]);
            // NO_WRAP keeps the Base64 of username:password on one line, as a header value needs.
            httpURLConnection.setRequestProperty(authorization, basicPrefix.concat(new String(Base64.encode(credentials.toString().getBytes(), Base64.NO_WRAP))));
            httpURLConnection.connect();
            InputStream inputStream = httpURLConnection.getInputStream();
            // The body is decoded as UTF-8 and read one char at a time.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String content = new String();
            while (true) {
                int read = bufferedReader.read();
                // current holds the text read before this char; at end of stream it equals the
                // full body, which is what gets stored.
                current = content;
                if (read != -1) {
                    content = current + ((char) read);
                } else {
                    bufferedReader.close();
                    httpURLConnection.disconnect();
                    SharedPreferences.Editor edit = mainActivity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
                    StringBuilder keyBuilder = new StringBuilder();
                    keyBuilder.append(name);
                    keyBuilder.append("Dictionary");
                    edit.putString(keyBuilder.toString(), current);
                    // commit writes at once, so the value is in place before true is returned and
                    // the caller loads it.
                    edit.commit();
                    return true;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(logTag, e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String authorization = "Authorization";
        String backupTag = "Backup";
        String backupPath = "/backup.jsn";
        String scheme = "http://";
        // Starts true and is cleared only by a successful host lookup in action 1; other actions
        // ignore it.
        boolean lookupFailed = true;
        // Stays null for action 1 and the default action, which report only through flags.
        Object succeeded = null;
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                try {
                    Log.d(backupTag, "Start");
                    // Action 0 uploads to /backup.jsn on the HTML port, the same path action 3
                    // reads back.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("http://" + mainActivity.serverAddresses[mainActivity.actualServer] + ":" + mainActivity.htmlPorts[mainActivity.actualServer] + backupPath).openConnection();
                    httpURLConnection.setRequestMethod("PUT");
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    StringBuilder sb = new StringBuilder();
                    sb.append(mainActivity.usernames[mainActivity.actualServer]);
                    sb.append(":");
                    sb.append(mainActivity.passwords[mainActivity.actualServer]);
                    httpURLConnection.setRequestProperty(authorization, "Basic " + new String(Base64.encode(sb.toString().getBytes(), Base64.NO_WRAP)));
                    // The JSON covers the whole homeIconsList, every server's icon list, not just
                    // the current one.
                    String json = new Gson().toJson(mainActivity.homeIconsList);
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    StringBuilder body = new StringBuilder();
                    body.append("HTTP/1.1 200 OK\nContent-Type: text/html\nConnection: close\n\n");
                    body.append(json);
                    outputStream.write(body.toString().getBytes());
                    Log.d(backupTag, "end");
                    System.err.println(httpURLConnection.getResponseCode());
                    // true only for a 200 answer; other codes give false, and an IOException gives
                    // false in the catch.
                    succeeded = httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
                    break;
                } catch (IOException e) {
                    Log.d(backupTag, e.getLocalizedMessage());
                    succeeded = false;
                    break;
                }
            case 1:
                try {
                    // hostAvailable flips only when it changes, and each flip sets needRefresh to
                    // 254, so a change is signalled once rather than on every attempt.
                    mainActivity.serverInetAddress = InetAddress.getByName(mainActivity.serverAddresses[mainActivity.actualServer]);
                    if (!mainActivity.hostAvailable) {
                        mainActivity.hostAvailable = true;
                        MainActivity.needRefresh = 254;
                    }
                    lookupFailed = false;
                } catch (UnknownHostException e) {
                    if (mainActivity.hostAvailable) {
                        mainActivity.hostAvailable = false;
                        MainActivity.needRefresh = 254;
                        MainActivity.needsReconnect = true;
                        MainActivity.connecting = false;
                    }
                    // A failed lookup always clears credentialsSent, even when hostAvailable was
                    // already false.
                    MainActivity.credentialsSent = false;
                } catch (IOException e) {
                    if (mainActivity.hostAvailable) {
                        mainActivity.hostAvailable = false;
                        MainActivity.needRefresh = 254;
                        MainActivity.needsReconnect = true;
                        MainActivity.connecting = false;
                    }
                    MainActivity.credentialsSent = false;
                }
                // The socket opens only after a successful lookup, using the serverInetAddress
                // just stored.
                if (!lookupFailed) {
                    try {
                        // Raised for the whole reconnect so the write action skips sending
                        // meanwhile; it is lowered after the try on every path.
                        MainActivity.socketBusy = true;
                        // Any previous socket is closed first, so a reconnect replaces the old
                        // connection.
                        if (mainActivity.socket != null) {
                            mainActivity.socket.close();
                            mainActivity.socket = null;
                        }
                        mainActivity.socket = new Socket();
                        mainActivity.socket.setKeepAlive(false);
                        // retryDelay is the connect timeout in milliseconds; a slower connect
                        // throws and lands in the catch.
                        mainActivity.socket.connect(new InetSocketAddress(mainActivity.serverInetAddress, mainActivity.ports[mainActivity.actualServer]), mainActivity.retryDelay);
                        // The SocketConnection is started before credentialsSent and
                        // socketConnected are set, so those flags mean the connection is already
                        // running.
                        mainActivity.connection = new SocketConnection(mainActivity.socket);
                        mainActivity.connection.start();
                        MainActivity.credentialsSent = true;
                        MainActivity.socketConnected = true;
                        MainActivity.connecting = false;
                    } catch (IOException e) {
                        // Flags are reset only if credentialsSent was true; a failure while it is
                        // already false leaves needRefresh untouched.
                        if (MainActivity.credentialsSent) {
                            MainActivity.credentialsSent = false;
                            MainActivity.needRefresh = 254;
                            MainActivity.socketBusy = false;
                            MainActivity.connecting = false;
                        }
                    }
                }
                // Reached on every path of action 1, including a failed lookup.
                MainActivity.socketBusy = false;
                break;
            case 2:
                // Counts fetched dictionaries; only 3 of 3 turns speech on.
                byte loaded = 0;
                if (fetchDictionary("places")) {
                    // Each dictionary is loaded as soon as it is fetched, so on partial success
                    // some are loaded before the else branch below clears all three.
                    mainActivity.loadDictionary("places");
                    loaded = 1;
                }
                if (fetchDictionary("speech")) {
                    mainActivity.loadDictionary("speech");
                    loaded += 1;
                }
                if (fetchDictionary("subject")) {
                    mainActivity.loadDictionary("subject");
                    loaded += 1;
                }
                // With all three present, speech is switched on, the three ping flags are set true
                // and needRefresh is set to the same 254 the other actions use.
                if (loaded == 3) {
                    MainActivity.speechTurnedOn = true;
                    MainActivity.pingPending = true;
                    MainActivity.lastPing = true;
                    MainActivity.previousPing = true;
                    MainActivity.needRefresh = 254;
                    succeeded = true;
                    break;
                } else {
                    // Any missing dictionary clears all three and switches speech off, so speech
                    // never runs with a partial set.
                    mainActivity.speechDictionary = null;
                    mainActivity.subjectDictionary = null;
                    mainActivity.placesDictionary = null;
                    MainActivity.speechTurnedOn = false;
                    MainActivity.speeching = false;
                    succeeded = false;
                    break;
                }
            case 3:
                // Action 3 fetches the same /backup.jsn that action 0 uploads.
                String content = new String();
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(scheme + mainActivity.serverAddresses[mainActivity.actualServer] + ":" + mainActivity.htmlPorts[mainActivity.actualServer] + backupPath).openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setDoInput(true);
                    StringBuilder credentials = new StringBuilder();
                    credentials.append(mainActivity.usernames[mainActivity.actualServer]);
                    credentials.append(":");
                    credentials.append(mainActivity.passwords[mainActivity.actualServer]);
                    httpURLConnection.setRequestProperty(authorization, "Basic " + new String(Base64.encode(credentials.toString().getBytes(), Base64.NO_WRAP)));
                    httpURLConnection.connect();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
                    // Chars are appended until read returns -1; an empty body stores an empty
                    // string.
                    String result = content;
                    int read;
                    do {
                        read = bufferedReader.read();
                        if (read != -1) {
                            result = result + ((char) read);
                        }
                    } while (read != -1);
                    bufferedReader.close();
                    httpURLConnection.disconnect();
                    SharedPreferences.Editor edit = mainActivity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
                    Log.d("Restore", result);
                    // The downloaded text replaces homeIconsArrayList and is committed before
                    // loadHomeIcons runs, so the reload reads the new text.
                    edit.putString("homeIconsArrayList", result);
                    edit.commit();
                    mainActivity.loadHomeIcons();
                    MainActivity.needRefresh = 254;
                    // Action 3 returns directly, so succeeded is not used on this path.
                    return true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("Restore", e.getLocalizedMessage());
                    return false;
                }
            default:
                // Sends only when credentials were sent, the host is up, no other job holds
                // socketBusy, and the socket is connected and not closed; otherwise the bytes are
                // dropped.
                if (MainActivity.credentialsSent && mainActivity.hostAvailable && !MainActivity.socketBusy && mainActivity.socket.isConnected() && !mainActivity.socket.isClosed()) {
                    MainActivity.socketBusy = true;
                    SocketConnection connection = mainActivity.connection;
                    // params[0] must be a byte array holding the whole message.
                    byte[] data = (byte[]) params[0];
                    Socket socket = connection.socket;
                    try {
                        socket.setSoTimeout(1000);
                        connection.outputStream.write(data);
                    } catch (IOException e) {
                        // A failed write closes the connection's socket; a second failure while
                        // closing is ignored.
                        try {
                            socket.close();
                        } catch (IOException closeError) {
                        }
                    }
                    MainActivity.socketBusy = false;
                    // retryCount is set to 300 after every send attempt, whether the write failed
                    // or not.
                    MainActivity.retryCount = 300;
                }
                // Checked on every default call, even when nothing was sent, so a dropped socket
                // resets all connection flags here.
                if (!mainActivity.socket.isConnected() || mainActivity.socket.isClosed()) {
                    MainActivity.credentialsSent = false;
                    mainActivity.hostAvailable = false;
                    MainActivity.socketBusy = false;
                    MainActivity.socketConnected = false;
                    MainActivity.connecting = false;
                    break;
                }
        }
        return succeeded;
    }
}

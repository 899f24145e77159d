/*
 * Decodes text messages that arrive as byte buffers and copies what they carry into static fields
 * on MainActivity. The first character picks the kind: '!' and '.' set the alarm and connection
 * flags, the upper-case letters R, F, P, T, H and C carry state tables, and the lower-case letters
 * r, f, p, t and h carry numbered descriptions. Whenever a stored value changes, or a page gets
 * its first description, needRefresh is set to 254 for other code to act on. A parse error
 * anywhere is caught and logged with the whole text, and fields written before the error keep
 * their new values.
 */
package ninja.smarthome.myIO_Home;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class SerialMessageHandler extends Handler {

    /**
     * Runs for each message sent to this Handler; arg1 must hold the count of valid bytes and obj
     * the byte array they are in.
     */
    @Override
    public final void handleMessage(Message message) {
        int length = message.arg1;
        byte[] data = (byte[]) message.obj;
        // A null buffer, a zero or negative length, or a length past the end of the buffer is
        // dropped silently, and lastMessage is then left unchanged.
        if (data != null && length > 0) {
            if (data.length >= length) {
                // Only the first length bytes are decoded, with the platform default charset, so a
                // buffer larger than the message is fine; the raw text goes into lastMessage
                // before any parsing, so unreadable messages are recorded too.
                String text = new String(data, 0, length);
                MainActivity.lastMessage = text;
                char[] chars = text.toCharArray();
                try {
                    // needRefresh is set only when the alarm goes from off to on, so a run of '!'
                    // messages requests a single refresh.
                    if (chars[0] == '!') {
                        if (!MainActivity.alarmActive) {
                            MainActivity.needRefresh = 254;
                        }
                        MainActivity.alarmActive = true;
                    } else if (chars[0] == '.') {
                        MainActivity.alarmActive = false;
                    }
                    // Both alarm markers also set needsReconnect, reset retryCount to 1 and set
                    // pingPending, requesting a refresh when lastPing is false, then return
                    // without reading the rest of the text.
                    if (chars[0] == '.' || chars[0] == '!') {
                        MainActivity.needsReconnect = true;
                        MainActivity.retryCount = 1;
                        if (!MainActivity.lastPing) {
                            MainActivity.needRefresh = 254;
                        }
                        MainActivity.pingPending = true;
                        return;
                    }
                    // 'R' carries one character per relay, the character at pos going to
                    // relayStates[pos - 1]. The last character of the text is never copied, so
                    // "R10\n" writes '1' to slot 0 and '0' to slot 1 and skips the newline.
                    if (chars[0] == 'R') {
                        int pos = 1;
                        while (pos < chars.length - 1) {
                            int index = pos - 1;
                            char[] table = MainActivity.relayStates;
                            // Only slots 0 to 63 are written; a longer message ends here and the
                            // characters after the 64th are ignored.
                            if (index >= 64) {
                                return;
                            }
                            if (table[index] != chars[pos]) {
                                MainActivity.needRefresh = 254;
                            }
                            table[index] = chars[pos];
                            pos++;
                        }
                    } else if (chars[0] == 'r') {
                        // This flag is set as soon as any description message arrives, even one
                        // that holds no entries.
                        MainActivity.descriptionsLoaded = true;
                        int index = 0;
                        int expectKey = 1;
                        // Entries look like "index=text<", ended by '>' or a newline
                        for (int pos = 1; pos < chars.length; pos++) {
                            if (chars[pos] == '>') {
                                return;
                            }
                            if (chars[pos] == '\n') {
                                return;
                            }
                            // expectKey alternates between reading a decimal index up to '=' and
                            // reading text up to '<'. Each inner scan leaves pos on its delimiter,
                            // and the for loop's pos++ steps past it. For "r3=Lamp<>" the index is
                            // 3, "Lamp" is stored at slot 3, and the loop stops on '>'.
                            if (expectKey != 0) {
                                String key = "";
                                // The scan has no end check, so a key with no '=' runs past the
                                // text and throws; the catch below logs it.
                                while (chars[pos] != '=') {
                                    key = key + chars[pos];
                                    pos++;
                                }
                                index = Integer.parseInt(key);
                                expectKey = 0;
                            } else {
                                String value = "";
                                while (chars[pos] != '<') {
                                    value = value + chars[pos];
                                    pos++;
                                }
                                if (value != "") {
                                    MainActivity.relayDescriptions[index] = value;
                                    // Only the first description stored turns the relay page on,
                                    // clears pagesChanged and requests a refresh; later ones
                                    // update the array only.
                                    if (!MainActivity._Relay_page) {
                                        MainActivity._Relay_page = true;
                                        MainActivity.pagesChanged = false;
                                        MainActivity.needRefresh = 254;
                                    }
                                }
                                expectKey = 1;
                            }
                        }
                        return;
                    } else if (chars[0] == 'F') {
                        // 'F' carries up to 13 groups of four characters, each copied into
                        // dimmerStates[row][0..3], and any changed character requests a refresh.
                        // For "F0100\n" row 0 becomes '0','1','0','0' and rows 1 to 12 stay as
                        // they were.
                        int row = 0;
                        int pos = 1;
                        while (true) {
                            if (row >= 13) {
                                return;
                            }
                            // A group is copied only if at least one more character follows it, so
                            // the last group needs a trailing character such as the newline to
                            // count. Once the text runs out, the remaining rows are skipped, but
                            // row still counts up to 13 before the method returns.
                            if (pos + 4 < chars.length) {
                                char[] cell = MainActivity.dimmerStates[row];
                                if (cell[0] != chars[pos]) {
                                    MainActivity.needRefresh = 254;
                                }
                                int second = pos + 1;
                                cell[0] = chars[pos];
                                if (cell[1] != chars[second]) {
                                    MainActivity.needRefresh = 254;
                                }
                                int third = second + 1;
                                cell[1] = chars[second];
                                if (cell[2] != chars[third]) {
                                    MainActivity.needRefresh = 254;
                                }
                                int fourth = third + 1;
                                cell[2] = chars[third];
                                if (cell[3] != chars[fourth]) {
                                    MainActivity.needRefresh = 254;
                                }
                                // pos moves past the fourth character, to the start of the next
                                // group.
                                pos = fourth + 1;
                                cell[3] = chars[fourth];
                            }
                            row++;
                        }
                    } else if (chars[0] == 'f') {
                        MainActivity.descriptionsLoaded = true;
                        int index = 0;
                        int expectKey = 1;
                        for (int pos = 1; pos < chars.length; pos++) {
                            if (chars[pos] == '>') {
                                return;
                            }
                            if (chars[pos] == '\n') {
                                return;
                            }
                            if (expectKey != 0) {
                                String key = "";
                                while (chars[pos] != '=') {
                                    key = key + chars[pos];
                                    pos++;
                                }
                                index = Integer.parseInt(key);
                                expectKey = 0;
                            } else {
                                String value = "";
                                while (chars[pos] != '<') {
                                    value = value + chars[pos];
                                    pos++;
                                }
                                if (value != "") {
                                    MainActivity.dimmerDescriptions[index] = value;
                                    if (!MainActivity._Fet_page) {
                                        MainActivity._Fet_page = true;
                                        MainActivity.pagesChanged = false;
                                        MainActivity.needRefresh = 254;
                                    }
                                }
                                expectKey = 1;
                            }
                        }
                        return;
                    } else if (chars[0] == 'P') {
                        // 'P' reads the same four-character groups as 'F', for up to 256 rows of
                        // pcaArray, and then falls out of the try instead of returning.
                        int pos = 1;
                        for (int row = 0; row < 256; row++) {
                            if (pos + 4 < chars.length) {
                                char[] cell = MainActivity.pcaArray[row];
                                if (cell[0] != chars[pos]) {
                                    MainActivity.needRefresh = 254;
                                }
                                int second = pos + 1;
                                cell[0] = chars[pos];
                                if (cell[1] != chars[second]) {
                                    MainActivity.needRefresh = 254;
                                }
                                int third = second + 1;
                                cell[1] = chars[second];
                                if (cell[2] != chars[third]) {
                                    MainActivity.needRefresh = 254;
                                }
                                int fourth = third + 1;
                                cell[2] = chars[third];
                                if (cell[3] != chars[fourth]) {
                                    MainActivity.needRefresh = 254;
                                }
                                pos = fourth + 1;
                                cell[3] = chars[fourth];
                            }
                        }
                    } else if (chars[0] == 'p') {
                        // Same "index=text<" entries as 'r', ended by '>' or a newline, stored in
                        // pcaString.
                        MainActivity.descriptionsLoaded = true;
                        int index = 0;
                        int expectKey = 1;
                        for (int pos = 1; pos < chars.length; pos++) {
                            if (chars[pos] == '>') {
                                return;
                            }
                            if (chars[pos] == '\n') {
                                return;
                            }
                            if (expectKey != 0) {
                                String key = "";
                                while (chars[pos] != '=') {
                                    key = key + chars[pos];
                                    pos++;
                                }
                                index = Integer.parseInt(key);
                                expectKey = 0;
                            } else {
                                String value = "";
                                while (chars[pos] != '<') {
                                    value = value + chars[pos];
                                    pos++;
                                }
                                if (value != "") {
                                    MainActivity.pcaString[index] = value;
                                    if (!MainActivity._PCA_page) {
                                        MainActivity._PCA_page = true;
                                        MainActivity.pagesChanged = false;
                                        MainActivity.needRefresh = 254;
                                    }
                                }
                                expectKey = 1;
                            }
                        }
                        return;
                    } else if (chars[0] == 'T') {
                        // 'T' carries "index=value;" pairs up to a newline, with the value in
                        // hundredths. "T2=2150;\n" stores 21.5 in thermoValues[2]; an entry is
                        // written, and a refresh requested, only if it differs.
                        int pos = 1;
                        // There is no end check on pos, so text with no newline after its last ';'
                        // reads past the end and throws into the catch below.
                        while (chars[pos] != '\n') {
                            String indexText = "";
                            while (chars[pos] != '=') {
                                indexText = indexText + chars[pos];
                                pos++;
                            }
                            int index = Integer.parseInt(indexText);
                            String valueText = "";
                            int valuePos = pos + 1;
                            while (chars[valuePos] != ';') {
                                valueText = valueText + chars[valuePos];
                                valuePos++;
                            }
                            float value = Float.parseFloat(valueText) / 100.0f;
                            pos = valuePos + 1;
                            float[] values = MainActivity.thermoValues;
                            if (values[index] != value) {
                                MainActivity.needRefresh = 254;
                                values[index] = value;
                            }
                        }
                    } else if (chars[0] == 't') {
                        // Same "index=text<" entries as 'r', stored in thermoDescriptions at the
                        // index given.
                        MainActivity.descriptionsLoaded = true;
                        int index = 0;
                        int expectKey = 1;
                        for (int pos = 1; pos < chars.length; pos++) {
                            if (chars[pos] == '>') {
                                return;
                            }
                            if (chars[pos] == '\n') {
                                return;
                            }
                            if (expectKey != 0) {
                                String key = "";
                                while (chars[pos] != '=') {
                                    key = key + chars[pos];
                                    pos++;
                                }
                                index = Integer.parseInt(key);
                                expectKey = 0;
                            } else {
                                String value = "";
                                while (chars[pos] != '<') {
                                    value = value + chars[pos];
                                    pos++;
                                }
                                if (value != "") {
                                    MainActivity.thermoDescriptions[index] = value;
                                    // Temperature and humidity descriptions share _Sensor_page, so
                                    // whichever kind arrives first turns the page on.
                                    if (!MainActivity._Sensor_page) {
                                        MainActivity._Sensor_page = true;
                                        MainActivity.pagesChanged = false;
                                        MainActivity.needRefresh = 254;
                                    }
                                }
                                expectKey = 1;
                            }
                        }
                        return;
                    } else if (chars[0] == 'H') {
                        int pos = 1;
                        while (chars[pos] != '\n') {
                            String indexText = "";
                            while (chars[pos] != '=') {
                                indexText = indexText + chars[pos];
                                pos++;
                            }
                            // Humidity indices are shifted up by one and values are in tenths, not
                            // hundredths: "H0=455;\n" stores 45.5 in humidityValues[1].
                            int index = Integer.parseInt(indexText) + 1;
                            String valueText = "";
                            int valuePos = pos + 1;
                            while (chars[valuePos] != ';') {
                                valueText = valueText + chars[valuePos];
                                valuePos++;
                            }
                            float value = Float.parseFloat(valueText) / 10.0f;
                            pos = valuePos + 1;
                            float[] values = MainActivity.humidityValues;
                            if (values[index] != value) {
                                MainActivity.needRefresh = 254;
                                values[index] = value;
                            }
                        }
                    } else if (chars[0] == 'h') {
                        MainActivity.descriptionsLoaded = true;
                        int index = 0;
                        int expectKey = 1;
                        for (int pos = 1; pos < chars.length; pos++) {
                            if (chars[pos] == '>') {
                                return;
                            }
                            if (chars[pos] == '\n') {
                                return;
                            }
                            if (expectKey != 0) {
                                String key = "";
                                while (chars[pos] != '=') {
                                    key = key + chars[pos];
                                    pos++;
                                }
                                index = Integer.parseInt(key);
                                expectKey = 0;
                            } else {
                                String value = "";
                                while (chars[pos] != '<') {
                                    value = value + chars[pos];
                                    pos++;
                                }
                                if (value != "") {
                                    // The +1 here matches the shift applied to 'H' readings, so
                                    // "h0=Bath<" lands in humidSensorStrings[1], the same slot as
                                    // the reading sent as index 0.
                                    MainActivity.humidSensorStrings[index + 1] = value;
                                    if (!MainActivity._Sensor_page) {
                                        MainActivity._Sensor_page = true;
                                        MainActivity.pagesChanged = false;
                                        MainActivity.needRefresh = 254;
                                    }
                                }
                                expectKey = 1;
                            }
                        }
                        return;
                    } else if (chars[0] == 'C') {
                        // Entries look like "id-activator:min,max;"; ids from 2000 on belong to the PCA outputs
                        int pos = 1;
                        while (chars[pos] != '\n') {
                            String idText = "";
                            while (chars[pos] != '-') {
                                idText = idText + chars[pos];
                                pos++;
                            }
                            // For "C5-1:200,250;\n" the id is 5, the activator 1, the minimum 20.0
                            // and the maximum 25.0; each value is written, and a refresh
                            // requested, only if it differs from the stored one.
                            int id = Integer.parseInt(idText);
                            String activatorText = "";
                            int activatorPos = pos + 1;
                            while (chars[activatorPos] != ':') {
                                activatorText = activatorText + chars[activatorPos];
                                activatorPos++;
                            }
                            int activator = Integer.parseInt(activatorText);
                            // An id below 2000 indexes the relay tables as given; otherwise 2000
                            // is subtracted first, so id 2003 writes slot 3 of the PCA tables.
                            if (id < 2000) {
                                int[] activators = MainActivity.relayThermoActivators;
                                if (activators[id] != activator) {
                                    MainActivity.needRefresh = 254;
                                    activators[id] = activator;
                                }
                            } else {
                                int[] activators = MainActivity.pcaThermoActivators;
                                int pcaIndex = id - 2000;
                                if (activators[pcaIndex] != activator) {
                                    MainActivity.needRefresh = 254;
                                    activators[pcaIndex] = activator;
                                }
                            }
                            String minText = "";
                            int minPos = activatorPos + 1;
                            while (chars[minPos] != ',') {
                                minText = minText + chars[minPos];
                                minPos++;
                            }
                            // Thresholds are sent in tenths, so "200" becomes 20.0.
                            float minTemp = Float.parseFloat(minText) / 10.0f;
                            pos = minPos + 1;
                            if (id < 2000) {
                                float[] minTemps = MainActivity.relayMinTempOn;
                                if (minTemps[id] != minTemp) {
                                    MainActivity.needRefresh = 254;
                                    minTemps[id] = minTemp;
                                }
                            } else {
                                float[] minTemps = MainActivity.pcaMinTempOn;
                                int pcaIndex = id - 2000;
                                if (minTemps[pcaIndex] != minTemp) {
                                    MainActivity.needRefresh = 254;
                                    minTemps[pcaIndex] = minTemp;
                                }
                            }
                            String maxText = "";
                            // The maximum is read from just after the ',' up to ';', and pos then
                            // moves past the ';' to the next entry or to the closing newline.
                            int maxPos = pos;
                            while (chars[maxPos] != ';') {
                                maxText = maxText + chars[maxPos];
                                maxPos++;
                            }
                            float maxTemp = Float.parseFloat(maxText) / 10.0f;
                            pos = maxPos + 1;
                            if (id < 2000) {
                                float[] maxTemps = MainActivity.relayMaxTempOff;
                                if (maxTemps[id] != maxTemp) {
                                    MainActivity.needRefresh = 254;
                                    maxTemps[id] = maxTemp;
                                }
                            } else {
                                float[] maxTemps = MainActivity.pcaMaxTempOff;
                                int pcaIndex = id - 2000;
                                if (maxTemps[pcaIndex] != maxTemp) {
                                    MainActivity.needRefresh = 254;
                                    maxTemps[pcaIndex] = maxTemp;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A bad number, a missing delimiter or an index outside a table all end here;
                    // the rest of the message is then dropped.
                    Log.e("Sockets", "unreadable message: " + text, e);
                }
            }
        }
    }
}

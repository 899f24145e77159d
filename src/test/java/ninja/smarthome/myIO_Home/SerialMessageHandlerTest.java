/*
 * Feeds controller reply lines straight to SerialMessageHandler and checks the static tables and
 * flags on MainActivity that they fill. These tables are static and shared across tests, so each
 * test first rebuilds them with initTables and sets needRefresh to 255 and alarmActive to false.
 * Values arrive as integers and are stored as scaled floats.
 */
package ninja.smarthome.myIO_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The controller's reply lines, as SocketConnection hands them on, change the tables they name. */
@RunWith(RobolectricTestRunner.class)
public class SerialMessageHandlerTest {

    final SerialMessageHandler handler = new SerialMessageHandler();

    void receive(String line) {
        byte[] bytes = line.getBytes();
        // Wraps the bytes as the message's obj, with their length in arg1.
        handler.handleMessage(Message.obtain(null, 0, bytes.length, 0, bytes));
    }

    @Before
    public void freshTables() {
        MainActivity.initTables();
        MainActivity.needRefresh = 255;
        MainActivity.alarmActive = false;
    }

    @Test
    public void stateLinesFillTheirTablesAndAskForARefreshOnlyOnChange() {
        // "R10X" leaves '1' and '0' in the first two relay slots and lowers needRefresh from 255
        // to 254, while the same line again leaves it at 255.
        receive("R10X\n");
        assertEquals('1', MainActivity.relayStates[0]);
        assertEquals('0', MainActivity.relayStates[1]);
        assertEquals(254, MainActivity.needRefresh);
        MainActivity.needRefresh = 255;
        receive("R10X\n");
        assertEquals(255, MainActivity.needRefresh);

        // Readings are hundredths kept at the index given: 2150 becomes 21.5 at slot 1, and -505
        // becomes -5.05 at slot 12.
        receive("T1=2150;12=-505;\n");
        assertEquals(21.5f, MainActivity.thermoValues[1], 0.001f);
        assertEquals(-5.05f, MainActivity.thermoValues[12], 0.001f);
        // humidity sensors come numbered from 0 and are kept from 1
        receive("H0=455;\n");
        assertEquals(45.5f, MainActivity.humidityValues[1], 0.001f);
        // thermostat ids from 2000 are PWM outputs
        receive("C0-1:205,220;2001-101:400,600;\n");
        assertEquals(1, MainActivity.relayThermoActivators[0]);
        assertEquals(20.5f, MainActivity.relayMinTempOn[0], 0.001f);
        assertEquals(22.0f, MainActivity.relayMaxTempOff[0], 0.001f);
        assertEquals(101, MainActivity.pcaThermoActivators[1]);
        assertEquals(60.0f, MainActivity.pcaMaxTempOff[1], 0.001f);
        receive("FW128XXXX\n");
        // "FW128XXXX" stores its four characters after the F, "W128", in dimmer slot 0.
        assertEquals("W128", new String(MainActivity.dimmerStates[0]));
    }

    @Test
    public void descriptionLinesNameThingsAndOpenTheirPages() {
        // "<" separates the numbered names and "<>" ends the line; a page flag is set only for the
        // kinds that received names, and descriptionsLoaded is set.
        receive("r1=Kitchen<3=Siren<>\n");
        receive("h0=Bathroom<>\n");
        assertEquals("Kitchen", MainActivity.relayDescriptions[1]);
        assertEquals("Siren", MainActivity.relayDescriptions[3]);
        assertEquals("Bathroom", MainActivity.humidSensorStrings[1]);
        assertTrue(MainActivity._Relay_page && MainActivity._Sensor_page && MainActivity.descriptionsLoaded);
        assertFalse(MainActivity._PCA_page || MainActivity._Fet_page);
    }

    @Test
    public void pingAnswersTellTheAlarm() {
        // "!" sets both alarmActive and pingPending, and a later "." clears the alarm.
        receive("!\n");
        assertTrue(MainActivity.alarmActive);
        assertTrue(MainActivity.pingPending);
        receive(".\n");
        assertFalse(MainActivity.alarmActive);
    }
}

/*
 * Calls the key library's methods directly, with no activity, against a KeyDevice whose regular
 * key is 1234 and master key 5678. Caller is a ContextWrapper implementing all three listener
 * interfaces, so the library's callbacks land in it as strings such as "connection 1" or
 * "operation 3", and RSSI in a volatile field. Before each test the library connects and checks
 * the regular key, so every test starts after that check answered 1; take runs the main looper,
 * then returns and clears what arrived since its last call.
 */
package com.elsatec.carchabis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;

import com.example.carchabis.ConnectionResponseListener;
import com.example.carchabis.DeviceInfoDTO;
import com.example.carchabis.ElsatecCCS;
import com.example.carchabis.OperationsResponseListener;
import com.example.carchabis.RssiResponseListner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.KeyDevice;

/** The key library's public calls, as a caller uses them, against the stand-in key. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private KeyDevice key;
    private Caller caller;
    private ElsatecCCS library;

    /** A caller of the library: the context it is handed is its listener. */
    static class Caller extends ContextWrapper implements ConnectionResponseListener, OperationsResponseListener, RssiResponseListner {
        /**
         * Emptied by take, so each assertion sees only the callbacks caused by the step just made.
         */
        final List<String> heard = new ArrayList<>();
        /**
         * volatile so the polling loop in the test sees a write made on another thread.
         */
        volatile int rssi;

        Caller(Context base) {
            super(base);
        }

        @Override
        public void ConnectionResponse(int requestCode, String macAddress) {
            heard.add("connection " + requestCode);
        }

        @Override
        public void OperationsResponse(int responseCode) {
            heard.add("operation " + responseCode);
        }

        @Override
        public void RssiResponse(int rssi) {
            this.rssi = rssi;
        }

        /** What was heard since the last call. */
        List<String> take() {
            // Runs pending main-looper tasks first, so callbacks posted there are counted.
            Phone.idle();
            List<String> taken = new ArrayList<>(heard);
            heard.clear();
            return taken;
        }
    }

    @Before
    public void connectWithRegularKey() {
        // No Phone is used here, so the adapter is switched on directly before connecting.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        key = new KeyDevice(RuntimeEnvironment.getApplication(), "C0:FF:EE:00:00:07");
        key.setKeys("1234", "5678");
        caller = new Caller(RuntimeEnvironment.getApplication());
        library = new ElsatecCCS(caller);
        // ConnectWithBK must return true and be followed by exactly one "connection 1" callback.
        assertTrue(library.ConnectWithBK(key.getDevice(), false));
        assertEquals(List.of("connection 1"), caller.take());
        // 1234 matches the regular key given to setKeys, so the check answers operation 1.
        library.CheckRegularKey("1234");
        assertEquals(List.of("operation 1"), caller.take());
    }

    @Test
    public void masterKeyCheckForConnectionAnswersThreeOrTwo() {
        // 5678 is the master key and answers 3; changing the last pair (5699) or the first pair
        // (9978) answers 2, so the whole key is compared, not just a prefix or suffix.
        library.MKCheckMasterKeyForConnection("5678");
        assertEquals(List.of("operation 3"), caller.take());
        library.MKCheckMasterKeyForConnection("5699");
        assertEquals(List.of("operation 2"), caller.take());
        library.MKCheckMasterKeyForConnection("9978");
        assertEquals(List.of("operation 2"), caller.take());
    }

    @Test
    public void aKeyWhoseNameIsNotKnownIsNotConnected() {
        // A remote device the adapter knows only by address has no name, and ConnectWithBK must
        // return false for it.
        BluetoothDevice unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:08");
        assertFalse(new ElsatecCCS(caller).ConnectWithBK(unnamed, false));
    }

    @Test
    public void statusDeviceInfoAutoEngineKillRssiAndDisconnect() throws InterruptedException {
        // contains is used because BKStatus may report more than this one callback; afterwards the
        // device info must match the KeyDevice's model, firmware and device code.
        library.BKStatus();
        assertTrue(caller.take().contains("connection 2"));
        DeviceInfoDTO info = library.getDeviceInfo();
        assertEquals(key.model, info.getModel());
        assertEquals(key.firmware, info.getFirmware());
        assertEquals(key.deviceCode, info.getDeviceCode());

        // Auto engine kill on and off each flip the key's security flag and answer 11 and 10, and
        // getSecurityValue reflects the on state.
        library.MKAutoEngineDeadOn();
        assertTrue(key.isSecurity());
        assertTrue(caller.take().contains("operation 11"));
        assertTrue(library.getSecurityValue());
        library.MKAutoEngineDeadOff();
        assertFalse(key.isSecurity());
        assertTrue(caller.take().contains("operation 10"));
        // Auto-lock on answers 10 and the timer call with 20 answers 15, in that order, as the
        // exact list below checks.
        library.MKAutoLockOn();
        library.MKEngineDeadTimer(20);
        assertEquals(List.of("operation 10", "operation 15"), caller.take());
        assertTrue(key.isAutoLock());

        // Polls up to 100 times 20 ms, about 2 s, for the registered RSSI callback to report -61.
        key.setRssi(-61);
        library.RegisterRssi();
        for (int i = 0; i < 100 && caller.rssi != -61; i++) {
            Thread.sleep(20);
        }
        assertEquals(-61, caller.rssi);
        // Stops the RSSI reporting and disconnects, which must answer connection 0 and nothing
        // else.
        library.DisconnectWithRssi();
        assertEquals(List.of("connection 0"), caller.take());
    }
}

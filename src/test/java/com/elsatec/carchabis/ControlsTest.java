/*
 * Robolectric tests of what MainActivity does once a key is connected: the lock, unlock and engine
 * kill buttons change both the KeyDevice state and the button drawables, the signal icon follows
 * the key's RSSI, a lost link and Bluetooth being switched off update the status line, a bonded
 * key with a saved bike connects at start, and drawer items need a connection. The first four
 * tests connect through Select Bike; drawables are compared by the resource they were created
 * from, using Phone.idOf.
 */
package com.elsatec.carchabis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elsatec.carchabis.activity.MainActivity;
import com.orm.SugarContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.KeyDevice;

/** The connected jobs of MainActivity, against the stand-in key. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private static final String KEY = "C0:FF:EE:00:00:01";
    /**
     * A field initializer, so JUnit's new instance per test gives each test a fresh key already
     * advertising before its Phone is built.
     */
    private final KeyDevice key = new KeyDevice(RuntimeEnvironment.getApplication(), KEY).advertise();
    private Phone phone;

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * Fails the calling test at once if the connection did not reach the Connected status.
     */
    private Phone connected() {
        phone = Phone.agreed();
        phone.connectFirst();
        assertEquals("Connected", phone.status());
        return phone;
    }

    private int background(int viewId) {
        return Phone.idOf(phone.main.findViewById(viewId).getBackground());
    }

    @Test
    public void lockAndUnlockButtonsWorkTheKeyAndShowItsAnswer() {
        connected();
        // "autoUnlock" is on after a fresh install: the key is unlocked 200 ms after connecting.
        Phone.idleFor(200);
        assertFalse(key.isLocked());
        assertEquals(R.drawable.ic_unlock_press, background(R.id.btn_unlock));

        // idle runs pending main-looper tasks, so the key's answer and the new drawables are in
        // place before the checks.
        phone.main.findViewById(R.id.btn_lock).performClick();
        Phone.idle();
        assertTrue(key.isLocked());
        assertEquals(R.drawable.ic_lock_press, background(R.id.btn_lock));
        // Lock and unlock are exclusive: pressing one switches the other to its unpressed image.
        assertEquals(R.drawable.ic_unlock_unpress, background(R.id.btn_unlock));

        phone.main.findViewById(R.id.btn_unlock).performClick();
        Phone.idle();
        assertFalse(key.isLocked());
        assertEquals(R.drawable.ic_lock_unpress, background(R.id.btn_lock));
        assertEquals(R.drawable.ic_unlock_press, background(R.id.btn_unlock));
    }

    @Test
    public void engineKillButtonTogglesTheKeysEngineKill() {
        connected();
        View engine = phone.main.findViewById(R.id.btn_engineKill);
        // The engine button reacts to touch-down rather than a click, so a raw ACTION_DOWN at (10,
        // 10) is dispatched; a second one toggles it back.
        engine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Phone.idle();
        assertTrue(key.isEngineKilled());
        assertEquals(R.drawable.engine_deactive, background(R.id.btn_engineKill));

        engine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Phone.idle();
        assertFalse(key.isEngineKilled());
        assertEquals(R.drawable.engine_active, background(R.id.btn_engineKill));
    }

    /**
     * Polls up to 200 times 50 ms, about 10 s, with real sleeps, since the readings are not
     * produced by the main looper alone; each idle then applies what has arrived.
     */
    private void awaitSignal(int icon) throws InterruptedException {
        ImageView signals = (ImageView) phone.main.findViewById(R.id.signals);
        for (int i = 0; i < 200 && Phone.idOf(signals.getDrawable()) != icon; i++) {
            Thread.sleep(50);
            Phone.idle();
        }
        assertEquals(icon, Phone.idOf(signals.getDrawable()));
    }

    @Test
    public void signalIconFollowsTheAveragedRssi() throws InterruptedException {
        // -50 should bring the averaged reading to the five-bar icon and -80 to the one-bar icon;
        // the second wait lasts until enough new samples pull the average down.
        key.setRssi(-50);
        connected();
        awaitSignal(R.drawable.btn_indicators_five);
        key.setRssi(-80);
        awaitSignal(R.drawable.btn_indicators_one);
    }

    @Test
    public void aDroppedLinkIsShownAndATapConnectsAgain() {
        connected();
        // One battery receiver is registered while connected; the drop must unregister it, which
        // the empty check below proves.
        assertEquals(1, Phone.batteryReceivers().size());
        key.leaveRange();
        Phone.idle();
        assertEquals("Disconnected. Tap to try again.", phone.status());
        assertTrue(Phone.batteryReceivers().isEmpty());

        key.returnToRange();
        // Tapping the status line reconnects to the same key without going through Select Bike.
        phone.main.findViewById(R.id.tv_Status).performClick();
        Phone.idle();
        assertEquals("Connected", phone.status());
    }

    @Test
    public void bluetoothTurnedOffAsksToTurnItOnAgain() {
        phone = Phone.agreed();
        // Both steps are needed: the shadow reports the adapter off, and the broadcast lets
        // MainActivity hear of the change.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        phone.main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Phone.idle();
        assertEquals("Bluetooth is Off. Tap to turn it On", phone.status());
        // The app asks to enable Bluetooth as soon as it hears of the change, and again each time
        // the status line is tapped.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(phone.main).getNextStartedActivity().getAction());

        phone.main.findViewById(R.id.tv_Status).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(phone.main).getNextStartedActivity().getAction());
    }

    @Test
    public void aBondedKeyWithASavedBikeIsConnectedAtStart() {
        // Sugar ORM must be initialised before save while no activity has started, so the record
        // and lastConnected exist before Phone.agreed builds MainActivity.
        SugarContext.init(RuntimeEnvironment.getApplication());
        new BikeDTO(KEY, "CCS-KEY", "1010", "1010", "true").save();
        new SharedPref(RuntimeEnvironment.getApplication()).writeValue("lastConnected", KEY);
        // With the key bonded, saved and stored as lastConnected, the status must read Connected
        // right after start, with no Select Bike step.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(key.getDevice()));
        phone = Phone.agreed();
        assertEquals("Connected", phone.status());
        assertEquals(KEY, MainActivity.connectedWith.getMac());
    }

    @Test
    public void drawerItemsThatNeedAConnectionSayThereIsNone() {
        phone = Phone.agreed();
        // Keys needs a connection, so with none the drawer shows a snackbar instead of opening it.
        phone.drawer(R.id.nav_keys);
        assertEquals("You're not connected with any device!", Phone.snackbar(phone.main));
    }
}

/*
 * Checks that the Security screen's switches and timer slider are written to the KeyDevice and
 * shown again after the main activity pauses and resumes. It also checks that the auto-unlock and
 * lock/unlock-button switches change what the main screen shows and does on a reconnect. Finally,
 * battery broadcasts must raise the expected notifications and turn security off at a very low
 * level. Each test opens the screen from the drawer after phone.connectFirst().
 */
package com.elsatec.carchabis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;

import com.elsatec.carchabis.activity.Security;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.KeyDevice;

/** The Security screen and the battery alerts. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private final KeyDevice key = new KeyDevice(RuntimeEnvironment.getApplication(), "C0:FF:EE:00:00:01").advertise();
    private final Phone phone = Phone.agreed();

    @After
    public void tearDown() {
        phone.close();
    }

    private Security openSecurity() {
        phone.drawer(R.id.nav_scurity);
        return phone.follow(phone.main, Security.class);
    }

    private static SwitchButton switchOf(Security security, int id) {
        return (SwitchButton) security.findViewById(id);
    }

    private static void touch(View view, int action, float x) {
        // Builds a touch with down and event times 0, at the given x and the view's vertical
        // middle, so a slider reads only the horizontal position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void securitySettingsReachTheKeyAndComeBackFromIt() {
        phone.connectFirst();
        Security security = openSecurity();
        assertFalse(switchOf(security, R.id.switch_security).isChecked());
        assertFalse(switchOf(security, R.id.switch_autolock).isChecked());

        switchOf(security, R.id.switch_security).setChecked(true);
        switchOf(security, R.id.switch_autolock).setChecked(true);
        View timer = security.findViewById(R.id.SecurityTimmer);
        touch(timer, MotionEvent.ACTION_DOWN, timer.getWidth() * 0.2f);
        touch(timer, MotionEvent.ACTION_UP, timer.getWidth() * 0.5f);
        assertTrue(key.isSecurity());
        assertTrue(key.isAutoLock());
        // KeyDevice keeps a write of 9 to 19 as value minus 9. A timer of 5 therefore means the
        // drag from 20% to 50% of the width reached the key as 14.
        assertEquals(5, key.getTimer());

        phone.controller.pause().resume();
        Security again = openSecurity();
        // The key now reports its settings byte as timer << 4 | 2 for security | 1 for auto lock,
        // 0x53 here, and the reopened screen must show both switches on.
        assertTrue(switchOf(again, R.id.switch_security).isChecked());
        assertTrue(switchOf(again, R.id.switch_autolock).isChecked());
        assertEquals("50", DeviceInstance.getInstance().MKGetTimer(1));
    }

    @Test
    public void autoUnlockAndButtonSwitchesAreStoredAndApplied() {
        phone.connectFirst();
        // Idling lets the connection run before the lock button is pressed, along with the writes
        // that follow it. KeyDevice posts the connection to the main looper after the connect
        // call.
        Phone.idleFor(200);
        phone.main.findViewById(R.id.btn_lock).performClick();
        assertTrue(key.isLocked());
        Security security = openSecurity();
        assertTrue(switchOf(security, R.id.switch_autounlock).isChecked());
        switchOf(security, R.id.switch_autounlock).setChecked(false);
        switchOf(security, R.id.switch_lock_unlock_btns).setChecked(false);

        phone.controller.pause().resume();
        assertEquals(View.GONE, phone.main.findViewById(R.id.layout_lock_unlock).getVisibility());
        key.leaveRange();
        Phone.idle();
        key.returnToRange();
        // Leaving range drops the link, and returnToRange lets a new connection through. Tapping
        // the status line asks for that connection, and with auto unlock off the key must still be
        // locked once connected.
        phone.main.findViewById(R.id.tv_Status).performClick();
        Phone.idleFor(200);
        assertEquals("Connected", phone.status());
        assertTrue(key.isLocked());
    }

    /**
     * Android hands a receiver that an activity registered that activity as its context (Robolectric
     * hands it the base context): the battery broadcast is delivered the way Android does it.
     */
    private List<Notification> batteryAt(int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level);
        for (BroadcastReceiver receiver : Phone.batteryReceivers()) {
            receiver.onReceive(phone.main, battery);
        }
        Phone.idle();
        NotificationManager manager = (NotificationManager) phone.main.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void lowBatteryWarnsAndVeryLowTurnsAutoEngineKillOff() {
        phone.connectFirst();
        // Security must be on before the battery checks, so that turning it off at level 5 shows
        // in key.isSecurity().
        DeviceInstance.getInstance().MKAutoEngineDeadOn();
        Phone.idle();
        assertTrue(batteryAt(50).isEmpty());

        List<Notification> alerts = batteryAt(15);
        assertEquals(1, alerts.size());
        assertTrue(shadowOf(alerts.get(0)).getContentTitle().toString().startsWith("Battery level is less then 20%"));
        assertTrue(key.isSecurity());

        alerts = batteryAt(5);
        assertFalse(key.isSecurity());
        assertTrue(shadowOf(alerts.get(0)).getContentTitle().toString().startsWith("Turning Engine Deactive"));
    }
}

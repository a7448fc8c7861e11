/*
 * Drives the main activity's drawer to the Keys, Settings and About screens and checks each result
 * on both sides: the snackbar or text the app shows, and the state the KeyDevice or the saved
 * BikeDTO rows hold. Each test gets a fresh KeyDevice, advertised so scans find it, and a Phone
 * from Phone.agreed(). tearDown closes whichever Phone the field holds when the test ends.
 */
package com.elsatec.carchabis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elsatec.carchabis.activity.AboutUs;
import com.elsatec.carchabis.activity.DeviceSettings;
import com.elsatec.carchabis.activity.KeysActivity;
import com.elsatec.carchabis.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.KeyDevice;

/** The screens the drawer opens: Keys, Settings and About. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The KeyDevice starts with regular and master keys both "1010", which the tests use as the
     * master key and as the unchanged value. Its device code is the address without colons from
     * the seventh character on, here "000001".
     */
    private final KeyDevice key = new KeyDevice(RuntimeEnvironment.getApplication(), "C0:FF:EE:00:00:01").advertise();
    /**
     * Not final: the key-change test replaces it with a second Phone, and tearDown must close that
     * one.
     */
    private Phone phone = Phone.agreed();

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * The radio button chooses which key changes. The KeysActivity is returned so the caller can
     * read its snackbar.
     */
    private KeysActivity changeKey(int which, String masterKey, String newKey) {
        phone.drawer(R.id.nav_keys);
        KeysActivity keys = phone.follow(phone.main, KeysActivity.class);
        ((RadioButton) keys.findViewById(which)).setChecked(true);
        ((EditText) keys.findViewById(R.id.et_masterKey)).setText(masterKey);
        ((EditText) keys.findViewById(R.id.et_newKey)).setText(newKey);
        keys.findViewById(R.id.btn_changeKey).performClick();
        return keys;
    }

    @Test
    public void keysScreenChangesTheKeysOnTheKeyAndTheBike() {
        phone.connectFirst();
        KeysActivity keys = changeKey(R.id.rb_regularKey, "1010", "4321");
        assertEquals("Regular Key Changed", Phone.snackbar(keys));
        // After the master check, the key takes the new key as two written halves: 43 is held,
        // then 21 completes "4321".
        assertEquals("4321", key.getRegularKey());
        assertEquals("4321", BikeDTO.listAll(BikeDTO.class).get(0).getRK());

        phone.controller.pause().resume();
        keys = changeKey(R.id.rb_masterKey, "1010", "9876");
        assertEquals("Master Key Changed", Phone.snackbar(keys));
        assertEquals("9876", key.getMasterKey());
        assertEquals("9876", BikeDTO.listAll(BikeDTO.class).get(0).getMK());

        // The next start connects with the saved key.
        key.leaveRange();
        phone.close();
        key.returnToRange();
        phone = Phone.agreed();
        assertEquals("Connected", phone.status());
    }

    @Test
    public void aWrongMasterKeyChangesNothing() {
        phone.connectFirst();
        // With master "1010", the first written half 10 matches but 11 does not. The key resets
        // its mode and answers 0, so both copies of the regular key stay "1010".
        KeysActivity keys = changeKey(R.id.rb_regularKey, "1011", "4321");
        assertEquals("Master Key Invalid", Phone.snackbar(keys));
        assertEquals("1010", key.getRegularKey());
        assertEquals("1010", MainActivity.connectedWith.getRK());

        ((EditText) keys.findViewById(R.id.et_masterKey)).setText("101");
        keys.findViewById(R.id.btn_changeKey).performClick();
        assertEquals("Error: Wrong Key Input!", Phone.snackbar(keys));
    }

    @Test
    public void settingsShowWhatTheKeyReported() {
        phone.connectFirst();
        phone.drawer(R.id.nav_settings);
        DeviceSettings settings = phone.follow(phone.main, DeviceSettings.class);
        assertEquals("Model: " + key.model, ((TextView) settings.findViewById(R.id.tv_model)).getText().toString());
        assertEquals("Firmware: " + key.firmware, ((TextView) settings.findViewById(R.id.tv_firmware)).getText().toString());
        assertEquals("Device code: " + key.deviceCode, ((TextView) settings.findViewById(R.id.tv_deviceCode)).getText().toString());
    }

    @Test
    public void aboutOpensBeforeAnyConnection() {
        phone.drawer(R.id.nav_about);
        AboutUs about = phone.follow(phone.main, AboutUs.class);
        assertTrue(((TextView) about.findViewById(R.id.toolbar_title)).getText().toString().contains("About"));
    }
}

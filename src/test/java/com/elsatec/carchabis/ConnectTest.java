/*
 * Robolectric tests of finding and joining a key: KeyDevice instances are made to advertise over
 * the shadowed Bluetooth adapter, Phone drives MainActivity and SelectBike, and results are read
 * from views, SharedPref, the BikeDTO table and MainActivity.connectedWith. Each test builds its
 * own Phone, and tearDown closes it so RSSI polling from a connection does not carry into the next
 * test.
 */
package com.elsatec.carchabis;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.elsatec.carchabis.activity.MainActivity;
import com.elsatec.carchabis.activity.SelectBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.KeyDevice;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Two distinct key addresses, so the list test can tell its two entries apart.
     */
    private static final String KEY = "C0:FF:EE:00:00:01", OTHER = "C0:FF:EE:00:00:02";
    private Phone phone;

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void selectBikeListsEachKeyInRangeWithItsStoredName() {
        // Advertising the first key twice checks that the list holds one entry per address, not
        // one per advertisement.
        new KeyDevice(RuntimeEnvironment.getApplication(), KEY).advertise().advertise();
        new KeyDevice(RuntimeEnvironment.getApplication(), OTHER).advertise();
        // A name saved under the key's address plus "_Name" replaces the default label for that
        // key.
        new SharedPref(RuntimeEnvironment.getApplication()).writeValue(OTHER + "_Name", "Dad's car");
        phone = Phone.start();
        // Phone.start leaves the agreement unanswered, so its dialog is accepted before Select
        // Bike is used.
        Phone.dialogWith(R.id.ok_btn).findViewById(R.id.ok_btn).performClick();

        SelectBike selectBike = phone.selectBike();
        ListView list = (ListView) selectBike.findViewById(R.id.devicesList);
        Set<Object> items = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        // Compared as sets because scan order is not fixed: an unnamed key gets the default label,
        // a space and its address; a named key gets its name, three spaces and the address.
        assertEquals(new HashSet<>(Arrays.asList("Car Chabi Security " + KEY, "Dad's car   " + OTHER)), items);
    }

    @Test
    public void tappingANewKeyRegistersItAndConnects() {
        // No setKeys call, so the connection succeeds with the key the app tries first, which the
        // new bike record stores as 1010.
        KeyDevice key = new KeyDevice(RuntimeEnvironment.getApplication(), KEY).advertise();
        phone = Phone.agreed();
        phone.connectFirst();

        assertEquals("Connected", phone.status());
        // The read defaults to "0", so this also fails if lastConnected was never written.
        assertEquals(KEY, new SharedPref(phone.main).readValue("lastConnected", "0"));
        List<BikeDTO> bikes = BikeDTO.listAll(BikeDTO.class);
        assertEquals(1, bikes.size());
        assertEquals("1010", bikes.get(0).getRK());
        assertEquals(KEY, MainActivity.connectedWith.getMac());
        assertEquals(R.drawable.ic_lock_press, Phone.idOf(phone.main.findViewById(R.id.btn_lock).getBackground()));
        assertEquals(R.drawable.engine_active, Phone.idOf(phone.main.findViewById(R.id.btn_engineKill).getBackground()));
        assertEquals(3, key.getTimer());
    }

    @Test
    public void aWrongRegularKeyAsksForTheKeyAndSavesTheOneThatWorks() {
        KeyDevice key = new KeyDevice(RuntimeEnvironment.getApplication(), KEY).advertise();
        // With the keys changed, the app's first regular-key try is refused and it asks the user
        // for the key.
        key.setKeys("2468", "1357");
        phone = Phone.agreed();
        phone.connectFirst();

        assertEquals("Regular Key Invalid", phone.status());
        Dialog dialog = Phone.dialogWith(R.id.et_singleKey);
        ((EditText) dialog.findViewById(R.id.et_singleKey)).setText("246");
        // A three-character entry is refused by the four-character rule before anything is sent.
        dialog.findViewById(R.id.btnDone_singleKeyInput).performClick();
        assertEquals("Error: Wrong Key Input!", Phone.snackbar(phone.main));

        // The refused attempt leaves no connection, so Select Bike is opened again and the same
        // key chosen.
        phone.main.findViewById(R.id.btnSelectCar).performClick();
        phone.connectFirst();
        dialog = Phone.dialogWith(R.id.et_singleKey);
        ((EditText) dialog.findViewById(R.id.et_singleKey)).setText("2468");
        dialog.findViewById(R.id.btnDone_singleKeyInput).performClick();
        // Runs the main looper so the key's answer and the save happen before the checks.
        Phone.idle();
        assertEquals("Connected", phone.status());
        List<BikeDTO> bikes = BikeDTO.listAll(BikeDTO.class);
        assertEquals(1, bikes.size());
        // The key that worked replaces the regular key in the one bike record instead of adding a
        // second record.
        assertEquals("2468", bikes.get(0).getRK());
    }
}

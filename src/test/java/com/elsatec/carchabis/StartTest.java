/*
 * Starts the app on a fresh install, accepts the agreement dialog, and checks that the choice is
 * stored and that Select Bike follows. It then starts the app again to confirm the dialog no
 * longer appears.
 */
package com.elsatec.carchabis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.elsatec.carchabis.activity.SelectBike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreementShowsUntilOkWhichStoresItAndLooksForAKey() {
        Phone phone = Phone.start();
        Dialog dialog = Phone.dialogWith(R.id.ok_btn);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_alert)).getText().length() > 0);
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("true", new SharedPref(phone.main).readValue("agreement", "false"));
        // No saved bike to connect with: Select Bike opens.
        phone.follow(phone.main, SelectBike.class);

        // Clears the dialogs Robolectric recorded from the first start, so dialogWith can only
        // find one shown by the second start.
        ShadowDialog.reset();
        Phone.start();
        assertNull(Phone.dialogWith(R.id.ok_btn));
    }
}

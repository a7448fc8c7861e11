/*
 * Robolectric tests for the features that hand work to other apps: the park screen with its map
 * marker and navigation intent, that screen's offline dialog, the share text, and the contact, buy
 * and website intents. The location comes from PlayServicesFix, a shadow that makes
 * FusedLocationProviderClient.getLastLocation return a finished Task holding the static fix field,
 * so each test sets that field before the app asks; instrumentedPackages lets Robolectric shadow
 * that Play services class. Started intents are read back through the shadow of the activity that
 * started them, after Phone.forgetStarted has dropped older ones where needed.
 */
package com.elsatec.carchabis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.elsatec.carchabis.activity.ParkLocation;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.KeyDevice;

/** Park location, share, contact, buy and website: the jobs that hand over to other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LeaveAppTest.PlayServicesFix.class, instrumentedPackages = "com.google.android.gms.location")
public class LeaveAppTest {
    private Phone phone;

    /** Play services (only a phone has it) answering getLastLocation with the test's fix. */
    @Implements(FusedLocationProviderClient.class)
    public static class PlayServicesFix {
        /**
         * Static because Robolectric creates the shadow instances itself; null makes
         * getLastLocation succeed with no location.
         */
        static Location fix;

        @Implementation
        protected Task<Location> getLastLocation() {
            // Tasks.forResult returns a task that is already complete, so the app's listeners get
            // the fix without waiting for a provider.
            return Tasks.forResult(fix);
        }
    }

    /**
     * Location needs a provider name; only latitude and longitude are set on it.
     */
    private static void fixAt(double latitude, double longitude) {
        PlayServicesFix.fix = new Location("fused");
        PlayServicesFix.fix.setLatitude(latitude);
        PlayServicesFix.fix.setLongitude(longitude);
    }

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * Started activities are forgotten first, so follow picks up the ParkLocation that the park
     * button starts rather than an older intent.
     */
    private ParkLocation park() {
        Phone.forgetStarted();
        phone.main.findViewById(R.id.btn_park).performClick();
        return phone.follow(phone.main, ParkLocation.class);
    }

    private void assertParkedAt(double latitude, double longitude, String query) {
        ParkLocation park = park();
        // getMapAsync answers through a callback and lambdas cannot assign local variables, so a
        // one-element array carries the map out.
        GoogleMap[] maps = new GoogleMap[1];
        ((SupportMapFragment) park.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> maps[0] = map);
        Phone.idle();
        GoogleMap map = maps[0];
        // Checks that a custom style was applied, looking only for the stylers key in its JSON.
        assertTrue(map.getMapStyle().getJson().contains("stylers"));
        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals(latitude, marker.getPosition().latitude, 1e-9);
        assertEquals(longitude, marker.getPosition().longitude, 1e-9);
        assertEquals(latitude, map.getCameraPosition().target.latitude, 1e-9);
        // Zoom must be exactly 15 (delta 0); positions allow 1e-9 for double rounding.
        assertEquals(15, map.getCameraPosition().zoom, 0);

        park.findViewById(R.id.btnNavigate).performClick();
        Intent navigate = shadowOf(park).getNextStartedActivity();
        // The navigation URI carries latitude,longitude as passed in, e.g. 48.8566,2.3522, and the
        // intent is bound to the Google Maps package.
        assertEquals("google.navigation:q=" + query, navigate.getDataString());
        assertEquals("com.google.android.apps.maps", navigate.getPackage());
    }

    @Test
    public void parkShowsTheLastFixAndNavigateHandsItToMaps() {
        KeyDevice key = new KeyDevice(RuntimeEnvironment.getApplication(), "C0:FF:EE:00:00:01").advertise();
        // With no fix and no connection yet, nothing is stored, so navigate starts no activity.
        PlayServicesFix.fix = null;
        phone = Phone.agreed();
        ParkLocation nothingStored = park();
        nothingStored.findViewById(R.id.btnNavigate).performClick();
        assertNull(shadowOf(nothingStored).getNextStartedActivity());

        // The location is saved on connecting and on losing the connection.
        fixAt(48.8566, 2.3522);
        // park() dropped the Select Bike started at launch, so the button starts a new one for
        // connectFirst to follow.
        phone.main.findViewById(R.id.btnSelectCar).performClick();
        phone.connectFirst();
        assertParkedAt(48.8566, 2.3522, "48.8566,2.3522");
        // A different fix before the drop proves the location is saved again when the link is
        // lost, not kept from connecting.
        fixAt(-33.8688, 151.2093);
        key.leaveRange();
        Phone.idle();
        assertParkedAt(-33.8688, 151.2093, "-33.8688,151.2093");
    }

    @Test
    public void offlineTheParkScreenSaysSoAndOkClosesIt() {
        phone = Phone.agreed();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection; the park screen
        // checks it on opening.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ParkLocation park = park();
        Dialog dialog = Phone.dialogWith(R.id.btn_oki);
        assertEquals("No Internet Available!", ((TextView) dialog.findViewById(R.id.discription)).getText().toString());
        dialog.findViewById(R.id.btn_oki).performClick();
        // OK on the offline dialog finishes ParkLocation itself, not just the dialog.
        assertTrue(park.isFinishing());
    }

    @Test
    public void shareSendsThePinTheRegularKeyAndTheParkedLocation() {
        new KeyDevice(RuntimeEnvironment.getApplication(), "C0:FF:EE:00:00:01").advertise();
        fixAt(51.5074, -0.1278);
        phone = Phone.agreed();
        phone.connectFirst();
        // Share sits under the nav_selectBike drawer id; the app wraps its ACTION_SEND intent in a
        // chooser, so the inner intent is read from EXTRA_INTENT.
        phone.drawer(R.id.nav_selectBike);
        Intent chooser = shadowOf(phone.main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text joins a pairing pin, the bike's regular key 1010 and a maps link built from the
        // last fix as latitude,longitude.
        assertEquals("Pairing Pin: 123456 \nRegular Key: 1010\nParked Location: https://maps.google.com/maps?q=51.5074,-0.1278",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactBuyAndWebsiteStartTheirIntents() {
        phone = Phone.agreed();
        // Clears the intents started at launch so each getNextStartedActivity below returns the
        // one just triggered.
        Phone.forgetStarted();
        phone.drawer(R.id.nav_contact);
        Dialog contact = Phone.dialogWith(R.id.btnCall);
        contact.findViewById(R.id.btnCall).performClick();
        // For the call button, the scheme-specific part of the intent data is the phone number;
        // the chat button is recognised by its target package and the message button by its SMS
        // MIME type.
        assertEquals("+920000000000", shadowOf(phone.main).getNextStartedActivity().getData().getSchemeSpecificPart());
        contact.findViewById(R.id.btnWhatsapp).performClick();
        assertEquals("com.whatsapp", shadowOf(phone.main).getNextStartedActivity().getPackage());
        contact.findViewById(R.id.btnMsg).performClick();
        assertEquals("vnd.android-dir/mms-sms", shadowOf(phone.main).getNextStartedActivity().getType());

        // Buy and website open web pages through intents whose data string is the page's URL.
        phone.drawer(R.id.nav_buy);
        assertEquals("https://vendor.example/buy/", shadowOf(phone.main).getNextStartedActivity().getDataString());
        phone.drawer(R.id.nav_website);
        assertEquals("https://vendor.example/", shadowOf(phone.main).getNextStartedActivity().getDataString());
    }
}

package com.elsatec.carchabis;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatec.carchabis.activity.MainActivity;
import com.elsatec.carchabis.activity.SelectBike;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helper: the phone a user holds, with Bluetooth on, running the app from its launcher. */
final class Phone {
    final ActivityController<MainActivity> controller;
    final MainActivity main;

    private Phone(boolean agreed) {
        DeviceInstance.DestroyInstance();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (agreed) {
            new SharedPref(RuntimeEnvironment.getApplication()).writeValue("agreement", "true");
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    /** Starts the app as it is stored; on a fresh install the agreement is still to be answered. */
    static Phone start() {
        return new Phone(false);
    }

    /** The agreement was accepted on an earlier start. */
    static Phone agreed() {
        return new Phone(true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    String status() {
        return ((TextView) main.findViewById(R.id.tv_Status)).getText().toString();
    }

    /** Runs the activity that the app started last, as Android would. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, was " + intent);
        }
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    /** Forgets the activities started so far. */
    static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Select Bike, once its scan period has passed. */
    SelectBike selectBike() {
        SelectBike selectBike = follow(main, SelectBike.class);
        idleFor(2500);
        return selectBike;
    }

    /** Taps a listed key; Select Bike closes and MainActivity comes back and connects. */
    void choose(SelectBike selectBike, int position) {
        ListView list = (ListView) selectBike.findViewById(R.id.devicesList);
        list.performItemClick(list.getChildAt(position), position, position);
        controller.pause().resume();
        idle();
    }

    /** From a fresh Select Bike to a connection with the first key in range. */
    void connectFirst() {
        choose(selectBike(), 0);
    }

    /** Picks an item in the navigation drawer. */
    void drawer(int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Stops the RSSI polling that a connection starts. */
    void close() {
        if (MainActivity.connectedWith != null) {
            DeviceInstance.getInstance().DisconnectWithRssi();
        }
    }

    /** The receivers registered for battery changes. */
    static List<BroadcastReceiver> batteryReceivers() {
        List<BroadcastReceiver> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.intentFilter.matchAction(Intent.ACTION_BATTERY_CHANGED)) {
                receivers.add(registered.broadcastReceiver);
            }
        }
        return receivers;
    }

    /** The resource a drawable was made from. */
    static int idOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * The newest showing dialog that holds the view: Play services, absent here, may show its own
     * error dialog at any time.
     */
    static Dialog dialogWith(int viewId) {
        idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The text of the snackbar showing in an activity, or null. */
    static String snackbar(Activity activity) {
        idle();
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}

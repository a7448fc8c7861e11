/*
 * Runs the main screen of an app that controls a bike device over Bluetooth. The screen lets the
 * user lock, unlock, toggle engine kill and park, and it shows connection status and signal
 * strength. ConnectionHelper decides which bike to use and calls back connectionHelperCallback,
 * which stores the target and its regular key and asks the shared bikeKey instance to connect.
 * Link progress then arrives in ConnectionResponse, command results in OperationsResponse, and
 * signal samples in RssiResponse. setBottomBarStatus repaints the status bar and arms static flags
 * that the next tap on the status text consumes. Static fields such as connectedWith and
 * deviceHolder outlive this instance and are reset in init.
 */
package com.elsatec.carchabis.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.example.carchabis.ConnectionResponseListener;
import com.example.carchabis.DeviceInfoDTO;
import com.example.carchabis.OperationsResponseListener;
import com.example.carchabis.ElsatecCCS;
import com.example.carchabis.RssiResponseListner;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.orm.SugarContext;
import com.elsatec.carchabis.BatteryLevelAlertListener;
import com.elsatec.carchabis.BatteryLevelbroadcast;
import com.elsatec.carchabis.BikeDTO;
import com.elsatec.carchabis.BluetoothDistance;
import com.elsatec.carchabis.ConnectionHelper;
import com.elsatec.carchabis.ConnectionHelperListener;
import com.elsatec.carchabis.DeviceInstance;
import com.elsatec.carchabis.NotificationModel;
import com.elsatec.carchabis.R;
import com.elsatec.carchabis.SharedPref;

import java.util.List;

/**
 * Acts as the listener for each callback it implements: drawer item picks, device operation and
 * connection results, ConnectionHelper decisions, RSSI samples and battery alerts. Most callbacks
 * wrap view changes in runOnUiThread, so they can be called from a thread other than the UI
 * thread.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        OperationsResponseListener, ConnectionResponseListener, ConnectionHelperListener, RssiResponseListner, BatteryLevelAlertListener {
    private String tag = "MainActivity";
    @BindView(R.id.btn_engineKill)
    Button btnEngineKill;
    /**
     * Shared device instance taken from DeviceInstance in init. Every lock, unlock, engine,
     * key-check and RSSI command goes through it.
     */
    private ElsatecCCS bikeKey;

    private NavigationView navigationView;
    @BindView(R.id.btn_park)
    Button btnPark;
    @BindView(R.id.signals)
    ImageView signals;
    @BindView(R.id.layout_lock_unlock)
    LinearLayout layoutLockUnlock;
    /**
     * Key-value store that this class uses for agreement, showBtns, lastConnected, latitude,
     * longitude and autoUnlock.
     */
    private SharedPref sharedPref;
    /**
     * Used by getLocation to read the cached last location fix.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * isNavListner turns true in AfterConnectionEstablish and opens the device-only drawer items.
     * isLock follows the last lock state reported as code 12 or 13.
     */
    private boolean isNavListner, isLock;
    private boolean isSecurity;
    /**
     * Cleared in init and in AfterConnectionEstablish. Because it is public static, its value
     * outlives this activity instance.
     */
    public static boolean isDrawerFirst;
    private ConnectionHelper connectionHelper;
    private TextView tvStatus;
    private boolean isEngineKill;
    /**
     * Device handed in through this static field. onResume connects to it once and then sets it
     * back to null.
     */
    public static BluetoothDevice deviceHolder;
    /**
     * reScan, multiCar and turnBluetoothOn are armed by setBottomBarStatus. Each is consumed and
     * cleared by the next tap on tvStatus.
     */
    public static boolean reScan;
    public static boolean multiCar;
    public static boolean setMode;
    public static boolean turnBluetoothOn;
    /**
     * True between onStop and the next onResume. While it is set, the Bluetooth-off broadcast does
     * not prompt the user.
     */
    private boolean isInactive;
    private String regularKey;
    /**
     * Device of the current or most recent connection attempt, which the retry tap on tvStatus
     * reuses.
     */
    private BluetoothDevice bleDevice;
    private BroadcastReceiver mReceiver;
    /**
     * Tracks whether mReceiver, the battery receiver, is registered, so disconnect or onDestroy
     * unregisters it at most once.
     */
    private boolean isReceiverReg;
    private NotificationModel notificationModel;
    /**
     * Set in onCreate: 0 on API 22 and below, 1 above that.
     */
    public static int api;
    /**
     * Cleared by init and by the agreement OK button. While it is true, init and onActivityResult
     * skip dataCollector.
     */
    public static boolean isFirstOnce;
    /**
     * Bike record of the attempt in progress. dialogRegularKey writes a corrected key onto it and
     * saves it.
     */
    private BikeDTO makingConnectionWith;
    /**
     * Bike of the live connection, or null when there is none. Device-only drawer items, setRssi
     * and batteryLevelAlert check it.
     */
    public static BikeDTO connectedWith;

    /**
     * When true, the link-up step in ConnectionResponse shows "Connecting..."; otherwise it shows
     * the previous-bike text.
     */
    private boolean showConnecting;
    /**
     * On connect, decides whether the bike record comes from getNewRegCar (true) or from
     * getMakingConnectionWith (false).
     */
    private boolean isNewBike;
    /**
     * Window of 170 RSSI samples. rssi_count is both the next free slot and the number of samples
     * collected so far.
     */
    private int[] rssiValues;
    private int rssi_count;
    private int outOfRangeCounter;
    private int[] outOfRange;
    @BindView(R.id.btnSelectCar)
    ImageView btnSelectCar;
    /**
     * Signal thresholds from BluetoothDistance. setRssi reads indexes 0 through 10, so it needs at
     * least 11 entries.
     */
    private int[] ranges;
    /**
     * Last published averaged RSSI. A value of 0 means there is no average yet, which skips the
     * smoothing step the first time.
     */
    private int average_rssi;
    @BindView(R.id.btn_lock)
    Button btnLock;
    @BindView(R.id.btn_unlock)
    Button btnUnlock;

    /**
     * Sets up the screen in a fixed order: permission request, window colors, toolbar and drawer,
     * a location-settings check, then init, the Bluetooth receiver, the status tap handler and the
     * agreement gate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Asks for fine location at startup if neither location permission has been granted. The
        // boolean it returns is not used here.
        requestPermission();

        App.writeBugLogI(tag, "" + Build.VERSION.SDK_INT);
        // API 22 (LOLLIPOP_MR1) and below gives api 0 and anything newer gives 1; for example, API
        // 23 sets api to 1.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            api = 0;
        } else {
            api = 1;
        }

        // Navigation and status bar colors are set only on API 22 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Window window = getWindow();

            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ThemeColor));

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ThemeColor));

        }

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Rebinds btnSelectCar from the toolbar, replacing the ButterKnife binding, and makes it
        // open SelectBike.
        btnSelectCar = toolbar.findViewById(R.id.btnSelectCar);
        btnSelectCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.writeBugLogI(tag, "SelectBike click");
                Intent intent = new Intent(MainActivity.this, SelectBike.class);
                startActivity(intent);
            }
        });


        setSupportActionBar(toolbar);

        // Navigation drawer init
        navigationView = findViewById(R.id.nav_view);
        // Drawer item picks go to onNavigationItemSelected in this class.
        navigationView.setNavigationItemSelectedListener(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar icon. syncState below matches the icon to the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // nothing to do when the drawer opens
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // LOCATION_MODE is read only on API 23 and above. When location is off, the settings
        // screen opens and setup here continues without waiting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // if the location is turned off, open the location settings
                if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF) {
                    Intent myIntent
                            = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Must run before the tap listener and the agreement check below, because tvStatus,
        // sharedPref and mBluetoothAdapter are first assigned inside init().
        init();
        // Registered here and unregistered unconditionally in onDestroy, so the two calls must
        // stay paired.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothReceiver, filter);
        // Tap handler driven by the flags that setBottomBarStatus arms. Each flag is cleared
        // before its action runs, so one tap triggers it once.
        tvStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (reScan) {
                    reScan = false;
                    // A retry shows "Re-Trying" and reconnects to bleDevice from the last attempt.
                    // With Bluetooth off or no device, it only logs.
                    if (mBluetoothAdapter.isEnabled()) {
                        if (bleDevice != null) {
                            setBottomBarStatus(10);
                            bikeKey.ConnectWithBK(bleDevice, true);

                        } else {
                            App.writeBugLogW(tag, "No Device to connect with.");
                        }

                    } else {
                        App.writeBugLogW(tag, "Bluetooth is Off");

                    }

                }
                // An earlier scan found several bikes, so the tap opens the picker.
                if (multiCar) {
                    multiCar = false;
                    App.writeBugLogI(tag, "SelectBike click");
                    Intent intent = new Intent(MainActivity.this, SelectBike.class);
                    startActivity(intent);

                }
                // Request code 1 sends the user's answer to onActivityResult.
                if (turnBluetoothOn) {
                    turnBluetoothOn = false;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);

                }

            }
        });
        // init has already cleared isFirstOnce, so the stored agreement value decides whether the
        // dialog shows. It shows until that value is no longer "false".
        String agrment = sharedPref.readValue("agreement", "false");
        if (isFirstOnce || agrment.equals("false")) {
            Agreement();
        }

    }

    /**
     * Resets every static and instance flag to its start value, builds the helpers and status
     * views, and starts ConnectionHelper data collection if Bluetooth is on and the user has
     * agreed. The static fields are reset here because they keep their values across activity
     * instances.
     */
    void init() {
        reScan = false;
        multiCar = false;
        isEngineKill = false;
        isSecurity = false;
        setMode = false;
        turnBluetoothOn = false;
        isInactive = false;
        isFirstOnce = false;
        deviceHolder = null;
        connectedWith = null;
        isReceiverReg = false;
        notificationModel = new NotificationModel(this);
        makingConnectionWith = null;
        showConnecting = false;
        isDrawerFirst = false;

        // 170 is the averaging window that RssiResponse checks against.
        rssiValues = new int[170];
        outOfRangeCounter = 0;
        outOfRange = new int[300];

        rssi_count = 0;
        // The battery receiver is built here but registered only after a connection succeeds, in
        // ConnectionResponse case 2.
        mReceiver = new BatteryLevelbroadcast();
        // Sugar ORM must be initialised before BikeDTO.listAll or save is used anywhere on this
        // screen.
        SugarContext.init(this);
        tvStatus = findViewById(R.id.tv_Status);
        tvStatus.setClickable(false);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(MainActivity.this);
        new DeviceInstance(this);
        bikeKey = DeviceInstance.getInstance();
        // The constructor receives this activity, which implements ConnectionHelperListener;
        // decisions come back in connectionHelperCallback.
        connectionHelper = new ConnectionHelper(this);
        // The engine-kill button stays unclickable until a connection or the park button enables
        // it.
        DisableClick();
        isNavListner = false;
        sharedPref = new SharedPref(this);
        if (sharedPref != null) {
            // When showBtns is stored as "false", the lock/unlock row is hidden. onResume applies
            // this setting in both directions.
            String ButtonVisibilty = sharedPref.readValue("showBtns", "true");

            if (ButtonVisibilty.equals("false")) {
                layoutLockUnlock.setVisibility(View.GONE);
            }
        }

        DisableClick();


        ranges = new BluetoothDistance().getMaxRanges();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // dataCollector starts here only if Bluetooth is already on. Otherwise collection waits
        // for the enable request to return through onActivityResult.
        if (mBluetoothAdapter.isEnabled()) {

            // isFirstOnce was cleared above, so only the stored agreement gates collection here.
            // Without agreement, the agreement dialog's OK button starts it instead.
            String isAgreed = sharedPref.readValue("agreement", "false");
            if (!isFirstOnce && !isAgreed.equals("false"))
                connectionHelper.dataCollector();
        }
    }

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Code 1 is the Bluetooth enable request from the status tap or from the Bluetooth-off
     * receiver. Accepting starts data collection unless isFirstOnce is set. Declining shows status
     * 5, which arms turnBluetoothOn again so a later tap can ask once more.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                App.writeBugLogI(tag, "Bluetooth req accepted");
                if (!isFirstOnce)
                    connectionHelper.dataCollector();
            } else if (resultCode == RESULT_CANCELED) {
                App.writeBugLogI(tag, "Bluetooth req declined");
                setBottomBarStatus(5);
            }

        }

    }


    @Override
    public void onBackPressed() {
        App.writeBugLogI(tag, "Back Pressed");
        // Sends the task to the background instead of finishing, so the back key does not destroy
        // this activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on every return to the screen. It shows the Bluetooth-off status if needed, re-applies
     * button visibility, and then either re-attaches to the live connection or starts connecting
     * to a handed-in device.
     */
    @Override
    protected void onResume() {
        isInactive = false;


        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            setBottomBarStatus(5);
        }
        if (sharedPref != null) {
            String ButtonVisibilty = sharedPref.readValue("showBtns", "true");

            if (ButtonVisibilty.equals("false")) {
                layoutLockUnlock.setVisibility(View.GONE);
            } else {
                layoutLockUnlock.setVisibility(View.VISIBLE);
            }
        }
        // With a live connection, bikeKey's listener is pointed back at this activity. The
        // device's security value is replayed as code 11 or 10 so isSecurity matches it.
        if (connectedWith != null) {
            bikeKey.initListener(this);
            if (bikeKey.getSecurityValue()) {
                App.writeBugLogD(tag, "onResume getSecurityValue ok");
                OperationsResponse(11);
            } else {
                App.writeBugLogD(tag, "onResume getSecurityValue !ok");
                OperationsResponse(10);
            }
        } else {
            // deviceHolder is cleared after use, so a later resume does not start the same
            // connection again.
            if (deviceHolder != null) {
                showConnecting = true;
                bleDevice = deviceHolder;
                connectionHelper.updateData();
                connectionHelper.decideForConnection(true, true, bleDevice);
                deviceHolder = null;
            }
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Marking the screen inactive silences the Bluetooth-off prompt. The last known location is
     * also saved here.
     */
    @Override
    protected void onStop() {
        App.writeBugLogD(tag, "onStop");
        isInactive = true;
        getLocation();
        super.onStop();
    }

    /**
     * mBluetoothReceiver is registered unconditionally in onCreate. The battery receiver is
     * unregistered only if it is flagged, because unregistering an unregistered receiver throws
     * IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(mBluetoothReceiver);
        if (isReceiverReg) {
            isReceiverReg = false;
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Acts only on ACTION_DOWN and sends the opposite of isEngineKill. The drawable set here is a
     * first look; isEngineKill itself changes through OperationsResponse codes 8, 9 and 16.
     * Returning false leaves the touch event unconsumed.
     */
    @OnTouch(R.id.btn_engineKill)
    boolean onTouchEngineKill(View v, MotionEvent event) {
        App.writeBugLogI(tag, "Btn EngineKill click");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEngineKill) {
                    // deactive engine kill
                    btnEngineKill.setBackgroundResource(R.drawable.engine_deactive_disconnect);
                    bikeKey.MKEngineDeadOff();

                } else {
                    // active engine kill
                    btnEngineKill.setBackgroundResource(R.drawable.engine_active_disconnect);
                    bikeKey.MKEngineDeadOn();

                }
                break;
            case MotionEvent.ACTION_UP:

                break;
        }

        return false;
    }

    /**
     * The buttons are repainted when OperationsResponse reports 12 (locked) or 13 (unlocked), not
     * in this method.
     */
    @OnClick(R.id.btn_lock)
    void lockClick() {
        App.writeBugLogI(tag, "Btn Lock Click");
        bikeKey.MKLock();
    }

    @OnClick(R.id.btn_unlock)
    void unlockClick() {
        App.writeBugLogI(tag, "Btn Unlock Click");

        bikeKey.MKUnlock();

    }

    /**
     * Finds the saved bike whose MAC equals the stored lastConnected value and returns its regular
     * key. It returns "" when nothing was stored (default "0"), when no bikes are saved, or when
     * no MAC matches.
     */
    private String getLastConnectedRegularKey() {

        String lastDevMac = sharedPref.readValue("lastConnected", "0");
        if (!lastDevMac.equals("0")) {
            List<BikeDTO> devices = BikeDTO.listAll(BikeDTO.class);

            if (!devices.isEmpty()) {
                for (BikeDTO device : devices) {
                    String mac = device.getMac();
                    if (mac.equals(lastDevMac)) {
                        return device.getRK();
                    }
                }
            } else {
                // No connections yet (Empty List)
                return "";
            }
        } else {
            // This is first Connection
            return "";
        }

        return "";
    }

    @OnClick(R.id.btn_park)
    void parkClick() {
        App.writeBugLogI(tag, "Btn ParkLocation Click");

        // Makes the engine-kill button clickable before opening ParkLocation.
        EnableClick();
        Intent intent = new Intent(MainActivity.this, ParkLocation.class);

        startActivity(intent);


    }

    /**
     * Before a connection (isNavListner false), only about, share, buy, website and contact work;
     * other items show a snackbar. After a connection, keys, security and settings also require
     * connectedWith and do nothing without it. Returning false and checking menu_none leaves no
     * item highlighted.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (isNavListner) {
            if (id == R.id.nav_keys) {
                if (connectedWith != null)
                    startActivity(new Intent(MainActivity.this, KeysActivity.class));
            } else if (id == R.id.nav_scurity) {

                if (connectedWith != null)
                    startActivity(new Intent(MainActivity.this, Security.class));

            } else if (id == R.id.nav_about) {

                startActivity(new Intent(MainActivity.this, AboutUs.class));

            } else if (id == R.id.nav_selectBike) {
                shareCarClick();

            } else if (id == R.id.nav_settings) {
                if (connectedWith != null) {
                    // Settings receives the firmware, device code and model from the connected
                    // device's info.
                    DeviceInfoDTO deviceInfo = bikeKey.getDeviceInfo();
                    Intent intent = new Intent(MainActivity.this, DeviceSettings.class);
                    intent.putExtra("firmware", deviceInfo.getFirmware());
                    intent.putExtra("deviceCode", deviceInfo.getDeviceCode());
                    intent.putExtra("model", deviceInfo.getModel());
                    startActivity(intent);
                }

            } else if (id == R.id.nav_buy) {
                buyDevice();
            } else if (id == R.id.nav_website) {
                visitPage();
            } else if (id == R.id.nav_contact) {
                contactUs();
            }
        } else {
            if (id == R.id.nav_about) {

                startActivity(new Intent(MainActivity.this, AboutUs.class));

            } else if (id == R.id.nav_selectBike) {

                shareCarClick();


            } else if (id == R.id.nav_buy) {

                buyDevice();


            } else if (id == R.id.nav_website) {

                visitPage();


            } else if (id == R.id.nav_contact) {

                contactUs();


            } else {
                Snackbar.make(findViewById(android.R.id.content), "You're not connected with any device!", Snackbar.LENGTH_LONG).show();
            }
        }
        navigationView.setCheckedItem(R.id.menu_none);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Builds a plain-text share containing the pairing line, the connected bike's regular key and
     * a maps link to the saved parking spot.
     */
    private void shareCarClick() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String subject = "Bike Key Share";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String lat = sharedPref.readValue("latitude", "0.00");
        String lng = sharedPref.readValue("longitude", "0.00");
        // Each optional line can be left out: the key when not connected, and the link when either
        // coordinate still equals the "0.00" default. For example, a stored latitude with a
        // default longitude drops the link.
        String body = "Pairing Pin: 123456 \n"
                + ((connectedWith != null) ? ("Regular Key: " + connectedWith.getRK() + "\n") : "")
                + ((!lat.equals("0.00") && !lng.equals("0.00")) ? ("Parked Location: https://maps.google.com/maps?q=" + lat + "," + lng) : "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(sendIntent, "Vendor BikeKey"));
    }

    /**
     * DisableClick and EnableClick change only clickability. setBottomBarStatus changes the
     * enabled state separately.
     */
    public void DisableClick() {

        btnEngineKill.setClickable(false);

    }

    public void EnableClick() {

        btnEngineKill.setClickable(true);

    }

    /**
     * Runs on a confirmed connection: it opens the full drawer menu, makes engine kill clickable
     * and refreshes the stored location.
     */
    public void AfterConnectionEstablish() {
        setMode = false;
        isDrawerFirst = false;
        isNavListner = true;
        btnEngineKill.setClickable(true);
        getLocation();

    }

    /**
     * Maps a status code to the status bar's color, text and clickability, and arms the tap flags:
     * 2 and 4 arm reScan, 5 arms turnBluetoothOn, 6 arms multiCar. Each case posts its work to the
     * UI thread. Codes outside 0 to 10 do nothing.
     */
    public void setBottomBarStatus(int status) {
        switch (status) {
            case 0:
                // SET Scanning
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnEngineKill.setEnabled(false);
                        tvStatus.setClickable(false);
                        tvStatus.setBackgroundColor(getResources().getColor(R.color.grey_400));
                        tvStatus.setText("Searching...");
                    }
                });

                break;
            case 1:
                // SET  Connected

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        btnEngineKill.setEnabled(true);
                        tvStatus.setClickable(false);
                        EnableClick();
                        tvStatus.setBackgroundColor(getResources().getColor(R.color.connected_color));
                        tvStatus.setText("Connected");

                    }
                });

                break;
            case 2:
                // SET disconnected
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // reScan makes the next tap retry bleDevice.
                        reScan = true;
                        DisableClick();
                        tvStatus.setClickable(true);
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_disconnect));
                        tvStatus.setBackgroundColor(getResources().getColor(R.color.searching_disconnected));
                        tvStatus.setText("Disconnected. Tap to try again.");
                        btnEngineKill.setBackgroundResource(R.drawable.engine_deactive_disconnect);


                    }
                });
                break;
            case 3:
                // SET Connecting ...
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tvStatus.setClickable(false);
                        tvStatus.setBackgroundColor(getResources().getColor(R.color.Gray));
                        tvStatus.setText("Connecting...");


                    }
                });

                break;
            case 4:
                // SET no device SCAN again
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reScan = true;
                        btnEngineKill.setEnabled(false);
                        tvStatus.setClickable(true);
                        tvStatus.setBackgroundColor(getResources().getColor(R.color.FireBrick));
                        tvStatus.setText("No Device Found! Tap to scan again.");
                    }
                });

                break;
            case 5:
                // SET bluetooth is off, tap to turn it on
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing reScan and multiCar means a tap here only requests Bluetooth.
                        turnBluetoothOn = true;
                        reScan = false;
                        multiCar = false;
                        btnEngineKill.setEnabled(false);
                        tvStatus.setClickable(true);
                        tvStatus.setBackgroundColor(getResources().getColor(R.color.FireBrick));
                        tvStatus.setText("Bluetooth is Off. Tap to turn it On");
                    }
                });

                break;
            case 6:
                // SET multiple cars found
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnEngineKill.setEnabled(false);
                        tvStatus.setClickable(true);
                        multiCar = true;
                        tvStatus.setBackgroundColor(getResources().getColor(R.color.loginBtn));
                        tvStatus.setText("Multiple Cars Found! Tap to Select");

                    }
                });

                break;
            case 7:
                // SET verifying connection
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tvStatus.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                        tvStatus.setText("Verifying Connection...");

                    }
                });

                break;
            case 8:
                // SET regular key invalid
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tvStatus.setBackgroundColor(getResources().getColor(R.color.FireBrick));
                        tvStatus.setText("Regular Key Invalid");

                    }
                });

                break;
            case 9:
                // SET connecting with previous bike
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tvStatus.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                        tvStatus.setText("Connecting with previous bike");

                    }
                });

                break;
            case 10:
                // SET re-trying
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tvStatus.setBackgroundColor(getResources().getColor(R.color.DodgerBlue));
                        tvStatus.setText("Re-Trying");

                    }
                });

                break;
        }
    }


    /**
     * Saves the last known coordinates as strings under latitude and longitude, which
     * shareCarClick reads. A null location keeps the old values. Without fine location permission,
     * it requests that permission with code 99 instead.
     */
    public void getLocation() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                App.writeBugLogI("Location: ", location.getLatitude() + ", " + location.getLongitude());
                                sharedPref.writeValue("latitude", String.valueOf(location.getLatitude()));
                                sharedPref.writeValue("longitude", String.valueOf(location.getLongitude()));
                            }
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    99);
        }
    }


    /**
     * Requests fine location only when neither fine nor coarse is granted, and returns true when
     * it asked. With coarse alone granted, it asks nothing and returns false.
     */
    public boolean requestPermission() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);

            return true;
        }
        return false;
    }


    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK stores agreement "true", which
     * lets onCreate and init skip the dialog on later launches.
     */
    public void Agreement() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                View viewInflated = getLayoutInflater().inflate(R.layout.alert_dialog_ble, null);

                TextView alert = viewInflated.findViewById(R.id.tv_alert);
                Button okbtn = viewInflated.findViewById(R.id.ok_btn);
                builder.setCancelable(false);
                builder.setView(viewInflated);

                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
                okbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // okay selected
                        sharedPref.writeValue("agreement", "true");
                        isFirstOnce = false;
                        dialog.dismiss();
                        // On first run, data collection starts here, because init skipped it
                        // before the user agreed.
                        connectionHelper.dataCollector();
                    }
                });

            }
        });


    }

    /**
     * Reacts only to STATE_OFF. While the screen is not stopped, it shows status 5 and requests
     * enabling with code 1. A missing state extra gives ERROR, which matches no case.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {

                    case BluetoothAdapter.STATE_OFF:
                        App.writeBugLogW(tag, "Bluetooth is Off");
                        if (!isInactive) {
                            setBottomBarStatus(5);

                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 1);

                        }
                        break;

                }
            }
        }
    };

    /**
     * Acts on ConnectionHelper's decision code: 0 opens the bike picker, 1 saves and connects to a
     * new bike, 2 connects to a known bike, 3 starts a scan, 4 shows an error toast. The
     * showConnecting parameter shadows the field, which is why case 1 writes this.showConnecting.
     */
    @Override
    public void connectionHelperCallback(int what, BikeDTO bikeDTO, BluetoothDevice device, boolean showScanStatus, boolean showConnecting) {
        switch (what) {
            case 0:
                // multiple bikes found
                startActivity(new Intent(this, SelectBike.class));
                break;
            case 1:
                // connect with a new bike

                BikeDTO bike = new BikeDTO(device.getAddress(), device.getName(), "1010", "1010", "true");
                // The new bike is saved with default keys before connecting. regularKey below is
                // taken from it, and isNewBike makes ConnectionResponse use getNewRegCar.
                bike.save();
                this.showConnecting = true;
                makingConnectionWith = bike;
                isNewBike = true;
                bleDevice = device;
                regularKey = bike.getRK();
                // The regularKey set just above is the one that ConnectionResponse case 1 sends
                // for checking.
                bikeKey.ConnectWithBK(bleDevice, false);

                break;
            case 2:
                // connect with a known bike
                setBottomBarStatus(9);

                // A known bike with no stored key falls back to the same default key that new
                // bikes get.
                regularKey = bikeDTO.getRK();
                if (regularKey == null) {
                    regularKey = "1010";
                }
                makingConnectionWith = bikeDTO;
                isNewBike = false;
                bleDevice = device;
                bikeKey.ConnectWithBK(bleDevice, false);

                break;
            case 3:
                // scan for device
                connectionHelper.decideForConnection(false, false, null);
                break;
            case 4:
                Toast.makeText(this, "Error> ConnectionHelper", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Handles device operation codes: 8 and 9 set the engine-kill state, 10 and 11 the security
     * flag, 16 clears both after a disconnect, 0 starts key re-entry, 1 and 3 call BKStatus, 12
     * and 13 show the lock state. Code 2 and unlisted codes change nothing.
     */
    @Override
    public void OperationsResponse(int state) {
        switch (state) {

            // Code 8 sets isEngineKill, so the next engine touch sends MKEngineDeadOff.
            case 8:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnEngineKill.setBackgroundResource(R.drawable.engine_deactive);
                        isEngineKill = true;

                    }
                });
                break;
            // Code 9 clears isEngineKill, so the next engine touch sends MKEngineDeadOn.
            case 9:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        btnEngineKill.setBackgroundResource(R.drawable.engine_active);
                        isEngineKill = false;

                    }
                });
                break;
            // isSecurity gates both branches of batteryLevelAlert.
            case 10:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        isSecurity = false;

                    }
                });
                break;
            case 11:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        isSecurity = true;

                    }
                });
                break;
            case 16:
                // device disconnected
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnEngineKill.setBackgroundResource(R.drawable.engine_deactive);
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_disconnect));
                        isSecurity = false;
                        isEngineKill = false;

                    }
                });
                break;

            // A failed key shows status 8 and opens a dialog to type a new key, which runs
            // CheckRegularKey again.
            case 0:
                // regular key failed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBottomBarStatus(8);
                        dialogRegularKey();

                    }
                });
                break;
            case 1:
                // regular key passed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bikeKey.BKStatus();

                    }
                });
                break;
            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bikeKey.BKStatus();

                    }
                });
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                    }
                });
                break;
            case 12:
                // locked
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLock = true;
                        btnLock.setBackgroundResource(R.drawable.ic_lock_press);
                        btnUnlock.setBackgroundResource(R.drawable.ic_unlock_unpress);

                    }
                });
                break;
            case 13:
                // unlocked
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLock = false;
                        btnLock.setBackgroundResource(R.drawable.ic_lock_unpress);
                        btnUnlock.setBackgroundResource(R.drawable.ic_unlock_press);

                    }
                });
                break;
        }
    }

    /**
     * state: 0 = disconnected, 1 = link up and the regular key must be checked, 2 = connected.
     * macAddress is stored as "lastConnected" and compared with BikeDTO MACs elsewhere.
     */
    @Override
    public void ConnectionResponse(int state, String macAddress) {
        // Case 0 resets the connection state, case 1 sends the key check, and case 2 records the
        // bike and starts battery and RSSI monitoring.
        switch (state) {
            case 0:
                // disconnected
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The disconnected icon keeps the last known engine-kill state.
                        if (isEngineKill) {
                            btnEngineKill.setBackgroundResource(R.drawable.engine_active_disconnect);
                        } else
                            btnEngineKill.setBackgroundResource(R.drawable.engine_deactive_disconnect);
                        getLocation();
                        // Clearing connectedWith stops setRssi from repainting and
                        // batteryLevelAlert from acting.
                        connectedWith = null;
                        if (isReceiverReg) {
                            isReceiverReg = false;
                            unregisterReceiver(mReceiver);
                        }

                        // Status 2 arms reScan, so a tap on the status bar retries the connection.
                        setBottomBarStatus(2);

                    }
                });
                break;
            case 1:
                // connecting
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // showConnecting is true for new bikes and for handed-in devices, which
                        // show "Connecting..."; other known bikes show the previous-bike text.
                        if (showConnecting)
                            setBottomBarStatus(3);
                        else
                            setBottomBarStatus(9);

                        // regularKey comes from connectionHelperCallback or dialogRegularKey. The
                        // outcome comes back as OperationsResponse code 0 or 1.
                        bikeKey.CheckRegularKey(regularKey);

                    }
                });
                break;
            case 2:
                // connected
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        sharedPref.writeValue("lastConnected", macAddress);

                        final BikeDTO bike;

                        // New bikes also receive MKEngineDeadTimer(12) on their first connect.
                        if (isNewBike) {
                            bike = connectionHelper.getNewRegCar(macAddress);
                            bikeKey.MKEngineDeadTimer(12);
                        } else
                            bike = connectionHelper.getMakingConnectionWith(macAddress);

                        // Setting connectedWith enables setRssi repainting, battery alerts and the
                        // device-only drawer items.
                        connectedWith = bike;

                        AfterConnectionEstablish();

                        btnEngineKill.setEnabled(true);
                        tvStatus.setClickable(false);
                        EnableClick();
                        isReceiverReg = true;
                        // Battery alerts reach batteryLevelAlert only while this receiver is
                        // registered, which is from connect to disconnect or to onDestroy.
                        registerReceiver(mReceiver,
                                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        // RSSI registration is made only after the link is confirmed and the
                        // status shows Connected.
                        bikeKey.RegisterRssi();

                        tvStatus.setBackgroundColor(getResources().getColor(R.color.connected_color));
                        tvStatus.setText("Connected");

                        // The Handler is created inside this UI-thread Runnable, so the
                        // auto-unlock check runs on the UI thread 200 ms later and reads the
                        // autoUnlock setting at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (sharedPref.readValue("autoUnlock", "false").equals("true")) {
                                    bikeKey.MKUnlock();
                                }
                            }
                        }, 200);


                    }
                });
                break;

        }
    }

    /**
     * Asks for a 4-digit numeric key. A valid entry is saved on makingConnectionWith and checked
     * again; anything else just closes the dialog with a snackbar. It relies on
     * makingConnectionWith having been set by connectionHelperCallback case 1 or 2.
     */
    public void dialogRegularKey() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                View viewInflated = getLayoutInflater().inflate(R.layout.dialog_single_key, null);
                TextView title = viewInflated.findViewById(R.id.title_singleKeyInput);
                title.setText("Enter Regular Key");
                final EditText inputkey = viewInflated.findViewById(R.id.et_singleKey);
                inputkey.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                inputkey.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputkey.setHint("Regular Key");

                Button done = viewInflated.findViewById(R.id.btnDone_singleKeyInput);
                Button cancle = viewInflated.findViewById(R.id.btnCancle_singleKeyInput);

                alert.setView(viewInflated);
                final AlertDialog dialog = alert.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();

                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String key = inputkey.getText().toString();
                        // Only a 4-character entry passes. For example, "12" is rejected and
                        // closes the dialog without a new check.
                        if (!key.equals("") && key.length() == 4) {
                            regularKey = key;
                            makingConnectionWith.setRK(regularKey);
                            makingConnectionWith.save();
                            bikeKey.CheckRegularKey(regularKey);
                            dialog.dismiss();
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "Error: Wrong Key Input!", Snackbar.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }
                });
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Snackbar.make(findViewById(android.R.id.content), "Error: Key not inserted", Snackbar.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
            }
        });
    }


    // Averages RSSI samples and updates the signal indicator

    @Override
    public void RssiResponse(int rssi) {

        // Filter rssi
        if (outOfRange[0] == 0)
            outOfRange[outOfRangeCounter++] = rssi;
        // Samples fill slots 0 to 169, and a count of 170 marks a full window.
        if (rssi_count < 170) {
            rssiValues[rssi_count++] = rssi;
        } else if (rssi_count == 170) {
            int old_rssi = average_rssi;
            int sum = 0;
            for (int x = 0; x < rssi_count; x++) {
                sum = sum + rssiValues[x];
            }
            // Integer division truncates toward zero; for example, a sum of -10285 gives -60
            // rather than -60.5.
            average_rssi = (sum / 170);
            // With no previous average, the new average is used unchanged.
            if (old_rssi == 0) {
                old_rssi = average_rssi;
            }

            // Only a drop of more than 9 is softened. For example, old -60 and new -75 give a
            // change of 15, halved to 7, so -68 is shown. A drop to -68 (change 8), or any rise,
            // passes unchanged.
            if (old_rssi > average_rssi) {
                int change = (average_rssi - old_rssi);
                if (change < 0) {
                    change = change * -1;
                }
                if (change > 9) {
                    change = change / 2;
                    average_rssi = average_rssi + change;
                }
            }
            // Resetting the count makes the next 170 samples overwrite the window from slot 0.
            rssi_count = 0;
            setRssi(average_rssi);

        }

    }

    /**
     * Picks one of six signal icons by testing ranges from index 0 downward. Pairs of indexes
     * share an icon: 0–1 five bars, 2–3 four, 4–5 three, 6–7 two, 8–9 one, 10 disconnect. Index 0
     * uses > and the rest use >=. A value below ranges[10], or no connection, leaves the icon
     * unchanged.
     */
    public void setRssi(final int rssi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (connectedWith != null) {

                    if (rssi > ranges[0]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_five));

                    } else if (rssi >= ranges[1]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_five));
                    } else if (rssi >= ranges[2]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_four));

                    } else if (rssi >= ranges[3]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_four));

                    } else if (rssi >= ranges[4]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_three));

                    } else if (rssi >= ranges[5]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_three));

                    } else if (rssi >= ranges[6]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_two));

                    } else if (rssi >= ranges[7]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_two));

                    } else if (rssi >= ranges[8]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_one));

                    } else if (rssi >= ranges[9]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_one));

                    } else if (rssi >= ranges[10]) {
                        signals.setImageDrawable(getResources().getDrawable(R.drawable.btn_indicators_disconnect));

                    }
                }

            }
        });
    }

    /**
     * Each dialog button starts its own intent. Only the email button checks resolveActivity
     * before launching.
     */
    private void contactUs() {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        View viewInflated = getLayoutInflater().inflate(R.layout.dialoge_contact, null);

        Button email = viewInflated.findViewById(R.id.btnEmail);
        Button call = viewInflated.findViewById(R.id.btnCall);
        Button whatssapp = viewInflated.findViewById(R.id.btnWhatsapp);
        Button msg = viewInflated.findViewById(R.id.btnMsg);


        alert.setView(viewInflated);
        final AlertDialog dialog = alert.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                        "tel", "+920000000000", null));
                startActivity(intent);
            }
        });
        whatssapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("smsto: +920000000000");
                Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                i.putExtra("sms_body", "Car Key Security");
                // setPackage limits the smsto intent to one messaging app's package.
                i.setPackage("com.whatsapp");
                startActivity(i);
            }
        });
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", "00000000000");
                startActivity(intent);
            }
        });
    }

    private void visitPage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/")));
    }

    private void buyDevice() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/buy/")));
    }

    /***
     * Battery level alert listener
     * 0: battery is below 20%, notify if engine deactivation on disconnect is on
     * any other value: turn engine deactivation on disconnect off
     */
    @Override
    public void batteryLevelAlert(int batReceived) {
        // Both branches act only while connected and while isSecurity is true; isSecurity follows
        // the device's security state from OperationsResponse codes 10 and 11.
        switch (batReceived) {
            case 0:
                // alert
                if (connectedWith != null) {
                    if (isSecurity) {
                        notificationModel.createNotification("Battery level is less then 20%. And auto Engine Deactive on Disconnect is on.");
                    }
                }
                break;
            default:

                if (connectedWith != null) {
                    if (isSecurity) {
                        bikeKey.MKAutoEngineDeadOff();
                        notificationModel.createNotification("Turning Engine Deactive on Disconnect OFF, to avoid trouble.");
                    }
                }
                break;
        }
    }
}

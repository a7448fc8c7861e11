/*
 * Builds the security settings screen and registers itself as the listener on the shared device
 * object. While finding the widgets it restores every switch and the timer slider from the device
 * and SharedPref. Only after that does onCreate attach the listeners, so restoring never fires
 * them and sends no command. The connection, operations and RSSI callbacks are empty. The screen
 * finishes whenever it is stopped.
 */
package com.elsatec.carchabis.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.carchabis.ConnectionResponseListener;
import com.example.carchabis.OperationsResponseListener;
import com.example.carchabis.ElsatecCCS;
import com.example.carchabis.RssiResponseListner;
import com.kyleduo.switchbutton.SwitchButton;
import com.elsatec.carchabis.DeviceInstance;
import com.elsatec.carchabis.R;
import com.elsatec.carchabis.SharedPref;
import com.xw.repo.BubbleSeekBar;

/**
 * Security settings. Engine kill, its timer and auto lock go to the device through the shared
 * ElsatecCCS instance; auto unlock and lock/unlock button visibility are only stored in
 * SharedPref.
 */
public class Security extends AppCompatActivity implements ConnectionResponseListener, OperationsResponseListener, RssiResponseListner {

    private SwitchButton switchSecurity;
    private ElsatecCCS bikeKey;
    /**
     * Holds progress / 10, set when the slider is released and sent when it settles.
     */
    private int EngineKillTimer;
    TextView toolbarTitle;
    SharedPref sharedPref;
    private SwitchButton swithAutolock;
    private SwitchButton swithAutoUlock;
    private SwitchButton switchLayoutLockUnlock;
    private Context context;
    /**
     * Log tag passed to App.writeBugLogD.
     */
    String tag = "Security";
    BubbleSeekBar seekBarEngineKillTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scurity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.ThemeColor));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ThemeColor));
        }
        // Listeners are attached after this call so that restoreState's setChecked and setProgress
        // do not send anything to the device.
        intilizeWidgtes();
        switchSecurity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Each toggle sends its command at once, with no confirmation step.
                    bikeKey.MKAutoEngineDeadOn();
                } else {
                    bikeKey.MKAutoEngineDeadOff();
                }
            }
        });
        seekBarEngineKillTimer.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // Integer division: progress 35 gives 3 and progress 9 gives 0.
                EngineKillTimer = progress / 10;
            }

            // Sends whatever EngineKillTimer last held, so it relies on getProgressOnActionUp
            // having updated it first.
            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // Sends EngineKillTimer + 9 (0x0a - 1), for example 3 becomes 12. MKEngineDeadTimer
                // takes 10 to 19 only, so EngineKillTimer 0 (progress below 10) changes nothing.
                bikeKey.MKEngineDeadTimer(EngineKillTimer - 1 + 0x0a);
            }
        });
        swithAutolock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    bikeKey.MKAutoLockOn();
                } else {
                    bikeKey.MKAutoLockOff();
                }
            }
        });
        swithAutoUlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    // Stored as the strings "true" and "false", and restoreState compares against
                    // "true" exactly.
                    sharedPref.writeValue("autoUnlock", "true");
                } else {
                    sharedPref.writeValue("autoUnlock", "false");
                }
            }
        });
        switchLayoutLockUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // This only stores the choice; nothing else in this class reads "showBtns".
                    sharedPref.writeValue("showBtns", "true");
                } else {
                    sharedPref.writeValue("showBtns", "false");
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // finish is followed by super, so the home item still reaches the default handling.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void intilizeWidgtes() {
        toolbarTitle = findViewById(R.id.toolbar_title);
        seekBarEngineKillTimer = findViewById(R.id.SecurityTimmer);
        swithAutolock = findViewById(R.id.switch_autolock);
        swithAutoUlock = findViewById(R.id.switch_autounlock);
        switchLayoutLockUnlock = findViewById(R.id.switch_lock_unlock_btns);
        // Reset on each creation, so a settle event without a prior release would send 0 - 1 + 10
        // = 9.
        EngineKillTimer = 0x00;
        context = getApplicationContext();
        sharedPref = new SharedPref(context);
        Toolbar toolbar = findViewById(R.id.Toolbar_Top);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Security");
        switchSecurity = findViewById(R.id.switch_security);
        // The device object is shared, and initListener(this) routes its callbacks to this
        // activity's empty handlers.
        bikeKey = DeviceInstance.getInstance();
        bikeKey.initListener(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Runs last because it needs bikeKey and sharedPref, which are set above.
        restoreState();
    }


    private void restoreState() {

        // Only "true" checks these two switches; any other value leaves the layout default rather
        // than setting them to false.
        String showBtns = sharedPref.readValue("showBtns", "false");
        if (showBtns.equals("true")) {
            switchLayoutLockUnlock.setChecked(true);
        }
        String auto = sharedPref.readValue("autoUnlock", "false");
        if (auto.equals("true")) {
            swithAutoUlock.setChecked(true);
        }

        // The timer comes back as a String and is parsed as a float for the slider, so a value
        // that is not numeric throws here.
        String time = bikeKey.MKGetTimer(1);
        swithAutolock.setChecked(bikeKey.isAutoLock());
        seekBarEngineKillTimer.setProgress(Float.parseFloat(time));
        App.writeBugLogD(tag, "Time value: " + time);
        // Unlike the stored switches, this one is set explicitly both ways from the device's
        // value.
        if (bikeKey.getSecurityValue()) {
            switchSecurity.setChecked(true);
        } else {
            switchSecurity.setChecked(false);
        }
    }

    @Override
    public void ConnectionResponse(int state, String macAddress) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means leaving the screen discards it, and the next visit restores
        // state again.
        finish();
    }

    @Override
    public void OperationsResponse(int command) {

    }

    @Override
    public void RssiResponse(int Rssi) {

    }
}

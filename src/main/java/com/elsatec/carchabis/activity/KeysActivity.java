/*
 * Lets the user replace the regular or master key of the shared device object in two round trips:
 * the button handler checks the inputs and asks for a master-key check, and OperationsResponse
 * carries on from the device's answers. The new key waits in the newKey field between the click
 * and those answers, and is written to MainActivity.connectedWith only after the device reports
 * success. The activity hands itself to the device object in onCreate and finishes whenever it
 * stops.
 */
package com.elsatec.carchabis.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.carchabis.ConnectionResponseListener;
import com.example.carchabis.ElsatecCCS;
import com.example.carchabis.OperationsResponseListener;
import com.example.carchabis.RssiResponseListner;
import com.elsatec.carchabis.DeviceInstance;
import com.elsatec.carchabis.R;

/**
 * Changes the connected key's regular or master key: the master key is checked first
 * (OperationsResponse 3 or 2), then the new key is sent (4/5 regular, 6/7 master) and, once the
 * key accepts it, saved to the connected bike.
 */
public class KeysActivity extends AppCompatActivity implements ConnectionResponseListener, OperationsResponseListener, RssiResponseListner {

    /**
     * The object DeviceInstance holds, so this screen works on the same instance the other screens
     * get; onCreate passes this activity to its initListener.
     */
    private ElsatecCCS bikeKey;
    private EditText etMasterKey;
    private EditText etNewKey;
    private RadioButton rbRegularKey;
    /**
     * Key typed at the last click; cases 3, 4 and 6 of OperationsResponse read it, so a second
     * click before the answers arrive replaces the key those cases use.
     */
    private String newKey;
    String tag = "KeysActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keys);
        // Bar colours are set only from API 22 (LOLLIPOP_MR1) up; the status bar colour takes
        // effect only once FLAG_TRANSLUCENT_STATUS is cleared, hence the clear before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.ThemeColor));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.ThemeColor));
        }
        Toolbar toolbar = findViewById(R.id.Toolbar_Top);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Keys");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        etMasterKey = findViewById(R.id.et_masterKey);
        etNewKey = findViewById(R.id.et_newKey);
        rbRegularKey = findViewById(R.id.rb_regularKey);
        bikeKey = DeviceInstance.getInstance();
        // Passed before the button handler exists, so no request can be sent before this activity
        // is handed over.
        bikeKey.initListener(this);

        Button change = findViewById(R.id.btn_changeKey);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String masterKey = etMasterKey.getText().toString();
                newKey = etNewKey.getText().toString();
                // Both inputs must be exactly four characters: "123" or "12345" shows the
                // wrong-input message and sends nothing; the characters themselves are not checked
                // here.
                if (masterKey.length() == 4 && newKey.length() == 4) {
                    App.writeBugLogI(tag, "Key change requested");
                    // The second argument is "1" with the regular-key button checked, otherwise
                    // "2"; the click returns at once and the result arrives later through
                    // OperationsResponse.
                    bikeKey.MKCheckMasterKeyForKeyChange(masterKey, rbRegularKey.isChecked() ? "1" : "2");
                } else {
                    showMessage("Error: Wrong Key Input!");
                }
            }
        });
    }

    /**
     * Posts through runOnUiThread so OperationsResponse can call it whatever thread it runs on.
     */
    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // android.R.id.content is the activity's root content view, which gives the
                // Snackbar a parent to attach to.
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void OperationsResponse(int command) {
        // Codes outside 2 to 7 match no case and are ignored.
        switch (command) {
            case 2:
                showMessage("Master Key Invalid");
                break;
            // The radio button is read again here rather than remembered from the click, so
            // switching it while the check runs changes which key is replaced.
            case 3:
                // Master key confirmed: the key now takes the new one.
                if (rbRegularKey.isChecked()) {
                    bikeKey.ChangeRegularKey(newKey);
                } else {
                    bikeKey.ChangeMasterKey(newKey);
                }
                break;
            case 4:
                // The stored bike changes only after the device confirms; connectedWith is used
                // without a null check, so this path needs a connected bike, and save persists the
                // new RK.
                MainActivity.connectedWith.setRK(newKey);
                MainActivity.connectedWith.save();
                showMessage("Regular Key Changed");
                break;
            case 5:
                showMessage("Regular Key Change Failed");
                break;
            case 6:
                // Same as case 4, for the master key field.
                MainActivity.connectedWith.setMK(newKey);
                MainActivity.connectedWith.save();
                showMessage("Master Key Changed");
                break;
            case 7:
                showMessage("Master Key Change Failed");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means leaving the screen discards it; coming back builds a new
        // KeysActivity with empty fields and a fresh initListener call.
        finish();
    }

    /**
     * Connection and RSSI events are required by the interfaces but ignored on this screen.
     */
    @Override
    public void ConnectionResponse(int state, String macAddress) {

    }

    @Override
    public void RssiResponse(int Rssi) {

    }
}

/*
 * Read-only screen that prints three string extras named "model", "firmware" and "deviceCode"
 * under a toolbar titled Settings whose up arrow closes it; nothing is stored or sent back.
 */
package com.elsatec.carchabis.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elsatec.carchabis.R;

/**
 * Shows the key's firmware, device code and model that MainActivity passes as extras.
 */
public class DeviceSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain Toolbar_Top, toolbar_title, tv_model, tv_firmware and
        // tv_deviceCode, since each lookup is used without a null check; a missing extra comes
        // back null and prints as "null".
        setContentView(R.layout.activity_device_settings);
        Toolbar toolbar = findViewById(R.id.Toolbar_Top);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Settings");
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the toolbar options are set only when an action
        // bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ((TextView) findViewById(R.id.tv_model)).setText("Model: " + getIntent().getStringExtra("model"));
        ((TextView) findViewById(R.id.tv_firmware)).setText("Firmware: " + getIntent().getStringExtra("firmware"));
        ((TextView) findViewById(R.id.tv_deviceCode)).setText("Device code: " + getIntent().getStringExtra("deviceCode"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing on the up arrow returns to the caller; the item still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Screen that only shows a title in a custom toolbar and offers an up arrow that closes it; it
 * keeps no state.
 */
package com.elsatec.carchabis.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.elsatec.carchabis.R;

/**
 * Shows the app's name and what it does.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.Toolbar_Top);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("About");
        // The toolbar's own title is switched off below, so "About" shows only through the
        // toolbar_title TextView set above.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home; finish returns to whichever activity started
        // this one, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows the terms-of-use layout with the app's options menu. It keeps the shared
 * AppState.isActivityVisible flag in step with the foreground state: true after onResume, false
 * after onPause. Back navigation clears the stack down to the main screen.
 */
package com.jalveza.datingapp.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jalveza.datingapp.R;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.util.AppUtils;

public class Activity_Condiciones_Uso extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Back goes to the main screen instead of the previous one.
        Intent intent = new Intent(this, Activity_Principal.class);
        // CLEAR_TOP brings an existing main-screen instance forward and drops the activities above
        // it; finish() then closes this screen, so Back never returns here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The custom transition is applied only on Lollipop (API 21) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        super.onCreate(bundle);
        setContentView(R.layout.layout_condiciones_uso);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu choice goes to AppUtils.handleOptionsItem, and returning true marks the event
        // as consumed.
        AppUtils.handleOptionsItem(item.getItemId(), this);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            AppState.isActivityVisible = false;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.isActivityVisible = true;
    }
}

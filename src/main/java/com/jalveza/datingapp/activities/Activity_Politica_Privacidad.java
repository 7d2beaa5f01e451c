/*
 * Shows the layout_politica_privacidad screen with the shared options menu, and keeps the static
 * AppState.isActivityVisible flag true while it is resumed and false once paused.
 */
package com.jalveza.datingapp.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

@SuppressWarnings("ConstantConditions")

public class Activity_Politica_Privacidad extends AppCompatActivity {
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Activity_Politica_Privacidad.this, Activity_Principal.class);
		// CLEAR_TOP makes an existing Activity_Principal in the task come forward with the
		// activities above it cleared, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Activity_Politica_Privacidad.this.startActivity(intent);
		Activity_Politica_Privacidad.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom enter/exit animation is only applied on Lollipop and newer, before
		// super.onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_politica_privacidad);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every menu item is handed to AppUtils.handleOptionsItem, and true is returned whatever
		// the helper did, so the event always counts as consumed.
		AppUtils.handleOptionsItem(item.getItemId(), Activity_Politica_Privacidad.this);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			AppState.isActivityVisible = false;
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.isActivityVisible = true;
	}
}

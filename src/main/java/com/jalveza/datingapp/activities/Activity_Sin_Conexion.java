/*
 * Shows a no-connection message, with a wifi-off icon drawn as the background of the screen's
 * LinearLayout; back simply closes the screen.
 */
package com.jalveza.datingapp.activities;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;

@SuppressWarnings({"CanBeFinal", "ConstantConditions"})

public class Activity_Sin_Conexion extends AppCompatActivity {
	@Override
	public void onBackPressed() {
		// Only finish is called, so whatever activity lies below in the task becomes visible
		// again.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sin_conexion);
		final Typeface typefaceRobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		final TextView noConexionTextView = (TextView) findViewById(R.id.Layout_sin_conexion_TextView_NO_HAY_CONEXION);
		noConexionTextView.setTypeface(typefaceRobotoLight);
		noConexionTextView.setText(getResources().getString(R.string.ACTIVITY_SIN_CONEXION_NO_HAY_CONEXION));
		// The icon is built with a translucent grey colour and no size, then set as the layout's
		// background.
		final IconicsDrawable drawable = new IconicsDrawable(getApplicationContext())
				.icon(GoogleMaterial.Icon.gmd_signal_wifi_off)
				.color(ContextCompat.getColor(getApplicationContext(), R.color.gris_transparente));
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.Layout_sin_conexion_LinearLayout);
		linearLayout.setBackground(drawable);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated, so returning true yields a menu with no items.
		return true;
	}
}

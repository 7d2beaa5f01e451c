/*
 * Lets the user choose one of three profile types with radio buttons and opens
 * Activity_Registro_Persona, Activity_Registro_Grupo or Activity_Registro_Pareja, forwarding the
 * extras this activity received. onCreate first checks the network and hands off to
 * Activity_Sin_Conexion when offline. onStart asks for location permissions under request code 2.
 * Once granted, checkLocationSettings asks Play services whether location settings are adequate,
 * and may launch a resolution dialog under request code 1. onRequestPermissionsResult and
 * onActivityResult handle those two codes; refusing the permissions sends the user back to
 * Activity_Inicio.
 */
package com.jalveza.datingapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

@SuppressWarnings({"ZeroLengthArrayAllocation", "ConstantConditions"})
public class Activity_Tipo_Perfil extends AppCompatActivity {

	// Builds two requests, high accuracy every 3000 ms and balanced power every 300 ms, and checks
	// both in one LocationSettingsRequest. setAlwaysShow(true) asks for the resolution dialog to
	// be shown when settings must change.
	private void checkLocationSettings() {
		final LocationRequest gpsLocationRequest = new LocationRequest();
		gpsLocationRequest.a();
		gpsLocationRequest.setInterval(3000L);
		gpsLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		final LocationRequest locationRequest = new LocationRequest();
		locationRequest.a();
		locationRequest.setInterval(300L);
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(gpsLocationRequest).addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);
		final SettingsClient client = LocationServices.getSettingsClient(this);
		final Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

		task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
			@SuppressWarnings("deprecation")
			@Override
			public final void onComplete(Task<LocationSettingsResponse> task) {
				try {
					// getResult throws ApiException when settings are not satisfied; on success
					// the response is not used and nothing happens.
					final LocationSettingsResponse response = task.getResult(ApiException.class);
				} catch (ApiException exception) {
					switch (exception.getStatusCode()) {
						// A resolvable failure opens the system dialog, and its outcome arrives in
						// onActivityResult as request code 1. Failure to send it, or a failed
						// cast, is ignored silently.
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							try {
								final ResolvableApiException resolvable = (ResolvableApiException) exception;
								resolvable.startResolutionForResult(Activity_Tipo_Perfil.this, 1);
							} catch (IntentSender.SendIntentException | ClassCastException ignored) {
							}
							break;
						// When settings cannot be changed, only a toast is shown; any other status
						// code is ignored.
						case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.LOCATION_NOT_READY), Toast.LENGTH_LONG).show();
							break;
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the location-settings resolution, is handled. Acceptance needs no
		// action, and cancelling shows the LOCATION_NOT_READY toast.
		switch (requestCode) {
			case 1:
				switch (resultCode) {
					case Activity.RESULT_OK:
						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.LOCATION_NOT_READY), Toast.LENGTH_LONG).show();
						break;
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity; Activity_Inicio is then started
		// explicitly.
		super.onBackPressed();
		final Intent intent = new Intent(Activity_Tipo_Perfil.this, Activity_Inicio.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		}
		final Context contexto = Activity_Tipo_Perfil.this;
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) Activity_Tipo_Perfil.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Comprobar la conexion a internet
			boolean online = AppUtils.isNetworkAvailable(connectivityManager);
			// Offline, Activity_Sin_Conexion is started and this activity, with no layout set,
			// is closed.
			if (online) {
				setContentView(R.layout.layout_tipo_perfil);
				final Typeface typefaceRobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
				final RadioButton personaRadioButton = (RadioButton) findViewById(R.id.Layout_tipo_perfil_RadioButton_una_persona);
				final RadioButton grupoRadioButton = (RadioButton) findViewById(R.id.Layout_tipo_perfil_RadioButton_un_grupo);
				final RadioButton parejaRadioButton = (RadioButton) findViewById(R.id.Layout_tipo_perfil_RadioButton_una_pareja);
				personaRadioButton.setTypeface(typefaceRobotoLight);
				grupoRadioButton.setTypeface(typefaceRobotoLight);
				parejaRadioButton.setTypeface(typefaceRobotoLight);

				// Icono del boton de aceptar. Si RTL usar Arrow_back
				final ImageView chooseButton = (ImageView) findViewById(R.id.Layout_tipo_perfil_Button_elegir_persona_o_grupo);
				if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
					final IconicsDrawable drawableIcon = new IconicsDrawable(Activity_Tipo_Perfil.this)
							.icon(GoogleMaterial.Icon.gmd_arrow_forward)
							.color(ContextCompat.getColor(Activity_Tipo_Perfil.this, R.color.accent))
							.sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));

					chooseButton.setImageDrawable(drawableIcon);
				} else {
					final IconicsDrawable drawableIcon = new IconicsDrawable(Activity_Tipo_Perfil.this)
							.icon(GoogleMaterial.Icon.gmd_arrow_back)
							.color(ContextCompat.getColor(Activity_Tipo_Perfil.this, R.color.accent))
							.sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
					chooseButton.setImageDrawable(drawableIcon);
				}

				chooseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(final View v) {
						// Elegir la actividad adecuada dependiendo de la eleccion del usuario
						final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.Layout_tipo_perfil_RadioGroup_elegir);
						final int selectedId = radioGroup.getCheckedRadioButtonId();
						// Whatever extras started this screen are copied unchanged to the chosen
						// registration activity.
						final Bundle extras = getIntent().getExtras();
						// With no radio button checked the id is -1, no case matches and the tap
						// does nothing.
						switch (selectedId) {
							case R.id.Layout_tipo_perfil_RadioButton_una_persona:
								final Intent intentPersona = new Intent(Activity_Tipo_Perfil.this, Activity_Registro_Persona.class);
								intentPersona.putExtras(extras);
								intentPersona.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intentPersona);
								finish();
								break;
							case R.id.Layout_tipo_perfil_RadioButton_un_grupo:
								final Intent intentGrupo = new Intent(Activity_Tipo_Perfil.this, Activity_Registro_Grupo.class);
								intentGrupo.putExtras(extras);
								intentGrupo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intentGrupo);
								finish();
								break;
							case R.id.Layout_tipo_perfil_RadioButton_una_pareja:
								final Intent intentPareja = new Intent(Activity_Tipo_Perfil.this, Activity_Registro_Pareja.class);
								intentPareja.putExtras(extras);
								intentPareja.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intentPareja);
								finish();
								break;
						}
					}
				});
			} else {
				final Intent intent = new Intent(contexto, Activity_Sin_Conexion.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			// Any exception during setup, including in the offline branch, is only logged.
			new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreate de Activity_Tipo_Perfil: " + e));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 2 is the location permission request made in onStart.
		switch (requestCode) {
			case 2:
				// If request is cancelled, the result arrays are empty.
				if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
					// Either location permission is enough. Index 0 is coarse and index 1 fine,
					// matching the request order in onStart.
					checkLocationSettings();
				} else {
					// permission denied
					final Intent intent = new Intent(Activity_Tipo_Perfil.this, Activity_Inicio.class);
					startActivity(intent);
					finish();
				}
				break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only coarse is checked, but both location permissions are requested. Because this runs
		// in onStart, the check repeats each time the screen becomes visible.
		if (ContextCompat.checkSelfPermission(Activity_Tipo_Perfil.this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			android.support.v4.app.ActivityCompat.requestPermissions(Activity_Tipo_Perfil.this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 2);
		} else {
			// With permission already granted, the settings check runs directly, so it also
			// repeats on every onStart.
			checkLocationSettings();
		}
	}
}

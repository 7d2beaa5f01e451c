/*
 * Displays a map centred on the coordinates stored in the user profile, with a shaded circle for
 * the stored search radius. onCreate checks connectivity first: with a connection it asks the map
 * fragment for the map asynchronously, and without one it goes to the no-connection screen.
 * onMapReady needs fine location permission and, lacking it, requests it under code 1.
 * onRequestPermissionsResult then calls getMapAsync again once the permission is granted, so
 * onMapReady runs a second time. The mapFragment field links onCreate and that permission
 * callback.
 */
package com.jalveza.datingapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

public class Activity_Localizacion extends Activity implements OnMapReadyCallback {
    /**
     * Assigned only when onCreate found a network, and reused by onRequestPermissionsResult to
     * request the map again.
     */
    private MapFragment mapFragment;

    @Override
    public final void onMapReady(GoogleMap map) {
        try {
            // The search-settings store supplies the radius, and the profile store supplies the
            // coordinates.
            SharedPreferences busquedasPrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO), MODE_PRIVATE);
            SharedPreferences perfilPrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
            UiSettings uiSettings = map.getUiSettings();
            try {
                // A RemoteException from the settings call is rethrown as a runtime error, so the
                // generic handler below logs it.
                uiSettings.a.a();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
                // Missing coordinates default to 0.0, so a profile without them centres the camera
                // on latitude 0, longitude 0.
                float latitude = perfilPrefs.getFloat(getResources().getString(R.string.PERFIL_USUARIO_LATITUD), 0.0f);
                float longitude = perfilPrefs.getFloat(getResources().getString(R.string.PERFIL_USUARIO_LONGITUD), 0.0f);
                LatLng latLng = new LatLng(latitude, longitude);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                map.moveCamera(cameraUpdate);
                CircleOptions circleOptions = new CircleOptions();
                circleOptions.center(latLng);
                // The stored long falls back to the DEFAULT_RADIO integer resource. It is cast to
                // int before the multiplication, and CircleOptions takes metres, so a stored 5
                // becomes 5 * 1000.0f = 5000 m.
                circleOptions.radius((int) busquedasPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), getResources().getInteger(R.integer.DEFAULT_RADIO)) * 1000.0f);
                circleOptions.fillColor(ContextCompat.getColor(this, R.color.gris_transparente));
                // A zero stroke width leaves only the translucent grey fill visible.
                circleOptions.strokeWidth(0.0f);
                map.addCircle(circleOptions);
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                TextView textView = (TextView) findViewById(R.id.Fragment_localizacion_TextView_localizacion_y_radio);
                textView.setTypeface(typeface);
                textView.setText(getResources().getString(R.string.FRAGMENT_LOCALIZACION_POSICION_Y_RADIO));
            } else {
                // Request code 1 is the code that onRequestPermissionsResult handles; the map
                // stays without location, circle or label until the result arrives.
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the setup is not logged. Instead it sends the
            // user back to the radar settings screen and closes this one.
            Intent intent = new Intent(this, Activity_Configura_Radar.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // Any other exception is only logged, with an empty first pair element, and the screen
            // stays as it is.
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en onMapReady en Activity_Localizacion: " + e));
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the radar settings screen.
        Intent intent = new Intent(this, Activity_Configura_Radar.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_localizacion);
        try {
            // Connectivity is checked before the map fragment is touched, so without a network no
            // map request is made.
            if (AppUtils.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                this.mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                this.mapFragment.getMapAsync(this);
                // The return skips the redirect below when the map request was issued.
                return;
            }
            // Without a connection the user lands on the no-connection screen, and this activity
            // finishes.
            Intent intent = new Intent(this, Activity_Sin_Conexion.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en onCreateView en Activity_Localizacion: " + e));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, sent from onMapReady, is handled; any other request code is ignored.
        switch (requestCode) {
            case 1:
                try {
                    // An empty result array means the request was cancelled. With the permission
                    // granted, the map setup is retried.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.mapFragment.getMapAsync(this);
                        return;
                    }
                    // On denial nothing more happens, and the map keeps its default state without
                    // location or radius circle.
                    return;
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en onRequestPermissionsResult de Activity_inicio: " + e));
                    return;
                }
            default:
                return;
        }
    }
}

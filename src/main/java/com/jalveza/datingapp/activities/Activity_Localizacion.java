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
import android.support.v4.content.b_2;
import android.support.v4.h.j;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.a_2;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.f;
import com.google.android.gms.maps.model.LatLng;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

/**
 * Shows the user's stored position and search radius as a circle on the map.
 */
public class Activity_Localizacion extends Activity implements e {
    private MapFragment mapFragment;

    /**
     * Map ready callback. It needs the fine location permission; without it, it requests the
     * permission and draws nothing.
     */
    @Override
    public final void a(c_2 map) {
        try {
            SharedPreferences busquedasPrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO), MODE_PRIVATE);
            SharedPreferences perfilPrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), MODE_PRIVATE);
            f uiSettings = map.a();
            try {
                // RemoteExceptions from the map calls are rethrown as runtime errors, so the
                // generic handler below logs them.
                uiSettings.a.a();
            } catch (RemoteException e) {
                throw new com.google.android.gms.maps.model.e(e);
            }
            // 0 means PERMISSION_GRANTED.
            if (b_2.a(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                try {
                    map.a.a();
                } catch (RemoteException e) {
                    throw new com.google.android.gms.maps.model.e(e);
                }
                // With no stored position, it falls back to 0,0.
                float latitude = perfilPrefs.getFloat(getResources().getString(R.string.PERFIL_USUARIO_LATITUD), 0.0f);
                float longitude = perfilPrefs.getFloat(getResources().getString(R.string.PERFIL_USUARIO_LONGITUD), 0.0f);
                LatLng latLng = new LatLng(latitude, longitude);
                a_2 cameraUpdate = com.google.android.gms.maps.b_2.a(latLng);
                try {
                    map.a.a(cameraUpdate.a);
                } catch (RemoteException e) {
                    throw new com.google.android.gms.maps.model.e(e);
                }
                com.google.android.gms.maps.model.c_2 circleOptions = new com.google.android.gms.maps.model.c_2();
                circleOptions.a = latLng;
                // The radius is stored in km and the circle needs metres, for example 25 becomes
                // 25000.0. The long is cast to int before the multiply.
                circleOptions.b = (int) busquedasPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), getResources().getInteger(R.integer.DEFAULT_RADIO)) * 1000.0f;
                circleOptions.d = b_2.c(this, R.color.gris_transparente);
                circleOptions.c = 0.0f;
                map.a(circleOptions);
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                TextView textView = (TextView) findViewById(R.id.Fragment_localizacion_TextView_localizacion_y_radio);
                textView.setTypeface(typeface);
                textView.setText(getResources().getString(R.string.FRAGMENT_LOCALIZACION_POSICION_Y_RADIO));
            } else {
                // Request code 1 is handled in onRequestPermissionsResult, which retries the map
                // setup.
                android.support.v4.a.a_2.a(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
            }
        } catch (NullPointerException e) {
            Intent intent = new Intent(this, Activity_Configura_Radar.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new j[]{new j("", "Exception en onMapReady en Activity_Localizacion: " + e.toString())});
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
            // The map only loads when online. Otherwise the no-connection screen replaces this
            // one.
            if (AppUtils.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                this.mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                // Registers this activity for the map ready callback.
                this.mapFragment.a(this);
                return;
            }
            Intent intent = new Intent(this, Activity_Sin_Conexion.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new j[]{new j("", "Exception en onCreateView en Activity_Localizacion: " + e.toString())});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                try {
                    // An empty result array means the request was cancelled. With the permission
                    // granted, the map setup is retried.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.mapFragment.a(this);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new j[]{new j("", "Exception en onRequestPermissionsResult de Activity_inicio: " + e.toString())});
                    return;
                }
            default:
                return;
        }
    }
}

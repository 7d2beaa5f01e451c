/*
 * Builds a couple's sign-up form, checks it, and registers the couple through a chain of lifecycle
 * callbacks and listeners. onStart asks for location permission, and requestLocationUpdates then
 * checks the device location settings. fetchLastLocation stores whatever cached fix arrives in
 * lastLocation. When the register button is tapped, it reads that fix through getInitialLocation,
 * derives pais from it, and builds the Profile with buildPerfilData. Both preference files are
 * written first, and only then does RegistrationTask run the backend inserts. The house, car and
 * motorbike flags are shared state that taps flip and buildPerfilData reads.
 */
package com.jalveza.datingapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.app.backend.endpoints.achievement.AchievementApi;
import com.calnonex.model.achievement.Achievement;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;


/**
 * Couple registration: name, orientation, age range, what the couple has and the optional text.
 * It stores the new profile and its default search settings in SharedPreferences, then sends the
 * couple and its sign-up achievement to the backend and goes on to Activity_Primeras_fotos.
 */
public class Activity_Registro_Pareja extends AppCompatActivity
{

    /**
     * nombreParejaInput must be non-empty before registering. quieroDejarClaroInput is optional
     * and is copied as typed, even when empty.
     */
    private EditText nombreParejaInput, quieroDejarClaroInput;
    private TextView termsLink, nombreParejaLabel, sexualidadLabel, rangoEdadLabel, yEdadLabel, quieroDejarClaroLabel, opcionalLabel;
    private TextView casaLabel, cocheLabel, motoLabel;
    /**
     * These labels show the current pin values of edadRangeBar. They start at the default limits
     * and are rewritten by the range listener on every change.
     */
    TextView minEdadLabel, maxEdadLabel;
    /**
     * Pin values come back as strings and are parsed with Long.valueOf or Integer.valueOf wherever
     * they are read.
     */
    RangeBar edadRangeBar;
    private Spinner orientacionSpinner;
    private CheckBox agreeCheckBox;
    private ImageView registrarseButton;
    /**
     * Set to false in onCreate and flipped by each tap on the matching layout. buildPerfilData
     * copies them into the Profile, which then feeds the preferences and the backend insert.
     */
    boolean tieneCasa, tieneCoche, tieneMoto;
    AppCompatImageView casaSwitch, cocheSwitch, motoSwitch;
    private LinearLayout casaLayout, cocheLayout, motoLayout;
    /**
     * Created in onCreate only when the network check passes; otherwise it stays null, which is
     * why both callers of fetchLastLocation test it first.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Null until a getLastLocation success delivers a fix, and it may stay null if the device has
     * none cached. getInitialLocation turns null into 0.0, 0.0.
     */
    private Location lastLocation = null;
    /**
     * Empty until the register click computes it from the location. It must be assigned before
     * buildPerfilData runs, because that method copies the field as it is at that moment.
     */
    private String pais = "";
    /**
     * Shown by RegistrationTask before the network calls and hidden again when they finish,
     * whichever way they end.
     */
    private ProgressBar progressBar;

    /**
     * Collects every form value into a Profile for the insert call and for the local preferences.
     * Any exception is logged and the partly filled Profile is still returned.
     */
    private Profile buildPerfilData(String tokenSocialAuth, Location locationInicial)
    {
        // Created outside the try so the caller always receives an object; after an exception,
        // fields set after the failing step keep their defaults.
        Profile perfil = new Profile();
        try
        {
            String nombre = nombreParejaInput.getText().toString();
            // The spinner position is used directly as the orientation code. Position 0 is
            // rejected by the click handler before this runs, so 1, 2 or 3 arrive here.
            int orientacion = orientacionSpinner.getSelectedItemPosition();
            //ajuste como en el registro de grupos: la posición 3 se guarda como GAY
            if (orientacion == 3)
            {
                // Only position 3 is translated: it becomes the GAY resource value, while
                // positions 1 and 2 are stored unchanged. The search defaults later compare
                // against that GAY value.
                orientacion = getResources().getInteger(R.integer.GAY);
            }
            String quieroDejarClaroQue = quieroDejarClaroInput.getText().toString();

            perfil.tokenSocialauth = tokenSocialAuth;
            perfil.nick = nombre;
            //Una pareja tiene como sexo PAREJA (el radar busca parejas con ese sexo)
            perfil.sexo = (long) getResources().getInteger(R.integer.PAREJA);
            perfil.orientacion = (long) orientacion;
            //Edad mayor
            if (Long.valueOf(edadRangeBar.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))
            {
                perfil.edadMayor = (long) getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA);
            }
            else
            {
                perfil.edadMayor = Long.valueOf(edadRangeBar.getRightPinValue());
            }
            //Edad menor
            if (Long.valueOf(edadRangeBar.getLeftPinValue()) < getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA))
            {
                perfil.edadMenor = (long) getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA);
            }
            else
            {
                perfil.edadMenor = Long.valueOf(edadRangeBar.getLeftPinValue());
            }
            perfil.tieneCasa = tieneCasa;
            perfil.tieneCoche = tieneCoche;
            perfil.tieneMoto = tieneMoto;
            // locationInicial must not be null. getInitialLocation always returns an object, so
            // with no fix these are 0.0 and 0.0.
            perfil.latitud = locationInicial.getLatitude();
            perfil.longitud = locationInicial.getLongitude();
            // Reads the field the click handler has just filled, so this method depends on being
            // called after getCountryCode.
            perfil.pais = pais;
            perfil.quieroDejarClaroQue = quieroDejarClaroQue;
            // The starting star count uses the same resource as the sign-up achievement that
            // RegistrationTask sends, so the local total and the backend entry agree.
            perfil.estrellas = (long) getResources().getInteger(R.integer.LOGRO_SIGNED_UP);
            // ANDROID_ID identifies the device for the backend alongside the social auth token.
            perfil.deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            perfil.app = Integer.valueOf(getApplicationContext().getResources().getInteger(R.integer.APP)).longValue();
            // The messaging token is read synchronously here and may be null if it has not been
            // generated yet.
            perfil.tokenFCM = FirebaseInstanceId.getInstance().getToken();
        }
        catch (Exception e)
        {
            // This is logged asynchronously through the app's error task, and the method still
            // returns the Profile.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en recopila_info de Activity_Registro_Pareja: " + e));
        }
        return perfil;
    }

    /**
     * Sends the new couple and then the sign-up achievement to the backend off the main thread.
     * It shows the progress bar while running. Afterwards it moves on to Activity_Primeras_fotos,
     * or, when either insert failed, stays on the form.
     */
    private final class RegistrationTask extends AsyncTask<Profile, Void, Boolean>
    {
        /**
         * Both clients are built in doInBackground on each run. error keeps the exception so
         * onPostExecute can log it on the UI thread.
         */
        private PerfilApi parejaEndpoint;
        private AchievementApi registroEndpoint;
        private Exception error;

        @Override
        protected final void onPreExecute()
        {
            // Runs on the UI thread before doInBackground starts.
            AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
        }

        @Override
        protected final Boolean doInBackground(Profile... params)
        {
            // Client construction sits inside the same try as the calls, so a failure to build
            // either client also yields false.
            try
            {
                // Construye los clientes de los endpoints
                parejaEndpoint = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://backend.example/_ah/api/").build();
                // Built the same way as the profile client and against the same root, but for the
                // achievement endpoint.
                registroEndpoint = new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://backend.example/_ah/api/").build();

                //Inserta la pareja
                parejaEndpoint.insertPair(params[0]).execute();
                //entrada inicial de los puntos del usuario por registrarse
                Achievement msg = new Achievement();
                // The achievement is only sent after insertPair returned without throwing, and it
                // carries the same token so the backend can tie the stars to the new couple.
                msg.tokenSocialAuth = params[0].tokenSocialauth;
                // The reason code and the star amount are both resources; the star amount matches
                // the estrellas already stored on the Profile.
                msg.motivo = (long) getResources().getInteger(R.integer.MOTIVO_SIGNED_UP);
                // Uses the same LOGRO_SIGNED_UP value that buildPerfilData stored as the profile's
                // starting stars.
                msg.estrellasLogradas = (long) getResources().getInteger(R.integer.LOGRO_SIGNED_UP);
                // If this call throws after the couple was inserted, the whole task still reports
                // false, and onPostExecute then removes the saved token.
                registroEndpoint.insertAchievement(msg).execute();
                // True only when both inserts completed without an exception.
                return true;
            }
            catch (Exception e)
            {
                // The exception is kept for onPostExecute, which appends it to the error log
                // message.
                error = e;
                return false;
            }
        }

        @Override
        protected final void onPostExecute(Boolean registrado)
        {
            try
            {
                // The progress bar is hidden before either outcome is handled, so it never stays
                // visible after the task ends.
                AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
                // A failed insert is reported and the form stays for another try; the saved token
                // is removed, so no session is kept for a profile the backend may not have.
                if (!registrado)
                {
                    // Only the saved token is removed from the preferences. The other profile keys
                    // written by the click handler stay until the next attempt overwrites them.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_REGISTRO_ERROR), Toast.LENGTH_LONG).show();
                    new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en RegistrationTask de Activity_Registro_Pareja: " + error));
                    getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE).edit().remove(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH)).apply();
                    // Re-enables the button the click handler disabled, so the user can submit
                    // again.
                    registrarseButton.setEnabled(true);
                    return;
                }
                /*SE HA REGISTRADO PERO LE FALTA UN AVATAR*/
                Intent fotos = new Intent(Activity_Registro_Pareja.this, Activity_Primeras_fotos.class);
                // CLEAR_TOP together with finish keeps the back button from returning to this form
                // after a successful sign-up.
                fotos.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(fotos);
                finish();
            }
            catch (Exception e)
            {
            }
        }

    }

    /**
     * Checks whether the device location settings meet a high-accuracy and a balanced-power
     * request. When they do, it reads the last known location; when they can be fixed, it shows
     * the system dialog; when they cannot, it tells the user.
     */
    private void requestLocationUpdates()
    {
        // Both requests serve only the settings check below. Nothing here subscribes to updates;
        // the location itself later comes from getLastLocation.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.a();
        // setInterval takes milliseconds, so this asks for a 3000 ms, or 3-second, interval at
        // high accuracy.
        locationRequest.setInterval(3000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationRequest backupLocationRequest = new LocationRequest();
        backupLocationRequest.a();
        // The second request asks for 300 ms at balanced power; it is added to the same settings
        // request as the first.
        backupLocationRequest.setInterval(300L);
        backupLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).addLocationRequest(backupLocationRequest);

        // Asks the system resolution dialog to always be shown when the settings need changing,
        // without offering the option to never be asked.
        builder.setAlwaysShow(true);
        // The listener runs on the main thread once the settings check completes, whether it
        // succeeded or failed.
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>()
        {

            @Override
            public final void onComplete(Task<LocationSettingsResponse> task)
            {
                try
                {
                    // getResult returns normally when the settings already satisfy the requests
                    // and throws ApiException when they do not.
                    task.getResult(ApiException.class);
                    // The null check covers the case where onCreate never created the client.
                    if (locationClient != null)
                    {
                        fetchLastLocation();
                    }
                }
                catch (ApiException apiException)
                {
                    // Only two status codes get handling; any other failure code is ignored, and
                    // no location is fetched for it.
                    switch (apiException.getStatusCode())
                    {
                        // The user can fix the settings from a system dialog, and its answer
                        // arrives in onActivityResult.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try
                            {
                                // La respuesta llega a onActivityResult con el código 1
                                ResolvableApiException resolvable = (ResolvableApiException) apiException;
                                resolvable.startResolutionForResult(Activity_Registro_Pareja.this, 1);
                            }
                            catch (IntentSender.SendIntentException sendEx)
                            {
                                //ignora el error.
                            }
                            catch (ClassCastException e)
                            {
                                //ignora el error.
                            }
                            break;
                        // The settings cannot be changed from a dialog, so the user only sees a
                        // message and lastLocation stays null.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.LOCATION_NOT_READY), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Receives the answer to the settings dialog opened with request code 1 in
     * requestLocationUpdates; other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
                switch (resultCode)
                {
                    // Once the user accepts the settings change, a cached fix is read exactly as
                    // after a direct settings success.
                    case Activity.RESULT_OK:
                        if (locationClient != null)
                        {
                            fetchLastLocation();
                        }
                        break;
                    // After a refusal, the form still works, but registration will use the 0.0,
                    // 0.0 fallback unless a fix arrives some other way.
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.LOCATION_NOT_READY), Toast.LENGTH_LONG).show();
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back goes to Activity_Inicio with CLEAR_TOP, which removes any activities above an existing
     * Activity_Inicio, and then this form finishes.
     */
    @Override
    public void onBackPressed()
    {
    /* Esto obliga a que el botón atrás vaya al menú principal */
        super.onBackPressed();
        Intent intent = new Intent(this, Activity_Inicio.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the form only when a network is available; otherwise it opens Activity_Sin_Conexion
     * and finishes with none of the views looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The custom transition is applied only on Lollipop or later and before super.onCreate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        super.onCreate(savedInstanceState);

        try
        {
            ConnectivityManager connMgr = (ConnectivityManager) Activity_Registro_Pareja.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = AppUtils.isNetworkAvailable(connMgr);

            // Without a connection, control goes to the else branch below and locationClient and
            // every view field stay null.
            if (isConnected)
            {
                setContentView(R.layout.layout_registro_pareja);

                progressBar = (ProgressBar) findViewById(R.id.mProgressBar);

                agreeCheckBox = (CheckBox) findViewById(R.id.Layout_registro_pareja_CheckBox_I_Agree);
                termsLink = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_Terms);
                nombreParejaLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_nombre_pareja);
                nombreParejaInput = (EditText) findViewById(R.id.Layout_registro_pareja_EditText_nombre_pareja);
                sexualidadLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_sexualidad);
                orientacionSpinner = (Spinner) findViewById(R.id.Layout_registro_pareja_Spinner_orientacion);
                rangoEdadLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_rango_edad);
                minEdadLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_min_edad);
                maxEdadLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_max_edad);
                yEdadLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_y_edad);
                edadRangeBar = (RangeBar) findViewById(R.id.Layout_registro_pareja_RangeBar_edad);
                quieroDejarClaroLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_quiero_dejar_claro);
                opcionalLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_opcional);
                quieroDejarClaroInput = (EditText) findViewById(R.id.Layout_registro_pareja_EditText_quiero_dejar_claro);

                casaSwitch = (AppCompatImageView) findViewById(R.id.Layout_registro_pareja_Switch_tenemos_casa);
                cocheSwitch = (AppCompatImageView) findViewById(R.id.Layout_registro_pareja_Switch_tenemos_coche);
                motoSwitch = (AppCompatImageView) findViewById(R.id.Layout_registro_pareja_Switch_tenemos_moto);
                casaLayout = (LinearLayout) findViewById(R.id.Layout_registro_pareja_LinearLayout_tenemos_casa);
                cocheLayout = (LinearLayout) findViewById(R.id.Layout_registro_pareja_LinearLayout_tenemos_coche);
                motoLayout = (LinearLayout) findViewById(R.id.Layout_registro_pareja_LinearLayout_tenemos_moto);
                casaLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_tenemos_casa);
                cocheLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_tenemos_coche);
                motoLabel = (TextView) findViewById(R.id.Layout_registro_pareja_TextView_tenemos_moto);

                // The client has to exist before onStart's settings check completes, because the
                // completion listener only fetches a location when this is non-null.
                locationClient = LocationServices.getFusedLocationProviderClient(this);

                // The font is loaded once from assets and shared by all of the form's labels.
                Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
                nombreParejaLabel.setTypeface(roboto);
                sexualidadLabel.setTypeface(roboto);
                rangoEdadLabel.setTypeface(roboto);
                minEdadLabel.setTypeface(roboto);
                maxEdadLabel.setTypeface(roboto);
                yEdadLabel.setTypeface(roboto);
                quieroDejarClaroLabel.setTypeface(roboto);
                opcionalLabel.setTypeface(roboto);
                agreeCheckBox.setTypeface(roboto);
                termsLink.setTypeface(roboto);
                casaLabel.setTypeface(roboto);
                cocheLabel.setTypeface(roboto);
                motoLabel.setTypeface(roboto);

                sexualidadLabel.setText(getResources().getString(R.string.FRAGMENT_DATOS_PAREJILES_SOMOS_UNA_PAREJA));
                rangoEdadLabel.setText(getResources().getString(R.string.ACTIVITY_REGISTRO_GRUPO_RANGO_EDAD));
                yEdadLabel.setText(getResources().getString(R.string.y));
                // The labels start at the same defaults the range bar pins are set to below, so
                // they match before the user touches the bar.
                minEdadLabel.setText(String.format(getResources().getString(R.string.numero), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)));
                maxEdadLabel.setText(String.format(getResources().getString(R.string.numero), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)));

                //Orientación de la pareja (las mismas opciones que los grupos)
                ArrayAdapter<CharSequence> orientacionAdapter = ArrayAdapter.createFromResource(Activity_Registro_Pareja.this, R.array.orientaciones_registro_grupo, R.layout.spinner_item);
                // The spinner uses spinner_item for the closed view and the platform layout for
                // the dropdown.
                orientacionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                orientacionSpinner.setAdapter(orientacionAdapter);
                orientacionAdapter.notifyDataSetChanged();

                //Rango de edades
                edadRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener()
                {
                    @Override
                    public final void onRangeChangeListener(String value)
                    {
                        minEdadLabel.setText(String.format(getResources().getString(R.string.numero), Integer.valueOf(edadRangeBar.getLeftPinValue())));
                        maxEdadLabel.setText(String.format(getResources().getString(R.string.numero), Integer.valueOf(edadRangeBar.getRightPinValue())));
                    }
                });
                // Untouched pins equal the clamp limits in buildPerfilData, so a user who never
                // moves the bar registers exactly the default range.
                edadRangeBar.setRangePinsByValue(getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));

                try
                {
                    // Casa, coche y moto empiezan sin marcar (gris); cada toque cambia el flag y
                    // pinta el icono en el color de acento cuando está marcado
                    tieneCasa = false;
                    tieneCoche = false;
                    tieneMoto = false;

                    // The grey icons match the three flags just set to false. Each icon is drawn
                    // at the Tam_estrella size.
                    casaSwitch.setImageDrawable(new IconicsDrawable(Activity_Registro_Pareja.this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella)));
                    cocheSwitch.setImageDrawable(new IconicsDrawable(Activity_Registro_Pareja.this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella)));
                    motoSwitch.setImageDrawable(new IconicsDrawable(Activity_Registro_Pareja.this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella)));

                    motoLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View v)
                        {
                            // Each tap inverts the flag and redraws the icon from it: accent when
                            // true, grey when false. Two taps therefore return to the starting
                            // state.
                            tieneMoto = !tieneMoto;
                            motoSwitch.setImageDrawable(new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(getApplicationContext(), tieneMoto ? R.color.accent : R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella)));
                        }
                    });

                    cocheLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View v)
                        {
                            tieneCoche = !tieneCoche;
                            cocheSwitch.setImageDrawable(new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(getApplicationContext(), tieneCoche ? R.color.accent : R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella)));
                        }
                    });

                    casaLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View v)
                        {
                            tieneCasa = !tieneCasa;
                            casaSwitch.setImageDrawable(new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(getApplicationContext(), tieneCasa ? R.color.accent : R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella)));
                        }
                    });
                }
                catch (Exception e)
                {
                    new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_SwitchSwitchCompats de Activity_Registro_Pareja: " + e));
                }

                // Opens the terms screen without finishing this one, so back returns to the form
                // with its input intact.
                termsLink.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        Intent intent = new Intent(Activity_Registro_Pareja.this, Activity_Condiciones_Uso.class);
                        startActivity(intent);
                    }
                });

                // RETROCEDER //
                ImageView backButton = (ImageView) findViewById(R.id.Layout_registro_pareja_Button_retroceder);
                // In right-to-left layouts, the back and forward arrows are swapped so that each
                // still points the way it moves.
                int layoutDirection = getResources().getConfiguration().getLayoutDirection();
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR)
                {
                    backButton.setImageDrawable(new IconicsDrawable(Activity_Registro_Pareja.this).icon(GoogleMaterial.Icon.gmd_arrow_back).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
                }
                else
                {
                    backButton.setImageDrawable(new IconicsDrawable(Activity_Registro_Pareja.this).icon(GoogleMaterial.Icon.gmd_arrow_forward).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
                }
                // Returns to the profile type screen and passes on this activity's extras
                // unchanged, so the token that came in goes back with it.
                backButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //Ir a Activity_Tipo_Perfil con los extras que había (el token)
                        Intent tipo_perfil = new Intent(Activity_Registro_Pareja.this, Activity_Tipo_Perfil.class);
                        tipo_perfil.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // putExtras copies whatever extras this activity was started with.
                        tipo_perfil.putExtras(getIntent().getExtras());
                        startActivity(tipo_perfil);
                        finish();
                    }
                });

                // REGISTRARSE //
                registrarseButton = (ImageView) findViewById(R.id.Layout_registro_pareja_Button_registrarse);
                // Uses the same direction check as the back button, with the opposite arrow.
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR)
                {
                    registrarseButton.setImageDrawable(new IconicsDrawable(Activity_Registro_Pareja.this).icon(GoogleMaterial.Icon.gmd_arrow_forward).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
                }
                else
                {
                    registrarseButton.setImageDrawable(new IconicsDrawable(Activity_Registro_Pareja.this).icon(GoogleMaterial.Icon.gmd_arrow_back).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
                }

                // Comprueba el formulario por orden: nombre, orientación y condiciones; con todo
                // bien guarda las preferencias y lanza RegistrationTask
                registrarseButton.setOnClickListener(new View.OnClickListener()
                {
                    // Repeats the network check at tap time, since the connection may have dropped
                    // after onCreate.
                    public void onClick(View v)
                    {
                        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (AppUtils.isNetworkAvailable(connMgr))
                        {
                            boolean error = false;

                            // getText().toString() does not return null, so the emptiness test
                            // decides here.
                            String nombre = nombreParejaInput.getText().toString();
                            if (nombre == null || nombre.isEmpty())
                            {
                                Toast.makeText(Activity_Registro_Pareja.this, R.string.ACTIVITY_REGISTRO_PAREJA_ERROR_FALTA_NOMBRE_DE_LA_PAREJA, Toast.LENGTH_LONG).show();
                                error = true;
                            }

                            // Posición 0: orientación sin elegir
                            if (!error && orientacionSpinner.getSelectedItemPosition() == 0)
                            {
                                Toast.makeText(Activity_Registro_Pareja.this, R.string.ACTIVITY_REGISTRO_PAREJA_ERROR_FALTA_ORIENTACION, Toast.LENGTH_LONG).show();
                                error = true;
                            }

                            if (!error && !agreeCheckBox.isChecked())
                            {
                                Toast.makeText(Activity_Registro_Pareja.this, R.string.ACTIVITY_REGISTRO_ERROR_TERMS, Toast.LENGTH_LONG).show();
                                error = true;
                            }

                            if (!error)
                            {
                                // Disabled before any work starts, so repeated taps cannot launch
                                // a second RegistrationTask. Only the failure path in
                                // onPostExecute turns it back on.
                                registrarseButton.setEnabled(false);
                                //Token de autenticación recibido en los extras
                                String tokenSocialAuth = getIntent().getExtras().getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                                // With no fix received yet, this is 0.0, 0.0, and the country code
                                // below is computed for that point.
                                Location location = getInitialLocation();
                                // pais must be assigned before buildPerfilData, because that
                                // method copies the field.
                                pais = AppUtils.getCountryCode(getApplicationContext(), location.getLatitude(), location.getLongitude());
                                Profile miPerfil = buildPerfilData(tokenSocialAuth, location);

                                try
                                {
                                    //*******SHAREDPREFERENCES********//
                                    SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), getResources().getInteger(R.integer.PAREJA));
                                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_NICK), miPerfil.nick);
                                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), miPerfil.tokenSocialauth);
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), miPerfil.sexo);
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), miPerfil.orientacion);
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MENOR), miPerfil.edadMenor);
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), miPerfil.edadMayor);
                                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), miPerfil.tieneCasa);
                                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), miPerfil.tieneCoche);
                                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), miPerfil.tieneMoto);
                                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_QUIERO_DEJAR_CLARO), miPerfil.quieroDejarClaroQue);
                                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_PAIS), pais);
                                    // A new couple starts out accepting requests and without
                                    // premium status.
                                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), true);
                                    // Latitude and longitude are narrowed from double to float for
                                    // storage, keeping about seven significant digits.
                                    editor.putFloat(getResources().getString(R.string.PERFIL_USUARIO_LATITUD), miPerfil.latitud.floatValue());
                                    editor.putFloat(getResources().getString(R.string.PERFIL_USUARIO_LONGITUD), miPerfil.longitud.floatValue());
                                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false);
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), miPerfil.estrellas);
                                    editor.apply();

                                    /* Búsqueda por defecto: parejas de la misma orientación */
                                    SharedPreferences preferencias_busqueda = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor_busqueda = preferencias_busqueda.edit();
                                    // Índices de R.array.busqueda_parejas: 0 hetero, 1 gays, 2 lesbianas
                                    if (miPerfil.orientacion.intValue() == getResources().getInteger(R.integer.HETERO))
                                    {
                                        editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), 0L);
                                    }
                                    else if (miPerfil.orientacion.intValue() == getResources().getInteger(R.integer.GAY))
                                    {
                                        editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), 1L);
                                    }
                                    else if (miPerfil.orientacion.intValue() == getResources().getInteger(R.integer.LESBIANA))
                                    {
                                        editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), 2L);
                                    }
                                    // The default search targets couples with the same orientation
                                    // as the new profile.
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), (long) getResources().getInteger(R.integer.PAREJA));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), miPerfil.orientacion);
                                    editor_busqueda.putInt(getResources().getString(R.string.BUSQUEDA_TIPO_BUSQUEDA), getResources().getInteger(R.integer.PAREJA));
                                    editor_busqueda.apply();
                                }
                                catch (Exception e)
                                {
                                    new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en inicializa_sharedpreferences_perfil_pareja de Activity_Registro_Pareja: " + e));
                                }
                                // Runs before the backend insert, so it happens even when
                                // RegistrationTask later fails.
                                AppUtils.onSignUp(getApplicationContext());
                                //****************REGISTRO******************//
                                new RegistrationTask().execute(miPerfil);
                            }
                        }
                        else
                        {
                            // Unlike the onCreate branch, this does not finish, so the filled form
                            // is still there when the user comes back.
                            Intent intent = new Intent(Activity_Registro_Pareja.this, Activity_Sin_Conexion.class);
                            startActivity(intent);
                        }
                    }
                });
            }
            else
            {
                // Without a network at creation, this activity is replaced by the no-connection
                // screen.
                Intent intent = new Intent(Activity_Registro_Pareja.this, Activity_Sin_Conexion.class);
                startActivity(intent);
                finish();
            }
        }
        catch (Exception e)
        {
            // Any exception while building the form is logged, and the activity stays on screen
            // with whatever views were already set up.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreate de Activity_Registro_Pareja: " + e));
        }
    }


    /**
     * The menu is inflated from menu_options.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    /**
     * Every item is passed to AppUtils.handleOptionsItem, and the event is reported as handled
     * whatever the item was.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        AppUtils.handleOptionsItem(item.getItemId(), Activity_Registro_Pareja.this);
        return true;
    }


    /**
     * Request code for the location permission prompt in onStart.
     */
    private final static int REQUEST_CHECK_PERMISSIONS = 2;

    /**
     * Handles the answer to the prompt sent from onStart. Other request codes fall through the
     * switch without any action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // grantResults follows the order of the permissions requested in onStart: index 0 is
            // coarse and index 1 is fine. An empty array, as when the prompt is dismissed, fails
            // both tests.
            case REQUEST_CHECK_PERMISSIONS:
                // Con cualquiera de los dos permisos se sigue; sin ninguno, vuelta a Activity_Inicio
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))
                {
                    requestLocationUpdates();
                }
                else
                {
                    // Without either location permission, the user is sent to Activity_Inicio and
                    // this form is finished.
                    Intent inicio = new Intent(this, Activity_Inicio.class);
                    startActivity(inicio);
                    finish();
                }
                break;
        }
    }

    /**
     * onStart runs each time the activity becomes visible, so the permission and settings checks
     * repeat, for example after coming back from the terms screen.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Only the coarse permission decides whether to prompt; if it is already granted, the
        // settings check runs directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CHECK_PERMISSIONS);
        }
        else
        {
            requestLocationUpdates();
        }
    }


    /**
     * Reads the cached last location into lastLocation without requesting a fresh fix. It returns
     * early when neither location permission is granted.
     */
    @SuppressWarnings("MissingPermission")
    private void fetchLastLocation()
    {
        try
        {
            if (ContextCompat.checkSelfPermission(Activity_Registro_Pareja.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(Activity_Registro_Pareja.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            // getLastLocation returns the most recent cached fix, which can be null.
            Task<Location> location = locationClient.getLastLocation();
            // Passing the activity scopes the listener to it, so it is removed when the activity
            // stops and a late result is not delivered.
            location.addOnSuccessListener(Activity_Registro_Pareja.this, new OnSuccessListener<Location>()
            {
                @Override
                public final void onSuccess(Location location)
                {
                    // Puede ser null si el dispositivo no tiene ninguna ubicación
                    lastLocation = location;
                }
            });
        }
        catch (Exception e)
        {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en getLastLocation de Activity_Registro_Pareja: " + e));
        }
    }

    /**
     * The latitude and longitude of the last fix, or 0.0, 0.0 when none has arrived yet.
     */
    private Location getInitialLocation()
    {
        // A new Location is built each time, and only latitude and longitude are copied from
        // lastLocation. Callers therefore always get a non-null object.
        Location ultima_posicion = new Location("");
        if (lastLocation != null)
        {
            ultima_posicion.setLatitude(lastLocation.getLatitude());
            ultima_posicion.setLongitude(lastLocation.getLongitude());
        }
        else
        {
            // This fallback is the point the country code is derived from and the point that is
            // stored when no fix has arrived.
            ultima_posicion.setLatitude(0.0);
            ultima_posicion.setLongitude(0.0);
        }
        return ultima_posicion;
    }
}

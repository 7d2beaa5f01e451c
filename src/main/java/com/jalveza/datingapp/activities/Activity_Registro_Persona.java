/*
 * Runs a person sign-up form. It builds the form when the network is up and fetches a last known
 * location in the background. On a register tap it validates the input, saves the profile and
 * default search choices to shared preferences and sends the profile to the backend. Location
 * passes from onStart through the permission prompt or requestLocationUpdates and its settings
 * check to fetchLastLocation, which stores lastLocation for getInitialLocation. The toggle flags,
 * pais and unidades are fields that the listeners set and buildPerfilData reads. RegistrationTask
 * inserts the profile and a sign-up achievement off the main thread, then opens
 * Activity_Primeras_fotos or re-enables the button.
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

import java.util.ArrayList;
import java.util.Calendar;

public class Activity_Registro_Persona extends AppCompatActivity
{

    /**
     * Both inputs are read as typed, with no trimming: the nick by the register listener's check
     * and by buildPerfilData, the free text only by buildPerfilData.
     */
    private EditText nickInput, quieroDejarClaroInput;
    /**
     * These labels only receive the Roboto Light typeface and, for some of them, a text in
     * onCreate; no other code reads them.
     */
    private TextView termsLink, birthLabel, nickLabel, alturaLabel, pesoLabel, razaLabel, orientacionLabel, quieroDejarClaroLabel, opcionalLabel, otrosDatosLabel, sexualidadLabel, datosFisicosLabel;
    private TextView casaLabel, cocheLabel, motoLabel;
    /**
     * Each bar's right pin value is parsed with Integer.valueOf as centimetres or kilograms, so
     * the bars have to produce whole-number strings.
     */
    private RangeBar alturaRangeBar, pesoRangeBar;
    /**
     * The form sends spinner positions, not item texts. Day and month positions are sent plus one,
     * the year position goes through birthYearFromAge, and sex, orientation and race positions are
     * sent as they are.
     */
    private Spinner diaSpinner, mesSpinner, anioSpinner, sexoSpinner, orientacionSpinner, razaSpinner;
    private CheckBox agreeCheckBox;
    /**
     * Disabled by the register listener once validation passes, and enabled again only by
     * RegistrationTask on failure.
     */
    private ImageView registrarseButton;
    /**
     * Show the current pin value of the matching range bar in the units chosen by unidades.
     */
    TextView alturaValueLabel, pesoValueLabel;
    /**
     * Set to false in onCreate and flipped by the three layout click listeners; buildPerfilData
     * copies them into the profile as they stand at the register tap.
     */
    boolean tieneCasa, tieneCoche, tieneMoto;
    /**
     * Each shows its flag as an accent-coloured icon when true and a grey one when false.
     */
    AppCompatImageView casaSwitch, cocheSwitch, motoSwitch;
    private LinearLayout casaLayout, cocheLayout, motoLayout;
    /**
     * Assigned only in the connected branch of onCreate. The settings-check callback and
     * onActivityResult test it for null before reading a location.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Stays null until a getLastLocation success callback delivers a value, and that value can
     * itself be null; getInitialLocation turns null into 0,0.
     */
    private Location lastLocation = null;
    /**
     * Filled from the chosen location right before buildPerfilData reads it, and stored in
     * preferences with the profile.
     */
    private String pais = "";
    /**
     * Read once in onCreate; the value labels and bar listeners format with it, and the register
     * listener saves it with AppUtils.saveUnits.
     */
    String unidades = "";
    private ProgressBar progressBar;

    /**
     * Copies every form control and the toggle flags into a new Profile, then adds the given token
     * and location, the pais field, the device id, the app resource id and the FCM token. The try
     * covers all assignments, so an exception is logged and the Profile comes back with only the
     * fields set before the failure. The register listener still saves and sends what it gets.
     */
    private Profile buildPerfilData(String tokenSocialAuth, Location locationInicial)
    {
        Profile perfil = new Profile();
        try
        {
            String nick = nickInput.getText().toString();
            // The year spinner position becomes a year. With current year Y, position 0 gives Y -
            // 18 and position 3 gives Y - 21.
            int birthYear = birthYearFromAge(anioSpinner.getSelectedItemPosition()).intValue();
            int birthMonth = mesSpinner.getSelectedItemPosition() + 1;  // Los arrays empiezan por 0 y el mes 0 es enero, no diciembre
            int birthDay = diaSpinner.getSelectedItemPosition() + 1;  // Lo mismo con los dias y el array de días
            int sexo = sexoSpinner.getSelectedItemPosition();
            int orientacion = orientacionSpinner.getSelectedItemPosition();
            int raza = razaSpinner.getSelectedItemPosition();
            // The right pin value string is parsed as a whole number. A value that cannot be
            // parsed throws NumberFormatException, which ends the remaining assignments in the
            // catch below.
            int altura = Integer.valueOf(alturaRangeBar.getRightPinValue());
            int peso = Integer.valueOf(pesoRangeBar.getRightPinValue());
            String quieroDejarClaroQue = quieroDejarClaroInput.getText().toString();

            // Calendar.getInstance() starts at the current moment and set() replaces only the
            // date, so the stored milliseconds carry the time of day of the tap. Calendar is
            // lenient by default, so a day past the month's end rolls into the next month.
            Calendar nacimiento = Calendar.getInstance();
            nacimiento.set(birthYear, birthMonth - 1, birthDay);  // Calendar cuenta los meses desde 0, por eso he decrementado birthMonth otra vez

            // The token arrives from the intent extras read by the register listener.
            // RegistrationTask reuses it to tie the achievement to this profile.
            perfil.tokenSocialauth = tokenSocialAuth;
            perfil.nick = nick;
            perfil.fechaNacimiento = nacimiento.getTimeInMillis();
            perfil.sexo = (long) sexo;
            perfil.orientacion = (long) orientacion;
            perfil.altura = (long) altura;
            perfil.peso = (long) peso;
            perfil.raza = (long) raza;
            perfil.tieneCasa = tieneCasa;
            perfil.tieneCoche = tieneCoche;
            perfil.tieneMoto = tieneMoto;
            // getInitialLocation always returns a Location, so these reads have a value; without a
            // fix both are 0.0.
            perfil.latitud = locationInicial.getLatitude();
            perfil.longitud = locationInicial.getLongitude();
            // Uses the field, not a parameter, so the caller sets pais before calling this method.
            perfil.pais = pais;
            perfil.quieroDejarClaroQue = quieroDejarClaroQue;
            // Starts the profile's stars at the same resource value that RegistrationTask sends as
            // the achievement's estrellasLogradas.
            perfil.estrellas = (long) getResources().getInteger(R.integer.LOGRO_SIGNED_UP);
            // The device's own id, the one Activity_Inicio's device check sends.
            perfil.deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The APP resource integer is widened to long for the profile's app field.
            perfil.app = Integer.valueOf(getApplicationContext().getResources().getInteger(R.integer.APP)).longValue();
            perfil.tokenFCM = FirebaseInstanceId.getInstance().getToken();
        }
        catch (Exception e)
        {
            // The exception is logged and otherwise swallowed; the partially filled perfil is
            // still returned below.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en recopila_info de Activity_Registro_Persona: " + e));
        }
        return perfil;
    }

    /**
     * Inverts the year list built in onCreate. That list starts at the current year minus 18 and
     * goes down by one per position, so year = current year - 18 - position. With current year Y,
     * position 3 gives Y - 18 - 3 = Y - 21, the same value the adapter holds at index 3. The
     * adapter reads the year from Calendar and this method reads it from Joda-Time's
     * DateTime.now(); both give the current year.
     */
    private static Long birthYearFromAge(Integer age)
    {
        int year = org.joda.time.DateTime.now().getYear();
        int birthYear = year - 18 - age;
        return (long) birthYear;
    }

    /**
     * Sends the new profile and then the sign-up achievement to the backend off the main thread.
     * It shows the progress bar while running. Afterwards it moves on to Activity_Primeras_fotos,
     * or, when either insert failed, stays on the form.
     */
    private final class RegistrationTask extends AsyncTask<Profile, Void, Boolean>
    {
        /**
         * Built inside doInBackground for each run and used only there.
         */
        private PerfilApi personaEndpoint;
        private AchievementApi registroEndpoint;
        /**
         * Keeps the exception from doInBackground so onPostExecute on the main thread can log it;
         * it is null after a successful run.
         */
        private Exception error;

        @Override
        protected final void onPreExecute()
        {
            AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
        }

        @Override
        protected final Boolean doInBackground(Profile... params)
        {
            try
            {
                // Construye los clientes de los endpoints
                PerfilApi.ApiBuilder api = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://backend.example/_ah/api/");
                // Both clients point at the same API root URL and use Android's compatible HTTP
                // transport with the Android JSON factory.
                personaEndpoint = api.build();
                AchievementApi.AchievementApiBuilder logros = new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://backend.example/_ah/api/");
                registroEndpoint = logros.build();

                // Launch our request
                personaEndpoint.insertPerson(params[0]).execute();
                // set the data for the new logro
                Achievement msg = new Achievement();
                // The achievement carries the profile's social auth token, which links it to the
                // profile just inserted.
                msg.tokenSocialAuth = params[0].tokenSocialauth;
                msg.motivo = (long) getResources().getInteger(R.integer.MOTIVO_SIGNED_UP);
                msg.estrellasLogradas = (long) getResources().getInteger(R.integer.LOGRO_SIGNED_UP);
                // A failure here, after the profile insert succeeded, still returns false, so
                // onPostExecute treats the whole registration as failed.
                registroEndpoint.insertAchievement(msg).execute();
                return true;
            }
            catch (Exception e)
            {
                // Any exception, from building the clients or from either insert, ends here as a
                // false result.
                error = e;
                return false;
            }
        }

        @Override
        protected final void onPostExecute(Boolean registrado)
        {
            try
            {
                AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
                // A failed insert is reported and the form stays for another try; the saved token
                // is removed, so no session is kept for a profile the backend may not have.
                if (!registrado)
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_REGISTRO_ERROR), Toast.LENGTH_LONG).show();
                    new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en RegistrationTask de Activity_Registro_Persona: " + error));
                    getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE).edit().remove(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH)).apply();
                    registrarseButton.setEnabled(true);
                    return;
                }
                // FLAG_ACTIVITY_CLEAR_TOP together with finish() removes this form, so back from
                // the photo screen does not return to it.
                Intent personas = new Intent(Activity_Registro_Persona.this, Activity_Primeras_fotos.class);
                personas.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(personas);
                finish();
            }
            catch (Exception e)
            {
            }
        }

    }


    /**
     * Checks whether the device location settings can serve two requests: a high-accuracy one
     * every 3000 ms and a balanced-power one every 300 ms. If they can, it reads the last known
     * location. If a dialog can fix them, it launches that dialog with request code 1, handled in
     * onActivityResult. If they cannot be changed, it shows a toast. The requests only feed the
     * settings check; the location itself comes from getLastLocation in fetchLastLocation.
     */
    private void requestLocationUpdates()
    {
        // Cuando consigamos los permisos de localizacion comprobamos la configuración de localización
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.a();
        // The primary request asks for high accuracy with a 3000 ms interval.
        locationRequest.setInterval(3000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationRequest backupLocationRequest = new LocationRequest();
        backupLocationRequest.a();
        // The second request asks for balanced power with a 300 ms interval; the settings check is
        // built from both requests.
        backupLocationRequest.setInterval(300L);
        backupLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).addLocationRequest(backupLocationRequest);  // builds LocationSettingsRequest

        /* Next check whether the current location settings are satisfied */
        builder.setAlwaysShow(true);
        // The callback runs once the settings check finishes, whether it succeeded or failed.
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>()
        {

            @Override
            public final void onComplete(Task<LocationSettingsResponse> task)
            {
                try
                {
                    // getResult(ApiException.class) rethrows the task's ApiException, so a failed
                    // check goes to the catch and a passed check goes on to the location read.
                    task.getResult(ApiException.class);
                    // locationClient is null when onCreate took the offline branch; onStart still
                    // runs the settings check in that case.
                    if (locationClient != null)
                    {
                        fetchLastLocation();
                    }
                }
                catch (ApiException apiException)
                {
                    switch (apiException.getStatusCode())
                    {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                            try
                            {
                                ResolvableApiException resolvable = (ResolvableApiException) apiException;
                                // Request code 1 has to match the case in onActivityResult; there
                                // a RESULT_OK reads the location.
                                resolvable.startResolutionForResult(Activity_Registro_Persona.this, 1);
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
                        // The settings cannot be fixed from a dialog, so only a toast is shown.
                        // Any other status code is ignored.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.LOCATION_NOT_READY), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Handles only request code 1, the settings dialog started by requestLocationUpdates.
     * RESULT_OK means the settings now fit, so the last location is read. A cancel shows the
     * not-ready toast and leaves lastLocation as it was, so a later register tap sends 0,0 unless
     * a location was stored before.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        if (locationClient != null)
                        {
                            fetchLastLocation();
                        }
                        break;
                    // After the toast, control falls through into default, which only breaks.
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
     * Default back handling runs first. Then Activity_Inicio is started with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing Activity_Inicio in
     * the task. The finish() call ensures this form is closed either way.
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
     * Builds the whole form inside one try, so an exception anywhere is logged and leaves the form
     * set up only up to that point. On Lollipop and later the transition override is applied
     * before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        super.onCreate(savedInstanceState);

        try
        {
            ConnectivityManager connMgr = (ConnectivityManager) Activity_Registro_Persona.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = AppUtils.isNetworkAvailable(connMgr);

            // The form is inflated only when the network is available. Otherwise no view field is
            // assigned, and this screen closes for Activity_Sin_Conexion.
            if (isConnected)
            {
                // Every view lookup below depends on this layout. In the offline branch none of
                // these fields are assigned.
                setContentView(R.layout.layout_registro_personas);

                progressBar = (ProgressBar) findViewById(R.id.mProgressBar);

                agreeCheckBox = (CheckBox) findViewById(R.id.Layout_registro_personas_CheckBox_I_Agree);
                termsLink = (TextView) findViewById(R.id.Layout_registro_personas_TextView_Terms);
                alturaLabel = (TextView) findViewById(R.id.Layout_registro_personas_TextView_Altura_registro);
                pesoLabel = (TextView) findViewById(R.id.Layout_registro_personas_TextView_Peso_registro);
                razaLabel = (TextView) findViewById(R.id.Layout_registro_personas_TextView_mi_Raza_registro);

                alturaRangeBar = (RangeBar) findViewById(R.id.Layout_registro_personas_RangeBar_mi_altura);
                pesoRangeBar = (RangeBar) findViewById(R.id.Layout_registro_personas_RangeBar_mi_peso);
                alturaValueLabel = (TextView) findViewById(R.id.Layout_registro_personas_TextView_mi_Altura_registro);
                pesoValueLabel = (TextView) findViewById(R.id.Layout_registro_personas_TextView_mi_Peso_registro);

                nickLabel = (TextView) findViewById(R.id.Layout_registro_personas_TextView_nick);
                birthLabel = (TextView) findViewById(R.id.Layout_registro_personas_TextView_registro_birth);


                diaSpinner = (Spinner) findViewById(R.id.Layout_registro_personas_Spinner_mi_dia_nacimiento);
                mesSpinner = (Spinner) findViewById(R.id.Layout_registro_personas_Spinner_mi_mes_nacimiento);
                anioSpinner = (Spinner) findViewById(R.id.Layout_registro_personas_Spinner_mi_año_nacimiento);
                sexoSpinner = (Spinner) findViewById(R.id.Layout_registro_personas_Spinner_mi_sexo);
                orientacionSpinner = (Spinner) findViewById(R.id.Layout_registro_personas_Spinner_mi_orientacion);
                orientacionLabel = (TextView) findViewById(R.id.Layout_registro_personas_TextView_orientacion_cambiable);

                razaSpinner = (Spinner) findViewById(R.id.Layout_registro_personas_Spinner_mi_Raza_registro);
                quieroDejarClaroLabel = (TextView) findViewById(R.id.Layout_registro_personas_TextView_quiero_dejar_claro);
                opcionalLabel = (TextView) findViewById(R.id.Layout_registro_personas_TextView_opcional);
                otrosDatosLabel = (TextView) findViewById(R.id.Fragment_datos_personales_TextView_Otros_datos);
                sexualidadLabel = (TextView) findViewById(R.id.Layout_registro_personas_sexualidad);
                datosFisicosLabel = (TextView) findViewById(R.id.Layout_registro_personas_datos_fisicos);

                nickInput = (EditText) findViewById(R.id.Layout_registro_personas_EditText_nick);
                quieroDejarClaroInput = (EditText) findViewById(R.id.Layout_registro_personas_EditText_quiero_dejar_claro);

                casaSwitch = (AppCompatImageView) findViewById(R.id.Fragment_datos_personales_Switch_tengo_casa);
                cocheSwitch = (AppCompatImageView) findViewById(R.id.Fragment_datos_personales_Switch_tengo_coche);
                motoSwitch = (AppCompatImageView) findViewById(R.id.Fragment_datos_personales_Switch_tengo_moto);
                casaLayout = (LinearLayout) findViewById(R.id.Fragment_datos_personales_LinearLayout_que_tenga_casa);
                cocheLayout = (LinearLayout) findViewById(R.id.Fragment_datos_personales_LinearLayout_que_tenga_coche);
                motoLayout = (LinearLayout) findViewById(R.id.Fragment_datos_personales_LinearLayout_que_tenga_moto);
                casaLabel = (TextView) findViewById(R.id.Fragment_datos_personales_TextView_que_tenga_casa);
                cocheLabel = (TextView) findViewById(R.id.Fragment_datos_personales_TextView_que_tenga_coche);
                motoLabel = (TextView) findViewById(R.id.Fragment_datos_personales_TextView_que_tenga_moto);

                // The units are read once here. The default labels and the bar listeners format
                // with this value, and the register listener saves it.
                unidades = AppUtils.getUnidades(this);

                // The only assignment of locationClient, which is why the location callbacks check
                // it for null.
                locationClient = LocationServices.getFusedLocationProviderClient(this);


                // One Typeface instance is loaded from the asset and shared by every label below.
                Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
                birthLabel.setTypeface(roboto);
                alturaValueLabel.setTypeface(roboto);
                pesoValueLabel.setTypeface(roboto);
                alturaLabel.setTypeface(roboto);
                pesoLabel.setTypeface(roboto);
                razaLabel.setTypeface(roboto);
                orientacionLabel.setTypeface(roboto);
                nickLabel.setTypeface(roboto);
                otrosDatosLabel.setTypeface(roboto);
                sexualidadLabel.setTypeface(roboto);
                datosFisicosLabel.setTypeface(roboto);

                agreeCheckBox.setTypeface(roboto);
                termsLink.setTypeface(roboto);
                quieroDejarClaroLabel.setTypeface(roboto);
                opcionalLabel.setTypeface(roboto);
                casaLabel.setTypeface(roboto);
                cocheLabel.setTypeface(roboto);
                motoLabel.setTypeface(roboto);


                // The label texts come from string resources; the other labels keep the text from
                // the layout.
                nickLabel.setText(getResources().getString(R.string.ACTIVITY_REGISTRO_NICK_));
                birthLabel.setText(getResources().getString(R.string.ACTIVITY_REGISTRO_BIRTH_));
                alturaLabel.setText(getResources().getString(R.string.ACTIVITY_REGISTRO_ALTURA_));
                pesoLabel.setText(getResources().getString(R.string.ACTIVITY_REGISTRO_PESO_));
                razaLabel.setText(getResources().getString(R.string.ACTIVITY_REGISTRO_RAZA_));


                // The default 160 matches the height pin set further down, so the label agrees
                // with the bar before any pin moves.
                if (AppUtils.isMetric(unidades))
                {
                    alturaValueLabel.setText(AppUtils.formatCm(160));
                }
                else
                {
                    // In non-metric mode the height is shown in feet and inches: 160 cm appears as 5' 3".
                    alturaValueLabel.setText(AppUtils.heightToText(160));
                }

                // The weight label shows the 70 kg default in one of three modes: stones and
                // pounds, kilograms, or the remaining mode, which passes the kg number to
                // AppUtils.poundsToText.
                if (AppUtils.isStLb(unidades))
                {
                    Integer kg = 70;
                    Pair<Integer, Double> pair = AppUtils.toStonesAndPounds(kg);
                    // The pair's two parts fill the two placeholders of R.string.st_y_lb.
                    pesoValueLabel.setText(getResources().getString(R.string.st_y_lb, pair.first, pair.second));

                }
                else if (AppUtils.isKg(unidades))
                {
                    int kg = 70;
                    pesoValueLabel.setText(AppUtils.formatKg(kg));
                }
                else
                {
                    int kg = 70;
                    pesoValueLabel.setText(AppUtils.poundsToText(kg));
                }
                /* Dropdown list anio_nacimiento con entries programaticas */
                ArrayList<Integer> entries = new ArrayList<>();
                ArrayAdapter<Integer> birthAdapter = new ArrayAdapter<>(Activity_Registro_Persona.this, R.layout.spinner_item, entries);

                int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                // Years run from the current year minus 18 down to the current year minus 99,
                // which gives 82 entries. Index order matches birthYearFromAge, so position p
                // means the current year minus 18 minus p.
                for (Integer year = thisYear - 18; year > thisYear - 100; year -= 1)
                {
                    birthAdapter.add(year);
                }
                anioSpinner.setAdapter(birthAdapter);
                birthAdapter.notifyDataSetChanged();

                // Month positions start at 0 for the first item; buildPerfilData and the age check
                // add one and then subtract it again for Calendar.
                ArrayAdapter<CharSequence> mesesAdapter = ArrayAdapter.createFromResource(Activity_Registro_Persona.this, R.array.meses_nacimiento, R.layout.spinner_item);
                mesSpinner.setAdapter(mesesAdapter);
                mesesAdapter.notifyDataSetChanged();

                // Day positions start at 0 and become day position + 1 when read.
                ArrayAdapter<CharSequence> dias_Adapter = ArrayAdapter.createFromResource(Activity_Registro_Persona.this, R.array.dias_nacimiento, R.layout.spinner_item);
                diaSpinner.setAdapter(dias_Adapter);
                dias_Adapter.notifyDataSetChanged();

                // Position 0 of this spinner counts as no choice in the register validation. Other
                // positions are compared with the HOMBRE and MUJER resource integers.
                ArrayAdapter<CharSequence> sexoAdapter = ArrayAdapter.createFromResource(Activity_Registro_Persona.this, R.array.sexos, R.layout.spinner_item);
                sexoSpinner.setAdapter(sexoAdapter);
                sexoAdapter.notifyDataSetChanged();

                // Position 0 counts as no choice in the register validation. Other positions are
                // compared with orientation resource integers such as HETERO or GAY.
                ArrayAdapter<CharSequence> orientacionAdapter = ArrayAdapter.createFromResource(Activity_Registro_Persona.this, R.array.orientaciones_registro, R.layout.spinner_item);
                orientacionSpinner.setAdapter(orientacionAdapter);
                orientacionAdapter.notifyDataSetChanged();

                // The race position is stored in the profile without further checks.
                ArrayAdapter<CharSequence> razaAdapter = ArrayAdapter.createFromResource(Activity_Registro_Persona.this, R.array.razas, R.layout.spinner_item);
                razaSpinner.setAdapter(razaAdapter);
                razaAdapter.notifyDataSetChanged();
                try
                {
                    // The flags are reset on every onCreate so that they match the grey icons set
                    // next.
                    tieneCasa = false;
                    tieneCoche = false;
                    tieneMoto = false;

                    // Grey marks the off state; the click listeners swap in the accent colour for
                    // on. All icons share the Tam_estrella size.
                    IconicsDrawable casaIcon = new IconicsDrawable(Activity_Registro_Persona.this).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                    IconicsDrawable cocheIcon = new IconicsDrawable(Activity_Registro_Persona.this).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                    IconicsDrawable motoIcon = new IconicsDrawable(Activity_Registro_Persona.this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));

                    casaSwitch.setImageDrawable(casaIcon);
                    cocheSwitch.setImageDrawable(cocheIcon);
                    motoSwitch.setImageDrawable(motoIcon);

                    // Tapping the whole row flips the flag and redraws its icon: accent colour
                    // when the flag becomes true, grey when it becomes false. The car and house
                    // rows below follow the same pattern.
                    motoLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View v)
                        {
                            tieneMoto = !tieneMoto;    // Invierte el flag
                            IconicsDrawable motoIcon;

                            if (tieneMoto)
                            {
                                motoIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(getApplicationContext(), R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            }
                            else
                            {
                                motoIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(getApplicationContext(), R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            }
                            motoSwitch.setImageDrawable(motoIcon);
                        }
                    });

                    // Same toggle as the motorbike row, for tieneCoche and its icon.
                    cocheLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View v)
                        {
                            tieneCoche = !tieneCoche;
                            IconicsDrawable cocheIcon;
                            if (tieneCoche)
                            {
                                cocheIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(getApplicationContext(), R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            }
                            else
                            {
                                cocheIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(getApplicationContext(), R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            }
                            cocheSwitch.setImageDrawable(cocheIcon);
                        }
                    });

                    // Same toggle as the motorbike row, for tieneCasa and its icon.
                    casaLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View v)
                        {
                            tieneCasa = !tieneCasa;
                            IconicsDrawable casaIcon;
                            if (tieneCasa)
                            {
                                casaIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(getApplicationContext(), R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            }
                            else
                            {
                                casaIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(getApplicationContext(), R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            }
                            casaSwitch.setImageDrawable(casaIcon);
                        }
                    });

                }
                catch (Exception e)
                {
                    // A failure in the toggle set-up is logged here without stopping the rest of
                    // onCreate.
                    new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_SwitchSwitchCompats de fragment_datos_personales: " + e));
                }

		/* Las escuchas de las rangebars */
                alturaRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener()
                {
                    @Override
                    public final void onRangeChangeListener(String value)
                    {
                        if (AppUtils.isMetric(unidades))
                        {
                            alturaValueLabel.setText(AppUtils.formatCm(Integer.valueOf(value)));
                        }
                        else
                        {
                            alturaValueLabel.setText(AppUtils.heightToText(Integer.valueOf(value)));
                        }
                    }
                });

                pesoRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener()
                {
                    @Override
                    public final void onRangeChangeListener(String value)
                    {
                        // The unit checks follow the same order as the default weight label:
                        // stones and pounds, then kilograms, then the remaining mode.
                        if (AppUtils.isStLb(unidades))
                        {
                            Integer kg = Integer.valueOf(value);
                            Pair<Integer, Double> pair = AppUtils.toStonesAndPounds(kg);
                            pesoValueLabel.setText(getResources().getString(R.string.st_y_lb, pair.first, pair.second));
                        }
                        else if (AppUtils.isKg(unidades))
                        {
                            pesoValueLabel.setText(AppUtils.formatKg(Integer.valueOf(value)));
                        }
                        else
                        {
                            pesoValueLabel.setText(AppUtils.poundsToText(Integer.valueOf(value)));
                        }
                    }
                });

                // Sets the pins to 160 and 70, the same defaults written by hand into the value
                // labels above.
                alturaRangeBar.setSeekPinByValue(160.0F);
                pesoRangeBar.setSeekPinByValue(70.0F);
                // The terms screen opens on top without finishing this one, so back returns to the
                // form with its input kept.
                termsLink.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        Intent intent = new Intent(Activity_Registro_Persona.this, Activity_Condiciones_Uso.class);
                        startActivity(intent);
                    }
                });

                ImageView backButton = (ImageView) findViewById(R.id.Layout_registro_personas_Button_retroceder);
                // In right-to-left layouts the back and forward arrows swap, so each icon still
                // points the way the button moves.
                int layoutDirection = getResources().getConfiguration().getLayoutDirection();
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR)
                {
                    IconicsDrawable backIcon = new IconicsDrawable(Activity_Registro_Persona.this).icon(GoogleMaterial.Icon.gmd_arrow_back).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
                    backButton.setImageDrawable(backIcon);
                }
                else
                {
                    IconicsDrawable backIcon = new IconicsDrawable(Activity_Registro_Persona.this).icon(GoogleMaterial.Icon.gmd_arrow_forward).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
                    backButton.setImageDrawable(backIcon);
                }
                // Returns to Activity_Tipo_Perfil and forwards this screen's extras, including the
                // social auth token read at registration. The flag and finish() drop this form.
                backButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent tipo_perfil = new Intent(Activity_Registro_Persona.this, Activity_Tipo_Perfil.class);
                        tipo_perfil.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        tipo_perfil.putExtras(getIntent().getExtras());
                        startActivity(tipo_perfil);
                        finish();
                    }
                });

                // The register arrow mirrors the back button: forward in left-to-right layouts and
                // back in right-to-left ones.
                registrarseButton = (ImageView) findViewById(R.id.Layout_registro_personas_Button_registrarse);
                layoutDirection = getResources().getConfiguration().getLayoutDirection();
                if (layoutDirection == View.LAYOUT_DIRECTION_LTR)
                {
                    IconicsDrawable registrarseIcon = new IconicsDrawable(Activity_Registro_Persona.this).icon(GoogleMaterial.Icon.gmd_arrow_forward).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
                    registrarseButton.setImageDrawable(registrarseIcon);
                }
                else
                {
                    IconicsDrawable registrarseIcon = new IconicsDrawable(Activity_Registro_Persona.this).icon(GoogleMaterial.Icon.gmd_arrow_back).color(ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
                    registrarseButton.setImageDrawable(registrarseIcon);
                }

                // Each tap checks the network again. Then it runs the checks in order: nick, age,
                // sex and orientation, terms. A check runs only if every earlier one passed, so a
                // tap shows at most one error toast. With all checks passed it saves the profile
                // locally and starts RegistrationTask.
                registrarseButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        boolean isConnected = AppUtils.isNetworkAvailable(connMgr);
                        if (isConnected)
                        {
                            boolean error = false;

                            String nick = nickInput.getText().toString();
                            // Only an empty nick is rejected; the text is not trimmed, so a nick
                            // made only of spaces passes.
                            if (nick == null || nick.isEmpty())
                            {
                                Toast errorToast = Toast.makeText(Activity_Registro_Persona.this, R.string.ACTIVITY_REGISTRO_ERROR_FALTA_NICK, Toast.LENGTH_LONG);
                                errorToast.show();
                                error = true;
                            }

		    			/* menos de 18 años no se puede */
                            if (!error)
                            {
                                // The same year, month and day arithmetic as buildPerfilData, so
                                // the age check sees the same date that is later sent.
                                int birthYear = birthYearFromAge(anioSpinner.getSelectedItemPosition()).intValue();
                                int birthMonth = mesSpinner.getSelectedItemPosition() + 1; // Lo mismo que arriba, arrays 0 based
                                int birthDay = diaSpinner.getSelectedItemPosition() + 1; //Lo mismo con los días

                                Calendar nacimiento = Calendar.getInstance();
                                nacimiento.set(birthYear, birthMonth - 1, birthDay); // Calendar cuenta los meses desde 0, por eso he decrementado birthMonth otra vez

                                Calendar today = Calendar.getInstance();
                                Calendar eighteenYearsAgo = Calendar.getInstance();
                                // This is today's date 18 years back. Example: the top year
                                // position, the current year minus 18, with a month later than the
                                // current month yields a birth date after this cutoff, so the age
                                // check rejects it.
                                eighteenYearsAgo.set(today.get(Calendar.YEAR) - 18, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

                                if (eighteenYearsAgo.getTimeInMillis() < nacimiento.getTimeInMillis())  // nacido hace menos de 18 años
                                {
                                    // The 18 is formatted into the underage message's placeholder.
                                    Toast errorToast = Toast.makeText(Activity_Registro_Persona.this, String.format(getResources().getString(R.string.ACTIVITY_REGISTRO_ERROR_UNDERAGE), 18), Toast.LENGTH_LONG);
                                    errorToast.show();
                                    error = true;
                                }
                            }

                            if (!error)
                            {
                                int sexualidadPosicion = sexoSpinner.getSelectedItemPosition();
                                int orientacionPosicion = orientacionSpinner.getSelectedItemPosition();
                                boolean congruente = true;

                                // Position 0 in either spinner counts as no choice.
                                if (orientacionPosicion == 0 || sexualidadPosicion == 0)
                                {
                                    Toast errorToast = Toast.makeText(Activity_Registro_Persona.this, R.string.ACTIVITY_REGISTRO_ERROR_FALTA_SEXUALIDAD, Toast.LENGTH_LONG);
                                    errorToast.show();
                                    congruente = false;
                                }
                                else
                                {
                                    // Spinner positions are compared with resource integers, so
                                    // the sexos and orientaciones_registro arrays must list
                                    // options in the order those integers assume. For example,
                                    // HOMBRE with LESBIANA is rejected, as is MUJER with any of
                                    // the three GAY values.
                                    if ((sexualidadPosicion == getResources().getInteger(R.integer.HOMBRE) && orientacionPosicion == getResources().getInteger(R.integer.LESBIANA)) || (sexualidadPosicion == getResources().getInteger(R.integer.MUJER) && (orientacionPosicion == getResources().getInteger(R.integer.GAY_ACTIVO) || orientacionPosicion == getResources().getInteger(R.integer.GAY_PASIVO) || orientacionPosicion == getResources().getInteger(R.integer.GAY))))
                                    {
                                        Toast errorToast = Toast.makeText(Activity_Registro_Persona.this, R.string.ACTIVITY_REGISTRO_ERROR_INCONGRUENCIA_SEXUAL, Toast.LENGTH_LONG);
                                        errorToast.show();
                                        congruente = false;
                                    }
                                }
                                if (!congruente)
                                {
                                    error = true;
                                }
                            }


                            if (!error)
                            {
                                // The terms box is checked last; the terms link above opens the
                                // text.
                                if (!agreeCheckBox.isChecked())
                                {
                                    Toast errorToast = Toast.makeText(Activity_Registro_Persona.this, R.string.ACTIVITY_REGISTRO_ERROR_TERMS, Toast.LENGTH_LONG);
                                    errorToast.show();
                                    error = true;
                                }
                            }

                            if (!error)
                            {
                                // The button is disabled before any work starts, so a second tap
                                // cannot send a second registration. Only a failed registration
                                // enables it again.
                                registrarseButton.setEnabled(false);
                                // The token comes from this activity's intent extras under the
                                // same key string used for the preference entry below.
                                String tokenSocialAuth = getIntent().getExtras().getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                                // This is the location stored at tap time. If no fix has arrived
                                // yet, it is 0,0.
                                Location location = getInitialLocation();
                                // pais is computed before buildPerfilData because that method
                                // reads the field.
                                pais = AppUtils.getCountryCode(getApplicationContext(), location.getLatitude(), location.getLongitude());
                                Profile miPerfil = buildPerfilData(tokenSocialAuth, location);

                                // The profile is saved locally before the network call is made, so
                                // these values are in place even when the insert fails; only the
                                // token is then removed.
                                SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString(getResources().getString(R.string.PERFIL_USUARIO_NICK), miPerfil.nick);
                                editor.putString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), miPerfil.tokenSocialauth);
                                editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_FECHA_NACIMIENTO), miPerfil.fechaNacimiento);
                                editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), miPerfil.sexo);
                                editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), miPerfil.orientacion);
                                editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_PESO), miPerfil.peso);
                                editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ALTURA), miPerfil.altura);
                                editor.putString(getResources().getString(R.string.PERFIL_USUARIO_QUIERO_DEJAR_CLARO), miPerfil.quieroDejarClaroQue);
                                editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), miPerfil.tieneCasa);
                                editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), miPerfil.tieneCoche);
                                editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), miPerfil.tieneMoto);
                                // The profile type is always PERSONA on this screen.
                                editor.putInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), getResources().getInteger(R.integer.PERSONA));

                                editor.putString(getResources().getString(R.string.PERFIL_USUARIO_PAIS), pais);
                                // New profiles start out accepting requests and, below, as
                                // non-premium.
                                editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES), true);

                                // The coordinates are stored as floats, so they keep less
                                // precision than the doubles sent to the backend.
                                editor.putFloat(getResources().getString(R.string.PERFIL_USUARIO_LATITUD), miPerfil.latitud.floatValue());
                                editor.putFloat(getResources().getString(R.string.PERFIL_USUARIO_LONGITUD), miPerfil.longitud.floatValue());
                                editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false);
                                editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_RAZA), miPerfil.raza);
                                editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), miPerfil.estrellas);

                                editor.apply();      // commit() para guardarlo ya, apply() en segundo plano

                            /* Guarda en shared preferences sexo_busqueda, orientacion_busqueda, personas_buscadas, grupos_buscados, parejas_buscadas */
                                SharedPreferences preferencias_busqueda_personas = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor_busqueda = preferencias_busqueda_personas.edit();
                                // The default search is chosen from the user's own sex and
                                // orientation. Example: HOMBRE with HETERO gets MUJER with HETERO
                                // and the counts 0, 0 and 0. Sex and orientation are compared as
                                // numbers: the Long fields are unboxed. Only the six pairs below
                                // write keys; for any other pair apply() commits an empty edit.
                                if ((miPerfil.sexo == getResources().getInteger(R.integer.HOMBRE)) && (miPerfil.orientacion.intValue() == getResources().getInteger(R.integer.HETERO)))     // tío hetero
                                {
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.MUJER)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.HETERO)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA), Long.valueOf(0));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA), Long.valueOf(0));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), Long.valueOf(0));
                                }
                                else if ((miPerfil.sexo == getResources().getInteger(R.integer.MUJER)) && (miPerfil.orientacion.intValue() == getResources().getInteger(R.integer.HETERO)))   // tia hetero
                                {
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.HOMBRE)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.HETERO)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA), Long.valueOf(1));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA), Long.valueOf(1));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), Long.valueOf(0));
                                }
                                else if ((miPerfil.sexo == getResources().getInteger(R.integer.HOMBRE)) && (miPerfil.orientacion.intValue() == getResources().getInteger(R.integer.GAY_PASIVO)))   // tio gay pasivo
                                {
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.HOMBRE)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.GAY_ACTIVO)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA), Long.valueOf(3));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA), Long.valueOf(2));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), Long.valueOf(1));
                                }
                                else if ((miPerfil.sexo == getResources().getInteger(R.integer.HOMBRE)) && (miPerfil.orientacion.intValue() == getResources().getInteger(R.integer.GAY_ACTIVO)))   // tio gay activo
                                {
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.HOMBRE)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.GAY_PASIVO)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA), Long.valueOf(2));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA), Long.valueOf(2));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), Long.valueOf(1));
                                }
                                else if ((miPerfil.sexo == getResources().getInteger(R.integer.HOMBRE)) && (miPerfil.orientacion.intValue() == getResources().getInteger(R.integer.GAY)))   // tio gay
                                {
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.HOMBRE)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.GAY)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA), Long.valueOf(4));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA), Long.valueOf(2));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), Long.valueOf(1));
                                }
                                else if ((miPerfil.sexo == getResources().getInteger(R.integer.MUJER)) && (miPerfil.orientacion.intValue() == getResources().getInteger(R.integer.LESBIANA)))   // tia lesbiana
                                {
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.MUJER)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), Long.valueOf(getResources().getInteger(R.integer.LESBIANA)));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA), Long.valueOf(5));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA), Long.valueOf(3));
                                    editor_busqueda.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), Long.valueOf(2));
                                }
                                // The search defaults are applied in the background, like the
                                // profile preferences above.
                                editor_busqueda.apply();
                                // The display units chosen for this form are stored so that other
                                // screens read the same setting.
                                AppUtils.saveUnits(getApplicationContext(), unidades);
                                AppUtils.onSignUp(getApplicationContext());
                                // A new task object is made on each tap, since an AsyncTask
                                // instance can run only once.
                                RegistrationTask registroTask_Persona = new RegistrationTask(); // declara e instancia en un paso.
                                registroTask_Persona.execute(miPerfil);
                            }
                        }
                        else
                        {
                            // Offline at tap time: the no-connection screen opens on top without
                            // finishing, so the filled form stays beneath it.
                            Intent intent = new Intent(Activity_Registro_Persona.this, Activity_Sin_Conexion.class);
                            startActivity(intent);
                        }
                    }
                });
            }
            else
            {
                Intent intent = new Intent(Activity_Registro_Persona.this, Activity_Sin_Conexion.class);
                startActivity(intent);
                finish();
            }
        }
        catch (Exception e)
        {
            // Any exception from the form set-up is logged and the activity stays open in whatever
            // state it reached.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreate de Activity_Registro_Persona: " + e));
        }
    }


    /**
     * Inflates menu_options into the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    /**
     * Passes every item id to AppUtils.handleOptionsItem and always reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        AppUtils.handleOptionsItem(item.getItemId(), Activity_Registro_Persona.this);
        return true;
    }


    /**
     * Request code for the location permission prompt in onStart.
     */
    private final static int REQUEST_CHECK_PERMISSIONS = 2;

    /**
     * Request code 2 comes from onStart and code 3 from fetchLastLocation. Other codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_CHECK_PERMISSIONS:
                // grantResults follows the order requested in onStart: index 0 is coarse and index
                // 1 is fine. Either grant is enough to start the settings check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    requestLocationUpdates();
                }
                else if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    requestLocationUpdates();
                }
                else
                {
                    // With neither permission granted, or with an empty result, the user is sent
                    // to Activity_Inicio and this form closes, because registration needs a
                    // location.
                    Intent inicio = new Intent(this, Activity_Inicio.class);
                    startActivity(inicio);
                    finish();
                }
                break;
            // The permissions are checked again rather than read from grantResults; if both are
            // still denied, nothing happens.
            case 3:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    fetchLastLocation();
                }
                break;
        }
    }

    /**
     * Runs on every start of the activity, so each return to this screen repeats the permission
     * check or the settings check and can replace lastLocation.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Only coarse permission is checked before the settings check starts. fetchLastLocation
        // checks both permissions again before reading a location.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, REQUEST_CHECK_PERMISSIONS);
        }
        else
        {
            requestLocationUpdates();
        }
    }


    /**
     * The warning is suppressed because the permission check sits inside this same method, before
     * getLastLocation. The read is asynchronous, so lastLocation can still be unset when the user
     * taps register.
     */
    @SuppressWarnings("MissingPermission")
    private void fetchLastLocation()
    {
        try
        {
            // Without either location permission, it asks again with request code 3; once one is
            // granted, onRequestPermissionsResult reads the location.
            if (ContextCompat.checkSelfPermission(Activity_Registro_Persona.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(Activity_Registro_Persona.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(Activity_Registro_Persona.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,}, 3);
            }
            else
            {  // Permissions ok, we get last location
                // getLastLocation can succeed with a null Location when the device has no recent
                // fix; lastLocation is then set to null.
                Task<Location> location = locationClient.getLastLocation();
                // Tying the listener to this activity removes it when the activity stops, so a
                // late result after that is not stored.
                location.addOnSuccessListener(Activity_Registro_Persona.this, new OnSuccessListener<Location>()
                {
                    @Override
                    public final void onSuccess(Location location)
                    {
                        lastLocation = location;
                    }
                });
            }
        }
        catch (Exception e)
        {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en getLastLocation de Activity_Registro_Persona: " + e));
        }
    }

    /**
     * Copies only latitude and longitude from lastLocation into a new Location and falls back to
     * 0.0, 0.0 when none is stored. Callers therefore never get null, but without a fix 0,0 is
     * sent as the profile location and used to compute pais.
     */
    private Location getInitialLocation()
    {
        Location ultima_posicion = new Location("");
        try
        {
            if (lastLocation != null)
            {
                ultima_posicion.setLatitude(lastLocation.getLatitude());
                ultima_posicion.setLongitude(lastLocation.getLongitude());
            }
            else
            {
                ultima_posicion.setLatitude(0.0);
                ultima_posicion.setLongitude(0.0);
            }
        }
        catch (SecurityException se)
        {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en get_location_inicial de Activity_Registro_Persona: " + se));
        }
        return ultima_posicion;
    }
}

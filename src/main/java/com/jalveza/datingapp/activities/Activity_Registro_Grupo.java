/*
 * Shows a group sign-up form and registers the group. The form takes a name, a member count, a
 * sex, an orientation, an age range, an optional note and a terms checkbox. On submit the form is
 * validated, the location is taken from lastLocation, the profile and search defaults are written
 * to two SharedPreferences files, and a background task inserts the group and its first
 * achievement through two backend endpoints. Location runs on its own chain: onStart checks
 * permission, comprobarAjustesUbicacion checks device settings, and solicitarUbicacion stores the
 * last known fix in lastLocation. A submit before any fix arrives registers the group at
 * coordinates 0, 0.
 */
package com.jalveza.datingapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.app.backend.endpoints.achievement.AchievementApi;
import com.calnonex.model.achievement.Achievement;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;


/**
 * onCreate binds the views once. The submit handler and recopilaInfo read their current values
 * again at submit time, so nothing is cached from the form before the user taps the forward arrow.
 */
public class Activity_Registro_Grupo extends AppCompatActivity {
    /*Layout*/
    private ImageView buttonRegistrarse;
    /**
     * Holds the group name. Submit rejects it only when the text is empty, so a name of blanks
     * passes. The text becomes profile.nick.
     */
    private EditText editNombreGrupo;
    /**
     * Position 0 of each spinner counts as "not chosen". Other positions are compared directly
     * with R.integer constants and stored as sexo and orientacion, so the order of the string
     * arrays must follow those constants.
     */
    private Spinner spinnerSexo, spinnerOrientacion;
    private EditText editQuieroDejarClaro;
    private TextView textNombreGrupo, textCuantosSois, textOpcional, textSexualidad;
    /**
     * The count label is rewritten by the rangeCuantosSois listener each time the pin moves.
     */
    TextView textNumCuantosSois;
    private TextView textTerms;
    /**
     * Only the right pin is read, as the member count. onCreate then places it on 5.
     */
    RangeBar rangeCuantosSois;
    private TextView textQuieroDejarClaro;
    private TextView textRangoEdad, textYEdad;
    /**
     * The left and right pins give the lower and upper age. recopilaInfo clamps them to the
     * default minimum and maximum resources.
     */
    RangeBar rangeEdad;
    TextView textMinEdad, textMaxEdad;
    /**
     * Gets a typeface here. The submit handler looks up the same id again instead of reading this
     * field.
     */
    private CheckBox checkAcepto;

    /**
     * Stays null until the fused client reports a fix through solicitarUbicacion.
     * getUbicacionActual reads it at submit time.
     */
    private Location lastLocation;
    /**
     * Shown in onPreExecute and hidden in onPostExecute of RegistroGrupoTask, so it is visible for
     * the whole network call.
     */
    private ProgressBar progressBar;
    //codigo del pais
    private String pais = "";
    //Shared preferences
    private SharedPreferences prefs;
    //Registration token del dispositivo
    private String registrationToken = "";
    //**************localización****************//
    private FusedLocationProviderClient locationClient;

    /**
     * Builds the form only when a network is available. Everything sits in one try, so an
     * exception part way through is sent to ErrorLogTask and setup stops at that point, leaving
     * any listeners not yet attached inactive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom enter/exit animation is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        // Called after the transition override so the animation is registered before the activity
        // is set up.
        super.onCreate(savedInstanceState);
        try {
            //Check de conexión
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without a connection no layout is set and no views are bound. The no-connection
            // screen opens and this one closes.
            if (AppUtils.isNetworkAvailable(connectivityManager)) {
                //SI
                //Inicializa el layout XML
                this.setContentView(R.layout.layout_registro_grupo);
                //
                prefs = this.getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
                //
                progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
                //
                checkAcepto = (CheckBox) findViewById(R.id.Layout_registro_grupo_CheckBox_I_Agree);
                // Each id must exist in layout_registro_grupo. A missing id leaves the field null,
                // and the first call on it throws into the outer catch, which ends the rest of
                // setup.
                textNombreGrupo = (TextView) findViewById(R.id.Layout_registro_grupo_TextView_registro_nick_grupo);
                editNombreGrupo = (EditText) findViewById(R.id.Layout_registro_grupo_EditText_nombre_grupo);
                rangeCuantosSois = (RangeBar) findViewById(R.id.Layout_registro_grupo_RangeBar_cuantos_sois);
                textCuantosSois = (TextView) findViewById(R.id.Layout_registro_grupo_TextView_registro_cuantos_sois);
                textNumCuantosSois = (TextView) findViewById(R.id.Layout_registro_grupo_TextView_registro_num_cuantos_sois);
                spinnerSexo = (Spinner) findViewById(R.id.Layout_registro_grupo_Spinner_sexo_del_grupo);
                spinnerOrientacion = (Spinner) findViewById(R.id.Layout_registro_grupo_Spinner_orientacion_del_grupo);
                textQuieroDejarClaro = (TextView) findViewById(R.id.Layout_registro_grupo_TextView_quiero_dejar_claro);
                textOpcional = (TextView) findViewById(R.id.Layout_registro_grupo_TextView_opcional);
                editQuieroDejarClaro = (EditText) findViewById(R.id.Layout_registro_grupo_EditText_quiero_dejar_claro);
                //
                textRangoEdad = (TextView) findViewById(R.id.Layout_registro_grupo_TextView_registro_rango_edad);
                textYEdad = (TextView) findViewById(R.id.Layout_registro_grupo_TextView_y_edad);
                //terms
                textTerms = (TextView) findViewById(R.id.Layout_registro_grupo_TextView_Terms);
                textSexualidad = (TextView) findViewById(R.id.Layout_registro_personas_sexualidad);
                //
                textMinEdad = (TextView) findViewById(R.id.Layout_registro_grupo_TextView_min_edad);
                textMaxEdad = (TextView) findViewById(R.id.Layout_registro_grupo_TextView_max_edad);
                // Both the labels and recopilaInfo read this bar's pins as strings and parse them
                // with valueOf.
                rangeEdad = (RangeBar) findViewById(R.id.Layout_registro_grupo_RangeBar_edad);
                //
                registrationToken = AppUtils.getRegistrationToken(this);
                //***************LOCALIZACIÓN***************//
                locationClient = LocationServices.getFusedLocationProviderClient(this);
                //***************TIPOGRAFIA Y COLOR***************//
                android.graphics.Typeface tipografia = android.graphics.Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
                // The same Roboto Light typeface, loaded once from assets, goes on each label, the
                // checkbox and the terms link.
                textSexualidad.setTypeface(tipografia);
                checkAcepto.setTypeface(tipografia);
                textTerms.setTypeface(tipografia);
                textNombreGrupo.setTypeface(tipografia);
                textCuantosSois.setTypeface(tipografia);
                textNumCuantosSois.setTypeface(tipografia);
                textQuieroDejarClaro.setTypeface(tipografia);
                textOpcional.setTypeface(tipografia);
                textMinEdad.setTypeface(tipografia);
                textMaxEdad.setTypeface(tipografia);
                textYEdad.setTypeface(tipografia);
                textRangoEdad.setTypeface(tipografia);
                //******SET TEXT******//
                textCuantosSois.setText(getResources().getString(R.string.ACTIVITY_REGISTRO_GRUPO_CUANTOS_SOIS));
                // The numero string is used as a format pattern with one integer. The right pin's
                // text is parsed into that integer, so the label shows the pin's starting value
                // until the listener takes over.
                textNumCuantosSois.setText(
                        String.format(
                                getResources().getString(R.string.numero)
                                , Integer.valueOf(rangeCuantosSois.getRightPinValue()))
                );
                textNombreGrupo.setText(
                        getResources().getString(R.string.ACTIVITY_REGISTRO_GRUPO_NOMBRE_DEL_GRUPO)
                );
                textRangoEdad.setText(getString(R.string.ACTIVITY_REGISTRO_GRUPO_RANGO_EDAD));
                // The age labels start from the default minimum and maximum resources rather than
                // from the bar's pins. They show pin values only after the bar first fires its
                // change listener.
                textMinEdad.setText(
                        String.format(
                                getResources().getString(R.string.numero)
                                , getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA))
                );
                textMaxEdad.setText(
                        String.format(
                                getResources().getString(R.string.numero)
                                , getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))
                );
                textYEdad.setText(getResources().getString(R.string.y));
                //***************** ADAPTERS de SPINNERS ***************//
                try {
                    //sexos_grupo
                    ArrayAdapter<CharSequence> adapterSexo = ArrayAdapter.createFromResource(this, R.array.sexos_grupo, R.layout.spinner_item);
                    adapterSexo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSexo.setAdapter(adapterSexo);
                    // Called right after setAdapter so the spinner redraws with the loaded
                    // entries.
                    adapterSexo.notifyDataSetChanged();
                    //opciones sexuales del grupo
                    ArrayAdapter<CharSequence> adapterOrientacion = ArrayAdapter.createFromResource(this, R.array.orientaciones_registro_grupo, R.layout.spinner_item);
                    adapterOrientacion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerOrientacion.setAdapter(adapterOrientacion);
                    adapterOrientacion.notifyDataSetChanged();
                } catch (Exception e) {
                    //Error al cargar los ADAPTERS SPINNERS
                }
                //****************FUNCIONALIDAD**************//
                rangeCuantosSois.setOnRangeBarChangeListener(new com.appyvet.rangebar.RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onRangeChangeListener(String nuevoValor) {
                        // Example: moving the pin to 7 makes the label show numero formatted with
                        // 7.
                        textNumCuantosSois.setText(
                                String.format(
                                        getResources().getString(R.string.numero)
                                        , Integer.valueOf(rangeCuantosSois.getRightPinValue()))
                        );
                    }
                });
                // Each change rewrites both labels, because either pin may have moved.
                rangeEdad.setOnRangeBarChangeListener(new com.appyvet.rangebar.RangeBar.OnRangeBarChangeListener() {
                    @Override
                    public void onRangeChangeListener(String nuevoValor) {
                        // The left pin text is parsed to an integer for the lower-age label. The
                        // right pin does the same for the upper label below.
                        textMinEdad.setText(
                                String.format(
                                        getResources().getString(R.string.numero)
                                        , Integer.valueOf(rangeEdad.getLeftPinValue()))
                        );
                        textMaxEdad.setText(
                                String.format(
                                        getResources().getString(R.string.numero)
                                        , Integer.valueOf(rangeEdad.getRightPinValue()))
                        );
                    }
                });
                //
                rangeCuantosSois.setSeekPinByValue(5);
                //Funcionalidad texto de terminos y condiciones
                textTerms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Abre la Activity de los términos y condiciones
                        Intent intent = new Intent(Activity_Registro_Grupo.this, Activity_Condiciones_Uso.class);
                        // Opens the terms screen on top of this one without finishing it, so Back
                        // returns to the filled form.
                        startActivity(intent);
                    }
                });
                // RETROCEDER //
                final ImageView retroceder = (ImageView) findViewById(R.id.Layout_registro_grupo_Button_retroceder);
                //Backbutton de flecha según el idioma
                if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    //Pone la flecha en la dirección correcta
                    retroceder.setImageDrawable(
                            new IconicsDrawable(this)
                                    .icon(GoogleMaterial.Icon.gmd_arrow_back)
                                    .color(android.support.v4.content.ContextCompat.getColor(this, R.color.accent))
                                    .sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons))
                    );
                } else {
                    //Pone la flecha en la dirección correcta
                    retroceder.setImageDrawable(
                            new IconicsDrawable(this)
                                    .icon(GoogleMaterial.Icon.gmd_arrow_forward)
                                    .color(android.support.v4.content.ContextCompat.getColor(this, R.color.accent))
                                    .sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons))
                    );
                }
                //Funcionalidad
                retroceder.setOnClickListener(new View.OnClickListener() {
                    // Goes back to the profile-type chooser.
                    @Override
                    public void onClick(View v) {
                        //Ir a Activity_Tipo_Perfil
                        Intent intent = new Intent(Activity_Registro_Grupo.this, Activity_Tipo_Perfil.class);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Activity_Tipo_Perfil in the
                        // task and removes the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        //Pasar los extras que había previamente para que los mantenga si hay cambio de tipo de perfil
                        Bundle extras = getIntent().getExtras();
                        // Passes on the extras this screen was started with, including the
                        // social-auth token that submit later reads, so a new choice of profile
                        // type still has them.
                        intent.putExtras(extras);
                        startActivity(intent);
                        //Destruir esta activity
                        finish();
                    }
                });
                // REGISTRARSE //
                buttonRegistrarse = (ImageView) findViewById(R.id.Layout_registro_grupo_Button_registrarse);
                // The forward arrow is mirrored against the back arrow: forward-pointing for
                // left-to-right layouts, back-pointing for right-to-left ones.
                IconicsDrawable background;
                //Flecha de avance según la dirección del idioma
                if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    //Pone la flecha en la dirección correcta
                    background = new IconicsDrawable(this)
                            .icon(GoogleMaterial.Icon.gmd_arrow_forward)
                            .color(android.support.v4.content.ContextCompat.getColor(this, R.color.accent))
                            .sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
                } else {
                    //Pone la flecha en la dirección correcta
                    background = new IconicsDrawable(this)
                            .icon(GoogleMaterial.Icon.gmd_arrow_back)
                            .color(android.support.v4.content.ContextCompat.getColor(this, R.color.accent))
                            .sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
                }
                buttonRegistrarse.setImageDrawable(background);
                //Funcionalidad
                buttonRegistrarse.setOnClickListener(new View.OnClickListener() {
                    // Runs the checks in a fixed order: connection, name, spinners, terms. Each
                    // check after the name runs only while okToSend is still true, so at most one
                    // error toast appears per tap.
                    @Override
                    public void onClick(View v) {
                        //Check de conexión
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Connectivity is checked again because the network may have dropped since
                        // onCreate.
                        if (AppUtils.isNetworkAvailable(connectivityManager)) {
                            //Tenemos conexión
                            //Flag
                            boolean okToSend = true;
                            //Nombre del grupo <- compruebo que no esté vacío
                            String nombre = editNombreGrupo.getText().toString();
                            if (nombre == null || nombre.isEmpty()) {
                                Toast.makeText(Activity_Registro_Grupo.this, R.string.ACTIVITY_REGISTRO_GRUPO_ERROR_FALTA_NOMBRE_DEL_GRUPO, Toast.LENGTH_LONG).show();
                                okToSend = false;
                            }
                            // Example: with an empty name the toast is shown and this block is
                            // skipped, so the sexuality message never stacks on top of it.
                            if (okToSend) {
                    /*
                    SPINNERS
                    Sexo u orientacion = 0 <- han dejado esta opcion por defecto, sin elegir
                    */
                                int sexo = spinnerSexo.getSelectedItemPosition();
                                // Positions are taken raw here. recopilaInfo later turns position
                                // 3 of the orientation spinner into the GAY resource value.
                                int orientacion = spinnerOrientacion.getSelectedItemPosition();
                                //<- estas dos variables me aseguro que no son 0
                                if (orientacion == 0 || sexo == 0) {
                                    okToSend = false;
                                    //No se ha elegido la sexualidad
                                    Toast.makeText(Activity_Registro_Grupo.this, R.string.ACTIVITY_REGISTRO_GRUPO_ERROR_FALTA_SEXUALIDAD_DEL_GRUPO, Toast.LENGTH_LONG).show();
                                } else if (sexo == getResources().getInteger(R.integer.HOMBRE)
                                        && orientacion == getResources().getInteger(R.integer.LESBIANA)
                                        ||
                                        sexo == getResources().getInteger(R.integer.MUJER)
                                                && (orientacion == getResources().getInteger(R.integer.GAY_ACTIVO) || orientacion == getResources().getInteger(R.integer.GAY_PASIVO))) {
                                    // Java binds && tighter than ||, so the condition reads
                                    // (HOMBRE and LESBIANA) or (MUJER and either GAY_ACTIVO or
                                    // GAY_PASIVO). Those are the pairs rejected as inconsistent.
                                    okToSend = false;
                                    //Sexo y orientación incongruentes
                                    Toast.makeText(Activity_Registro_Grupo.this, R.string.ACTIVITY_REGISTRO_GRUPO_ERROR_INCONGRUENCIA_SEXUAL_DEL_GRUPO, Toast.LENGTH_LONG).show();
                                }
                            }
                            if (okToSend) {
                                // Finds the same checkbox as the checkAcepto field. An unchecked
                                // box stops the submit with the terms toast.
                                CheckBox box = (CheckBox) findViewById(R.id.Layout_registro_grupo_CheckBox_I_Agree);
                                if (!box.isChecked()) {
                                    Toast.makeText(Activity_Registro_Grupo.this, R.string.ACTIVITY_REGISTRO_ERROR_TERMS, Toast.LENGTH_LONG).show();
                                    okToSend = false;
                                }
                            }
                            // All checks passed. The button is disabled first so more taps cannot
                            // start a second task. onPostExecute enables it again only when
                            // registration fails. The order matters: location, then country code,
                            // then profile, because recopilaInfo copies the pais field.
                            if (okToSend) {
                                //* PROCESO REGISTRO *//
                                buttonRegistrarse.setEnabled(false);
                                //Token de autenticación recibido en los extras
                                String token_socialauth = getIntent().getExtras().getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                                //Ubicacion
                                Location currentLocation = getUbicacionActual();
                                // With no fix yet, getUbicacionActual returns 0, 0, and the
                                // country code is looked up for those coordinates.
                                pais = AppUtils.getCountryCode(getApplicationContext(), currentLocation.getLatitude(), currentLocation.getLongitude());
                                //Crea el objeto
                                Profile profile = recopilaInfo(token_socialauth, currentLocation);
                                //*******SHAREDPREFERENCES********//
                                try {
                                    //SharedPreferences
                                    SharedPreferences.Editor editor = prefs.edit();
                                    //Tipo de perfil
                                    editor.putInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL)
                                            , getResources().getInteger(R.integer.GRUPO)
                                    );
                                    //Nombre del perfil
                                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_NICK)
                                            , profile.nick
                                    );
                                    //Token del perfil
                                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH)
                                            , profile.tokenSocialauth
                                    );
                                    //sexo
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO)
                                            , profile.sexo
                                    );
                                    //orientacion
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION)
                                            , profile.orientacion
                                    );
                                    //Cuantos son
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_CUANTOS_SON)
                                            , profile.cuantosSon
                                    );
                                    //Edad menor
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MENOR)
                                            , profile.edadMenor
                                    );
                                    //Edad mayor
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MAYOR)
                                            , profile.edadMayor
                                    );
                                    //Pais
                                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_PAIS)
                                            , pais
                                    );
                                    //Number of stars
                                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS)
                                            , profile.estrellas
                                    );
                                    //Quiero Dejar claro que ...
                                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_QUIERO_DEJAR_CLARO)
                                            , profile.quieroDejarClaroQue
                                    );
                                    //Coordenadas
                                    editor.putFloat(getResources().getString(R.string.PERFIL_USUARIO_LATITUD)
                                            , profile.latitud.floatValue()
                                    );
                                    // Latitude and longitude are doubles in the profile but are
                                    // stored with putFloat, so the saved values carry float
                                    // precision.
                                    editor.putFloat(getResources().getString(R.string.PERFIL_USUARIO_LONGITUD)
                                            , profile.longitud.floatValue()
                                    );
                                    //guardar y persistir los cambios
                                    editor.apply();
                                    //******************//
                                    //ajustes para las búsquedas pongo sexo_que_busca y orientacion_que_busca.
                                    SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO),
                                            Context.MODE_PRIVATE);
                                    // This separate preferences file holds search defaults. Only
                                    // four sex/orientation pairs write values. Any other pair
                                    // leaves whatever the file already held, and apply() below
                                    // still runs.
                                    SharedPreferences.Editor editorSharedPreferencesBusquedas = prefs.edit();
                                    // profile.sexo is a Long, unboxed for the comparison. Example:
                                    // with a group of sex HOMBRE and orientation position 3,
                                    // recopilaInfo stored GAY, so the third branch below matches.
                                    if (profile.sexo == getResources().getInteger(R.integer.HOMBRE)
                                            && profile.orientacion.intValue() == getResources().getInteger(R.integer.HETERO)
                                            ) {
                                        // <- HOMBRE HETERO BUSCA -> MUJER HETERO
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA)
                                                , getResources().getInteger(R.integer.MUJER)
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA)
                                                , getResources().getInteger(R.integer.HETERO)
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA)
                                                , 0
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA)
                                                , 0
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA)
                                                , 0
                                        );
                                    } else if (profile.sexo == getResources().getInteger(R.integer.MUJER)
                                            && profile.orientacion.intValue() == getResources().getInteger(R.integer.HETERO)) {
                                        // <- MUJER HETERO BUSCA -> HOMBRE HETERO
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA)
                                                , getResources().getInteger(R.integer.HOMBRE)
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA)
                                                , getResources().getInteger(R.integer.HETERO)
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA)
                                                , 1
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA)
                                                , 1
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA)
                                                , 0
                                        );
                                    } else if (profile.sexo == getResources().getInteger(R.integer.HOMBRE)
                                            && profile.orientacion.intValue() == getResources().getInteger(R.integer.GAY)
                                            ) {
                                        // <- HOMBRE HOMO               BUSCA  -> HOMBRE HOMO
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA)
                                                , getResources().getInteger(R.integer.HOMBRE)
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA)
                                                , getResources().getInteger(R.integer.GAY)
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA)
                                                , 4
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA)
                                                , 2
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA)
                                                , 1
                                        );
                                    } else if (profile.sexo == getResources().getInteger(R.integer.MUJER)
                                            && profile.orientacion.intValue() == getResources().getInteger(R.integer.LESBIANA)
                                            ) {
                                        // <- MUJER LESBIANA            BUSCA  -> MUJER LESBIANA
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA)
                                                , getResources().getInteger(R.integer.MUJER)
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA)
                                                , getResources().getInteger(R.integer.LESBIANA)
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA)
                                                , 5
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA)
                                                , 3
                                        );
                                        editorSharedPreferencesBusquedas.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA)
                                                , 2
                                        );
                                    }
                                    // apply() writes to disk in the background, and execution
                                    // continues straight to the token and sign-up calls.
                                    editorSharedPreferencesBusquedas.apply();
                                } catch (Exception e) {
                                    // A failure while writing preferences is only logged.
                                    // Registration still goes on with the same profile object.
                                    String error = "Exception en inicializa_sharedpreferences_perfil  de grupo de Activity_Registro_Grupo: " + e;
                                    //ErrorLogTask envía el error en segundo plano
                                    new AppUtils.ErrorLogTask().execute(
                                            new Pair("", error)
                                    );
                                }
                                // Both calls run before the backend insert, so they happen even if
                                // RegistroGrupoTask later fails.
                                AppUtils.registerToken(getApplicationContext()
                                        , registrationToken);
                                AppUtils.onSignUp(getApplicationContext());
                                //****************REGISTRO******************//
                                new RegistroGrupoTask().execute(profile);
                            }
                            //if okToSend = false el proceso de registro se cancela
                        } else {
                            //NO HAY CONEXION
                            Intent ir = new Intent(Activity_Registro_Grupo.this, Activity_Sin_Conexion.class);
                            // Unlike the onCreate path, this screen is not finished, so the typed
                            // form is still there when the user comes back.
                            startActivity(ir);
                        }
                    }
                });
            } else {
                //NO
                //Acción no permitida, no tiene conexión
                Intent ir = new Intent(Activity_Registro_Grupo.this, Activity_Sin_Conexion.class);
                // Shows the no-connection screen.
                startActivity(ir);
                // Finishing here means the form is never shown without a connection.
                finish();
            }
        } catch (Exception e) {
            // Catches anything thrown during setup. The message goes to ErrorLogTask with an empty
            // first pair element, as the other log calls in this class do.
            String error = "Exception en onCreate de Activity_Registro_Grupo: " + e;
            //ErrorLogTask envía el error en segundo plano
            new AppUtils.ErrorLogTask().execute(
                    new Pair("", error)
            );
        }
    }

    //Crear el objeto
    private Profile recopilaInfo(String tokenSocialauth, Location location) {
        //*Rellenar el objeto Profile*//
        Profile profile = new Profile();
        // Fields are filled in order inside one try. An exception part way through returns the
        // profile with only the earlier fields set. For example, a null location leaves latitud,
        // longitud and everything after them unset.
        try {
            //Nombre del perfil
            String nombrePerfil = editNombreGrupo.getText().toString();
            //Sexo del grupo
            int sexo = spinnerSexo.getSelectedItemPosition();
            //Orientacion del grupo
            int orientacion = spinnerOrientacion.getSelectedItemPosition();
            //ajuste en el registro en grupos: la posición 3 se guarda como GAY
            if (orientacion == 3) {
                // Positions other than 3 are stored as the plain spinner index.
                orientacion = getResources().getInteger(R.integer.GAY);
            }
            //Quiero dejar claro que ...
            String quieroDejarClaroQue = editQuieroDejarClaro.getText().toString();
            profile.tokenSocialauth = tokenSocialauth;
            profile.nick = nombrePerfil;
            //Edad mayor
            if (java.lang.Long.valueOf(rangeEdad.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                profile.edadMayor = (long) getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA);
            } else {
                profile.edadMayor = java.lang.Long.valueOf(rangeEdad.getRightPinValue());
            }
            //Edad menor
            if (java.lang.Long.valueOf(rangeEdad.getLeftPinValue()) < getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                // This mirrors the upper clamp: a left pin below DEFAULT_EDAD_MINIMA is raised to
                // that minimum.
                profile.edadMenor = (long) getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA);
            } else {
                profile.edadMenor = java.lang.Long.valueOf(rangeEdad.getLeftPinValue());
            }
            profile.sexo = (long) sexo;
            profile.orientacion = (long) orientacion;
            // Only the right pin of the count bar is used, as in the count label.
            profile.cuantosSon = java.lang.Long.valueOf(rangeCuantosSois.getRightPinValue());
            profile.latitud = location.getLatitude();
            profile.longitud = location.getLongitude();
            // pais must already have been set by the submit handler. Here it is only copied.
            profile.pais = pais;
            profile.quieroDejarClaroQue = quieroDejarClaroQue;
            //Estrellas
            profile.estrellas = (long) getResources().getInteger(R.integer.LOGRO_SIGNED_UP);
            //DeviceID
            profile.deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Reads the APP integer from the application context's resources and stores it as a
            // Long in profile.app.
            int app = getApplicationContext().getResources().getInteger(R.integer.APP);
            profile.app = java.lang.Long.valueOf(app);
            //Token de FCM
            profile.tokenFCM = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            String error = "Exception en recopila_info de Activity_Registro_Grupo: " + e;
            //ErrorLogTask envía el error en segundo plano
            new AppUtils.ErrorLogTask().execute(
                    new Pair("", error)
            );
        }
        // Always returns a profile, even after a caught exception, so the caller never gets null.
        return profile;
    }

    //Play services
    @Override
    public void onStart() {
        // Runs on every start, so coming back to this screen checks permission and location
        // settings again.
        super.onStart();
        //Pedir ubicación
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            //Pedir permisos de ubicación
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION
                            , Manifest.permission.ACCESS_FINE_LOCATION},
                    2);
        } else {
            // Permission is already held, so the flow goes straight to the device settings check.
            comprobarAjustesUbicacion();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dispatches on the request codes.
        switch (requestCode) {
            // Code 2 matches the request in onStart, code 3 the one of solicitarUbicacion.
            case 2: {
                // The grant array follows the order of the request in onStart, coarse first and
                // fine second. Either grant is enough to continue.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    //El usuario permite el acceso a la ubicacion
                    comprobarAjustesUbicacion();
                } else {
                    //El usuario NO permite el acceso a su ubicación
                    startActivity(new Intent(Activity_Registro_Grupo.this, Activity_Inicio.class));
                    // A refusal leaves registration and sends the user to Activity_Inicio.
                    finish();
                }
                break;
            }
            case 3:
                // Only the fine-location permission was asked with code 3, so only index 0 is
                // checked. A refusal does nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    solicitarUbicacion();
                }
                break;
        }
    }

    /**
     * Builds a new Location on each call and copies only latitude and longitude. Other fields of
     * the last fix, such as accuracy and time, are not carried over.
     */
    private Location getUbicacionActual() {
        //Sin ubicación conocida se inicializa a 0, 0
        Location location = new Location("");
        try {
            // lastLocation is set by the success listener in solicitarUbicacion and may still be
            // null at submit time.
            if (lastLocation != null) {
                location.setLatitude(lastLocation.getLatitude());
                location.setLongitude(lastLocation.getLongitude());
            } else {
                // The 0, 0 fallback flows into getCountryCode and into the stored profile
                // coordinates.
                location.setLatitude(0);
                location.setLongitude(0);
            }
        } catch (SecurityException ex) {
            //Se devuelve la ubicación tal como esté
        }
        return location;
    }

    /**
     * Either location permission is enough to read the last location. With neither, the fine
     * permission is asked for and no location is read in this call.
     */
    private void solicitarUbicacion() {
        // Exceptions while asking or reading are logged through ErrorLogTask instead of ending the
        // activity.
        try {
            // Si no se tiene el permiso acceso ubicación...
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //Pedir permiso para que lo ponga el usuario
                android.support.v4.app.ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        3);
            } else {
                //Obtener la última ubicacion
                locationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener() {
                            // The listener is tied to this activity, so it is dropped when the
                            // activity stops. getLastLocation can deliver null when no fix is
                            // cached, and lastLocation is then null.
                            @Override
                            public void onSuccess(Object location) {
                                //usa las coordenadas de la última ubicación
                                lastLocation = (Location) location;
                            }
                        });
            }
        } catch (Exception e) {
            String error = "Exception en getLastLocation de Activity_Registro_Persona: " + e;
            //ErrorLogTask envía el error en segundo plano
            new AppUtils.ErrorLogTask().execute(
                    new Pair("", error)
            );
        }
    }

    /**
     * Checks whether the device's location settings meet both a high-accuracy request and a
     * balanced-power request. Only after that check does solicitarUbicacion read the last
     * location.
     */
    private void comprobarAjustesUbicacion() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.a();
        // Interval of 3 × 1000 = 3000 ms for the high-accuracy request.
        mLocationRequest.setInterval(3 * 1000L);
        //Prioridad de alta precisión
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        //and
        LocationRequest mPowerRequest = new LocationRequest();
        mPowerRequest.a();
        // Interval of 100 × 3 = 300 ms for the balanced-power request.
        mPowerRequest.setInterval(100 * 3L);
        //Prioridad de precisión equilibrada
        mPowerRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        //build request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // Both requests are added to the same settings check, so the settings must meet both of
        // them.
        builder.addLocationRequest(mLocationRequest);
        builder.addLocationRequest(mPowerRequest);
        builder.setAlwaysShow(true);
        //comprobar que los ajustes de ubicación son correctos
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult with ApiException.class throws that exception when the check
                    // fails. Success falls through to reading the location.
                    task.getResult(com.google.android.gms.common.api.ApiException.class);
                    //Ajustes correctos: obtener la ubicación
                    solicitarUbicacion();
                } catch (com.google.android.gms.common.api.ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // Settings can be changed by the user. startResolutionForResult shows the
                        // system dialog, and its answer arrives in onActivityResult with request
                        // code 1.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED://Se necesita resolución del usuario
                            try {
                                //Activar ubicación
                                com.google.android.gms.common.api.ResolvableApiException resolvable = (com.google.android.gms.common.api.ResolvableApiException) exception;
                                // The cast and the sending of the intent may throw. Both cases are
                                // caught and skipped, which leaves no location request pending.
                                resolvable.startResolutionForResult(Activity_Registro_Grupo.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                        // Settings cannot be changed from here. The user only sees the toast, and
                        // lastLocation stays as it was.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE://Los ajustes no se pueden cambiar
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.LOCATION_NOT_READY), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must match the request code 1 passed to startResolutionForResult in
        // comprobarAjustesUbicacion.
        final int REQUEST_CHECK_SETTINGS = 1;
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // The user turned location on in the dialog, so the last location is read now.
                    case Activity.RESULT_OK:
                        //Current location
                        solicitarUbicacion();
                        break;
                    // The user declined. No location is read, so a submit would use the 0, 0
                    // fallback unless an earlier fix exists.
                    case Activity.RESULT_CANCELED:
                        //El usuario no ha aceptado que lo activen
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.LOCATION_NOT_READY), Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }

    //*********ASYNC_TASK**********//
    //Registra el grupo y su logro inicial en segundo plano
    private final class RegistroGrupoTask extends AsyncTask<Profile,
            Void,
            Boolean> {

        //Endpoint al gestor de los Perfiles
        private PerfilApi endpointRegistro;
        //Endpoint al gestor de los logros de los Perfiles
        private AchievementApi endpointPerfil;
        //Error del registro, si lo hubo
        private Exception error;

        /**
         * Runs on a worker thread. Its Boolean result goes to onPostExecute.
         */
        @Override
        protected Boolean doInBackground(Profile... params) {
            //Envia los datos
            return enviarDatosRegistro(params);
        }

        /**
         * Only params[0] is used. The group insert and the achievement insert run one after the
         * other. If the group insert throws, the achievement is never sent. If only the
         * achievement insert throws, the group has already been inserted, but the result is still
         * false.
         */
        private Boolean enviarDatosRegistro(Profile... params) {
            try {
                // Inicializa EndPoints
                endpointRegistro = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://api.backend.example/_ah/api/").build();
                // A second client is built with the same root URL for the achievement service.
                endpointPerfil = new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://api.backend.example/_ah/api/").build();
                //Inserta el grupo
                endpointRegistro.insertGroup(params[0]).execute();
                //entrada inicial de los puntos del usuario por registrarse
                Achievement status = new Achievement();
                // The achievement is linked to the profile by the same social-auth token the group
                // was inserted with.
                status.tokenSocialAuth = params[0].tokenSocialauth;//<- id del perfil_usuario al cual se le crea el objeto status
                status.motivo = (long) getResources().getInteger(R.integer.MOTIVO_SIGNED_UP);
                // The star count matches profile.estrellas from recopilaInfo, so the profile and
                // its first achievement agree.
                status.estrellasLogradas = (long) getResources().getInteger(R.integer.LOGRO_SIGNED_UP);
                endpointPerfil.insertAchievement(status).execute();
                // Reached only when both execute() calls return without throwing.
                return true;
            } catch (Exception e) {
                // Kept in a field because logging happens in onPostExecute on the UI thread. It is
                // read only when the result is false.
                error = e;
                return false;
            }
        }

        /**
         * Runs on the UI thread before doInBackground.
         */
        @Override
        protected void onPreExecute() {
            //La primer tarea a hacer es activar la Rueda de progreso
            AppUtils.setProgressBarVisibility(progressBar, ProgressBar.VISIBLE);
        }

        /**
         * Runs on the UI thread after both inserts have been attempted. When both went through it
         * moves on to the first-photos screen, clearing the stack above it, and closes this one;
         * otherwise it reports the error, removes the saved token and leaves the form for another
         * try.
         */
        @Override//<- cuando doInBackground acaba
        protected void onPostExecute(Boolean registrado) {
            //Deja invisible la progressbar
            AppUtils.setProgressBarVisibility(progressBar, ProgressBar.INVISIBLE);
            // On failure the saved social-auth token is removed with apply(). Other profile values
            // written during submit remain in preferences.
            if (!registrado) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_REGISTRO_ERROR), Toast.LENGTH_LONG).show();
                new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en RegistroGrupoTask de Activity_Registro_Grupo: " + error));
                prefs.edit().remove(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH)).apply();
                // Enabling the button again allows a fresh submit, which builds a new profile and
                // a new task.
                buttonRegistrarse.setEnabled(true);
                return;
            }
            /*SE HA REGISTRADO PERO LE FALTA UN AVATAR*/
            //Ir a Activity_Primeras_Fotos
            Intent intent = new Intent(Activity_Registro_Grupo.this, Activity_Primeras_fotos.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
            // Activity_Primeras_fotos in the task. finish() then closes this form.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses the shared options menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_options, menu);
        // Returning true makes the menu show.
        return true;
    }

    /**
     * Every item id is passed to AppUtils.handleOptionsItem with this activity as context.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Delega la gestión de la opción pulsada
        AppUtils.handleOptionsItem(item.getItemId(), this);
        // Returns true for every item, so no menu event reaches the default handling in the
        // superclass.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default Back handling finishes this activity. The start below then sends the user to
        // Activity_Inicio instead of the previous screen.
        super.onBackPressed();
        Intent intent = new Intent(this, Activity_Inicio.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an Activity_Inicio already in the task and removes what
        // lies above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

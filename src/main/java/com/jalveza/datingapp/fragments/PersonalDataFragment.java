/*
 * Shows and edits the user's own profile. When the view is created, it reads two SharedPreferences
 * files: userPrefs for the display units and profilePrefs for the profile values. It then fills
 * labels, an orientation spinner, three ownership toggle icons and two range bars, and wires their
 * listeners. The car, house, weight and height listeners in this package reach back into
 * package-private fields to flip flags and rewrite labels. Tapping the update icon checks the
 * chosen orientation against the stored sex, clamps weight and height, saves everything to
 * profilePrefs, sends a Profile through UploadProfileTask and restarts Activity_Principal.
 */
package com.jalveza.datingapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.activities.Activity_Principal;
import com.jalveza.datingapp.util.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

//fragment donde el usuario introduce sus datos personales
public final class PersonalDataFragment extends Fragment {

    private TextView ageLabel;
    private TextView clearLabel;
    private TextView sexualityLabel;
    private TextView sexLabel;
    private EditText clearEdit;
    private TextView otherDataLabel;
    private TextView yourDataLabel;
    private LinearLayout motoLayout;
    private LinearLayout carLayout;
    private LinearLayout houseLayout;
    /**
     * Package-private so the toggle listeners can swap in a new drawable after each click.
     */
    AppCompatImageView motoIcon;
    AppCompatImageView carIcon;
    AppCompatImageView houseIcon;
    private TextView houseLabel;
    private TextView carLabel;
    private TextView motoLabel;
    private TextView nickLabel;
    private EditText nickEdit;
    private TextView myBreedLabel;
    private TextView breedLabel;
    /**
     * Package-private because WeightListener and HeightListener rewrite these labels while the
     * pins move.
     */
    TextView myWeightLabel;
    TextView myHeightLabel;
    private TextView weightLabel;
    private TextView heightLabel;

    private TextView myAgeLabel;
    private RangeBar weightRangeBar;
    private RangeBar heightRangeBar;
    /**
     * Ownership flags loaded from profilePrefs in onCreateView and flipped by the toggle
     * listeners. The update button saves their current values and sends them in the Profile.
     */
    boolean hasCar;
    boolean hasMoto;
    boolean hasHouse;
    private ViewGroup container;
    private Spinner orientationSpinner;
    private TextView yLabel;
    /**
     * Holds the unit preference read here and by the range-bar listeners. It is assigned at the
     * start of onCreateView, before any listener is attached.
     */
    SharedPreferences userPrefs;
    /**
     * Source of every value shown when the view opens, and the file the update button writes back
     * to.
     */
    private SharedPreferences profilePrefs;


    /**
     * Sends one Profile to the backend's updateProfile endpoint off the main thread. Nothing is
     * returned and onPostExecute does nothing, so the caller never learns whether the call
     * succeeded.
     */
    private static final class UploadProfileTask extends AsyncTask<Profile, Void, Void> {

        private UploadProfileTask(){
        }

        @Override
        protected final Void doInBackground(Profile... profile) {

            // Only the first argument is sent; any further Profiles passed to execute are ignored.
            Profile mProfile = profile[0];
            // A fresh client is built on each run with the Android HTTP transport and JSON
            // factory, rooted at the backend API URL.
            PerfilApi service = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                    .setRootUrl("https://backend.example/_ah/api/").build();

            try {
                service.updateProfile(mProfile).execute();
            } catch (Exception e) {
                // los fallos al enviar se ignoran
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void param) {
        }
    }

    //comprueba que la orientación elegida no contradice el sexo del usuario; la orientación 0 no es válida
    private boolean isSexuallyCompatible(Integer sex, Integer orientation) {

        // Sex must not be null, since comparing it with each resource integer unboxes it.
        boolean compatible = true;
        try {
            // Orientation 0 alone makes the result false. The checks below can only return false
            // early, never turn a false back to true.
            compatible = orientation != 0;
            // A HOMBRE user may not pick LESBIANA.
            if (sex == getResources().getInteger(R.integer.HOMBRE) && orientation == getResources().getInteger(R.integer.LESBIANA))
                return false;
            // A MUJER user may not pick GAY_ACTIVO, GAY_PASIVO or GAY. Any other sex value passes
            // every check except the zero test.
            if (sex == getResources().getInteger(R.integer.MUJER)) {
                if (orientation == getResources().getInteger(R.integer.GAY_ACTIVO) || orientation == getResources().getInteger(R.integer.GAY_PASIVO))
                    return false;
                if (orientation == getResources().getInteger(R.integer.GAY))
                    return false;
            }

        } catch (Exception e) {
            // On an exception the error is logged and whatever compatible held at that point is
            // returned.
            new AppUtils.ErrorLogTask().execute(new Pair<>("","Exception en no_hay_incongruencias_sexuales de fragment_datos_personales: " + e));
        }
        return compatible;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

        // Inflated without attaching to the parent; the returned view is handed back to the
        // fragment framework as this fragment's view.
        container = (ViewGroup) inflater.inflate(R.layout.fragment_datos_personales, parent, false);

        // Both preference files are opened before the try block, because the listeners and the
        // update button read the fields later.
        userPrefs = j().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO), Context.MODE_PRIVATE);

        profilePrefs = j().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);

        // Each section below has its own try, so a failure there is logged and the later sections
        // still run. A failure outside them, such as a failed cast while binding views, skips
        // everything after it. The container is returned in both cases.
        try {
            sexLabel =(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_sexo);
            yourDataLabel = (TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_Tus_Datos);
            otherDataLabel = (TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_Otros_datos);
            sexualityLabel =(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_Sexualidad);
            nickLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_Nick);
            nickEdit=(EditText) container.findViewById(R.id.Fragment_datos_personales_EditText_nick);
            yLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_y);
            clearLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_Quiero_dejar_claro);
            houseLabel =(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_que_tenga_casa);
            carLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_que_tenga_coche);
            motoLabel =(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_que_tenga_moto);
            breedLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_Raza);
            weightLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_Peso);
            heightLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_Altura);
            ageLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_Edad);
            myBreedLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_mi_Raza);
            weightRangeBar =(RangeBar) container.findViewById(R.id.Fragment_datos_personales_RangeBar_mi_Peso);
            heightRangeBar =(RangeBar) container.findViewById(R.id.Fragment_datos_personales_RangeBar_mi_Altura);
            myWeightLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_mi_Peso);
            myHeightLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_mi_Altura);
            myAgeLabel=(TextView) container.findViewById(R.id.Fragment_datos_personales_TextView_mi_Edad);
            orientationSpinner =(Spinner) container.findViewById(R.id.Fragment_datos_personales_Spinner_cambiar_mi_orientacion);
            houseIcon=(AppCompatImageView) container.findViewById(R.id.Fragment_datos_personales_Switch_tengo_casa);
            carIcon = (AppCompatImageView)container.findViewById(R.id.Fragment_datos_personales_Switch_tengo_coche);
            motoIcon = (AppCompatImageView)container.findViewById(R.id.Fragment_datos_personales_Switch_tengo_moto);
            houseLayout=(LinearLayout) container.findViewById(R.id.Fragment_datos_personales_LinearLayout_que_tenga_casa);
            carLayout =(LinearLayout) container.findViewById(R.id.Fragment_datos_personales_LinearLayout_que_tenga_coche);
            motoLayout=(LinearLayout) container.findViewById(R.id.Fragment_datos_personales_LinearLayout_que_tenga_moto);
            clearEdit=(EditText) container.findViewById(R.id.Fragment_datos_personales_Edittext_quiero_dejar_claro);

            //configurar los tipos de letra de los textos de los layouts
            Typeface robotoLight = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
            Typeface robotoBold = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Bold.ttf");
            breedLabel.setTypeface(robotoBold);
            weightLabel.setTypeface(robotoBold);
            heightLabel.setTypeface(robotoBold);
            ageLabel.setTypeface(robotoBold);
            nickLabel.setTypeface(robotoBold);
            nickEdit.setTypeface(robotoLight);
            myBreedLabel.setTypeface(robotoLight);
            myWeightLabel.setTypeface(robotoLight);
            myHeightLabel.setTypeface(robotoLight);
            myAgeLabel.setTypeface(robotoLight);
            yLabel.setTypeface(robotoLight);
            houseLabel.setTypeface(robotoLight);
            carLabel.setTypeface(robotoLight);
            motoLabel.setTypeface(robotoLight);
            yourDataLabel.setTypeface(robotoBold);
            otherDataLabel.setTypeface(robotoBold);
            sexualityLabel.setTypeface(robotoBold);
            clearLabel.setTypeface(robotoLight);
            sexLabel.setTypeface(robotoLight);
            clearEdit.setTypeface(robotoLight);

            //set los textos de los layouts
            try {
                // The nick defaults to an empty string, and the field takes focus.
                nickEdit.setText(profilePrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK),""));
                nickEdit.requestFocus();
                // The stored breed is used directly as an index into the razas array, defaulting
                // to 1.
                myBreedLabel.setText(String.format(getResources().getString(R.string.texto),getResources().getStringArray(R.array.razas)[(int) profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_RAZA), 1)]));
                // The birth date is stored as a long, defaulting to 0, and AppUtils.getAge turns
                // it into the age shown.
                myAgeLabel.setText(String.format(getResources().getString(R.string.numero),AppUtils.getAge(profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_FECHA_NACIMIENTO),0))));
                // Unit choice: BRITANICO shows stones and pounds, AMERICANO shows poundsToText,
                // and any other value shows kilograms and metres. Both non-metric branches show
                // height through heightToText.
                if (userPrefs.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0) == getResources().getInteger(R.integer.BRITANICO)){
                    // The stored weight is cast to int before conversion; the pair's first item
                    // fills the stone slot and the second the pound slot of st_y_lb.
                    Pair<Integer,Double> stonesLbs= AppUtils.toStonesAndPounds((int)profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_PESO),0));
                    myWeightLabel.setText(String.format(getResources().getString(R.string.st_y_lb),stonesLbs.first,stonesLbs.second));
                    myHeightLabel.setText(String.format(getResources().getString(R.string.texto),AppUtils.heightToText((int) profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ALTURA), 0))));

                }else if (userPrefs.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0) == getResources().getInteger(R.integer.AMERICANO)){
                    myWeightLabel.setText(String.format(getResources().getString(R.string.texto),AppUtils.poundsToText((int) profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_PESO), 0))));
                    myHeightLabel.setText(String.format(getResources().getString(R.string.texto),AppUtils.heightToText((int) profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ALTURA), 0))));
                }else {
                    // In metric, the stored weight long goes into the kg format unchanged.
                    myWeightLabel.setText(String.format(getResources().getString(R.string.kg),profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_PESO),0)));
                    DecimalFormat format = new DecimalFormat("#.##");
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator('.');
                    format.setDecimalFormatSymbols(symbols);
                    // The stored height is divided by 100 as a float for the m format, so a stored
                    // 175 gives 1.75f.
                    myHeightLabel.setText(String.format(getResources().getString(R.string.m),(Float.valueOf(profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ALTURA),0))/100)));
                }
                //configurar el spinner de mi orientación
                try {
                    AppUtils.prepare(getContext());
                    // The closed spinner uses spinner_item and the open list uses the platform
                    // drop-down row; entries come from orientaciones_mi_perfil.
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(j(), R.array.orientaciones_mi_perfil, R.layout.spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    orientationSpinner.setAdapter(adapter);
                    // Stored orientations are 1-based and spinner positions 0-based. The default 2
                    // selects position 1, and a stored 3 selects position 2; the update button
                    // adds 1 back before saving.
                    orientationSpinner.setSelection((int) profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), 2) - 1);
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair<>("","Exception en setup_spinners_perfil de fragment_datos_personales: " + e));
                }
                // Sex is only displayed here, indexed into sexos with a default of 1; nothing on
                // this screen edits it.
                sexLabel.setText(getResources().getTextArray(R.array.sexos)[(int)profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), 1)]);
                clearEdit.setText(profilePrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_QUIERO_DEJAR_CLARO),""));
            }catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("","Exception en set_TextViews_Text de fragment_datos_personales: " + e));
            }

            //set_switches_checked_and_icons
            try {
                // All three flags default to false when never saved. Each icon below takes the
                // accent tint when its flag is set and gris otherwise, matching what the toggle
                // listeners draw after a click.
                hasHouse = profilePrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA),false);
                hasMoto = profilePrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO),false);
                hasCar = profilePrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE),false);
                IconicsDrawable houseDrawable;
                IconicsDrawable carDrawable;
                IconicsDrawable motoDrawable;

                if (hasHouse){
                    houseDrawable = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                }else {
                    houseDrawable = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                }
                if (hasCar){
                    carDrawable = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                }else {
                    carDrawable = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                }
                if (hasMoto){
                    motoDrawable = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                }else {
                    motoDrawable = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                }
                houseIcon.setImageDrawable(houseDrawable);
                carIcon.setImageDrawable(carDrawable);
                motoIcon.setImageDrawable(motoDrawable);
                // Click listeners go on the whole rows and are attached only after the flags and
                // icons are in place, because each click flips a flag and repaints from it.
                motoLayout.setOnClickListener(new MotoToggleListener(this));
                carLayout.setOnClickListener(new CarToggleListener(this));
                houseLayout.setOnClickListener(new HouseToggleListener(this));
            }catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("","Exception en setup_SwitchSwitchCompats de fragment_datos_personales: " + e));
            }

            //configurar los rangerbars de peso y altura
            try {

                // A stored height outside the DEFAULT_ALTURA limits is clamped before placing the
                // pin. A value above DEFAULT_ALTURA_MAXIMA puts the pin at that maximum, and the
                // default 0 lands on DEFAULT_ALTURA_MINIMA unless that minimum is 0 or less.
                if (profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ALTURA), 0) > getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA)) {
                    heightRangeBar.setSeekPinByValue(getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA));
                } else if (profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ALTURA), 0) < getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA)) {
                    heightRangeBar.setSeekPinByValue(getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA));
                } else {
                    heightRangeBar.setSeekPinByValue(profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ALTURA), 0));
                }

                // Weight follows the same clamp against the DEFAULT_PESO limits.
                if (profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_PESO), 0) > getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO)) {
                    weightRangeBar.setSeekPinByValue(getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO));
                } else if (profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_PESO), 0) < getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO)) {
                    weightRangeBar.setSeekPinByValue(getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO));
                } else {
                    weightRangeBar.setSeekPinByValue(profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_PESO), 0));
                }

                // From here on each pin move rewrites the matching label in the selected units.
                heightRangeBar.setOnRangeBarChangeListener(new HeightListener(this));

                weightRangeBar.setOnRangeBarChangeListener(new WeightListener(this));

            }catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("","Exception en setup_RangerBars de fragment_datos_personales: " + e));
            }

            //configurar el boton actualizar
            final AppCompatImageView actualizar=(AppCompatImageView) container.findViewById(R.id.Fragment_datos_personales_Button_actualizar_datos_personales);
            // The update icon is the done glyph in accent, sized by Tam_Normal_icons rather than
            // Tam_estrella.
            actualizar.setImageDrawable(new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_done).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
            actualizar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //comprobar que los datos son congruentes antes de enviarlos a la nube
                    if (isSexuallyCompatible((int) profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), 0), orientationSpinner.getSelectedItemPosition() + 1)) {
                        SharedPreferences.Editor sharedPreferences = profilePrefs.edit();

                        //comprobar que el peso y la altura está en su rango
                        Long peso;
                        Long altura;

                        // The right pin's string is parsed and clamped to the DEFAULT_PESO limits,
                        // the same rule used when opening; for example, a value below
                        // DEFAULT_PESO_MINIMO is saved as that minimum.
                        if (Long.valueOf(weightRangeBar.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO)) {
                            peso = Long.valueOf(getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO));
                        } else if (Long.valueOf(weightRangeBar.getRightPinValue()) < getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO)) {
                            peso = Long.valueOf(getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO));
                        } else {
                            peso = Long.valueOf(weightRangeBar.getRightPinValue());
                        }

                        // Height is clamped the same way against the DEFAULT_ALTURA limits.
                        if (Long.valueOf(heightRangeBar.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA)) {
                            altura = Long.valueOf(getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA));
                        } else if (Long.valueOf(heightRangeBar.getRightPinValue()) < getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA)) {
                            altura = Long.valueOf(getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA));
                        } else {
                            altura = Long.valueOf(heightRangeBar.getRightPinValue());
                        }

                        //Guardar en local los datos que después se enviarán a la nube
                        sharedPreferences.putString(getResources().getString(R.string.PERFIL_USUARIO_NICK),nickEdit.getText().toString());
                        // The clamped values go to local storage.
                        sharedPreferences.putLong(getResources().getString(R.string.PERFIL_USUARIO_PESO), peso);
                        sharedPreferences.putLong(getResources().getString(R.string.PERFIL_USUARIO_ALTURA), altura);
                        sharedPreferences.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), hasMoto);
                        sharedPreferences.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), hasCar);
                        sharedPreferences.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), hasHouse);
                        sharedPreferences.putString(getResources().getString(R.string.PERFIL_USUARIO_QUIERO_DEJAR_CLARO), clearEdit.getText().toString());
                        // The orientation is stored 1-based, so the next opening subtracts 1 to
                        // select the same spinner row.
                        sharedPreferences.putLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), orientationSpinner.getSelectedItemPosition() + 1);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so the restarted activity already sees the new values.
                        sharedPreferences.apply();

                        //enviar los datos a la nube
                        Profile profile = new Profile();
                        // The token defaults to an empty string when none has been saved.
                        profile.tokenSocialauth = profilePrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                        profile.orientacion = orientationSpinner.getSelectedItemPosition() + 1L;
                        // The Profile takes the pin values parsed again from the range bars.
                        profile.peso = Long.valueOf(weightRangeBar.getRightPinValue());
                        profile.altura = Long.valueOf(heightRangeBar.getRightPinValue());
                        profile.nick = nickEdit.getText().toString();
                        profile.tieneCasa = hasHouse;
                        profile.tieneCoche = hasCar;
                        profile.tieneMoto = hasMoto;
                        profile.quieroDejarClaroQue = clearEdit.getText().toString();

                        // The upload runs in the background and is not waited on before the
                        // activity restarts.
                        new UploadProfileTask().execute(profile);

                        //reiniciar el activity principal
                        Intent i = new Intent(getContext(), Activity_Principal.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // Activity_Principal in the task before it is shown again.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        j().finish();
                    } else {//error si la orientación sexual es incongruente
                        Toast.makeText(j(), R.string.ACTIVITY_REGISTRO_ERROR_INCONGRUENCIA_SEXUAL, Toast.LENGTH_LONG).show();
                    }
                }

            });

        }catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("","Exception en onCreateView de fragment_datos_personales: " + e));
        }


        // Returned even when setup failed part way, so the screen still appears with whatever was
        // bound.
        return container;
    }


}

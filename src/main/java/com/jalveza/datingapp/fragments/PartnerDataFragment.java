/*
 * Builds the partner preferences screen from values cached in the user-profile SharedPreferences,
 * lets the user edit them, and on confirm writes them back and sends them to the profile API.
 * onCreateView inflates the layout, finds the views and fills them from preferences. It clamps the
 * stored age range to the default bounds and wires the three toggle listeners, which flip the
 * package-private tieneCasa, tieneCoche and tieneMoto fields and their icons. The view-filling,
 * range and toggle stages each sit in their own try, so a failure in one is logged through
 * ErrorLogTask and the rest still run. The done button saves the inputs, hands a Profile to
 * SaveProfileTask on a background thread, then returns to Activity_Principal.
 */
package com.jalveza.datingapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.activities.Activity_Principal;
import com.jalveza.datingapp.util.AppUtils.ErrorLogTask;

public final class PartnerDataFragment extends Fragment {
    /**
     * Icon views for the three toggle rows. They are package-private so the toggle listeners in
     * this package can set their drawables.
     */
    AppCompatImageView motoSwitch;
    AppCompatImageView cocheSwitch;
    AppCompatImageView casaSwitch;
    /**
     * Current state of each toggle. Loaded from preferences in onCreateView, flipped by the toggle
     * listeners, and read by the done button for both the preferences and the Profile.
     */
    boolean tieneMoto;
    boolean tieneCoche;
    boolean tieneCasa;
    private ViewGroup root;
    private TextView misDatosText;
    private TextView sexualidadText;
    private TextView quieroDejarClaroLabel;
    private TextView orientacionText;
    private TextView rangoEdadText;
    private TextView sexoText;
    private TextView minEdadText;
    private TextView maxEdadText;
    private TextView yLabel;
    private TextView queTengaCasaText;
    private TextView queTengaMotoText;
    private TextView queTengaCocheText;
    private TextView nombreParejaLabel;
    private TextView nombreParejaInput;
    private EditText quieroDejarClaro;
    private LinearLayout motoLayout;
    private LinearLayout cocheLayout;
    private LinearLayout casaLayout;
    private RangeBar edadRangeBar;
    /**
     * User-profile preferences file, opened in onCreateView and reused by the done button's click
     * handler.
     */
    private SharedPreferences prefs;
    /**
     * Social auth token read once when the view is created; it is the empty string when no token
     * is stored, and it is copied into the Profile the done button sends.
     */
    private String tokenSocialauth ;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself. This method
        // returns root even when a later step throws and is logged.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_datos_parejiles, container, false);
        // Opened before any try below, because the fill, clamp and toggle stages and the save
        // handler all read this field.
        this.prefs = this.getActivity().getSharedPreferences(this.getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
        this.tokenSocialauth = this.prefs.getString(this.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH),"");
        // Outer guard for the view lookups, fonts, range bar listener and done button.
        // findViewById returns null for an id absent from the layout, so a missing view surfaces
        // as an exception here, is logged, and the partly set up root is still returned.
        try {
            sexoText = root.findViewById(R.id.Fragment_datos_parejiles_TextView_sexo);
            misDatosText = root.findViewById(R.id.Fragment_datos_parejiles_TextView_mis_Datos);
            sexualidadText = root.findViewById(R.id.Fragment_datos_parejiles_TextView_Sexualidad);
            nombreParejaLabel = root.findViewById(R.id.Fragment_datos_parejiles_TextView_nombre_pareja);
            nombreParejaInput = root.findViewById(R.id.Fragment_datos_parejiles_EditText_nombre_pareja);
            orientacionText = root.findViewById(R.id.Fragment_datos_parejiles_TextView_orientacion);
            rangoEdadText = root.findViewById(R.id.Fragment_datos_parejiles_TextView_registro_rango_edad);
            minEdadText = root.findViewById(R.id.Fragment_datos_parejiles_TextView_min_edad);
            maxEdadText = root.findViewById(R.id.Fragment_datos_parejiles_TextView_max_edad);
            yLabel = root.findViewById(R.id.Fragment_datos_parejiles_TextView_y);
            quieroDejarClaro = root.findViewById(R.id.Fragment_datos_parejiles_EditText_quiero_dejar_claro);
            quieroDejarClaroLabel = root.findViewById(R.id.Fragment_datos_parejiles_TextView_Quiero_dejar_claro);
            edadRangeBar = root.findViewById(R.id.Fragment_datos_parejiles_RangeBar_edad);
            casaSwitch = root.findViewById(R.id.Fragment_datos_parejiles_Switch_tengo_casa);
            cocheSwitch = root.findViewById(R.id.Fragment_datos_parejiles_Switch_tengo_coche);
            motoSwitch = root.findViewById(R.id.Fragment_datos_parejiles_Switch_tengo_moto);
            queTengaCasaText = root.findViewById(R.id.Fragment_datos_parejiles_TextView_que_tenga_casa);
            queTengaCocheText = root.findViewById(R.id.Fragment_datos_parejiles_TextView_que_tenga_coche);
            queTengaMotoText = root.findViewById(R.id.Fragment_datos_parejiles_TextView_que_tenga_moto);
            casaLayout = root.findViewById(R.id.Fragment_datos_parejiles_LinearLayout_que_tenga_casa);
            cocheLayout = root.findViewById(R.id.Fragment_datos_parejiles_LinearLayout_que_tenga_coche);
            motoLayout = root.findViewById(R.id.Fragment_datos_parejiles_LinearLayout_que_tenga_moto);

            // Both faces are created from asset files each time the view is created and are shared
            // by all the labels below.
            Typeface typefaceRobotoLight = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Light.ttf");
            Typeface typefaceRobotoBold = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/Roboto-Bold.ttf");

            quieroDejarClaro.setTypeface(typefaceRobotoLight);
            orientacionText.setTypeface(typefaceRobotoLight);
            rangoEdadText.setTypeface(typefaceRobotoLight);
            nombreParejaLabel.setTypeface(typefaceRobotoBold);
            nombreParejaInput.setTypeface(typefaceRobotoLight);
            misDatosText.setTypeface(typefaceRobotoLight);
            sexualidadText.setTypeface(typefaceRobotoLight);
            quieroDejarClaroLabel.setTypeface(typefaceRobotoLight);
            sexoText.setTypeface(typefaceRobotoLight);
            rangoEdadText.setTypeface(typefaceRobotoBold);
            yLabel.setTypeface(typefaceRobotoLight);
            minEdadText.setTypeface(typefaceRobotoLight);
            maxEdadText.setTypeface(typefaceRobotoLight);
            queTengaCasaText.setTypeface(typefaceRobotoLight);
            queTengaCocheText.setTypeface(typefaceRobotoLight);
            queTengaMotoText.setTypeface(typefaceRobotoLight);
            try {
                // Filled from the same nick key the done button writes, so a saved name reappears
                // on the next visit; empty when nothing is stored.
                this.nombreParejaInput.setText(prefs.getString(this.getResources().getString(R.string.PERFIL_USUARIO_NICK),""));

                // Orientacion
                int orientacionId = (int) prefs.getLong(this.getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), 1);
                // Stored orientation GAY is shown as entry 3; any other value indexes the array
                // directly, so it must be below the array length or the lookup throws and is
                // logged.
                orientacionId = (orientacionId == this.getResources().getInteger(R.integer.GAY)) ? 3 : orientacionId;
                this.orientacionText.setText(this.getResources().getStringArray(R.array.orientaciones_registro_grupo)[orientacionId]);

                this.sexoText.setText(this.getResources().getString(R.string.FRAGMENT_DATOS_PAREJILES_SOMOS_UNA_PAREJA));

                // Stored bounds are longs. When a key is missing, the integer default resource is
                // shown instead, formatted with the numero string.
                this.minEdadText.setText(String.format(this.getResources().getString(R.string.numero), prefs.getLong(getString(R.string.PERFIL_USUARIO_EDAD_MENOR), this.getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA))));
                this.maxEdadText.setText(String.format(this.getResources().getString(R.string.numero), prefs.getLong(getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), this.getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))));

                this.quieroDejarClaro.setText(prefs.getString(this.getResources().getString(R.string.PERFIL_USUARIO_QUIERO_DEJAR_CLARO), ""));

            } catch (Exception e) {
                // A failure here leaves the remaining labels in this block unfilled but does not
                // stop the range bar or toggle setup below.
                new ErrorLogTask().execute(new Pair<>("","Exception en set_TextViews_Text de fragment_datos_parejiles: "+e));
            }
            try {
                SharedPreferences.Editor editorSharedPreferences = this.prefs.edit();
                // A stored lower age under the default minimum is raised to it in place, so the
                // range bar below gets a value inside its range.
                if ((int) prefs.getLong(this.getResources().getString(R.string.PERFIL_USUARIO_EDAD_MENOR), this.getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) < this.getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                    editorSharedPreferences.putLong(this.getResources().getString(R.string.PERFIL_USUARIO_EDAD_MENOR), this.getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA));
                }
                // Mirror of the lower clamp. A stored upper age above the default maximum, say 99
                // against a maximum of 60, is stored as 60. Values already inside the range are
                // left alone. With nothing stored, the default is compared with itself and nothing
                // is written.
                if ((int) prefs.getLong(this.getResources().getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), this.getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) > this.getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                    editorSharedPreferences.putLong(this.getResources().getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), this.getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));
                }
                // apply() writes asynchronously but updates the in-memory values at once, so the
                // clamped ages are already visible to the read on the next line.
                editorSharedPreferences.apply();
                // Places both pins from the clamped preferences, falling back to the defaults when
                // nothing is stored.
                edadRangeBar.setRangePinsByValue(prefs.getLong(getString(R.string.PERFIL_USUARIO_EDAD_MENOR), this.getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)), prefs.getLong(getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), this.getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)));
            } catch (Exception e) {
                new ErrorLogTask().execute(new Pair<>("","Exception en setup_range_bar de fragment_datos_parejiles: "+e));
            }
            try {
                // Each flag defaults to false when absent, so a fresh profile starts with all
                // three icons grey.
                tieneCasa = prefs.getBoolean(this.getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), false);
                tieneMoto = prefs.getBoolean(this.getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), false);
                tieneCoche = prefs.getBoolean(this.getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), false);
                // The initial icons use the same icon, colour rule and size as the toggle
                // listeners, so the first click switches cleanly between the two looks.
                IconicsDrawable casa = tieneCasa ? new IconicsDrawable(this.getContext()).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this.getContext(), R.color.accent)).sizeDp(this.getResources().getInteger(R.integer.Tam_estrella)) : new IconicsDrawable(this.getContext()).icon(GoogleMaterial.Icon.gmd_home).color(ContextCompat.getColor(this.getContext(), R.color.gris)).sizeDp(this.getResources().getInteger(R.integer.Tam_estrella));
                IconicsDrawable coche = tieneCoche ? new IconicsDrawable(this.getContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this.getContext(), R.color.accent)).sizeDp(this.getResources().getInteger(R.integer.Tam_estrella)) : new IconicsDrawable(this.getContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(ContextCompat.getColor(this.getContext(), R.color.gris)).sizeDp(this.getResources().getInteger(R.integer.Tam_estrella));
                IconicsDrawable moto = tieneMoto ? new IconicsDrawable(this.getContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this.getContext(), R.color.accent)).sizeDp(this.getResources().getInteger(R.integer.Tam_estrella)) : new IconicsDrawable(this.getContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(ContextCompat.getColor(this.getContext(), R.color.gris)).sizeDp(this.getResources().getInteger(R.integer.Tam_estrella));
                casaSwitch.setImageDrawable(casa);
                cocheSwitch.setImageDrawable(coche);
                motoSwitch.setImageDrawable(moto);
                // Listeners are attached only after the flags and switch views are set, because
                // each click reads and writes those fields on this fragment.
                motoLayout.setOnClickListener(new MotoToggleListener(this));
                cocheLayout.setOnClickListener(new CocheToggleListener(this));
                casaLayout.setOnClickListener(new CasaToggleListener(this));
            } catch (Exception e) {
                new ErrorLogTask().execute(new Pair<>("","Exception en setup_SwitchSwitchCompats de fragment_datos_parejiles: "+e));
            }
            // Each pin move rewrites both age labels from the bar's current left and right pin
            // values; the callback's argument itself is not used.
            edadRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public final void onRangeChangeListener(String rightPinValue) {
                    PartnerDataFragment.this.minEdadText.setText(String.format(PartnerDataFragment.this.getResources().getString(R.string.numero), PartnerDataFragment.this.edadRangeBar.getLeftPinValue()));
                    PartnerDataFragment.this.maxEdadText.setText(String.format(PartnerDataFragment.this.getResources().getString(R.string.numero), PartnerDataFragment.this.edadRangeBar.getRightPinValue()));
                }
            });
            // Configuracion del boton de actualizar datos
            AppCompatImageView buttonActualizarDatos = (AppCompatImageView) root.findViewById(R.id.Fragment_datos_parejiles_Button_actualizar_datos_parejiles);
            // The done icon is sized with Tam_Normal_icons, not the Tam_estrella size used by the
            // toggle rows.
            buttonActualizarDatos.setImageDrawable(new IconicsDrawable(this.getContext()).icon(GoogleMaterial.Icon.gmd_done).color(ContextCompat.getColor(this.getContext(), R.color.accent)).sizeDp(this.getResources().getInteger(R.integer.Tam_Normal_icons)));
            buttonActualizarDatos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Codigo para guardar en sharedpreferences
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saves the current inputs under the same keys onCreateView reads, so
                    // reopening the screen shows them. The two ages are the pin values converted
                    // with Long.valueOf.
                    editor.putString(PartnerDataFragment.this.getResources().getString(R.string.PERFIL_USUARIO_NICK), PartnerDataFragment.this.nombreParejaInput.getText().toString());
                    editor.putLong(PartnerDataFragment.this.getResources().getString(R.string.PERFIL_USUARIO_EDAD_MENOR), Long.valueOf(PartnerDataFragment.this.edadRangeBar.getLeftPinValue()));
                    editor.putLong(PartnerDataFragment.this.getResources().getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), Long.valueOf(PartnerDataFragment.this.edadRangeBar.getRightPinValue()));
                    editor.putString(PartnerDataFragment.this.getResources().getString(R.string.PERFIL_USUARIO_QUIERO_DEJAR_CLARO), PartnerDataFragment.this.quieroDejarClaro.getText().toString());
                    editor.putBoolean(PartnerDataFragment.this.getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), PartnerDataFragment.this.tieneMoto);
                    editor.putBoolean(PartnerDataFragment.this.getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), PartnerDataFragment.this.tieneCoche);
                    editor.putBoolean(PartnerDataFragment.this.getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), PartnerDataFragment.this.tieneCasa);
                    // Applied before navigation so the in-memory preferences already hold the new
                    // values when Activity_Principal starts.
                    editor.apply();

                    // Codigo para guardar en servidor con endpoints
                    Profile profile = new Profile();
                    // The profile carries the token read at view creation plus the edited name,
                    // note, toggles and age range.
                    profile.tokenSocialauth = tokenSocialauth;
                    profile.nick = PartnerDataFragment.this.nombreParejaInput.getText().toString();
                    profile.quieroDejarClaroQue = PartnerDataFragment.this.quieroDejarClaro.getText().toString();
                    profile.tieneCasa = PartnerDataFragment.this.tieneCasa;
                    profile.tieneCoche = PartnerDataFragment.this.tieneCoche;
                    profile.tieneMoto = PartnerDataFragment.this.tieneMoto;
                    // Second clamp, on the send path. A left pin below the default minimum, say 16
                    // against 18, is sent as 18. The right pin is capped at the default maximum in
                    // the same way below.
                    if (Long.valueOf(PartnerDataFragment.this.edadRangeBar.getLeftPinValue()) < PartnerDataFragment.this.getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                        profile.edadMenor = (long) PartnerDataFragment.this.getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA);
                    } else {
                        profile.edadMenor = Long.valueOf(PartnerDataFragment.this.edadRangeBar.getLeftPinValue());
                    }
                    if (Long.valueOf(PartnerDataFragment.this.edadRangeBar.getRightPinValue()) > PartnerDataFragment.this.getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                        profile.edadMayor = (long) PartnerDataFragment.this.getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA);
                    } else {
                        profile.edadMayor = Long.valueOf(PartnerDataFragment.this.edadRangeBar.getRightPinValue());
                    }
                    // The request runs on a background thread, and the screen does not wait for it
                    // before navigating away.
                    new SaveProfileTask().execute(profile);

                    // Creamos el intent para cambiar de activity
                    final Intent intent = new Intent(PartnerDataFragment.this.getContext(), Activity_Principal.class);
                    // Cierra las activities que esten por encima de Activity_Principal
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PartnerDataFragment.this.startActivity(intent);
                    // Finishing the host activity as well ends this screen even when it was not
                    // above Activity_Principal in the back stack.
                    PartnerDataFragment.this.getActivity().finish();
                }
            });
        } catch (Exception e) {
            new ErrorLogTask().execute(new Pair<>("","Exception en onCreateView de fragment_datos_parejiles: "+e));
        }
        // Returned even after a logged failure inside the try, so the host gets a view to show,
        // possibly only partly set up.
        return root;
    }

    /**
     * A static nested task, so it holds no reference to the fragment and can run on after the
     * screen has closed. Its only work is the network update; onPostExecute does nothing.
     */
    private static final class SaveProfileTask extends AsyncTask<Profile, Void, Void> {

        @Override
        protected Void doInBackground(Profile... profile) {
            // A new client is built on each run, using the Android HTTP transport and JSON
            // factory, and pointed at the backend's API root.
            PerfilApi myApiService = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://datingapp-backend.example/_ah/api/").build();
            try {
                // Sends only the first Profile passed to execute. The call blocks this worker
                // thread until the server replies or fails, and any exception ends in the empty
                // catch, so nothing reaches the UI.
                myApiService.updateProfile(profile[0]).execute();
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
        }
    }
}

/*
 * Shows and edits the group version of the user's profile. On creation it fills the form from the
 * profile preferences file. It pulls stored ages back inside the default bounds, then places the
 * size and age range bars and keeps their number labels in step as the pins move. Pressing the
 * accept icon writes the form back to the same preferences and sends a Profile built from the form
 * through SaveProfileTask in the background. It then returns to Activity_Principal and finishes
 * the current activity.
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
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.activities.Activity_Principal;
import com.jalveza.datingapp.util.AppUtils.ErrorLogTask;

/**
 * Fragmento de datos grupales
 */
public final class GroupDataFragment extends Fragment {

    // Propiedades
    private RangeBar ageRangeBar, groupSizeBar;
    /**
     * Read once in onCreateView and copied into every Profile sent from the accept button, so a
     * token changed elsewhere while this view exists is not picked up.
     */
    private String tokenSocialAuth;
    private TextView orientationText, groupSizeLabel, groupSizeValue, groupNameLabel, myDataLabel, sexualityLabel, sexText,
            minAgeText, maxAgeText, ageSeparator, ageRangeLabel, clarifyLabel;
    private EditText clarifyEditText, groupNameEdit;
    /**
     * Preferences file shared by loading, age clamping and saving; the file name comes from a
     * string resource and is opened in private mode.
     */
    private SharedPreferences profilePrefs;
    /**
     * Kept so onCreateView can return the inflated layout even when setup below throws.
     */
    private ViewGroup rootView;

    /**
     * Método que devuelve la vista correspondiente al fragmento_datos_grupales.
     * En ella se gestionan los preferences y variables del perfil grupal.
     * También aplica fuentes. Posteriormente se procede a atrapar los objetos de la vista y a aplicarles settings, funciones y
     * listener para dotarlos de funcionalidad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_datos_grupales, container, false);
        profilePrefs = getActivity().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
        tokenSocialAuth = profilePrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");

        // Any exception in view lookup, fonts or listener setup is logged by the outer catch and
        // the layout is still returned, so the screen can appear with only part of its setup done.
        try {
            //Atrapamos textos y editTexts
            sexText = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_sexo);
            myDataLabel = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_mis_Datos);
            sexualityLabel = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_Sexualidad);
            groupNameLabel = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_nombre_grupo);
            groupNameEdit = (EditText) rootView.findViewById(R.id.Fragment_datos_grupales_EditText_nombre_grupo);
            orientationText = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_orientacion);
            ageRangeLabel = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_registro_rango_edad);
            groupSizeLabel = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_registro_cuantos_sois);
            groupSizeValue = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_registro_num_cuantos_sois);
            groupSizeBar = (RangeBar) rootView.findViewById(R.id.Fragment_datos_grupales_RangeBar_cuantos_sois);
            minAgeText = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_min_edad);
            maxAgeText = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_max_edad);
            ageSeparator = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_y);
            clarifyEditText = (EditText) rootView.findViewById(R.id.Fragment_datos_grupales_EditText_quiero_dejar_claro);
            clarifyLabel = (TextView) rootView.findViewById(R.id.Fragment_datos_grupales_TextView_Quiero_dejar_claro);
            ageRangeBar = (RangeBar) rootView.findViewById(R.id.Fragment_datos_grupales_RangeBar_edad);

            // Fuentes
            Typeface roboto_light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
            // Both typefaces are loaded from assets again on every call to onCreateView.
            Typeface roboto_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");

            orientationText.setTypeface(roboto_light);
            ageRangeLabel.setTypeface(roboto_light);
            groupNameEdit.setTypeface(roboto_bold);
            groupNameLabel.setTypeface(roboto_light);
            myDataLabel.setTypeface(roboto_light);
            sexualityLabel.setTypeface(roboto_light);
            clarifyLabel.setTypeface(roboto_light);
            sexText.setTypeface(roboto_light);
            groupSizeLabel.setTypeface(roboto_bold);
            groupSizeValue.setTypeface(roboto_light);
            // This second call on ageRangeLabel runs after the light one above, so the label ends
            // up bold.
            ageRangeLabel.setTypeface(roboto_bold);
            ageSeparator.setTypeface(roboto_light);
            minAgeText.setTypeface(roboto_light);
            maxAgeText.setTypeface(roboto_light);
            clarifyEditText.setTypeface(roboto_light);

            // Esto setea los valores de textViews y edittextX en base a las variables setadas
            try {
                // The group name is kept under the same nick key used for the profile, so it shows
                // whatever nick was stored last.
                groupNameEdit.setText(profilePrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));
                String orientationLabel = getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION);
                //Si la orientación recibida es GAY se muestra como 3
                long orientationId = profilePrefs.getLong(orientationLabel, 1);
                // Stored orientation GAY is shown as entry 3 of the group orientation array; with
                // nothing stored the default 1 is used.
                if (orientationId == getResources().getInteger(R.integer.GAY)) {
                    orientationId = 3;
                }
                // The stored orientation is used directly as an index into
                // orientaciones_registro_grupo, so any stored value other than GAY must be a valid
                // index there; a value outside the array throws and the inner catch logs it,
                // leaving the remaining texts in this block unset.
                orientationText.setText(getResources().getStringArray(R.array.orientaciones_registro_grupo)[(int) orientationId]);
                // The stored sex value is used directly as an index into sexos_grupo, defaulting
                // to 1 when nothing is stored.
                sexText.setText(getResources().getTextArray(R.array.sexos_grupo)[(int) profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), 1)]);
                groupSizeLabel.setText(getResources().getString(R.string.FRAGMENT_DATOS_GRUPALES_CUANTOS_SOIS));
                // The group size defaults to 5 when unset, the same default the size bar uses
                // below, so label and pin agree on first use.
                groupSizeValue.setText(String.format(getResources().getString(R.string.numero), profilePrefs.getLong(getString(R.string.PERFIL_USUARIO_CUANTOS_SON), 5)));
                minAgeText.setText(String.format(getResources().getString(R.string.numero), profilePrefs.getLong(getString(R.string.PERFIL_USUARIO_EDAD_MENOR), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA))));
                maxAgeText.setText(String.format(getResources().getString(R.string.numero), profilePrefs.getLong(getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))));
                clarifyEditText.setText(profilePrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_QUIERO_DEJAR_CLARO), ""));
            } catch (Exception e) {
                // Logging runs in its own task; a failure here leaves later texts unset but does
                // not stop the range bar setup that follows.
                new ErrorLogTask().execute(new Pair<>("", "Exception en set_TextViews_Text de fragment_datos_grupales: " + e));
            }

            // Esto setea la rangebar en base a las variables setadas
            try {
                // Stored ages are pulled back inside the default bounds before the bar is
                // positioned. For example, with a minimum of 18 and a stored lower age of 16, 18
                // is written back, while a stored 20 is left alone.
                SharedPreferences.Editor prefsEditor = profilePrefs.edit();
                if ((int) profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MENOR), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) < getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                    prefsEditor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MENOR), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA));
                }
                if ((int) profilePrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) > getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                    prefsEditor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));
                }
                // apply changes the in-memory preferences at once, so the reads just below already
                // see the clamped ages even though the disk write finishes later.
                prefsEditor.apply();
                groupSizeBar.setSeekPinByValue(profilePrefs.getLong(getString(R.string.PERFIL_USUARIO_CUANTOS_SON), 5));
                // Both pins are placed from the freshly clamped preference values, falling back to
                // the default bounds when nothing is stored.
                ageRangeBar.setRangePinsByValue(
                        profilePrefs.getLong(getString(R.string.PERFIL_USUARIO_EDAD_MENOR), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)),
                        profilePrefs.getLong(getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))
                );
            } catch (Exception e) {
                new ErrorLogTask().execute(new Pair<>("", "Exception en setup_range_bar de fragment_datos_grupales: " + e));
            }

            // Actualizar valores de textView en relación a rangebarX
            groupSizeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onRangeChangeListener(String rightPinValue) {
                    groupSizeValue.setText(String.format(getResources().getString(R.string.numero), Integer.valueOf(groupSizeBar.getRightPinValue())));
                }
            });
            // Both age labels are refreshed on any change, since either pin may have moved.
            ageRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onRangeChangeListener(String rightPinValue) {
                    // Actualizar los textViews de la rangebar
                    minAgeText.setText(String.format(getResources().getString(R.string.numero), Integer.valueOf(ageRangeBar.getLeftPinValue())));
                    maxAgeText.setText(String.format(getResources().getString(R.string.numero), Integer.valueOf(ageRangeBar.getRightPinValue())));
                }
            });

            // Opciones del botón de aceptar
            @SuppressWarnings("ConstantConditions")
            AppCompatImageView acceptButton = (AppCompatImageView) rootView.findViewById(R.id.Fragment_datos_grupales_Button_actualizar_datos_grupales);
            // The accept icon is a material "done" glyph tinted with the accent colour, at the
            // size from Tam_Normal_icons.
            acceptButton.setImageDrawable(new IconicsDrawable(getContext())
                    .icon(GoogleMaterial.Icon.gmd_done)
                    .color(ContextCompat.getColor(getContext(), R.color.accent))
                    .sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons)));
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guardar datos a sharedprefs
                    SharedPreferences.Editor prefsEditor = profilePrefs.edit();
                    prefsEditor.putString(getResources().getString(R.string.PERFIL_USUARIO_NICK), groupNameEdit.getText().toString());
                    prefsEditor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MENOR), Long.valueOf(ageRangeBar.getLeftPinValue()));
                    prefsEditor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), Long.valueOf(ageRangeBar.getRightPinValue()));
                    prefsEditor.putLong(getResources().getString(R.string.PERFIL_USUARIO_CUANTOS_SON), Long.valueOf(groupSizeBar.getRightPinValue()));
                    prefsEditor.putString(getResources().getString(R.string.PERFIL_USUARIO_QUIERO_DEJAR_CLARO), clarifyEditText.getText().toString());
                    prefsEditor.apply();

                    // Creamos y enviamos el perfil actualizado del grupo
                    Profile profile = new Profile();
                    // Only nick, token, size, clarification text and the age range are set on the
                    // Profile; orientation and sex are not sent from this screen.
                    profile.nick = groupNameEdit.getText().toString();
                    profile.tokenSocialauth = tokenSocialAuth;
                    profile.cuantosSon = Long.valueOf(groupSizeBar.getRightPinValue());
                    profile.quieroDejarClaroQue = clarifyEditText.getText().toString();
                    // The ages sent are clamped to the default bounds. For example, with a maximum
                    // of 60 and a right pin of 65, 60 is sent while 65 stays in the preferences.
                    if (Long.valueOf(ageRangeBar.getLeftPinValue()) < getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                        profile.edadMenor = (long) getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA);
                    } else { profile.edadMenor = Long.valueOf(ageRangeBar.getLeftPinValue()); }
                    if (Long.valueOf(ageRangeBar.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                        profile.edadMayor = (long) getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA);
                    } else { profile.edadMayor = Long.valueOf(ageRangeBar.getRightPinValue()); }
                    // The send runs off the main thread and keeps going after this activity
                    // finishes; the task is a static class, so it holds no reference to the
                    // fragment.
                    new SaveProfileTask().execute(profile);

                    // Finalmente se regresa al Activity_Principal
                    Intent intent = new Intent(getContext(), Activity_Principal.class);
                    // With CLEAR_TOP, an existing Activity_Principal in the task is brought
                    // forward and the activities above it are removed, rather than a new copy
                    // being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            // Logs setup failures for the whole view; the caller still receives rootView on the
            // next line.
            new ErrorLogTask().execute(new Pair<>("", "Exception en onCreateView de fragment_datos_grupales: " + e));
        }
        return rootView;
    }

    /**
     * Sends a single Profile to the remote profile service off the main thread and has no result
     * to return.
     */
    private static final class SaveProfileTask extends AsyncTask<Profile, Void, Void> {
        @Override
        protected Void doInBackground(Profile... params) {
            // A new API client with the Android HTTP transport and JSON factory is built on each
            // run, pointed at the fixed root URL.
            PerfilApi apiService = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                    .setRootUrl("https://api.backend.example/_ah/api/")
                    .build();
            try {
                // Only the first Profile passed to execute is sent. The call blocks inside the
                // background thread, and an exception from it is caught right here, so the task
                // always ends normally.
                apiService.updateProfile(params[0]).execute();
            } catch (Exception ignore) { }
            return null;
        }
        /**
         * Nothing runs on the main thread after the send, so the screen never hears whether the
         * update succeeded.
         */
        protected void onPostExecute(Void result) { }
    }
}

/*
 * Shows a dialog with the details of another user's profile, fetched from the backend in the
 * background. onCreateView inflates the layout and loads the current user's preferences into
 * prefs. It then starts InfoFetchTask with the other person's token taken from the fragment
 * arguments. The task sends the saved latitude and longitude along with that token. Back on the UI
 * thread, it picks a set of views by the profile's type and writes into rootView the values that
 * AppUtils.fillProfileItem prepared. Failures are logged through ErrorLogTask instead of being
 * thrown, and a null result only shows a toast.
 */
package com.jalveza.datingapp.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.jalveza.datingapp.Classes.ProfileItem;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;
import com.jalveza.datingapp.util.AppUtils.ErrorLogTask;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * rootView and prefs are assigned in onCreateView before the fetch task starts, and the task reads
 * both, so the task must not be started earlier than those assignments.
 */
public final class InfoDialog extends DialogFragment {

    /**
     * The layout returned by onCreateView. onPostExecute looks up every field inside it, so it
     * must be the same view that the dialog shows.
     */
    private View rootView;
    /**
     * The current user's preferences file, which holds the saved coordinates that doInBackground
     * sends with the request.
     */
    private SharedPreferences prefs;

    /**
     * An inner class, so it can read prefs, rootView and getResources() of the enclosing fragment.
     * Its single parameter is the other person's token, passed in by onCreateView.
     */
    private final class InfoFetchTask extends AsyncTask<String, Void, Profile> {

        /**
         * Rebuilt on every doInBackground call and used only within that call.
         */
        private PerfilApi apiClient;

        /**
         * Returns the fetched profile, or null when building or executing the request throws. No
         * exception escapes this method.
         */
        @Override
        protected final Profile doInBackground(final String... params) {
            Profile profile;
            // The client is built with the Android-compatible HTTP transport and JSON factory,
            // pointed at the backend's API root.
            apiClient = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                    .setRootUrl("https://backend.example/_ah/api/").build();

            profile = null;
            try {
                // Arguments go in the order latitude, token, longitude. The coordinates are stored
                // as floats and widened to double, and a missing key reads as 0, so a user with no
                // saved position is sent as latitude 0 and longitude 0.
                profile = apiClient.getProfileInfo(
                        Float.valueOf(prefs.getFloat(
                                getResources().getString(R.string.PERFIL_USUARIO_LATITUD), 0)).doubleValue(),
                        params[0],
                        Float.valueOf(prefs.getFloat(
                                getResources().getString(R.string.PERFIL_USUARIO_LONGITUD), 0)).doubleValue()).execute();
            } catch (Exception e) {
                // a failed request leaves the result null, handled in onPostExecute
            }

            return profile;
        }

        @Override
        protected final void onPostExecute(final Profile result) {
            try {
                if (getDialog().isShowing()) {
                    // A failed fetch shows only a toast, and the dialog keeps its layout as
                    // inflated.
                    if (result == null) {
                        Toast.makeText(getContext(), "Error loading info", Toast.LENGTH_LONG).show();
                    } else {
                        // tipoPerfil chooses which subset of views gets filled. A null tipoPerfil
                        // throws on intValue and goes to the outer catch.
                        switch (result.tipoPerfil.intValue()) {
                            case 1://persona
                                // This call sits outside the case's own try, so an exception here
                                // is logged with the outer message, not the person-specific one.
                                ProfileItem profileItem = AppUtils.fillProfileItem(getContext(), result, new ProfileItem());
                                try {

                                    // The views are found by id inside rootView. If an id is
                                    // missing from the layout, the lookup returns null and the
                                    // first setText on it throws into this case's catch.
                                    TextView nombre = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_nombre);
                                    TextView raza = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_raza);
                                    TextView altura = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_altura);
                                    TextView peso = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_peso);
                                    TextView distancia = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_distancia);
                                    TextView edad = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_edad);
                                    TextView estrellas = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_estrellas);
                                    TextView quiero_dejar_claro = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_quiero_dejar_claro);
                                    TextView last_seen = (TextView) rootView.findViewById(R.id.Cardview_list_persona_Last_seen);

                                    AppCompatImageView sexualidad = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_sexualidad);
                                    AppCompatImageView casa = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_casa);
                                    AppCompatImageView coche = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_coche);
                                    AppCompatImageView moto = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_moto);
                                    AppCompatImageView estrella = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_estrella);
                                    AppCompatImageView premium = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_premium);

                                    // A person profile fills single values for age, height, weight
                                    // and race, which the other two types leave untouched.
                                    nombre.setText(profileItem.name);
                                    raza.setText(profileItem.race);
                                    altura.setText(profileItem.height);
                                    peso.setText(profileItem.weight);
                                    distancia.setText(profileItem.distance);
                                    edad.setText(profileItem.age);
                                    estrellas.setText(profileItem.stars);
                                    quiero_dejar_claro.setText(profileItem.wantToBeClear);

                                    // The icons come ready-made as drawables from fillProfileItem;
                                    // this code only assigns them.
                                    sexualidad.setImageDrawable(profileItem.sexualityIcon);
                                    coche.setImageDrawable(profileItem.carIcon);
                                    casa.setImageDrawable(profileItem.houseIcon);
                                    premium.setImageDrawable(profileItem.premiumIcon);
                                    moto.setImageDrawable(profileItem.motorcycleIcon);
                                    estrella.setImageDrawable(profileItem.starIcon);

                                    // The last-seen value is formatted as a medium-length date in
                                    // the device's default locale, then inserted as the format
                                    // argument of the resource string.
                                    last_seen
                                            .setText(getResources()
                                                    .getString(R.string.ACTIVITY_PRINCIPAL_USUARIO_ULTIMO_ACCESO,
                                                            SimpleDateFormat.getDateInstance(
                                                                    SimpleDateFormat.MEDIUM,
                                                                    Locale.getDefault())
                                                                    .format(profileItem.lastSeen)));
                                }catch (Exception e) {
                                    // The log entry carries an empty first element plus the
                                    // exception text. Any views set before the failure keep their
                                    // new values.
                                    new ErrorLogTask().execute(new Pair<>("",
                                            "Exception en muestra_info_persona de Dialog_info: " + e + " " + profileItem.lastSeen + " " + profileItem.lastSeen));
                                }
                                break;
                            case 2: //grupo
                                try {

                                    // A group profile puts ageRange into the edad view and adds a
                                    // people count. It leaves race, height, weight and the house,
                                    // car and motorcycle icons as inflated.
                                    ProfileItem prof = AppUtils.fillProfileItem(getContext(), result, new ProfileItem());

                                    TextView nombre = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_nombre);
                                    TextView distancia = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_distancia);
                                    TextView edad = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_edad);
                                    TextView estrellas = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_estrellas);
                                    TextView quiero_dejar_claro = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_quiero_dejar_claro);
                                    TextView last_seen = (TextView) rootView.findViewById(R.id.Cardview_list_persona_Last_seen);
                                    // The only lookup that uses a group-specific id. The other
                                    // views are shared with the person case.
                                    TextView num_personas = (TextView) rootView.findViewById(R.id.Cardview_list_grupo_TextView_num_personas);

                                    AppCompatImageView sexualidad = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_sexualidad);
                                    AppCompatImageView estrella = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_estrella);
                                    AppCompatImageView premium = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_premium);

                                    nombre.setText(prof.name);
                                    distancia.setText(prof.distance);
                                    edad.setText(prof.ageRange);
                                    estrellas.setText(prof.stars);
                                    quiero_dejar_claro.setText(prof.wantToBeClear);
                                    num_personas.setText(prof.peopleCount);

                                    sexualidad.setImageDrawable(prof.sexualityIcon);
                                    premium.setImageDrawable(prof.premiumIcon);
                                    estrella.setImageDrawable(prof.starIcon);

                                    last_seen
                                            .setText(getResources()
                                                    .getString(R.string.ACTIVITY_PRINCIPAL_USUARIO_ULTIMO_ACCESO,
                                                            SimpleDateFormat.getDateInstance(
                                                                    SimpleDateFormat.MEDIUM,
                                                                    Locale.getDefault())
                                                                    .format(prof.lastSeen)));
                                }catch (Exception e) {
                                    // The log entry names the group path and carries the other
                                    // person's token.
                                    new ErrorLogTask().execute(new Pair<>("",
                                            "Exception en muestra_info_grupo de Dialog_info: " + e + " " + result.tokenSocialauth));
                                }
                                break;
                            case 3: //pareja
                                try {

                                    // A couple profile writes ageRange into its own view and does
                                    // not set the edad view. Unlike the group case, it also fills
                                    // the house, car and motorcycle icons.
                                    ProfileItem profile = AppUtils.fillProfileItem(getContext(), result, new ProfileItem());

                                    TextView nombre = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_nombre);
                                    TextView distancia = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_distancia);
                                    // The only couple-specific id. Every other view is one of the
                                    // ids the person case uses.
                                    TextView rango_edades = (TextView) rootView.findViewById(R.id.Cardview_list_pareja_TextView_rango_edades);
                                    TextView estrellas = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_estrellas);
                                    TextView quiero_dejar_claro = (TextView) rootView.findViewById(R.id.Cardview_list_persona_TextView_quiero_dejar_claro);
                                    TextView last_seen = (TextView) rootView.findViewById(R.id.Cardview_list_persona_Last_seen);

                                    AppCompatImageView sexualidad = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_sexualidad);
                                    AppCompatImageView casa = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_casa);
                                    AppCompatImageView coche = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_coche);
                                    AppCompatImageView moto = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_moto);
                                    AppCompatImageView estrella = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_estrella);
                                    AppCompatImageView premium = (AppCompatImageView) rootView.findViewById(R.id.Cardview_list_persona_ImageView_premium);

                                    nombre.setText(profile.name);
                                    distancia.setText(profile.distance);
                                    estrellas.setText(profile.stars);
                                    quiero_dejar_claro.setText(profile.wantToBeClear);
                                    rango_edades.setText(profile.ageRange);

                                    sexualidad.setImageDrawable(profile.sexualityIcon);
                                    coche.setImageDrawable(profile.carIcon);
                                    casa.setImageDrawable(profile.houseIcon);
                                    premium.setImageDrawable(profile.premiumIcon);
                                    moto.setImageDrawable(profile.motorcycleIcon);
                                    estrella.setImageDrawable(profile.starIcon);

                                    last_seen
                                            .setText(getResources()
                                                    .getString(R.string.ACTIVITY_PRINCIPAL_USUARIO_ULTIMO_ACCESO,
                                                            SimpleDateFormat.getDateInstance(
                                                                    SimpleDateFormat.MEDIUM,
                                                                    Locale.getDefault())
                                                                    .format(profile.lastSeen)));
                                } catch (Exception e) {
                                    // The log entry names the couple path and carries the other
                                    // person's token.
                                    new ErrorLogTask().execute(new Pair<>("",
                                            "Exception en muestra_info_pareja de Dialog_info: " + e + " " + result.tokenSocialauth));
                                }
                                break;
                            // Any other type value leaves the dialog as inflated and shows no
                            // toast.
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // The outer catch covers the isShowing check, the type switch and the
                // fillProfileItem call in the person case.
                new ErrorLogTask().execute(new Pair<>("","Exception en AsyncTask_get_info de Dialog_info: " + e));
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateDialog(savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_info, container);
        try {
            // Expected to hold the other person's token under the key read below. A null bundle
            // throws on the get call, the error is logged, and no fetch starts.
            Bundle bundle = getArguments();

            // On large screens the dialog window is fixed at 600 by 300 pixels. Otherwise the
            // window keeps the size it was given.
            if (AppUtils.isLargeScreen(getContext()))
                getDialog().getWindow().setLayout(600, 300);

            // Asks for a window without a title bar.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // Opens the private preferences file named by a string resource; the fetch task reads
            // the coordinates from it.
            prefs = j().getSharedPreferences(
                    getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO),
                    Context.MODE_PRIVATE);

            // The token is cast from the bundle value. A missing key passes null to the task,
            // which sends it as the token argument.
            new InfoFetchTask().execute(
                    (String) bundle.get(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA)));

        } catch (Exception e) {
            new ErrorLogTask().execute(new Pair<>("", "Exception en onCreateView de Dialog_info: " + e));
        }
        // rootView is returned even when setup failed, so the dialog still shows the inflated
        // layout with its initial contents.
        return rootView;
    }
}

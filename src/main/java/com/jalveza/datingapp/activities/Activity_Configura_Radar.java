/*
 * Lets the user set the radar search filters for one of three search kinds (single people, groups
 * or couples) and saves them in the search SharedPreferences file. onCreate checks the network and
 * the session, binds the views of all three card sections, clamps stored limits to the resource
 * defaults, places the range bars, writes the first labels in the chosen unit system and then
 * wires the listeners. Each section's save routine runs from its tick button or from Back. It
 * writes that section's filters plus a search-type number of 1, 2 or 3 and returns to
 * Activity_Principal. The three sections share the age and radius keys. onResume rebuilds the
 * navigation drawer and registers five receivers, which onPause unregisters.
 */
package com.jalveza.datingapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.Classes.DrawerItem;
import com.jalveza.datingapp.Classes.MultiSpinner;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.adapters.DrawerAdapter;
import com.jalveza.datingapp.callbacks.IntCallback;
import com.jalveza.datingapp.util.AppUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the views of all three search sections alive together and only switches which card is
 * visible, so any section's save routine can read its own bars, spinners and toggles no matter
 * which card is showing. Every view field below is assigned in onCreate, and the setup methods
 * that use them must run after those lookups.
 */
public class Activity_Configura_Radar extends android.support.v7.app.AppCompatActivity {
    private Spinner spinnerQueBuscaPersona;
    private Spinner spinnerQueBuscaGrupo;
    private Spinner spinnerQueBuscaPareja;
    private TextView radioText;
    private TextView razaText;
    private TextView radioParejaText;
    private TextView radioGrupoText;
    private TextView pesoEntreText;
    private TextView alturaEntreText;
    private TextView rangoEdadesPersonaText;
    private TextView rangoEdadesGrupoText;
    private TextView rangoEdadesParejaText;
    private TextView minPesoText;
    private TextView maxPesoText;
    private TextView minAlturaText;
    private TextView maxAlturaText;
    private TextView minEdadText;
    private TextView maxEdadText;
    private TextView minEdadTextGrupos;
    private TextView maxEdadTextGrupos;
    private TextView minEdadTextParejas;
    private TextView maxEdadTextParejas;
    /**
     * Multi-select race picker; its selected boolean array is indexed the same way as the
     * R.array.razas entries, and each chosen index is stored as its decimal string in a string
     * set.
     */
    private MultiSpinner spinnerRazas;
    private RangeBar rangeRadioPersona;
    private RangeBar rangeRadioPareja;
    private RangeBar rangeRadioGrupo;
    private RangeBar rangeEdadPersona;
    private RangeBar rangeEdadPareja;
    private RangeBar rangeEdadGrupo;
    private RangeBar rangeAlturaPersona;
    private RangeBar rangePesoPersona;
    /**
     * Upper limit for every radius bar and the cap applied to the stored radius. onCreate sets it
     * to the full DEFAULT_RADIO for premium profiles and to half of it otherwise.
     */
    private int radioDefault;
    /**
     * Tapping checkPersona, checkGrupo or checkPareja saves only the radius of its own section and
     * then opens the location screen; the other filters are left as stored.
     */
    private ImageView checkPersona;
    private ImageView casaImage;
    private ImageView cocheImage;
    private ImageView motoImage;
    private ImageView casaParejaImage;
    private ImageView cocheParejaImage;
    private ImageView motoParejaImage;
    private ImageView checkGrupo;
    private ImageView checkPareja;
    /**
     * Tick buttons that run the full save routine of their section; Back runs the same routines,
     * picked by the checked radio button.
     */
    private ImageView updatePersonaButton;
    private ImageView updateGrupoButton;
    private ImageView updateParejaButton;
    /**
     * Its checked button id chooses which save routine onBackPressed runs and which card is
     * visible.
     */
    RadioGroup radioGroupElegir;
    private RadioButton radioPersona;
    private RadioButton radioGrupo;
    private RadioButton radioPareja;
    private RangeBar rangeNumPersonasGrupo;
    private TextView rangoNumPersonasGrupoText;
    private TextView minNumPersonasText;
    private TextView maxNumPersonasText;
    private TextView tengaCasaText;
    private TextView tengaCocheText;
    private TextView tengaMotoText;
    private TextView tengaCasaParejaText;
    private TextView tengaCocheParejaText;
    private TextView tengaMotoParejaText;
    /**
     * Only one of the three cards is VISIBLE at a time; the other two are INVISIBLE, so they still
     * take up layout space.
     */
    CardView cardViewParejas;
    CardView cardViewPersonas;
    CardView cardViewGrupos;
    /**
     * Profile file holding the session token, the premium flag, the stars count, the nick and the
     * location; it is read here, and only the stars count is written back, by StarsUpdateTask.
     */
    SharedPreferences perfilPrefs;
    /**
     * User preferences; only the PREFERENCIAS_UNIDADES value (0, 1 or 2) is read, to pick how
     * distances, weights and heights are shown.
     */
    private SharedPreferences preferenciasPrefs;
    /**
     * Search file that every save routine writes and that onCreate reads back to restore the bars,
     * spinners and toggles.
     */
    private SharedPreferences busquedaPrefs;
    private Toolbar toolbar;

    /**
     * Each receiver is created once, with the activity, so the very same instances registered in
     * onResume are the ones onPause unregisters.
     */
    private final BroadcastReceiver messageReceiver = new MessageReceiver();
    private final BroadcastReceiver requestReceiver = new RequestReceiver();
    private final BroadcastReceiver friendReceiver = new FriendReceiver();
    private final BroadcastReceiver chatReceiver = new ChatReceiver();
    private final BroadcastReceiver denunciaReceiver = new DenunciaReceiver();
    private ImageView pictureMain;
    /**
     * Stays null until the first drawer build; setupDrawerList uses that null check to attach the
     * touch listener only once, although the drawer is rebuilt on every resume.
     */
    private RecyclerView recyclerViewDrawer;
    /**
     * Created lazily the first time a drawer layout is found and reused after that, so repeated
     * setupNavigationDrawer calls do not stack drawer listeners.
     */
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;

    /**
     * Fills the race picker and the persona "what you look for" spinner from resources and
     * restores both from the search preferences. It needs busquedaPrefs and both views bound
     * first. Any exception is sent to the remote error log along with the session token.
     */
    private void setupSpinnersPersonas() {
        try {
            // Text the MultiSpinner shows when every race is ticked.
            spinnerRazas.setAllText(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_CUALQUIER_RAZA));
            ArrayAdapter<String> dataAdapter;
            if (AppUtils.isLargeScreen(this)) {
                dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
            } else {
                dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
            }
            // The race adapter lists R.array.razas in resource order, so position i here is race
            // index i in the stored set.
            dataAdapter.addAll(getResources().getStringArray(R.array.razas));
            spinnerRazas.setAdapter(dataAdapter);
            // By default every race index is selected
            Set setDefault = new HashSet<>();
            // When nothing is stored yet, the default set holds "0" to "n-1", so a first visit
            // starts with every race ticked.
            for(int i=0;i<getResources().getStringArray(R.array.razas).length;i++)
                setDefault.add(String.valueOf(i));
            // One flag per adapter row; the flags are filled from the stored string set, so an
            // index missing from the set leaves that race unticked.
            boolean[] valoresInicialesRazas = new boolean[dataAdapter.getCount()];
            // The set holds index strings, not race names; for example {"0","2"} ticks rows 0 and
            // 2 and leaves row 1 unticked.
            Set<String> palabrasPersistidas = busquedaPrefs.getStringSet(getResources().getString(R.string.BUSQUEDA_PERSONAS_RAZA),setDefault);
            for(int i=0;i<getResources().getStringArray(R.array.razas).length;i++)
                valoresInicialesRazas[i] =  (palabrasPersistidas.contains(String.valueOf(i)));
            spinnerRazas.setSelected(valoresInicialesRazas);

            ArrayAdapter<CharSequence> adapter;
            if (AppUtils.isLargeScreen(this)) {
                adapter = ArrayAdapter.createFromResource(this, R.array.busqueda_personas, R.layout.spinner_item);
            } else {
                adapter = ArrayAdapter.createFromResource(this, R.array.busqueda_personas, R.layout.spinner_item);
            }
            // Same dropdown row layout as the group and couple spinners use in onCreate.
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerQueBuscaPersona.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The stored value is the spinner position saved by updateRadarPersonas, so the same
            // row comes back; with no stored value it is row 0.
            spinnerQueBuscaPersona.setSelection(
                    (int) busquedaPrefs.getLong(getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA), 0));
        } catch (Exception e) {
            // Errors here go to the remote error log as a Pair of the session token and a message;
            // the same pattern repeats all through the class.
            new AppUtils.ErrorLogTask().execute(new Pair(
                    perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en setup_spinners de Activity_Configura_Radar: " + e));
        }
    }

    /**
     * Sets the three persona "has house / car / motorbike" icons from the stored filters. Only
     * premium profiles can toggle them; the toggle state lives in each ImageView's activated flag,
     * which updateRadarPersonas reads when saving.
     */
    private void setupImageButtonsPersonas() {
        try {
            IconicsDrawable cocheIcon;
            IconicsDrawable casaIcon;
            IconicsDrawable motoIcon;
            // Premium: each icon takes the accent colour and is activated when its stored flag is
            // true, otherwise grey and left inactive.
            if (perfilPrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                if (busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_CASA), false)) {
                    casaImage.setActivated(true);
                    casaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                } else {
                    casaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                }
                if (busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_COCHE), false)) {
                    cocheImage.setActivated(true);
                    cocheIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                } else {
                    cocheIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                }
                if (busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_MOTO), false)) {
                    motoImage.setActivated(true);
                    motoIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                } else {
                    motoIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                }
            } else {
                // Non-premium: the three views are disabled, so the click listeners from
                // setupPersonaToggles do not fire on tap, and every icon is grey whatever is
                // stored.
                casaImage.setEnabled(false);
                cocheImage.setEnabled(false);
                motoImage.setEnabled(false);
                casaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                cocheIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                motoIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
            }
            // The drawables are assigned only after the branch above, so each view gets exactly
            // one icon on every path.
            casaImage.setImageDrawable(casaIcon);
            cocheImage.setImageDrawable(cocheIcon);
            motoImage.setImageDrawable(motoIcon);
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(
                    "",
                    "Exception en setup_ImageButtons_personas de Activity_Configura_Radar: " + e));
        }
    }

    /**
     * Shows the card and checks the radio button that match the stored search type: 1 is people, 2
     * is groups and 3 is couples, with 1 when nothing is stored. Any other stored number leaves
     * the layout as inflated.
     */
    private void setupRadioVisibility() {
        switch (busquedaPrefs.getInt(getResources().getString(R.string.BUSQUEDA_TIPO_BUSQUEDA), 1)) {
            case 1:
                cardViewGrupos.setVisibility(View.INVISIBLE);
                cardViewParejas.setVisibility(View.INVISIBLE);
                cardViewPersonas.setVisibility(View.VISIBLE);
                radioPersona.setChecked(true);
                radioGrupo.setChecked(false);
                radioPareja.setChecked(false);
                break;
            case 2:
                cardViewPersonas.setVisibility(View.INVISIBLE);
                cardViewParejas.setVisibility(View.INVISIBLE);
                cardViewGrupos.setVisibility(View.VISIBLE);
                radioPersona.setChecked(false);
                radioGrupo.setChecked(true);
                radioPareja.setChecked(false);
                break;
            case 3:
                cardViewPersonas.setVisibility(View.INVISIBLE);
                cardViewParejas.setVisibility(View.VISIBLE);
                cardViewGrupos.setVisibility(View.INVISIBLE);
                radioPersona.setChecked(false);
                radioGrupo.setChecked(false);
                radioPareja.setChecked(true);
                break;
        }
    }

    /**
     * Wires the three radius check icons. Each one stores only its own section's radius under the
     * shared BUSQUEDA_RADIO key, then opens Activity_Localizacion with CLEAR_TOP and finishes this
     * screen. The search type and the other filters are not written on this path.
     */
    private void setupGrupoListeners() {
        checkGrupo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences.Editor editor = busquedaPrefs.edit();
                // The radius bars are read through their right pin; the pin text is parsed with
                // Long.valueOf, so a value of "30" is stored as 30L.
                editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), Long.valueOf(rangeRadioGrupo.getRightPinValue()));
                editor.apply();
                Intent localizacion = new Intent(Activity_Configura_Radar.this, Activity_Localizacion.class);
                // CLEAR_TOP drops any activities above an existing Activity_Localizacion instance,
                // and finish() removes this screen from the back stack.
                localizacion.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(localizacion);
                finish();
            }
        });
        checkPersona.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences.Editor editor = busquedaPrefs.edit();
                editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), Long.valueOf(rangeRadioPersona.getRightPinValue()));
                editor.apply();
                Intent localizacion = new Intent(Activity_Configura_Radar.this, Activity_Localizacion.class);
                localizacion.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(localizacion);
                finish();
            }
        });
        checkPareja.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SharedPreferences.Editor editor = busquedaPrefs.edit();
                editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), Long.valueOf(rangeRadioPareja.getRightPinValue()));
                editor.apply();
                Intent localizacion = new Intent(Activity_Configura_Radar.this, Activity_Localizacion.class);
                localizacion.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(localizacion);
                finish();
            }
        });
    }

    /**
     * Keeps the persona labels in step with the radius, weight, height and age bars while they are
     * dragged. The labels follow the unit setting read on every change, and nothing is saved here.
     * Saving happens only in updateRadarPersonas.
     */
    private void setupPersonaRangeListeners() {
        rangeRadioPersona.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(String rightPinValue) {
                try {
                    // Unit setting 0 shows kilometres, 1 and 2 both show miles through
                    // AppUtils.milesToText; any other value leaves the label untouched.
                    switch ((int) preferenciasPrefs.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0)) {
                        case 0:
                            // For example, a right pin of "25" is parsed to 25 and fed into the
                            // DISTANCIA_KM format string.
                            radioText.setText(
                                    String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_KM),
                                            Integer.valueOf(rangeRadioPersona.getRightPinValue())));
                            break;
                        case 1:
                            radioText.setText(
                                    String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                                            AppUtils.milesToText((float) Integer.valueOf(rangeRadioPersona.getRightPinValue()))));
                            break;
                        case 2:
                            radioText.setText(
                                    String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                                            AppUtils.milesToText((float) Integer.valueOf(rangeRadioPersona.getRightPinValue()))));
                            break;
                    }
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair(
                            perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                            "Exception en RangeBar_radio_persona.setOnRangeBarChangeListener  de Activity_Configura_Radar: " + e));
                }
            }
        });
        // Weight pins hold whole numbers that unit 0 shows with the kg format; unit 1 converts
        // them to stones and pounds and unit 2 to a pounds label.
        rangePesoPersona.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(String rightPinValue) {
                try {
                    switch ((int) preferenciasPrefs.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0)) {
                        case 0:
                            minPesoText.setText(String.format(getResources().getString(R.string.kg), Integer.valueOf(rangePesoPersona.getLeftPinValue())));
                            maxPesoText.setText(String.format(getResources().getString(R.string.kg), Integer.valueOf(rangePesoPersona.getRightPinValue())));
                            break;
                        case 1:
                            // toStonesAndPounds returns a pair of whole stones and the remaining
                            // pounds, passed to the st_y_lb string as an integer and a float.
                            Pair<Integer, Double> minimoST = AppUtils.toStonesAndPounds(Integer.valueOf(rangePesoPersona.getLeftPinValue()));
                            minPesoText.setText(getResources().getString(R.string.st_y_lb, minimoST.first, minimoST.second.floatValue()));
                            Pair<Integer, Double> maximoST = AppUtils.toStonesAndPounds(Integer.valueOf(rangePesoPersona.getRightPinValue()));
                            maxPesoText.setText(getResources().getString(R.string.st_y_lb, maximoST.first, maximoST.second.floatValue()));
                            break;
                        case 2:
                            minPesoText.setText(AppUtils.poundsToText(Integer.valueOf(rangePesoPersona.getLeftPinValue())));
                            maxPesoText.setText(AppUtils.poundsToText(Integer.valueOf(rangePesoPersona.getRightPinValue())));
                            break;
                    }
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair(
                            perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                            "Exception en RangeBar_peso_persona  de Activity_Configura_Radar: " + e));
                }
            }
        });
        // Height pins are whole centimetres: unit 0 divides by 100 for the metre label, and units
        // 1 and 2 hand the raw number to AppUtils.heightToText.
        rangeAlturaPersona.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(String rightPinValue) {
                try {
                    switch ((int) preferenciasPrefs.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0)) {
                        case 0:
                            // Example: a left pin of "175" becomes 175f / 100 = 1.75, shown
                            // through the m format string.
                            Float minimoM = Float.valueOf(rangeAlturaPersona.getLeftPinValue()) / 100;
                            Float maximoM = Float.valueOf(rangeAlturaPersona.getRightPinValue()) / 100;
                            minAlturaText.setText(String.format(getResources().getString(R.string.m), minimoM));
                            maxAlturaText.setText(String.format(getResources().getString(R.string.m), maximoM));
                            break;
                        case 1:
                            minAlturaText.setText(AppUtils.heightToText(Integer.valueOf(rangeAlturaPersona.getLeftPinValue())));
                            maxAlturaText.setText(AppUtils.heightToText(Integer.valueOf(rangeAlturaPersona.getRightPinValue())));
                            break;
                        case 2:
                            minAlturaText.setText(AppUtils.heightToText(Integer.valueOf(rangeAlturaPersona.getLeftPinValue())));
                            maxAlturaText.setText(AppUtils.heightToText(Integer.valueOf(rangeAlturaPersona.getRightPinValue())));
                            break;
                    }
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair(
                            perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                            "Exception en RangeBar_altura_persona.setOnRangeBarChangeListener  de Activity_Configura_Radar: " + e));
                }
            }
        });
        // Only the persona age labels clamp what they show: a pin below DEFAULT_EDAD_MINIMA or
        // above DEFAULT_EDAD_MAXIMA displays the default bound instead. The bar itself keeps the
        // dragged value, and the save routine clamps it again.
        rangeEdadPersona.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(String rightPinValue) {
                try {
                    // Example: with a default minimum of 18, a left pin of "16" is displayed as
                    // 18, while "20" is displayed as 20.
                    if (Integer.valueOf(rangeEdadPersona.getLeftPinValue()) >= getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                        minEdadText.setText(
                                String.format(getResources().getString(R.string.años), Integer.valueOf(rangeEdadPersona.getLeftPinValue())));
                    } else {
                        minEdadText.setText(
                                String.format(getResources().getString(R.string.años), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)));
                    }

                    if (Integer.valueOf(rangeEdadPersona.getRightPinValue()) <= getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                        maxEdadText.setText(
                                String.format(getResources().getString(R.string.años), Integer.valueOf(rangeEdadPersona.getRightPinValue())));
                    } else {
                        maxEdadText.setText(
                                String.format(getResources().getString(R.string.años), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)));
                    }
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair(
                            perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                            "Exception en RangeBar_edad_persona.setOnRangeBarChangeListener  de Activity_Configura_Radar: " + e));
                }
            }
        });
    }

    /**
     * Updates the group labels for radius, age and number of people while the bars move; saving
     * happens only in setupGrupoUpdateButtonAction.
     */
    private void setupGrupoRangeListeners() {
        rangeRadioGrupo.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(String rightPinValue) {
                try {
                    // Same unit rule as the persona radius: 0 shows kilometres, 1 and 2 show
                    // miles.
                    switch ((int) preferenciasPrefs.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0)) {
                        case 0:
                            radioGrupoText.setText(
                                    String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_KM),
                                            Integer.valueOf(rangeRadioGrupo.getRightPinValue())));
                            break;
                        case 1:
                            radioGrupoText.setText(
                                    String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                                            AppUtils.milesToText((float) Integer.valueOf(rangeRadioGrupo.getRightPinValue()))));
                            break;
                        case 2:
                            radioGrupoText.setText(
                                    String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                                            AppUtils.milesToText((float) Integer.valueOf(rangeRadioGrupo.getRightPinValue()))));
                            break;
                    }
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair(
                            perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                            "Exception en onCreate  de Activity_Configura_Radar: " + e));
                }
            }
        });
        // Unlike the persona age bar, group ages are shown unclamped here;
        // setupGrupoUpdateButtonAction clamps them to the age defaults when saving.
        rangeEdadGrupo.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(String rightPinValue) {
                try {
                    minEdadTextGrupos.setText(
                            String.format(getResources().getString(R.string.años), Integer.valueOf(rangeEdadGrupo.getLeftPinValue())));
                    maxEdadTextGrupos.setText(
                            String.format(getResources().getString(R.string.años), Integer.valueOf(rangeEdadGrupo.getRightPinValue())));
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair(
                            perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                            "Exception en RangeBar_edad_grupo  de Activity_Configura_Radar: " + e));
                }
            }
        });
        // The number-of-people pins are shown as plain numbers through the numero format; the
        // DEFAULT_MIN_NUM_PERSONAS and DEFAULT_MAX_NUM_PERSONAS limits are applied only on save.
        rangeNumPersonasGrupo.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(String rightPinValue) {
                try {
                    minNumPersonasText.setText(
                            String.format(getResources().getString(R.string.numero), Integer.valueOf(rangeNumPersonasGrupo.getLeftPinValue())));
                    maxNumPersonasText.setText(
                            String.format(getResources().getString(R.string.numero), Integer.valueOf(rangeNumPersonasGrupo.getRightPinValue())));
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair(
                            perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                            "Exception en RangeBar_num_personas  de Activity_Configura_Radar: " + e));
                }
            }
        });
    }

    /**
     * Updates the couple labels for age and radius while the bars move; nothing is stored until
     * updateRadarParejas runs.
     */
    private void setupParejaRangeListeners() {
        rangeEdadPareja.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(String rightPinValue) {
                // This listener has no try block, so a pin text that Integer.valueOf cannot parse
                // throws straight out of the callback.
                minEdadTextParejas.setText(
                        String.format(getResources().getString(R.string.años), Integer.valueOf(rangeEdadPareja.getLeftPinValue())));
                maxEdadTextParejas.setText(
                        String.format(getResources().getString(R.string.años), Integer.valueOf(rangeEdadPareja.getRightPinValue())));
            }
        });
        rangeRadioPareja.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(String rightPinValue) {
                try {
                    // Same unit rule as the other radius labels: 0 shows kilometres, 1 and 2 show
                    // miles.
                    switch ((int) preferenciasPrefs.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0)) {
                        case 0:
                            radioParejaText.setText(
                                    String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_KM),
                                            Integer.valueOf(rangeRadioPareja.getRightPinValue())));
                            break;
                        case 1:
                            radioParejaText.setText(
                                    String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                                            AppUtils.milesToText((float) Integer.valueOf(rangeRadioPareja.getRightPinValue()))));
                            break;
                        case 2:
                            radioParejaText.setText(
                                    String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                                            AppUtils.milesToText((float) Integer.valueOf(rangeRadioPareja.getRightPinValue()))));
                            break;
                    }
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair(
                            perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                            "Exception en onCreate  de Activity_Configura_Radar: " + e));
                }
            }
        });
    }

    /**
     * Makes each persona house, car and motorbike icon a two-state toggle. The activated flag is
     * the state that gets saved, and the icon colour (accent when on, grey when off) only mirrors
     * it. The listeners do nothing for non-premium profiles, because those views are disabled.
     */
    private void setupPersonaToggles() {
        casaImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flips the flag first and then swaps in a drawable of the new colour, so the
                // view's state and its look always agree after a tap.
                if (casaImage.isActivated()) {
                    casaImage.setActivated(false);
                    IconicsDrawable casaIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    casaImage.setImageDrawable(casaIcon);
                } else {
                    casaImage.setActivated(true);
                    IconicsDrawable casaIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.accent)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    casaImage.setImageDrawable(casaIcon);
                }

            }
        });
        cocheImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (cocheImage.isActivated()) {
                    cocheImage.setActivated(false);
                    IconicsDrawable cocheIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    cocheImage.setImageDrawable(cocheIcon);
                } else {
                    cocheImage.setActivated(true);
                    IconicsDrawable cocheIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.accent)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    cocheImage.setImageDrawable(cocheIcon);
                }
            }
        });
        motoImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (motoImage.isActivated()) {
                    motoImage.setActivated(false);
                    IconicsDrawable motoIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    motoImage.setImageDrawable(motoIcon);
                } else {
                    motoImage.setActivated(true);
                    IconicsDrawable motoIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.accent)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    motoImage.setImageDrawable(motoIcon);
                }
            }
        });
    }

    /**
     * Same toggles for the couple section; updateRadarParejas writes their states under the same
     * BUSQUEDA_PERSONAS_QUE_TENGA_* keys that the persona section uses.
     */
    private void setupParejaToggles() {
        casaParejaImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (casaParejaImage.isActivated()) {
                    casaParejaImage.setActivated(false);
                    IconicsDrawable casaParejaIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    casaParejaImage.setImageDrawable(casaParejaIcon);
                } else {
                    casaParejaImage.setActivated(true);
                    IconicsDrawable casaParejaIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.accent)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    casaParejaImage.setImageDrawable(casaParejaIcon);
                }

            }
        });
        cocheParejaImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (cocheParejaImage.isActivated()) {
                    cocheParejaImage.setActivated(false);
                    IconicsDrawable cocheParejaIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    cocheParejaImage.setImageDrawable(cocheParejaIcon);
                } else {
                    cocheParejaImage.setActivated(true);
                    IconicsDrawable cocheParejaIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.accent)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    cocheParejaImage.setImageDrawable(cocheParejaIcon);
                }
            }
        });
        motoParejaImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (motoParejaImage.isActivated()) {
                    motoParejaImage.setActivated(false);
                    IconicsDrawable motoParejaIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    motoParejaImage.setImageDrawable(motoParejaIcon);
                } else {
                    motoParejaImage.setActivated(true);
                    IconicsDrawable motoParejaIcon = new IconicsDrawable(getApplicationContext()).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.accent)).sizeDp(getApplicationContext().getResources().getInteger(R.integer.Tam_estrella));
                    motoParejaImage.setImageDrawable(motoParejaIcon);
                }
            }
        });
    }

    /**
     * Saves the persona search and leaves for Activity_Principal. It refuses to save when no race
     * is ticked. It clamps each height, weight and age pin to its resource default, stores the
     * races, radius, toggles and sex/orientation, and marks the search type as 1. Every value goes
     * into one editor, applied once, so either all of them are written or, on an exception, none
     * are.
     */
    private void updateRadarPersonas() {
        try {
            // The flag turns true as soon as any race entry is selected; the save goes ahead only
            // then, and otherwise a toast asks for at least one race.
            boolean todos_estan_a_false = false;
            for (boolean b : spinnerRazas.selected)
                if (b)
                    todos_estan_a_false = true;
            if (todos_estan_a_false) {
                SharedPreferences.Editor editor = busquedaPrefs.edit();
                // Each right pin is capped at its default maximum and each left pin is raised to
                // its default minimum. For example, with DEFAULT_ALTURA_MAXIMA of 220, a right pin
                // of 230 is stored as 220.
                if (Long.valueOf(rangeAlturaPersona.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA)) {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MAXIMA), getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA));
                } else {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MAXIMA), Long.valueOf(rangeAlturaPersona.getRightPinValue()));
                }
                if (Long.valueOf(rangeAlturaPersona.getLeftPinValue()) < getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA)) {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA), getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA));
                } else {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA), Long.valueOf(rangeAlturaPersona.getLeftPinValue()));
                }

                if (Long.valueOf(rangePesoPersona.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO)) {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MAXIMO), getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO));
                } else {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MAXIMO), Long.valueOf(rangePesoPersona.getRightPinValue()));
                }
                if (Long.valueOf(rangePesoPersona.getLeftPinValue()) < getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO)) {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MINIMO), getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO));
                } else {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MINIMO), Long.valueOf(rangePesoPersona.getLeftPinValue()));
                }

                if (Long.valueOf(rangeEdadPersona.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));
                } else {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), Long.valueOf(rangeEdadPersona.getRightPinValue()));
                }
                if (Long.valueOf(rangeEdadPersona.getLeftPinValue()) < getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA));
                } else {
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), Long.valueOf(rangeEdadPersona.getLeftPinValue()));
                }

                // Rebuilds the race set from the picker: selected flags of true, false, true give
                // {"0","2"}, the same format setupSpinnersPersonas reads back.
                Set set = new HashSet<>();
                for(int i=0;i<getResources().getStringArray(R.array.razas).length;i++) {
                    if(spinnerRazas.getSelected()[i])
                        set.add(String.valueOf(i));
                }
                editor.putStringSet(getResources().getString(R.string.BUSQUEDA_PERSONAS_RAZA),set);

                // Radius uses the shared key, so switching to the group or couple section
                // afterwards starts from this value.
                editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), Long.valueOf(rangeRadioPersona.getRightPinValue()));

                // Toggle states are read from the activated flags, which stay false for
                // non-premium profiles because their views are disabled.
                editor.putBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_CASA), casaImage.isActivated());
                editor.putBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_COCHE), cocheImage.isActivated());
                editor.putBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_MOTO), motoImage.isActivated());

                // Turns the spinner row into a sex and orientation pair. Row 0 gives MUJER/HETERO,
                // 1 HOMBRE/HETERO, 2 HOMBRE/GAY_PASIVO, 3 HOMBRE/GAY_ACTIVO, 4 HOMBRE/GAY and 5
                // MUJER/LESBIANA. A row outside 0 to 5 leaves both keys as they were.
                switch (spinnerQueBuscaPersona.getSelectedItemPosition()) {
                    case 0:
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.MUJER));
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.HETERO));
                        break;
                    case 1:
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.HOMBRE));
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.HETERO));
                        break;
                    case 2:
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.HOMBRE));
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.GAY_PASIVO));
                        break;
                    case 3:
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.HOMBRE));
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.GAY_ACTIVO));
                        break;
                    case 4:
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.HOMBRE));
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.GAY));
                        break;
                    case 5:
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.MUJER));
                        editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.LESBIANA));
                        break;
                }
                // The raw row is also stored so setupSpinnersPersonas can select it again on the
                // next visit.
                editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_BUSCA), spinnerQueBuscaPersona.getSelectedItemPosition());
                // Type 1 tells setupRadioVisibility to reopen the persona card next time.
                editor.putInt(getString(R.string.BUSQUEDA_TIPO_BUSQUEDA), 1);
                editor.apply();
                // CLEAR_TOP returns to an existing Activity_Principal instead of stacking a new
                // one on top, and finish() closes this screen.
                Intent principal = new Intent(Activity_Configura_Radar.this, Activity_Principal.class);
                principal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(principal);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_AL_MENOS_1_RAZA),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(
                    perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en actualizar_radar_personas  de Activity_Configura_Radar: " + e));
        }
    }

    /**
     * Saves the couple search: it clamps the age pins, maps the spinner row to PAREJA plus an
     * orientation, stores the radius and the three toggles, and sets search type 3 before
     * returning to Activity_Principal. There is no race check on this path.
     */
    private void updateRadarParejas() {
        try {
            SharedPreferences.Editor editor = busquedaPrefs.edit();
            // Same clamp as for people: a right pin above DEFAULT_EDAD_MAXIMA is stored as that
            // maximum, and a left pin below DEFAULT_EDAD_MINIMA is stored as that minimum.
            if (Long.valueOf(rangeEdadPareja.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));
            } else {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), Long.valueOf(rangeEdadPareja.getRightPinValue()));
            }
            if (Long.valueOf(rangeEdadPareja.getLeftPinValue()) < getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA));
            } else {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), Long.valueOf(rangeEdadPareja.getLeftPinValue()));
            }
            // The sex is always PAREJA; row 0 gives HETERO, 1 gives GAY and 2 gives LESBIANA, and
            // any other row leaves both keys unchanged.
            switch (spinnerQueBuscaPareja.getSelectedItemPosition()) {
                case 0:
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.PAREJA));
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.HETERO));
                    break;
                case 1:
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.PAREJA));
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.GAY));
                    break;
                case 2:
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.PAREJA));
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.LESBIANA));
                    break;
            }
            // The raw row is stored under its own key so onCreate can restore the couple spinner.
            editor.putLong(getResources().getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), spinnerQueBuscaPareja.getSelectedItemPosition());
            editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), Long.valueOf(rangeRadioPareja.getRightPinValue()));
            editor.putInt(getString(R.string.BUSQUEDA_TIPO_BUSQUEDA), 3);
            // These three flags overwrite the persona section's house, car and motorbike filters,
            // because both sections use the same keys.
            editor.putBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_CASA), casaParejaImage.isActivated());
            editor.putBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_COCHE), cocheParejaImage.isActivated());
            editor.putBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_MOTO), motoParejaImage.isActivated());
            editor.apply();

            Intent principal = new Intent(Activity_Configura_Radar.this, Activity_Principal.class);
            principal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(principal);
            finish();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(
                    perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en actualizar_radar_parejas  de Activity_Configura_Radar: " + e));
        }
    }

    /**
     * Gives the persona tick button its accent "done" icon and makes it run updateRadarPersonas,
     * the same routine Back uses when the persona button is checked.
     */
    private void setupPersonaUpdateButton() {
        IconicsDrawable actualizar = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_done).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
        updatePersonaButton.setImageDrawable(actualizar);
        updatePersonaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                updateRadarPersonas();
            }
        });
    }

    /**
     * Same for the group tick button, which runs setupGrupoUpdateButtonAction.
     */
    private void setupGrupoUpdateButton() {
        IconicsDrawable actualizar_personas = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_done).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
        updateGrupoButton.setImageDrawable(actualizar_personas);
        updateGrupoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setupGrupoUpdateButtonAction();
            }
        });

    }

    /**
     * Same for the couple tick button, which runs updateRadarParejas.
     */
    private void setupParejaUpdateButton() {
        IconicsDrawable actualizar = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_done).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
        updateParejaButton.setImageDrawable(actualizar);
        updateParejaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                updateRadarParejas();
            }
        });
    }

    /**
     * Greys out the couple house, car and motorbike captions for non-premium profiles so that they
     * match the disabled toggles; premium profiles keep the layout's colour.
     */
    private void setTextColorsParejas() {
        try {
            if (!perfilPrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                tengaCasaParejaText.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris_semi_transparente));
                tengaCocheParejaText.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris_semi_transparente));
                tengaMotoParejaText.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris_semi_transparente));
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(
                    perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en set_texts_colors_parejas de Activity_Configura_Radar: " + e));
        }
    }

    /**
     * Shows a banner only to non-premium profiles. It initialises Mobile Ads, builds a request
     * with the stored location and a gender from the profile, and loads it. For premium profiles
     * the banner is shrunk to zero size.
     */
    private void setupAdMob() {
        try {
            AdView adMobBanner = (AdView) Activity_Configura_Radar.this.findViewById(R.id.Layout_configura_radar_adView);
            // The premium flag decides between loading an ad and collapsing the banner; with no
            // stored flag the ad path is taken.
            if (!perfilPrefs.getBoolean(getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                MobileAds.initialize(getApplicationContext(), AppUtils.resolveAdMobAppId(Activity_Configura_Radar.this, getResources().getString(R.string.admob_id_aplicacion)));
                int genero;
                // A stored sex of 3 is sent as AdRequest.GENDER_UNKNOWN; any other value, or 1
                // when nothing is stored, is passed through unchanged as the gender constant.
                if (Long.valueOf(perfilPrefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue() == 3) {
                    genero = AdRequest.GENDER_UNKNOWN;
                } else {
                    genero = Long.valueOf(perfilPrefs.getLong(getString(R.string.PERFIL_USUARIO_SEXO), 1)).intValue();
                }
                // The location carries only the stored latitude and longitude, each 0 when
                // missing.
                Location location = new Location("");
                location.setLatitude(perfilPrefs.getFloat(getString(R.string.PERFIL_USUARIO_LATITUD), 0));
                location.setLongitude(perfilPrefs.getFloat(getString(R.string.PERFIL_USUARIO_LONGITUD), 0));
                AdRequest adRequest = new AdRequest.Builder().setLocation(location).setGender(genero).tagForChildDirectedTreatment(false).build();
                adMobBanner.loadAd(adRequest);
                // Both ad callbacks are empty, so a failed load just leaves the banner blank.
                adMobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                });

            } else {
                // Zero width and height take the banner out of the visual layout without removing
                // the view.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
                adMobBanner.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("",
                    "Exception en setup_admob en Activity_Configura_Radar " + e));
        }
    }

    /**
     * Installs the toolbar as the action bar, titled with the app name. Any failure is sent to the
     * error log with an empty token.
     */
    private void setupToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.mToolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            // The up arrow shows only on screens that AppUtils.isLargeScreen does not call large.
            getSupportActionBar().setDisplayHomeAsUpEnabled(!AppUtils.isLargeScreen(Activity_Configura_Radar.this));
            getSupportActionBar();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("",
                    "Exception en setup_toolbar en Activity_Configura_Radar " + e));
        }
    }

    /**
     * Fills the drawer header and list from the profile preferences. It runs on every resume and
     * again after StarsUpdateTask finishes, so it must be safe to repeat: the toggle and the touch
     * listener are each created only once, while the texts, the icons and the list are rebuilt
     * each time.
     */
    private void setupNavigationDrawer() {
        try {
            // Some layouts may have no drawer layout; the toggle and the status-bar colour are
            // skipped then, but the header and list below are still filled if their views exist.
            if (findViewById(R.id.mDrawerLayout) != null) {
                drawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);
                if (drawerToggle == null) {
                    drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar);
                    drawerLayout.addDrawerListener(drawerToggle);
                }
                // syncState aligns the toggle icon with whether the drawer is open; it runs on
                // every call, not only when the toggle is first made.
                drawerToggle.syncState();
                TypedValue typedValue = new TypedValue();
                // Reads colorPrimaryDark from the current theme, with references resolved, so the
                // status bar behind the drawer matches the theme.
                getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, typedValue, true);
                int color = typedValue.data;
                drawerLayout.setStatusBarBackgroundColor(color);
            }

            setupDrawerList();
            pictureMain = (ImageView) findViewById(R.id.mImageView_PictureMain);

            TextView nombre = (TextView) findViewById(R.id.Drawer_TextView_Name);
            TextView numero_estrellas = (TextView) findViewById(R.id.Drawer_TextView_Num_Estrellas);
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            nombre.setTypeface(tf);
            numero_estrellas.setTypeface(tf);

            // The profile photo decodes off the main thread; until it arrives, pictureMain keeps
            // whatever it showed before.
            PhotoLoadTask photoLoadTask = new PhotoLoadTask();
            photoLoadTask.execute();

            nombre.setText(perfilPrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_NICK), ""));


            // The stars count is read from the cache that StarsUpdateTask updates, so the number
            // refreshes when that task's onPostExecute calls this method again.
            numero_estrellas.setText(String.format(getResources().getString(R.string.numero), perfilPrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)));
            IconicsDrawable estrella = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_star).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.accent));
            ((ImageView) findViewById(R.id.Drawer_ImageView_estrella)).setImageDrawable(estrella);
            // The verified icon is accent for premium profiles and white_transparente otherwise;
            // the same two colours mark owned car, motorbike and house below.
            IconicsDrawable premiumIcon = null;
            if (perfilPrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                premiumIcon = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_verified_user).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.accent));
            } else {
                premiumIcon = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_verified_user).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white_transparente));
            }
            ((ImageView) findViewById(R.id.Drawer_ImageView_Premium)).setImageDrawable(premiumIcon);
            // The ownership icons are set only for profiles of type PERSONA or PAREJA, with 1 as
            // the type when nothing is stored; for other types those views keep their layout
            // drawables.
            if (perfilPrefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PERSONA)
                    || perfilPrefs.getInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) == getResources().getInteger(R.integer.PAREJA)) {
                IconicsDrawable cocheIcon = null;
                if (perfilPrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), false)) {
                    cocheIcon = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.accent));
                } else {
                    cocheIcon = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white_transparente));
                }
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Coche)).setImageDrawable(cocheIcon);

                IconicsDrawable motoIcon = null;
                if (perfilPrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), false)) {
                    motoIcon = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.accent));
                } else {
                    motoIcon = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white_transparente));
                }
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Moto)).setImageDrawable(motoIcon);

                IconicsDrawable casaIcon = null;
                if (perfilPrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), false)) {
                    casaIcon = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.accent));
                } else {
                    casaIcon = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white_transparente));
                }
                ((ImageView) findViewById(R.id.Drawer_ImageView_Tienes_Casa)).setImageDrawable(casaIcon);

            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("",
                    "Exception en setupNavigationDrawer de Activity_Configura_radar: " + e));
        }
    }

    /**
     * Builds the twelve drawer rows from R.array.nav_drawer_items indices 0 to 11, each with a
     * white icon, and attaches a DrawerAdapter. The whole body sits in a try whose catch does
     * nothing, so a missing view or a short array just leaves the drawer as it was.
     */
    private void setupDrawerList() {
        try {
            // The field is still null only on the first call, so the flag tells whether the touch
            // listener still has to be added.
            boolean primeraVez = recyclerViewDrawer == null;
            recyclerViewDrawer = (RecyclerView) findViewById(R.id.recyclerViewDrawer);
            recyclerViewDrawer.setLayoutManager(new LinearLayoutManager(Activity_Configura_Radar.this));
            // Row order must match R.array.nav_drawer_items and the positions that
            // AppUtils.navigateToDrawerItem handles; the value 1 check below depends on the second
            // row being this screen.
            ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_track_changes).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[0]));

            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_tune).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[1]));


            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_email).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[2]));

            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_perm_identity).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[3]));

            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_star_border).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[4]));

            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_attach_money).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[5]));

            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_forum).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[6]));

            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_whatshot).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[7]));

            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_help_outline).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[8]));

            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_settings).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[9]));

            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_thumbs_up_down).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[10]));

            items.add(new DrawerItem(
                    new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_power_settings_new).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.white)),
                    getResources().getStringArray(R.array.nav_drawer_items)[11]));

            DrawerAdapter adapter = new DrawerAdapter(items);

            recyclerViewDrawer.setAdapter(adapter);
            // Sets a minimum height of 144 dp, converted to pixels for the current screen density.
            recyclerViewDrawer.setMinimumHeight(AppUtils.dpToPx(144, Activity_Configura_Radar.this));
            recyclerViewDrawer.setHasFixedSize(true);
            // Added only on the first build, because addOnItemTouchListener stacks listeners;
            // adding one per resume would make a single tap navigate several times.
            if (primeraVez) recyclerViewDrawer.addOnItemTouchListener(new RecyclerTouchListener(Activity_Configura_Radar.this, recyclerViewDrawer, new IntCallback() {
                @Override
                public void onValue(int value) {
                    // Item 1 is this screen, so it needs no navigation; every other row opens the
                    // same screen as in the other drawers.
                    if (value != 1) {
                        AppUtils.navigateToDrawerItem(Activity_Configura_Radar.this, value);
                    }
                }
            }));

            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            // post defers the font change until after the RecyclerView has laid out its rows;
            // before that getChildCount is 0 and the loop would have nothing to style.
            recyclerViewDrawer.post(() -> {
                for (int i = 0; i < recyclerViewDrawer.getChildCount(); i++) {
                    View hijo = recyclerViewDrawer.getChildAt(i);
                    TextView titulo = (TextView) hijo.findViewById(R.id.Drawer_item_TextView_title);
                    titulo.setTypeface(tf);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Back does not simply close the screen: it runs the save routine of whichever section's radio
     * button is checked, and those routines return to Activity_Principal and finish. If no known
     * button is checked, Back does nothing, because super is not called.
     */
    @Override
    public void onBackPressed() {
        switch (radioGroupElegir.getCheckedRadioButtonId()) {
            case R.id.Layout_configura_radar_RadioButton_un_grupo:
                setupGrupoUpdateButtonAction();
                break;
            case R.id.Layout_configura_radar_RadioButton_una_persona:
                updateRadarPersonas();
                break;
            case R.id.Layout_configura_radar_RadioButton_una_pareja:
                updateRadarParejas();
                break;
        }
    }

    /**
     * Saves the group search. It clamps the age and group-size pins to their defaults, maps the
     * spinner row to a sex and orientation, stores the radius and search type 2, and returns to
     * Activity_Principal. All writes share one editor, applied once.
     */
    private void setupGrupoUpdateButtonAction() {
        try {
            SharedPreferences.Editor editor = busquedaPrefs.edit();

            if (Long.valueOf(rangeEdadGrupo.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));
            } else {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), Long.valueOf(rangeEdadGrupo.getRightPinValue()));
            }
            if (Long.valueOf(rangeEdadGrupo.getLeftPinValue()) < getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA));
            } else {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), Long.valueOf(rangeEdadGrupo.getLeftPinValue()));
            }

            // Example: with DEFAULT_MIN_NUM_PERSONAS of 3, a left pin of 2 is stored as 3; a right
            // pin above DEFAULT_MAX_NUM_PERSONAS is stored as that maximum.
            if (Long.valueOf(rangeNumPersonasGrupo.getLeftPinValue()) < getResources().getInteger(R.integer.DEFAULT_MIN_NUM_PERSONAS)) {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_NUM_MINIMO_PERSONAS), getResources().getInteger(R.integer.DEFAULT_MIN_NUM_PERSONAS));
            } else {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_NUM_MINIMO_PERSONAS), Long.valueOf(rangeNumPersonasGrupo.getLeftPinValue()));
            }
            if (Long.valueOf(rangeNumPersonasGrupo.getRightPinValue()) > getResources().getInteger(R.integer.DEFAULT_MAX_NUM_PERSONAS)) {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_NUM_MAXIMO_PERSONAS), getResources().getInteger(R.integer.DEFAULT_MAX_NUM_PERSONAS));
            } else {
                editor.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_NUM_MAXIMO_PERSONAS), Long.valueOf(rangeNumPersonasGrupo.getRightPinValue()));
            }

            // Row 0 gives MUJER/HETERO, 1 HOMBRE/HETERO, 2 HOMBRE/GAY and 3 MUJER/LESBIANA; any
            // other row leaves both keys as they were.
            switch (spinnerQueBuscaGrupo.getSelectedItemPosition()) {
                case 0:
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.MUJER));
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.HETERO));
                    break;
                case 1:
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.HOMBRE));
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.HETERO));
                    break;
                case 2:
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.HOMBRE));
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.GAY));
                    break;
                case 3:
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_SEXO_QUE_BUSCA), getResources().getInteger(R.integer.MUJER));
                    editor.putLong(getResources().getString(R.string.BUSQUEDA_ORIENTACION_QUE_BUSCA), getResources().getInteger(R.integer.LESBIANA));
                    break;
            }
            editor.putLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA), spinnerQueBuscaGrupo.getSelectedItemPosition());
            editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), Long.valueOf(rangeRadioGrupo.getRightPinValue()));
            // Type 2 makes setupRadioVisibility reopen the group card next time.
            editor.putInt(getString(R.string.BUSQUEDA_TIPO_BUSQUEDA), 2);
            editor.apply();
            Intent principal = new Intent(Activity_Configura_Radar.this, Activity_Principal.class);
            principal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(principal);
            finish();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(
                    perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en actaulizar_radar_grupos  de Activity_Configura_Radar: " + e));
        }
    }

    /**
     * Passes configuration changes such as rotation to the drawer toggle when it exists, so its
     * icon state stays correct.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Entry point. Without a network it sends the user to Activity_Sin_Conexion, and without a
     * stored session token it just finishes. Otherwise it builds the whole screen in a fixed
     * order: bind views, fill spinners, clamp stored limits and place bars, set fonts and texts,
     * set toggles, then attach listeners, ads and toolbar. Each step has its own try, so one
     * failed step is logged and the rest still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The custom transition is requested only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

        }
        super.onCreate(savedInstanceState);
        try {
            // Only with connectivity does the rest run; this check comes before setContentView, so
            // the no-network path never inflates this layout.
            if (AppUtils.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {

                perfilPrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
                // An empty token means no signed-in profile; the activity closes without inflating
                // a layout.
                if (perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "").isEmpty()) {
                    finish();
                } else {
                    setContentView(R.layout.layout_configura_radar);
                    busquedaPrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO), Context.MODE_PRIVATE);
                    preferenciasPrefs = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PREFERENCIAS_USUARIO), Context.MODE_PRIVATE);

                    // Non-premium users get half the search radius
                    if (perfilPrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                        radioDefault = getResources().getInteger(R.integer.DEFAULT_RADIO);
                    } else {
                        // Integer division rounds down, so a DEFAULT_RADIO of 101 would give 50
                        // for non-premium profiles.
                        radioDefault = getResources().getInteger(R.integer.DEFAULT_RADIO) / 2;
                    }

                    // The view lookups are grouped by section, each group in its own try, so one
                    // section failing to bind still lets the others load.
                    try {
                        radioGroupElegir = (RadioGroup) findViewById(R.id.Layout_configura_radar_RadioGroup_elegir);
                        radioPersona = (RadioButton) findViewById(R.id.Layout_configura_radar_RadioButton_una_persona);
                        radioGrupo = (RadioButton) findViewById(R.id.Layout_configura_radar_RadioButton_un_grupo);
                        radioPareja = (RadioButton) findViewById(R.id.Layout_configura_radar_RadioButton_una_pareja);
                        cardViewParejas = (CardView) findViewById(R.id.Layout_configura_radar_CardView_Busca_Parejas);
                        cardViewPersonas = (CardView) findViewById(R.id.Layout_configura_radar_CardView_Busca_Personas);
                        cardViewGrupos = (CardView) findViewById(R.id.Layout_configura_radar_CardView_Busca_Grupos);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_Views_comunes de Activity_Configura_Radar: " + e));

                    }
                    try {
                        updatePersonaButton = (ImageView) findViewById(R.id.Layout_configura_radar_de_persona_Button_actualizar_configuracion_radar);
                        spinnerQueBuscaPersona = (Spinner) findViewById(R.id.Layout_configura_radar_de_persona_spinner_que_busca);
                        spinnerQueBuscaGrupo = (Spinner) findViewById(R.id.Layout_configura_radar_de_grupo_spinner_que_busca);
                        spinnerQueBuscaPareja = (Spinner) findViewById(R.id.Layout_configura_radar_de_Pareja_spinner_que_busca);
                        spinnerRazas =  (MultiSpinner)findViewById(R.id.Layout_configura_radar_de_persona_Spinner_razas);
                        rangeRadioPersona = (RangeBar) findViewById(R.id.Layout_configura_radar_de_persona_RangeBar_radio);
                        rangeEdadPersona = (RangeBar) findViewById(R.id.Layout_configura_radar_de_persona_RangeBar_edad);
                        rangeAlturaPersona = (RangeBar) findViewById(R.id.Layout_configura_radar_de_persona_RangeBar_altura);
                        rangePesoPersona = (RangeBar) findViewById(R.id.Layout_configura_radar_de_persona_RangeBar_peso);
                        tengaCasaText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_que_tenga_casa);
                        tengaCocheText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_que_tenga_coche);
                        tengaMotoText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_que_tenga_moto);
                        casaImage = (ImageView) findViewById(R.id.Layout_configura_radar_de_persona_ImageView_que_tenga_casa);
                        cocheImage = (ImageView) findViewById(R.id.Layout_configura_radar_de_persona_ImageView_que_tenga_coche);
                        motoImage = (ImageView) findViewById(R.id.Layout_configura_radar_de_persona_ImageView_que_tenga_moto);
                        checkPersona = (ImageView) findViewById(R.id.Layout_configura_radar_de_persona_ImageView_check_radio);

                        minAlturaText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_min_altura);
                        maxAlturaText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_max_altura);
                        minPesoText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_min_peso);
                        maxPesoText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_max_peso);
                        minEdadText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_min_edad);
                        maxEdadText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_max_edad);
                        radioText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_radio);
                        razaText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_raza);
                        rangoEdadesPersonaText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_Rango_edades);
                        alturaEntreText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_altura_entre);
                        pesoEntreText = (TextView) findViewById(R.id.Layout_configura_radar_de_persona_TextView_peso_entre);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_Views_personas de Activity_Configura_Radar: " + e));

                    }
                    try {
                        updateGrupoButton = (ImageView) findViewById(R.id.Layout_configura_radar_de_grupo_Button_actualizar_configuracion_radar);
                        checkGrupo = (ImageView) findViewById(R.id.Layout_configura_radar_de_grupo_ImageView_check_radio);
                        minEdadTextGrupos = (TextView) findViewById(R.id.Layout_configura_radar_de_grupo_TextView_min_edad);
                        maxEdadTextGrupos = (TextView) findViewById(R.id.Layout_configura_radar_de_grupo_TextView_max_edad);
                        radioGrupoText = (TextView) findViewById(R.id.Layout_configura_radar_de_grupo_TextView_radio);
                        rangoEdadesGrupoText = (TextView) findViewById(R.id.Layout_configura_radar_de_grupo_TextView_Rango_edades);
                        rangoNumPersonasGrupoText = (TextView) findViewById(R.id.Layout_configura_radar_de_grupo_TextView_rango_num_personas);

                        minNumPersonasText = (TextView) findViewById(R.id.Layout_configura_radar_de_grupo_TextView_min_num_personas);
                        maxNumPersonasText = (TextView) findViewById(R.id.Layout_configura_radar_de_grupo_TextView_max_num_personas);
                        rangeRadioGrupo = (RangeBar) findViewById(R.id.Layout_configura_radar_de_grupo_RangeBar_radio);
                        rangeEdadGrupo = (RangeBar) findViewById(R.id.Layout_configura_radar_de_grupo_RangeBar_edad);
                        rangeNumPersonasGrupo = (RangeBar) findViewById(R.id.Layout_configura_radar_de_grupo_RangeBar_num_personas);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_Views_grupos de Activity_Configura_Radar: " + e));

                    }
                    try {
                        updateParejaButton = (ImageView) findViewById(R.id.Layout_configura_radar_de_pareja_Button_actualizar_configuracion_radar);

                        rangeRadioPareja = (RangeBar) findViewById(R.id.Layout_configura_radar_de_pareja_RangeBar_radio);
                        rangeEdadPareja = (RangeBar) findViewById(R.id.Layout_configura_radar_de_pareja_RangeBar_edad);
                        tengaCasaParejaText = (TextView) findViewById(R.id.Layout_configura_radar_de_pareja_TextView_que_tenga_casa);
                        tengaCocheParejaText = (TextView) findViewById(R.id.Layout_configura_radar_de_pareja_TextView_que_tenga_coche);
                        tengaMotoParejaText = (TextView) findViewById(R.id.Layout_configura_radar_de_pareja_TextView_que_tenga_moto);
                        radioParejaText = (TextView) findViewById(R.id.Layout_configura_radar_de_pareja_TextView_radio);
                        casaParejaImage = (ImageView) findViewById(R.id.Layout_configura_radar_de_pareja_ImageView_que_tenga_casa);
                        cocheParejaImage = (ImageView) findViewById(R.id.Layout_configura_radar_de_pareja_ImageView_que_tenga_coche);
                        motoParejaImage = (ImageView) findViewById(R.id.Layout_configura_radar_de_pareja_ImageView_que_tenga_moto);
                        checkPareja = (ImageView) findViewById(R.id.Layout_configura_radar_de_pareja_ImageView_check_radio);
                        minEdadTextParejas = (TextView) findViewById(R.id.Layout_configura_radar_de_pareja_TextView_min_edad);
                        maxEdadTextParejas = (TextView) findViewById(R.id.Layout_configura_radar_de_pareja_TextView_max_edad);
                        rangoEdadesParejaText = (TextView) findViewById(R.id.Layout_configura_radar_de_pareja_TextView_Rango_edades);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_Views_parejas de Activity_Configura_Radar: " + e));

                    }

                    // setupSpinnersPersonas needs spinnerRazas and spinnerQueBuscaPersona from the
                    // block above, and busquedaPrefs from earlier in this method.
                    setupSpinnersPersonas();
                    try {
                            // Group spinner filled from R.array.busqueda_grupos and restored from
                            // the stored row, 0 when missing.
                            ArrayAdapter<CharSequence> gruposAdapter = ArrayAdapter.createFromResource(Activity_Configura_Radar.this, R.array.busqueda_grupos, R.layout.spinner_item);
                        gruposAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerQueBuscaGrupo.setAdapter(gruposAdapter);
                        gruposAdapter.notifyDataSetChanged();
                        spinnerQueBuscaGrupo.setSelection(
                                (int) busquedaPrefs.getLong(getString(R.string.BUSQUEDA_GRUPOS_QUE_BUSCA), 0));
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_spinners de Activity_Configura_Radar: " + e));
                    }
                    try {

                            // Couple spinner filled the same way, from R.array.busqueda_parejas.
                            ArrayAdapter<CharSequence> parejasAdapter = ArrayAdapter.createFromResource(Activity_Configura_Radar.this, R.array.busqueda_parejas, R.layout.spinner_item);
                        parejasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerQueBuscaPareja.setAdapter(parejasAdapter);
                        parejasAdapter.notifyDataSetChanged();
                        spinnerQueBuscaPareja.setSelection(
                                (int) busquedaPrefs.getLong(getString(R.string.BUSQUEDA_PAREJAS_QUE_BUSCA), 0));
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_spinners de Activity_Configura_Radar: " + e));

                    }

                    // Checks the stored persona limits against the resource defaults. It writes
                    // back any value outside them and keeps valid ones in locals for the bars.
                    // Each local starts at its default, so a clamped or missing value puts the pin
                    // at the default.
                    try {
                        SharedPreferences.Editor editor = busquedaPrefs.edit();
                        int minimoAltura = getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA);
                        int maximoAltura = getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA);
                        int minimoPeso = getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO);
                        int maximoPeso = getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO);
                        int minimoEdad = getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA);
                        int maximoEdad = getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA);
                        // Example: if 100 were stored as the minimum height while
                        // DEFAULT_ALTURA_MINIMA is 140, the key is rewritten to 140 and the local
                        // keeps 140. A stored 160 would be copied into the local instead.
                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA),
                                getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA))) < getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA)) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA), getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA));
                        } else {
                            minimoAltura = (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA),
                                    getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA));
                        }
                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MAXIMA),
                                getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA))) > getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA)) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MAXIMA), getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA));
                        } else {
                            maximoAltura = (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MAXIMA),
                                    getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA));
                        }

                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MINIMO),
                                getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO))) < getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO)) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MINIMO), getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO));
                        } else {
                            minimoPeso = (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MINIMO),
                                    getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO));
                        }
                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MAXIMO),
                                getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO))) > getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO)) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MAXIMO), getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO));
                        } else {
                            maximoPeso = (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MAXIMO),
                                    getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO));
                        }

                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA))) < getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA));
                        } else {
                            minimoEdad = (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA),
                                    getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA));
                        }
                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))) > getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));
                        } else {
                            maximoEdad = (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA),
                                    getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));
                        }

                        // The radius is always written. Above radioDefault it is cut to
                        // radioDefault, otherwise the stored value is written back. A missing key
                        // becomes radioDefault, so a profile that loses premium sees a larger
                        // stored radius trimmed to the halved cap.
                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault)) > radioDefault) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault);
                        } else {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault));
                        }

                        // apply() updates the in-memory preferences at once, so the getLong calls
                        // below already see the clamped radius.
                        editor.apply();
                        // The tick range is set before the pin so that the stored radius, at most
                        // radioDefault, falls inside the bar's range.
                        rangeRadioPersona.setTickEnd(radioDefault);
                        rangeRadioPersona.setSeekPinByValue((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault));
                        // The pins use the clamped locals, not a fresh read, so they match what
                        // was just written.
                        rangeEdadPersona.setRangePinsByValue(minimoEdad, maximoEdad);
                        rangeAlturaPersona.setRangePinsByValue(minimoAltura, maximoAltura);
                        rangePesoPersona.setRangePinsByValue(minimoPeso, maximoPeso);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_rangebars_personas de Activity_Configura_Radar: " + e));

                    }

                    // Repeats the age and radius clamps for the group section; the keys are
                    // shared, so this normally finds nothing left to fix after the persona block.
                    try {
                        SharedPreferences.Editor editor = busquedaPrefs.edit();
                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA))) < getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA));
                        }
                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))) > getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));
                        }

                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault)) > radioDefault) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault);
                        } else {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault));
                        }
                        editor.apply();
                        rangeRadioGrupo.setTickEnd(radioDefault);
                        rangeRadioGrupo.setSeekPinByValue((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault));
                        // Group ages come straight from the shared age keys, already clamped
                        // above, so the group bar starts where the persona bar does.
                        rangeEdadGrupo.setRangePinsByValue((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)), (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)));


                        // Group-size pins are restored unclamped, with the defaults when nothing
                        // is stored; the size limits are enforced only when saving.
                        rangeNumPersonasGrupo.setRangePinsByValue((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_NUM_MINIMO_PERSONAS),
                                getResources().getInteger(R.integer.DEFAULT_MIN_NUM_PERSONAS)),
                                (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_NUM_MAXIMO_PERSONAS),
                                        getResources().getInteger(R.integer.DEFAULT_MAX_NUM_PERSONAS)));

                    } catch (Exception e) {
                    }
                    // Same clamps for the couple section; the end of the tick range is set before
                    // placing the radius pin, as for the other bars.
                    try {
                        SharedPreferences.Editor editor = busquedaPrefs.edit();
                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA))) < getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA));
                        }
                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))) > getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA));
                        }

                        if (((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault)) > radioDefault) {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault);
                        } else {
                            editor.putLong(getResources().getString(R.string.BUSQUEDA_RADIO), (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault));
                        }
                        editor.apply();
                        rangeRadioPareja.setTickEnd(radioDefault);
                        rangeEdadPareja.setRangePinsByValue((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA)), (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA)));

                        rangeRadioPareja.setSeekPinByValue((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault));
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_rangebars_parejas de Activity_Configura_Radar: " + e));

                    }

                    // Light Roboto for value labels and bold for captions. Fonts are loaded from
                    // assets at every call site, and a missing asset fails only this block.
                    try {
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
                        Typeface tf_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                        minAlturaText.setTypeface(tf);
                        maxAlturaText.setTypeface(tf);
                        minPesoText.setTypeface(tf);
                        maxPesoText.setTypeface(tf);
                        minEdadText.setTypeface(tf);
                        maxEdadText.setTypeface(tf);
                        radioText.setTypeface(tf_bold);
                        razaText.setTypeface(tf_bold);
                        rangoEdadesPersonaText.setTypeface(tf_bold);
                        alturaEntreText.setTypeface(tf_bold);
                        pesoEntreText.setTypeface(tf_bold);
                        spinnerRazas.setTypeface(tf);
                        tengaCasaText.setTypeface(tf_bold);
                        tengaCocheText.setTypeface(tf_bold);
                        tengaMotoText.setTypeface(tf_bold);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_Typeface_personas de Activity_Configura_Radar: " + e));

                    }
                    try {
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
                        radioPareja.setTypeface(tf);
                        radioPersona.setTypeface(tf);
                        radioGrupo.setTypeface(tf);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_Typeface_comunes de Activity_Configura_Radar: " + e));

                    }
                    try {
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
                        Typeface tf_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                        minEdadTextGrupos.setTypeface(tf);
                        maxEdadTextGrupos.setTypeface(tf);
                        radioGrupoText.setTypeface(tf_bold);
                        rangoEdadesGrupoText.setTypeface(tf_bold);
                        rangoNumPersonasGrupoText.setTypeface(tf_bold);
                        minNumPersonasText.setTypeface(tf);
                        maxNumPersonasText.setTypeface(tf);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_Typeface_grupos de Activity_Configura_Radar: " + e));

                    }

                    try {
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
                        Typeface tf_bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
                        minEdadTextParejas.setTypeface(tf);
                        maxEdadTextParejas.setTypeface(tf);
                        radioParejaText.setTypeface(tf_bold);
                        rangoEdadesParejaText.setTypeface(tf_bold);
                        tengaCasaParejaText.setTypeface(tf_bold);
                        tengaCocheParejaText.setTypeface(tf_bold);
                        tengaMotoParejaText.setTypeface(tf_bold);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en setup_Typeface_parejas de Activity_Configura_Radar: " + e));

                    }
                    // Switching the radio button only swaps the visible card and keeps the three
                    // buttons exclusive; nothing is saved until a tick button or Back runs a save
                    // routine.
                    radioGroupElegir.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            switch (checkedId) {
                                case R.id.Layout_configura_radar_RadioButton_una_persona:
                                    cardViewGrupos.setVisibility(View.INVISIBLE);
                                    cardViewParejas.setVisibility(View.INVISIBLE);
                                    cardViewPersonas.setVisibility(View.VISIBLE);
                                    radioPersona.setChecked(true);
                                    radioGrupo.setChecked(false);
                                    radioPareja.setChecked(false);
                                    break;
                                case R.id.Layout_configura_radar_RadioButton_un_grupo:
                                    cardViewPersonas.setVisibility(View.INVISIBLE);
                                    cardViewParejas.setVisibility(View.INVISIBLE);
                                    cardViewGrupos.setVisibility(View.VISIBLE);
                                    radioPersona.setChecked(false);
                                    radioGrupo.setChecked(true);
                                    radioPareja.setChecked(false);
                                    break;
                                case R.id.Layout_configura_radar_RadioButton_una_pareja:
                                    cardViewPersonas.setVisibility(View.INVISIBLE);
                                    cardViewParejas.setVisibility(View.VISIBLE);
                                    cardViewGrupos.setVisibility(View.INVISIBLE);
                                    radioPersona.setChecked(false);
                                    radioGrupo.setChecked(false);
                                    radioPareja.setChecked(true);
                                    break;
                            }

                        }
                    });

                    DecimalFormat dfPersona = new DecimalFormat("#.##");
                    DecimalFormatSymbols symbolsPersona = new DecimalFormatSymbols();
                    symbolsPersona.setDecimalSeparator('.');
                    dfPersona.setDecimalFormatSymbols(symbolsPersona);

                    try {
                        radioPersona.setText(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_BUSCAR_PERSONAS));
                        radioGrupo.setText(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_BUSCAR_GRUPOS));
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en set_texts_comunes de Activity_Configura_Radar: " + e));

                    }
                    // First persona labels, built from the stored values since the bar listeners
                    // are attached only later, in the same unit cases as those listeners. Unit 0
                    // uses km, kg and metres, unit 1 miles, stones and pounds and heightToText,
                    // and unit 2 miles, poundsToText and heightToText.
                    try {
                        switch ((int) preferenciasPrefs.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0)) {
                            case 0:

                                radioText.setText(String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_KM)
                                        , (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault)));
                                minPesoText.setText(String.format(getResources().getString(R.string.kg),
                                        busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MINIMO),
                                                getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO))));
                                maxPesoText.setText(String.format(getResources().getString(R.string.kg),
                                        busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MAXIMO),
                                                getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO))));
                                // Stored height in centimetres is divided as a float, so 175
                                // becomes 1.75 rather than 1.
                                minAlturaText.setText(String.format(getResources().getString(R.string.m),
                                        (float) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA),
                                                getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA)) / 100));
                                maxAlturaText.setText(String.format(getResources().getString(R.string.m),
                                        (float) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MAXIMA),
                                                getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA)) / 100));
                                break;
                            case 1:
                                // The stored radius is cast to int and then to float before
                                // milesToText, the same number form the radius listener passes.
                                radioText.setText(String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI)
                                        , AppUtils.milesToText((float) (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault))));
                                Pair<Integer, Double> minST = AppUtils.toStonesAndPounds((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MINIMO),
                                        getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO)));
                                minPesoText.setText(getResources().getString(R.string.st_y_lb, minST.first, minST.second.floatValue()));
                                Pair<Integer, Double> maxST = AppUtils.toStonesAndPounds((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MAXIMO),
                                        getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO)));
                                maxPesoText.setText(getResources().getString(R.string.st_y_lb, maxST.first, maxST.second.floatValue()));
                                minAlturaText.setText(AppUtils.heightToText((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA),
                                        getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA))));
                                maxAlturaText.setText(AppUtils.heightToText((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MAXIMA),
                                        getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA))));
                                break;
                            case 2:
                                radioText.setText(String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI)
                                        , AppUtils.milesToText((float) (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault))));
                                minPesoText.setText(AppUtils.poundsToText((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MINIMO),
                                        getResources().getInteger(R.integer.DEFAULT_PESO_MINIMO))));
                                maxPesoText.setText(AppUtils.poundsToText((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_PESO_MAXIMO),
                                        getResources().getInteger(R.integer.DEFAULT_PESO_MAXIMO))));
                                minAlturaText.setText(AppUtils.heightToText((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MINIMA),
                                        getResources().getInteger(R.integer.DEFAULT_ALTURA_MINIMA))));
                                maxAlturaText.setText(AppUtils.heightToText((int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_PERSONAS_ALTURA_MAXIMA),
                                        getResources().getInteger(R.integer.DEFAULT_ALTURA_MAXIMA))));
                                break;
                        }
                        // Age labels are shown as stored, in every unit setting, since ages have
                        // no unit conversion.
                        minEdadText.setText(String.format(getResources().getString(R.string.años), busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA))));
                        maxEdadText.setText(String.format(getResources().getString(R.string.años), busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA),
                                getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))));
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en set_texts_personas de Activity_Configura_Radar: " + e));
                    }

                    DecimalFormat dfGrupo = new DecimalFormat("#.##");
                    DecimalFormatSymbols symbolsGrupo = new DecimalFormatSymbols();
                    symbolsGrupo.setDecimalSeparator('.');
                    dfGrupo.setDecimalFormatSymbols(symbolsGrupo);

                    // First group labels: radius in the chosen unit, shared ages, fixed captions
                    // and group-size bounds from storage or the defaults.
                    try {
                        switch ((int) preferenciasPrefs.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0)) {
                            case 0:
                                radioGrupoText.setText(String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_KM),
                                        (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault)));
                                break;
                            case 1:
                                radioGrupoText.setText(String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                                        AppUtils.milesToText((float) (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault))));
                                break;
                            case 2:
                                radioGrupoText.setText(String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                                        AppUtils.milesToText((float) (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault))));
                                break;
                        }
                        minEdadTextGrupos.setText(String.format(getResources().getString(R.string.años),
                                busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA))));
                        maxEdadTextGrupos.setText(String.format(getResources().getString(R.string.años),
                                busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))));
                        rangoEdadesGrupoText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_GRUPO_EDAD_ENTRE));
                        rangoNumPersonasGrupoText.setText(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_GRUPO_RANGO_NUM_PERSONAS));
                        // Group sizes use the numero format, as the size listener does, so the
                        // labels read the same before and after dragging.
                        minNumPersonasText.setText(String.format(getResources().getString(R.string.numero),
                                (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_NUM_MINIMO_PERSONAS),
                                        getResources().getInteger(R.integer.DEFAULT_MIN_NUM_PERSONAS))));
                        maxNumPersonasText.setText(String.format(getResources().getString(R.string.numero),
                                (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_GRUPOS_NUM_MAXIMO_PERSONAS),
                                        getResources().getInteger(R.integer.DEFAULT_MAX_NUM_PERSONAS))));
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en set_texts_grupo de Activity_Configura_Radar: " + e));

                    }

                    DecimalFormat dfPareja = new DecimalFormat("#.##");
                    DecimalFormatSymbols symbolsPareja = new DecimalFormatSymbols();
                    symbolsPareja.setDecimalSeparator('.');
                    dfPareja.setDecimalFormatSymbols(symbolsPareja);

                    // First couple labels: radius in the chosen unit and ages from the shared
                    // keys.
                    try {
                        switch ((int) preferenciasPrefs.getLong(getResources().getString(R.string.PREFERENCIAS_UNIDADES), 0)) {
                            case 0:
                                radioParejaText.setText(String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_KM),
                                        (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault)));
                                break;
                            case 1:
                                radioParejaText.setText(String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                                        AppUtils.milesToText((float) (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault))));
                                break;
                            case 2:
                                radioParejaText.setText(String.format(getResources().getString(R.string.ACTIVITY_CONFIGURA_RADAR_DISTANCIA_MI),
                                        AppUtils.milesToText((float) (int) busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_RADIO), radioDefault))));
                                break;
                        }
                        minEdadTextParejas.setText(String.format(getResources().getString(R.string.años),
                                busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MINIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MINIMA))));
                        maxEdadTextParejas.setText(String.format(getResources().getString(R.string.años),
                                busquedaPrefs.getLong(getResources().getString(R.string.BUSQUEDA_EDAD_MAXIMA), getResources().getInteger(R.integer.DEFAULT_EDAD_MAXIMA))));
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en set_texts_parejas de Activity_Configura_Radar: " + e));
                    }

                    // Sets the couple toggles from the same stored house, car and motorbike flags
                    // the persona section uses. Premium profiles get accent and activated where a
                    // flag is true; others get disabled grey icons.
                    try {
                        IconicsDrawable cocheParejaIcon;
                        IconicsDrawable casaParejaIcon;
                        IconicsDrawable motoParejaIcon;
                        if (perfilPrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                            if (busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_CASA), false)) {
                                casaParejaImage.setActivated(true);
                                casaParejaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            } else {
                                casaParejaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            }
                            if (busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_COCHE), false)) {
                                cocheParejaImage.setActivated(true);
                                cocheParejaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            } else {
                                cocheParejaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            }
                            if (busquedaPrefs.getBoolean(getResources().getString(R.string.BUSQUEDA_PERSONAS_QUE_TENGA_MOTO), false)) {
                                motoParejaImage.setActivated(true);
                                motoParejaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            } else {
                                motoParejaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            }
                        } else {
                            // Disabling the views stops the couple click listeners attached later
                            // from running on tap.
                            casaParejaImage.setEnabled(false);
                            cocheParejaImage.setEnabled(false);
                            motoParejaImage.setEnabled(false);
                            casaParejaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            cocheParejaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_directions_car).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                            motoParejaIcon = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_motorcycle).color(android.support.v4.content.ContextCompat.getColor(this, R.color.gris)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                        }
                        casaParejaImage.setImageDrawable(casaParejaIcon);
                        cocheParejaImage.setImageDrawable(cocheParejaIcon);
                        motoParejaImage.setImageDrawable(motoParejaIcon);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair("",
                                "Exception en setup_ImageButtons_parejas de Activity_Configura_Radar: " + e));
                    }
                    // Persona toggles use the same flags and rules, through the shared helper.
                    setupImageButtonsPersonas();
                    // Greys the persona captions for non-premium profiles, as setTextColorsParejas
                    // does for couples.
                    try {
                        if (!perfilPrefs.getBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), false)) {
                            tengaCasaText.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris_semi_transparente));
                            tengaCocheText.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris_semi_transparente));
                            tengaMotoText.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.gris_semi_transparente));
                        }
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair(
                                perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                                "Exception en set_texts_colors_personas de Activity_Configura_Radar: " + e));
                    }
                    setTextColorsParejas();
                    // Card visibility and radio state are set from the stored search type only
                    // after every section is filled, so the visible card already shows restored
                    // values.
                    setupRadioVisibility();
                    // One accent drawable is reused for all three radius check icons.
                    IconicsDrawable checkIcon = new IconicsDrawable(Activity_Configura_Radar.this).icon(GoogleMaterial.Icon.gmd_adjust).color(android.support.v4.content.ContextCompat.getColor(Activity_Configura_Radar.this, R.color.accent)).sizeDp(getResources().getInteger(R.integer.Tam_estrella));
                    checkGrupo.setImageDrawable(checkIcon);
                    checkPersona.setImageDrawable(checkIcon);
                    checkPareja.setImageDrawable(checkIcon);
                    // The listeners are attached last, after bars and labels hold their restored
                    // values.
                    setupGrupoListeners();
                    setupPersonaRangeListeners();
                    setupGrupoRangeListeners();
                    setupParejaRangeListeners();

                    setupParejaToggles();
                    setupPersonaToggles();
                    setupPersonaUpdateButton();
                    setupGrupoUpdateButton();
                    setupParejaUpdateButton();
                    // Ads and toolbar come last and each catch their own errors, so a failure
                    // there cannot undo the screen set up above.
                    setupAdMob();
                    setupToolbar();
                }

            } else {
                // CLEAR_TOP reuses an existing no-connection screen, and finish() drops this one,
                // so Back does not return to a half-built radar screen.
                Intent i_sin_conexion = new Intent(Activity_Configura_Radar.this, Activity_Sin_Conexion.class);
                i_sin_conexion.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i_sin_conexion);
                finish();
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(
                    perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en oncreate de Activity_Configura_Radar: " + e));
        }

    }

    /**
     * Inflates the shared options menu; the selection is handled by AppUtils.handleOptionsItem.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    /**
     * Every menu item goes to AppUtils.handleOptionsItem, and true is returned whatever the item,
     * so the event is always treated as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.handleOptionsItem(item.getItemId(), Activity_Configura_Radar.this);
        return true;
    }

    /**
     * Stops listening while the activity is off screen and clears the shared visibility flag.
     * Everything here happens after super.onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the surrounding catch keeps that from escaping.
            unregisterReceiver(messageReceiver);
            unregisterReceiver(requestReceiver);
            unregisterReceiver(friendReceiver);
            unregisterReceiver(denunciaReceiver);
            unregisterReceiver(chatReceiver);
            AppState.isActivityVisible = false;
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the drawer, so stars and profile changes show on return, and registers the five
     * receivers, each on its own action from string resources. Then it marks the activity visible
     * through AppState.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            setupNavigationDrawer();
            // Priority 2 orders these receivers ahead of lower-priority ones for ordered
            // broadcasts, and the abortBroadcast calls in onReceive stop the broadcast from going
            // further.
            IntentFilter friendFilter = new IntentFilter(getResources().getString(R.string.GOT_FRIEND));
            friendFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, friendReceiver, friendFilter);
            IntentFilter messageFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE));
            messageFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, messageReceiver, messageFilter);
            IntentFilter requestFilter = new IntentFilter(getResources().getString(R.string.GOT_REQUEST));
            requestFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, requestReceiver, requestFilter);
            IntentFilter chatFilter = new IntentFilter(getResources().getString(R.string.GOT_MESSAGE_CHAT_GENERAL));
            chatFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, chatReceiver, chatFilter);
            IntentFilter denunciaFilter = new IntentFilter(getResources().getString(R.string.GOT_DENUNCIA));
            denunciaFilter.setPriority(2);
            AppUtils.registerAppReceiver(this, denunciaReceiver, denunciaFilter);
            // Set only after every receiver is registered; if any step above throws, the flag is
            // not set.
            AppState.isActivityVisible = true;
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(
                    perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                    "Exception en onResume en Activity_Configura_Radar " + e));


        }
    }

    /**
     * New private message: plays the notification sound and consumes the broadcast; the message
     * itself is not read here.
     */
    private final class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // MediaPlayer.create returns null when the sound cannot be prepared, so playback
                // is skipped in that case; on completion the player releases itself.
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (mp != null) {
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
                // abortBroadcast only acts on ordered broadcasts; it keeps lower-priority
                // receivers of the same action from getting it.
                this.abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair(
                        perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                        "Exception en onReceive de MyReceiver: " + e));
            }
        }
    }

    /**
     * Incoming contact request: sound, a toast naming the sender, a stars refresh from the server,
     * then the broadcast is consumed.
     */
    private final class RequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.notification);
                if (mp != null) {
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
                // The sender's name is read from the extras under the key
                // PERFIL_USUARIO_TOKEN_SOCIALAUTH resolves to; missing extras throw and are
                // logged.
                Bundle bundle = intent.getExtras();
                String nick = bundle.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.TE_QUIERE_CONOCER), nick,
                        getResources().getInteger(R.integer.LOGRO_PETICION_RECIBIDA)), Toast.LENGTH_LONG).show();
                // The stars count is refreshed in the background, and the drawer is rebuilt once
                // the task ends.
                new StarsUpdateTask().execute();
                this.abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair(
                        perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                        "Exception en onReceive de MyReceiver: " + e));
            }
        }
    }

    /**
     * Accepted request: same flow as RequestReceiver, with the SOLICITUD_ACEPTADA text and the
     * LOGRO_PETICION_ACEPTADA number in the toast.
     */
    private final class FriendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {

            try {
                MediaPlayer mp = MediaPlayer.create(getApplication(), R.raw.notification);
                if (mp != null) {
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
                Bundle bundle = intent.getExtras();
                String nick = bundle.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH));
                Toast.makeText(getApplication(), String.format(getResources().getString(R.string.SOLICITUD_ACEPTADA), nick,
                        getResources().getInteger(R.integer.LOGRO_PETICION_ACEPTADA)), Toast.LENGTH_LONG).show();
                new StarsUpdateTask().execute();
                abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en MyReceiver en Activity_Configura_Radar: " + e));

            }
        }
    }

    /**
     * General chat message: stores it through AppUtils.saveChatMessage with sender, text and nick
     * from the extras, stamped with the time it arrived on this device, then consumes the
     * broadcast without sound.
     */
    private final class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                String email_emisor = bundle.getString("quien_lo_dijo");
                // The timestamp is the device's current time in milliseconds when the broadcast
                // arrives, not a time carried in the intent.
                Long timestamp = Calendar.getInstance().getTimeInMillis();
                AppUtils.saveChatMessage(getApplicationContext(), email_emisor, bundle.getString("que_dijo"),
                        timestamp, bundle.getString("nick_de_quien_lo_dijo"));
                this.abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair(
                        perfilPrefs.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""),
                        "Exception en MyReceiver_new_message_chat_general de Activity_Configura_Radar: " + e));
            }
        }
    }

    /**
     * Report received against the user: sound, a fixed DENUNCIADO toast and a stars refresh; the
     * extras are not read.
     */
    private final class DenunciaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MediaPlayer mp = MediaPlayer.create(getApplication(), R.raw.notification);
                if (mp != null) {
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.DENUNCIADO), Toast.LENGTH_LONG).show();
                new StarsUpdateTask().execute();
                this.abortBroadcast();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair("",
                        "Exception en MyReceiver_new_message_chat_general de Configura_Radar: " + e));
            }
        }
    }

    /*
    This is a utility class, used to "listen to" RecyclerView items' click events.
     */
    private final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * Turns raw touches into single-tap events and leaves scrolling to the RecyclerView.
         */
        private final GestureDetector gestureDetector;
        final IntCallback listener;

        /**
         * The recyclerView argument is not stored; the tap lookup below goes through the
         * recyclerViewDrawer field, which setupDrawerList assigns before creating this listener.
         */
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, IntCallback clicklistener) {
            this.listener = clicklistener;

            // onSingleTapUp fires only for a quick tap, so a drag or fling over the list does not
            // count as a row selection.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Finds the row under the finger and reports its adapter position. A tap
                    // between rows finds no child and reports nothing.
                    View child = recyclerViewDrawer.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onValue(recyclerViewDrawer.getChildAdapterPosition(child));
                    }
                    return true;
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

    }

    /**
     * Fetches the signed-in profile from the backend on a worker thread and refreshes the cached
     * stars count. It then rebuilds the drawer on the main thread so the header shows the new
     * number.
     */
    private final class StarsUpdateTask extends AsyncTask<Void, Void, Void> {

        private PerfilApi api;

        @Override
        protected Void doInBackground(Void... params) {
            PerfilApi.ApiBuilder builder;
            // A new API client is built on each run, using the Android HTTP transport and JSON
            // factory.
            builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory());
            builder.setRootUrl("https://api-backend.example/_ah/api/");
            api = builder.build();
            try {
                // Any failure, such as no network or a missing profile, is swallowed and leaves
                // the cached count unchanged; onPostExecute still runs and rebuilds the drawer.
                Profile profile = api.getMainProfile(perfilPrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH),
                        "")).execute();
                Long estrellas = profile.estrellas;
                // The count is written only when it differs from the cached one, so an unchanged
                // profile makes no preference write.
                if (estrellas != perfilPrefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), 0)) {
                    SharedPreferences.Editor editor = perfilPrefs.edit();
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), estrellas);
                    editor.apply();
                }

            } catch (Exception e_general) {
            }
            return null;
        }

        /**
         * Runs on the main thread, where the drawer views can be touched, so setupNavigationDrawer
         * is called here rather than in doInBackground.
         */
        @Override
        protected void onPostExecute(Void result) {
            setupNavigationDrawer();
        }
    }

    /**
     * Loads the user's first profile photo (index 0) from the app's external pictures folder off
     * the main thread. It then shows the photo, or a placeholder when none is found, in the drawer
     * header.
     */
    private final class PhotoLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Decoding runs in the background and is sampled to the tamaño_foto_perfiles size in both
         * dimensions to keep the bitmap small; any error yields null.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // The file name comes from the session token and photo index 0, through
                // AppUtils.getProfilePhotoFileName.
                String photoFileName = AppUtils.getProfilePhotoFileName(perfilPrefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), 0);
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, photoFileName);
                // A missing file leaves the bitmap null, which makes onPostExecute use the
                // placeholder.
                if (file.exists()) {
                    bitmap = AppUtils.decodeSampledBitmap(file.getPath(),
                            getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles));
                }
            } catch (Exception e) {
            }
            return bitmap;
        }

        /**
         * Runs on the main thread after decoding; it needs pictureMain, assigned in
         * setupNavigationDrawer before this task starts.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A throwaway view builds the drawable: the bitmap when present, otherwise a
            // placeholder in the primary_light colour.
            AppCompatImageView imageView = new AppCompatImageView(getApplicationContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles),
                    getResources().getDimensionPixelSize(R.dimen.tamaño_foto_perfiles)
            ));
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else
                imageView.setImageDrawable(AppUtils.createPlaceholderDrawable(getApplicationContext(), android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.primary_light)));
            // Only the drawable moves to pictureMain; the size and scale type set on the temporary
            // view stay with that view.
            pictureMain.setImageDrawable(imageView.getDrawable());
        }
    }
}

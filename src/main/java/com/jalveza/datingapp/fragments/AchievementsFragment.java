/*
 * Shows the signed-in user's achievement history as a four-column table of date, reason, star
 * change and star total. onCreateView inflates the layout, reads the stored social-auth token and
 * starts LoadLogrosTask. It also draws the four header icons. The task's background step calls
 * LogrosRequest.fetchLogros, which asks the achievement endpoint for the list. Back on the UI
 * thread, onPostExecute builds one TableRow per achievement into the layout's TableLayout. The
 * fragment and the task share the progressBar and rootView fields, so both must be set in
 * onCreateView before the task's callbacks run.
 */
package com.jalveza.datingapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.backend.endpoints.achievement.AchievementApi;
import com.calnonex.model.achievement.Achievement;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the views that the inner LoadLogrosTask reaches back into. Because that task is a
 * non-static inner class, each instance keeps a reference to this fragment.
 */
public final class AchievementsFragment extends Fragment {


    //objetos del diseño
    private ProgressBar progressBar;


    //vars
    private ViewGroup rootView;



    /**
     * Kept empty and public because the framework re-creates fragments through a no-argument
     * constructor.
     */
    public AchievementsFragment() {

    }

    /**
     * Inflates the layout, starts the achievements download and sets the header icons. Any
     * exception in these steps is caught and sent to AppUtils.ErrorLogTask, and then whatever
     * rootView holds at that point is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            // Stored in a field because onPostExecute later looks up the table inside this same
            // view tree.
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_logros, container, false);

            // get progressBar
            progressBar = (ProgressBar) rootView.findViewById(R.id.mProgressBar);

            //consultamos los logros con el token_socialauth guardado
            SharedPreferences mySharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
            // An empty string is passed on when no token has been saved; the request is still sent
            // with it.
            String token_socialauth = mySharedPreferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
            //AsyncTask de obtencion de logros
            // execute() runs onPreExecute() right away on this thread, so progressBar must already
            // be assigned above or the spinner would never show.
            new LoadLogrosTask().execute(token_socialauth);



            //establecemos los IconicsDrawable de las cabeceras
            AppCompatImageView ImageView_reloj = (AppCompatImageView) rootView.findViewById(R.id.Fragment_logros_ImageView_reloj);
            // These four image views head the date, reason, variation and total columns, in that
            // order.
            AppCompatImageView ImageView_motivo = (AppCompatImageView) rootView.findViewById(R.id.Fragment_logros_ImageView_motivo);
            AppCompatImageView ImageView_variacion = (AppCompatImageView) rootView.findViewById(R.id.Fragment_logros_ImageView_variacion);
            AppCompatImageView ImageView_total = (AppCompatImageView) rootView.findViewById(R.id.Fragment_logros_ImageView_total);

            // All four header icons share the primary colour and the same size resource; only the
            // glyph differs.
            IconicsDrawable icono_reloj = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_query_builder).color(ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
            IconicsDrawable icono_motivo = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_assignment_turned_in).color(ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
            IconicsDrawable icono_variacion = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_swap_vert).color(ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));
            IconicsDrawable icono_total = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_star).color(ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Normal_icons));

            ImageView_reloj.setImageDrawable(icono_reloj);
            ImageView_motivo.setImageDrawable(icono_motivo);
            ImageView_variacion.setImageDrawable(icono_variacion);
            ImageView_total.setImageDrawable(icono_total);


        } catch (Exception e) {
            // The first element of the pair is left empty, and the message carries the exception
            // text.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreate en fragment_logros: " + e));
        }
        return rootView;
    }


    /**
     * Stateless holder for the network call; the private constructor keeps it from being
     * instantiated.
     */
    private static final class LogrosRequest {
        private LogrosRequest() {
        }

        /**
         * Builds an AchievementApi client against the backend root URL and sends params[0] as the
         * token. Any exception is swallowed, so a failed call returns the empty list created
         * below. On success it returns the response's items field as it is; onPostExecute checks
         * that value for null before using it.
         */
        static List<Achievement> fetchLogros(String[] params) {
            //objeto AchievementApi para realizar las consultas
            AchievementApi achievementApi = null;

            // Starts as an empty list so the caller gets an empty result, not null, when the
            // request throws.
            List<Achievement> logros = new ArrayList<>();
            try {
                // Uses the Android-compatible HTTP transport and the Android JSON factory from the
                // Google API client library.
                AchievementApi.AchievementApiBuilder builder = new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://api-backend.example/_ah/api/");

                achievementApi = builder.build();


                //enviamos el token al servidor y obtenemos los logros
                logros = achievementApi.getAchievement(params[0]).execute().items;

            } catch (Exception e) {
                //si falla la consulta se devuelve la lista vacía
            }

            return logros;
        }
    }

    /**
     * The three callbacks run in order: onPreExecute shows the spinner, doInBackground fetches off
     * the UI thread, and onPostExecute fills the table and hides the spinner.
     */
    private class LoadLogrosTask extends AsyncTask<String, Integer, List<Achievement>> {

        @Override
        protected void onPreExecute() {
            //mostramos progress bar
            AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
        }

        @Override
        protected List<Achievement> doInBackground(String... params) {
            // Runs on the background thread, so it must not touch views; all UI work waits for
            // onPostExecute.
            return LogrosRequest.fetchLogros(params);
        }

        @Override
        protected void onPostExecute(List<Achievement> logros) {
            // Every view change happens inside this try, so an error part-way through the loop
            // stops the remaining rows. Rows already added stay in the table, and the finally
            // block still hides the spinner.
            try {
                // Skips drawing when the result is null or the fragment is no longer attached to
                // an activity, because getActivity() is needed for the font, the views and the
                // resources below. An empty list passes this check but adds no rows.
                if (logros != null && getActivity() != null) {
                    //Ahora, si se ha detectado algún tipo de respuesta devuelta por el servidor, se procede a mostrar la informacion sobre los logros

                    //establecemos el tipo de fuente
                    Typeface titulos_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
                    // Used further down to turn a pixel dimension back into a density-independent
                    // number.
                    float escala = getResources().getDisplayMetrics().density; //para tener en cuenta la escala de la pantalla

                    // Rows are appended to the table already in the inflated layout, so a new
                    // onCreateView starts from that layout's contents again.
                    final TableLayout tableLayout_logros = (TableLayout) rootView.findViewById(R.id.Fragment_logros_TableLayout_logros);

                    //formato fecha del país del usuario
                    final String pais_usuario = AppUtils.getCountryCode(getActivity()); //devuelve el codigo del país

                    // Counts the rows drawn so far; it is used only to decide whether a separator
                    // goes before the current row.
                    int contador = 0;
                    for (Achievement logro : logros) {
                        // Puts a separator before every row except the first, so three
                        // achievements give three rows and two separators.
                        if (contador != 0) {
                            //creamos un objeto view para hacer el separador
                            View separator_view = new View(getActivity());
                            TableRow.LayoutParams params_view_tableRow = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT, 2);
                            separator_view.setLayoutParams(params_view_tableRow);
                            separator_view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gris));
                            //añadimos la vista al tableLayout
                            tableLayout_logros.addView(separator_view);
                        }

                        //creamos los textview para cada columna
                        final TextView textView_fecha = new TextView(getActivity());
                        final TextView textView_motivo = new TextView(getActivity());
                        final TextView textView_variacion = new TextView(getActivity());
                        final TextView textView_total = new TextView(getActivity());

                        textView_fecha.setTypeface(titulos_font);
                        textView_motivo.setTypeface(titulos_font);
                        textView_variacion.setTypeface(titulos_font);
                        textView_total.setTypeface(titulos_font);

                        //cada columna ocupa un cuarto de la fila
                        TableRow.LayoutParams params_fecha = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.25f);
                        TableRow.LayoutParams params_motivo = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.25f);
                        TableRow.LayoutParams params_variacion = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.25f);
                        TableRow.LayoutParams params_total = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.25f);
                        textView_fecha.setLayoutParams(params_fecha);
                        textView_motivo.setLayoutParams(params_motivo);
                        textView_variacion.setLayoutParams(params_variacion);
                        textView_total.setLayoutParams(params_total);

                        textView_fecha.setGravity(Gravity.CENTER_HORIZONTAL);
                        textView_motivo.setGravity(Gravity.CENTER_HORIZONTAL); //aqui lo alineamos al centro
                        textView_variacion.setGravity(Gravity.CENTER_HORIZONTAL);
                        textView_total.setGravity(Gravity.CENTER_HORIZONTAL);

                        // getDimension returns pixels, so dividing by density gives back the dp
                        // value, which is then applied as sp. For example, a 14dp dimension on a
                        // density-2.0 screen gives 28px, and 28 / 2.0 sets 14sp.
                        textView_fecha.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.tamaño_letra_s_plus) / escala);
                        textView_motivo.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.tamaño_letra_s_plus) / escala);
                        textView_variacion.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.tamaño_letra_s_plus) / escala);
                        textView_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.tamaño_letra_s_plus) / escala);


                        /////////////////////////// COLUMNA TIEMPO (FORMATO Y RELLENO)

                        long tiempo = logro.fechaLogro;
                        String fecha_string = "";
                        // The "##" pattern adds no zero padding and no grouping, so day 5 prints
                        // as "5" and the year 2019 as "2019".
                        DecimalFormat decimalFormat = new DecimalFormat("##");
                        // Calendar.getInstance uses the device's default time zone, so the shown
                        // date is the local date of fechaLogro.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(tiempo);
                        // A switch on a String throws NullPointerException if pais_usuario is
                        // null; the outer catch then logs it. For 5 March 2019, "US" gives
                        // "3/5/2019", "JP" gives "2019年/3月/5日" and every other code gives
                        // "5/3/2019".
                        switch (pais_usuario) {
                            case "US":
                                //formato mes/dia/año
                                //mes
                                int mes = calendar.get(Calendar.MONTH);
                                // Calendar.MONTH is zero-based, so March comes back as 2 and is
                                // shown as 3.
                                mes = mes + 1; //cuando se obtiene el mes hay que sumarle 1
                                fecha_string = decimalFormat.format(mes) + "/";
                                //dia
                                int dia = calendar.get(Calendar.DAY_OF_MONTH);
                                fecha_string = fecha_string + decimalFormat.format(dia) + "/";
                                //año
                                int año = calendar.get(Calendar.YEAR);
                                fecha_string = fecha_string + decimalFormat.format(año);
                                break;
                            // mes, dia and año are declared in the "US" case but are in scope
                            // across the whole switch block, so this case and the default one
                            // assign them afresh before use.
                            case "JP":
                                //formato año年/mes月/dia日
                                //año
                                int año_jp = calendar.get(Calendar.YEAR);
                                fecha_string = decimalFormat.format(año_jp) + "年/";
                                //mes
                                mes = calendar.get(Calendar.MONTH);
                                mes = mes + 1; //cuando se obtiene el mes hay que sumarle 1
                                fecha_string = fecha_string + decimalFormat.format(mes) + "月/";
                                //dia
                                dia = calendar.get(Calendar.DAY_OF_MONTH);
                                fecha_string = fecha_string + decimalFormat.format(dia) + "日";
                                break;
                            default:
                                //formato dia/mes/año
                                //dia
                                dia = calendar.get(Calendar.DAY_OF_MONTH);
                                fecha_string = decimalFormat.format(dia) + "/";
                                //mes
                                mes = calendar.get(Calendar.MONTH);
                                mes = mes + 1; //cuando se obtiene el mes hay que sumarle 1
                                fecha_string = fecha_string + decimalFormat.format(mes) + "/";
                                //año
                                año = calendar.get(Calendar.YEAR);
                                fecha_string = fecha_string + decimalFormat.format(año);
                                break;
                        }
                        textView_fecha.setText(fecha_string);


                        /////COLUMNA MOTIVO (RELLENO)
                        String motivo = "";
                        // A null motivo would throw here and end the loop through the outer catch.
                        int codigo_motivo = logro.motivo.intValue();
                        // Matches the server code against integer resources in order. A code that
                        // matches none of them leaves the reason cell empty.
                        if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_SIGNED_UP)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_SIGNED_UP);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_PETICION_RECIBIDA)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_PETICION_RECIBIDA);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_PETICION_ACEPTADA)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_PETICION_ACEPTADA);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_DENUNCIA)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_DENUNCIA);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_COMPRA_10_ESTRELLAS)) {
                            // The 10, 20 and 40 star purchases all map to one shared label, so the
                            // purchase size is not shown in this column.
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_COMPRA_ESTRELLAS);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_COMPRA_20_ESTRELLAS)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_COMPRA_ESTRELLAS);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_COMPRA_40_ESTRELLAS)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_COMPRA_ESTRELLAS);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_REGALO_SUSCRIPCION_1_AÑO)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_REGALO_SUSCRIPCION_1_AÑO);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_REGALO_SUSCRIPCION_MEDIO_AÑO)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_REGALO_SUSCRIPCION_MEDIO_AÑO);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_COBRO_MENSUAL)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_COBRO_MENSUAL);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_COBRO_PETICION_CHAT_GENERAL)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_COBRO_PETICION_CHAT_GENERAL);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_GANADOR_CONTEST_ORO)) {
                            // Gold, bronze and silver contest wins also share a single label.
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_GANADOR_CONTEST);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_GANADOR_CONTEST_BRONCE)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_GANADOR_CONTEST);
                        } else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_GANADOR_CONTEST_PLATA)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_GANADOR_CONTEST);
                        }else if (codigo_motivo == getActivity().getResources().getInteger(R.integer.MOTIVO_AD_REWARDED)) {
                            motivo = getActivity().getResources().getString(R.string.MOTIVO_ANUNCIO_BONIFICADO);
                        }
                        textView_motivo.setText(motivo);


                        ////// COLUMNA VARIACION
                        DecimalFormat df = new DecimalFormat("#;-#");
                        String variacion_estrellas = df.format(logro.estrellasLogradas.intValue());
                        textView_variacion.setText(variacion_estrellas);


                        ////// COLUMNA TOTAL
                        textView_total.setText(String.format(getResources().getString(R.string.numero), logro.totalEstrellas));

                        //creamos la nueva fila
                        TableRow nuevaFila = new TableRow(getActivity());
                        nuevaFila.addView(textView_fecha);
                        nuevaFila.addView(textView_motivo);
                        nuevaFila.addView(textView_variacion);
                        nuevaFila.addView(textView_total);

                        //para colocarla en la tabla
                        tableLayout_logros.addView(nuevaFila);

                        contador = contador + 1;
                    }
                }
            } catch (Exception e) {
                // The first element of the pair is left empty, as in onCreateView.
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en AsyncTask_get_logros (onPostExecute) en fragment_logros: " + e));
            } finally {
                //ocultamos progress bar
                AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
            }
        }
    }




}

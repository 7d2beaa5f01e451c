/*
 * Shows a dialog with three actions about another user: open their profile, start a chat, or
 * report them. onCreateView stores the arguments bundle, the other person's token and the user's
 * preferences in fields, styles the title and builds the three icons. It then attaches one click
 * listener to each button. The profile button opens Activity_Un_Perfil with a copy of the
 * arguments and dismisses the dialog. The message button opens Activity_Chat only when the
 * arguments say the user accepts requests. The report button asks for a reason in a list dialog
 * and then runs ReportTask.
 */
package com.jalveza.datingapp.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.b.a.a.report.ReportApi;
import com.app.backend.endpoints.report.model.ReportAbuse;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.activities.Activity_Chat;
import com.jalveza.datingapp.activities.Activity_Un_Perfil;
import com.jalveza.datingapp.util.AppUtils;
import com.jalveza.datingapp.util.AppUtils.ErrorLogTask;

/**
 * args, otherToken and prefs are written once in onCreateView and read later by the click
 * listeners and by ReportTask. reportReason is written by the reason list and read when the report
 * is sent.
 */
public final class InteractDialog extends DialogFragment {

    /**
     * The fragment arguments as received. The profile button copies this bundle instead of
     * changing it.
     */
    private Bundle args;
    /**
     * Token of the user the actions apply to. When it is null, ReportTask sends nothing.
     */
    private String otherToken;
    /**
     * Zero-based index into the report reasons. It starts at 0, so pressing the report button
     * without picking an item sends reason 0.
     */
    private int reportReason;
    /**
     * The current user's preferences. ReportTask reads the reporter's token from them.
     */
    private SharedPreferences prefs;

    /**
     * Sends one abuse report off the UI thread. Nothing is returned to the UI; the confirmation
     * toast is shown by the caller as soon as the task starts.
     */
    private final class ReportTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built only when there is a token to report.
         */
        private ReportApi apiClient;

        @Override
        protected final void onPreExecute() { }

        private ReportTask() { }

        /**
         * Does the work for doInBackground. Any failure is swallowed, and the method returns null
         * whatever happens.
         */
        private Void sendReport() {
            try {
                // A null token skips the request entirely, with no error logged.
                if (otherToken != null) {
                    apiClient = new ReportApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                            .setRootUrl("https://backend.example/_ah/api/").build();
                    ReportAbuse apiConsult = new ReportAbuse();

                    apiConsult.tokenSocialauthDenunciado = otherToken;
                    // Reporter token from prefs. When the key is unset, it defaults to an empty
                    // string.
                    apiConsult.tokenSocialauthDenunciante = prefs.getString(getResources()
                            .getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                    // The selected list index, widened to long. For example, picking the third
                    // reason sends 2.
                    apiConsult.causaDenuncia = (long) reportReason;
                    // A fixed code read from an integer resource, the same for every report.
                    apiConsult.motivo = (long) getResources().getInteger(R.integer.MOTIVO_DENUNCIA);

                    // Runs synchronously, which is fine on this worker thread. Its response is not
                    // read.
                    apiClient.reportUser(apiConsult).execute();
                }
            } catch (Exception e) {
                // a failed report is silently ignored
            }
            return null;
        }

        /**
         * Delegates to sendReport, so the call happens on the background thread.
         */
        @Override
        protected final Void doInBackground(final Void... params) { return sendReport(); }

        @Override
        protected final void onPostExecute(final Void params) { }
    }

    // no-op override of the base implementation
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments before any listener is created. All three listeners depend on args
        // and otherToken being set here.
        onCreateDialog(savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialogo_interactuar_principal, container);
        try{
            // On large screens the window is fixed at 600 by 300 pixels.
            if (AppUtils.isLargeScreen(getContext()))
                getDialog().getWindow().setLayout(600, 300);

            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // Same private preferences file as the rest of the profile screens. ReportTask reads
            // it.
            prefs = j().getSharedPreferences(
                    getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO),
                    Context.MODE_PRIVATE);

            // A null bundle makes the next line throw, which skips all button setup; the layout is
            // still returned.
            args = getArguments();
            // Read once here. The listeners and ReportTask use this stored value, not the bundle.
            otherToken = args.getString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA));

            // The typeface is loaded from assets each time the view is created and is applied only
            // to the title.
            Typeface font = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
            TextView dialogTitle = (TextView) rootView.findViewById(R.id.Dialogo_interactuar_title);

            dialogTitle
                    .setText(getResources().getString(R.string.DIALOGO_INTERACTUAR_TITULO));
            dialogTitle.setTypeface(font);

            // The three icons share the same colour and size and differ only in their glyph.
            IconicsDrawable ver_fotos = new IconicsDrawable(getContext())
                    .icon(GoogleMaterial.Icon.gmd_recent_actors)
                    .color(ContextCompat.getColor(getContext(), R.color.primary))
                    .sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));

            IconicsDrawable escribir_mensaje = new IconicsDrawable(getContext())
                    .icon(GoogleMaterial.Icon.gmd_message)
                    .color(ContextCompat.getColor(getContext(), R.color.primary))
                    .sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));

            IconicsDrawable denunciar = new IconicsDrawable(getContext())
                    .icon(GoogleMaterial.Icon.gmd_block)
                    .color(ContextCompat.getColor(getContext(), R.color.primary))
                    .sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
            
            final AppCompatImageView boton_ver_fotos =
                    (AppCompatImageView) rootView.findViewById(R.id.Dialogo_interactuar_Button_Ver_fotos);
            boton_ver_fotos.setImageDrawable(ver_fotos);
            boton_ver_fotos.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    try {
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the profile
                        // activity to the top, clearing the activities above it.
                        Intent i = new Intent(getContext(), Activity_Un_Perfil.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Copying args passes every original argument through; the puts below then
                        // overwrite the listed keys.
                        Bundle extras = new Bundle(args);
                        extras.putString(getResources()
                                .getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), otherToken);
                        // getInt yields 0 for an absent key, so a missing origin or page reaches
                        // the profile activity as 0.
                        extras.putInt(getResources()
                                .getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), args.getInt(
                                getResources().getString(
                                        R.string.PERFIL_USUARIO_DE_DONDE_VENGO)));
                        extras.putInt(getResources()
                                .getString(R.string.PAGINA),args.getInt(getResources().getString(R.string.PAGINA)));
                        i.putExtras(extras);
                        startActivity(i);
                        // The dialog closes only after the activity start succeeds. On an
                        // exception it stays open and the error is logged.
                        dismiss();
                    }
                    catch (Exception e) {
                        new ErrorLogTask().execute(new Pair<>("",
                                "exception en Button_ver_fotos dentro de Dialog_Interactuar_Principal" + e));
                    }
                }
            });

            final AppCompatImageView boton_mensaje =
                    (AppCompatImageView) rootView.findViewById(R.id.Dialogo_interactuar_Button_escribir_mensaje);
            boton_mensaje.setImageDrawable(escribir_mensaje);
            boton_mensaje.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    try {
                        // getBoolean yields false for an absent key, so the chat opens only when
                        // the arguments explicitly allow requests.
                        if (args.getBoolean(
                                getResources().getString(R.string
                                        .PERFIL_USUARIO_ACEPTA_PETICIONES))) {
                            Intent i = new Intent(getContext(),
                                    Activity_Chat.class);
                            // A fresh bundle, so the chat receives only the token, the nickname
                            // and the origin, not the rest of args.
                            Bundle extras = new Bundle();
                            extras.putString(getResources()
                                    .getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), otherToken);
                            extras.putString(getResources()
                                    .getString(R.string.NICK_DE_LA_OTRA_PERSONA), args.getString(
                                            getResources().getString(R.string
                                                    .NICK_DE_LA_OTRA_PERSONA)));
                            extras.putInt(getResources()
                                            .getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO),
                                    args.getInt(
                                            getResources().getString(R.string
                                                    .PERFIL_USUARIO_DE_DONDE_VENGO)));
                            i.putExtras(extras);
                            // Unlike the profile button, this button does not dismiss the dialog
                            // after starting the chat.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } else {
                            // Shown when the other user does not accept requests, and the dialog
                            // stays open.
                            Toast.makeText(
                                    getContext(),
                                    getResources().getString(R.string.ACTIVITY_PRINCIPAL_USUARIO_NO_ACEPTA_PETICIONES),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e) {
                        new ErrorLogTask().execute(new Pair<>("",
                                "exception en Button_escribir_mensaje dentro de Dialog_Interactuar_Principal" + e));
                    }

                }
            });

            final AppCompatImageView boton_denunciar =
                    (AppCompatImageView) rootView.findViewById(R.id.Dialogo_interactuar_Button_denunciar);
            boton_denunciar.setImageDrawable(denunciar);
            boton_denunciar.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    try {
                        // The reason dialog uses the same reason list and callbacks each time it
                        // opens. reportReason keeps the last choice across openings.
                        MaterialDialog.Builder cuadro_denuncia_pregunta_motivo = new MaterialDialog.Builder(
                                j())
                                .theme(Theme.LIGHT)
                                .typeface("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                                .title(getResources().getString(R.string.DIALOGO_DENUNCIAR_PREGUNTA_MOTIVO))
                                // The reasons are R.array.motivos_denuncia.
                                .items(getResources().getStringArray(R.array.motivos_denuncia))
                                .itemsCallbackSingleChoice(new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public final boolean onSelection(int which) {
                                        // Stores the index of the chosen row. Returning true
                                        // accepts the selection.
                                        reportReason = which;
                                        return true;
                                    }
                                })
                                .positiveText(R.string.DIALOGO_DENUNCIAR_DENUNCIAR)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(MaterialDialog dialog) {

                                        // A new task each time, because an AsyncTask can run only
                                        // once. The toast below appears immediately, whatever the
                                        // request's outcome.
                                        new ReportTask().execute();

                                        Toast.makeText(
                                                getContext(),
                                                getResources().getString(R.string.DIALOGO_DENUNCIAR_DENUNCIADO),
                                                Toast.LENGTH_LONG).show();
                                    }
                                })
                                .negativeText(R.string.Cancelar)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(MaterialDialog dialog) {
                                          // Cancelling closes only the reason dialog, without
                                          // sending anything.
                                          dialog.dismiss();
                                    }
                                });

                        cuadro_denuncia_pregunta_motivo.show();
                    }
                    catch (Exception e) {
                        new ErrorLogTask().execute(new Pair<>("",
                                "exception en Button_denunciar dentro de Dialog_Interactuar_Principal" + e));
                    }
                }
            });
            
        }
        catch (Exception e) {
            // Any failure in setup, such as a missing view or a null bundle, leaves the remaining
            // buttons without listeners.
            new ErrorLogTask().execute(new Pair<>("",
                    "Exception en onCreateView de Dialog_interactuar: " + e));
        }
        // Returned even when setup failed, so the dialog still shows the layout.
        return rootView;
    }
}

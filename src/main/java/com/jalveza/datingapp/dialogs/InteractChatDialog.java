/*
 * Builds the dialog a user opens on another person from a chat, offering four actions: view their
 * profile, open a chat, report them, or show an info dialog about them. onCreateView reads the
 * other person's token and the caller's arguments into fields, styles the title and icons, and
 * attaches a click handler to each button. The report chooser stores the picked index in
 * selectedReason, and confirming starts ReportTask, which reads otherToken, prefs and
 * selectedReason from the enclosing dialog on a background thread. Setup, each click handler and
 * the report call send any exception to AppUtils.ErrorLogTask instead of letting it propagate.
 */
package com.jalveza.datingapp.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.Theme;
import com.b.a.a.report.ReportApi;
import com.app.backend.endpoints.report.model.ReportAbuse;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.activities.Activity_Chat;
import com.jalveza.datingapp.activities.Activity_Un_Perfil;
import com.jalveza.datingapp.util.AppUtils;

/**
 * Fields are filled in onCreateView and read later by the click handlers and by ReportTask. If
 * setup throws before reaching them they keep their defaults (null or 0).
 */
public final class InteractChatDialog extends DialogFragment {
    /**
     * Arguments supplied by whoever shows this dialog. The handlers read the origin
     * (R.string.PERFIL_USUARIO_DE_DONDE_VENGO), page, nick and accepts-requests values from here
     * at click time.
     */
    private Bundle args;
    /**
     * Other person's token, taken from the R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA argument.
     * It is null when that argument is absent, and then ReportTask sends nothing.
     */
    private String otherToken;
    /**
     * User-profile preferences. ReportTask reads the reporter's own token from here, so this must
     * be set before a report is confirmed.
     */
    private SharedPreferences prefs;
    /**
     * Index into R.array.motivos_denuncia. If onSelection never fires, it keeps its default 0 or
     * the choice from an earlier report dialog.
     */
    private int selectedReason;

    // Sends a report about the other user to the backend
    private final class ReportTask extends AsyncTask {
        /**
         * Assigned inside the token check, so it stays null on runs where there is no token.
         */
        private ReportApi client;

        private ReportTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Every failure, network or otherwise, is logged and null is returned. The user has
            // already been told the report was sent, so a failed report is never shown.
            try {
                // Without the other person's token there is nobody to report, so the request is
                // skipped and null is returned.
                if (InteractChatDialog.this.otherToken != null) {
                    // Google API client using the Android-compatible HTTP transport and the
                    // Android JSON factory, pointed at the backend root URL.
                    this.client = new ReportApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://backend.example/_ah/api/").build();
                    ReportAbuse reportAbuse = new ReportAbuse();
                    reportAbuse.tokenSocialauthDenunciado = InteractChatDialog.this.otherToken;
                    // Reporter's own token from prefs. It is an empty string if none was ever
                    // saved.
                    reportAbuse.tokenSocialauthDenunciante = InteractChatDialog.this.prefs.getString(InteractChatDialog.this.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                    reportAbuse.causaDenuncia = (long) InteractChatDialog.this.selectedReason;
                    // A fixed integer resource, identical for every report from this dialog and
                    // separate from the user-chosen causaDenuncia.
                    reportAbuse.motivo = (long) InteractChatDialog.this.getResources().getInteger(R.integer.MOTIVO_DENUNCIA);
                    // execute() performs a blocking HTTP request, which is why this runs in
                    // doInBackground rather than on the UI thread.
                    this.client.reportUser(reportAbuse).execute();
                }
                return null;
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en ReportTask dentro de Dialog_Interactuar_Chat_General: " + e));
                return null;
            }
        }

        /**
         * Nothing happens after the report. The toast was shown when the task was started.
         */
        @Override
        protected final void onPostExecute(Object obj) {
        }

        @Override
        protected final void onPreExecute() {
        }
    }

    /**
     * Left empty, so this dialog writes nothing into the saved-state bundle.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        onCreateDialog(bundle);
        View view = layoutInflater.inflate(R.layout.dialogo_interactuar_chat_general, viewGroup);
        try {
            // On large screens the window is fixed at 600 by 300 pixels. Otherwise it keeps its
            // default size.
            if (AppUtils.isLargeScreen(getContext())) {
                this.getDialog().getWindow().setLayout(600, 300);
            }
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Set before any button is wired, so ReportTask can always read it once a report can
            // be confirmed.
            this.prefs = j().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
            this.args = this.getArguments();
            // If getArguments() returned null, this line throws, the outer catch logs it, and none
            // of the buttons below get click handlers.
            this.otherToken = this.args.getString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA));
            Typeface typeface = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
            TextView textView =(TextView) view.findViewById(R.id.Dialogo_interactuar_title);
            textView.setText(getResources().getString(R.string.DIALOGO_INTERACTUAR_TITULO));
            textView.setTypeface(typeface);
            // All four icons share the R.color.primary colour and the R.integer.Tam_Small_icons
            // size in dp. Only the glyph differs.
            IconicsDrawable photosIcon = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_recent_actors).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
            IconicsDrawable messageIcon = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_message).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
            IconicsDrawable reportIcon = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_block).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
            IconicsDrawable infoIcon = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_info).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
            AppCompatImageView photosButton = (AppCompatImageView) view.findViewById(R.id.Dialogo_interactuar_Button_Ver_fotos);
            photosButton.setImageDrawable(photosIcon);
            // Opens the other person's profile, forwarding token, origin and page from this
            // dialog's arguments, then closes this dialog.
            photosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        Intent intent = new Intent(InteractChatDialog.this.getContext(), Activity_Un_Perfil.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if a profile activity is already in the
                        // task, the activities above it are finished and the intent goes to that
                        // instance instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString(InteractChatDialog.this.getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), InteractChatDialog.this.otherToken);
                        // getInt returns 0 when the key was never put in the arguments, so 0 is
                        // forwarded in that case. The same holds for the page on the next line.
                        bundle.putInt(InteractChatDialog.this.getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), InteractChatDialog.this.args.getInt(InteractChatDialog.this.getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO)));
                        bundle.putInt(InteractChatDialog.this.getResources().getString(R.string.PAGINA), InteractChatDialog.this.args.getInt(InteractChatDialog.this.getResources().getString(R.string.PAGINA)));
                        intent.putExtras(bundle);
                        InteractChatDialog.this.startActivity(intent);
                        InteractChatDialog.this.dismiss();
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "exception en Button_ver_fotos dentro de Dialog_interactuar_chat_general" + e));
                    }
                }
            });
            AppCompatImageView messageButton = (AppCompatImageView) view.findViewById(R.id.Dialogo_interactuar_Button_escribir_mensaje);
            messageButton.setImageDrawable(messageIcon);
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // getBoolean defaults to false, so without this argument the chat never
                        // opens and the toast is shown. This dialog stays open in both branches.
                        if (InteractChatDialog.this.args.getBoolean(InteractChatDialog.this.getResources().getString(R.string.PERFIL_USUARIO_ACEPTA_PETICIONES))) {
                            Intent intent = new Intent(InteractChatDialog.this.getContext(), Activity_Chat.class);
                            Bundle bundle = new Bundle();
                            bundle.putString(InteractChatDialog.this.getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), InteractChatDialog.this.otherToken);
                            bundle.putString(InteractChatDialog.this.getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA), InteractChatDialog.this.args.getString(InteractChatDialog.this.getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA)));
                            bundle.putInt(InteractChatDialog.this.getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), InteractChatDialog.this.args.getInt(InteractChatDialog.this.getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO)));
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            InteractChatDialog.this.startActivity(intent);
                        } else {
                            Toast.makeText(InteractChatDialog.this.getContext(), InteractChatDialog.this.getResources().getString(R.string.ACTIVITY_PRINCIPAL_USUARIO_NO_ACEPTA_PETICIONES), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "exception en Button_escribir_mensaje dentro de Dialog_Interactuar_Chat_General" + e));
                    }
                }
            });
            AppCompatImageView reportButton = (AppCompatImageView) view.findViewById(R.id.Dialogo_interactuar_Button_denunciar);
            reportButton.setImageDrawable(reportIcon);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // Single-choice chooser for the report reason. The selection callback only
                        // stores the index. Nothing is sent until the positive button is pressed.
                        // The reasons are R.array.motivos_denuncia, whose index is sent as
                        // causaDenuncia.
                        new com.afollestad.materialdialogs.MaterialDialog.Builder(InteractChatDialog.this.j()).theme(Theme.LIGHT).typeface("Roboto-Bold.ttf", "Roboto-Regular.ttf").title(InteractChatDialog.this.getResources().getString(R.string.DIALOGO_DENUNCIAR_PREGUNTA_MOTIVO)).items(InteractChatDialog.this.getResources().getStringArray(R.array.motivos_denuncia)).itemsCallbackSingleChoice(new com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public final boolean onSelection(int index) {
                                InteractChatDialog.this.selectedReason = index;
                                // Returning true lets the dialog accept the tapped item as the
                                // selection.
                                return true;
                            }
                        }).positiveText(R.string.DIALOGO_DENUNCIAR_DENUNCIAR).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                // A new ReportTask is made for each confirmation, because an
                                // AsyncTask instance can be executed only once.
                                new ReportTask().execute();
                                Toast.makeText(InteractChatDialog.this.getContext(), InteractChatDialog.this.getResources().getString(R.string.DIALOGO_DENUNCIAR_DENUNCIADO), Toast.LENGTH_LONG).show();
                            }
                        }).negativeText(R.string.Cancelar).onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public final void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "exception en Button_denunciar dentro de Dialog_Interactuar_Chat_General" + e));
                    }
                }
            });
            AppCompatImageView infoButton = (AppCompatImageView) view.findViewById(R.id.Dialogo_interactuar_Button_info);
            infoButton.setImageDrawable(infoIcon);
            // Shows InfoDialog for the other person's token as a separate fragment tagged "info",
            // then closes this dialog.
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        try {
                            Bundle bundle = new Bundle();
                            FragmentTransaction transaction = InteractChatDialog.this.j().getSupportFragmentManager().beginTransaction();
                            InfoDialog infoDialog = new InfoDialog();
                            bundle.putString(InteractChatDialog.this.getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), InteractChatDialog.this.otherToken);
                            infoDialog.setArguments(bundle);
                            transaction.add(infoDialog, "info");
                            // The transaction is committed with commit(). Committing after state is
                            // saved throws, and the inner catch logs it.
                            transaction.commit();
                        } catch (Exception e) {
                            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en lanza_dialogo de fragment_foto_manager: " + e));
                        }
                        // Outside the inner try, so this dialog is dismissed whether or not the
                        // info dialog was committed.
                        InteractChatDialog.this.dismiss();
                    } catch (Exception e2) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "exception en Button_info dentro de Dialog_Interactuar_Chat_General" + e2));
                    }
                }
            });
        } catch (Exception e) {
            // A failure partway through setup leaves the later buttons without listeners. The
            // partly set-up view is still returned.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreateView de Dialog_interactuar: " + e));
        }
        return view;
    }
}

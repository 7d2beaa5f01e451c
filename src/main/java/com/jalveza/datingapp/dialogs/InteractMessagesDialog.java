/*
 * Builds the dialog a user opens on another person from the messages list, with buttons for
 * profile, chat, info, deleting the conversation and blocking. onCreateView loads prefs, arguments
 * and the other person's token into fields, then wires the buttons. Delete and block each create a
 * fresh task, passing the token as params[0]. Each task reads the user's own token from prefs when
 * it is constructed, makes one blocking backend call off the UI thread, and acts on the UI thread
 * in onPostExecute. Setup and each click handler log exceptions through AppUtils.ErrorLogTask.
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

import com.app.client.api.chat.ChatApi;
import com.torletor.relations.api.RelationsApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.activities.Activity_Chat;
import com.jalveza.datingapp.activities.Activity_Mensajes;
import com.jalveza.datingapp.activities.Activity_Un_Perfil;
import com.jalveza.datingapp.util.AppUtils;

/**
 * Dialog shown from the messages list. Beyond profile, chat and info, it can delete the
 * conversation or block the other person. Both of those go back to the messages screen when done,
 * if the dialog is still open.
 */
public final class InteractMessagesDialog extends DialogFragment {
    /**
     * Arguments from whoever shows this dialog. The click handlers read the origin, page and nick
     * from here at click time.
     */
    private Bundle args;
    /**
     * Other person's token. It is passed as params[0] to both background tasks and forwarded to
     * each screen this dialog starts.
     */
    private String otherToken;
    /**
     * Must be set before either task is constructed, because their ownToken initializers read it.
     * onCreateView sets it before wiring any button.
     */
    private SharedPreferences prefs;

    /**
     * Asks the relations backend, through rejectRequest, to act on the other person's token on
     * behalf of this user.
     */
    private final class BlockTask extends AsyncTask {
        /**
         * Built on the first run only. Since each click creates a new task, each block request
         * builds its own client.
         */
        private RelationsApi client;
        // The user's own token is read when the task is made, while this dialog is attached.
        private final String ownToken = InteractMessagesDialog.this.prefs.getString(InteractMessagesDialog.this.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");

        private BlockTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            try {
                if (this.client == null) {
                    this.client = new RelationsApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://backend.example/_ah/api/").build();
                }
                // The cast and index assume the caller passed a String[] with the token first. Any
                // other shape throws and is caught below like a network error.
                this.client.rejectRequest(this.ownToken, ((String[]) params)[0]).execute();
                // Failures are swallowed. onPostExecute still runs with null, so the app navigates
                // back to the messages screen whether or not the block succeeded, if this dialog is
                // still attached.
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // Once the dialog is closed or its screen gone, there is nothing to navigate from.
            if (!InteractMessagesDialog.this.isAdded()) {
                return;
            }
            Intent intent = new Intent(InteractMessagesDialog.this.getContext(), Activity_Mensajes.class);
            // With FLAG_ACTIVITY_REORDER_TO_FRONT, an existing messages activity in the task is
            // brought to the top rather than a new one being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            InteractMessagesDialog.this.startActivity(intent);
            // Closes this dialog after navigating. It is reached only when the isAdded() check
            // passed.
            InteractMessagesDialog.this.dismiss();
        }
    }

    /**
     * Marks the conversation with the other person as deleted on the backend. As with BlockTask,
     * params[0] is the other person's token, and navigation happens even on failure, if this
     * dialog is still attached.
     */
    private final class DeleteConversationTask extends AsyncTask {
        /**
         * Created on first use by this task object and kept only for its single run.
         */
        private ChatApi client;
        // The user's own token comes from preferences, read when the task is made, while this
        // dialog is attached. If it is missing, an empty string is sent.
        private final String ownToken = InteractMessagesDialog.this.prefs.getString(InteractMessagesDialog.this.getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");

        private DeleteConversationTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            try {
                if (this.client == null) {
                    this.client = new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).setRootUrl("https://backend.example/_ah/api/").build();
                }
                // execute() blocks on the HTTP request. Any exception, including a params array of
                // the wrong shape, is caught and null is returned, as in BlockTask.
                this.client.markDeleted(this.ownToken, ((String[]) params)[0]).execute();
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // Same guard as in BlockTask: a fragment that is no longer added has no context to
            // start the activity from.
            if (!InteractMessagesDialog.this.isAdded()) {
                return;
            }
            Intent intent = new Intent(InteractMessagesDialog.this.getContext(), Activity_Mensajes.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            InteractMessagesDialog.this.startActivity(intent);
            InteractMessagesDialog.this.dismiss();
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
        View view = layoutInflater.inflate(R.layout.dialogo_interactuar_mensajes, viewGroup);
        try {
            // On large screens the window is fixed at 600 by 300 pixels. Otherwise it keeps its
            // default size.
            if (AppUtils.isLargeScreen(getContext())) {
                this.getDialog().getWindow().setLayout(600, 300);
            }
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Loaded before any button is wired, so every task created by a click can read the
            // user's own token.
            this.prefs = j().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
            this.args = this.getArguments();
            // If getArguments() returned null, this line throws, the outer catch logs it, and no
            // button gets a click handler.
            this.otherToken = this.args.getString(getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA));
            Typeface typeface = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
            TextView textView = (TextView) view.findViewById(R.id.Dialogo_interactuar_title);
            textView.setText(getResources().getString(R.string.DIALOGO_INTERACTUAR_TITULO));
            textView.setTypeface(typeface);
            // All five icons share the R.color.primary colour and the R.integer.Tam_Small_icons
            // size in dp. Only the glyph differs.
            IconicsDrawable messageIcon = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_comment).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
            IconicsDrawable photosIcon = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_recent_actors).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
            IconicsDrawable infoIcon = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_info).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
            IconicsDrawable deleteIcon = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_clear).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
            IconicsDrawable blockIcon = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_remove_circle).color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary)).sizeDp(getResources().getInteger(R.integer.Tam_Small_icons));
            AppCompatImageView photosButton = (AppCompatImageView) view.findViewById(R.id.Dialogo_interactuar_Button_ver_fotos);
            photosButton.setImageDrawable(photosIcon);
            // Opens the other person's profile, forwarding token, origin and page, then dismisses
            // this dialog.
            photosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        Intent intent = new Intent(InteractMessagesDialog.this.getContext(), Activity_Un_Perfil.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString(InteractMessagesDialog.this.getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), InteractMessagesDialog.this.otherToken);
                        // getInt yields 0 for a key missing from the arguments, so 0 is forwarded
                        // then. The page on the next line behaves the same way.
                        bundle.putInt(InteractMessagesDialog.this.getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), InteractMessagesDialog.this.args.getInt(InteractMessagesDialog.this.getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO)));
                        bundle.putInt(InteractMessagesDialog.this.getResources().getString(R.string.PAGINA), InteractMessagesDialog.this.args.getInt(InteractMessagesDialog.this.getResources().getString(R.string.PAGINA)));
                        intent.putExtras(bundle);
                        InteractMessagesDialog.this.startActivity(intent);
                        InteractMessagesDialog.this.dismiss();
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "exception en Button_ver_fotos dentro de Dialog_Interactuar_mensajes" + e));
                    }
                }
            });
            AppCompatImageView messageButton = (AppCompatImageView) view.findViewById(R.id.Dialogo_interactuar_Button_escribir_mensaje);
            messageButton.setImageDrawable(messageIcon);
            // Opens the chat with token, nick and origin. Unlike InteractChatDialog, it does not
            // check an accepts-requests argument first.
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        Intent intent = new Intent(InteractMessagesDialog.this.getContext(), Activity_Chat.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(InteractMessagesDialog.this.getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), InteractMessagesDialog.this.otherToken);
                        bundle.putString(InteractMessagesDialog.this.getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA), InteractMessagesDialog.this.args.getString(InteractMessagesDialog.this.getResources().getString(R.string.NICK_DE_LA_OTRA_PERSONA)));
                        bundle.putInt(InteractMessagesDialog.this.getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO), InteractMessagesDialog.this.args.getInt(InteractMessagesDialog.this.getResources().getString(R.string.PERFIL_USUARIO_DE_DONDE_VENGO)));
                        intent.putExtras(bundle);
                        // The dialog is left open after starting the chat.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        InteractMessagesDialog.this.startActivity(intent);
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "exception en Button_escribir_mensaje dentro de Dialog_Interactuar_Mensajes" + e));
                    }
                }
            });
            AppCompatImageView infoButton = (AppCompatImageView) view.findViewById(R.id.Dialogo_interactuar_Button_info);
            infoButton.setImageDrawable(infoIcon);
            // Shows InfoDialog for the other person's token as a fragment tagged "info", then
            // closes this dialog.
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        try {
                            InfoDialog infoDialog = new InfoDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString(InteractMessagesDialog.this.getResources().getString(R.string.TOKEN_SOCIALAUTH_DE_LA_OTRA_PERSONA), InteractMessagesDialog.this.otherToken);
                            infoDialog.setArguments(bundle);
                            FragmentTransaction transaction = InteractMessagesDialog.this.j().getSupportFragmentManager().beginTransaction();
                            transaction.add(infoDialog, "info");
                            transaction.commit();
                        } catch (Exception e) {
                            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en lanza_dialogo de fragment_foto_manager: " + e));
                        }
                        // Outside the inner try, so this dialog is dismissed even if committing
                        // the info dialog threw.
                        InteractMessagesDialog.this.dismiss();
                    } catch (Exception e2) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "exception en Button_info dentro de Dialog_Interactuar_Mensajes" + e2));
                    }
                }
            });
            AppCompatImageView deleteButton = (AppCompatImageView) view.findViewById(R.id.Dialogo_interactuar_Button_borrar_conversacion);
            deleteButton.setImageDrawable(deleteIcon);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // The dialog stays open while the request runs. DeleteConversationTask's
                        // onPostExecute navigates and dismisses it afterwards.
                        new DeleteConversationTask().execute(new String[]{InteractMessagesDialog.this.otherToken});
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "exception en Button_borrar dentro de Dialog_Interactuar_Mensajes" + e));
                    }
                }
            });
            AppCompatImageView blockButton = (AppCompatImageView) view.findViewById(R.id.Dialogo_interactuar_Button_bloquear);
            blockButton.setImageDrawable(blockIcon);
            blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // As with delete, the dialog stays open until BlockTask's onPostExecute
                        // navigates back and dismisses it.
                        new BlockTask().execute(new String[]{InteractMessagesDialog.this.otherToken});
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "exception en Button_bloquear dentro de Dialog_Interactuar_Mensajes" + e));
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

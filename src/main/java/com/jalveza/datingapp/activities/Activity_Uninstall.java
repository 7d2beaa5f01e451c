/*
 * Deletes the signed-in user's account after they sign in again with one provider. onCreate reads
 * the session token from the profile preferences and finishes at once if it is empty. It then
 * shows only the sign-in control for the stored provider and wires the Google, Facebook, Twitter
 * and email listeners. Each route fills the shared fields credential and user and then calls
 * deleteAccount, which runs DeleteAccount with the token. DeleteAccount calls four backend delete
 * endpoints in order; only if all of them succeed does it delete the Firebase user, the photos and
 * both preference files, and restart at Activity_Inicio. TwitterConfigTask fetches the Twitter
 * keys from a server before initializing Twitter.
 */
package com.jalveza.datingapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.backend.endpoints.achievement.AchievementApi;
import com.app.client.api.chat.ChatApi;
import com.app.client.api.secrets.SecretsApi;
import com.app.client.api.secrets.model.ConsumerSecrets;
import com.calnonex.api.PerfilApi;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;
import com.torletor.relations.api.RelationsApi;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.io.File;

/**
 * Eliminar la cuenta: el usuario vuelve a identificarse con el proveedor de su cuenta (Google,
 * Facebook, Twitter o email y contraseña) y después se borran sus datos del servidor, sus fotos,
 * su usuario de Firebase y la sesión, y se vuelve a Activity_Inicio.
 */
public class Activity_Uninstall extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once in onCreate and auto-managed by this activity; GoogleSignInClickListener reads it
     * to build the sign-in intent.
     */
    GoogleApiClient googleApiClient;

    SharedPreferences sharedPreferences;
    EditText emailInput;
    EditText passwordInput;
    View progressView;
    /**
     * Set by the Google result, the Facebook callback or EmailSignInListener before deletion
     * starts. signInWithCredential uses it, and DeleteAccount uses it to reauthenticate.
     * finishSocialSignIn clears it.
     */
    AuthCredential credential;
    /**
     * Firebase user to delete; when it is null, DeleteAccount skips the Firebase reauthentication
     * and deletion.
     */
    FirebaseUser user;
    private FirebaseAuth auth;
    private com.facebook.CallbackManager callbackManager;
    private TwitterLoginButton twitterLoginButton;
    /**
     * Session token used as the key for every server delete call, for the photo paths and for
     * error logs.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The transition is set before super.onCreate, and only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        super.onCreate(savedInstanceState);

        // Any exception during setup is only logged; the activity stays open with whatever was
        // wired before the failure.
        try {
            // The Facebook SDK and FirebaseApp are initialized before setContentView inflates the
            // Facebook button and before FirebaseAuth.getInstance is called.
            FacebookSdk.sdkInitialize(getApplicationContext());
            callbackManager = new com.facebook.internal.CallbackManagerImpl();
            FirebaseApp.initializeApp(this);
            auth = FirebaseAuth.getInstance();

            setContentView(R.layout.layout_uninstall);

            sharedPreferences = getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
            // A missing token reads as the empty default, so the activity finishes and returns
            // before any listener is attached or TwitterConfigTask starts.
            token = sharedPreferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
            if (token.isEmpty()) {
                finish();
                return;
            }

            progressView = findViewById(R.id.mProgressBar);
            emailInput = (EditText) findViewById(R.id.Layout_uninstall_EditText_Email);
            passwordInput = (EditText) findViewById(R.id.Layout_uninstall_EditText_Password);
            LoginButton facebookLoginButton = (LoginButton) findViewById(R.id.Layout_uninstall_facebook);
            twitterLoginButton = (TwitterLoginButton) findViewById(R.id.Layout_uninstall_twitter);
            SignInButton googleSignInButton = (SignInButton) findViewById(R.id.Layout_uninstall_google_plus);
            View emailForm = findViewById(R.id.Layout_uninstall_LinearLayout_email);

            //Sólo se ofrece el proveedor con el que se creó la cuenta (todos si no se sabe)
            String provider = sharedPreferences.getString(getResources().getString(R.string.PERFIL_USUARIO_PROVIDERID), "");
            // Only these four exact strings count as known. For example, "facebook.com" shows only
            // the Facebook button. An empty or other value leaves every control with its layout
            // visibility.
            boolean conocido = "password".equals(provider) || "google.com".equals(provider) || "facebook.com".equals(provider) || "twitter".equals(provider);
            if (conocido) {
                emailForm.setVisibility("password".equals(provider) ? View.VISIBLE : View.GONE);
                googleSignInButton.setVisibility("google.com".equals(provider) ? View.VISIBLE : View.GONE);
                facebookLoginButton.setVisibility("facebook.com".equals(provider) ? View.VISIBLE : View.GONE);
                twitterLoginButton.setVisibility("twitter".equals(provider) ? View.VISIBLE : View.GONE);
            }

            //Email y contraseña
            findViewById(R.id.Layout_uninstall_Button_eliminar).setOnClickListener(new EmailDeleteClickListener(this));

            //Google
            if (googleApiClient == null) {
                // Requesting an ID token with the web client id gives the account returned in
                // onActivityResult the token that GoogleAuthProvider.getCredential needs.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();
                // enableAutoManage ties connecting and disconnecting to this activity and sends
                // connection failures to onConnectionFailed.
                googleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
            googleSignInButton.setOnClickListener(new GoogleSignInClickListener(this));

            //Facebook
            com.facebook.appevents.AppEventsLogger.activateApp(getApplication());
            facebookLoginButton.setReadPermissions("email", "public_profile");
            // The callback only receives results because onActivityResult forwards every result to
            // callbackManager.
            facebookLoginButton.registerCallback(callbackManager, new FacebookLoginCallback(this));

            //Twitter: las claves vienen del servidor
            new TwitterConfigTask().execute();
        } catch (Exception e) {
            // token can still be null if the exception happened before it was read, so an empty
            // string is logged instead.
            new AppUtils.ErrorLogTask().execute(new Pair<>(token == null ? "" : token, "Exception en onCreate de Activity_Uninstall: " + e));
        }
    }

    /**
     * Muestra un aviso segun el motivo del fallo de conexion con los servicios de Google
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            // Each known error code has its own message; any other code falls through to the
            // generic unavailable message.
            switch (connectionResult.getErrorCode()) {
                case ConnectionResult.SERVICE_MISSING:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.SERVICE_MISSING), Toast.LENGTH_LONG).show();
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.SERVICE_VERSION_UPDATE_REQUIRED), Toast.LENGTH_LONG).show();
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.SERVICE_DISABLED), Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.SERVICE_UNAVAILABLE), Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onConnectionFailed de Activity_Uninstall: " + e));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Disconnects only a client that is still connected.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(token, "Exception en onStop en Activity_Uninstall " + e));
        }
    }

    /**
     * Resultados de Facebook, Twitter y Google (codigo 3)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Every result goes to the Facebook manager and the Twitter button first, whatever the
            // request code, and is then checked for Google.
            super.onActivityResult(requestCode, resultCode, data);
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);

            // 3 is the request code that GoogleSignInClickListener passes to
            // startActivityForResult.
            if (requestCode == 3) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A failed or cancelled Google sign-in shows the login error and sets no
                // credential, so nothing is deleted.
                if (result != null && result.getStatus().isSuccess() && result.getSignInAccount() != null) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
                    handleGoogleCredential();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_INICIO_ERROR_LOGGIN), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(token, "Exception en onActivityResult de Activity_Uninstall: " + e));
        }
    }

    /**
     * Validar formulario
     */
    final boolean validateForm(String email, String password) {
        // Both checks always run, so both fields can show errors at once. For example, an empty
        // email and an empty password mark both fields and return false.
        boolean result = false;
        try {
            result = true;
            // An email that does not match the platform address pattern, such as "ana@", fails
            // even when it is not empty.
            if (TextUtils.isEmpty(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                result = false;
                emailInput.setError("Required.");
                Toast.makeText(getApplicationContext(), getString(R.string.ACTIVITY_INICIO_BAD_EMAIL), Toast.LENGTH_LONG).show();
            }
            if (TextUtils.isEmpty(password)) {
                result = false;
                passwordInput.setError("Required.");
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en validateForm de Activity_Uninstall: " + e));
        }
        return result;
    }

    /**
     * Inicia sesión con email y contraseña; EmailSignInListener recoge el resultado
     */
    static void signInWithEmail(Activity_Uninstall activity, String email, String password) {
        // The progress view stays visible until EmailSignInListener hides it.
        AppUtils.setProgressBarVisibility(activity.progressView, View.VISIBLE);
        activity.auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new EmailSignInListener(activity, email, password));
    }

    /**
     * Email y contraseña correctos: el usuario de Firebase es el que acaba de iniciar sesión
     */
    final void handleEmailCredential() {
        // Reached only after a successful email sign-in, so the current user is the one that must
        // be deleted.
        user = auth.getCurrentUser();
        deleteAccount();
    }

    /**
     * The Facebook and Google routes share signInWithCredential, which relies on the credential
     * field being set before this call.
     */
    final void handleFacebookCredential() {
        signInWithCredential();
    }

    final void handleGoogleCredential() {
        signInWithCredential();
    }

    /**
     * Twitter no pasa por Firebase: no hay usuario de Firebase que borrar
     */
    final void finishSocialSignIn() {
        // Clearing both fields makes DeleteAccount skip the Firebase step, so only the server
        // data, the photos and the preferences are removed.
        user = null;
        credential = null;
        deleteAccount();
    }

    /**
     * Inicia sesión en Firebase con la credencial de Google o Facebook para tener su usuario
     */
    private void signInWithCredential() {
        try {
            AppUtils.setProgressBarVisibility(progressView, View.VISIBLE);
            // On success the user comes from the AuthResult and deletion starts. On failure the
            // exception message is shown and nothing is deleted.
            auth.signInWithCredential(credential).addOnCompleteListener(task -> {
                AppUtils.setProgressBarVisibility(progressView, View.INVISIBLE);
                if (task.isSuccessful()) {
                    user = task.getResult().getUser();
                    deleteAccount();
                } else {
                    Toast.makeText(getApplicationContext(), "Error: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>(token, "Exception en signInWithCredential en Activity_Uninstall " + e));
        }
    }

    /**
     * The progress view stays visible until DeleteAccount.onPostExecute hides it.
     */
    private void deleteAccount() {
        AppUtils.setProgressBarVisibility(progressView, View.VISIBLE);
        new DeleteAccount(this).execute(token);
    }

    /**
     * Borra los datos del usuario en el servidor; si todo va bien borra también su usuario de
     * Firebase, sus fotos y la sesión y vuelve a Activity_Inicio.
     */
    static final class DeleteAccount extends AsyncTask<String, Void, Boolean> {

        /**
         * The nested listeners reach the activity, its token and its user through this field.
         */
        final Activity_Uninstall activity;
        /**
         * Holds the exception from doInBackground so onPostExecute can log it.
         */
        private Exception error;

        DeleteAccount(Activity_Uninstall activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String token = params[0];
                // The four calls run one after another with the same token, and the first
                // exception stops the rest. For example, if deleteFriendship throws, the
                // conversations are already gone but the achievements and the profile are not.
                new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build()
                        .deleteAllConversations(token).execute();
                new RelationsApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/").build()
                        .deleteFriendship(token).execute();
                new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://api-backend.example/_ah/api/").build()
                        .deleteAchievements(token).execute();
                new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://dating-backend.example/_ah/api/").build()
                        .deleteAccount(token).execute();
                // true only when all four calls return without an exception.
                return true;
            } catch (Exception e) {
                error = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean borrada) {
            try {
                AppUtils.setProgressBarVisibility(activity.progressView, View.INVISIBLE);
                // On failure a toast is shown and the error is logged. The Firebase user, photos
                // and preferences are left untouched, and the user stays on this screen.
                if (!borrada) {
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.ACTIVITY_UNINSTALL_ERROR), Toast.LENGTH_LONG).show();
                    new AppUtils.ErrorLogTask().execute(new Pair<>(activity.token, "Exception en DeleteAccount de Activity_Uninstall " + error));
                    return;
                }

                //Usuario de Firebase: se vuelve a autenticar y se borra
                if (activity.user != null && activity.credential != null) {
                    // Reauthentication and deletion of the Firebase user run asynchronously; the
                    // photo cleanup and navigation below do not wait for them.
                    activity.user.reauthenticate(activity.credential).addOnCompleteListener(new ReauthenticateListener(this));
                }

                //Fotos en Firebase Storage y en el dispositivo
                StorageReference carpeta = FirebaseStorage.getInstance().getReferenceFromUrl(activity.getResources().getString(R.string.my_bucket));
                File directorio = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // Each index from 0 up to the premium photo limit is tried, whether or not a photo
                // exists there. A limit of N gives 2N storage deletes, for each photo and its
                // thumbnail, and N local file deletes.
                for (int i = 0; i < activity.getResources().getInteger(R.integer.NUM_MAX_FOTOS_PREMIUM); i++) {
                    carpeta.child(AppUtils.getPhotoStoragePath(activity.token, i)).delete()
                            .addOnFailureListener(new PhotoDeleteFailureListener(this))
                            .addOnSuccessListener(new PhotoDeleteSuccessListener(this));
                    carpeta.child(AppUtils.getThumbnailPath(activity.token, i)).delete()
                            .addOnFailureListener(new PhotoDeleteFailureListener(this))
                            .addOnSuccessListener(new PhotoDeleteSuccessListener(this));
                    // The boolean returned by File.delete is ignored, so a missing local file is
                    // simply skipped.
                    new File(directorio, AppUtils.getProfilePhotoFileName(activity.token, i)).delete();
                }

                //Fin de la sesión
                activity.sharedPreferences.edit().clear().apply();
                // The search preferences are cleared as well, so no data for this user remains in
                // either file.
                activity.getSharedPreferences(activity.getResources().getString(R.string.SHAREDPREFERENCES_BUSQUEDAS_USUARIO), Context.MODE_PRIVATE).edit().clear().apply();

                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.ACTIVITY_UNINSTALL_CUENTA_ELIMINADA), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(activity, Activity_Inicio.class);
                // NEW_TASK with CLEAR_TASK removes every earlier activity, so Back cannot return
                // to screens of the deleted account.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            } catch (Exception e) {
                // Any exception during cleanup is only logged, so later steps such as navigation
                // may not run.
                new AppUtils.ErrorLogTask().execute(new Pair<>(activity.token, "Exception en DeleteAccount (onPostExecute) de Activity_Uninstall " + e));
            }
        }

        /**
         * Usuario vuelto a autenticar: se borra de Firebase
         */
        static final class ReauthenticateListener implements OnCompleteListener<Void> {
            /**
             * Gives access to the activity, and through it to user and token.
             */
            final DeleteAccount deleteAccount;

            ReauthenticateListener(DeleteAccount deleteAccount) {
                this.deleteAccount = deleteAccount;
            }

            @Override
            public final void onComplete(Task<Void> task) {
                // Deletion is requested once reauthentication completes, without checking that
                // task; any failure of the delete is reported by DeleteUserListener.
                deleteAccount.activity.user.delete().addOnCompleteListener(new DeleteUserListener(this));
            }
        }

        static final class DeleteUserListener implements OnCompleteListener<Void> {
            final ReauthenticateListener listener;

            DeleteUserListener(ReauthenticateListener listener) {
                this.listener = listener;
            }

            /**
             * Un fallo al borrar el usuario de Firebase se envía al log de errores
             */
            @Override
            public final void onComplete(Task<Void> task) {
                // Only a failed delete is logged, with the token and the task's exception; success
                // does nothing.
                if (!task.isSuccessful()) {
                    new AppUtils.ErrorLogTask().execute(new Pair<>(listener.deleteAccount.activity.token, "Exception en DeleteAccount (borrar usuario) de Activity_Uninstall " + task.getException()));
                }
            }
        }

        /**
         * El borrado de una foto en Firebase Storage no espera respuesta: ni el fallo ni el éxito hacen nada
         */
        static final class PhotoDeleteFailureListener implements OnFailureListener {
            /**
             * The field is kept, but onFailure does not use it.
             */
            final DeleteAccount deleteAccount;

            PhotoDeleteFailureListener(DeleteAccount deleteAccount) {
                this.deleteAccount = deleteAccount;
            }

            /**
             * Storage delete failures, such as a photo index that was never uploaded, are ignored.
             */
            @Override
            public final void onFailure(Exception exception) {
            }
        }

        /**
         * Raw OnSuccessListener, so onSuccess receives an Object; nothing is done with it.
         */
        static final class PhotoDeleteSuccessListener implements OnSuccessListener {
            final DeleteAccount deleteAccount;

            PhotoDeleteSuccessListener(DeleteAccount deleteAccount) {
                this.deleteAccount = deleteAccount;
            }

            @Override
            public final void onSuccess(Object result) {
            }
        }
    }

    /**
     * Tarea que obtiene del servidor las claves de Twitter y lo inicializa
     */
    private final class TwitterConfigTask extends AsyncTask<Void, Void, ConsumerSecrets> {

        @Override
        protected void onPreExecute() {
            // The callback is attached on the UI thread before the keys are requested, so a login
            // result always reaches TwitterLoginCallback.
            twitterLoginButton.setCallback(new TwitterLoginCallback(Activity_Uninstall.this));
        }

        @Override
        protected ConsumerSecrets doInBackground(Void... params) {
            // Any exception returns null, and onPostExecute then skips initialization without
            // notice.
            try {
                SecretsApi api = new SecretsApi.SecretsApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                        .setRootUrl("https://backend.example/_ah/api/")
                        .build();
                // The APP integer resource selects which set of consumer keys the server returns.
                return api.getSecrets(Integer.valueOf(getResources().getInteger(R.integer.APP))).execute();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ConsumerSecrets result) {
            // Twitter is initialized only when keys arrived; a failure during initialization is
            // logged.
            if (result != null) {
                try {
                    TwitterAuthConfig authConfig = new TwitterAuthConfig(result.consumerKey, result.consumerSecret);
                    TwitterConfig.Builder builder = new TwitterConfig.Builder(getApplicationContext());
                    builder.twitterAuthConfig(authConfig);
                    Twitter.initialize(builder.build());
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en TwitterConfigTask de Activity_Uninstall: " + e));
                }
            }
        }
    }

    /*******************************************************************************************************
     * LISTENERS
     *******************************************************************************************************/

    /**
     * Botón de Google: abre su pantalla de inicio de sesión
     */
    static final class GoogleSignInClickListener implements View.OnClickListener {
        final Activity_Uninstall activity;

        GoogleSignInClickListener(Activity_Uninstall activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // Builds the sign-in intent from the activity's client.
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(activity.googleApiClient);
            // onActivityResult matches the result against this code 3.
            activity.startActivityForResult(intent, 3);
        }
    }

    /**
     * Resultado del inicio de sesión con Facebook
     */
    static final class FacebookLoginCallback implements com.facebook.FacebookCallback {
        final Activity_Uninstall activity;

        FacebookLoginCallback(Activity_Uninstall activity) {
            this.activity = activity;
        }

        @Override
        public final void onError(com.facebook.FacebookException error) {
            // Shows the SDK error; no credential is set, so nothing is deleted.
            Toast.makeText(activity, "Error  setup_facebook_sign_in" + error, Toast.LENGTH_LONG).show();
        }

        @Override
        public final void onSuccess(Object result) {
            // FacebookCallback is raw here, so the result arrives as Object and must be cast.
            com.facebook.login.LoginResult loginResult = (com.facebook.login.LoginResult) result;
            try {
                // The credential is built from the access token before logout; logOut ends the
                // Facebook SDK session, so a later attempt asks for a new login.
                activity.credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                com.facebook.login.LoginManager.getInstance().logOut();
                activity.handleFacebookCredential();
            } catch (Exception e) {
                // Reads the token from preferences again for the error log.
                new AppUtils.ErrorLogTask().execute(new Pair<>(activity.sharedPreferences.getString(activity.getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en setup_google_sign_in en Activity_Uninstall " + e));
            }
        }
    }

    /**
     * Resultado del inicio de sesión con Twitter
     */
    static final class TwitterLoginCallback extends Callback<TwitterSession> {
        final Activity_Uninstall activity;

        TwitterLoginCallback(Activity_Uninstall activity) {
            this.activity = activity;
        }

        @Override
        public final void success(Result<TwitterSession> result) {
            // Any successful Twitter login goes straight to deletion, without a Firebase sign-in.
            activity.finishSocialSignIn();
        }

        /**
         * A failed Twitter login does nothing, and the user can try again.
         */
        @Override
        public final void failure(TwitterException exception) {
        }
    }

    /**
     * Botón de eliminar del formulario de email y contraseña
     */
    static final class EmailDeleteClickListener implements View.OnClickListener {
        final Activity_Uninstall activity;

        EmailDeleteClickListener(Activity_Uninstall activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // Reads both fields on each click, so edits made after an earlier failure are used.
            String email = activity.emailInput.getText().toString();
            String password = activity.passwordInput.getText().toString();
            // Signs in only when validation passes; otherwise the field errors set by validateForm
            // stay visible.
            if (activity.validateForm(email, password)) {
                Activity_Uninstall.signInWithEmail(activity, email, password);
            }
        }
    }

    /**
     * Resultado del inicio de sesión con email y contraseña
     */
    static final class EmailSignInListener implements OnCompleteListener<AuthResult> {
        final Activity_Uninstall activity;
        /**
         * The email and password are kept so a credential can be built after sign-in for the
         * reauthentication in DeleteAccount.
         */
        final String email;
        final String password;

        EmailSignInListener(Activity_Uninstall activity, String email, String password) {
            this.activity = activity;
            this.email = email;
            this.password = password;
        }

        @Override
        public final void onComplete(Task<AuthResult> task) {
            // Hides the progress view shown by signInWithEmail, whatever the outcome.
            AppUtils.setProgressBarVisibility(activity.progressView, View.INVISIBLE);
            if (task.isSuccessful()) {
                // handleEmailCredential sets user, and with this credential DeleteAccount can
                // reauthenticate and delete it.
                activity.credential = EmailAuthProvider.getCredential(this.email, this.password);
                activity.handleEmailCredential();
            } else {
                // Wrong credentials or other failures show the exception's message, and nothing is
                // deleted.
                Toast.makeText(activity.getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}

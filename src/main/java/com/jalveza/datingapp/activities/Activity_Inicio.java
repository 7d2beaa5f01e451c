/*
 * Runs the login screen: on start it checks connectivity and a saved social-auth token, and sends
 * the user on at once when either decides it; otherwise it wires the email/password,
 * forgot-password, sign-up, Google, Facebook and Twitter controls. Each provider path ends by
 * setting the shared field userId (and, on the Firebase paths, credential) and then starting
 * LoginTask. LoginTask asks the backend whether that userId has a profile. When it does, LoginTask
 * copies the profile into one private SharedPreferences file, and its result code picks the next
 * screen. Google, Facebook and Twitter results arrive through onActivityResult, which forwards
 * them to each SDK. Twitter keys are fetched from the backend by TwitterConfigTask before the
 * Twitter SDK is initialized.
 */
package com.jalveza.datingapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.Theme;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.app.client.api.secrets.SecretsApi;
import com.app.client.api.secrets.model.ConsumerSecrets;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.jalveza.datingapp.Classes.AppState;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.services.MyFirebaseInstanceIdService;
import com.jalveza.datingapp.util.AppUtils;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.io.IOException;
import java.util.Calendar;

/**
 * Pantalla de inicio de sesion (activity)
 */
public class Activity_Inicio extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Title view; setTypeFace_TextViews gives it the regular Roboto font.
     */
    private TextView appNameText;
    private Button signInButton;
    private Button signUpButton;
    private Button forgotPasswordButton;
    /**
     * Facebook, Twitter and Google controls, found by setup_Views, toggled together by
     * disableButtons/enableButtons and given their callbacks by the setup_* methods.
     */
    private LoginButton facebookLoginButton;
    private TwitterLoginButton twitterLoginButton;
    private SignInButton googleSignInButton;
    /**
     * Main-screen email and password boxes, read when the sign-in button is clicked;
     * validateLoginForm puts its "Required." errors on them.
     */
    EditText emailField;
    EditText passwordField;
    /**
     * Shown while a Firebase call or LoginTask runs; setup_Views finds it through the mProgressBar
     * id.
     */
    ProgressBar progressBar;
    /**
     * Set only when the device has connectivity and the Facebook SDK initializes; otherwise it
     * stays null, which onActivityResult checks before forwarding.
     */
    private com.facebook.CallbackManager callbackManager;
    /**
     * Built once by setup_google_sign_in and kept across calls; onStop disconnects it but does not
     * clear it.
     */
    GoogleApiClient googleApiClient;
    /**
     * Firebase auth handle used by every email and credential sign-in; when it is null those paths
     * show an error and call setup_FireBase instead of signing in.
     */
    FirebaseAuth auth;
    /**
     * Backend key for the user, built by each provider path with a provider-specific prefix, read
     * by LoginTask on its worker thread and passed on to Activity_Tipo_Perfil.
     */
    String userId;
    /**
     * Null until setup_SharedPreferences runs; every profile key this screen writes goes to this
     * one file.
     */
    SharedPreferences preferences;
    /**
     * Set just before signInWithCredential by the Facebook and Google paths, and on the email
     * paths together with userId.
     */
    AuthCredential credential;

    /**
     * Back only calls finish(), with no extra handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Asignaciones de elementos de la interfaz, y comprobacion si el usuario ya ha inciado sesion
     *
     * @param savedInstanceState estado inicial de la aplicacion
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Cargas las animaciones
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The custom enter/exit animation pair is applied only on API 21 and above; older
            // devices keep the default transition.
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        super.onCreate(savedInstanceState);
        try {


            // With no connectivity nothing below runs: no Firebase setup, no layout and no views,
            // only the redirect to Activity_Sin_Conexion in the else branch.
            if (AppUtils.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                // The Facebook setup has its own try, so a failure is only logged and leaves
                // callbackManager null while the rest of the screen still loads.
                try {
                    //IMPORTANTE ESTO VA ANTES DE RENDERIZAR LA ACTIVIDAD, Y CUANDO SE INICIALIZA EL FACEBOOK_LOGIN_BUTTON
                    FacebookSdk.sdkInitialize(getApplicationContext());
                    /*CallbackManager instance*/
                    callbackManager = new com.facebook.internal.CallbackManagerImpl();
                } catch (Exception e) {
                    // preferences has not been loaded yet at this point, so this log pair carries
                    // no saved token, unlike the handlers further down.
                    new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en configura_facebook_login de Activity_inicio: " + e));
                }


                /*Asignas elementos a la interfaz*/
                FirebaseApp.initializeApp(this);
                // Fills auth before any button listener exists, because every sign-in path checks
                // it.
                auth = FirebaseAuth.getInstance();

                // The layout is inflated after the Facebook SDK starts and before setup_Views,
                // whose findViewById calls need it.
                setContentView(R.layout.layout_inicio);

                /*SharedPreferences*/
                setup_SharedPreferences();

                /*Views*/
                setup_Views();

                /*TypeFaces*/
                setTypeFace_TextViews(appNameText, emailField, passwordField, signInButton, forgotPasswordButton);


                /*Desactivamos los botones hasta acabar de cargar para evitar multiclicks*/
                disableButtons();

                // Any failure while reading the token or wiring the buttons is only logged by the
                // catch below; the buttons then stay disabled from disableButtons above.
                try {
                    //Inicia el logging correcto, ya que tiene el token guardado y refrescado
                    String mAuthToken = preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
                    // A non-empty token, saved by an earlier successful LoginTask, skips all
                    // button setup and goes straight to Activity_Principal; with an empty token
                    // the controls are wired and re-enabled.
                    if (mAuthToken.isEmpty()) {

                        // TwitterConfigTask sets the Twitter callback in onPreExecute and calls
                        // Twitter.initialize later in onPostExecute, after enableButtons below has
                        // already run.
                        new TwitterConfigTask().execute();

                    /* Inicializa los eventos para el boton de google sign in */
                        setup_google_sign_in();

                    /* Inicializa los eventos para el boton de facebook sign in*/
                        setup_facebook_sign_in();

                    /*Inicializa los eventos para el boton de registro de usuario con email y password*/
                        setup_signin_with_email_y_password();

                        setup_signup_with_email_y_password();

                    /*Inicializa los eventos para el boton de contraseña olvidada*/
                        setup_forgot_password();

                    /*Activa los botones*/
                        enableButtons();
                    } else {
                        // finish() takes this screen away, so back from Activity_Principal does
                        // not come back to it.
                        Intent i = new Intent(this, Activity_Principal.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en acceder en Activity_Inicio " + e));
                }

                // Analytics and Crashlytics start in both token branches, as long as the device
                // has connectivity.
                setup_analytics();
                AppState.isActivityVisible = false;
            } else {
                // An offline start ends here, with auth, preferences and all view fields still
                // unset.
                Intent i = new Intent(this, Activity_Sin_Conexion.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }

        } catch (Exception e) {
            // Outer catch for anything thrown outside the inner try blocks, such as Firebase
            // initialization or setContentView.
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en onCreate de Activity_inicio: " + e));
        }
    }

    /**
     * Inicializa el analytics
     */
    private void setup_analytics() {
        // The FirebaseAnalytics instance is created and not kept; Fabric.with then registers
        // Crashlytics for this activity.
        try {
            FirebaseAnalytics.getInstance(this);
            io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en setup_analytics en Activity_Inicio " + e));
        }
    }

    /**
     * Inicializa el boton de hacer login con facebook
     */
    private void setup_facebook_sign_in() {
        // Reports app activation to Facebook app events before the button gets its read
        // permissions.
        com.facebook.appevents.AppEventsLogger.activateApp(getApplication());
        //Permisos
        facebookLoginButton.setReadPermissions("email", "public_profile");

        // The callbackManager only receives login results because onActivityResult forwards them
        // to it.
        facebookLoginButton.registerCallback(callbackManager, new com.facebook.FacebookCallback() {
            @Override
            public void onSuccess(Object result) {
                // The callback is the raw FacebookCallback, so the result arrives as Object and is
                // cast to LoginResult.
                com.facebook.login.LoginResult loginResult = (com.facebook.login.LoginResult) result;
                try {
                    // Skips sign-in once the activity is finishing or destroyed, because the
                    // Firebase listener and LoginTask touch its views and preferences.
                    if (!(isFinishing() || isDestroyed())) {
                        // A Facebook user id of 123 gives userId "facebook_123", the key later
                        // sent to the backend.
                        userId = "facebook_" + loginResult.getAccessToken().getUserId();
                        credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());

                        // Logs out of the Facebook SDK right after its token has been copied into
                        // a Firebase credential, so the Facebook SDK keeps no session from this
                        // login.
                        com.facebook.login.LoginManager.getInstance().logOut();
                        signInWithCredential();
                    }
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en setup_google_sign_in en Activity_Inicio " + e));
                }
            }

            //Si hay error en el login de facebook
            @Override
            public void onError(com.facebook.FacebookException error) {
                // A Facebook error only shows a toast with the exception text; progress bar and
                // buttons are left as they were.
                Toast.makeText(Activity_Inicio.this, "Error  setup_facebook_sign_in" + error, Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Metodos para inicializar la interfaz/UI
     */

    /**
     * Asigna a cada id/vista un valor concreto
     */
    private void setup_Views() {
        // Each lookup is cast to its widget type; an exception is logged and leaves the remaining
        // fields in this list null.
        try {
            progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
            appNameText = (TextView) findViewById(R.id.Layout_inicio_TextView_nombre_app);
            emailField = (EditText) findViewById(R.id.Layout_inicio_EditText_Email);
            passwordField = (EditText) findViewById(R.id.Layout_inicio_EditText_Password);
            facebookLoginButton = (LoginButton) findViewById(R.id.Layout_inicio_AppCompatImageView_facebook);
            twitterLoginButton = (TwitterLoginButton) findViewById(R.id.Layout_inicio_AppCompatImageView_twitter);
            googleSignInButton = (SignInButton) findViewById(R.id.Layout_inicio_AppCompatImageView_google_plus);
            signInButton = (Button) findViewById(R.id.Layout_inicio_Button_signin);
            signUpButton = (Button) findViewById(R.id.Layout_inicio_Button_signup);
            forgotPasswordButton = (Button) findViewById(R.id.Layout_inicio_Button_forgot_password);
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en setup_Views de Activity_inicio: " + e));
        }
    }

    /**
     * Asigna a cada view una fuente
     *
     * @param appNameText          titulo de la app
     * @param emailEdit            caja de texto de email y password
     * @param passwordEdit         caja de texto de contraseña
     * @param signInButton         boton
     * @param forgotPasswordButton boton
     */
    private void setTypeFace_TextViews(TextView appNameText, EditText emailEdit, EditText passwordEdit, Button signInButton, Button forgotPasswordButton) {
        // Loads three Roboto fonts from the assets folder on every call; signUpButton comes from
        // the field, not a parameter, so setup_Views must run first.
        try {
            String font_regular_path = "fonts/Roboto-Regular.ttf";
            String font_light_path = "fonts/Roboto-Light.ttf";
            String font_bold_variation_path = "fonts/Roboto-Bold.ttf";
            Typeface font_regular = Typeface.createFromAsset(this.getAssets(), font_regular_path);
            Typeface font_light = Typeface.createFromAsset(this.getAssets(), font_light_path);
            Typeface font_bold_variation = Typeface.createFromAsset(this.getAssets(), font_bold_variation_path);
            appNameText.setTypeface(font_regular);
            emailEdit.setTypeface(font_light);
            passwordEdit.setTypeface(font_light);
            signInButton.setTypeface(font_bold_variation);
            signUpButton.setTypeface(font_bold_variation);
            forgotPasswordButton.setTypeface(font_bold_variation);

        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en setTypeFace_TextViews en Activity_Inicio " + e));
        }
    }

    /* Inicializa los eventos para el boton de forgot password */
    private void setup_forgot_password() {
        // Only attaches the click listener; the dialog and its email box are created again on
        // every click.
        try {
            forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The email box is built in code, not from a layout, and becomes the dialog's
                    // custom view; the positive callback gets it back through getCustomView.
                    EditText email = new EditText(Activity_Inicio.this);
                    email.setHint(getResources().getString(R.string.ACTIVITY_INICIO_HINT_EMAIL));
                    email.setTextColor(android.support.v4.content.ContextCompat.getColor(getApplicationContext(), R.color.black));
                    // Caps the typed email at 140 characters.
                    email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
                    com.afollestad.materialdialogs.MaterialDialog.Builder dialogBuilder = new com.afollestad.materialdialogs.MaterialDialog.Builder(Activity_Inicio.this)
                            .theme(Theme.LIGHT)
                            .title(getResources().getString(R.string.ACTIVITY_INICIO_FORGOT_RESET_PASSWORD))
                            .typeface("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                            .customView(email)
                            .negativeText(R.string.Cancelar)
                            .positiveText(R.string.ACTIVITY_INICIO_FORGOT_RESET)
                            .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                    try {
                                        EditText editText = (EditText) dialog.getCustomView();
                                        String email = editText.getText().toString();
                                        // Only text matching Android's EMAIL_ADDRESS pattern is
                                        // sent to Firebase; anything else, empty text included,
                                        // shows the bad-email toast.
                                        if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                            // sendPasswordResetEmail runs asynchronously; the
                                            // listener shows a sent toast on success or the
                                            // Firebase exception message on failure.
                                            auth.sendPasswordResetEmail(email)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(Task<Void> task) {
                                                            if (task.isSuccessful()) {
                                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_INICIO_EMAIL_SENT), Toast.LENGTH_LONG).show();
                                                            } else {
                                                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });
                                        } else {
                                            Toast.makeText(getApplicationContext(), getString(R.string.ACTIVITY_INICIO_BAD_EMAIL), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onClick (Dialog) en Activity_Inicio " + e));
                                    }
                                }
                            })
                            .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            });
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en setup_forgot_password en Activity_Inicio " + e));
        }
    }

    /* Inicializa los eventos para el boton de registro con email y password */
    private void setup_signup_with_email_y_password() {
        // The sign-up dialog is inflated from dialog_signup each time the button is clicked.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
        /*Abre una ventana modal para registrarse*/
                    com.afollestad.materialdialogs.MaterialDialog.Builder signUpDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(Activity_Inicio.this)
                            .theme(Theme.LIGHT)
                            .title(getResources().getString(R.string.ACTIVITY_INICIO_SIGNUP))
                            .customView(R.layout.dialog_signup)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.Cancelar)
                            .typeface("Roboto-Bold.ttf", "Roboto-Regular.ttf")
                            .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {

                                    //Recoger datos de la ventana modal
                                    View dialogLayout = dialog.getCustomView();
                                    // The three inputs are looked up inside the dialog's custom
                                    // view, not the activity, so these local fields shadow the
                                    // screen's own emailField.
                                    final EditText emailField = (EditText) dialogLayout.findViewById(R.id.Dialog_signup_email);
                                    final EditText password1Field = (EditText) dialogLayout.findViewById(R.id.Dialog_signup_password1);
                                    final EditText password2Field = (EditText) dialogLayout.findViewById(R.id.Dialog_signup_password2);
                                    final String email = emailField.getText().toString();
                                    final String password1 = password1Field.getText().toString();
                                    String password2 = password2Field.getText().toString();
                                    // validateSignUpForm checks the email pattern and that the
                                    // first password is not empty; both passwords must then match
                                    // exactly, so "abc" and "abc " are rejected.
                                    if (validateSignUpForm(email, password1)) {
                                        if (password1.equals(password2)) {
                                            try {
                                                if (auth != null) {
                                                    // The bar shown here is hidden in the completion
                                                    // listener; signInOnSuccess shows it again for the
                                                    // follow-up login.
                                                    AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
                                                    // Passing the activity ties the listener to its
                                                    // lifecycle, so the Tasks API removes it when the
                                                    // activity stops.
                                                    auth.createUserWithEmailAndPassword(email, password1)
                                                            .addOnCompleteListener(Activity_Inicio.this, new OnCompleteListener<AuthResult>() {
                                                        @Override
                                                        public void onComplete(Task<AuthResult> task) {
                                                            AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
                                                            if (task.isSuccessful()) {
                                                                // The new account is not used as is: signInOnSuccess
                                                                // signs in again with the same email and password to
                                                                // build userId and start LoginTask.
                                                                signInOnSuccess(email, password1);
                                                            } else {
                                                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    });

                                                } else {
                                                    // With no auth handle the account is not created on
                                                    // this click; setup_FireBase only restores the
                                                    // handle for a later attempt.
                                                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                                                    setup_FireBase();
                                                }
                                            } catch (Exception e) {
                                                new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en createAccount_with_email_y_password en Activity_Inicio " + e));
                                            }
                                        } else {
                                            Toast.makeText(Activity_Inicio.this, getResources().getString(R.string.ACTIVITY_INICIO_PASSWORDS_DOESNT_MATCH), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            })
                            .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                    dialog.show();
                                }
                            });
                    signUpDialog.show();
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en setup_signup_with_email_y_password de Activity_inicio: " + e));
                }
            }
        });

    }

    /*Inicializa los eventos para el boton de inicio de sesion con email y password*/
    private void setup_signin_with_email_y_password() {
        try {
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the screen's own email and password boxes at click time.
                    final String email = emailField.getText().toString();
                    final String password = passwordField.getText().toString();
                    // When validation fails, nothing else happens beyond the field errors and
                    // toast it set.
                    if (validateLoginForm(email, password)) {
                        try {
                            if (auth != null) {
                                AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
                                // The completion listener handles both success and failure through
                                // task.isSuccessful; the failure listener adds a toast with the
                                // exception text.
                                auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(Activity_Inicio.this, new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(Task<AuthResult> task) {
                                        try {
                                            AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
                                            if (task.isSuccessful()) {
                                                //Establecer el provider id a email
                                                String uid = FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(1).getProviderId();
                                                SharedPreferences.Editor editor_ID = preferences.edit();
                                                editor_ID.putString(getResources().getString(R.string.PERFIL_USUARIO_PROVIDERID), uid);
                                                editor_ID.apply();
                                                // token_social is the Firebase uid of the signed-in
                                                // user.
                                                String token_social = task.getResult().getUser().getUid();

                                                credential = EmailAuthProvider.getCredential(email, password);
                                                // The part after '@' joined to the Firebase uid:
                                                // email "x@d" with uid "u1" gives "d_u1". The
                                                // EMAIL_ADDRESS check above makes sure an '@' is
                                                // present.
                                                userId = email.substring(email.indexOf('@') + 1) + "_" + token_social;
                                                new LoginTask().execute();
                                            } else {
                                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            Toast.makeText(getApplicationContext(), "Error: " + e, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }).addOnFailureListener(Activity_Inicio.this, new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception exception) {
                                        Toast.makeText(getApplicationContext(), "Error: " + exception.toString(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                                setup_FireBase();
                            }

                        } catch (Exception e) {
                            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en signin_with_firebaseAuth 1 en Activity_Inicio " + e));
                        }
                    }
                }
            });

        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en setup_signin_with_email_y_password de Activity_inicio: " + e));
        }
    }

    /*Inicializa lso eventos para el boton de sign in de google*/
    private void setup_google_sign_in() {
        try {
            // The client is built only once per activity instance, so later calls only attach the
            // click listener again.
            if (googleApiClient == null) {
                // Configure sign-in to request the user's ID, email address, and basic
                // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

// Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified by gso.
                googleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }

            googleSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    // Request code 3 is the value onActivityResult switches on to spot the Google
                    // result.
                    startActivityForResult(signInIntent, 3);
                }
            });
        } catch (IllegalStateException e) {
            // IllegalStateException is logged under its own message, apart from other exceptions.
            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "IllegalStateException en setup_google_sign_in en Activity_Inicio " + e));
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en setup_google_sign_in en Activity_Inicio " + e));
        }

    }

    /**
     * Muestra un aviso segun el motivo del fallo de conexion con los servicios de Google
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            // Only three error codes get their own message; every other code falls through to the
            // SERVICE_UNAVAILABLE text.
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
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en onConnectionFailed de Activity_inicio: " + e));
        }
    }

    /**
     * Metodos para inicializar la comunicacion con Firebase
     */

    /**
     * Inicializa el comunicador con el servidor
     */
    private void setup_FireBase() {
        // Called by the sign-in paths when auth is null; it only restores the handle, and the
        // sign-in that was interrupted is not retried.
        FirebaseApp.initializeApp(this);
        auth = FirebaseAuth.getInstance();
    }

    /**
     * Inicializa los shared preferences
     */
    private void setup_SharedPreferences() {
        try {
            // Opens the private preferences file named by a string resource; if this throws,
            // preferences stays null.
            preferences = getSharedPreferences(
                    getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en setup_SharedPreferences en Activity_Inicio " + e));
        }
    }

    /**
     * Metodos para recabar el id de autenticacion, segun cada provider
     */

    /**
     * Hace el twitter login
     */
    private void setup_twitter_sign_in() {
        try {
            // The callback is set here, while the Twitter SDK itself is initialized later by
            // TwitterConfigTask.onPostExecute.
            twitterLoginButton.setCallback(new com.twitter.sdk.android.core.Callback<com.twitter.sdk.android.core.TwitterSession>() {
                @Override
                public void success(com.twitter.sdk.android.core.Result<com.twitter.sdk.android.core.TwitterSession> result) {
                    try {
                        // Same check as the Facebook path: nothing runs once the activity is
                        // finishing or destroyed.
                        if (!(isFinishing() || isDestroyed())) {
                            //CONSTRUIR EL TOKEN-ID PARA FIREBASE
                            userId = "twitter_" + result.data.getUserName();//SESSION USERNAME
                            //Crear el proveedor "twitter" del perfil del usuario
                            SharedPreferences.Editor editor_ID = preferences.edit();
                            // No Firebase credential is built for Twitter: the provider id is
                            // stored as the literal "twitter" and LoginTask starts at once,
                            // without signInWithCredential.
                            editor_ID.putString(getResources().getString(R.string.PERFIL_USUARIO_PROVIDERID), "twitter");
                            editor_ID.apply();
                            new LoginTask().execute();
                        }
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en setup_twitter_sign_in (success) en Activity_Inicio " + e));
                    }
                }

                @Override
                public void failure(com.twitter.sdk.android.core.TwitterException exception) {
                    // A Twitter failure only shows a toast; the exception itself is not shown or
                    // logged.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_INICIO_ERROR_TWITTER), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en setup_twitter_sign_in en Activity_Inicio " + e));
        }
    }

    /**
     * Validar formulario
     */
    final boolean validateLoginForm(String email, String password) {
        // Both checks run even after the first fails, so an empty email and an empty password mark
        // both fields at once.
        boolean result = false;
        try {

            result = true;
            // isEmpty also covers null; a non-empty string must match the whole EMAIL_ADDRESS
            // pattern.
            if (TextUtils.isEmpty(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                result = false;
                emailField.setError("Required.");
                Toast.makeText(getApplicationContext(), getString(R.string.ACTIVITY_INICIO_BAD_EMAIL), Toast.LENGTH_LONG).show();
            }
            if (TextUtils.isEmpty(password)) {
                result = false;
                passwordField.setError("Required.");
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en validateForm de Activity_inicio: " + e));
        }
        return result;
    }

    /**
     * Validar formulario
     */
    final boolean validateSignUpForm(String email, String password) {
        // Unlike validateLoginForm, this marks no field errors, and an empty password returns
        // false with no message; the caller checks that the two passwords match.
        boolean result = false;
        try {

            result = true;
            if (TextUtils.isEmpty(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                result = false;
                Toast.makeText(getApplicationContext(), getString(R.string.ACTIVITY_INICIO_BAD_EMAIL), Toast.LENGTH_LONG).show();
            }
            if (TextUtils.isEmpty(password)) {
                result = false;
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en validateForm de Activity_inicio: " + e));
        }
        return result;
    }

    /**
     * Desactiva los botones, para evitar multiclicks
     */
    private void disableButtons() {
        // Disables all six login controls together; enableButtons reverses it and runs in onCreate
        // after wiring and in LoginTask.onPostExecute.
        facebookLoginButton.setEnabled(false);
        twitterLoginButton.setEnabled(false);
        googleSignInButton.setEnabled(false);
        signInButton.setEnabled(false);
        forgotPasswordButton.setEnabled(false);
        signUpButton.setEnabled(false);
    }

    /**
     * Activa los botones
     */
    private void enableButtons() {
        facebookLoginButton.setEnabled(true);
        twitterLoginButton.setEnabled(true);
        googleSignInButton.setEnabled(true);
        signInButton.setEnabled(true);
        forgotPasswordButton.setEnabled(true);
        signUpButton.setEnabled(true);
    }

    /**
     * Hace el logging con el servidor
     */
    final void signInWithCredential() {
        //DEPENDIENDO DEL TIPO DE USUARIO LOGUEADO, HAREMOS LOS INSERTS/UPDATES EN SQL Y EN FIREBASE-DATABASE
        if (auth != null) {
            // Uses whatever credential the caller last stored: Facebook's onSuccess and the Google
            // branch of onActivityResult set it right before calling. After a successful sign-in
            // the bar stays up until LoginTask.onPostExecute hides it.
            try {
                AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
                auth.signInWithCredential(credential)
                        .addOnCompleteListener(Activity_Inicio.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                try {
                                    // The result is ignored once the activity is finishing or
                                    // destroyed.
                                    if (!(isFinishing() || isDestroyed())) {
                                        if (task.isSuccessful()) {
                                            //Establecer el provider id
                                            String uid = FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(1).getProviderId();
                                            SharedPreferences.Editor editor_ID = preferences.edit();
                                            editor_ID.putString(getResources().getString(R.string.PERFIL_USUARIO_PROVIDERID), uid);
                                            editor_ID.apply();
                                            // userId is not built here; the provider path set it
                                            // before calling, and LoginTask reads it.
                                            new LoginTask().execute();
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Error: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en signin_with_firebaseAuth (onComplete) en Activity_Inicio " + e));
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                Toast.makeText(getApplicationContext(), "Error: " + exception.toString(), Toast.LENGTH_LONG).show();

                            }
                        });
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en signin_with_firebaseAuth 1 en Activity_Inicio " + e));
            }
        } else {
            try {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                setup_FireBase();
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en signin_with_firebaseAuth 2 en Activity_Inicio " + e + " mprogressbar: " + progressBar + " mAuth: " + auth));
            }
        }

    }

    /**
     * Inicia sesion con email y password tras registro exitoso y asigna el preferences
     *
     * @param email    email del usuario
     * @param password password del usuario
     */
    private void signInOnSuccess(final String email, final String password) {
        try {
            if (auth != null) {
                // The same follow-up as the sign-in button's listener, reached after an account is
                // created: store the provider id, build userId from the email domain and uid, then
                // start LoginTask.
                AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
                auth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(Activity_Inicio.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                try {
                                    AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
                                    if (task.isSuccessful()) {
                                        //Establecer el provider id a email
                                        String uid = FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(1).getProviderId();
                                        SharedPreferences.Editor editor_ID = preferences.edit();
                                        editor_ID.putString(getResources().getString(R.string.PERFIL_USUARIO_PROVIDERID), uid);
                                        editor_ID.apply();
                                        String token_social = task.getResult().getUser().getUid();

                                        credential = EmailAuthProvider.getCredential(email, password);
                                        // With email "x@d" and uid "u1" this gives "d_u1", the
                                        // same format as the sign-in button path.
                                        userId = email.substring(email.indexOf('@') + 1) + "_" + token_social;
                                        new LoginTask().execute();
                                    } else {
                                        Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "Error: " + e, Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                Toast.makeText(getApplicationContext(), "Error: " + exception.toString(), Toast.LENGTH_LONG).show();
                            }
                        });
            } else {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                setup_FireBase();
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en signin_with_firebaseAuth 1 en Activity_Inicio " + e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_options; returning true shows the menu.
        getMenuInflater().inflate(R.menu.menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item id goes to AppUtils.handleOptionsItem, and the method always reports the item
        // handled.
        AppUtils.handleOptionsItem(id, this);
        return true;
    }


    @Override
    protected void onResume() {

        try {
            // Only the super call, with an exception from it logged instead of thrown.
            super.onResume();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en onResume de Activity_inicio: " + e));
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Disconnects only a client that exists and is connected; the field stays set, so
            // setup_google_sign_in reuses it later.
            if (googleApiClient != null && googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""), "Exception en onStop en Activity_Inicio " + e));
        }
    }

    /**
     * Metodo que maneja los resultados de cada provider, y recoge informacion del perfil
     *
     * @param requestCode codigo de la peticion
     * @param resultCode  codigo del resultado
     * @param data        intent con datos
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         * Cada sección del try-catch engloba cada boton-login posible, procesa el resultado
         * y establece un id a cada usuario. */
        try {
            /*Facebook callback manager*/
            super.onActivityResult(requestCode, resultCode, data);
            // Every result, whatever its request code, goes first to Facebook's callbackManager
            // (skipped when null) and then to the Twitter button, before the Google check below.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

            /*For twitter login*/
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);

            /*Manejo de resultado segun el codigo de resultado que hayamos asignado en cada escenario*/
            switch (requestCode) {

            /* Google login*/
                case 3:
                    /*Si el task es exitoso se prosigue con el inicio de sesion, si no se mestra un toast
                    * con el error*/
                    GoogleSignInResult result;
                    // Case 3 matches the request code from setup_google_sign_in; a null result or
                    // a status that is not a success shows the login-error toast.
                    if (Auth.GoogleSignInApi != null) {
                        result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        if (result != null && result.getStatus().isSuccess()) {

                            GoogleSignInAccount acct = result.getSignInAccount();
                            if (acct != null) {
                                // Account id 42 gives userId "googleplus_42"; the ID token
                                // requested in setup_google_sign_in becomes the Firebase
                                // credential, with null as the access token.
                                userId = "googleplus_" + acct.getId();
                                credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
                                signInWithCredential();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_INICIO_ERROR_LOGGIN), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_INICIO_ERROR_LOGGIN), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception here shows its text in a toast and is also logged.
            Toast.makeText(getApplicationContext(), "Error: " + e, Toast.LENGTH_LONG).show();
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en onActivityResult de Activity_inicio: " + e));
        }
    }

    /**
     * Guarda en las preferencias los datos de un perfil de tipo persona
     */
    private void inicializa_sharedpreferences_perfil_persona(Profile usuario) {
        // Adds person-only keys on top of those LoginTask already applied; the type key gets the
        // PERSONA integer resource. Each of the three profile writers applies its own editor and
        // removes nothing, so keys from an earlier login of another type stay in the file.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), usuario.sexo);
            editor.putInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), getResources().getInteger(R.integer.PERSONA));
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_FECHA_NACIMIENTO), usuario.fechaNacimiento);
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_PESO), usuario.peso);
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ALTURA), usuario.altura);
            editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), usuario.tieneMoto);
            editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), usuario.tieneCoche);
            editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), usuario.tieneCasa);
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_RAZA), usuario.raza);
            editor.apply();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en inicializa_sharedpreferences_perfil_persona de Activity_inicio: " + e));
        }
    }

    /**
     * Guarda en las preferencias los datos de un perfil de tipo grupo
     */
    private void inicializa_sharedpreferences_perfil_grupo(Profile usuario) {
        // Group profile: writes the age range, member count, stars and premium flag, with the
        // GRUPO integer as the type.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), usuario.sexo);
            editor.putInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), getResources().getInteger(R.integer.GRUPO));
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MENOR), usuario.edadMenor);
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), usuario.edadMayor);
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_CUANTOS_SON), usuario.cuantosSon);
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), usuario.estrellas);
            editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), usuario.esPremium);
            editor.apply();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en inicializa_sharedpreferences_perfil_grupo de Activity_inicio: " + e));
        }
    }

    /**
     * Guarda en las preferencias los datos de un perfil de tipo pareja
     */
    private void inicializa_sharedpreferences_perfil_pareja(Profile usuario) {
        // Couple profile: writes the age range and the moto, car and house flags, with the PAREJA
        // integer as the type.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(getResources().getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), getResources().getInteger(R.integer.PAREJA));
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), usuario.sexo);
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MENOR), usuario.edadMenor);
            editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_EDAD_MAYOR), usuario.edadMayor);
            editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_MOTO), usuario.tieneMoto);
            editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_COCHE), usuario.tieneCoche);
            editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_TIENE_CASA), usuario.tieneCasa);
            editor.apply();
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en inicializa_sharedpreferences_perfil_pareja de Activity_inicio: " + e));
        }
    }

    /**
     * Metodo que carga la informacion del usuario en el modelo
     */
    final class LoginTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Rebuilt on every performLogin call; it is kept in a field but used only within that
         * call.
         */
        private PerfilApi api;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, blocking repeat clicks until onPostExecute
            // enables the buttons again.
            AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
            disableButtons();
        }


        /**
         * Returns the code onPostExecute routes on: 1 when the profile was found and cached, 3
         * when there is no profile and checkDeviceId is true, 2 when it is false, and 0 when any
         * call or read throws.
         */
        private Integer performLogin() {
            //Si el usuario existe
            Integer toReturn = 0;
            // Builds the backend client with the Android HTTP transport and JSON factory.
            api = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                    .setRootUrl("https://backend.example/_ah/api/")
                    .build();

            try {
                // checkSocialAuthToken answers only through its comprobacion flag; the full
                // profile comes from a second call, getProfile.
                Profile comprobacion = api.checkSocialAuthToken(userId).execute();
                if (comprobacion.comprobacion) {
                    Profile usuario = api.getProfile(userId).execute();

                    //region SetSharedPreferences
                    SharedPreferences.Editor editor = preferences.edit();

                    // All shared keys go on one editor that is applied once below; an exception
                    // before that apply, such as a null latitud, leaves none of them saved.
                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_PAIS), usuario.pais);//Archivo de preferencias
                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_NICK), usuario.nick);
                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), usuario.tokenSocialauth);
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), usuario.orientacion);
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ESTRELLAS), usuario.estrellas);
                    editor.putString(getResources().getString(R.string.PERFIL_USUARIO_QUIERO_DEJAR_CLARO), usuario.quieroDejarClaroQue);
                    editor.putFloat(getResources().getString(R.string.PERFIL_USUARIO_LATITUD), usuario.latitud.floatValue());
                    editor.putFloat(getResources().getString(R.string.PERFIL_USUARIO_LONGITUD), usuario.longitud.floatValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_ES_PREMIUM), usuario.esPremium);

                    // fotosPrivadas needs at least twelve entries, indices 0 to 11; a shorter list
                    // throws, nothing is saved and the result stays 0.
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_0), usuario.fotosPrivadas.get(0).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_1), usuario.fotosPrivadas.get(1).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_2), usuario.fotosPrivadas.get(2).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_3), usuario.fotosPrivadas.get(3).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_4), usuario.fotosPrivadas.get(4).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_5), usuario.fotosPrivadas.get(5).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_6), usuario.fotosPrivadas.get(6).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_7), usuario.fotosPrivadas.get(7).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_8), usuario.fotosPrivadas.get(8).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_9), usuario.fotosPrivadas.get(9).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_10), usuario.fotosPrivadas.get(10).booleanValue());
                    editor.putBoolean(getResources().getString(R.string.PERFIL_USUARIO_FOTO_PRIVADA_11), usuario.fotosPrivadas.get(11).booleanValue());

                    Calendar calendar = Calendar.getInstance();
                    // The last-connection time saved is the device clock in epoch milliseconds at
                    // this point of the login.
                    long conexionTime = calendar.getTimeInMillis();
                    editor.putLong(getResources().getString(R.string.PERFIL_USUARIO_ULTIMA_CONEXION), conexionTime);

                    editor.apply();

                    // tipoPerfil 1, 2 and 3 pick the person, group and couple writers; any other
                    // value adds no type-specific keys but still returns 1, while a null
                    // tipoPerfil throws and returns 0.
                    switch (usuario.tipoPerfil.intValue()) {
                        case 1:
                    /*Usuario de tipo Persona*/
                            inicializa_sharedpreferences_perfil_persona(usuario);
                            break;
                        case 2:
                    /*Usuario de tipo Grupo*/
                            inicializa_sharedpreferences_perfil_grupo(usuario);
                            break;
                        case 3:
                    /*Usuario de tipo Pareja*/
                            inicializa_sharedpreferences_perfil_pareja(usuario);
                            break;
                    }
                    //endregion


                    /*Registra los tokens en el servicio de firebase*/
                new MyFirebaseInstanceIdService();
                    // Hands the profile's social-auth and FCM tokens to the service's static
                    // setter; toReturn becomes 1 only after this call returns.
                    MyFirebaseInstanceIdService.setSocialAuthToken(usuario.tokenSocialauth, usuario.tokenFCM);
                    toReturn = 1;

                /*Cambiar a la actividad principal*/
                } else {
                    // The device's ANDROID_ID is checked with the backend; its comprobacion flag
                    // picks between result 3 and result 2.
                    Profile deviceId = api.checkDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).execute();
                    if (deviceId.comprobacion) {
                        toReturn = 3;
                    } else {
                        toReturn = 2;
                    }
                }
            } catch (Exception e) {
                // Every branch sets toReturn only as its last step, so any exception leaves it at
                // 0.
                new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en AsyncTask_login de Activity_inicio: " + e));
            }
            return toReturn;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a worker thread and reads userId, preferences and resources from the outer
            // activity.
            return performLogin();
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // Runs on the UI thread: hides the progress bar, re-enables the buttons, then
                // routes on the code.
                AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
                enableButtons();
                switch (result) {
            /*Login exitoso*/
                    case 1:
                        // Result 1: the cached profile is in place, so the main screen opens and
                        // this one closes.
                        Intent intent_principal = new Intent(Activity_Inicio.this, Activity_Principal.class);
                        intent_principal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent_principal);
                        finish();
                        break;
            /*Cuenta bloqueada por multiples logins simultaneos*/
                    case 2:
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ACTIVITY_INICIO_ERROR_DEVICE_ID), Toast.LENGTH_LONG).show();
                        // The BLOQUEO_ANTI_DDOS counter starts at 5 when absent and drops by one
                        // on each result 2, so 5 is saved as 4. When it reaches 0 it is not saved.
                        // The activity finishes in both cases.
                        int bloqueo = preferences.getInt("BLOQUEO_ANTI_DDOS", 5);
                        bloqueo--;

                        if (bloqueo == 0) {
                            finish();
                        } else {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("BLOQUEO_ANTI_DDOS", bloqueo);
                            editor.apply();
                        }
                        enableButtons();
                        finish();
                        break;
            /*Usuario que no se ha registrado como persona, grupo o pareja*/
                    case 3:
                        Intent intent_tipo_perfil = new Intent(Activity_Inicio.this, Activity_Tipo_Perfil.class);
                        intent_tipo_perfil.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle b = new Bundle();
                        // The extra uses the TOKEN_SOCIALAUTH resource as its key but holds userId
                        // as built by the provider path.
                        b.putString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), userId);
                        intent_tipo_perfil.putExtras(b); //Envias el "token" del usuario a la otra actividad para acabar de rellenar el perfil
                        startActivity(intent_tipo_perfil);
                        finish();
                        break;
            /*Error al comprobar o cargar el perfil*/
                    case 0:
                        // Result 0 only shows a generic toast; the user stays on this screen with
                        // the buttons enabled again.
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en AsyncTask_login de Activity_inicio: " + e));
            }
        }
    }

    /**
     * Tarea que obtiene del servidor las claves de Twitter y lo inicializa
     */
    private final class TwitterConfigTask extends AsyncTask<Void, Void, ConsumerSecrets> {

        /**
         * Secrets client, built inside fetchTwitterConfig on the worker thread.
         */
        private SecretsApi api;

        @Override
        protected void onPreExecute() {
            // Sets the Twitter button's callback on the UI thread before the background fetch
            // starts.
            setup_twitter_sign_in();
        }

        private ConsumerSecrets fetchTwitterConfig() {
            // Uses the same backend root and transport setup as LoginTask's profile client.
            api = new SecretsApi.SecretsApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                    .setRootUrl("https://backend.example/_ah/api/")
                    .build();
            ConsumerSecrets resultado = null;

            try {
                // Asks the backend for the consumer key pair chosen by the APP integer resource;
                // an IOException is logged and null is returned.
                resultado = api.getSecrets(Integer.valueOf(getResources().getInteger(R.integer.APP))).execute();
            } catch (IOException e) {
                new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en AsyncTask_inicializa_Twitter de Activity_inicio: " + e));
            }

            return resultado;
        }

        @Override
        protected ConsumerSecrets doInBackground(Void... params) {
            return fetchTwitterConfig();
        }

        @Override
        protected void onPostExecute(ConsumerSecrets result) {
            // A null result means this task initializes nothing.
            if (result != null) {
                try {
                    // Builds the auth config from the fetched key pair and starts the Twitter SDK
                    // with the application context.
                    TwitterAuthConfig authConfig = new TwitterAuthConfig(result.consumerKey, result.consumerSecret);
                    TwitterConfig.Builder builder = new TwitterConfig.Builder(getApplicationContext());
                    builder.twitterAuthConfig(authConfig);
                    Twitter.initialize(builder.build());
                } catch (Exception e) {
                    new AppUtils.ErrorLogTask().execute(new Pair("", "Exception en AsyncTask_inicializa_Twitter de Activity_inicio: " + e));
                }
            }

        }
    }
}

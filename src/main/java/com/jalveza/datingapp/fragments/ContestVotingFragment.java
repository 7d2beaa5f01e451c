/*
 * Runs a contest voting screen that shows one participant photo at a time and sends the user's
 * score for it. onCreateView reads the user's stored profile and either starts FetchProfilesTask
 * or shows a "no participants" message. A non-empty fetch result becomes the profile batch, and
 * muestra_foto loads the photo at currentIndex from Firebase Storage into the image view through
 * Picasso. Each scoring tap disables the four buttons, sends a VoteInfo through SendVoteTask and
 * calls showNextPhoto, which moves to the next profile or fetches a new batch. The buttons are
 * enabled again only once the next bitmap has loaded.
 */
package com.jalveza.datingapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b.a.a.contest.ContestApi;
import com.b.a.a.contest.model.VoteInfo;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.calnonex.api.model.SearchFilter;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public final class ContestVotingFragment extends Fragment {

    /**
     * Position in profiles of the photo on screen. It is reset to 0 for each new batch and
     * advanced only by showNextPhoto. The vote listeners read it to name the profile being voted
     * on.
     */
    private int currentIndex;
    /**
     * Holds the current batch. Each non-empty fetch result replaces it, and it stays null until
     * the first such result arrives.
     */
    private ArrayList<Profile> profiles;
    /**
     * User profile preferences, assigned in onCreateView. Both buildSearchRequest and the vote
     * listeners read from it, so it must be set before either runs.
     */
    private SharedPreferences prefs;
    private ImageView voteBadButton;
    private ImageView voteRegularBadButton;
    private ImageView voteRegularGoodButton;
    private ImageView voteGoodButton;
    private TextView nickText;
    private ImageView expandedImage;
    private FirebaseStorage storage;
    private ProgressBar progressBar;
    /**
     * Inflated layout, kept so the fetch task can find the empty-state text view after
     * onCreateView has returned.
     */
    private ViewGroup rootView;

    /**
     * Fetches one batch of contest profiles off the main thread and then either starts showing
     * photos or switches the screen to its empty state. A new instance is created for every fetch,
     * because an AsyncTask can run only once.
     */
    private final class FetchProfilesTask extends AsyncTask<SearchFilter, Void, ArrayList<Profile>> {

        /**
         * Built lazily on first use. Because each task instance runs once, the client is in
         * practice built again for every fetch.
         */
        private PerfilApi apiService;

        private FetchProfilesTask() {
        }

        /**
         * Uses only the first filter passed in. Any exception from building the client or making
         * the call is swallowed, and the empty list is returned instead, so the caller sees "no
         * profiles" rather than an error.
         */
        private ArrayList<Profile> fetchProfiles(SearchFilter... searchFilters) {
            ArrayList<Profile> profileList = new ArrayList<>();
            List<Profile> items;

            try {
                if (apiService == null) {
                    PerfilApi.ApiBuilder builder = new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(),
                            new AndroidJsonFactory());
                    apiService = builder.setRootUrl("https://api-backend.example/_ah/api/").build();
                }

                // This is a blocking network call, which is acceptable here only because it runs
                // on the AsyncTask background thread.
                items = apiService.searchPersonsContest(searchFilters[0]).execute().items;
            } catch (Exception e) {
                //en caso de crash devolvemos el array vacío
                items = profileList;
            }

            return (ArrayList<Profile>) items;
        }

        @Override
        protected ArrayList<Profile> doInBackground(SearchFilter... searchFilters) {
            return fetchProfiles(searchFilters);
        }

        @Override
        protected void onPostExecute(ArrayList<Profile> result) {
            try {
                // When this guard fails, no view is touched, but the finally block still hides the
                // progress bar.
                if (j() != null && !j().isFinishing()) {
                    super.onPostExecute(result);

                    // A null or empty result falls through to the empty state, so a failed request
                    // and a contest with no participants look the same to the user.
                    if (result != null && result.size() > 0) {
                        profiles = result;
                        // Starts the new batch from its first entry. showNextPhoto only fetches
                        // after the last entry of the previous batch has been used.
                        currentIndex = 0;
                        muestra_foto();
                    } else {
                        // Typeface or text-view failures are only logged, so the empty background
                        // and the hidden controls below are still applied.
                        try {
                            Typeface typeface = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
                            TextView noProfilesText = rootView.findViewById(R.id.Fragment_contest_votacion_TextView_ningun_perfil);
                            noProfilesText.setVisibility(View.VISIBLE);
                            noProfilesText.setTypeface(typeface);
                            noProfilesText.setText(getResources().getString(R.string.FRAGMENT_CONTEST_VOTACION_INSUFICIENTES_PERFILES));
                        } catch (Exception e) {
                            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en pinta_no_hay_perfiles de Activity_Principal: " + e));
                        }
                        showEmptyBackground();
                        // Hides every voting control so nothing can be tapped while there is no
                        // profile to vote on.
                        voteBadButton.setVisibility(View.INVISIBLE);
                        voteRegularBadButton.setVisibility(View.INVISIBLE);
                        voteRegularGoodButton.setVisibility(View.INVISIBLE);
                        voteGoodButton.setVisibility(View.INVISIBLE);
                        nickText.setVisibility(View.INVISIBLE);
                        expandedImage.setVisibility(View.INVISIBLE);
                    }
                }
            }
            catch (WindowManager.BadTokenException e){
                // Caught separately from other exceptions only so the log message names it. Both
                // handlers just log the error.
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "BadTokenException en AsyncTask_buscar_personas_para_contest (onPostExecute) de fragment_contest_votacion " + e));
            }
            catch (Exception e) {
                new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en AsyncTask_buscar_personas_para_contest (onPostExecute) de fragment_contest_votacion " + e));
            } finally {
                // The progress bar is hidden on every path, including the error paths.
                AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Paired with the finally block in onPostExecute, so the bar is visible only while a
            // fetch is in flight.
            AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
        }
    }

    /**
     * Hides the current photo and nick, then either moves to the next profile or, at the end of
     * the batch, requests a new batch with a freshly built filter.
     */
    private void showNextPhoto() {
        try {
            AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
            expandedImage.setVisibility(View.INVISIBLE);
            nickText.setVisibility(View.INVISIBLE);

            // Example: with 3 profiles and currentIndex 1, the check is 3 > 2, so the index
            // becomes 2. At index 2 the check is 3 > 3, which is false, so a new batch is fetched.
            if (profiles.size() > currentIndex + 1) {
                currentIndex++;
                muestra_foto();
            } else {
                new FetchProfilesTask().execute(buildSearchRequest());
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en muestra_siguiente_foto de fragment_contest_votacion " + e));
        }
    }

    /**
     * Sends one vote and ignores the outcome. The screen does not wait for it, since showNextPhoto
     * is called right after execute.
     */
    private final class SendVoteTask extends AsyncTask<VoteInfo, Void, Void> {
        private ContestApi apiService;

        private SendVoteTask() {
        }

        /**
         * Sends only the first VoteInfo it is given. Any error is discarded, so a vote that fails
         * to send is not retried or reported.
         */
        private Void send_voto(VoteInfo... voteInfos) {
            try {
                if (apiService == null) {
                    ContestApi.Builder builder = new ContestApi.Builder(AndroidHttp.newCompatibleTransport(),
                            new AndroidJsonFactory());
                    apiService = builder.setRootUrl("https://api-backend.example/_ah/api/").build();
                }

                apiService.setVotacion(voteInfos[0]).execute();
            } catch (Exception e) {
                // Ignoramos este error y continuamos.
            }

            return null;
        }

        @Override
        protected Void doInBackground(VoteInfo... infos) {
            return send_voto(infos);
        }

        @Override
        protected void onPostExecute(Void result) {
            //Aquí no hacemos nada
        }

        @Override
        protected void onPreExecute() {
            //Aquí no hacemos nada
        }
    }

    /**
     * Resolves the Storage download URL for the current profile's first photo and hands it to
     * Picasso. The ready, failed and error outcomes all lead either to showing the photo or to
     * skipping to the next profile.
     */
    private void muestra_foto() {
        try {
            try {
                // The object path comes from AppUtils.getPhotoStoragePath, using the profile's
                // token and index 0, resolved under the bucket named in the R.string.my_bucket
                // resource.
                StorageReference photoReference = storage.getReferenceFromUrl(getResources().getString(R.string.my_bucket)).child(AppUtils.getPhotoStoragePath(profiles.get(currentIndex).tokenSocialauth, 0));
                // The only place the vote buttons are re-enabled. Until onBitmapLoaded runs, no
                // score can be sent for the photo.
                Target target = new Target() {
                    @Override
                    public final void onPrepareLoad() {
                        AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
                    }

                    @Override
                    public final void onBitmapLoaded(Bitmap bitmap) {
                        expandedImage.setImageBitmap(bitmap);
                        voteBadButton.setEnabled(true);
                        voteRegularBadButton.setEnabled(true);
                        voteRegularGoodButton.setEnabled(true);
                        voteGoodButton.setEnabled(true);
                        expandedImage.setVisibility(View.VISIBLE);
                        AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
                        nickText.setVisibility(View.VISIBLE);
                        // The vote listeners later read this text back as nickDelVotado, so it
                        // must match the profile at currentIndex.
                        nickText.setText(profiles.get(currentIndex).nick);
                        nickText.invalidate();
                    }

                    @Override
                    public final void onBitmapFailed() {
                        // A photo that cannot be decoded is skipped, and the user never sees that
                        // profile.
                        showNextPhoto();
                    }
                };

                // Picasso keeps only a weak reference to a Target. Storing it as the view's tag
                // keeps it from being garbage-collected before the bitmap arrives.
                expandedImage.setTag(target);
                // The URL lookup is asynchronous, and both of its listeners run later on the main
                // thread. A failed lookup skips the profile, just like a failed load.
                photoReference.getDownloadUrl().addOnSuccessListener((Uri downloadUrl) -> {
                    try {
                        // The same primary_light placeholder is used both while loading and on
                        // error. The image is center-cropped to a square whose side is the
                        // tamaño_foto_grid_perfiles dimension.
                        Picasso.with(getContext()).load(downloadUrl).placeholder(AppUtils.createPlaceholderDrawable(getContext(), android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary_light))).error(AppUtils.createPlaceholderDrawable(getContext(), android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary_light))).centerCrop().resize(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles), getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles)).into(target);
                    } catch (Exception e) {
                        /*En caso de fallo con Picasso (foto con CMYK o simplemente ruta vacía o, incluso,
                         * una foto demasiado grande) lo ignoramos y mostramos la siguiente foto.
                         */
                        showNextPhoto();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showNextPhoto();
                    }
                });
            } catch (RejectedExecutionException e) {
                // Pauses the main thread for 500 ms and then returns. No photo is requested again
                // from this path.
                try {
                    Thread.sleep(500);
                } catch (Exception e1) {
                    //Ignoramos
                }
            }
        } catch (Exception e) {
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en muestra_foto de fragment_contest_votacion " + e));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_contest_votacion, viewGroup, false);

        try {
            // Any exception from here to the end of the listener setup is caught once at the
            // bottom. Steps after the failing one are then skipped, which can leave the buttons
            // without icons or listeners.
            prefs = j().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
            progressBar = rootView.findViewById(R.id.mProgressBar);
            expandedImage = rootView.findViewById(R.id.Fragment_contest_votacion_ImageView_expanded_image);
            voteBadButton = rootView.findViewById(R.id.Fragment_contest_votacion_ImageView_votar_mal);
            voteRegularBadButton = rootView.findViewById(R.id.Fragment_contest_votacion_ImageView_votar_regular_mal);
            voteRegularGoodButton = rootView.findViewById(R.id.Fragment_contest_votacion_ImageView_votar_regular_bien);
            voteGoodButton = rootView.findViewById(R.id.Fragment_contest_votacion_ImageView_votar_bien);
            nickText = rootView.findViewById(R.id.Fragment_contest_votacion_TextView_nick);

            // Participants are fetched unless the stored profile type is PAREJA and the stored
            // orientation is HETERO. Both preferences default to 1 when missing, so an unset type
            // still triggers a fetch.
            if (prefs.getInt(getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) != getResources().getInteger(R.integer.PAREJA)) {
                // The task's onPostExecute runs on the main thread only after onCreateView
                // returns. So storage and the listeners below are already set by the time it uses
                // them.
                new FetchProfilesTask().execute(buildSearchRequest());
            } else {
                // Pareja hetero: no se muestran participantes
                if (prefs.getLong(getString(R.string.PERFIL_USUARIO_ORIENTACION), 1) != getResources().getInteger(R.integer.HETERO)) {
                    new FetchProfilesTask().execute(buildSearchRequest());
                } else {
                    // This branch is reached only for a PAREJA type with a HETERO orientation. It
                    // shows the same empty layout as an empty fetch, but with the no-participants
                    // text.
                    try {
                        Typeface typeface = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
                        TextView noProfilesText = rootView.findViewById(R.id.Fragment_contest_votacion_TextView_ningun_perfil);
                        noProfilesText.setVisibility(View.VISIBLE);
                        noProfilesText.setTypeface(typeface);
                        noProfilesText.setText(getResources().getString(R.string.FRAGMENT_CONTEST_RANKING_NO_PARTICIPANTES));
                    } catch (Exception e) {
                        new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en pinta_no_hay_perfiles de Activity_Principal: " + e));
                    }
                    showEmptyBackground();
                    voteBadButton.setVisibility(View.INVISIBLE);
                    voteRegularBadButton.setVisibility(View.INVISIBLE);
                    voteRegularGoodButton.setVisibility(View.INVISIBLE);
                    voteGoodButton.setVisibility(View.INVISIBLE);
                    nickText.setVisibility(View.INVISIBLE);
                    expandedImage.setVisibility(View.INVISIBLE);
                }
            }

            // Four mood icons, from worst to best, that match the four scoring buttons and their
            // color resources.
            IconicsDrawable voteBadIcon = new IconicsDrawable(getContext())
                    .icon(GoogleMaterial.Icon.gmd_mood_bad)
                    .color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.votar_mal));
            IconicsDrawable voteRegularBadIcon = new IconicsDrawable(getContext())
                    .icon(GoogleMaterial.Icon.gmd_sentiment_neutral)
                    .color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.votar_regular_mal));
            IconicsDrawable voteRegularGoodIcon = new IconicsDrawable(getContext())
                    .icon(GoogleMaterial.Icon.gmd_sentiment_satisfied)
                    .color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.votar_regular_bien));
            IconicsDrawable voteGoodIcon = new IconicsDrawable(getContext())
                    .icon(GoogleMaterial.Icon.gmd_mood)
                    .color(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.votar_bien));

            voteBadButton.setImageDrawable(voteBadIcon);
            voteRegularBadButton.setImageDrawable(voteRegularBadIcon);
            voteRegularGoodButton.setImageDrawable(voteRegularGoodIcon);
            voteGoodButton.setImageDrawable(voteGoodIcon);

            // The buttons start disabled and are enabled only by a successful bitmap load in
            // muestra_foto.
            voteBadButton.setEnabled(false);
            voteRegularBadButton.setEnabled(false);
            voteRegularGoodButton.setEnabled(false);
            voteGoodButton.setEnabled(false);

            // On API 24 and later, each button gets the theme's borderless ripple as its
            // background and is made clickable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                TypedValue outValue = new TypedValue();
                j().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
                voteBadButton.setBackgroundResource(outValue.resourceId);
                voteBadButton.setClickable(true);
                voteRegularBadButton.setBackgroundResource(outValue.resourceId);
                voteRegularBadButton.setClickable(true);
                voteRegularGoodButton.setBackgroundResource(outValue.resourceId);
                voteRegularGoodButton.setClickable(true);
                voteGoodButton.setBackgroundResource(outValue.resourceId);
                voteGoodButton.setClickable(true);
            }

            Typeface typeface = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
            nickText.setTypeface(typeface);
            // Needed by muestra_foto, which first runs after the initial fetch completes.
            storage = FirebaseStorage.getInstance();

            // Each scoring listener disables all four buttons first, so a second tap cannot send
            // another vote before the next photo has loaded.
            voteRegularBadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    voteBadButton.setEnabled(false);
                    voteRegularBadButton.setEnabled(false);
                    voteRegularGoodButton.setEnabled(false);
                    voteGoodButton.setEnabled(false);

                    VoteInfo voteInfo = new VoteInfo();
                    // Missing orientation and sex default to 0 here, while buildSearchRequest
                    // defaults them to 1.
                    voteInfo.orientacion = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), 0);
                    voteInfo.sexo = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), 0);
                    voteInfo.pais = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_PAIS), "");
                    voteInfo.nickDelVotado = nickText.getText().toString();
                    // Scores used by the listeners: 1 for this button, 3 for voteRegularGoodButton
                    // and 6 for voteGoodButton.
                    voteInfo.puntuacion = 1L;
                    // currentIndex still points to the profile being voted on here, because
                    // showNextPhoto, which advances it, is called after the vote is built.
                    voteInfo.tokenSocialuthDelVotado = profiles.get(currentIndex).tokenSocialauth;
                    // The vote is queued before showNextPhoto runs, so VoteInfo has already
                    // captured this profile's token before currentIndex moves.
                    new SendVoteTask().execute(voteInfo);
                    showNextPhoto();
                }
            });

            voteRegularGoodButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    voteBadButton.setEnabled(false);
                    voteRegularBadButton.setEnabled(false);
                    voteRegularGoodButton.setEnabled(false);
                    voteGoodButton.setEnabled(false);

                    VoteInfo voteInfo = new VoteInfo();
                    voteInfo.orientacion = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), 0);
                    voteInfo.sexo = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), 0);
                    voteInfo.pais = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_PAIS), "");
                    voteInfo.nickDelVotado = nickText.getText().toString();
                    // Scores 3.
                    voteInfo.puntuacion = 3L;
                    voteInfo.tokenSocialuthDelVotado = profiles.get(currentIndex).tokenSocialauth;
                    new SendVoteTask().execute(voteInfo);
                    showNextPhoto();
                }
            });

            voteGoodButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    voteBadButton.setEnabled(false);
                    voteRegularBadButton.setEnabled(false);
                    voteRegularGoodButton.setEnabled(false);
                    voteGoodButton.setEnabled(false);

                    VoteInfo voteInfo = new VoteInfo();
                    voteInfo.orientacion = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), 0);
                    voteInfo.sexo = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), 0);
                    voteInfo.pais = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_PAIS), "");
                    voteInfo.nickDelVotado = nickText.getText().toString();
                    // Scores 6, the highest of the scores sent.
                    voteInfo.puntuacion = 6L;
                    voteInfo.tokenSocialuthDelVotado = profiles.get(currentIndex).tokenSocialauth;
                    new SendVoteTask().execute(voteInfo);
                    showNextPhoto();
                }
            });

            // Disables the buttons and advances like the other three, but builds and sends no
            // VoteInfo.
            voteBadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    voteBadButton.setEnabled(false);
                    voteRegularBadButton.setEnabled(false);
                    voteRegularGoodButton.setEnabled(false);
                    voteGoodButton.setEnabled(false);
                    showNextPhoto();
                }
            });
        } catch (Exception e) {
            // Logged only. The inflated view is still returned, so the screen appears even if part
            // of its setup failed.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreateView en fragment_contest_votacion: " + e));
        }

        return rootView;
    }

    /**
     * Builds the search filter from the stored profile. Every filter field is read from prefs, so
     * the user's current preferences apply to each new batch.
     */
    private SearchFilter buildSearchRequest() {
        SearchFilter searchFilter = new SearchFilter();

        try {
            searchFilter.tokenSocialAuth = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), "");
            // Missing orientation and sex default to 1, as do the checks in onCreateView.
            searchFilter.miOrientacion = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), 1);
            searchFilter.miSexo = prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), 1);
            String pais = prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_PAIS), "");

            // When the country is empty, it is looked up again under the key returned by
            // getString(R.string.PERFIL_USUARIO_PAIS).
            if (pais.equals("")) {
                pais = prefs.getString(getString(R.string.PERFIL_USUARIO_PAIS), "");
            }

            searchFilter.pais = pais;

        } catch (Exception e) {
            // If an exception occurs partway, the filter is returned with only the fields set
            // before it, and the rest left at their defaults.
            new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en crea_BeanBusqueda de Fragment_contest_votacion: " + e));
        }

        return searchFilter;
    }

    /**
     * Shows a greyed "very dissatisfied" icon behind the image view as the empty-state picture. It
     * does nothing when j() returns null.
     */
    private void showEmptyBackground() {
        if (j() != null) {
            Drawable originalDrawable = new IconicsDrawable(j())
                    .icon(GoogleMaterial.Icon.gmd_sentiment_very_dissatisfied)
                    .color(android.support.v4.content.ContextCompat.getColor(j(), R.color.gris_transparente));
            expandedImage.setBackground(originalDrawable);
        }
    }
}

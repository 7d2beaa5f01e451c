/*
 * Shows a contest podium of up to three winners for each of two rankings, A and B. onCreateView
 * inflates the layout, binds each view to a field, and sets fonts and default texts. It then
 * starts WinnersATask and, depending on the stored orientation, WinnersBTask, each with a VoteInfo
 * request built from the profile preferences. Each task fetches its winner list from the
 * ContestApi backend in doInBackground, then fills the gold, silver and bronze slots of its side
 * in list order on the main thread. For each photo it resolves the download URL in Firebase
 * Storage before Picasso loads it. Both tasks read the view fields set in onCreateView, so those
 * views must be bound before either task posts results.
 */
package com.jalveza.datingapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b.a.a.contest.ContestApi;
import com.b.a.a.contest.model.VoteInfo;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Every field is assigned in onCreateView and then read by the callbacks of the inner tasks.
 */
public final class ContestWinnersFragment extends Fragment {
	/**
	 * Views for both podiums: suffix A belongs to ranking A and B to ranking B, and each of gold,
	 * silver and bronze has a photo, a laurel and a star. The tasks set a laurel and a star to
	 * VISIBLE only when the matching place is filled.
	 */
	private ImageView 			bronzePhotoA, bronzePhotoB, goldPhotoA, goldPhotoB,
			laurelBronzeA, laurelBronzeB, laurelGoldA, laurelGoldB,
			silverPhotoA, silverPhotoB, laurelSilverA, laurelSilverB,
			starBronzeA, starBronzeB, starGoldA, starGoldB,
			starSilverA, starSilverB;
	/**
	 * Shown by WinnersATask before its request and hidden after its results are drawn;
	 * WinnersBTask never touches it.
	 */
	private ProgressBar				   progressBar;
	/**
	 * Profile preferences, opened in onCreateView before either request is built; buildRequest and
	 * the orientation check both read from it.
	 */
	private SharedPreferences			prefs;
	/**
	 * Obtained first in onCreateView and used by both tasks to resolve photo references against
	 * the bucket URL from R.string.my_bucket.
	 */
	private FirebaseStorage storage;
	/**
	 * Nick, prize and no-ranking labels for both rankings, plus the title. The no-ranking labels
	 * get their text in onCreateView and are made VISIBLE by a task only when its ranking draws no
	 * winner.
	 */
	private TextView				nickBronzeA, nickBronzeB, nickGoldA, nickGoldB,
			nickSilverA, nickSilverB,
			noRankingA, noRankingB,
			prizeBronzeA, prizeBronzeB, prizeGoldA, prizeGoldB,
			prizeSilverA, prizeSilverB, titleView;
	/**
	 * Returned from onCreateView even when setup throws, because every failure is caught and
	 * logged rather than rethrown.
	 */
	private ViewGroup				   rootView;


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = (ViewGroup)inflater.inflate(R.layout.fragment_contest_winners, container, false);
		try {
			// If getInstance throws, the outer catch logs it, no views are bound, no task starts
			// and the bare inflated layout is returned.
			this.storage = FirebaseStorage.getInstance();
			// Each setup step has its own try, so a failure in one is logged and the next still
			// runs. A view left null here surfaces later as an exception in the typeface or text
			// steps.
			try {
				this.laurelGoldA = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_laurel_oro_a));
				this.laurelSilverA = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_laurel_plata_a));
				this.laurelBronzeA = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_laurel_bronce_a));
				this.laurelGoldB = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_laurel_oro_b));
				this.laurelSilverB = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_laurel_plata_b));
				this.laurelBronzeB = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_laurel_bronce_b));
				this.goldPhotoA = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_oro_a));
				this.silverPhotoA = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_plata_a));
				this.bronzePhotoA = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_bronce_a));
				this.goldPhotoB = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_oro_b));
				this.silverPhotoB = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_plata_b));
				this.bronzePhotoB = ((ImageView) this.rootView.findViewById(R.id.fragment_contest_winners_bronce_b));
				this.nickGoldA = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_nick_oro_a));
				this.nickSilverA = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_nick_plata_a));
				this.nickBronzeA = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_nick_bronce_a));
				this.nickGoldB = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_nick_oro_b));
				this.nickSilverB = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_nick_plata_b));
				this.nickBronzeB = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_nick_bronce_b));
				this.noRankingA = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_no_ranking_a));
				this.noRankingB = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_no_ranking_b));
				this.progressBar = ((ProgressBar) this.rootView.findViewById(R.id.mProgressBar));
				this.starGoldA = ((ImageView) this.rootView.findViewById(R.id.Fragment_contest_winners_AppCompatImageView_estrella_oro_a));
				this.starSilverA = ((ImageView) this.rootView.findViewById(R.id.Fragment_contest_winners_AppCompatImageView_estrella_plata_a));
				this.starBronzeA = ((ImageView) this.rootView.findViewById(R.id.Fragment_contest_winners_AppCompatImageView_estrella_bronce_a));
				this.starGoldB = ((ImageView) this.rootView.findViewById(R.id.Fragment_contest_winners_AppCompatImageView_estrella_oro_b));
				this.starSilverB = ((ImageView) this.rootView.findViewById(R.id.Fragment_contest_winners_AppCompatImageView_estrella_plata_b));
				this.starBronzeB = ((ImageView) this.rootView.findViewById(R.id.Fragment_contest_winners_AppCompatImageView_estrella_bronce_b));
				this.prizeGoldA = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_gano_oro_a));
				this.prizeSilverA = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_gano_plata_a));
				this.prizeBronzeA = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_gano_bronce_a));
				this.prizeGoldB = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_gano_oro_b));
				this.prizeSilverB = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_gano_plata_b));
				this.prizeBronzeB = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_TextView_gano_bronce_b));
				// One drawable tinted with R.color.accent is built once and shared by all six star
				// views.
				IconicsDrawable estrella = new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_star).color(ContextCompat.getColor(getContext(), R.color.accent));
				this.starGoldA.setImageDrawable(estrella);
				this.starSilverA.setImageDrawable(estrella);
				this.starBronzeA.setImageDrawable(estrella);
				this.starGoldB.setImageDrawable(estrella);
				this.starSilverB.setImageDrawable(estrella);
				this.starBronzeB.setImageDrawable(estrella);
				this.titleView = ((TextView) this.rootView.findViewById(R.id.Fragment_contest_winners_titulo));
			} catch (Exception e) {
				new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_Views en fragment_contest_winners: " + e));
			}
			// Fonts are loaded from the app's assets. If a lookup above left a view null, the
			// first null view throws here and the remaining typefaces in this block are skipped.
			try {
				Typeface roboto_bold = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Bold.ttf");
				Typeface roboto_light = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
				this.titleView.setTypeface(roboto_bold);
				this.noRankingA.setTypeface(roboto_light);
				this.noRankingB.setTypeface(roboto_light);
				this.nickGoldA.setTypeface(roboto_bold);
				this.nickSilverA.setTypeface(roboto_bold);
				this.nickBronzeA.setTypeface(roboto_bold);
				this.nickGoldB.setTypeface(roboto_bold);
				this.nickSilverB.setTypeface(roboto_bold);
				this.nickBronzeB.setTypeface(roboto_bold);
				this.prizeGoldA.setTypeface(roboto_light);
				this.prizeSilverA.setTypeface(roboto_light);
				this.prizeBronzeA.setTypeface(roboto_light);
				this.prizeGoldB.setTypeface(roboto_light);
				this.prizeSilverB.setTypeface(roboto_light);
				this.prizeBronzeB.setTypeface(roboto_light);
			} catch (Exception e) {
				new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en setup_Typefaces en fragment_contest_winners: " + e));
			}
			// The preferences file name comes from a string resource.
			this.prefs = j().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
			// These setText calls sit directly in the outer try. A null title or no-ranking view
			// here aborts the rest of onCreateView, so neither task is started.
			this.titleView.setText(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_TITULO));
			this.noRankingA.setText(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_NO_WINNERS));
			this.noRankingB.setText(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_NO_WINNERS));
			(new WinnersATask()).execute(new VoteInfo[] { buildRequest() });
			// Ranking B is requested only when the stored orientation is HETERO or GAY_ACTIVO. A
			// missing value reads as 1 (HETERO) here, so a profile without an orientation still
			// asks for it.
			if (this.prefs.getLong(getString(R.string.PERFIL_USUARIO_ORIENTACION), 1) == getResources().getInteger(R.integer.HETERO) || this.prefs.getLong(getString(R.string.PERFIL_USUARIO_ORIENTACION), 1) == getResources().getInteger(R.integer.GAY_ACTIVO)) {
				(new WinnersBTask()).execute(new VoteInfo[] { buildRequest() });
			}
		} catch (Exception e) {
			// Errors go through AppUtils.ErrorLogTask, so the fragment still returns and shows its
			// layout.
			new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreateView  en fragment_contest_winners: " + e));
		}
		return this.rootView;
	}

	// Request carrying the user's orientation, sex and country from the profile preferences
	private VoteInfo buildRequest() {
		// Missing orientation and sex default to 0 here, unlike the default of 1 in the ranking-B
		// check. With no stored orientation, the request carries orientacion 0 while ranking B is
		// still requested.
		VoteInfo model = new VoteInfo();
		model.orientacion = this.prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), 0);
		model.sexo = this.prefs.getLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), 0);
		model.pais = this.prefs.getString(getResources().getString(R.string.PERFIL_USUARIO_PAIS), "");
		return model;
	}

	/**
	 * Fetches ranking B and fills the B side of the podium. It is started only when the
	 * orientation check in onCreateView passes, and it shares the view fields with WinnersATask.
	 */
	private final class WinnersBTask extends AsyncTask {

		private WinnersBTask() {
		}

		protected final void onPreExecute() {}

		// Returns an empty list when the request fails
		private List<VoteInfo> fetchWinnersB(VoteInfo... params) {
			List<VoteInfo> result;

			try {
				// A new client is built on every call from a compatible HTTP transport and an
				// Android JSON factory. Any failure in building, sending or parsing falls to the
				// catch below.
				ContestApi.Builder builder = new ContestApi
						.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
						.setRootUrl("https://backend.example/_ah/api/");
				ContestApi service = builder.build();
				// Only params[0] is sent; onCreateView always passes an array with exactly one
				// request from buildRequest.
				result = service.getGanadoresB(params[0]).execute().items;
			} catch (Exception e) {
				// An empty list fills no podium place and makes onPostExecute show the no-ranking
				// label.
				result = new ArrayList<>();
			}
			return result;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// The raw AsyncTask receives the VoteInfo[] given to execute as its varargs array
			// itself, so the cast to VoteInfo[] holds at runtime.
			return fetchWinnersB((VoteInfo[]) params);
		}

		protected final void onPostExecute(Object result) {
			// Runs on the main thread; the unchecked cast matches the List returned by
			// fetchWinnersB.
			List<VoteInfo> winners = (List<VoteInfo>)result;
			try {
				// Unlike ranking A, this check has no isAdded() condition and leaves the progress bar
				// alone.
				if (j() != null && !j().isFinishing()) {
					// i counts only winners with a non-null token, so it is both the next podium
					// slot and the number of places filled. For a list whose first entry has a
					// null token and whose next two do not, the second entry takes gold, the third
					// takes silver, and i ends at 2.
					int i = 0;
					for (final VoteInfo winner : winners) {
						if (winner.tokenSocialuthDelVotado != null) {
							try {
								StorageReference photoRef = storage.getReferenceFromUrl(getResources().getString(R.string.my_bucket)).child(AppUtils.getPhotoStoragePath(winner.tokenSocialuthDelVotado, 0));
								final ImageView photoView;
								// Slots 0, 1 and 2 map to gold, silver and bronze. A fourth or
								// later winner takes the default branch and loads into the gold
								// photo view, while the text switch below has no case for it.
								switch (i) {
									case 0:
										photoView = goldPhotoB;
										break;
									case 1:
										photoView = silverPhotoB;
										break;
									case 2:
										photoView = bronzePhotoB;
										break;
									default:
										photoView = goldPhotoB;
										break;
								}
								// A loaded bitmap replaces the photo. On onBitmapFailed() the
								// placeholder in primary_light is shown.
								final Target photoTarget = new Target() {
									@Override
									public final void onBitmapLoaded(Bitmap bitmap) {
										photoView.setImageBitmap(bitmap);
									}
									@Override
									public final void onPrepareLoad() {}
									@Override
									public final void onBitmapFailed() {
										photoView.setImageDrawable(AppUtils.createPlaceholderDrawable(getContext(), ContextCompat.getColor(getContext(), R.color.primary_light)));
									}
								};
								// Stored as the view's tag to keep a strong reference to the
								// target, because Picasso holds Target instances weakly and could
								// otherwise drop it before the bitmap arrives.
								photoView.setTag(photoTarget);
								// The download URL is resolved asynchronously, so the photo can
								// appear after the nick and prize texts set further below.
								photoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener() {
									public final void onSuccess(Object  result) {
										try {
											// Picasso shows the placeholder while loading, crops
											// to fill, and resizes both sides to the
											// tamaño_foto_grid_perfiles dimension; any exception
											// in this chain is swallowed.
											Picasso.with(getContext())
													.load((Uri)result)
													.placeholder(AppUtils.createPlaceholderDrawable(getContext(), ContextCompat.getColor(getContext(), R.color.primary_light)))
													.error(AppUtils.createPlaceholderDrawable(getContext(), ContextCompat.getColor(getContext(), R.color.primary_light)))
													.centerCrop()
													.resize(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles),
															getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles))
													.into(photoTarget);
										} catch (Exception e) {}
									}
								})
										.addOnFailureListener(new OnFailureListener() {
											@Override
											public final void onFailure(Exception exception) {
												// When the storage URL cannot be resolved, the same
												// primary_light placeholder used for Picasso's error
												// case is shown.
												photoView.setImageDrawable(AppUtils.createPlaceholderDrawable(getContext(), ContextCompat.getColor(getContext(), R.color.primary_light)));
											}
										});
							} catch (RejectedExecutionException e) {
								// When a RejectedExecutionException is raised, the thread pauses
								// for 500 ms and this winner's photo is skipped; the texts for the
								// place are still set below.
								try {
									Thread.sleep(500);
								} catch (Exception e1) {
								}
							} catch (Exception e) {
								new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en muestra_foto_b (onPostExecute) en fragment_contest_winners: " + e));
							}
							try {
								// Each filled place shows its nick, its laurel and its star. Its
								// prize text formats FRAGMENT_CONTEST_WINNERS_CUANTO_GANO with
								// that place's LOGRO_GANADOR_CONTEST integer.
								switch (i) {
									case 0:
										nickGoldB.setText(winner.nickDelVotado);
										laurelGoldB.setVisibility(View.VISIBLE);
										prizeGoldB.setText(String.format(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_CUANTO_GANO),
												getResources().getInteger(R.integer.LOGRO_GANADOR_CONTEST_ORO)));
										starGoldB.setVisibility(View.VISIBLE);
										break;
									case 1:
										nickSilverB.setText(winner.nickDelVotado);
										laurelSilverB.setVisibility(View.VISIBLE);
										prizeSilverB.setText(String.format(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_CUANTO_GANO),
												getResources().getInteger(R.integer.LOGRO_GANADOR_CONTEST_PLATA)));
										starSilverB.setVisibility(View.VISIBLE);
										break;
									case 2:
										nickBronzeB.setText(winner.nickDelVotado);
										laurelBronzeB.setVisibility(View.VISIBLE);
										prizeBronzeB.setText(String.format(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_CUANTO_GANO),
												getResources().getInteger(R.integer.LOGRO_GANADOR_CONTEST_BRONCE)));
										starBronzeB.setVisibility(View.VISIBLE);
										break;
								}
							} catch (Exception e) {
								new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en muestra_info_b en fragment_contest_winners: " + e));
							}
							// Incremented after both the photo and text steps, even if either
							// failed, so a failed place still uses up its slot.
							i++;
						}
					}
					// When no winner carried a token, including the empty list from a failed
					// request, the B no-ranking label is shown.
					if (i == 0) {
						noRankingB.setVisibility(View.VISIBLE);
						noRankingB.setText(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_NO_WINNERS));
					}
				}
			} catch (Exception e) {
				new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en AsyncTask_get_winners_b (onPostExecute) en fragment_contest_winners: " + e));
			}
		}
	}

	/**
	 * Fetches ranking A and fills the A side. It is started whenever onCreateView gets past its
	 * text setup, and it is the only task that shows and hides the progress bar.
	 */
	private final class WinnersATask
			extends AsyncTask {

		private WinnersATask() {
		}

		protected final void onPreExecute() {
			// Runs on the main thread before doInBackground, so the bar is visible for the whole
			// request.
			AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
		}

		// Returns an empty list when the request fails
		private List<VoteInfo> fetchWinnersA(VoteInfo... params) {

			List<VoteInfo> result;

			try {
				ContestApi.Builder builder = new ContestApi
						.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
						.setRootUrl("https://backend.example/_ah/api/");
				ContestApi service = builder.build();
				// Same client setup as in ranking B, but calling getGanadoresA with the single
				// request from buildRequest.
				result = service.getGanadoresA(params[0]).execute().items;
			} catch (Exception e) {
				result = new ArrayList<>();
			}
			return result;
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			// The cast relies on execute receiving a VoteInfo[] as its varargs array, as in
			// ranking B.
			return fetchWinnersA((VoteInfo[]) params);
		}

		protected final void onPostExecute(Object result) {
			List<VoteInfo> winners = (List<VoteInfo>)result;
			try {
				// Results are applied only while the activity exists and is not finishing, and
				// while isAdded() holds. Otherwise nothing is drawn and the bar is left as is.
				if (j() != null && !j().isFinishing() && isAdded()) {
					// Slots are counted as in ranking B: only winners with a non-null token
					// advance i, and the first three fill gold, silver and bronze.
					int i = 0;
					for (final VoteInfo winner : winners) {
						if (winner.tokenSocialuthDelVotado != null) {
							try {
								StorageReference photoRef = storage.getReferenceFromUrl(getResources().getString(R.string.my_bucket)).child(AppUtils.getPhotoStoragePath(winner.tokenSocialuthDelVotado, 0));
								final ImageView photoView;
								switch (i) {
									case 0:
										photoView = goldPhotoA;
										break;
									case 1:
										photoView = silverPhotoA;
										break;
									case 2:
										photoView = bronzePhotoA;
										break;
									default:
										photoView = goldPhotoA;
										break;
								}
								// This callback mirrors ranking B's: it sets the bitmap when
								// loaded and shows the placeholder on onBitmapFailed().
								final Target photoTarget = new Target() {
									@Override
									public final void onBitmapLoaded(Bitmap bitmap) {
										photoView.setImageBitmap(bitmap);
									}

									@Override
									public final void onPrepareLoad() {
									}

									@Override
									public final void onBitmapFailed() {
										photoView.setImageDrawable(AppUtils.createPlaceholderDrawable(getContext(), ContextCompat.getColor(getContext(), R.color.primary_light)));
									}
								};
								// The same strong-reference tag as in ranking B keeps the Target
								// alive until Picasso calls it back.
								photoView.setTag(photoTarget);
								photoRef.getDownloadUrl()
										.addOnSuccessListener(new OnSuccessListener() {
											@Override
											public final void onSuccess(Object  result) {
												try {
													Picasso.with(getContext())
															.load((Uri) result)
															.placeholder(AppUtils.createPlaceholderDrawable(getContext(), ContextCompat.getColor(getContext(), R.color.primary_light)))
															.error(AppUtils.createPlaceholderDrawable(getContext(), ContextCompat.getColor(getContext(), R.color.primary_light)))
															.centerCrop()
															.resize(getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles),
																	getResources().getDimensionPixelSize(R.dimen.tamaño_foto_grid_perfiles))
															.into(photoTarget);
												} catch (Exception e) {
												}
											}
										})
										.addOnFailureListener(new OnFailureListener() {
											@Override
											public final void onFailure(Exception exception) {
												photoView.setImageDrawable(AppUtils.createPlaceholderDrawable(getContext(), ContextCompat.getColor(getContext(), R.color.primary_light)));
											}
										});
							} catch (RejectedExecutionException e) {
								// Handled as in ranking B: a 500 ms pause, the photo skipped, and
								// the nick and prize texts still set below.
								try {
									Thread.sleep(500);
								} catch (Exception e1) {
								}
							} catch (Exception e) {
								new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en muestra_foto_a (onPostExecute) en fragment_contest_winners: " + e));
							}
							try {
								switch (i) {
									case 0:
										nickGoldA.setText(winner.nickDelVotado);
										laurelGoldA.setVisibility(View.VISIBLE);
										prizeGoldA.setText(String.format(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_CUANTO_GANO),
												getResources().getInteger(R.integer.LOGRO_GANADOR_CONTEST_ORO)));
										starGoldA.setVisibility(View.VISIBLE);
										break;
									case 1:
										nickSilverA.setText(winner.nickDelVotado);
										laurelSilverA.setVisibility(View.VISIBLE);
										prizeSilverA.setText(String.format(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_CUANTO_GANO),
												getResources().getInteger(R.integer.LOGRO_GANADOR_CONTEST_PLATA)));
										starSilverA.setVisibility(View.VISIBLE);
										break;
									case 2:
										nickBronzeA.setText(winner.nickDelVotado);
										laurelBronzeA.setVisibility(View.VISIBLE);
										prizeBronzeA.setText(String.format(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_CUANTO_GANO),
												getResources().getInteger(R.integer.LOGRO_GANADOR_CONTEST_BRONCE)));
										starBronzeA.setVisibility(View.VISIBLE);
										break;
								}
							} catch (Exception e) {
								new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en muestra_info_a en fragment_contest_winners: " + e));
							}
							// Advances even when the photo or text step failed, so later winners
							// shift to the following places.
							i++;
						}
					}
					// With i still 0, side A shows its no-ranking label.
					if (i == 0) {
						noRankingA.setVisibility(View.VISIBLE);
						noRankingA.setText(getResources().getString(R.string.FRAGMENT_CONTEST_WINNERS_NO_WINNERS));
					}
					// Hidden only here, after the podium and the no-ranking check. An exception
					// thrown outside the per-winner catches skips this line, leaving the bar
					// visible.
					AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
				}
			} catch (Exception e) {
				new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en AsyncTask_get_winners_a (onPostExecute) en fragment_contest_winners: " + e));
			}
		}
	}
}

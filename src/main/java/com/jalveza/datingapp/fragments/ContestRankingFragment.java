/*
 * Shows a contest ranking table in a fragment. Each time the fragment becomes visible,
 * setUserVisibleHint detaches and reattaches it so that onCreateView runs again. After the first
 * creation, that run either shows a no-participants message or starts AsyncTask_get_ranking with
 * the user's orientation, sex and country, read from shared preferences. The task fetches the list
 * off the UI thread, and onPostExecute adds a header row, one row per entry and grey separators to
 * the layout's TableLayout. The preferences, progress bar, message text and root view are fields
 * that onCreateView sets and the task reads.
 */
package com.jalveza.datingapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.b.a.a.contest.ContestApi;
import com.b.a.a.contest.model.VoteInfo;
import com.b.a.a.contest.model.VoteList;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class ContestRankingFragment extends android.support.v4.app.Fragment {

	private ProgressBar progressBar;
	/**
	 * Holds the user profile: the profile type, orientation, sex, country, and the token that is
	 * compared with each entry to find the user's own row.
	 */
	private SharedPreferences preferences;
	private TextView noRankingText;
	private ViewGroup rootView;
	/**
	 * Starts true and is cleared by the first onCreateView. A detach and attach keeps this same
	 * instance, so every later view creation sees false and loads.
	 */
	private boolean firstLoad = true;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_contest_ranking, container, false);
		try {
			progressBar = (ProgressBar) rootView.findViewById(R.id.mProgressBar);
			// The preferences must be opened before the branch below reads the profile type from
			// them.
			preferences = j().getSharedPreferences(getResources().getString(R.string.SHAREDPREFERENCES_PERFIL_USUARIO), Context.MODE_PRIVATE);
			noRankingText = (TextView) rootView.findViewById(R.id.Fragment_contest_ranking_TextView_no_ranking);
			TextView titulo = (TextView) rootView.findViewById(R.id.Fragment_contest_ranking_titulo);
			titulo.setTypeface(Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Bold.ttf"));
			titulo.setText(getResources().getString(R.string.FRAGMENT_CONTEST_RANKING_TITULO));
			// The first creation only sets the flag and loads nothing. Only a later creation, such
			// as the one forced from setUserVisibleHint(true), fetches the ranking.
			if (firstLoad) {
				// La primera vez no se carga el ranking
				firstLoad = false;
			} else if (preferences.getInt(getString(R.string.PERFIL_USUARIO_TIPO_PERFIL), 1) != getResources().getInteger(R.integer.PERSONA)) {
				// Profiles whose type differs from PERSONA (the type is 1 when unset) get no
				// request, only the no-participants text.
				noRankingText.setVisibility(View.INVISIBLE);
				Typeface roboto_light = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
				noRankingText.setTypeface(roboto_light);
				noRankingText.setText(getResources().getString(R.string.FRAGMENT_CONTEST_RANKING_NO_PARTICIPANTES));
				noRankingText.setVisibility(View.VISIBLE);
			} else {
				// The VoteInfo serves as the query. Missing keys fall back to 0 for orientation
				// and sex and to an empty string for country.
				AsyncTask_get_ranking get_ranking = new AsyncTask_get_ranking();
				VoteInfo vote_info = new VoteInfo();
				vote_info.orientacion = preferences.getLong(getResources().getString(R.string.PERFIL_USUARIO_ORIENTACION), 0);
				vote_info.sexo = preferences.getLong(getResources().getString(R.string.PERFIL_USUARIO_SEXO), 0);
				vote_info.pais = preferences.getString(getResources().getString(R.string.PERFIL_USUARIO_PAIS), "");
				get_ranking.execute(vote_info);
			}
		} catch (Exception e) {
			// Any exception during setup is sent to the error log task, and rootView is still
			// returned, possibly only partly filled.
			new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en onCreateView en fragment_contest_ranking: " + e));
		}
		return rootView;
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Detaching and then attaching forces onCreateView to run again, and that is what starts
		// the load after the first creation. commitAllowingStateLoss lets the commit go through
		// even after the state has been saved.
		if (isVisibleToUser) {
			// Se vuelve a crear la vista del fragment
			getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
		}
	}

	/**
	 * Only doInBackground runs the network call. onPreExecute and onPostExecute, which touch
	 * views, run on the UI thread.
	 */
	private final class AsyncTask_get_ranking extends AsyncTask<VoteInfo, Void, List<VoteInfo>> {

		@Override
		protected final List<VoteInfo> doInBackground(VoteInfo... params) {
			// Starts empty, so a failed call returns a list of size zero and onPostExecute shows
			// the no-ranking message.
			List<VoteInfo> items = new ArrayList<VoteInfo>();
			try {
				ContestApi.Builder builder = new
						ContestApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
						.setRootUrl("https://backend.example/_ah/api/");
				ContestApi contestApi = builder.build();
				// Only params[0] is used. The response's items replace the empty list.
				VoteList voteList = contestApi.getClasificacionProvisional(params[0]).execute();
				items = voteList.items;
			} catch (Exception e) { }
			return items;
		}

		@Override
		protected final void onPreExecute() {
			AppUtils.setProgressBarVisibility(progressBar, View.VISIBLE);
		}

		@Override
		protected final void onPostExecute(List<VoteInfo> result) {
			try {
				// Skips building views if the fragment is no longer added by the time the request
				// finishes.
				if (j() != null && isAdded()) {
					// Compruebo si es null por si se ha salido del fragment ya
					if (result.size() > 0) {
						// Dividing the pixel dimension by density turns it back into sp. For
						// example, a dimension of 30px at density 2.0 gives 15sp.
						final float density = getResources().getDisplayMetrics().density;
						noRankingText.setVisibility(View.INVISIBLE);
						Typeface roboto_light = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Light.ttf");
						Typeface roboto_bold = Typeface.createFromAsset(j().getAssets(), "fonts/Roboto-Bold.ttf");
						TableLayout tableLayout = (TableLayout) rootView.findViewById(R.id.Fragment_contest_ranking_TableLayout);
						// Set padding
						if (AppUtils.isLargeScreen(getContext())) {
							tableLayout.setPadding(30, 30, 30, 30);
						} else {
							tableLayout.setPadding(20, 20, 20, 20);
						}
						// Create a new tableRow and add all TextView to it. (Header)
						TextView no = new TextView(j());
						TextView nick = new TextView(j());
						TextView puntos = new TextView(j());
						no.setTypeface(roboto_bold);
						nick.setTypeface(roboto_bold);
						puntos.setTypeface(roboto_bold);
						no.setTextSize(TypedValue.COMPLEX_UNIT_SP,
										getResources().getDimension(R.dimen.tamaño_letra_s_plus) / density);
						nick.setTextSize(TypedValue.COMPLEX_UNIT_SP,
										getResources().getDimension(R.dimen.tamaño_letra_s_plus) / density);
						puntos.setTextSize(TypedValue.COMPLEX_UNIT_SP,
										getResources().getDimension(R.dimen.tamaño_letra_s_plus) / density);
						no.setText(getResources().getString(R.string.FRAGMENT_CONTEST_RANKING_POSITION));
						nick.setText(getResources().getString(R.string.FRAGMENT_CONTEST_RANKING_NICK));
						puntos.setText(getResources().getString(R.string.FRAGMENT_CONTEST_RANKING_POINTS));
						no.setGravity(Gravity.CENTER_HORIZONTAL);
						nick.setGravity(Gravity.CENTER_HORIZONTAL);
						puntos.setGravity(Gravity.CENTER_HORIZONTAL);
						// With zero width, the weights 0.2, 0.6 and 0.2 split the row width,
						// giving position and points a fifth each and the nick three fifths. Data
						// rows use the same weights so that the columns line up.
						no.setLayoutParams(new TableRow.LayoutParams(0,
							TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
						nick.setLayoutParams(new TableRow.LayoutParams(0,
							TableRow.LayoutParams.WRAP_CONTENT, 0.6f));
						puntos.setLayoutParams(new TableRow.LayoutParams(0,
							TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
						TableRow tr = new TableRow(j());
						tr.addView(no);
						tr.addView(nick);
						tr.addView(puntos);
						tableLayout.addView(tr);
						// Create a separation view to add between rows.
						View view = new View(j());
						view.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 2));
						view.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.gris));
						tableLayout.addView(view);
						// Create views for each row.
						View separator;
						// i counts entries from 0. It supplies the shown position i + 1, the
						// odd-row shading and the check for the last row.
						int i = 0;
						for (VoteInfo vote_info : result) {
							TextView puestoTextView = new TextView(j());
							TextView nickTextView = new TextView(j());
							TextView votosTextView = new TextView(j());
							// An entry whose token equals the stored user token is drawn in bold
							// in all three columns; every other entry uses the light font.
							if (vote_info.tokenSocialuthDelVotado.equals(preferences.getString(getString(R.string.PERFIL_USUARIO_TOKEN_SOCIALAUTH), ""))) {
								// Si eres tú
								nickTextView.setTypeface(roboto_bold);
								votosTextView.setTypeface(roboto_bold);
								puestoTextView.setTypeface(roboto_bold);
							} else {
								nickTextView.setTypeface(roboto_light);
								votosTextView.setTypeface(roboto_light);
								puestoTextView.setTypeface(roboto_light);
							}
							puestoTextView.setLayoutParams(new TableRow.LayoutParams(0,
								TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
							nickTextView.setLayoutParams(new TableRow.LayoutParams(0,
								TableRow.LayoutParams.WRAP_CONTENT, 0.6f));
							votosTextView.setLayoutParams(new TableRow.LayoutParams(0,
								TableRow.LayoutParams.WRAP_CONTENT, 0.2f));
							nickTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
											getResources().getDimension(R.dimen.tamaño_letra_s_plus) / density);
							votosTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
											getResources().getDimension(R.dimen.tamaño_letra_s_plus) / density);
							puestoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
											getResources().getDimension(R.dimen.tamaño_letra_s_plus) / density);
							puestoTextView.setGravity(Gravity.CENTER_HORIZONTAL);
							nickTextView.setGravity(Gravity.CENTER_HORIZONTAL);
							votosTextView.setGravity(Gravity.CENTER_HORIZONTAL);
							// Nick
							nickTextView.setText(vote_info.nickDelVotado);
							// Votos
							votosTextView.setText(getResources().getString(R.string.numero, vote_info.puntuacion));
							// Posición
							puestoTextView.setText(getResources().getString(R.string.numero, i + 1));
							// Create a new tableRow and add all TextView to it.
							TableRow row = new TableRow(j());
							// Entries with odd i (the second, fourth and so on) get the
							// semi-transparent grey, which stripes the table.
							if (i % 2 != 0) {
								// Si es la segunda línea el gris de fondo
								row.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.gris_semi_transparente));
							}
							row.addView(puestoTextView);
							row.addView(nickTextView);
							row.addView(votosTextView);
							tableLayout.addView(row);
							// Create a separation view to add between rows.
							// Si no es el último añado la línea de separación.
							if (i != result.size() - 1) {
								separator = new View(j());
								separator.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 2));
								separator.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.gris));
								tableLayout.addView(separator);
							}
							i++;
						}
					} else {
						// An empty result, which includes a failed request, shows the no-ranking
						// text instead of a table.
						noRankingText.setVisibility(View.VISIBLE);
						noRankingText.setText(getResources().getString(R.string.FRAGMENT_CONTEST_RANKING_NO_RANKING));
					}
				}
			} catch (Exception e) {
				new AppUtils.ErrorLogTask().execute(new Pair<>("", "Exception en AsyncTask_get_ranking (onPostExecute) en fragment_contest_ranking: " + e));
			} finally {
				// In finally, so the progress bar is hidden whether rows were built, the list was
				// empty or an exception was logged.
				AppUtils.setProgressBarVisibility(progressBar, View.INVISIBLE);
			}
		}
	}
}

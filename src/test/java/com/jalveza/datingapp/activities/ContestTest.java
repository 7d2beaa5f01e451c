/*
 * Exercises the contest screen's three tabs (voting, provisional ranking and last round's winners)
 * against contest data seeded straight into the backend. Contestants are registered with photo 0
 * stored, and votes are set through contestApi. open writes the viewer's session with sex,
 * orientation, country ES and profile type before opening Activity_Contest. The voting test
 * compares what the screen sent with the provisional ranking read back by scores. The other tests
 * read the nicks, ranks, prizes and empty-state texts the tabs display.
 */
package com.jalveza.datingapp.activities;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.b.a.a.contest.model.VoteInfo;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;
import com.jalveza.datingapp.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.backend.BackendRule.contestApi;
import static standin.backend.BackendRule.contestCategory;
import static standin.backend.Codes.HETERO;
import static standin.backend.Codes.HOMBRE;
import static standin.backend.Codes.MUJER;
import static standin.backend.Codes.PAREJA;

/** The photo contest: voting, provisional ranking and the last round's winners, one tab each. */
@RunWith(RobolectricTestRunner.class)
public class ContestTest extends AppTest {

    /** A person of the contest with photo 0 uploaded. */
    private void contestant(String token, String nick, long sexo) throws Exception {
        BackendRule.person(token, nick, sexo, HETERO, "ES", LAT, LON, 0);
        // Photo 0 at the token's storage path is what makes the person a candidate. Dora is
        // registered without it and never appears.
        photo(AppUtils.getPhotoStoragePath(token, 0), Color.GREEN);
    }

    private Activity_Contest open(String token, long sexo, long orientacion, int tipoPerfil) {
        // session returns an editor, so the extra profile fields are chained onto it and written
        // together by apply before the screen opens.
        session(token, "Yo", 0).putLong(string(R.string.PERFIL_USUARIO_SEXO), sexo)
                .putLong(string(R.string.PERFIL_USUARIO_ORIENTACION), orientacion)
                .putString(string(R.string.PERFIL_USUARIO_PAIS), "ES")
                .putInt(string(R.string.PERFIL_USUARIO_TIPO_PERFIL), tipoPerfil).apply();
        return fromDrawer(Activity_Contest.class);
    }

    /**
     * Index 1 selects the ranking tab and index 2 the winners tab, as the tests use them.
     */
    private static void tab(Activity_Contest screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.Layout_contest_TabLayout)).getChildAt(index).performClick();
    }

    private static void vote(String token, long points) throws Exception {
        // Each vote starts from the women's category VoteInfo, so votes for one token add up in
        // the ranking: Bea's 6 and 1 show there as 7.
        VoteInfo v = contestCategory(MUJER);
        v.tokenSocialuthDelVotado = token;
        v.puntuacion = points;
        contestApi().setVotacion(v).execute();
    }

    /** Points of each woman of the category, by nick. */
    private static Map<String, Long> scores() throws Exception {
        Map<String, Long> points = new HashMap<>();
        List<VoteInfo> items = contestApi().getClasificacionProvisional(contestCategory(MUJER)).execute().items;
        // A null item list leaves the map empty, so a category without votes still compares as an
        // empty map.
        if (items != null) {
            for (VoteInfo v : items) {
                points.put(v.nickDelVotado, v.puntuacion);
            }
        }
        return points;
    }

    @Test
    public void eachFaceSendsItsScoreAndTheSkipFaceNone() throws Exception {
        contestant("tok-con-ana", "Ana", MUJER);
        contestant("tok-con-bea", "Bea", MUJER);
        contestant("tok-con-cris", "Cris", MUJER);
        // no photo: passed over
        BackendRule.person("tok-con-dora", "Dora", MUJER, HETERO, "ES", LAT, LON, 0);
        BackendRule.person("tok-con-voter", "Leo", HOMBRE, HETERO, "ES", LAT, LON, 0);
        Activity_Contest screen = open("tok-con-voter", HOMBRE, HETERO, integer(R.integer.PERSONA));
        View good = screen.findViewById(R.id.Fragment_contest_votacion_ImageView_votar_bien);
        View neutral = screen.findViewById(R.id.Fragment_contest_votacion_ImageView_votar_regular_mal);
        View skip = screen.findViewById(R.id.Fragment_contest_votacion_ImageView_votar_mal);
        TextView nick = screen.findViewById(R.id.Fragment_contest_votacion_TextView_nick);
        Map<String, Long> expected = new HashMap<>();
        // The faces are clicked in the order good, skip, neutral and paired with 6, 0 and 1
        // points, one face per person shown.
        View[] faces = {good, skip, neutral};
        long[] points = {6, 0, 1};
        for (int n = 0; n < faces.length; n++) {
            waitFor(() -> good.isEnabled() && nick.getVisibility() == View.VISIBLE);
            String shown = nick.getText().toString();
            // Each shown nick is recorded with its face's points and must not repeat within the
            // batch.
            assertFalse(shown + " shown twice", expected.containsKey(shown));
            expected.put(shown, points[n]);
            faces[n].performClick();
            // After a click the buttons stay disabled until the next person loads, which the wait
            // at the loop's start covers.
            assertFalse(good.isEnabled());
        }
        assertFalse(expected.containsKey("Dora"));
        // The skipped person sends no vote and so is absent from the ranking. Removing the one 0
        // entry leaves two entries to compare, one with 6 points and one with 1.
        expected.values().remove(0L);
        // scores can throw, so a failure counts as not yet equal and the wait tries again.
        waitFor(() -> {
            try {
                return scores().equals(expected);
            } catch (Exception e) {
                return false;
            }
        });
        // after the last one, the next batch starts again
        waitFor(() -> good.isEnabled() && nick.getVisibility() == View.VISIBLE);
    }

    @Test
    public void whoCantVoteIsToldSo() throws Exception {
        // nobody of the category this voter rates
        BackendRule.person("tok-con-alone", "Ivo", HOMBRE, HETERO, "PT", 38.7, -9.1, 0);
        Activity_Contest screen = open("tok-con-alone", HOMBRE, HETERO, integer(R.integer.PERSONA));
        waitFor(() -> screen.findViewById(R.id.Fragment_contest_votacion_TextView_ningun_perfil).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.FRAGMENT_CONTEST_VOTACION_INSUFICIENTES_PERFILES), text(screen, R.id.Fragment_contest_votacion_TextView_ningun_perfil));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Fragment_contest_votacion_ImageView_votar_bien).getVisibility());
        // a couple of that orientation takes no part: no search
        int before = backend.server().requests().size();
        Activity_Contest couple = open("tok-con-couple", PAREJA, HETERO, integer(R.integer.PAREJA));
        // A couple gets the no-participants text at once, with the voting buttons hidden.
        assertEquals(string(R.string.FRAGMENT_CONTEST_RANKING_NO_PARTICIPANTES), text(couple, R.id.Fragment_contest_votacion_TextView_ningun_perfil));
        assertEquals(View.INVISIBLE, couple.findViewById(R.id.Fragment_contest_votacion_ImageView_votar_bien).getVisibility());
        waitFor(() -> true);
        // Only requests made after the couple's screen opened are searched, starting from the
        // count taken before it, so the first screen's search does not count.
        assertTrue(backend.server().requests().subList(before, backend.server().requests().size()).stream()
                .noneMatch(r -> r.contains("Buscar_Personas_para_contest")));
    }

    @Test
    public void theRankingMarksTheViewersOwnRow() throws Exception {
        contestant("tok-rank-ana", "Ana", MUJER);
        contestant("tok-rank-bea", "Bea", MUJER);
        vote("tok-rank-bea", 6);
        vote("tok-rank-ana", 3);
        vote("tok-rank-bea", 1);
        Activity_Contest screen = open("tok-rank-ana", MUJER, HETERO, integer(R.integer.PERSONA));
        tab(screen, 1);
        // becoming visible, the tab builds its view again
        waitFor(() -> ((TableLayout) screen.findViewById(R.id.Fragment_contest_ranking_TableLayout)).getChildCount() > 0);
        TableLayout table = screen.findViewById(R.id.Fragment_contest_ranking_TableLayout);
        // header, line, Bea, line, Ana
        TableRow first = (TableRow) table.getChildAt(2);
        TableRow second = (TableRow) table.getChildAt(4);
        assertEquals("Bea", ((TextView) first.getChildAt(1)).getText().toString());
        // Bea's total is 7, her 6 and 1 added, so she ranks first; Ana, with 3, is second.
        assertEquals("7", ((TextView) first.getChildAt(2)).getText().toString());
        assertEquals("Ana", ((TextView) second.getChildAt(1)).getText().toString());
        assertEquals("2", ((TextView) second.getChildAt(0)).getText().toString());
        TextView header = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(1);
        // The Typeface objects are compared by identity. Ana, the viewer, shares the header's
        // typeface, while Bea's row does not.
        assertTrue(header.getTypeface() == ((TextView) second.getChildAt(1)).getTypeface());
        assertTrue(header.getTypeface() != ((TextView) first.getChildAt(1)).getTypeface());
    }

    @Test
    public void emptyRankingAndWinnersOrANonPersonSaySo() throws Exception {
        // No votes exist for this category, so the ranking and both winners boxes show their
        // empty-state texts.
        Activity_Contest screen = open("tok-rank-empty", MUJER, HETERO, integer(R.integer.PERSONA));
        tab(screen, 1);
        waitFor(() -> screen.findViewById(R.id.Fragment_contest_ranking_TextView_no_ranking).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.FRAGMENT_CONTEST_RANKING_NO_RANKING), text(screen, R.id.Fragment_contest_ranking_TextView_no_ranking));
        tab(screen, 2);
        waitFor(() -> screen.findViewById(R.id.Fragment_contest_winners_TextView_no_ranking_b).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Fragment_contest_winners_TextView_no_ranking_a).getVisibility());
        assertEquals(string(R.string.FRAGMENT_CONTEST_WINNERS_NO_WINNERS), text(screen, R.id.Fragment_contest_winners_TextView_no_ranking_a));
        // A group profile type gets the no-participants text on the ranking tab instead of an
        // empty ranking.
        Activity_Contest group = open("tok-rank-group", MUJER, HETERO, integer(R.integer.GRUPO));
        tab(group, 1);
        waitFor(() -> group.findViewById(R.id.Fragment_contest_ranking_TextView_no_ranking).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.FRAGMENT_CONTEST_RANKING_NO_PARTICIPANTES), text(group, R.id.Fragment_contest_ranking_TextView_no_ranking));
    }

    @Test
    public void theWinnersOfBothCategoriesShowWithTheirPrizes() throws Exception {
        contestant("tok-win-ana", "Ana", MUJER);
        contestant("tok-win-bea", "Bea", MUJER);
        contestant("tok-win-leo", "Leo", HOMBRE);
        vote("tok-win-ana", 6);
        vote("tok-win-bea", 3);
        VoteInfo forLeo = contestCategory(HOMBRE);
        forLeo.tokenSocialuthDelVotado = "tok-win-leo";
        forLeo.puntuacion = 1L;
        contestApi().setVotacion(forLeo).execute();
        // Closing the round turns the provisional votes into last round's winners: Ana with 6 over
        // Bea with 3 among the women, and Leo alone among the men.
        backend.server().closeContestRound();
        Activity_Contest screen = open("tok-win-bea", MUJER, HETERO, integer(R.integer.PERSONA));
        tab(screen, 2);
        // The _a fields hold the women's category and the _b fields the men's, as the nicks
        // asserted here show. Gold is worth 30 stars and silver 20.
        waitFor(() -> text(screen, R.id.Fragment_contest_winners_TextView_nick_oro_b).equals("Leo"));
        assertEquals("Ana", text(screen, R.id.Fragment_contest_winners_TextView_nick_oro_a));
        assertEquals("Bea", text(screen, R.id.Fragment_contest_winners_TextView_nick_plata_a));
        assertEquals("Ganó 30 estrellas", text(screen, R.id.Fragment_contest_winners_TextView_gano_oro_a));
        assertEquals("Ganó 20 estrellas", text(screen, R.id.Fragment_contest_winners_TextView_gano_plata_a));
        assertEquals("Ganó 30 estrellas", text(screen, R.id.Fragment_contest_winners_TextView_gano_oro_b));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fragment_contest_winners_laurel_oro_a).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Fragment_contest_winners_TextView_no_ranking_a).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Fragment_contest_winners_TextView_no_ranking_b).getVisibility());
    }
}

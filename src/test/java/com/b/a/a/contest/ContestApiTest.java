package com.b.a.a.contest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.b.a.a.contest.model.VoteInfo;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.calnonex.api.model.SearchFilter;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** ContestApi against the backend stand-in: candidates, votes, ranking, a closed round's podium. */
public class ContestApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final ContestApi contest = new ContestApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
            .setRootUrl("https://backend.example/_ah/api/").build();
    private final PerfilApi perfil = BackendRule.perfilApi();

    @Test
    public void votesMakeTheRankingAndAClosedRoundPaysThePodium() throws IOException {
        BackendRule.person("voter", "Luis", Codes.HOMBRE, Codes.HETERO, "ES", 40.4, -3.7, 10);
        for (String token : new String[]{"w1", "w2", "w3", "w4"}) {
            BackendRule.person(token, "Nick " + token, Codes.MUJER, Codes.HETERO, "ES", 40.4, -3.7, 10);
        }
        BackendRule.person("fr", "Marie", Codes.MUJER, Codes.HETERO, "FR", 48.8, 2.3, 10);
        SearchFilter filter = new SearchFilter();
        filter.tokenSocialAuth = "voter";
        filter.miOrientacion = Codes.HETERO;
        filter.miSexo = Codes.HOMBRE;
        filter.pais = "ES";
        assertEquals(Arrays.asList("w1", "w2", "w3", "w4"),
                perfil.searchPersonsContest(filter).c().items.stream().map((Profile p) -> p.tokenSocialauth).collect(Collectors.toList()));

        vote("w1", 1);
        assertTrue(backend.lastRequest().contains("\"tokenSocialuth_del_votado\":\"w1\""));
        vote("w2", 6);
        vote("w3", 3);
        vote("w2", 3);
        vote("w4", 1);
        vote("w4", 1);
        assertEquals(Arrays.asList("w2 9", "w3 3", "w4 2", "w1 1"), rows(contest.getClasificacionProvisional(category(Codes.MUJER)).c().items));

        backend.server().closeContestRound();
        assertEquals(Arrays.asList("w2 9", "w3 3", "w4 2"), rows(contest.getGanadoresA(category(Codes.MUJER)).c().items));
        assertEquals(Arrays.asList("w2 9", "w3 3", "w4 2"), rows(contest.getGanadoresB(category(Codes.HOMBRE)).c().items));
        assertEquals(Long.valueOf(10 + Codes.LOGRO_GANADOR_CONTEST_ORO), perfil.getMainProfile("w2").c().estrellas);
        assertEquals(Long.valueOf(10 + Codes.LOGRO_GANADOR_CONTEST_BRONCE), perfil.getMainProfile("w4").c().estrellas);
        assertEquals(Long.valueOf(10), perfil.getMainProfile("w1").c().estrellas);
        assertTrue(contest.getClasificacionProvisional(category(Codes.MUJER)).c().items.isEmpty());
    }

    @Test
    public void voteForUnknownPersonIsRefused() {
        VoteInfo vote = category(Codes.HOMBRE);
        vote.tokenSocialuthDelVotado = "nobody";
        vote.puntuacion = 6L;
        assertTrue(assertThrows(IOException.class, () -> contest.setVotacion(vote).c()).getMessage().startsWith("404"));
    }

    private void vote(String token, long puntuacion) throws IOException {
        VoteInfo vote = category(Codes.HOMBRE);
        vote.nickDelVotado = "Nick " + token;
        vote.tokenSocialuthDelVotado = token;
        vote.puntuacion = puntuacion;
        contest.setVotacion(vote).c();
    }

    private static VoteInfo category(long sexo) {
        VoteInfo v = new VoteInfo();
        v.orientacion = Codes.HETERO;
        v.sexo = sexo;
        v.pais = "ES";
        return v;
    }

    private static List<String> rows(List<VoteInfo> items) {
        return items.stream().map(v -> v.tokenSocialuthDelVotado + " " + v.puntuacion).collect(Collectors.toList());
    }
}

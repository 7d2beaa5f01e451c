package com.b.a.a.contest;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.b.a.a.contest.model.VoteInfo;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** ContestApi against the backend stand-in: a vote for an unknown person is refused. */
public class ContestApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final ContestApi contest = new ContestApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
            .setRootUrl("https://backend.example/_ah/api/").build();

    @Test
    public void voteForUnknownPersonIsRefused() {
        VoteInfo vote = BackendRule.contestCategory(Codes.HOMBRE);
        vote.tokenSocialuthDelVotado = "nobody";
        vote.puntuacion = 6L;
        assertTrue(assertThrows(IOException.class, () -> contest.setVotacion(vote).c()).getMessage().startsWith("404"));
    }
}

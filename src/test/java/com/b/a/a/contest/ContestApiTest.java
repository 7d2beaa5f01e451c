/*
 * Checks that the contest endpoint refuses, with status 404, a vote whose voted person is not
 * registered.
 */
package com.b.a.a.contest;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.b.a.a.contest.model.VoteInfo;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** ContestApi against the backend stand-in: a vote for an unknown person is refused. */
public class ContestApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final ContestApi contest = BackendRule.contestApi();

    @Test
    public void voteForUnknownPersonIsRefused() {
        // The vote is built by BackendRule for Codes.HOMBRE. Only the voted token and the score of
        // 6 are set here.
        VoteInfo vote = BackendRule.contestCategory(Codes.HOMBRE);
        vote.tokenSocialuthDelVotado = "nobody";
        vote.puntuacion = 6L;
        assertTrue(assertThrows(IOException.class, () -> contest.setVotacion(vote).execute()).getMessage().startsWith("404"));
    }
}

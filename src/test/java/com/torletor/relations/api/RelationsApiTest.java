/*
 * Registers ana and luis on the backend, then checks two refusals. Accepting a request that was
 * never made, and saving a request to the unregistered "nobody", must each fail with an
 * IOException whose message starts with 404.
 */
package com.torletor.relations.api;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.app.client.api.relations.model.RelationshipRecord;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** RelationsApi against the backend stand-in: accepting without a request, or a request to an unknown user, is refused. */
public class RelationsApiTest {

    /**
     * The rule runs around each test, so every test gets its own server.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    private final RelationsApi relations = BackendRule.relationsApi();

    @Test
    public void acceptWithoutRequestAndRequestToUnknownUserAreRefused() throws IOException {
        BackendRule.person("ana", "Ana", Codes.MUJER, Codes.HETERO, "ES", 40.4, -3.7, 10);
        BackendRule.person("luis", "Luis", Codes.HOMBRE, Codes.HETERO, "ES", 40.4, -3.7, 10);
        // acceptRequest takes the requested user first and the requester second, the same order
        // friendRequest uses. No request from luis to ana exists, so the call is refused.
        assertTrue(assertThrows(IOException.class, () -> relations.acceptRequest("ana", "luis").execute()).getMessage().startsWith("404"));
        RelationshipRecord request = new RelationshipRecord();
        request.tokenSocialAuthSolicitante = "luis";
        request.tokenSocialAuthSolicitado = "nobody";
        assertTrue(assertThrows(IOException.class, () -> relations.saveRequest(request).execute()).getMessage().startsWith("404"));
    }
}

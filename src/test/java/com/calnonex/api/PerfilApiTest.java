/*
 * Checks the profile endpoint's refusals: reading an unknown token gives 404, and inserting a
 * Profile with no fields set gives 400.
 */
package com.calnonex.api;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calnonex.api.model.Profile;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

import standin.backend.BackendRule;

/** PerfilApi against the backend stand-in: an unknown or a missing token is refused. */
public class PerfilApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final PerfilApi api = BackendRule.perfilApi();

    @Test
    public void unknownTokenAndMissingTokenAreRefused() {
        IOException unknown = assertThrows(IOException.class, () -> api.getProfile("nobody").execute());
        assertTrue(unknown.getMessage().startsWith("404"));
        // An empty Profile carries no token, and the server answers 400 rather than the 404 given
        // above.
        IOException missing = assertThrows(IOException.class, () -> api.insertPerson(new Profile()).execute());
        assertTrue(missing.getMessage().startsWith("400"));
    }
}

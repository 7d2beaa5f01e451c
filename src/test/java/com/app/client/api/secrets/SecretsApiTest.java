/*
 * Checks that the secrets endpoint returns the Twitter consumer key and secret only after the
 * server's settings hold them. Those settings are the system properties named by Codes.TWITTER_KEY
 * and Codes.TWITTER_SECRET.
 */
package com.app.client.api.secrets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.app.client.api.secrets.model.ConsumerSecrets;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** SecretsApi against the backend stand-in: the Twitter keys come from the server's settings. */
public class SecretsApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final SecretsApi api = new SecretsApi.SecretsApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
            .setRootUrl("https://backend.example/_ah/api/").build();

    /**
     * Both properties are cleared after the test, so a later test in the same JVM starts with no
     * keys, which this test's first assertion depends on.
     */
    @After
    public void clearSettings() {
        System.clearProperty(Codes.TWITTER_KEY);
        System.clearProperty(Codes.TWITTER_SECRET);
    }

    @Test
    public void secretsComeFromTheServerSettingsOrAreRefused() throws IOException {
        // Before the settings are set, the call fails with status 503.
        assertTrue(assertThrows(IOException.class, () -> api.getSecrets(1).execute()).getMessage().startsWith("503"));
        System.setProperty(Codes.TWITTER_KEY, "consumer-key");
        System.setProperty(Codes.TWITTER_SECRET, "consumer-secret");
        ConsumerSecrets secrets = api.getSecrets(1).execute();
        // getSecrets(1) is a POST that carries its app argument as a query parameter and sends no
        // body.
        assertEquals("POST /_ah/api/endpointSecretsApi/v1/Get_Secrets?app=1 ", backend.lastRequest());
        assertEquals("consumer-key", secrets.consumerKey);
        assertEquals("consumer-secret", secrets.consumerSecret);
    }
}

/*
 * Checks the achievement, error and feedback clients against the server that BackendRule runs for
 * each test. Each call is sent, and then backend.lastRequest() is compared with the expected
 * method, path and JSON body, which pins the wire names the Java fields map to. A refused call
 * reaches the test as an IOException whose message starts with the HTTP status.
 */
package com.app.backend.endpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.app.backend.endpoints.error.ErrorApi;
import com.app.backend.endpoints.error.model.ErrorRecord;
import com.app.backend.endpoints.feedback.FeedbackApi;
import com.app.backend.endpoints.feedback.model.FeedbackRecord;
import com.calnonex.model.achievement.Achievement;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;
import java.util.List;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** AchievementApi, ErrorApi and FeedbackApi against the backend stand-in. */
public class EndpointsApiTest {

    /**
     * lastRequest() gives the last request the server received as one line: the method, then the
     * path, then the body. The asserts below read it in that form.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void achievementLedgerKeepsDateAndBalanceWithoutPayingAgain() throws IOException {
        // The person is registered first, with 10 stars, so that the achievement has an owner.
        BackendRule.person("google_ana", "Ana", Codes.MUJER, Codes.HETERO, "ES", 40.4, -3.7, 10);
        BackendRule.achievement("google_ana", Codes.MOTIVO_SIGNED_UP, 10);
        // The prefix pins the keys token_SocialAuth and motivo, and shows that motivo is sent as a
        // JSON string.
        assertTrue(backend.lastRequest().startsWith("POST /_ah/api/endpointLogrosApi/v1/bean_logro {\"token_SocialAuth\":\"google_ana\",\"motivo\":\"1\""));

        List<Achievement> ledger = BackendRule.achievements("google_ana");
        // Reading the ledger is a GET with the token in the path and no body, which is why the
        // expected prefix ends in a space.
        assertTrue(backend.lastRequest().startsWith("GET /_ah/api/endpointLogrosApi/v1/bean_logro/google_ana "));
        assertEquals(1, ledger.size());
        // A person created with 10 stars and given one award of 10 still shows a balance of 10, so
        // the stars were not added a second time. fechaLogro must be filled in by the server.
        assertEquals(Long.valueOf(10), ledger.get(0).totalEstrellas);
        assertTrue(ledger.get(0).fechaLogro > 0);

        BackendRule.achievementApi().deleteAchievements("google_ana").execute();
        assertEquals(0, BackendRule.achievements("google_ana").size());
        // After deletion the ledger reads as empty rather than failing, while a token that was
        // never registered fails with IOException.
        assertThrows(IOException.class, () -> BackendRule.achievements("nobody"));
    }

    @Test
    public void errorAndFeedbackReachTheServerUnderTheirWireNames() throws IOException {
        ErrorApi errors = new ErrorApi(new ErrorApi.ErrorApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()));
        ErrorRecord error = new ErrorRecord();
        error.error = "Exception en onCreate";
        error.appName = "datingapp";
        error.sdk = 34;
        error.tokenSocialauth = "google_ana";
        errors.insertError(error).execute();
        assertTrue(backend.lastRequest().startsWith("POST /_ah/api/endpointErrorApi/v1/bean_error {"));
        // appName goes out under the key app_Name, and the int sdk goes out as a bare JSON number.
        assertTrue(backend.lastRequest().contains("\"app_Name\":\"datingapp\""));
        assertTrue(backend.lastRequest().contains("\"sdk\":34"));
        // A null body is refused with status 400.
        assertTrue(assertThrows(IOException.class, () -> errors.insertError(null).execute()).getMessage().startsWith("400"));

        FeedbackApi feedback = new FeedbackApi(new FeedbackApi.FeedbackApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()));
        FeedbackRecord record = new FeedbackRecord();
        record.feedback = "Me gusta";
        record.fecha = 1700000000000L;
        record.tokenSocialauth = "google_ana";
        feedback.insertFeedback(record).execute();
        assertTrue(backend.lastRequest().startsWith("POST /_ah/api/endpointFeedbackApi/v1/bean_feedback {"));
        // The long fecha is sent as a quoted string, unlike sdk above, so 1700000000000 appears on
        // the wire as "1700000000000".
        assertTrue(backend.lastRequest().contains("\"fecha\":\"1700000000000\""));
        assertTrue(assertThrows(IOException.class, () -> feedback.insertFeedback(null).execute()).getMessage().startsWith("400"));
    }
}

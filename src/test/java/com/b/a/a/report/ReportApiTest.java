/*
 * Checks that reporting a user the server does not know fails with status 404. The body is built
 * by report().
 */
package com.b.a.a.report;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.app.backend.endpoints.report.model.ReportAbuse;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** ReportApi against the backend stand-in: a report of an unknown user is refused. */
public class ReportApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * setRootUrl replaces the client's default root, so requests go to backend.example under
     * /_ah/api/.
     */
    private final ReportApi reports = new ReportApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
            .setRootUrl("https://backend.example/_ah/api/").build();

    @Test
    public void reportOfUnknownUserIsRefused() {
        assertTrue(assertThrows(IOException.class, () -> reports.reportUser(report("nobody")).execute()).getMessage().startsWith("404"));
    }

    /**
     * Builds a report from the fixed reporter ana against the given token, with
     * Codes.MOTIVO_DENUNCIA as the reason and 2 as the cause. Neither ana nor the reported token
     * is registered in this test.
     */
    private static ReportAbuse report(String reported) {
        ReportAbuse r = new ReportAbuse();
        r.tokenSocialauthDenunciado = reported;
        r.tokenSocialauthDenunciante = "ana";
        r.motivo = Codes.MOTIVO_DENUNCIA;
        r.causaDenuncia = 2L;
        return r;
    }
}

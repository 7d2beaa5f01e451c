package com.b.a.a.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.app.backend.endpoints.achievement.AchievementApi;
import com.app.backend.endpoints.report.model.ReportAbuse;
import com.calnonex.model.achievement.Achievement;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;
import java.util.List;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** ReportApi against the backend stand-in: a report costs the reported user the penalty. */
public class ReportApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final ReportApi reports = new ReportApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
            .setRootUrl("https://backend.example/_ah/api/").build();

    @Test
    public void reportTakesThePenaltyFromTheReportedUser() throws IOException {
        BackendRule.person("ana", "Ana", Codes.MUJER, Codes.HETERO, "ES", 40.4, -3.7, 10);
        BackendRule.person("troll", "Troll", Codes.HOMBRE, Codes.HETERO, "ES", 40.4, -3.7, 10);
        reports.reportUser(report("troll")).c();
        assertTrue(backend.lastRequest().startsWith("POST /_ah/api/endpointDenunciaApi/v1/Denunciar_usuario {"));
        assertTrue(backend.lastRequest().contains("\"token_socialauth_denunciado\":\"troll\",\"motivo\":\"4\",\"causa_denuncia\":\"2\""));
        assertEquals(Long.valueOf(10 - Codes.PENALIZACION_DENUNCIA), BackendRule.perfilApi().getMainProfile("troll").c().estrellas);
        List<Achievement> ledger = new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                .build().getAchievement("troll").c().items;
        assertEquals(Long.valueOf(Codes.MOTIVO_DENUNCIA), ledger.get(0).motivo);
        assertEquals(Long.valueOf(-Codes.PENALIZACION_DENUNCIA), ledger.get(0).estrellasLogradas);
        assertEquals(Long.valueOf(10 - Codes.PENALIZACION_DENUNCIA), ledger.get(0).totalEstrellas);
        reports.deleteReport("troll").c();
        assertEquals("POST /_ah/api/endpointDenunciaApi/v1/Borrar_denuncia?token=troll ", backend.lastRequest());
    }

    @Test
    public void reportOfUnknownUserIsRefused() {
        assertTrue(assertThrows(IOException.class, () -> reports.reportUser(report("nobody")).c()).getMessage().startsWith("404"));
    }

    private static ReportAbuse report(String reported) {
        ReportAbuse r = new ReportAbuse();
        r.tokenSocialauthDenunciado = reported;
        r.tokenSocialauthDenunciante = "ana";
        r.motivo = Codes.MOTIVO_DENUNCIA;
        r.causaDenuncia = 2L;
        return r;
    }
}

package com.torletor.relations.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.app.backend.endpoints.achievement.AchievementApi;
import com.app.client.api.relations.model.RelationshipRecord;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.RelationRequest;
import com.calnonex.model.achievement.Achievement;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;
import java.util.List;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** RelationsApi against the backend stand-in: request, accept (with their stars), block, delete. */
public class RelationsApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final RelationsApi relations = new RelationsApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
            .setRootUrl("https://backend.example/_ah/api/").build();
    private final PerfilApi perfil = BackendRule.perfilApi();

    @Test
    public void requestThenAcceptPaysBothAndOpensTheMessagesThenBlockCloses() throws IOException {
        BackendRule.person("ana", "Ana", Codes.MUJER, Codes.HETERO, "ES", 40.4, -3.7, 10);
        BackendRule.person("luis", "Luis", Codes.HOMBRE, Codes.HETERO, "ES", 40.4, -3.7, 10);
        RelationshipRecord request = new RelationshipRecord();
        request.tokenSocialAuthSolicitante = "luis";
        request.nickSolicitante = "Luis";
        request.tokenSocialAuthSolicitado = "ana";
        request.nickSolicitado = "Ana";
        request.mensaje = "Hola";
        relations.saveRequest(request).c();
        assertTrue(backend.lastRequest().startsWith("POST /_ah/api/endpointRelacionesApi/v1/Guardar_Solicitud {"));
        assertTrue(backend.lastRequest().contains("\"token_SocialAuth_Solicitante\":\"luis\",\"token_SocialAuth_Solicitado\":\"ana\""));
        assertEquals(Long.valueOf(10 + Codes.LOGRO_PETICION_RECIBIDA), perfil.getMainProfile("ana").c().estrellas);
        assertEquals(Long.valueOf(Codes.MOTIVO_PETICION_RECIBIDA), lastAchievement("ana").motivo);
        RelationshipRecord pending = relations.getRelation("ana", "luis").c();
        assertEquals(Long.valueOf(Codes.ESTADO_PENDIENTE), pending.estado);
        assertEquals("Hola", pending.mensaje);
        assertTrue(perfil.getMessageRelations("luis").c().items.isEmpty());

        relations.acceptRequest("ana", "luis").c();
        assertTrue(backend.lastRequest().contains("Aceptar_Solicitud?persona_solicitada=ana&persona_solicitante=luis "));
        assertEquals(Long.valueOf(10 + Codes.LOGRO_PETICION_ACEPTADA), perfil.getMainProfile("luis").c().estrellas);
        assertEquals(Long.valueOf(Codes.MOTIVO_PETICION_ACEPTADA), lastAchievement("luis").motivo);
        assertEquals(Long.valueOf(Codes.ESTADO_ACEPTADA), relations.getRelation("ana", "luis").c().estado);
        List<RelationRequest> contacts = perfil.getMessageRelations("luis").c().items;
        assertEquals(1, contacts.size());
        assertEquals("Ana", contacts.get(0).nickSolicitado);
        assertFalse(contacts.get(0).comprobacion);

        relations.rejectRequest("luis", "ana").c();
        assertEquals(Long.valueOf(Codes.ESTADO_RECHAZADA), relations.getRelation("ana", "luis").c().estado);
        assertTrue(perfil.getMessageRelations("ana").c().items.isEmpty());
        relations.deleteFriendship("luis").c();
        assertEquals(null, relations.getRelation("ana", "luis").c().estado);
    }

    @Test
    public void acceptWithoutRequestAndRequestToUnknownUserAreRefused() throws IOException {
        BackendRule.person("ana", "Ana", Codes.MUJER, Codes.HETERO, "ES", 40.4, -3.7, 10);
        BackendRule.person("luis", "Luis", Codes.HOMBRE, Codes.HETERO, "ES", 40.4, -3.7, 10);
        assertTrue(assertThrows(IOException.class, () -> relations.acceptRequest("ana", "luis").c()).getMessage().startsWith("404"));
        RelationshipRecord request = new RelationshipRecord();
        request.tokenSocialAuthSolicitante = "luis";
        request.tokenSocialAuthSolicitado = "nobody";
        assertTrue(assertThrows(IOException.class, () -> relations.saveRequest(request).c()).getMessage().startsWith("404"));
    }

    private static Achievement lastAchievement(String token) throws IOException {
        List<Achievement> ledger = new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
                .build().getAchievement(token).c().items;
        return ledger.get(ledger.size() - 1);
    }
}

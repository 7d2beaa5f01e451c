package com.app.client.api.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.app.client.api.chat.model.ChatMessage;
import com.app.client.api.chat.model.Conversation;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.RelationRequest;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;
import java.util.List;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** ChatApi against the backend stand-in: a message, its read and deleted marks, the general chat. */
public class ChatApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final ChatApi chat = new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
            .setRootUrl("https://backend.example/_ah/api/").build();
    private final PerfilApi perfil = BackendRule.perfilApi();

    @Test
    public void messageShowsInTheConversationUntilReadAndDeleted() throws IOException {
        BackendRule.person("ana", "Ana", Codes.MUJER, Codes.HETERO, "ES", 40.4, -3.7, 10);
        BackendRule.person("luis", "Luis", Codes.HOMBRE, Codes.HETERO, "ES", 40.4, -3.7, 10);
        chat.insertConversation(message("ana", "luis", "Hola")).c();
        assertTrue(backend.lastRequest().startsWith("POST /_ah/api/endpointchatApi/v1/insertarConversacion2 {"));
        assertTrue(backend.lastRequest().contains("\"token_socialauth_destinatario\":\"luis\",\"nick\":\"Ana\",\"que_dijo\":\"Hola\""));

        List<ChatMessage> seen = chat.loadConversation("luis", "ana").c().items;
        assertTrue(backend.lastRequest().contains("cargarConversacion?token_socialauth_usuario=luis&token_socialauth_de_la_otra_persona=ana "));
        assertEquals(1, seen.size());
        assertEquals("Hola", seen.get(0).queDijo);
        assertTrue(seen.get(0).cuandoLoDijo > 0);
        assertFalse(seen.get(0).leido);
        RelationRequest contact = perfil.getMessageRelations("luis").c().items.get(0);
        assertEquals("ana", contact.tokenSocialAuthSolicitante);
        assertEquals("Ana", contact.nickSolicitante);
        assertTrue(contact.comprobacion);

        chat.markRead("luis", "ana").c();
        assertFalse(perfil.getMessageRelations("luis").c().items.get(0).comprobacion);
        assertTrue(chat.loadConversation("luis", "ana").c().items.get(0).leido);
        assertEquals("Hola", chat.getChat(message("luis", "ana", null)).c().queDijo);

        chat.markDeleted("luis", "ana").c();
        assertTrue(perfil.getMessageRelations("luis").c().items.isEmpty());
        assertTrue(chat.loadConversation("luis", "ana").c().items.isEmpty());
        assertEquals(1, chat.loadConversation("ana", "luis").c().items.size());
        chat.deleteAllConversations("ana").c();
        assertTrue(chat.loadConversation("ana", "luis").c().items.isEmpty());

        ChatMessage general = new ChatMessage();
        general.tokenSocialauthRemitente = "ana";
        general.queDijo = "Hola a todos";
        chat.broadcastMessage(general).c();
        assertEquals("Ana", backend.server().generalChat().get(0).nick);
    }

    @Test
    public void unknownUserIsRefused() {
        IOException e = assertThrows(IOException.class, () -> chat.loadConversation("ana", "nobody").c());
        assertTrue(e.getMessage().startsWith("404"));
    }

    private static ChatMessage message(String from, String to, String text) {
        ChatMessage m = new ChatMessage();
        m.tokenSocialauthRemitente = from;
        m.tokenSocialauthDestinatario = to;
        m.nick = text == null ? null : from.equals("ana") ? "Ana" : "Luis";
        m.queDijo = text;
        m.esFoto = text == null ? null : false;
        return m;
    }
}

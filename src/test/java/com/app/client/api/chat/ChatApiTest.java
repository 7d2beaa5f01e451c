package com.app.client.api.chat;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

import standin.backend.BackendRule;

/** ChatApi against the backend stand-in: a conversation with an unknown user is refused. */
public class ChatApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final ChatApi chat = BackendRule.chatApi();

    @Test
    public void unknownUserIsRefused() {
        // An unknown second user ends the call with an IOException whose message starts with
        // status 404.
        IOException e = assertThrows(IOException.class, () -> chat.loadConversation("ana", "nobody").execute());
        assertTrue(e.getMessage().startsWith("404"));
    }
}

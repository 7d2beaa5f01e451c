package com.app.client.api.chat;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

import standin.backend.BackendRule;

/** ChatApi against the backend stand-in: a conversation with an unknown user is refused. */
public class ChatApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final ChatApi chat = new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
            .setRootUrl("https://backend.example/_ah/api/").build();

    @Test
    public void unknownUserIsRefused() {
        IOException e = assertThrows(IOException.class, () -> chat.loadConversation("ana", "nobody").c());
        assertTrue(e.getMessage().startsWith("404"));
    }
}

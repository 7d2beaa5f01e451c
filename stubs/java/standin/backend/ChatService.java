// Stand-in for the app's backend server (Google Cloud Endpoints): ChatApi (endpointchatApi) — private conversations with read and deleted marks, and the general-chat broadcast.
package standin.backend;

import com.app.client.api.chat.model.ChatMessage;
import com.app.client.api.chat.model.Conversation;

import java.util.ArrayList;

final class ChatService implements BackendServer.Service {

    private final Store store;

    ChatService(Store store) {
        this.store = store;
    }

    @Override
    public Object handle(String path, BackendServer.Call call) {
        switch (path) {
            case "insertarConversacion2": {
                ChatMessage m = call.body(ChatMessage.class);
                String from = BackendServer.need(m.tokenSocialauthRemitente, "token_socialauth_remitente");
                String to = BackendServer.need(m.tokenSocialauthDestinatario, "token_socialauth_destinatario");
                String nick = store.profile(from).nick;
                store.profile(to);
                if (!store.blocked(from, to)) {
                    if (m.cuandoLoDijo == null) {
                        m.cuandoLoDijo = System.currentTimeMillis();
                    }
                    if (m.nick == null) {
                        m.nick = nick;
                    }
                    m.leido = false;
                    store.messages.add(new Store.Message(m));
                    store.hiddenContacts.remove(from + " " + to);
                    store.hiddenContacts.remove(to + " " + from);
                }
                return null;
            }
            case "Get_Chat": {
                // The latest message between sender and addressee of the given message, as the sender sees the conversation.
                ChatMessage m = call.body(ChatMessage.class);
                String me = BackendServer.need(m.tokenSocialauthRemitente, "token_socialauth_remitente");
                String other = BackendServer.need(m.tokenSocialauthDestinatario, "token_socialauth_destinatario");
                store.profile(me);
                store.profile(other);
                ChatMessage last = new ChatMessage();
                for (Store.Message s : store.messages) {
                    if (s.between(me, other) && !s.deletedFor.contains(me)) {
                        last = s.chat;
                    }
                }
                return last;
            }
            case "cargarConversacion": {
                String me = call.required("token_socialauth_usuario"), other = call.required("token_socialauth_de_la_otra_persona");
                store.profile(me);
                store.profile(other);
                Conversation c = new Conversation();
                c.items = new ArrayList<>();
                for (Store.Message s : store.messages) {
                    if (s.between(me, other) && !s.deletedFor.contains(me)) {
                        c.items.add(s.chat);
                    }
                }
                return c;
            }
            case "marcar_mensaje_como_leido": {
                String me = call.required("token_socialauth_usuario"), other = call.required("token_socialauth_de_la_otra_persona");
                store.profile(me);
                store.profile(other);
                for (Store.Message s : store.messages) {
                    if (s.chat.tokenSocialauthRemitente.equals(other) && s.chat.tokenSocialauthDestinatario.equals(me)) {
                        s.chat.leido = true;
                    }
                }
                return null;
            }
            case "marcarBorrado": {
                String me = call.required("token_socialauth_usuario"), other = call.required("token_socialauth_de_la_otra_persona");
                store.profile(me);
                store.profile(other);
                for (Store.Message s : store.messages) {
                    if (s.between(me, other)) {
                        s.deletedFor.add(me);
                    }
                }
                store.hiddenContacts.add(me + " " + other);
                return null;
            }
            case "borrarTodasConversaciones": {
                String me = call.required("token_socialauth_usuario");
                store.messages.removeIf(s -> s.involves(me));
                return null;
            }
            case "difundir_mensaje": {
                ChatMessage m = call.body(ChatMessage.class);
                String from = BackendServer.need(m.tokenSocialauthRemitente, "token_socialauth_remitente");
                String nick = store.profile(from).nick;
                if (m.nick == null) {
                    m.nick = nick;
                }
                if (m.cuandoLoDijo == null) {
                    m.cuandoLoDijo = System.currentTimeMillis();
                }
                store.generalChat.add(m);
                return null;
            }
            default:
                throw new BackendServer.HttpError(404, "Not Found: endpointchatApi/v1/" + path);
        }
    }
}

/*
 * Builds typed remote-call objects for a chat backend on top of the google-api-client JSON client.
 * A caller constructs ChatApiBuilder with a transport and JSON factory, may change the root URL or
 * application name, and calls build. Each ChatApi factory method then returns a request object
 * bound to that client through ChatApi.this. Every request is a POST to a fixed method path and
 * carries either a ChatMessage body or one or two token fields. It also names the class its JSON
 * reply is read into. Token-taking requests reject null tokens when they are constructed, before
 * anything is sent.
 */
package com.app.client.api.chat;

import com.app.client.api.chat.model.ChatMessage;
import com.app.client.api.chat.model.Conversation;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Holds the transport, JSON factory and URLs taken from its builder; the constructor is
 * package-private, so code outside this package must go through ChatApiBuilder.build.
 */
public final class ChatApi
extends AbstractGoogleJsonClient {
	// Fails unless the bundled google-api-client is a 1.x release of at least 1.15.
	static {
		Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15, "You are currently running with version %s of google-api-client. You need at least version 1.15 of google-api-client to run version 1.23.0 of the endpointchatApi library.", GoogleUtils.VERSION);
	}

	ChatApi(ChatApiBuilder builder) {
		super(builder);
	}

	/**
	 * Passes the message as the request body; unlike the token parameters of the other calls, the
	 * message is not checked for null here.
	 */
	public final BroadcastMessageRequest broadcastMessage(ChatMessage message)
			throws IOException {
		return new BroadcastMessageRequest(message);
	}

	/**
	 * Sends only the caller's token; a null token makes the request constructor throw
	 * NullPointerException, so no request object is returned.
	 */
	public final DeleteAllConversationsRequest deleteAllConversations(String userToken)
			throws IOException {
		return new DeleteAllConversationsRequest(userToken);
	}

	/**
	 * Of the calls here, this is the one whose reply is read back as a ChatMessage rather than
	 * Void or Conversation.
	 */
	public final GetChatRequest getChat(ChatMessage message)
			throws IOException {
		return new GetChatRequest(message);
	}

	/**
	 * Same shape as broadcastMessage, differing only in the remote path.
	 */
	public final InsertConversationRequest insertConversation(ChatMessage message)
			throws IOException {
		return new InsertConversationRequest(message);
	}

	/**
	 * Returns a request whose reply is read into a Conversation; both tokens must be non-null, and
	 * the order matters because the first fills the caller's key and the second fills the other
	 * party's key.
	 */
	public final LoadConversationRequest loadConversation(String userToken, String otherUserToken)
			throws IOException {
		return new LoadConversationRequest(userToken, otherUserToken);
	}

	/**
	 * Same two-token contract as loadConversation; swapping the arguments swaps the two keys sent.
	 */
	public final MarkDeletedRequest markDeleted(String userToken, String otherUserToken)
			throws IOException {
		return new MarkDeletedRequest(userToken, otherUserToken);
	}

	/**
	 * Same two-token contract as loadConversation, with the same argument order.
	 */
	public final MarkReadRequest markRead(String userToken, String otherUserToken)
			throws IOException {
		return new MarkReadRequest(userToken, otherUserToken);
	}

	/**
	 * The superclass-named overrides b through f each funnel into one of three typed setters, so a
	 * chain started from either name keeps returning ChatApiBuilder and can end in build.
	 */
	public static final class ChatApiBuilder
	extends AbstractGoogleJsonClient.Builder {
		/**
		 * Routes to setRootUrl, which must call super.b and never b itself, or the two methods
		 * would call each other without end.
		 */
		@Override
		public final AbstractGoogleJsonClient.Builder b(String rootUrl) {
			return setRootUrl(rootUrl);
		}

		@Override
		public final AbstractGoogleJsonClient.Builder c(String applicationName) {
			return setApplicationName(applicationName);
		}

		/**
		 * setBatchPath is private, yet this public override still lets outside code change the
		 * batch path.
		 */
		@Override
		public final AbstractGoogleClient.Builder d(String batchPath) {
			return setBatchPath(batchPath);
		}

		/**
		 * A second route to setRootUrl, the same target as b.
		 */
		@Override
		public final AbstractGoogleClient.Builder e(String rootUrl) {
			return setRootUrl(rootUrl);
		}

		@Override
		public final AbstractGoogleClient.Builder f(String applicationName) {
			return setApplicationName(applicationName);
		}

		/**
		 * Passes the default root and service paths to the superclass, then sets the batch path;
		 * changing either string points every request at a different endpoint.
		 */
		public ChatApiBuilder(HttpTransport transport, JsonFactory jsonFactory) {
			super(transport, jsonFactory, "https://endpoints-backend.example/_ah/api/", "endpointchatApi/v1/");
			setBatchPath("batch");
		}

		public final ChatApiBuilder setRootUrl(String rootUrl) {
			return (ChatApiBuilder)super.b(rootUrl);
		}

		private ChatApiBuilder setBatchPath(String batchPath) {
			return (ChatApiBuilder)super.d(batchPath);
		}

		public final ChatApiBuilder setApplicationName(String applicationName) {
			return (ChatApiBuilder)super.c(applicationName);
		}

		/**
		 * Each call creates a new ChatApi from the builder's current settings.
		 */
		public final ChatApi build() {
			return new ChatApi(this);
		}
	}

	/**
	 * An inner, non-static class: it captures the ChatApi that created it, so it is obtained
	 * through broadcastMessage on a built client.
	 */
	public final class BroadcastMessageRequest
	extends ChatRequest<Void> {
		protected BroadcastMessageRequest(ChatMessage message) {
			// The third argument is the remote method's path. It must match the server exactly,
			// including its mix of underscores and camel case.
			super(ChatApi.this, "POST", "difundir_mensaje", message, Void.class);
		}

		/**
		 * Each set-style override below routes here; this method must call super.set and not set,
		 * since set is overridden to come back here.
		 */
		private BroadcastMessageRequest setField(String fieldName, Object value) {
			return (BroadcastMessageRequest)super.set(fieldName, value);
		}

		/**
		 * set, b, c and d all return this same request typed as BroadcastMessageRequest, whichever
		 * superclass name the caller used.
		 */
		@Override
		public final ChatRequest set(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final GenericData d(String fieldName, Object value) {
			return setField(fieldName, value);
		}
	}

	public final class DeleteAllConversationsRequest
	extends ChatRequest<Void> {
		@Key("token_socialauth_usuario")
		private String tokenSocialauthUsuario;

		/**
		 * Same routing as in BroadcastMessageRequest: it must use super.set, or the overrides
		 * below would loop back here.
		 */
		private DeleteAllConversationsRequest setField(String fieldName, Object value) {
			return (DeleteAllConversationsRequest)super.set(fieldName, value);
		}

		@Override
		public final ChatRequest set(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final GenericData d(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		/**
		 * The superclass runs first, as Java requires, and the token check follows it, so a null
		 * token still throws before the object reaches the caller.
		 */
		protected DeleteAllConversationsRequest(String userToken) {
			super(ChatApi.this, "POST", "borrarTodasConversaciones", null, Void.class);
			tokenSocialauthUsuario = Preconditions.checkNotNull(userToken, "Required parameter tokenSocialauthUsuario must be specified.");
		}
	}

	/**
	 * The one request whose reply is typed as ChatMessage; the message goes in as the body.
	 */
	public final class GetChatRequest
	extends ChatRequest<ChatMessage> {
		protected GetChatRequest(ChatMessage message) {
			super(ChatApi.this, "POST", "Get_Chat", message, ChatMessage.class);
		}

		private GetChatRequest setField(String fieldName, Object value) {
			return (GetChatRequest)super.set(fieldName, value);
		}

		@Override
		public final ChatRequest set(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final GenericData d(String fieldName, Object value) {
			return setField(fieldName, value);
		}
	}

	public final class InsertConversationRequest
	extends ChatRequest<Void> {
		protected InsertConversationRequest(ChatMessage message) {
			// Like every path here, this literal, including its trailing digit, must match the
			// server's method name exactly.
			super(ChatApi.this, "POST", "insertarConversacion2", message, Void.class);
		}

		private InsertConversationRequest setField(String fieldName, Object value) {
			return (InsertConversationRequest)super.set(fieldName, value);
		}

		@Override
		public final ChatRequest set(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final GenericData d(String fieldName, Object value) {
			return setField(fieldName, value);
		}
	}

	/**
	 * Sends two tokens and no body; the reply is read into a Conversation.
	 */
	public final class LoadConversationRequest
	extends ChatRequest<Conversation> {
		@Key("token_socialauth_usuario")
		private String tokenSocialauthUsuario;

		@Key("token_socialauth_de_la_otra_persona")
		private String tokenSocialauthDeLaOtraPersona;

		private LoadConversationRequest setField(String fieldName, Object value) {
			return (LoadConversationRequest)super.set(fieldName, value);
		}

		@Override
		public final ChatRequest set(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final GenericData d(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		/**
		 * The tokens are checked in order, so when both are null the exception names
		 * tokenSocialauthUsuario, and the second field is never assigned.
		 */
		protected LoadConversationRequest(String userToken, String otherUserToken) {
			super(ChatApi.this, "POST", "cargarConversacion", null, Conversation.class);
			tokenSocialauthUsuario = Preconditions.checkNotNull(userToken, "Required parameter tokenSocialauthUsuario must be specified.");
			tokenSocialauthDeLaOtraPersona = Preconditions.checkNotNull(otherUserToken, "Required parameter tokenSocialauthDeLaOtraPersona must be specified.");
		}

	}

	/**
	 * Same two keys as LoadConversationRequest, but nothing is read from the reply.
	 */
	public final class MarkDeletedRequest
	extends ChatRequest<Void> {
		@Key("token_socialauth_usuario")
		private String tokenSocialauthUsuario;

		@Key("token_socialauth_de_la_otra_persona")
		private String tokenSocialauthDeLaOtraPersona;

		private MarkDeletedRequest setField(String fieldName, Object value) {
			return (MarkDeletedRequest)super.set(fieldName, value);
		}

		@Override
		public final ChatRequest set(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final GenericData d(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		/**
		 * Same null checks and order as the LoadConversationRequest constructor.
		 */
		protected MarkDeletedRequest(String userToken, String otherUserToken) {
			super(ChatApi.this, "POST", "marcarBorrado", null, Void.class);
			tokenSocialauthUsuario = Preconditions.checkNotNull(userToken, "Required parameter tokenSocialauthUsuario must be specified.");
			tokenSocialauthDeLaOtraPersona = Preconditions.checkNotNull(otherUserToken, "Required parameter tokenSocialauthDeLaOtraPersona must be specified.");
		}
	}

	/**
	 * Here the constructor comes before the setters; member order inside the class does not change
	 * behaviour.
	 */
	public final class MarkReadRequest
	extends ChatRequest<Void> {
		@Key("token_socialauth_usuario")
		private String tokenSocialauthUsuario;

		@Key("token_socialauth_de_la_otra_persona")
		private String tokenSocialauthDeLaOtraPersona;

		protected MarkReadRequest(String userToken, String otherUserToken) {
			super(ChatApi.this, "POST", "marcar_mensaje_como_leido", null, Void.class);
			tokenSocialauthUsuario = Preconditions.checkNotNull(userToken, "Required parameter tokenSocialauthUsuario must be specified.");
			tokenSocialauthDeLaOtraPersona = Preconditions.checkNotNull(otherUserToken, "Required parameter tokenSocialauthDeLaOtraPersona must be specified.");
		}

		/**
		 * Must call super.set, not set, for the same reason as in the other request classes.
		 */
		private MarkReadRequest setField(String fieldName, Object value) {
			return (MarkReadRequest)super.set(fieldName, value);
		}

		@Override
		public final ChatRequest set(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(String fieldName, Object value) {
			return setField(fieldName, value);
		}

		@Override
		public final GenericData d(String fieldName, Object value) {
			return setField(fieldName, value);
		}
	}
}

package com.app.client.api.chat;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base request of the endpointchatApi service.
 */
public abstract class ChatRequest<T>
extends AbstractGoogleJsonClientRequest<T> {

	/**
	 * The content is a ChatMessage for the requests that post one, or null when every input
	 * travels as a parameter.
	 */
	public ChatRequest(ChatApi client, String method, String uriTemplate, Object content, Class<T> responseClass) {
		// Passed through unchanged. Taking a ChatApi keeps the requests of this hierarchy bound to
		// the chat client.
		super(client, method, uriTemplate, content, responseClass);
	}

	/**
	 * Casts the result to ChatRequest<T> so chained set calls keep this request type.
	 */
	public ChatRequest<T> set(String fieldName, Object value) {
		return (ChatRequest<T>)super.b(fieldName, value);
	}
}

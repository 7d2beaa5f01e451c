package com.b.a.a.contest;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base request of the endpointContestApi service.
 */
public abstract class ContestRequest<T> extends AbstractGoogleJsonClientRequest<T> {

	/**
	 * @param client
	 *            the client that sends the request
	 * @param method
	 *            HTTP method
	 * @param uriTemplate
	 *            URI template relative to the service path
	 * @param content
	 *            the {@link com.b.a.a.contest.model.VoteInfo} body
	 * @param responseClass
	 *            class of the parsed response
	 */
	public ContestRequest(ContestApi client, String method, String uriTemplate, Object content,
			Class<T> responseClass) {
		// Passed through unchanged. The ContestApi parameter type ties every request of this
		// hierarchy to the contest client.
		super(client, method, uriTemplate, content, responseClass);
	}

	public ContestRequest<T> set(String parameterName, Object value) {
		// Casts the result to ContestRequest<T> so chained parameter calls keep this request type.
		return (ContestRequest<T>) super.b(parameterName, value);
	}
}

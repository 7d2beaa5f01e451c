package com.b.a.a.report;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base request of the endpointDenunciaApi service.
 */
public abstract class ReportRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    /**
     * @param client        the client that sends the request
     * @param method        HTTP method
     * @param uriTemplate   URI template relative to the service path
     * @param content       the {@link com.app.backend.endpoints.report.model.ReportAbuse} body or
     *                      {@code null} for none
     * @param responseClass class of the parsed response
     */
    public ReportRequest(ReportApi client, String method, String uriTemplate, Object content,
                         Class<T> responseClass) {
        // Passed through unchanged. The ReportApi parameter type ties every request of this
        // hierarchy to the report client, with or without a body.
        super(client, method, uriTemplate, content, responseClass);
    }

    public ReportRequest<T> set(String parameterName, Object value) {
        // Casts the result to ReportRequest<T> so chained parameter calls keep this request type.
        return (ReportRequest<T>) super.b(parameterName, value);
    }
}

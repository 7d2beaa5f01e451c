package com.b.a.a.contest;

import com.b.a.a.contest.model.VoteInfo;
import com.b.a.a.contest.model.VoteList;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for ContestApi (v1).
 */
public final class ContestApi extends AbstractGoogleJsonClient {

	// Checks the google-api-client version when the class is loaded.
	static {
		// The check passes only for major version 1 with minor version 15 or higher, so a 2.x
		// client fails here even though it is newer; the failure is raised when the class loads,
		// before any builder can be made.
		Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
				"You are currently running with version %s of google-api-client. "
						+ "You need at least version 1.15 of google-api-client to run version "
						+ "1.23.0 of the endpointContestApi library.",
				GoogleUtils.VERSION);
	}

	/**
	 * The default encoded root URL of the service.
	 */
	public static final String DEFAULT_ROOT_URL = "https://api-host.example/_ah/api/";

	/**
	 * The default encoded service path of the service.
	 */
	public static final String DEFAULT_SERVICE_PATH = "endpointContestApi/v1/";

	/**
	 * @param builder
	 *            builder
	 */
	ContestApi(Builder builder) {
		// All transport, URL and parser settings come from the builder, so a request built later
		// uses whatever the builder held at this moment.
		super(builder);
	}

	/**
	 * Creates a request for the Get_clasificacion_provisional method.
	 *
	 * @param content
	 *            the {@link VoteInfo}
	 * @return the request
	 */
	public final GetClasificacionProvisional getClasificacionProvisional(
			VoteInfo content)
			throws IOException {
		// Each call returns a new, unsent request; nothing goes over the network until the caller
		// executes it.
		return new GetClasificacionProvisional(content);
	}

	/**
	 * Request for the Get_clasificacion_provisional method.
	 */
	public final class GetClasificacionProvisional
			extends ContestRequest<VoteList> {

		/**
		 * Create a request for the method "Get_clasificacion_provisional".
		 *
		 * @param content
		 *            the {@link VoteInfo}
		 */
		protected GetClasificacionProvisional(
				VoteInfo content) {
			// The method name is a path relative to the service path, so a rename on the server
			// must be matched here exactly, including case and underscores.
			super(ContestApi.this,
					"POST",
					"Get_clasificacion_provisional", content, VoteList.class);
		}

		// Sets a parameter and keeps this request's type; the overrides below delegate here.
		private GetClasificacionProvisional setParameter(
				String parameterName, Object value) {
			// The cast holds because the base setter returns this same request object; it lets
			// chained calls keep the concrete type.
			return (GetClasificacionProvisional) super.set(
					parameterName, value);
		}

		/**
		 * Every inherited setter form routes through the one private setter, so parameter handling
		 * stays in a single place per request class.
		 */
		@Override
		public final ContestRequest set(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final GenericData d(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

	}

	/**
	 * Creates a request for the Get_ganadores_a method.
	 *
	 * @param content
	 *            the {@link VoteInfo}
	 * @return the request
	 */
	public final GetGanadoresA getGanadoresA(VoteInfo content)
			throws IOException {
		return new GetGanadoresA(content);
	}

	/**
	 * Request for the Get_ganadores_a method.
	 */
	public final class GetGanadoresA extends ContestRequest<VoteList> {

		/**
		 * Create a request for the method "Get_ganadores_a".
		 *
		 * @param content
		 *            the {@link VoteInfo}
		 */
		protected GetGanadoresA(
				VoteInfo content) {
			// Same shape as the other contest calls: a POST with a VoteInfo body whose reply is
			// parsed as a VoteList.
			super(ContestApi.this,
					"POST", "Get_ganadores_a", content,
					VoteList.class);
		}

		// Sets a parameter and keeps this request's type; the overrides below delegate here.
		private GetGanadoresA setParameter(
				String parameterName, Object value) {
			return (GetGanadoresA) super.set(parameterName, value);
		}

		@Override
		public final ContestRequest set(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final GenericData d(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

	}

	/**
	 * Creates a request for the Get_ganadores_b method.
	 *
	 * @param content
	 *            the {@link VoteInfo}
	 * @return the request
	 */
	public final GetGanadoresB getGanadoresB(VoteInfo content)
			throws IOException {
		return new GetGanadoresB(content);
	}

	/**
	 * Request for the Get_ganadores_b method.
	 */
	public final class GetGanadoresB extends ContestRequest<VoteList> {

		/**
		 * Create a request for the method "Get_ganadores_b".
		 *
		 * @param content
		 *            the {@link VoteInfo}
		 */
		protected GetGanadoresB(
				VoteInfo content) {
			// Differs from the call above only in method name; both take a VoteInfo and return a
			// VoteList.
			super(ContestApi.this,
					"POST", "Get_ganadores_b", content,
					VoteList.class);
		}

		// Sets a parameter and keeps this request's type; the overrides below delegate here.
		private GetGanadoresB setParameter(
				String parameterName, Object value) {
			return (GetGanadoresB) super.set(parameterName, value);
		}

		@Override
		public final ContestRequest set(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final GenericData d(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

	}

	/**
	 * Creates a request for the Set_Votacion method.
	 *
	 * @param content
	 *            the {@link VoteInfo}
	 * @return the request
	 */
	public final SetVotacion setVotacion(VoteInfo content)
			throws IOException {
		return new SetVotacion(content);
	}

	/**
	 * Request for the Set_Votacion method.
	 */
	public final class SetVotacion extends ContestRequest<Void> {

		/**
		 * Create a request for the method "Set_Votacion".
		 *
		 * @param content
		 *            the {@link VoteInfo}
		 */
		protected SetVotacion(
				VoteInfo content) {
			// The reply type is Void, so any response body is not parsed into a model and the
			// caller gets no result object.
			super(ContestApi.this, "POST",
					"Set_Votacion", content, Void.class);
		}

		// Sets a parameter and keeps this request's type; the overrides below delegate here.
		private SetVotacion setParameter(
				String parameterName, Object value) {
			return (SetVotacion) super.set(parameterName, value);
		}

		@Override
		public final ContestRequest set(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final AbstractGoogleJsonClientRequest b(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final AbstractGoogleClientRequest c(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

		@Override
		public final GenericData d(
				String parameterName, Object value) {
			return setParameter(parameterName, value);
		}

	}

	/**
	 * Builder for {@link ContestApi}.
	 */
	public static final class Builder
			extends AbstractGoogleJsonClient.Builder {

		/**
		 * Returns an instance of a new builder.
		 *
		 * @param transport
		 *            HTTP transport
		 * @param jsonFactory
		 *            JSON factory
		 */
		public Builder(HttpTransport transport,
				JsonFactory jsonFactory) {
			super(transport, jsonFactory, DEFAULT_ROOT_URL,
					DEFAULT_SERVICE_PATH);
			// The batch path is set after the base constructor so it replaces whatever default the
			// base builder holds.
			setBatchPath("batch");
		}

		public final Builder setRootUrl(String value) {
			return (Builder) super.b(value);
		}

		private Builder setBatchPath(String batchPath) {
			return (Builder) super.d(batchPath);
		}

		/**
		 * Public like setRootUrl; the batch-path setter is reached only through the inherited
		 * methods below.
		 */
		public final Builder setApplicationName(String value) {
			return (Builder) super.c(value);
		}

		/** Builds a new instance of {@link ContestApi}. */
		public final ContestApi build() {
			// The builder can be changed after build, but an already built ContestApi keeps the
			// values read at construction.
			return new ContestApi(this);
		}

		// The overrides below delegate to the typed setters above.
		@Override
		public final AbstractGoogleJsonClient.Builder b(String value) {
			return setRootUrl(value);
		}

		@Override
		public final AbstractGoogleJsonClient.Builder c(String value) {
			return setApplicationName(value);
		}

		@Override
		public final AbstractGoogleClient.Builder d(String value) {
			return setBatchPath(value);
		}

		@Override
		public final AbstractGoogleClient.Builder e(String value) {
			// Both b and this one end in setRootUrl, so calling either has the same effect.
			return setRootUrl(value);
		}

		@Override
		public final AbstractGoogleClient.Builder f(String value) {
			return setApplicationName(value);
		}
	}
}

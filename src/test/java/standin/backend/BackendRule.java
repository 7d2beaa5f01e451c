package standin.backend;

import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.rules.ExternalResource;

import java.io.IOException;

/**
 * Starts the backend stand-in on a free port for a test class and points the clients at it
 * (system property backend.url); registers test users through the app's PerfilApi client.
 */
public final class BackendRule extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() {
        server = BackendServer.start(0);
        System.setProperty("backend.url", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("backend.url");
        server.stop();
    }

    public BackendServer server() {
        return server;
    }

    /** The last request the server received, as "METHOD path?query body". */
    public String lastRequest() {
        java.util.List<String> all = server.requests();
        return all.get(all.size() - 1);
    }

    public static PerfilApi perfilApi() {
        return new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).build();
    }

    /** Registers a person with the given sex, orientation, country, position and stars. */
    public static Profile person(String token, String nick, long sexo, long orientacion, String pais,
                                 double latitud, double longitud, long estrellas) throws IOException {
        Profile p = new Profile();
        p.tokenSocialauth = token;
        p.nick = nick;
        p.sexo = sexo;
        p.orientacion = orientacion;
        p.pais = pais;
        p.latitud = latitud;
        p.longitud = longitud;
        p.estrellas = estrellas;
        perfilApi().insertPerson(p).c();
        return p;
    }
}

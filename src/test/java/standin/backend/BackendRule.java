package standin.backend;

import com.app.backend.endpoints.achievement.AchievementApi;
import com.app.client.api.chat.ChatApi;
import com.app.client.api.chat.model.ChatMessage;
import com.app.client.api.relations.model.RelationshipRecord;
import com.b.a.a.contest.ContestApi;
import com.b.a.a.contest.model.VoteInfo;
import com.calnonex.api.PerfilApi;
import com.calnonex.api.model.Profile;
import com.calnonex.model.achievement.Achievement;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.torletor.relations.api.RelationsApi;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts the backend stand-in on a free port for a test class and points the clients at it
 * (system property backend.url); registers test users and puts or reads their data through the app's clients.
 */
public final class BackendRule extends ExternalResource {

    private BackendServer server;

    @Override
    protected void before() {
        // Port 0 lets the server take any free port, and url() then carries the real one.
        server = BackendServer.start(0);
        // This is set before any test runs, so clients built during a test reach this server.
        System.setProperty("backend.url", server.url());
    }

    @Override
    protected void after() {
        // The property is cleared before stopping, so nothing later in the run is pointed at a
        // dead server.
        System.clearProperty("backend.url");
        server.stop();
    }

    public BackendServer server() {
        return server;
    }

    /** The last request the server received, as "METHOD path?query body". */
    public String lastRequest() {
        List<String> all = server.requests();
        // This throws IndexOutOfBoundsException when the server has received no request yet.
        return all.get(all.size() - 1);
    }

    /** The requests the server received that contain the given text (a path, a wire name, a value), oldest first. */
    public List<String> requests(String part) {
        // This is a plain substring match: a part that also occurs in another request's body or
        // query selects that request too.
        return server.requests().stream().filter(r -> r.contains(part)).collect(Collectors.toList());
    }

    /** Whether the server received a request that contains the given text. */
    public boolean requested(String part) {
        return !requests(part).isEmpty();
    }

    /**
     * Each call builds a new client; none is cached between calls.
     */
    public static PerfilApi perfilApi() {
        return new PerfilApi.ApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).build();
    }

    public static ChatApi chatApi() {
        return new ChatApi.ChatApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).build();
    }

    public static RelationsApi relationsApi() {
        return new RelationsApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).build();
    }

    public static ContestApi contestApi() {
        return new ContestApi.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).build();
    }

    public static AchievementApi achievementApi() {
        return new AchievementApi.AchievementApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory()).build();
    }

    /**
     * A person of 30, 180 cm, 80 kg, white, without house, car or motorbike, who accepts requests, with the given sex,
     * orientation, country, position and stars; not registered yet (register(), or insertGroup / insertPair).
     */
    public static Profile profile(String token, String nick, long sexo, long orientacion, String pais,
                                  double latitud, double longitud, long estrellas) {
        Profile p = new Profile();
        p.tokenSocialauth = token;
        p.nick = nick;
        p.sexo = sexo;
        p.orientacion = orientacion;
        p.pais = pais;
        p.latitud = latitud;
        p.longitud = longitud;
        p.estrellas = estrellas;
        // Thirty years of 366 days is 948,672,000,000 ms, about 22 days more than 30 calendar
        // years, so the person is 30 and never 29. The 30L keeps the product in long.
        p.fechaNacimiento = System.currentTimeMillis() - 30L * 366 * 24 * 3600 * 1000;
        p.raza = 0L;
        p.altura = 180L;
        p.peso = 80L;
        p.tieneCasa = false;
        p.tieneCoche = false;
        p.tieneMoto = false;
        p.aceptaPeticiones = true;
        return p;
    }

    /** Registers a person. */
    public static Profile register(Profile p) throws IOException {
        // This returns the local object as given; nothing the server stored or changed is read
        // back.
        perfilApi().insertPerson(p).execute();
        return p;
    }

    /** Registers a person (profile()) with the given sex, orientation, country, position and stars. */
    public static Profile person(String token, String nick, long sexo, long orientacion, String pais,
                                 double latitud, double longitud, long estrellas) throws IOException {
        return register(profile(token, nick, sexo, orientacion, pais, latitud, longitud, estrellas));
    }

    /** The stars the server holds for a user. */
    public static long stars(String token) throws IOException {
        // This reads the server's value, which may differ from the stars the local Profile was
        // registered with.
        return perfilApi().getMainProfile(token).execute().estrellas;
    }

    /** Logs an achievement of a user: its reason (motivo) and the stars it gave. */
    public static void achievement(String token, long motivo, long estrellas) throws IOException {
        Achievement a = new Achievement();
        a.tokenSocialAuth = token;
        a.motivo = motivo;
        a.estrellasLogradas = estrellas;
        achievementApi().insertAchievement(a).execute();
    }

    /** A user's achievement log on the server. */
    public static List<Achievement> achievements(String token) throws IOException {
        return achievementApi().getAchievement(token).execute().items;
    }

    /** A chat message from one user to another. */
    public static void chatMessage(String from, String to, String text) throws IOException {
        ChatMessage m = new ChatMessage();
        m.tokenSocialauthRemitente = from;
        m.tokenSocialauthDestinatario = to;
        m.queDijo = text;
        // Marked as text, not a photo.
        m.esFoto = false;
        chatApi().insertConversation(m).execute();
    }

    /** A friend request from one user to another; accepted when asked. */
    public static void friendRequest(String from, String to, String text, boolean accepted) throws IOException {
        RelationshipRecord r = new RelationshipRecord();
        r.tokenSocialAuthSolicitante = from;
        r.tokenSocialAuthSolicitado = to;
        r.mensaje = text;
        relationsApi().saveRequest(r).execute();
        // The recipient accepts: the recipient's token goes first and the requester's second.
        if (accepted) {
            relationsApi().acceptRequest(to, from).execute();
        }
    }

    /** The photo contest's category of straight people in Spain of the given sex, as a vote or a ranking asks for it. */
    public static VoteInfo contestCategory(long sexo) {
        VoteInfo v = new VoteInfo();
        // Only the category of straight people in Spain is built here; sex is the only thing that
        // varies.
        v.orientacion = Codes.HETERO;
        v.sexo = sexo;
        v.pais = "ES";
        return v;
    }
}

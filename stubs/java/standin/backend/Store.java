// Stand-in for the app's backend server (Google Cloud Endpoints): the in-memory data of all services and the operations they share (stars, achievement ledger, distances, copies).
package standin.backend;

import com.app.backend.endpoints.error.model.ErrorRecord;
import com.app.backend.endpoints.feedback.model.FeedbackRecord;
import com.app.backend.endpoints.report.model.ReportAbuse;
import com.app.client.api.chat.model.ChatMessage;
import com.b.a.a.contest.model.VoteInfo;
import com.backend.api.client.purchase.model.Purchase;
import com.calnonex.api.model.Profile;
import com.calnonex.model.achievement.Achievement;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Everything the server knows. Callers hold the lock on this object. */
final class Store {

    /** A friendship request and its state between a requester (solicitante) and a requested user (solicitado). */
    static final class Relation {
        String solicitante, solicitado, nickSolicitante, nickSolicitado, mensaje, terminadaPor;
        long estado;

        boolean joins(String a, String b) {
            return (solicitante.equals(a) && solicitado.equals(b)) || (solicitante.equals(b) && solicitado.equals(a));
        }

        boolean involves(String token) {
            return solicitante.equals(token) || solicitado.equals(token);
        }
    }

    /** A private message, with the users that deleted it from their side (marcarBorrado). */
    static final class Message {
        final ChatMessage chat;
        final Set<String> deletedFor = new HashSet<>();

        Message(ChatMessage chat) {
            this.chat = chat;
        }

        boolean between(String a, String b) {
            return (chat.tokenSocialauthRemitente.equals(a) && chat.tokenSocialauthDestinatario.equals(b))
                    || (chat.tokenSocialauthRemitente.equals(b) && chat.tokenSocialauthDestinatario.equals(a));
        }

        boolean involves(String token) {
            return chat.tokenSocialauthRemitente.equals(token) || chat.tokenSocialauthDestinatario.equals(token);
        }
    }

    final Map<String, Profile> profiles = new LinkedHashMap<>();
    final Map<String, List<Achievement>> achievements = new HashMap<>();
    final List<Relation> relations = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    /** "user other" pairs whose contact the user deleted; a new message shows it again. */
    final Set<String> hiddenContacts = new HashSet<>();
    final List<ChatMessage> generalChat = new ArrayList<>();
    /** Running contest round: category → token → score (VoteInfo with the summed puntuacion). */
    final Map<String, Map<String, VoteInfo>> scores = new HashMap<>();
    /** Last finished round: category → podium, best first. */
    final Map<String, List<VoteInfo>> winners = new HashMap<>();
    final List<ReportAbuse> reports = new ArrayList<>();
    final List<ErrorRecord> errors = new ArrayList<>();
    final List<FeedbackRecord> feedback = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();

    /** The stored profile of a token: 400 without token, 404 when nobody has it. */
    Profile profile(String token) {
        BackendServer.need(token, "token");
        Profile p = profiles.get(token);
        if (p == null) {
            throw new BackendServer.HttpError(404, "No profile for token " + token);
        }
        return p;
    }

    /** Adds a (possibly negative) number of stars to a user's balance. */
    void addStars(String token, long delta) {
        profile(token).estrellas += delta;
    }

    /**
     * A ledger line for the user: now, the reason, the stars won or lost, and the running total: the previous line's
     * total plus these stars (a user's first line takes the balance), whether the stars change before or after it.
     */
    void log(String token, Long motivo, Long estrellas) {
        Achievement a = new Achievement();
        a.tokenSocialAuth = token;
        a.motivo = motivo;
        a.estrellasLogradas = estrellas;
        a.fechaLogro = System.currentTimeMillis();
        Long balance = profile(token).estrellas;
        List<Achievement> lines = achievements.computeIfAbsent(token, t -> new ArrayList<>());
        a.totalEstrellas = lines.isEmpty() ? balance : lines.get(lines.size() - 1).totalEstrellas + estrellas;
        lines.add(a);
    }

    /** Stars the server pays or takes itself, with their ledger line. */
    void award(String token, long motivo, long estrellas) {
        addStars(token, estrellas);
        log(token, motivo, estrellas);
    }

    Relation relation(String a, String b) {
        for (Relation r : relations) {
            if (r.joins(a, b)) {
                return r;
            }
        }
        return null;
    }

    boolean blocked(String a, String b) {
        Relation r = relation(a, b);
        return r != null && r.estado == Codes.ESTADO_RECHAZADA;
    }

    /** Removes every trace of a user (Borrar_cuenta). */
    void deleteUser(String token) {
        profiles.remove(token);
        achievements.remove(token);
        relations.removeIf(r -> r.involves(token));
        messages.removeIf(m -> m.involves(token));
        hiddenContacts.removeIf(k -> k.startsWith(token + " ") || k.endsWith(" " + token));
        reports.removeIf(r -> token.equals(r.tokenSocialauthDenunciado) || token.equals(r.tokenSocialauthDenunciante));
        for (Map<String, VoteInfo> category : scores.values()) {
            category.remove(token);
        }
    }

    /** Great-circle distance in km (haversine), or null when a coordinate is missing. */
    static Double km(Double lat1, Double lon1, Double lat2, Double lon2) {
        if (lat1 == null || lon1 == null || lat2 == null || lon2 == null) {
            return null;
        }
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Contest category of a profile: orientation, sex and country. */
    static String category(Long orientacion, Long sexo, String pais) {
        return orientacion + "|" + sexo + "|" + Objects.toString(pais, "");
    }

    /** Copies the non-null fields of one model onto another of the same class (lists copied). */
    static <T> T copy(T from, T to) {
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(from);
                    if (v != null) {
                        f.set(to, v instanceof List ? new ArrayList<>((List<?>) v) : v);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return to;
    }

    static Profile copy(Profile p) {
        return copy(p, new Profile());
    }
}

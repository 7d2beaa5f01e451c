// Stand-in for the app's backend server (Google Cloud Endpoints): RelationsApi (endpointRelacionesApi) — friendship requests, acceptance, blocking — and the message relations PerfilApi lists.
package standin.backend;

import com.app.client.api.relations.model.RelationshipRecord;
import com.calnonex.api.model.Profile;
import com.calnonex.api.model.RelationRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RelationsService implements BackendServer.Service {

    private final Store store;

    RelationsService(Store store) {
        this.store = store;
    }

    @Override
    public Object handle(String path, BackendServer.Call call) {
        switch (path) {
            case "Get_Relacion": {
                String solicitada = call.required("persona_solicitada"), solicitante = call.required("persona_solicitante");
                store.profile(solicitada);
                store.profile(solicitante);
                Store.Relation r = store.relation(solicitada, solicitante);
                RelationshipRecord record = new RelationshipRecord();
                if (r == null) {
                    record.tokenSocialAuthSolicitado = solicitada;
                    record.tokenSocialAuthSolicitante = solicitante;
                } else {
                    record.tokenSocialAuthSolicitado = r.solicitado;
                    record.tokenSocialAuthSolicitante = r.solicitante;
                    record.nickSolicitado = r.nickSolicitado;
                    record.nickSolicitante = r.nickSolicitante;
                    record.mensaje = r.mensaje;
                    record.estado = r.estado;
                    record.a("relacion_terminada_por", r.terminadaPor);
                }
                record.a("comprobacion", r != null);
                return record;
            }
            case "Guardar_Solicitud": {
                RelationshipRecord record = call.body(RelationshipRecord.class);
                String solicitante = BackendServer.need(record.tokenSocialAuthSolicitante, "token_SocialAuth_Solicitante");
                String solicitado = BackendServer.need(record.tokenSocialAuthSolicitado, "token_SocialAuth_Solicitado");
                Profile from = store.profile(solicitante), to = store.profile(solicitado);
                if (store.relation(solicitante, solicitado) == null) {
                    Store.Relation r = new Store.Relation();
                    r.solicitante = solicitante;
                    r.solicitado = solicitado;
                    r.nickSolicitante = record.nickSolicitante != null ? record.nickSolicitante : from.nick;
                    r.nickSolicitado = record.nickSolicitado != null ? record.nickSolicitado : to.nick;
                    r.mensaje = record.mensaje;
                    r.estado = Codes.ESTADO_PENDIENTE;
                    store.relations.add(r);
                    store.award(solicitado, Codes.MOTIVO_PETICION_RECIBIDA, Codes.LOGRO_PETICION_RECIBIDA);
                }
                return null;
            }
            case "Aceptar_Solicitud": {
                String solicitada = call.required("persona_solicitada"), solicitante = call.required("persona_solicitante");
                store.profile(solicitada);
                store.profile(solicitante);
                Store.Relation r = store.relation(solicitada, solicitante);
                if (r == null || !r.solicitante.equals(solicitante)) {
                    throw new BackendServer.HttpError(404, "No request from " + solicitante + " to " + solicitada);
                }
                if (r.estado == Codes.ESTADO_PENDIENTE) {
                    r.estado = Codes.ESTADO_ACEPTADA;
                    store.hiddenContacts.remove(solicitada + " " + solicitante);
                    store.hiddenContacts.remove(solicitante + " " + solicitada);
                    store.award(solicitante, Codes.MOTIVO_PETICION_ACEPTADA, Codes.LOGRO_PETICION_ACEPTADA);
                }
                return null;
            }
            case "Rechazar_Solicitud": {
                // The app's "block": (me, other) whatever the direction of the request; with no request yet the pair is blocked all the same.
                String solicitada = call.required("persona_solicitada"), solicitante = call.required("persona_solicitante");
                Profile me = store.profile(solicitada), other = store.profile(solicitante);
                Store.Relation r = store.relation(solicitada, solicitante);
                if (r == null) {
                    r = new Store.Relation();
                    r.solicitante = solicitante;
                    r.solicitado = solicitada;
                    r.nickSolicitante = other.nick;
                    r.nickSolicitado = me.nick;
                    store.relations.add(r);
                }
                r.estado = Codes.ESTADO_RECHAZADA;
                r.terminadaPor = solicitada;
                return null;
            }
            case "Eliminar_Amistades": {
                // Only one party is named: all relations of that user go (account deletion).
                String token = call.required("persona_solicitada");
                store.relations.removeIf(r -> r.involves(token));
                return null;
            }
            default:
                throw new BackendServer.HttpError(404, "Not Found: endpointRelacionesApi/v1/" + path);
        }
    }

    /**
     * The user's contacts for the messages screen: accepted relations and users with a
     * conversation, except blocked pairs and contacts the user deleted; comprobacion = the
     * contact sent messages the user has not read.
     */
    static List<RelationRequest> messageRelations(Store store, String token) {
        store.profile(token);
        Map<String, RelationRequest> contacts = new LinkedHashMap<>();
        for (Store.Relation r : store.relations) {
            if (r.estado == Codes.ESTADO_ACEPTADA && r.involves(token)) {
                String other = r.solicitante.equals(token) ? r.solicitado : r.solicitante;
                contacts.put(other, request(store, r.solicitante, r.solicitado, r.estado));
            }
        }
        for (Store.Message m : store.messages) {
            if (m.involves(token) && !m.deletedFor.contains(token)) {
                String from = m.chat.tokenSocialauthRemitente, to = m.chat.tokenSocialauthDestinatario;
                String other = from.equals(token) ? to : from;
                if (!contacts.containsKey(other) && !store.blocked(from, to)) {
                    contacts.put(other, request(store, from, to, null));
                }
            }
        }
        List<RelationRequest> result = new ArrayList<>();
        for (Map.Entry<String, RelationRequest> e : contacts.entrySet()) {
            String other = e.getKey();
            if (store.hiddenContacts.contains(token + " " + other)) {
                continue;
            }
            RelationRequest rr = e.getValue();
            rr.comprobacion = store.messages.stream().anyMatch(m -> m.chat.tokenSocialauthRemitente.equals(other)
                    && m.chat.tokenSocialauthDestinatario.equals(token) && !Boolean.TRUE.equals(m.chat.leido) && !m.deletedFor.contains(token));
            result.add(rr);
        }
        return result;
    }

    private static RelationRequest request(Store store, String solicitante, String solicitado, Long estado) {
        RelationRequest rr = new RelationRequest();
        rr.tokenSocialAuthSolicitante = solicitante;
        rr.tokenSocialAuthSolicitado = solicitado;
        rr.nickSolicitante = store.profiles.get(solicitante).nick;
        rr.nickSolicitado = store.profiles.get(solicitado).nick;
        if (estado != null) {
            rr.a("estado", estado);
        }
        return rr;
    }
}

// Stand-in for the app's backend server (Google Cloud Endpoints): ContestApi (endpointContestApi) — votes, provisional ranking, winners of the finished round, and the contest's candidates.
package standin.backend;

import com.b.a.a.contest.model.VoteInfo;
import com.b.a.a.contest.model.VoteList;
import com.calnonex.api.model.Profile;
import com.calnonex.api.model.ProfileList;
import com.calnonex.api.model.SearchFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A contest category is orientation, sex and country of the contestants (persons). A vote adds
 * its points to the voted person in that person's own category, so a viewer's ranking (asked
 * with the viewer's own orientation, sex and country) shows the viewer among its rivals. Voters
 * rate the category they would date: the other sex for HETERO, the other role for
 * GAY_ACTIVO / GAY_PASIVO, their own for LESBIANA and GAY. Winners A are the viewer's category,
 * winners B the category the viewer dates (the app asks for B only where the two differ).
 */
final class ContestService implements BackendServer.Service {

    private final Store store;

    ContestService(Store store) {
        this.store = store;
    }

    @Override
    public Object handle(String path, BackendServer.Call call) {
        if (!path.matches("Set_Votacion|Get_clasificacion_provisional|Get_ganadores_[ab]")) {
            throw new BackendServer.HttpError(404, "Not Found: endpointContestApi/v1/" + path);
        }
        VoteInfo v = call.body(VoteInfo.class);
        switch (path) {
            case "Set_Votacion": {
                String token = BackendServer.need(v.tokenSocialuthDelVotado, "tokenSocialuth_del_votado");
                long puntos = BackendServer.need(v.puntuacion, "puntuacion");
                Profile p = store.profile(token);
                VoteInfo score = store.scores.computeIfAbsent(Store.category(p.orientacion, p.sexo, p.pais), c -> new HashMap<>())
                        .computeIfAbsent(token, t -> {
                            VoteInfo s = new VoteInfo();
                            s.tokenSocialuthDelVotado = t;
                            s.orientacion = p.orientacion;
                            s.sexo = p.sexo;
                            s.pais = p.pais;
                            s.puntuacion = 0L;
                            return s;
                        });
                score.nickDelVotado = p.nick;
                score.puntuacion += puntos;
                return null;
            }
            case "Get_clasificacion_provisional":
                return list(ranking(store.scores.get(Store.category(v.orientacion, v.sexo, v.pais))));
            case "Get_ganadores_a":
                return list(store.winners.get(Store.category(v.orientacion, v.sexo, v.pais)));
            default:
                return list(store.winners.get(Store.category(partnerOrientacion(v.orientacion), partnerSexo(v.orientacion, v.sexo), v.pais)));
        }
    }

    /** Persons the searcher can rate: the category it dates, same country, never itself. */
    static ProfileList candidates(Store store, SearchFilter f) {
        String wanted = Store.category(partnerOrientacion(f.miOrientacion), partnerSexo(f.miOrientacion, f.miSexo), f.pais);
        ProfileList list = new ProfileList();
        list.items = new ArrayList<>();
        for (Profile p : store.profiles.values()) {
            if (p.tipoPerfil == Codes.PERSONA && !p.tokenSocialauth.equals(f.tokenSocialAuth)
                    && Store.category(p.orientacion, p.sexo, p.pais).equals(wanted)) {
                list.items.add(ProfileService.shown(p, null, null));
            }
        }
        return list;
    }

    /** Ends the round: the best three of every category win their prize; scores start again. */
    static void closeRound(Store store) {
        long[][] prizes = {
                {Codes.MOTIVO_GANADOR_CONTEST_ORO, Codes.LOGRO_GANADOR_CONTEST_ORO},
                {Codes.MOTIVO_GANADOR_CONTEST_PLATA, Codes.LOGRO_GANADOR_CONTEST_PLATA},
                {Codes.MOTIVO_GANADOR_CONTEST_BRONCE, Codes.LOGRO_GANADOR_CONTEST_BRONCE}};
        store.winners.clear();
        for (Map.Entry<String, Map<String, VoteInfo>> e : store.scores.entrySet()) {
            List<VoteInfo> best = ranking(e.getValue());
            best = new ArrayList<>(best.subList(0, Math.min(Codes.GANADORES, best.size())));
            store.winners.put(e.getKey(), best);
            for (int i = 0; i < best.size(); i++) {
                store.award(best.get(i).tokenSocialuthDelVotado, prizes[i][0], prizes[i][1]);
            }
        }
        store.scores.clear();
    }

    private static List<VoteInfo> ranking(Map<String, VoteInfo> scores) {
        List<VoteInfo> result = scores == null ? new ArrayList<>() : new ArrayList<>(scores.values());
        result.sort(Comparator.comparing((VoteInfo s) -> s.puntuacion).reversed());
        return result;
    }

    private static VoteList list(List<VoteInfo> items) {
        VoteList list = new VoteList();
        list.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        return list;
    }

    private static Long partnerOrientacion(Long orientacion) {
        if (orientacion != null && orientacion == Codes.GAY_ACTIVO) {
            return Codes.GAY_PASIVO;
        }
        if (orientacion != null && orientacion == Codes.GAY_PASIVO) {
            return Codes.GAY_ACTIVO;
        }
        return orientacion;
    }

    private static Long partnerSexo(Long orientacion, Long sexo) {
        if (orientacion != null && orientacion == Codes.HETERO && sexo != null) {
            return sexo == Codes.HOMBRE ? Codes.MUJER : sexo == Codes.MUJER ? Codes.HOMBRE : sexo;
        }
        return sexo;
    }
}

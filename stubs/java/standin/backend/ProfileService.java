// Stand-in for the app's backend server (Google Cloud Endpoints): PerfilApi (endpointPerfilApi) — profiles, stars, location, searches and the message relations.
package standin.backend;

import com.calnonex.api.model.Profile;
import com.calnonex.api.model.ProfileList;
import com.calnonex.api.model.RelationRequestList;
import com.calnonex.api.model.SearchFilter;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class ProfileService implements BackendServer.Service {

    private final Store store;

    ProfileService(Store store) {
        this.store = store;
    }

    @Override
    public Object handle(String path, BackendServer.Call call) {
        switch (path) {
            case "insertar_persona":
                return insert(call.body(Profile.class), Codes.PERSONA);
            case "Insertar_Grupo":
                return insert(call.body(Profile.class), Codes.GRUPO);
            case "Insertar_Pareja":
                return insert(call.body(Profile.class), Codes.PAREJA);
            case "Existe_token_socialauth": {
                Profile answer = new Profile();
                answer.comprobacion = store.profiles.containsKey(call.required("token"));
                return answer;
            }
            case "Comprueba_Device_ID": {
                String deviceId = call.required("device_id");
                Profile answer = new Profile();
                answer.comprobacion = store.profiles.values().stream().noneMatch(p -> deviceId.equals(p.deviceID));
                return answer;
            }
            case "Get_Perfil": {
                Profile p = store.profile(call.required("token"));
                p.fechaUltimoAcceso = System.currentTimeMillis();
                return Store.copy(p);
            }
            case "Get_Perfil_Principal":
                return Store.copy(store.profile(call.required("token")));
            case "Get_Perfil_Info":
                return shown(store.profile(call.required("token")), call.requiredDouble("latitud"), call.requiredDouble("longitud"));
            case "Get_Perfil_Seguro": {
                Profile safe = shown(store.profile(call.required("token")), call.requiredDouble("latitud_usuario"), call.requiredDouble("longitud_usuario"));
                safe.latitud = null;
                safe.longitud = null;
                return safe;
            }
            case "Get_Fotos_Privadas": {
                Profile p = store.profile(call.required("token"));
                Profile answer = new Profile();
                answer.tokenSocialauth = p.tokenSocialauth;
                answer.fotosPrivadas = new ArrayList<>(p.fotosPrivadas);
                return answer;
            }
            case "Guarda_location": {
                Profile p = store.profile(call.required("token"));
                p.latitud = call.requiredDouble("Latitud");
                p.longitud = call.requiredDouble("Longitud");
                p.fechaUltimoAcceso = System.currentTimeMillis();
                return null;
            }
            case "Actualizar_estrellas":
                store.addStars(call.required("token"), call.requiredLong("estrellas"));
                return null;
            case "Actualizar_perfil": {
                Profile changes = call.body(Profile.class);
                Profile p = store.profile(BackendServer.need(changes.tokenSocialauth, "token_socialauth"));
                changes.tipoPerfil = null;
                Store.copy(changes, p);
                if (changes.tokenSuscripcion1AnyoPremium != null || changes.tokenSuscripcionMedioAnyoPremium != null) {
                    p.esPremium = true;
                }
                return null;
            }
            case "Borrar_cuenta": {
                String token = call.required("token");
                store.profile(token);
                store.deleteUser(token);
                return null;
            }
            case "Buscar_Personas_mejorado":
                return search(call.body(SearchFilter.class), Codes.PERSONA);
            case "Buscar_Grupos_mejorado":
                return search(call.body(SearchFilter.class), Codes.GRUPO);
            case "Buscar_Parejas_mejorado":
                return search(call.body(SearchFilter.class), Codes.PAREJA);
            case "Buscar_Personas_para_contest":
                return ContestService.candidates(store, call.body(SearchFilter.class));
            case "GetRelaciones_para_mensajes2": {
                RelationRequestList list = new RelationRequestList();
                list.items = RelationsService.messageRelations(store, call.required("Token_SocialAuth"));
                return list;
            }
            default:
                throw new BackendServer.HttpError(404, "Not Found: endpointPerfilApi/v1/" + path);
        }
    }

    /** Registers a person, group or couple; the server sets the type and the starting values. */
    private Object insert(Profile p, long tipo) {
        String token = BackendServer.need(p.tokenSocialauth, "token_socialauth");
        p.tipoPerfil = tipo;
        if (p.fotosPrivadas == null) {
            p.fotosPrivadas = new ArrayList<>(Collections.nCopies(Codes.FOTOS, Boolean.FALSE));
        }
        p.esPremium = false;
        if (p.aceptaPeticiones == null) {
            p.aceptaPeticiones = true;
        }
        if (p.estrellas == null) {
            p.estrellas = 0L;
        }
        p.fechaUltimoAcceso = System.currentTimeMillis();
        store.profiles.put(token, p);
        return null;
    }

    /** Another user's profile as the app shows it: without the private tokens, with the distance. */
    static Profile shown(Profile p, Double latitud, Double longitud) {
        Profile copy = Store.copy(p);
        copy.tokenFCM = null;
        copy.deviceID = null;
        copy.tokenSuscripcion1AnyoPremium = null;
        copy.tokenSuscripcionMedioAnyoPremium = null;
        copy.distancia = Store.km(latitud, longitud, p.latitud, p.longitud);
        return copy;
    }

    /** Profiles of one type that pass every given filter field, nearest first. */
    private ProfileList search(SearchFilter f, long tipo) {
        List<Profile> found = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Profile p : store.profiles.values()) {
            if (p.tipoPerfil != tipo || p.tokenSocialauth.equals(f.tokenSocialAuth)) {
                continue;
            }
            Profile shown = shown(p, f.miLatitud, f.miLongitud);
            boolean ok = (f.sexoBuscado == null || (tipo == Codes.PAREJA && f.sexoBuscado == Codes.PAREJA) || f.sexoBuscado.equals(p.sexo))
                    && (f.orientacionBuscada == null || f.orientacionBuscada.equals(p.orientacion))
                    && (f.pais == null || f.pais.isEmpty() || f.pais.equals(p.pais))
                    && (f.raza == null || f.raza.isEmpty() || tipo != Codes.PERSONA || f.raza.contains(p.raza))
                    && in(p.altura, f.alturaMin, f.alturaMax)
                    && in(p.peso, f.pesoMin, f.pesoMax)
                    && in(p.cuantosSon, f.numMinPersonas, f.numMaxPersonas)
                    && ages(p, f.edadMin, f.edadMax)
                    && (!Boolean.TRUE.equals(f.queTengaCasa) || Boolean.TRUE.equals(p.tieneCasa))
                    && (!Boolean.TRUE.equals(f.queTengaCoche) || Boolean.TRUE.equals(p.tieneCoche))
                    && (!Boolean.TRUE.equals(f.queTengaMoto) || Boolean.TRUE.equals(p.tieneMoto))
                    && (!Boolean.TRUE.equals(f.queEsteOnline) || (p.fechaUltimoAcceso != null && now - p.fechaUltimoAcceso <= Codes.ONLINE_MS))
                    && (f.radio == null || (shown.distancia != null && shown.distancia <= f.radio));
            if (ok) {
                found.add(shown);
            }
        }
        found.sort(Comparator.comparing((Profile p) -> p.distancia, Comparator.nullsLast(Comparator.naturalOrder())));
        ProfileList list = new ProfileList();
        list.items = found;
        return list;
    }

    /** A value inside [min, max]; bounds left null are open, a profile without the value passes only open bounds. */
    private static boolean in(Long value, Long min, Long max) {
        if (min == null && max == null) {
            return true;
        }
        return value != null && (min == null || value >= min) && (max == null || value <= max);
    }

    /** A person's age (from fecha_nacimiento) in the range; a group's or couple's age range overlapping it. */
    private static boolean ages(Profile p, Long min, Long max) {
        if (min == null && max == null) {
            return true;
        }
        if (p.fechaNacimiento != null) {
            long age = Period.between(Instant.ofEpochMilli(p.fechaNacimiento).atZone(ZoneOffset.UTC).toLocalDate(),
                    LocalDate.now(ZoneOffset.UTC)).getYears();
            return in(age, min, max);
        }
        return p.edadMenor != null && p.edadMayor != null
                && (max == null || p.edadMenor <= max) && (min == null || p.edadMayor >= min);
    }
}

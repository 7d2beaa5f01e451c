package com.calnonex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calnonex.api.model.Profile;
import com.calnonex.api.model.SearchFilter;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** PerfilApi against the backend stand-in: registration, login data, changes, searches, refusals. */
public class PerfilApiTest {

    private static final double MADRID_LAT = 40.4168, MADRID_LON = -3.7038;

    @Rule
    public final BackendRule backend = new BackendRule();

    private final PerfilApi api = BackendRule.perfilApi();

    @Test
    public void registrationLoginChangesAndDeletion() throws IOException {
        assertFalse(api.checkSocialAuthToken("google_ana").c().comprobacion);
        Profile p = new Profile();
        p.tokenSocialauth = "google_ana";
        p.nick = "Ana";
        p.sexo = Codes.MUJER;
        p.orientacion = Codes.HETERO;
        p.estrellas = 10L;
        p.deviceID = "device-1";
        p.tokenFCM = "fcm-1";
        p.latitud = MADRID_LAT;
        p.longitud = MADRID_LON;
        api.insertPerson(p).c();
        assertTrue(backend.lastRequest().startsWith("POST /_ah/api/endpointPerfilApi/v1/insertar_persona {"));
        assertTrue(backend.lastRequest().contains("\"token_socialauth\":\"google_ana\""));
        assertTrue(backend.lastRequest().contains("\"estrellas\":\"10\""));

        assertTrue(api.checkSocialAuthToken("google_ana").c().comprobacion);
        assertTrue(backend.lastRequest().contains("Existe_token_socialauth?token=google_ana "));
        Profile login = api.getProfile("google_ana").c();
        assertEquals(Long.valueOf(Codes.PERSONA), login.tipoPerfil);
        assertEquals(Collections.nCopies(12, false), login.fotosPrivadas);
        assertFalse(login.esPremium);
        assertTrue(login.aceptaPeticiones);
        assertTrue(login.fechaUltimoAcceso > 0);
        assertFalse(api.checkDeviceId("device-1").c().comprobacion);
        assertTrue(api.checkDeviceId("device-2").c().comprobacion);

        api.updateStars("google_ana", 5).c();
        Profile changes = new Profile();
        changes.tokenSocialauth = "google_ana";
        changes.tokenSuscripcion1AnyoPremium = "subscription-1";
        api.updateProfile(changes).c();
        Profile main = api.getMainProfile("google_ana").c();
        assertEquals(Long.valueOf(15), main.estrellas);
        assertTrue(main.esPremium);
        assertEquals("Ana", main.nick);

        api.saveLocation(41.3874, "google_ana", 2.1686).c();
        assertTrue(backend.lastRequest().contains("Latitud=41.3874"));
        Profile info = api.getProfileInfo(MADRID_LAT, "google_ana", MADRID_LON).c();
        assertEquals(505, info.distancia, 5);
        assertNull(info.tokenFCM);
        assertEquals(12, api.getPrivatePhotos("google_ana").c().fotosPrivadas.size());

        api.deleteAccount("google_ana").c();
        assertFalse(api.checkSocialAuthToken("google_ana").c().comprobacion);
    }

    @Test
    public void searchesFilterByTheFilterAndGiveTheDistance() throws IOException {
        BackendRule.person("me", "Luis", Codes.HOMBRE, Codes.HETERO, "ES", MADRID_LAT, MADRID_LON, 10);
        Profile toledo = woman("toledo", 39.8628, -4.0273, 30, true);
        woman("barcelona", 41.3874, 2.1686, 30, true);
        woman("old", 39.8628, -4.0273, 60, true);
        woman("no_house", 39.8628, -4.0273, 30, false);
        BackendRule.person("man", "Pepe", Codes.HOMBRE, Codes.HETERO, "ES", MADRID_LAT, MADRID_LON, 10);
        Profile group = new Profile();
        group.tokenSocialauth = "group";
        group.nick = "Las cuatro";
        group.sexo = Codes.MUJER;
        group.cuantosSon = 4L;
        group.edadMenor = 25L;
        group.edadMayor = 35L;
        group.latitud = MADRID_LAT;
        group.longitud = MADRID_LON;
        api.insertGroup(group).c();
        Profile couple = new Profile();
        couple.tokenSocialauth = "couple";
        couple.nick = "Pareja";
        couple.orientacion = Codes.HETERO;
        couple.latitud = MADRID_LAT;
        couple.longitud = MADRID_LON;
        api.insertPair(couple).c();

        SearchFilter f = new SearchFilter();
        f.tokenSocialAuth = "me";
        f.sexoBuscado = Codes.MUJER;
        f.orientacionBuscada = Codes.HETERO;
        f.miLatitud = MADRID_LAT;
        f.miLongitud = MADRID_LON;
        f.radio = 100L;
        f.edadMin = 18L;
        f.edadMax = 40L;
        f.raza = Arrays.asList(1L, 2L);
        f.queTengaCasa = true;
        List<Profile> found = api.searchPersons(f).c().items;
        assertTrue(backend.lastRequest().contains("\"raza\":[\"1\",\"2\"]"));
        assertEquals(Collections.singletonList(toledo.tokenSocialauth), tokens(found));
        assertEquals(67, found.get(0).distancia, 3);

        SearchFilter groups = new SearchFilter();
        groups.tokenSocialAuth = "me";
        groups.numMinPersonas = 3L;
        groups.numMaxPersonas = 5L;
        groups.edadMin = 30L;
        groups.edadMax = 40L;
        assertEquals(Collections.singletonList("group"), tokens(api.searchGroups(groups).c().items));
        SearchFilter couples = new SearchFilter();
        couples.sexoBuscado = Codes.PAREJA;
        couples.orientacionBuscada = Codes.HETERO;
        assertEquals(Collections.singletonList("couple"), tokens(api.searchPairs(couples).c().items));
    }

    @Test
    public void unknownTokenAndMissingTokenAreRefused() {
        IOException unknown = assertThrows(IOException.class, () -> api.getProfile("nobody").c());
        assertTrue(unknown.getMessage().startsWith("404"));
        IOException missing = assertThrows(IOException.class, () -> api.insertPerson(new Profile()).c());
        assertTrue(missing.getMessage().startsWith("400"));
    }

    private Profile woman(String token, double latitud, double longitud, int age, boolean casa) throws IOException {
        Profile p = new Profile();
        p.tokenSocialauth = token;
        p.nick = token;
        p.sexo = Codes.MUJER;
        p.orientacion = Codes.HETERO;
        p.raza = 2L;
        p.tieneCasa = casa;
        p.fechaNacimiento = LocalDate.now(ZoneOffset.UTC).minusYears(age).minusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        p.latitud = latitud;
        p.longitud = longitud;
        api.insertPerson(p).c();
        return p;
    }

    private static List<String> tokens(List<Profile> profiles) {
        return profiles.stream().map(p -> p.tokenSocialauth).collect(Collectors.toList());
    }
}

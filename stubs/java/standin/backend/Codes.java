// Stand-in for the app's backend server (Google Cloud Endpoints): the numeric codes it shares with the app's resources, and its own values and settings.
package standin.backend;

/** All numbers and setting names of the server in one place. */
public final class Codes {

    private Codes() {
    }

    /** Profile types, R.integer.PERSONA / GRUPO / PAREJA (tipo_perfil). PAREJA is also the "sex" a couple search asks for. */
    public static final long PERSONA = 1, GRUPO = 2, PAREJA = 3;

    /** Sex, R.integer.HOMBRE / MUJER. */
    public static final long HOMBRE = 1, MUJER = 2;

    /** Orientation, R.integer.HETERO / GAY_ACTIVO / GAY_PASIVO: those the contest's pairing rules name. */
    public static final long HETERO = 1, GAY_ACTIVO = 3, GAY_PASIVO = 4;

    /** Achievement reasons, R.integer.MOTIVO_* (Achievement.motivo): those the server logs and the sign-up one. */
    public static final long MOTIVO_SIGNED_UP = 1, MOTIVO_PETICION_RECIBIDA = 2, MOTIVO_PETICION_ACEPTADA = 3,
            MOTIVO_DENUNCIA = 4, MOTIVO_GANADOR_CONTEST_ORO = 12, MOTIVO_GANADOR_CONTEST_PLATA = 13,
            MOTIVO_GANADOR_CONTEST_BRONCE = 14;

    /** Stars the server pays, R.integer.LOGRO_*. */
    public static final long LOGRO_PETICION_RECIBIDA = 1, LOGRO_PETICION_ACEPTADA = 2,
            LOGRO_GANADOR_CONTEST_ORO = 30, LOGRO_GANADOR_CONTEST_PLATA = 20, LOGRO_GANADOR_CONTEST_BRONCE = 10;

    /**
     * Stars taken from a reported user (ReportAbuse.penalizacion). Nothing in the app fixes the
     * amount (it only shows R.string.DENUNCIADO and re-reads the stars), so the server uses 5.
     */
    public static final long PENALIZACION_DENUNCIA = 5;

    /** Relation states (RelationshipRecord.estado), R.integer.ESTADO_*. */
    public static final long ESTADO_PENDIENTE = 0, ESTADO_ACEPTADA = 1, ESTADO_RECHAZADA = 2;

    /** Photo slots of a profile (fotos_privadas), R.integer.NUM_MAX_FOTOS_PREMIUM. */
    public static final int FOTOS = 12;

    /** A profile counts as online (que_este_online) this long after its last access. */
    public static final long ONLINE_MS = 10 * 60 * 1000L;

    /** Winners kept per contest category (gold, silver, bronze). */
    public static final int GANADORES = 3;

    /** System properties with the Twitter consumer key and secret that Get_Secrets hands out. */
    public static final String TWITTER_KEY = "backend.twitter.key", TWITTER_SECRET = "backend.twitter.secret";
}

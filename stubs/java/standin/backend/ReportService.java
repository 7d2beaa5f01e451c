// Stand-in for the app's backend server (Google Cloud Endpoints): ReportApi (endpointDenunciaApi) — abuse reports and the star penalty they cost the reported user.
package standin.backend;

import com.app.backend.endpoints.report.model.ReportAbuse;

final class ReportService implements BackendServer.Service {

    private final Store store;

    ReportService(Store store) {
        this.store = store;
    }

    @Override
    public Object handle(String path, BackendServer.Call call) {
        switch (path) {
            case "Denunciar_usuario": {
                ReportAbuse report = call.body(ReportAbuse.class);
                String reported = BackendServer.need(report.tokenSocialauthDenunciado, "token_socialauth_denunciado");
                store.profile(BackendServer.need(report.tokenSocialauthDenunciante, "token_socialauth_denunciante"));
                store.profile(reported);
                report.set("penalizacion", Codes.PENALIZACION_DENUNCIA);
                store.reports.add(report);
                store.award(reported, Codes.MOTIVO_DENUNCIA, -Codes.PENALIZACION_DENUNCIA);
                return null;
            }
            case "Borrar_denuncia": {
                // Reports by and about the user go (account deletion).
                String token = call.required("token");
                store.reports.removeIf(r -> token.equals(r.tokenSocialauthDenunciado) || token.equals(r.tokenSocialauthDenunciante));
                return null;
            }
            default:
                throw new BackendServer.HttpError(404, "Not Found: endpointDenunciaApi/v1/" + path);
        }
    }
}

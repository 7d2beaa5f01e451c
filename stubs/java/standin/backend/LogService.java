// Stand-in for the app's backend server (Google Cloud Endpoints): AchievementApi, ErrorApi, FeedbackApi, SecretsApi and PurchaseApi — the achievement ledger, logs, Twitter secrets and purchases.
package standin.backend;

import com.app.backend.endpoints.error.model.ErrorRecord;
import com.app.backend.endpoints.feedback.model.FeedbackRecord;
import com.app.client.api.secrets.model.ConsumerSecrets;
import com.backend.api.client.purchase.model.Purchase;
import com.calnonex.model.achievement.Achievement;
import com.calnonex.model.achievement.AchievementList;

import java.util.ArrayList;
import java.util.List;

final class LogService {

    private final Store store;

    LogService(Store store) {
        this.store = store;
    }

    /** Answers a call to "service/path" (e.g. "endpointErrorApi/bean_error"). */
    Object handle(String path, BackendServer.Call call) {
        if (path.startsWith("endpointLogrosApi/bean_logro/") && call.method.equals("GET")) {
            // The ledger of one user, oldest first.
            String token = path.substring("endpointLogrosApi/bean_logro/".length());
            store.profile(token);
            List<Achievement> items = store.achievements.get(token);
            AchievementList list = new AchievementList();
            list.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
            return list;
        }
        switch (path) {
            case "endpointLogrosApi/bean_logro": {
                // A ledger line only: the stars themselves change through Actualizar_estrellas or the profile.
                Achievement a = call.body(Achievement.class);
                store.log(BackendServer.need(a.tokenSocialAuth, "token_SocialAuth"), BackendServer.need(a.motivo, "motivo"),
                        BackendServer.need(a.estrellasLogradas, "estrellas_logradas"));
                return null;
            }
            case "endpointLogrosApi/borrarLogros":
                store.achievements.remove(call.required("Token_SocialAuth"));
                return null;
            case "endpointErrorApi/bean_error":
                store.errors.add(call.body(ErrorRecord.class));
                return null;
            case "endpointFeedbackApi/bean_feedback":
                store.feedback.add(call.body(FeedbackRecord.class));
                return null;
            case "endpointSecretsApi/Get_Secrets": {
                call.requiredLong("app");
                String key = System.getProperty(Codes.TWITTER_KEY), secret = System.getProperty(Codes.TWITTER_SECRET);
                if (key == null || secret == null) {
                    throw new BackendServer.HttpError(503, "Twitter secrets not configured (" + Codes.TWITTER_KEY + ", " + Codes.TWITTER_SECRET + ")");
                }
                ConsumerSecrets secrets = new ConsumerSecrets();
                secrets.consumerKey = key;
                secrets.consumerSecret = secret;
                return secrets;
            }
            case "endpointPurchaseApi/bean_purchase": {
                Purchase purchase = call.body(Purchase.class);
                store.profile(BackendServer.need(purchase.tokenSocialauth, "token_socialauth"));
                store.purchases.add(purchase);
                return null;
            }
            default:
                throw new BackendServer.HttpError(404, "Not Found: " + path);
        }
    }
}

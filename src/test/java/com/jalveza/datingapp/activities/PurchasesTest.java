/*
 * Robolectric tests of Activity_Compras, the screen that sells stars and premium subscriptions
 * through IInAppBillingService. open registers and signs in a user with a star count and a premium
 * flag, opens the screen from the drawer and waits for the prices. buy selects an option and taps
 * its button, and pay feeds the store's saved answer back into onActivityResult. A purchase
 * therefore runs in the order open, recordPurchase, buy, pay. Results are checked in the toast, in
 * the locally saved stars and premium flag, and in the backend's stars, achievements and
 * bean_purchase requests.
 */
package com.jalveza.datingapp.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.view.View;
import android.widget.RadioGroup;

import com.android.vending.billing.IInAppBillingService;
import com.calnonex.model.achievement.Achievement;
import com.jalveza.datingapp.AppTest;
import com.jalveza.datingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendRule;
import standin.backend.Codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.backend.BackendRule.achievement;
import static standin.backend.BackendRule.achievements;
import static standin.backend.BackendRule.stars;

/** Buying stars and subscribing through the billing stand-in, which answers unpaid unless a test records a purchase. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest extends AppTest {

    private Activity_Compras open(String token, long stars, boolean premium) throws Exception {
        // The backend user and the local session start with the same star count, so later checks
        // on either side compare against one number.
        user(token, "Lia", stars);
        session(token, "Lia", stars).putBoolean(string(R.string.PERFIL_USUARIO_ES_PREMIUM), premium).apply();
        Activity_Compras screen = fromDrawer(Activity_Compras.class);
        // the prices load once the billing service is bound
        waitFor(() -> screen.findViewById(R.id.mProgressBar).getVisibility() == View.INVISIBLE);
        return screen;
    }

    /** Checks a radio button and taps the ✓ beside it, as the user does; returns the buy screen it opened, if any. */
    private static ShadowActivity.IntentSenderRequest buy(Activity_Compras screen, int radio, int button) {
        // Requests are compared by identity. If the taps started no new intent sender, the last
        // request is still the same object and buy returns null, meaning the screen did not ask
        // the store for its purchase screen.
        ShadowActivity.IntentSenderRequest before = shadowOf(screen).getLastIntentSenderRequest();
        screen.findViewById(radio).performClick();
        screen.findViewById(button).performClick();
        ShadowActivity.IntentSenderRequest after = shadowOf(screen).getLastIntentSenderRequest();
        return after == before ? null : after;
    }

    /** The store's purchase screen answers as the host would: its result goes back to the screen that asked. */
    private static void pay(Activity_Compras screen, ShadowActivity.IntentSenderRequest request) {
        // The pending intent holds the intent the store would return. Passing it back with
        // RESULT_OK and the original request code is how a completed purchase reaches the screen.
        PendingIntent store = ((RoboIntentSender) request.intentSender).getPendingIntent();
        screen.onActivityResult(request.requestCode, Activity.RESULT_OK, shadowOf(store).getSavedIntent());
    }

    @Test
    public void pricesComeFromTheStore() throws Exception {
        // Prices are set per product id before open, because the screen reads them while loading.
        // Each label joins the option's own text with the store price in brackets.
        IInAppBillingService.Stub.setPrice("comprar_10_estrellas", "0,99 €");
        IInAppBillingService.Stub.setPrice("suscribir_6_meses_premium_x_10_euros_corregido", "9,99 €");
        Activity_Compras screen = open("tok-buy-prices", 0, false);
        assertEquals("10 estrellas (0,99 €)", text(screen, R.id.Layout_compras_RadioButton_10_estrellas));
        assertEquals("6 meses premium (9,99 €)", text(screen, R.id.Layout_compras_RadioButton_medio_año));
    }

    @Test
    public void aPaidStarPurchaseIsVerifiedRecordedAndCredited() throws Exception {
        Activity_Compras screen = open("tok-buy-20", 3, false);
        // A signup achievement is recorded first, so the purchase achievement lands second in the
        // list, at index 1.
        achievement("tok-buy-20", Codes.MOTIVO_SIGNED_UP, 3);
        // Recording the purchase before buy makes the store's answer a paid one, carrying this
        // order id and purchase token.
        IInAppBillingService.Stub.recordPurchase("comprar_20_estrellas", "GPA.1111-2222-3333-44444", "ptok-buy-20");
        ShadowActivity.IntentSenderRequest request = buy(screen, R.id.Layout_compras_RadioButton_20_estrellas, R.id.Layout_compras_Button_comprar);
        pay(screen, request);
        assertEquals(string(R.string.ACTIVITY_MEJORAR_EXITO_COMPRA), ShadowToast.getTextOfLatestToast());
        // The credit reaches the backend asynchronously. The test waits until 3 + 20 = 23 stars, a
        // second achievement and a bean_purchase request all hold together; any exception while
        // polling counts as not yet.
        waitFor(() -> {
            try {
                return stars("tok-buy-20") == 23 && achievements("tok-buy-20").size() == 2 && backend.requested("bean_purchase");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(23, savedStars());
        Achievement logged = achievements("tok-buy-20").get(1);
        assertEquals(integer(R.integer.MOTIVO_COMPRA_20_ESTRELLAS), (long) logged.motivo);
        assertEquals(integer(R.integer.LOGRO_COMPRA_20_ESTRELLAS), (long) logged.estrellasLogradas);
        assertEquals(23L, (long) logged.totalEstrellas); // logged before the stars are credited
        // The request sent for verification must carry both the order id and the purchase token
        // recorded above.
        String purchase = backend.requests("bean_purchase").get(0);
        assertTrue(purchase, purchase.contains("GPA.1111-2222-3333-44444") && purchase.contains("ptok-buy-20"));
    }

    @Test
    public void unpaidOrUnverifiedPurchasesCreditNothing() throws Exception {
        Activity_Compras screen = open("tok-buy-unpaid", 3, false);
        // the store's default answer: not paid
        assertNull(buy(screen, R.id.Layout_compras_RadioButton_10_estrellas, R.id.Layout_compras_Button_comprar));
        assertEquals(string(R.string.ACTIVITY_MEJORAR_CANCELADO), ShadowToast.getTextOfLatestToast());
        // The subscription button behaves the same when nothing was recorded: no store screen, and
        // the cancelled toast.
        assertNull(buy(screen, R.id.Layout_compras_RadioButton_1_año, R.id.Layout_compras_Button_suscribirse));
        assertEquals(string(R.string.ACTIVITY_MEJORAR_CANCELADO), ShadowToast.getTextOfLatestToast());
        // an order id that isn't the store's
        IInAppBillingService.Stub.recordPurchase("comprar_40_estrellas", "12999763169054705758.1371079406387615", "ptok-unpaid-1");
        // This purchase is paid, but its order id has a different form from the GPA. ids of the
        // successful tests, and the screen answers with the star purchase error.
        pay(screen, buy(screen, R.id.Layout_compras_RadioButton_40_estrellas, R.id.Layout_compras_Button_comprar));
        assertEquals(string(R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS), ShadowToast.getTextOfLatestToast());
        // an answer given to an earlier buy (its payload is not the current nonce)
        IInAppBillingService.Stub.recordPurchase("comprar_40_estrellas", "GPA.5555-6666-7777-88888", "ptok-unpaid-2");
        // Two buys in a row mean only the second one's payload is current. Paying with the first
        // request's answer is then rejected with the same error.
        ShadowActivity.IntentSenderRequest earlier = buy(screen, R.id.Layout_compras_RadioButton_40_estrellas, R.id.Layout_compras_Button_comprar);
        buy(screen, R.id.Layout_compras_RadioButton_40_estrellas, R.id.Layout_compras_Button_comprar);
        pay(screen, earlier);
        assertEquals(string(R.string.ACTIVITY_MEJORAR_ERROR_COMPRA_ESTRELLAS), ShadowToast.getTextOfLatestToast());
        // cancelled in the store's screen
        screen.onActivityResult(earlier.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.ACTIVITY_MEJORAR_CANCELADO), ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // After all these outcomes nothing has changed: 3 stars locally and in the backend, no
        // premium flag, no achievement, and no bean_purchase request.
        assertEquals(3, savedStars());
        assertEquals(3, stars("tok-buy-unpaid"));
        assertFalse(prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getBoolean(string(R.string.PERFIL_USUARIO_ES_PREMIUM), false));
        assertTrue(achievements("tok-buy-unpaid").isEmpty());
        assertFalse(backend.requested("bean_purchase"));
    }

    @Test
    public void aPaidSubscriptionMakesPremiumWithItsGiftAndCantBeTakenTwice() throws Exception {
        Activity_Compras screen = open("tok-subs-1y", 2, false);
        // A one-year subscription bought with 2 stars ends at 52, so its gift is 50 stars, logged
        // as the only achievement.
        IInAppBillingService.Stub.recordPurchase("suscribir_1_anyo_premium_x_18_euros", "GPA.9999-0000-1111-22222", "ptok-subs-1y");
        pay(screen, buy(screen, R.id.Layout_compras_RadioButton_1_año, R.id.Layout_compras_Button_suscribirse));
        assertEquals(string(R.string.ACTIVITY_MEJORAR_EXITO_SUSCRIPCION), ShadowToast.getTextOfLatestToast());
        // Checked right after pay with no wait, so the local premium flag is written when the paid
        // answer arrives, before the backend calls awaited below.
        assertTrue(prefs(R.string.SHAREDPREFERENCES_PERFIL_USUARIO).getBoolean(string(R.string.PERFIL_USUARIO_ES_PREMIUM), false));
        waitFor(() -> {
            try {
                // Waits for four things: the gifted stars, their achievement, the bean_purchase
                // request and a premium flag on the backend's main profile. Exceptions while
                // polling count as not yet.
                return stars("tok-subs-1y") == 52 && achievements("tok-subs-1y").size() == 1 && backend.requested("bean_purchase")
                        && Boolean.TRUE.equals(BackendRule.perfilApi().getMainProfile("tok-subs-1y").execute().esPremium);
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(integer(R.integer.MOTIVO_REGALO_SUSCRIPCION_1_AÑO), (long) achievements("tok-subs-1y").get(0).motivo);
        assertEquals(52, savedStars());
        // a second tap: already premium, the store isn't asked
        assertNull(buy(screen, R.id.Layout_compras_RadioButton_medio_año, R.id.Layout_compras_Button_suscribirse));
        assertEquals(string(R.string.ACTIVITY_MEJORAR_YA_ES_PREMIUM), ShadowToast.getTextOfLatestToast());
        // coming back later as premium, the subscriptions can't be chosen
        Activity_Compras again = open("tok-subs-premium", 0, true);
        assertFalse(again.findViewById(R.id.Layout_compras_RadioButton_1_año).isEnabled());
        assertFalse(again.findViewById(R.id.Layout_compras_RadioButton_medio_año).isEnabled());
        assertEquals(-1, ((RadioGroup) again.findViewById(R.id.Layout_compras_RadioGroup_suscribe)).getCheckedRadioButtonId());
    }
}

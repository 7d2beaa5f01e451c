/*
 * Checks that a purchase by a registered person is sent under its snake_case wire names, and that
 * a purchase for an unknown token fails with 404.
 */
package com.backend.api.client.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.backend.api.client.purchase.model.Purchase;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;

import standin.backend.BackendRule;
import standin.backend.Codes;

/** PurchaseApi against the backend stand-in: a purchase is recorded under its wire names. */
public class PurchaseApiTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private final PurchaseApi api = new PurchaseApi.PurchaseApiBuilder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory())
            .setRootUrl("https://backend.example/_ah/api/").build();

    @Test
    public void purchaseIsRecordedAndUnknownUserRefused() throws IOException {
        // The buyer is registered before the purchase, whereas the second insert, for nobody, is
        // refused.
        BackendRule.person("ana", "Ana", Codes.MUJER, Codes.HETERO, "ES", 40.4, -3.7, 10);
        api.insertPurchase(purchase("ana")).execute();
        // The whole request line is compared, so the JSON field order and every wire name are
        // fixed. responseCode 0L is sent as the string "0", as longs are.
        assertEquals("POST /_ah/api/endpointPurchaseApi/v1/bean_purchase "
                + "{\"order_id\":\"GPA.1234\",\"token_socialauth\":\"ana\",\"token_compra\":\"purchase-token\",\"response_code\":\"0\"}",
                backend.lastRequest());
        assertTrue(assertThrows(IOException.class, () -> api.insertPurchase(purchase("nobody")).execute()).getMessage().startsWith("404"));
    }

    /**
     * Every call gets the same order id, purchase token and response code, so the two calls differ
     * only in who buys.
     */
    private static Purchase purchase(String token) {
        Purchase p = new Purchase();
        p.orderId = "GPA.1234";
        p.tokenSocialauth = token;
        p.tokenCompra = "purchase-token";
        p.responseCode = 0L;
        return p;
    }
}

// Stand-in for IInAppBillingService (Google Play In-app Billing v3): the store answers unpaid; SKU prices and purchases exist only where a test's own call puts them.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public interface IInAppBillingService {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** consumePurchase */
    int b(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub implements IInAppBillingService {
        private static final Map<String, String> prices = new HashMap<>();
        private static final Map<String, String[]> purchases = new HashMap<>();
        private static final Set<String> owned = new HashSet<>();

        /** The store answers whatever binder the bind gave (Robolectric gives none) */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new Stub();
        }

        /** A test's call: the store lists this SKU with this price */
        public static synchronized void setPrice(String sku, String price) {
            prices.put(sku, price);
        }

        /**
         * A test's call: the next buy of this SKU is paid. Its buy intent's PendingIntent then carries the purchase
         * screen's answer (RESPONSE_CODE 0, INAPP_PURCHASE_DATA with the developer payload given to getBuyIntent).
         */
        public static synchronized void recordPurchase(String sku, String orderId, String purchaseToken) {
            purchases.put(sku, new String[]{orderId, purchaseToken});
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            synchronized (Stub.class) {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (prices.containsKey(sku)) {
                        // Only productId, type and price, unlike the store, whose details also
                        // carry title, description and price in micros.
                        details.add(json("productId", sku, "type", type, "price", prices.get(sku)));
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        /** Unpaid: 1 (user cancelled) */
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            String[] purchase;
            synchronized (Stub.class) {
                purchase = purchases.remove(sku);
                if (purchase != null) {
                    owned.add(purchase[1]);
                }
            }
            Bundle answer = new Bundle();
            // The store itself returns a buy intent here and reports a cancel only in the purchase
            // screen's result.
            if (purchase == null) {
                answer.putInt("RESPONSE_CODE", 1);
                return answer;
            }
            Intent result = new Intent("com.android.vending.billing.PURCHASE");
            result.setPackage("com.android.vending");
            result.putExtra("RESPONSE_CODE", 0);
            result.putExtra("INAPP_PURCHASE_DATA", json("orderId", purchase[0], "packageName", packageName, "productId", sku,
                    "developerPayload", developerPayload, "purchaseToken", purchase[1]));
            result.putExtra("INAPP_DATA_SIGNATURE", "");
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, result,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        /** 0 for an owned purchase, else 8 (item not owned) */
        public int b(int apiVersion, String packageName, String purchaseToken) {
            synchronized (Stub.class) {
                return owned.remove(purchaseToken) ? 0 : 8;
            }
        }

        private static String json(String... keysAndValues) {
            try {
                JSONObject object = new JSONObject();
                for (int n = 0; n < keysAndValues.length; n += 2) {
                    object.put(keysAndValues[n], keysAndValues[n + 1]);
                }
                return object.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * Stand-in for com.android.vending.billing.IInAppBillingService (Google Play's in-app billing
 * service, version 3, as bound with the action "com.android.vending.billing.InAppBillingService.BIND").
 * Google Play's billing is not here, so the service answers unpaid: whatever binder the bind
 * delivers, Stub.asInterface gives an answerer (tag "InAppBilling") for which nothing is owned
 * (getPurchases: RESPONSE_CODE 0, empty lists), no product has Play details (getSkuDetails:
 * RESPONSE_CODE 0, empty DETAILS_LIST) and nothing can be bought (getBuyIntent: RESPONSE_CODE 3,
 * billing unavailable, no BUY_INTENT).
 * Only the members the built code calls.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public interface IInAppBillingService {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub {
        private static final String TAG = "InAppBilling";
        private static final int BILLING_RESPONSE_RESULT_OK = 0;
        private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

        /** Null for no binder, as for a failed bind. */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return new Unpaid();
        }

        private static class Unpaid implements IInAppBillingService {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type,
                    Bundle skusBundle) {
                Log.d(TAG, "getSkuDetails " + type + " " + skusBundle.getStringArrayList("ITEM_ID_LIST")
                        + ": no Play details");
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Log.d(TAG, "getBuyIntent " + sku + ": billing unavailable");
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                    String continuationToken) {
                Log.d(TAG, "getPurchases " + type + ": nothing owned");
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return bundle;
            }
        }
    }
}

/*
 * Stand-in for com.crashlytics.android.answers.PurchaseEvent (a purchase for
 * Answers.logPurchase). The put methods record what they are given, for the log.
 * Only the members the built code calls.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class PurchaseEvent {
    final Map<String, Object> attributes = new LinkedHashMap<>();

    public PurchaseEvent putItemName(String itemName) {
        attributes.put("itemName", itemName);
        return this;
    }

    public PurchaseEvent putItemType(String itemType) {
        attributes.put("itemType", itemType);
        return this;
    }

    public PurchaseEvent putItemId(String itemId) {
        attributes.put("itemId", itemId);
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }
}

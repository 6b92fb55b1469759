package payserver;

import java.util.HashSet;
import java.util.Set;

/** Test code only: reads the in-process pay-server stand-in's orders and marks a trade paid. */
public class TestPayments {

    /** The trade numbers of every order opened so far. */
    public static Set<String> trades() {
        return new HashSet<>(PayServerStandIn.orders.keySet());
    }

    /** Marks an opened trade paid. Returns false for an unknown trade number. */
    public static boolean markPaid(String tradeNo) {
        if (tradeNo == null || !PayServerStandIn.orders.containsKey(tradeNo)) {
            return false;
        }
        PayServerStandIn.paid.add(tradeNo);
        return true;
    }
}

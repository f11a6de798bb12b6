/*
 * Checks OrderCheckManager against the backend's record of an order: unpaid at first, paid and
 * sent once the server marks it paid, and an error code for an unknown id. The check helper runs
 * one status query and returns the first callback result as text.
 */
package com.valrovan.sdk;

import static org.junit.Assert.assertEquals;

import com.valrovan.official.open.Api;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.OrderCheckManager;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrderStatusTest extends SdkTestBase {

    private final List<String> statuses = new CopyOnWriteArrayList<>();

    /**
     * Clears the list first so each call returns its own result. The list is copy-on-write so the
     * test thread can read it while a callback adds to it.
     */
    private String check(String orderId) throws Exception {
        statuses.clear();
        OrderCheckManager.getInstance().checkOrderStatus(game, orderId, new OrderCheckManager.OrderStatusListener() {
            @Override
            public void onStatus(boolean isPaySuccess, boolean isSendSuccess) {
                statuses.add("paid=" + isPaySuccess + " sent=" + isSendSuccess);
            }

            @Override
            public void onError(ValroVanFusionException exception) {
                statuses.add("error " + exception.getErrorCode());
            }
        });
        idleUntil("order status", () -> !statuses.isEmpty());
        return statuses.get(0);
    }

    @Test
    public void statusFollowsTheServerOrder() throws Exception {
        initAndLogin();
        Api.setPaidForTest(true); // the official stand-in answers paid, so the game learns the server order id
        game.charge("cp-77", 600);
        String answer = await("charge onSuccess");
        // The server order id is the text after "pay=" in the charge success answer; for example,
        // "charge onSuccess pay=O123" gives "O123".
        String orderId = answer.substring(answer.indexOf("pay=") + 4);
        assertEquals("paid=false sent=false", check(orderId));
        server.markPaid(orderId);
        assertEquals("paid=true sent=true", check(orderId));
        // An id the server does not know must come back through onError with code 1002, not as a
        // status.
        assertEquals("unknown order", "error 1002", check("no-such-order"));
    }
}

/*
 * Tests the order detail screen for an unpaid order and a paid one. Both orders are placed through
 * the test server's API before the profile is opened. The detail helper opens the orders list
 * behind one profile entry, taps its single order and waits for the detail's product list. The
 * test then checks the shown texts and that the pay button appears only on the unpaid order.
 */
package com.example.alexa.ole;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.alexa.ole.view.DetailPayActivity;
import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.PendingPayActivity;
import com.example.alexa.ole.view.PreparePayActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static com.example.alexa.ole.CheckoutTest.holder;
import static com.example.alexa.ole.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailTest extends StandInTest {

    @Test
    public void orderDetailShowsTheOrderAndPaysOnlyWhileAwaitingPayment() {
        signUp();
        CheckoutTest.address("Ana Pérez", "1");
        // The first coupon in the list is the €5.00 one; the detail shows €5.00 as the discount.
        String coupon = post("/api/coupon/list", "token", token()).getAsJsonObject("data").getAsJsonArray("list")
                .get(0).getAsJsonObject().get("couponUserId").getAsString();
        // Five units of SKU 2011 at €6.95 come to 34.75. With €3.50 shipping and the €5.00 coupon,
        // the total is 34.75 + 3.50 − 5.00 = 33.25.
        JsonObject pending = OrdersTest.order("2011", "5", coupon, false);
        // This order is placed with true and no coupon, and it is listed under img_preparing as
        // "Pagado". Two units at 9.75 plus 3.50 shipping make €23.00.
        OrdersTest.order("2061", "2", "", true);
        MainActivity main = OrdersTest.profile();

        DetailPayActivity detail = detail(main, R.id.img_pending);
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Aceite de oliva virgen extra", "€6.95", "X5",
                "€33.25", "€3.50", "€5.00", "Nº pedido: " + pending.get("sn").getAsString(), pending.get("createTime").getAsString(),
                "Pendiente de pago", "Ana Pérez", "600123456", "Getafe")));
        assertEquals("Calle Mayor 1", text(detail, R.id.txt_address));
        // Paying from the detail screen opens the payment screen with the order's total, formatted
        // with a space after the euro sign.
        detail.findViewById(R.id.pay_detail_pay).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals("€ 33.25", text(Robolectric.buildActivity(PreparePayActivity.class, pay).setup().get(), R.id.pay_total_amount));

        DetailPayActivity paid = detail(main, R.id.img_preparing);
        assertTrue(texts(paid).containsAll(Arrays.asList("Pagado", "Queso manchego curado", "€23.00")));
        // Once an order is paid, the pay button is hidden.
        assertEquals(View.GONE, paid.findViewById(R.id.pay_detail_pay).getVisibility());
    }

    /** Opens a profile orders list holding one order and taps that order; answers its loaded detail. */
    private static DetailPayActivity detail(MainActivity main, int entry) {
        // Each profile entry is expected to list just one order here, so position 0 is always the
        // order under test.
        PendingPayActivity orders = OrdersTest.list(main, entry, 1);
        holder(OrdersTest.list(orders), 0).performClick();
        DetailPayActivity detail = Robolectric.buildActivity(DetailPayActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        RecyclerView goods = detail.findViewById(R.id.recycler_detail_pay);
        // The detail's product list loads asynchronously, and each order has a single product
        // line.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 1);
        // Laying the list out binds its row, so the texts read by the caller include the product's
        // name and price.
        holder(goods, 0);
        return detail;
    }
}

package com.example.alexa.ole;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.PendingPayActivity;
import com.example.alexa.ole.view.PreparePayActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.example.alexa.ole.CheckoutTest.holder;
import static com.example.alexa.ole.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs up a new account, so one test's orders do not reach another test's lists.
 */
public class OrdersTest extends StandInTest {

    @Test
    public void profileOrderListsShowTheirOrdersCancelReloadsOncePayAndDetailOpen() {
        signUp();
        // order() reads data.addressId from address/getDefault, so a default address must exist
        // before the first order.
        CheckoutTest.address("Ana Pérez", "1");
        // Both orders have two units. The first is left as created; the second is processed, and
        // the lists then show it as "Pagado".
        JsonObject pending = order("2011", "2", "", false);
        JsonObject paid = order("2061", "2", "", true);
        MainActivity main = profile();

        PendingPayActivity all = list(main, R.id.img_orders, 2);
        assertEquals("Pedidos", all.getTitle().toString());
        // The createTime string from order/get must appear among the row texts exactly as the
        // server gave it.
        assertTrue(texts(all).toString(), texts(all).containsAll(Arrays.asList("Pagado", "Queso manchego curado", "x2", "Total: €23.00",
                "Pendiente de pago", "Aceite de oliva virgen extra", "Total: €17.40", pending.get("createTime").getAsString())));
        // Newest first: the pending order is the second; cancel it, the list reloads with each order once.
        holder(list(all), 1).findViewById(R.id.btn_penging_cancel).performClick();
        // Row 0 is looked up again after the reload, and "Cancelado" only shows once the reloaded
        // data is bound.
        waitFor(() -> holder(list(all), 0) != null && texts(list(all)).contains("Cancelado"));
        // Two rows, not four: a reload that added the new data to the old rows would fail here.
        assertEquals(2, list(all).getAdapter().getItemCount());

        // The paid list: pay opens the payment screen for that order; cancelling refunds it and empties the list.
        PendingPayActivity paidList = list(main, R.id.img_preparing, 1);
        assertTrue(texts(paidList).containsAll(Arrays.asList("Pagado", "Total: €23.00")));
        holder(list(paidList), 0).findViewById(R.id.btn_penging_pay).performClick();
        // The recorded intent is built into a real payment screen to check that this order's total
        // reaches it, shown as "€ 23.00" with a space, unlike the list's "€23.00".
        Intent pay = shadowOf(paidList).getNextStartedActivity();
        assertEquals("€ 23.00", text(Robolectric.buildActivity(PreparePayActivity.class, pay).setup().get(), R.id.pay_total_amount));
        holder(list(paidList), 0).findViewById(R.id.btn_penging_cancel).performClick();
        // With its only row cancelled, the list is hidden and the placeholder shown in its place.
        waitFor(() -> list(paidList).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, paidList.findViewById(R.id.placeholder_recycler_pending).getVisibility());

        // The returns list shows the refunded order once; a tap on it opens its detail.
        PendingPayActivity returns = list(main, R.id.img_return, 1);
        assertTrue(texts(returns).contains("Queso manchego curado"));
        // The row itself, not one of its buttons, is what opens the detail.
        holder(list(returns), 0).performClick();
        Intent detail = shadowOf(returns).getNextStartedActivity();
        assertEquals(paid.get("orderId").getAsString(), detail.getStringExtra("orderId"));
    }

    @Test
    public void aRowThatNowHoldsAPendingOrderShowsItsTotalAndButtons() {
        signUp();
        CheckoutTest.address("Ana Pérez", "1");
        order("2011", "1", "", false);
        JsonObject cancelled = order("2061", "1", "", false);
        // The cancel goes straight to the API, so the screen sees a cancelled order on its first
        // load.
        post("/api/order/cancel", "token", token(), "orderId", cancelled.get("orderId").getAsString());
        order("2011", "2", "", false);
        // Newest first, the three rows are: 2011 with two units (pending), the cancelled 2061, and
        // 2011 with one unit (pending).
        PendingPayActivity all = list(profile(), R.id.img_orders, 3);

        // An order made meanwhile (another device) moves each row down when the third one's cancel reloads the list.
        order("2061", "2", "", false);
        // Row 2 is the oldest pending order. After the reload there are four rows: the new 2061
        // order, 2011 with two units, then the two cancelled orders. Row 1 thus moves from the
        // cancelled order to a pending one.
        holder(list(all), 2).findViewById(R.id.btn_penging_cancel).performClick();
        waitFor(() -> list(all).getAdapter().getItemCount() == 4 && holder(list(all), 1) != null);
        View row = holder(list(all), 1);
        // Two units of 2011 give the €17.40 total, the same as the checkout in PaymentTest.
        assertTrue(texts(row).toString(), texts(row).containsAll(Arrays.asList("Pendiente de pago", "Total: €17.40")));
        // The row that showed the cancelled order now holds a pending one, so its pay button must
        // be visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_penging_pay).getVisibility());
    }

    /** An order made on the stand-in from one cart line (with that coupon), paid cash on delivery when asked; answers its order/get data. */
    static JsonObject order(String sku, String units, String coupon, boolean paid) {
        // cart/add answers the id of the new cart line. order/create takes the chosen lines as a
        // JSON array string, here holding that one id.
        String cartId = post("/api/cart/add", "token", token(), "num", units, "skuId", sku).getAsJsonObject("data").get("cartId").getAsString();
        String addressId = post("/api/address/getDefault", "token", token()).getAsJsonObject("data").get("addressId").getAsString();
        // An empty coupon string sends couponUserId with no value, which both tests use.
        JsonObject order = post("/api/order/create", "token", token(), "addressId", addressId, "carts", "[\"" + cartId + "\"]",
                "couponUserId", coupon).getAsJsonObject("data");
        if (paid) {
            // Unpaid orders skip this step and stay as created.
            post("/api/order/processOrder", "token", token(), "order_id", order.get("orderId").getAsString(), "type", "1");
        }
        // The create answer is not returned as it stands. order/get is asked for the full order,
        // whose createTime and orderId the tests read.
        return get(order);
    }

    static JsonObject get(JsonObject order) {
        return post("/api/order/get", "token", token(), "orderId", order.get("orderId").getAsString()).getAsJsonObject("data");
    }

    static MainActivity profile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_profile);
        waitFor(() -> main.findViewById(R.id.img_orders) != null);
        return main;
    }

    /** Taps an orders entry of the profile and waits for its list to hold count orders. */
    static PendingPayActivity list(MainActivity main, int entry, int count) {
        main.findViewById(entry).performClick();
        // Robolectric only records started activities, so the list screen is built by hand from
        // the recorded intent.
        PendingPayActivity orders = Robolectric.buildActivity(PendingPayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits for the exact count, so a list holding more or fewer orders fails after waitFor's
        // ten seconds.
        waitFor(() -> list(orders).getAdapter() != null && list(orders).getAdapter().getItemCount() == count);
        holder(list(orders), 0);
        return orders;
    }

    static RecyclerView list(PendingPayActivity orders) {
        return orders.findViewById(R.id.recycler_pending_pay);
    }
}

/*
 * Tests the checkout flow end to end through Robolectric, with cart lines, addresses and coupons
 * set up by posting to the test server's API first. The static checkout() helper opens the cart
 * tab, checks every line, taps pay and builds the PendingActivity from the started intent. Each
 * later screen is built the same way, from the intent the previous screen started, and results are
 * handed back with receiveResult. The other helpers lay out a RecyclerView, post an address and
 * read a TextView, and CouponsTest and OrderDetailTest reuse them.
 */
package com.example.alexa.ole;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.alexa.ole.view.CouponActivity;
import com.example.alexa.ole.view.DirectionActivity;
import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.PendingActivity;
import com.example.alexa.ole.view.PreparePayActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutTest extends StandInTest {

    @Test
    public void checkoutWithDefaultAddressAndCouponCreatesTheOrder() {
        signUp();
        // Two different SKUs, one of each, make two cart lines. The goods total 16.70 here, since
        // the 20.20 total includes the 3.50 shipping.
        post("/api/cart/add", "token", token(), "num", "1", "skuId", "2011");
        post("/api/cart/add", "token", token(), "num", "1", "skuId", "2061");
        // The default flag "1" lets PendingActivity fill the address in by itself, without opening
        // the address list.
        address("Ana Pérez", "1");

        PendingActivity pending = checkout();
        // 20.20 is 16.70 of goods plus 3.50 of shipping. The screen fills in after an asynchronous
        // load, so the test waits for it rather than asserting at once.
        waitFor(() -> text(pending, R.id.txt_total_amount).contains("20.20"));
        List<String> shown = texts(pending);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Envío: € 3.50", "Ana Pérez", "600123456",
                "Getafe", "Calle Mayor 1", "(1)", "Aceite de oliva virgen extra", "Queso manchego curado")));

        // The coupon list, opened for a result; the tapped coupon comes back and checkout prepares again.
        pending.findViewById(R.id.total_coupons).performClick();
        // getNextStartedActivity removes the intent from the queue, and the same intent object
        // must go back to receiveResult so PendingActivity can match the result to its request.
        Intent forCoupon = shadowOf(pending).getNextStartedActivity();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, forCoupon).setup().get();
        RecyclerView list = coupons.findViewById(R.id.recycler_coupon);
        // Both of the user's coupons are listed. The one at position 1 is worth €2.00, as the next
        // asserts show.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // holder lays the list out first; without that step no view holder exists to click.
        holder(list, 1).performClick();
        shadowOf(pending).receiveResult(forCoupon, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        // Applying the coupon takes 2.00 off the total: 20.20 − 2.00 = 18.20.
        waitFor(() -> text(pending, R.id.txt_total_amount).contains("18.20"));
        assertEquals("€2.00", text(pending, R.id.total_sum_coupons));

        pending.findViewById(R.id.btn_prepare_pay).performClick();
        // Tapping prepare-pay starts the next screen only after a request completes, so the test
        // polls for the intent instead of reading it at once.
        waitFor(() -> shadowOf(pending).peekNextStartedActivity() != null);
        PreparePayActivity payment = Robolectric.buildActivity(PreparePayActivity.class,
                shadowOf(pending).getNextStartedActivity()).setup().get();
        assertEquals("€ 18.20", text(payment, R.id.pay_total_amount));
        // Once the order is created, the ordered lines are gone from the cart, so the cart list
        // returns empty.
        assertEquals(0, post("/api/cart/list", "token", token()).getAsJsonObject("data").getAsJsonArray("list").size());
    }

    @Test
    public void checkoutWithoutAddressChoosesOneFromTheListAndARefusedOrderReturnsHome() {
        signUp();
        // A single line with two units of SKU 2011 costs 13.90, which makes the total 17.40 once
        // shipping is added.
        post("/api/cart/add", "token", token(), "num", "2", "skuId", "2011");

        PendingActivity pending = checkout();
        // Nothing signals that the default-address request has answered with no address, so the
        // test lets real time pass before it taps.
        long answered = System.currentTimeMillis() + 1500; // time for the default-address request to answer (none)
        waitFor(() -> System.currentTimeMillis() > answered);
        pending.findViewById(R.id.btn_prepare_pay).performClick();
        assertEquals("Elige una dirección de entrega", ShadowToast.getTextOfLatestToast());
        pending.findViewById(R.id.total_coupons).performClick();
        assertEquals("No tienes cupones disponibles", ShadowToast.getTextOfLatestToast());

        // A (not default) address is added meanwhile; the address frame opens the list to choose it.
        address("Luis Gil", "0");
        pending.findViewById(R.id.frame_direction_pending).performClick();
        Intent toList = shadowOf(pending).getNextStartedActivity();
        assertEquals(DirectionActivity.class.getName(), toList.getComponent().getClassName());
        DirectionActivity directions = Robolectric.buildActivity(DirectionActivity.class, toList).setup().get();
        RecyclerView list = directions.findViewById(R.id.recycler_direction);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        holder(list, 0).performClick();
        // Choosing an address starts a fresh PendingActivity from the direction list, and the test
        // keeps working with that new instance.
        PendingActivity chosen = Robolectric.buildActivity(PendingActivity.class,
                shadowOf(directions).getNextStartedActivity()).setup().get();
        waitFor(() -> text(chosen, R.id.txt_total_amount).contains("17.40"));
        assertTrue(texts(chosen).containsAll(Arrays.asList("Luis Gil", "Getafe", "Envío: € 3.50", "(0)")));

        // The lines leave the cart before confirming: the stand-in refuses the order.
        post("/api/cart/renew", "token", token(), "data", "[]");
        chosen.findViewById(R.id.btn_prepare_pay).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("El pedido no tiene productos", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the refusal dialog finishes the checkout screen and starts
        // MainActivity.
        waitFor(chosen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(chosen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the cart tab from the start, checks every line and taps pay; answers the checkout screen. */
    static PendingActivity checkout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_cart);
        // The cart fragment and its adapter load asynchronously after the tab is selected, so the
        // select-all checkbox only exists once this wait succeeds.
        waitFor(() -> main.findViewById(R.id.recycler_cart) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_cart)).getAdapter() != null);
        // Clicking the checkbox toggles it, so it is clicked only when it is unchecked; clicking
        // an already checked box would clear the selection.
        if (!((CheckBox) main.findViewById(R.id.totalCheck)).isChecked()) {
            main.findViewById(R.id.totalCheck).performClick();
        }
        main.findViewById(R.id.btn_pay).performClick();
        return Robolectric.buildActivity(PendingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Every call sends the same phone, province, city, street and postcode. Only the name and the
     * default flag change, and the "data" object of the answer is returned.
     */
    static JsonObject address(String man, String defaultFlag) {
        return post("/api/address/update", "token", token(), "man", man, "phone", "600123456", "provinceId", "28",
                "cityId", "2802", "address", "Calle Mayor 1", "postcode", "28901", "defaultFlag", defaultFlag)
                .getAsJsonObject("data");
    }

    /**
     * Measuring and laying the list out in a 1000×3000 area makes it bind its rows, so
     * findViewHolderForAdapterPosition can find a holder. Without layout it would return null for
     * every position.
     */
    static android.view.View holder(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

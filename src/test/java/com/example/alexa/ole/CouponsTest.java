/*
 * Tests the "my coupons" screen reached from the profile tab. It first checks both of a new user's
 * coupons and their texts, then spends each coupon on an order placed through the test server's
 * API. It then checks that a newly opened list shows only the empty-state image. A fresh
 * CouponActivity is built for each check, from the intent the profile's coupon button starts.
 */
package com.example.alexa.ole;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.alexa.ole.view.CouponActivity;
import com.example.alexa.ole.view.MainActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.example.alexa.ole.CheckoutTest.holder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CouponsTest extends StandInTest {

    @Test
    public void myCouponsListsTheUsersCouponsAndShowsTheEmptyImageWithNone() {
        signUp();
        MainActivity main = OrdersTest.profile();
        CouponActivity coupons = open(main);
        RecyclerView list = coupons.findViewById(R.id.recycler_coupon);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The returned view is not needed. The call only lays the list out so both rows are bound
        // and their texts can be seen by texts().
        holder(list, 1);
        assertTrue(texts(coupons).toString(), texts(coupons).containsAll(Arrays.asList("€5.00", "Bienvenida", "€30.00",
                "€2.00", "Descuento", "€15.00", "2024-01-01", "2030-12-31")));
        assertEquals(View.GONE, coupons.findViewById(R.id.iv_null).getVisibility());

        // Both coupons are used up by orders on the stand-in; the list is then empty.
        CheckoutTest.address("Ana Pérez", "1");
        for (JsonElement coupon : post("/api/coupon/list", "token", token()).getAsJsonObject("data").getAsJsonArray("list")) {
            // Each order is for five units of SKU 2011 and uses one coupon. Once both orders
            // exist, the server has no unused coupon left for this user.
            OrdersTest.order("2011", "5", coupon.getAsJsonObject().get("couponUserId").getAsString(), false);
        }
        CouponActivity none = open(main);
        // The check on the adapter makes sure the empty answer has really been handled, and not
        // just that the image shows before loading.
        waitFor(() -> none.findViewById(R.id.iv_null).getVisibility() == View.VISIBLE
                && ((RecyclerView) none.findViewById(R.id.recycler_coupon)).getAdapter() != null);
        assertEquals(View.GONE, none.findViewById(R.id.recycler_coupon).getVisibility());
    }

    private static CouponActivity open(MainActivity main) {
        main.findViewById(R.id.btn_my_coupons).performClick();
        return Robolectric.buildActivity(CouponActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}

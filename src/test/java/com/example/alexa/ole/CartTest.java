/*
 * Checks a logged-in user's cart through the product screen's unit buttons, the cart tab and the
 * badge on the cart item. Each test signs up and seeds the cart with `add`, which posts
 * `/api/cart/add`. After each tap the server's lines are read back through `lines`, `line`,
 * `units` and `cartId`, so the screen and the server state are compared. `ShopServer.fail` makes
 * cart endpoints fail, to check the error toast and that the screen is usable again. `cartTab`
 * returns the tab only once it holds the expected count of lines and its progress bar is gone, and
 * `row` lays the recycler out before each lookup so holders exist.
 */
package com.example.alexa.ole;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.PendingActivity;
import com.example.alexa.ole.view.ProductActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart jobs of a logged-in user: units on the product screen, the cart tab and the badge on the cart item. */
public class CartTest extends StandInTest {

    @Test
    public void productScreenUnitsFollowTheCart() {
        signUp();
        // One unit of sku "2011" is seeded so the product screen opens showing "1".
        add("2011", 1);
        ProductActivity product = openFirstRecommended("1"); // Aceite de oliva, spu 201
        TextView uds = product.findViewById(R.id.uds_fragment_detail);

        // Each tap is awaited on the screen's unit text and then checked against the server: 1 + 1
        // = 2, then back to 1.
        product.findViewById(R.id.btn_add_cart).performClick();
        waitFor(() -> uds.getText().toString().equals("2"));
        assertEquals(2, units("201"));

        product.findViewById(R.id.btn_subtract_cart).performClick();
        waitFor(() -> uds.getText().toString().equals("1"));
        assertEquals(1, units("201"));

        // A failed change says so and gives the screen back.
        ShopServer.fail("cart/add", 0);
        // Both cart endpoints fail, and `ShadowToast.reset` before each tap makes sure the "error"
        // toast seen belongs to that button.
        ShopServer.fail("cart/renew", 500);
        for (int button : new int[] {R.id.btn_add_cart, R.id.btn_subtract_cart}) {
            ShadowToast.reset();
            product.findViewById(button).performClick();
            waitFor(() -> "error".equals(ShadowToast.getTextOfLatestToast()) && touchable(product));
        }
        // Neither failed tap changed the server's units.
        assertEquals(1, units("201"));
    }

    @Test
    public void productScreenWithAnExpiredSessionSaysSoAndStaysUsable() {
        // With this stored login the product screen must show the session-expired toast and still
        // be usable.
        storeLogin("600000000", "caducado", "clave");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView goods = main.findViewById(R.id.recycler_init);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0);
        lay(goods).findViewHolderForAdapterPosition(0).itemView.performClick();
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> "Sesión caducada, vuelve a iniciar sesión".equals(ShadowToast.getTextOfLatestToast()) && touchable(product));
    }

    @Test
    public void cartTabShowsTheLinesTotalsAndButtonsAndPays() {
        signUp();
        add("2011", 1);
        add("2041", 1);
        add("2021", 1); // 6.95 + 3.40 + 1.20
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Each row shows name, price, "−", units and "+", and every line starts checked, so the
        // total is 6.95 + 3.40 + 1.20 = 11.55.
        View tab = cartTab(main, 3);
        CheckBox all = tab.findViewById(R.id.totalCheck);
        TextView pay = tab.findViewById(R.id.btn_pay);
        String[] names = {"Aceite de oliva virgen extra", "€ 6.95", "Atún en aceite de oliva", "€ 3.40", "Espaguetis de trigo duro", "€ 1.20"};
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList(names[2 * i], names[2 * i + 1], "−", "1", "+"), texts(row(tab, i)));
            assertTrue(((CheckBox) row(tab, i).findViewById(R.id.rdb_card_cart)).isChecked());
        }
        String cover = line("201").getAsJsonObject().get("cover").getAsString();
        // The row shows its line's cover: the colour sampled from the row's bitmap must match the
        // colour sampled from the image at the line's cover address.
        waitFor(() -> shownColour(row(tab, 0)) == ImageIO.read(new URL(cover)).getRGB(48, 48));
        assertState(tab, " €11.55", true, true, "Pagar");

        // Unchecking the 1.20 line leaves 10.35, still at least the 10.00 minimum, so pay stays
        // enabled while the all box clears.
        row(tab, 2).findViewById(R.id.rdb_card_cart).performClick();
        assertState(tab, " €10.35", false, true, "Pagar");
        pay.performClick();
        Intent checkout = shadowOf(main).getNextStartedActivity();
        assertEquals(PendingActivity.class.getName(), checkout.getComponent().getClassName());
        // Checkout gets the checked lines' cart ids as a JSON array in row order, the total text
        // and the checked lines themselves in a bundle.
        assertEquals("[\"" + cartId("201") + "\",\"" + cartId("204") + "\"]", checkout.getStringExtra("cartsFrag"));
        assertEquals(" €10.35", checkout.getStringExtra("totalAmount"));
        @SuppressWarnings("unchecked")
        List<ListC> lines = (List<ListC>) checkout.getBundleExtra("bundle").getSerializable("listProducts");
        assertEquals(2, lines.size());
        assertEquals("Atún en aceite de oliva", lines.get(1).getSpuName());

        // Unchecking the 3.40 line leaves 6.95, under the minimum, so pay is disabled and shows
        // the minimum order.
        row(tab, 1).findViewById(R.id.rdb_card_cart).performClick();
        assertState(tab, " €6.95", false, false, "Pedido mínimo: €10.00");
        // The all box checks every line (11.55), then clears all (0.00), then checks all again so
        // the steps below count every line.
        all.performClick();
        assertState(tab, " €11.55", true, true, "Pagar");
        all.performClick();
        assertState(tab, " €0.00", false, false, null);
        all.performClick();

        // "+" on the 3.40 line makes 2 units and a total of 11.55 + 3.40 = 14.95; "−" brings both
        // back.
        row(tab, 1).findViewById(R.id.btn_add_card_cart).performClick();
        waitFor(() -> units("204") == 2 && text(tab, R.id.txt_total_cart).equals(" €14.95"));
        assertEquals("2", text(row(tab, 1), R.id.txt_uds_card_cart));
        row(tab, 1).findViewById(R.id.btn_reduce_card_cart).performClick();
        waitFor(() -> units("204") == 1 && text(tab, R.id.txt_total_cart).equals(" €11.55"));
        assertEquals("1", text(row(tab, 1), R.id.txt_uds_card_cart));

        RecyclerView recycler = tab.findViewById(R.id.recycler_cart);
        String[] totals = {" €4.60", " €1.20", " €0.00"}; // each delete takes the first line away
        for (int i = 0; i < 3; i++) {
            row(tab, 0).findViewById(R.id.img_delete_card_cart).performClick();
            // The loop values are copied into final locals so the lambda can read them.
            final int left = 2 - i;
            final String total = totals[i];
            waitFor(() -> lines().size() == left && text(tab, R.id.txt_total_cart).equals(total));
            assertEquals(left, recycler.getAdapter().getItemCount());
        }
        // An empty cart hides the list and shows the placeholder.
        assertEquals(View.GONE, recycler.getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.placeholder_recycler).getVisibility());
    }

    @Test
    public void linesChangedBeforeARefreshKeepTheirOwnUnitsAndRows() throws Exception {
        signUp();
        add("2011", 1);
        add("2041", 1);
        add("2021", 1); // 6.95 + 3.40 + 1.20
        View tab = cartTab(Robolectric.setupActivity(MainActivity.class), 3);
        // The line is unchecked while its units rise to 2 and checked again, giving 6.95 + 6.80 +
        // 1.20 = 14.95.
        row(tab, 1).findViewById(R.id.rdb_card_cart).performClick();
        row(tab, 1).findViewById(R.id.btn_add_card_cart).performClick();
        waitFor(() -> units("204") == 2 && "2".equals(text(row(tab, 1), R.id.txt_uds_card_cart)));
        row(tab, 1).findViewById(R.id.rdb_card_cart).performClick();
        assertEquals(" €14.95", text(tab, R.id.txt_total_cart));

        // A second delete tapped before the first one's refresh takes the line tapped.
        View third = row(tab, 2);
        row(tab, 0).findViewById(R.id.img_delete_card_cart).performClick();
        third.findViewById(R.id.img_delete_card_cart).performClick();
        // Only the line of spu "204" is left, at 2 × 3.40 = 6.80.
        waitFor(() -> lines().size() == 1 && line("204") != null && text(tab, R.id.txt_total_cart).equals(" €6.80"));

        leaveTabEarly(R.id.navigation_cart);
    }

    @Test
    public void badgeCountsTheCartLinesAndFollowsTheCartTab() {
        MainActivity nobody = Robolectric.setupActivity(MainActivity.class);
        // A logged-out screen has no badge view.
        assertNull(nobody.findViewById(R.id.badge_text_view));

        signUp();
        MainActivity empty = Robolectric.setupActivity(MainActivity.class);
        // A signed-up user with an empty cart gets no badge either.
        waitFor(() -> empty.findViewById(R.id.badge_text_view) == null);

        add("2011", 1);
        // The badge counts lines, not units: two lines holding 3 units show "2".
        add("2021", 2);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> "2".equals(badge(main)));
        View tab = cartTab(main, 2);
        row(tab, 0).findViewById(R.id.img_delete_card_cart).performClick();
        waitFor(() -> "1".equals(badge(main)));
        row(tab, 0).findViewById(R.id.img_delete_card_cart).performClick();
        // Deleting the last line removes the badge view.
        waitFor(() -> badge(main) == null);
    }

    @Test
    public void subtractWorksWhenTheUnitsHaveAZero() {
        signUp();
        // Ten units are seeded; one subtract must leave 9 on both the screen and the server.
        add("2011", 10);
        ProductActivity product = openFirstRecommended("10");
        TextView uds = product.findViewById(R.id.uds_fragment_detail);
        product.findViewById(R.id.btn_subtract_cart).performClick();
        waitFor(() -> uds.getText().toString().equals("9"));
        assertEquals(9, units("201"));
    }

    @Test
    public void totalAndMinimumOrderUseTheExactSum() {
        signUp();
        add("2011", 1);
        add("2051", 1); // 6.95 + 2.49 = 9.44, which doubles make 9.440000000000001
        assertState(cartTab(Robolectric.setupActivity(MainActivity.class), 2), " €9.44", true, false, "Pedido mínimo: €10.00");

        // A second signUp starts the second case, whose three lines sum to exactly the 10.00
        // minimum and must enable pay.
        signUp();
        add("2081", 3);
        add("2071", 5);
        add("2101", 2); // 5.97 + 2.25 + 1.78 = 10.00, which doubles make 9.999999999999998
        assertState(cartTab(Robolectric.setupActivity(MainActivity.class), 3), " €10.00", true, true, "Pagar");
    }

    private static void assertState(View tab, String total, boolean allChecked, boolean payEnabled, String payText) {
        assertEquals(total, text(tab, R.id.txt_total_cart));
        assertEquals(allChecked, ((CheckBox) tab.findViewById(R.id.totalCheck)).isChecked());
        assertEquals(payEnabled, tab.findViewById(R.id.btn_pay).isEnabled());
        // A null `payText` skips the button-text check, for states where only enabled or disabled
        // matters.
        if (payText != null) {
            assertEquals(payText, text(tab, R.id.btn_pay));
        }
    }

    private static ProductActivity openFirstRecommended(String units) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView goods = main.findViewById(R.id.recycler_init);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0);
        lay(goods).findViewHolderForAdapterPosition(0).itemView.performClick();
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The screen is ready once the web view shows the details and the units text equals the
        // expected count; the decor view is passed because `text` takes a `View`.
        waitFor(() -> product.findViewById(R.id.web_detail).getVisibility() == View.VISIBLE
                && text(product.getWindow().getDecorView(), R.id.uds_fragment_detail).equals(units));
        assertTrue(texts(product).contains("Aceite de oliva virgen extra"));
        return product;
    }

    /** Opens the cart tab and waits until it shows the stand-in's lines. */
    private static View cartTab(MainActivity main, int lines) {
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_cart);
        waitFor(() -> main.findViewById(R.id.recycler_cart) != null);
        // The tab's views are read under `fragment_original`.
        View tab = main.findViewById(R.id.fragment_original);
        RecyclerView recycler = tab.findViewById(R.id.recycler_cart);
        // The tab is ready once the adapter holds `lines` rows and the progress bar is gone.
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == lines
                && tab.findViewById(R.id.progressBarCart).getVisibility() == View.GONE);
        return tab;
    }

    private static View row(View tab, int position) {
        return lay(tab.findViewById(R.id.recycler_cart)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the recycler so a holder lookup can be chained after the layout.
     */
    private static RecyclerView lay(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 3000);
        return recycler;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int shownColour(View row) {
        Drawable shown = ((ImageView) row.findViewById(R.id.img_card_cart)).getDrawable();
        // Returns 0 until a `BitmapDrawable` is shown; otherwise the colour of pixel (28, 28).
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(28, 28) : 0;
    }

    private static String badge(MainActivity main) {
        TextView badge = main.findViewById(R.id.badge_text_view);
        // Null when the badge view is absent, as with no cart lines or no user.
        return badge == null ? null : badge.getText().toString();
    }

    private static void add(String sku, int num) {
        post("/api/cart/add", "token", token(), "skuId", sku, "num", String.valueOf(num));
    }

    private static JsonArray lines() {
        return post("/api/cart/list", "token", token()).getAsJsonObject("data").getAsJsonArray("list");
    }

    /**
     * Searches the server's lines for the first with this spu id, and returns null when none
     * matches.
     */
    private static JsonElement line(String spu) {
        for (JsonElement line : lines()) {
            if (line.getAsJsonObject().get("spuId").getAsString().equals(spu)) {
                return line;
            }
        }
        return null;
    }

    private static int units(String spu) {
        JsonElement line = line(spu);
        // A missing line counts as 0 units.
        return line == null ? 0 : line.getAsJsonObject().get("units").getAsInt();
    }

    private static String cartId(String spu) {
        // Expects the line to exist.
        return line(spu).getAsJsonObject().get("cartId").getAsString();
    }
}

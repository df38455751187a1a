/*
 * Walks the shop's browsing screens as a visitor: the home grid and banner, the categories tab, a
 * category's goods with its sort menu, search, and the product screen. Screens are built with
 * Robolectric and each test waits with `waitFor` for asynchronous answers. It then lays views out
 * by hand so view holders and pager pages exist, taps them, and reads the intent each tap started
 * through `next`. `ShopServer.fail` and `heal` make a named endpoint fail and recover, so error
 * paths on the home screen can be checked. `pull` plays a full swipe-to-refresh gesture and draws
 * the frames its spinner needs before the refresh runs.
 */
package com.example.alexa.ole;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.alexa.ole.view.CategoryDetailActivity;
import com.example.alexa.ole.view.LoginActivity;
import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.ProductActivity;
import com.example.alexa.ole.view.SearchActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the shop from the start: home, categories, a category's list, search and the product screen. */
public class BrowseTest extends StandInTest {

    @Test
    public void homeTapsOpenListsProductAndSearchAndPullReloads() {
        MainActivity main = home();
        RecyclerView goods = main.findViewById(R.id.recycler_init);
        ViewPager pager = pager(main.findViewById(R.id.home_banner));
        // The category strip is a four-column grid and the recommended goods a two-column grid.
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) main.findViewById(R.id.home_fg_flrcv)).getLayoutManager()).getSpanCount());
        assertEquals(2, ((GridLayoutManager) goods.getLayoutManager()).getSpanCount());
        // The first good shows its original price "€ 8.50" struck through, while the second good
        // hides that view entirely.
        TextView origin = item(goods, 0).findViewById(R.id.price_origin_init);
        assertEquals("€ 8.50", origin.getText().toString());
        assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, item(goods, 1).findViewById(R.id.price_origin_init).getVisibility());

        // The banner jumps to page 1 without smooth scrolling; after layout, the page on screen is
        // the child whose left edge equals the pager's scroll offset, so only that page is
        // clicked.
        pager.setCurrentItem(1, false);
        lay(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertCategory(next(main), "2", "Bebidas para el verano");
        // The third category tile opens category "3"; the second recommended good opens the
        // product with spu "202".
        item(main.findViewById(R.id.home_fg_flrcv), 2).performClick();
        assertCategory(next(main), "3", "Hogar");
        item(goods, 1).performClick();
        assertEquals("202", next(main).getStringExtra("value"));
        main.findViewById(R.id.fr_search_category).performClick();
        assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());

        // The old adapters are kept so the pull can be shown to replace them with new instances
        // rather than refill them.
        Object oldGoods = goods.getAdapter();
        Object oldAds = pager.getAdapter();
        pull(main);
        assertNotSame(oldAds, pager.getAdapter());
        assertNotSame(oldGoods, goods.getAdapter());
        // After the reload the home holds 3 ads, 3 categories and 7 goods.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.home_fg_flrcv)).getAdapter().getItemCount());
        assertEquals(7, goods.getAdapter().getItemCount());
    }

    @Test
    public void homeGivesTheScreenBackWhenTheGoodsFailAndAFailedPullEmptiesTheGrid() {
        // Only the goods list fails, with 404, before the screen is built; the categories still
        // load, and the progress bar must hide anyway.
        ShopServer.fail("goods_spu/list", 404);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.home_fg_flrcv)).getAdapter().getItemCount() == 3
                && !main.findViewById(R.id.progressBarInit).isShown());
        assertTrue(touchable(main));
        // Once healed, a pull fills the grid with all 7 goods.
        ShopServer.heal();
        RecyclerView goods = main.findViewById(R.id.recycler_init);
        pull(main);
        assertEquals(7, goods.getChildCount());

        // The goods list fails again, this time with the code 0; the pull must end with the "Algo
        // fallo" toast and the screen usable.
        ShopServer.fail("goods_spu/list", 0);
        pull(main);
        assertTrue(touchable(main));
        assertEquals("Algo fallo", ShadowToast.getTextOfLatestToast());
        // A frame later the grid shows none of the goods it no longer holds.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(0, goods.getChildCount());
    }

    @Test
    public void answersArrivingAfterTheScreenIsGoneAreLeft() throws Exception {
        // Categories, then home again, each asking the stand-in; the screen goes before the answers come.
        leaveEarly(() -> {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            // `executePendingTransactions` attaches each tab's fragment at once, so each one
            // starts its request before the next tab switch.
            BottomNavigationView navigation = screen.get().findViewById(R.id.navigationView);
            navigation.setSelectedItemId(R.id.navigation_category);
            screen.get().getSupportFragmentManager().executePendingTransactions();
            navigation.setSelectedItemId(R.id.navigation_init);
            screen.get().getSupportFragmentManager().executePendingTransactions();
            // The controller goes back to `leaveEarly`, which drives the screen's lifecycle.
            return screen;
        });
    }

    @Test
    public void categoriesTabSwitchesAndAnInnerTapOpensThatCategory() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_category);
        // The categories fragment's views appear only after the tab switch is carried out.
        waitFor(() -> main.findViewById(R.id.recycler_category) != null);
        RecyclerView left = main.findViewById(R.id.recycler_category);
        RecyclerView right = main.findViewById(R.id.recycler_category_right);
        // The left list holds 3 categories and the right list the 2 groups of the selected first
        // category.
        waitFor(() -> left.getAdapter().getItemCount() == 3 && right.getAdapter().getItemCount() == 2);
        lay(left);
        lay(right);
        // The right list's texts run group title, then its subcategories: "Despensa" with 3, then
        // "Frescos" with 2, which makes 7 texts from 2 items.
        assertEquals(Arrays.asList("Alimentación", "Bebidas", "Hogar"), texts(left));
        assertEquals(Arrays.asList("Despensa", "Aceites", "Pasta y arroz", "Conservas", "Frescos", "Frutas", "Quesos"),
                texts(right));
        // The `left_v` marker is visible only on the selected category.
        assertEquals(View.VISIBLE, item(left, 0).findViewById(R.id.left_v).getVisibility());

        // The tap rebinds the lists, so both are laid out again before reading them.
        item(left, 1).performClick();
        lay(left);
        lay(right);
        assertEquals(View.VISIBLE, item(left, 1).findViewById(R.id.left_v).getVisibility());
        assertEquals(View.INVISIBLE, item(left, 0).findViewById(R.id.left_v).getVisibility());
        assertEquals(Arrays.asList("Sin alcohol", "Agua", "Zumos", "Vinos y cervezas", "Vinos", "Cervezas"), texts(right));
        // The second group ("Vinos y cervezas") holds its own three-column grid, and its second
        // cell opens category "222".
        RecyclerView inner = item(right, 1).findViewById(R.id.right_item_rcv);
        assertEquals(3, ((GridLayoutManager) inner.getLayoutManager()).getSpanCount());
        item(inner, 1).performClick();
        assertCategory(next(main), "222", "Cervezas");
    }

    @Test
    public void backToTheCategoriesTabShowsEachCategoryOnce() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        BottomNavigationView navigation = main.findViewById(R.id.navigationView);
        navigation.setSelectedItemId(R.id.navigation_category);
        waitFor(() -> main.findViewById(R.id.recycler_category) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_category)).getAdapter().getItemCount() > 0);
        // Going to the profile tab removes the categories fragment; back brings it back and it
        // loads again.
        navigation.setSelectedItemId(R.id.navigation_profile);
        waitFor(() -> main.findViewById(R.id.recycler_category) == null);
        main.onBackPressed();
        waitFor(() -> main.findViewById(R.id.recycler_category) != null && !main.findViewById(R.id.progressBarCat).isShown());
        // The counts must equal the first load, so the reload does not add a second copy of each
        // category.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recycler_category)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycler_category_right)).getAdapter().getItemCount());
    }

    @Test
    public void categoryListShowsGoodsInTwoColumnsAndTheMenuReorders() {
        MainActivity main = home();
        // The first category tile opens a list titled "Alimentación" with six goods.
        item(main.findViewById(R.id.home_fg_flrcv), 0).performClick();
        CategoryDetailActivity list = Robolectric.buildActivity(CategoryDetailActivity.class, next(main)).setup().get();
        RecyclerView goods = list.findViewById(R.id.recycler_category_detail);
        waitFor(() -> goods.getAdapter().getItemCount() == 6);
        assertEquals("Alimentación", list.getTitle().toString());
        assertEquals(2, ((GridLayoutManager) goods.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("201", "202", "203", "204", "205", "206"), spus(list, goods));

        // Each sort is awaited through the first good's name, then the order is read by tapping
        // each good; the descending order is the ascending one reversed.
        shadowOf(list).clickMenuItem(R.id.cat_det_price_asc);
        waitFor(() -> name(goods, 0).equals("Espaguetis de trigo duro"));
        assertEquals(Arrays.asList("202", "205", "203", "204", "201", "206"), spus(list, goods));
        lay(goods);
        // After sorting by ascending price the cheapest good, at "€ 1.20", comes first.
        assertEquals("€ 1.20", ((TextView) item(goods, 0).findViewById(R.id.price_recommend)).getText().toString());
        shadowOf(list).clickMenuItem(R.id.cat_det_price_desc);
        waitFor(() -> name(goods, 0).equals("Queso manchego curado"));
        assertEquals(Arrays.asList("206", "201", "204", "203", "205", "202"), spus(list, goods));
        // The normal menu item brings back the order the list first loaded in.
        shadowOf(list).clickMenuItem(R.id.cat_det_normal);
        waitFor(() -> name(goods, 0).equals("Aceite de oliva virgen extra"));
        assertEquals(Arrays.asList("201", "202", "203", "204", "205", "206"), spus(list, goods));
    }

    @Test
    public void searchListsMatchesOrShowsThePlaceholder() {
        MainActivity main = home();
        main.findViewById(R.id.fr_search_category).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(main)).setup().get();
        EditText box = search.findViewById(R.id.searchView2);
        RecyclerView results = search.findViewById(R.id.recycler_search);
        View placeholder = search.findViewById(R.id.placeholder_recycler_search);

        // An upper-case query matches both "Naranjas" and "naranja", and each result shows its
        // name and then its price.
        box.setText("NARANJA");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        lay(results);
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(Arrays.asList("Naranjas de Valencia", "2.49", "Zumo de naranja natural", "1.99"), texts(results));
        item(results, 1).performClick();
        assertEquals("208", next(search).getStringExtra("value"));

        // A query with no match hides the results and shows the placeholder instead.
        box.setText("chocolate");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void productShowsItsDetailsAndLoggedOutButtonsLeadToLogin() {
        ProductActivity product = product(0);
        WebView web = product.findViewById(R.id.web_detail);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        // An English device gets the English part of the description.
        assertEquals("<p>Cold-pressed extra virgin olive oil.</p>",
                shadowOf(web).getLastLoadData().data);
        assertEquals(View.GONE, product.findViewById(R.id.detail).getVisibility());
        // Glide replaces the placeholder with the cover it fetched from the stand-in.
        ImageView cover = product.findViewById(R.id.image_detail);
        // Drawables inflated from one resource share a `ConstantState`, so a different one means
        // the cover has replaced the placeholder.
        Drawable.ConstantState placeholder = product.getResources().getDrawable(R.drawable.icon_defalut).getConstantState();
        waitFor(() -> cover.getDrawable().getConstantState() != placeholder);
        assertEquals("Aceite de oliva virgen extra", text(product, R.id.name_detail));
        // The product screen writes prices with no space after the euro sign, unlike the home
        // grid.
        assertEquals("€6.95", text(product, R.id.price_discount_detail));
        TextView origin = product.findViewById(R.id.price_origin_detail);
        assertEquals("€8.50", origin.getText().toString());
        assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A logged-out user sees 0 units, and both cart buttons start `LoginActivity` instead of
        // changing the cart.
        assertEquals("0", text(product, R.id.uds_fragment_detail));

        product.findViewById(R.id.btn_add_cart).performClick();
        assertEquals(LoginActivity.class.getName(), next(product).getComponent().getClassName());
        product.findViewById(R.id.btn_subtract_cart).performClick();
        assertEquals(LoginActivity.class.getName(), next(product).getComponent().getClassName());
    }

    @Test
    public void productWithTheSamePriceOrNoDescriptionHidesTheOldPriceAndTheWebView() {
        ProductActivity product = product(1);
        WebView web = product.findViewById(R.id.web_detail);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        // The second good's old price is hidden on the product screen as on the home grid.
        assertEquals(View.GONE, product.findViewById(R.id.price_origin_detail).getVisibility());

        // The frying pan has no description: the plain text view shows instead of the web view.
        product = product(6);
        TextView plain = product.findViewById(R.id.detail);
        waitFor(() -> plain.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, product.findViewById(R.id.web_detail).getVisibility());
    }

    // The home screen once its data has loaded.
    private static MainActivity home() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView goods = main.findViewById(R.id.recycler_init);
        // Ready means the adapter is set, holds goods and the refresh spinner has stopped.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0 && !((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return main;
    }

    // The product screen of the recommended good at this position of the home grid.
    private static ProductActivity product(int position) {
        MainActivity main = home();
        item(main.findViewById(R.id.recycler_init), position).performClick();
        return Robolectric.buildActivity(ProductActivity.class, next(main)).setup().get();
    }

    // The user pulls the home screen down from its top; answers once the spinner has stopped.
    private static void pull(MainActivity main) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // The touch goes from y 10 down to 1200 in 60-pixel steps, with event times rising by the
        // same amount, far enough to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        // Right after the finger lifts the layout is refreshing, but the refresh listener has not
        // been called yet.
        assertTrue(swipe.isRefreshing());
        // The spinner calls the refresh listener when its animation ends, and view animations advance only as
        // frames are drawn, which this host does not do: the test plays the host and draws the frames.
        Canvas frame = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            // `draw` reads animation time from the attach info's `mDrawingTime`, which nothing
            // updates here; stamping it before each of the 10 draws lets the animation advance by
            // the 50 ms idled between them.
            ReflectionHelpers.setField(ReflectionHelpers.getField(swipe, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            swipe.draw(frame);
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        waitFor(() -> !swipe.isRefreshing());
    }

    /**
     * The banner holds its pages in a `ViewPager` child, which is found by type; a banner without
     * one fails the test.
     */
    private static ViewPager pager(Banner banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) banner.getChildAt(i);
            }
        }
        throw new AssertionError("the banner has no pager");
    }

    /**
     * Exact 1000 by 3000 specs give the view a fixed size, so it lays out children the same way
     * each time.
     */
    private static void lay(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 3000);
    }

    private static View item(RecyclerView recycler, int position) {
        lay(recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView recycler, int position) {
        return ((TextView) item(recycler, position).findViewById(R.id.name_recommend)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The spu ids the list opens, tapping each good in turn.
    private static List<String> spus(Activity activity, RecyclerView recycler) {
        String[] out = new String[recycler.getAdapter().getItemCount()];
        for (int i = 0; i < out.length; i++) {
            item(recycler, i).performClick();
            out[i] = next(activity).getStringExtra("value");
        }
        return Arrays.asList(out);
    }

    /**
     * Each call consumes the intent it returns, so a second call gives the next started activity.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A category tap must start `CategoryDetailActivity` with a `categoryDetail` bundle holding
     * the category's id and name.
     */
    private static void assertCategory(Intent intent, String id, String name) {
        assertEquals(CategoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        Bundle bundle = intent.getBundleExtra("categoryDetail");
        assertEquals(id, bundle.getString("id"));
        assertEquals(name, bundle.getString("name"));
    }
}

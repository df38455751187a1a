/*
 * Tests MainActivity's bottom navigation. The first test checks that each tab swaps in its
 * fragment and that back must be pressed twice to leave. The second test checks that pressing back
 * while a tab is still loading leaves the screen touchable, even after the late network answers
 * come in. The currently shown fragment is read from the fragment_original container through the
 * support FragmentManager.
 */
package com.example.alexa.ole;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.fragment.CartFragment;
import com.example.alexa.ole.view.fragment.CategoryFragment;
import com.example.alexa.ole.view.fragment.InitFragment;
import com.example.alexa.ole.view.fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends StandInTest {

    @Test
    public void startsOnHomeAndEachTabShowsItsFragment() {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BottomNavigationView navigation = activity.findViewById(R.id.navigationView);
        // The home fragment is shown first, with no tab selected.
        assertTrue(shown(activity) instanceof InitFragment);

        int[] tabs = {R.id.navigation_category, R.id.navigation_cart, R.id.navigation_profile, R.id.navigation_init};
        Class<?>[] fragments = {CategoryFragment.class, CartFragment.class, ProfileFragment.class, InitFragment.class};
        // tabs and fragments are parallel arrays, so index i pairs a menu item with the fragment
        // class it should show. The last pair goes back to home, which checks that home can be
        // shown again.
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            final Class<?> expected = fragments[i];
            // Fragment transactions run asynchronously, so the test waits until the expected
            // fragment is both shown and resumed.
            waitFor(() -> expected.isInstance(shown(activity)) && shown(activity).isResumed());
        }

        // A fresh activity is used here, so the back presses start from the home screen.
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onBackPressed();
        // The first back press only shows the exit toast. The second one then finishes the
        // activity.
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backBeforeATabHasLoadedLeavesTheScreenUsable() throws Exception {
        signUp();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView goods = main.findViewById(R.id.recycler_init);
        // The home list must have finished loading first, so its request does not overlap the tab
        // loads tested below.
        waitFor(() -> goods.getAdapter().getItemCount() > 0 && !main.findViewById(R.id.progressBarInit).isShown());
        BottomNavigationView navigation = main.findViewById(R.id.navigationView);
        navigation.setSelectedItemId(R.id.navigation_profile);
        waitFor(() -> shown(main) instanceof ProfileFragment && touchable(main));
        ShopServer.delay(500);
        for (int tab : new int[] {R.id.navigation_category, R.id.navigation_cart}) {
            navigation.setSelectedItemId(tab);
            // One idle of the looper starts the tab's request, but its delayed answer has not
            // arrived yet, so the screen is still blocked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(touchable(main)); // the tab loads
            main.onBackPressed(); // back to the profile, which loads without blocking
            // idleFor moves the looper's clock forward by four seconds and runs everything that
            // falls due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue(touchable(main));
        }
        // The answers come back on other threads in real time, so the test sleeps before running
        // what they post to the main looper.
        Thread.sleep(1000); // the answers arrive for fragments that are gone
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(touchable(main));
        assertFalse(main.isFinishing());
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_original);
    }
}

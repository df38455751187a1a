package com.example.alexa.ole;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;

import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.fragment.CartFragment;
import com.example.alexa.ole.view.fragment.CategoryFragment;
import com.example.alexa.ole.view.fragment.InitFragment;
import com.example.alexa.ole.view.fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends StandInTest {

    @Test
    public void startsOnHomeAndEachTabShowsItsFragment() {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BottomNavigationView navigation = activity.findViewById(R.id.navigationView);
        assertTrue(shown(activity) instanceof InitFragment);

        int[] tabs = {R.id.navigation_category, R.id.navigation_cart, R.id.navigation_profile, R.id.navigation_init};
        Class<?>[] fragments = {CategoryFragment.class, CartFragment.class, ProfileFragment.class, InitFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            final Class<?> expected = fragments[i];
            waitFor(() -> expected.isInstance(shown(activity)) && shown(activity).isResumed());
        }

        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_original);
    }
}

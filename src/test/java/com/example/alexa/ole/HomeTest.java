package com.example.alexa.ole;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.example.alexa.ole.view.MainActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends StandInTest {

    @Test
    public void homeShowsTheStandInsAdsCategoriesAndRecommendedGoods() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView categories = activity.findViewById(R.id.home_fg_flrcv);
        RecyclerView goods = activity.findViewById(R.id.recycler_init);
        waitFor(() -> categories.getAdapter().getItemCount() > 0 && goods.getAdapter().getItemCount() > 0);

        assertEquals(3, pager(activity.findViewById(R.id.home_banner)).getAdapter().getCount());
        List<String> shown = texts(activity);
        assertTrue(shown.containsAll(Arrays.asList("Alimentación", "Bebidas", "Hogar")));
        assertEquals(7, goods.getAdapter().getItemCount());
        assertTrue(shown.contains("Aceite de oliva virgen extra"));
    }

    static ViewPager pager(Banner banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) banner.getChildAt(i);
            }
        }
        throw new AssertionError("the banner has no pager");
    }
}

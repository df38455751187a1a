package com.example.alexa.ole;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.alexa.ole.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: MainActivity as its host here starts it, against the stand-in shop server. Prints the texts
 * the home screen shows once its data has loaded and saves a picture of it to target/home.png.
 * Run with: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        System.out.println("Shop server stand-in: " + SERVER);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView categories = activity.findViewById(R.id.home_fg_flrcv);
        RecyclerView goods = activity.findViewById(R.id.recycler_init);
        waitFor(() -> categories.getAdapter().getItemCount() > 0 && goods.getAdapter().getItemCount() > 0
                && activity.findViewById(R.id.progressBarInit).getVisibility() != View.VISIBLE);
        Thread.sleep(500); // lets Glide bring the images
        waitFor(() -> true);
        System.out.println("Home screen shows:");
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/home.png");
    }
}

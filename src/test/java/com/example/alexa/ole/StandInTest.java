package com.example.alexa.ole;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.alexa.ole.view.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import io.reactivex.plugins.RxJavaPlugins;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in shop server runs once per JVM and ole.server points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected static final String SERVER = ShopServer.startOnce();

    static {
        // Retrofit picks its Android platform (callbacks on the main looper) by the VM's name, as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StandInTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @After
    public void heal() {
        ShopServer.heal();
    }

    /** Idles the main looper until the condition holds (network answers arrive there), ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Exception failure = null;
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    break;
                }
            } catch (Exception e) {
                failure = e; // the screen is not there yet, e.g. a list still without its adapter
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen", failure);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen on a slow network and closes it before its answers arrive; a late answer must then crash nothing. */
    public static void leaveEarly(Supplier<ActivityController<?>> screen) throws InterruptedException {
        List<Throwable> crashes = new ArrayList<>();
        // What RxJava cannot deliver goes here; on a device it crashes the app.
        RxJavaPlugins.setErrorHandler(crashes::add);
        ShopServer.delay(500);
        try {
            screen.get().pause().stop().destroy();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        assertEquals(new ArrayList<>(), crashes);
    }

    /** Opens MainActivity, lets its home load, then opens the tab and leaves before the tab's answers arrive. */
    public static void leaveTabEarly(int tab) throws InterruptedException {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView goods = main.get().findViewById(R.id.recycler_init);
        waitFor(() -> goods.getAdapter().getItemCount() > 0 && !main.get().findViewById(R.id.progressBarInit).isShown());
        leaveEarly(() -> {
            ((BottomNavigationView) main.get().findViewById(R.id.navigationView)).setSelectedItemId(tab);
            shadowOf(Looper.getMainLooper()).idle();
            return main;
        });
    }

    /** Whether the window takes touches (the screens block them while they load). */
    public static boolean touchable(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    /** Every text the view tree shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static int phones = 0;

    /** Creates an account on the stand-in, signs it in and stores the session as LoginActivity does; answers the phone. */
    protected static String signUp() {
        String phone = "6" + (10000000 + (++phones) * 7919 + System.nanoTime() % 7000);
        post("/api/main/getPhoneCode", "phone", phone, "country_code", "+34");
        post("/api/main/register", "phone", phone, "code", ShopServer.lastCode(phone), "country_code", "+34", "password", "secreto1");
        JsonObject data = post("/api/main/loginPwd", "country_code", "+34", "phone", phone, "password", "secreto1").getAsJsonObject("data");
        storeLogin(phone, data.get("token").getAsString(), data.get("secretKey").getAsString());
        return phone;
    }

    protected static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).getString("token", null);
    }

    /** A form POST to the stand-in, as the app makes them; answers the JSON body. */
    protected static JsonObject post(String path, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a session in the "login" preferences as LoginActivity does. */
    protected static void storeLogin(String phone, String token, String key) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("phone", phone).putString("token", token).putString("key", key).commit();
    }
}

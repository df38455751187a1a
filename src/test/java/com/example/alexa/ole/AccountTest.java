/*
 * Robolectric tests that drive the account screens end to end: each test builds MainActivity or a
 * screen reached from it, taps real views, and checks toasts, started intents and the "login"
 * shared preferences against what ShopServer answers. Private helpers chain the screens: profile
 * selects the tab, next taps a view and builds the activity its intent names, and type and
 * pickPrefix fill the fields. Setup and the server-side checks bypass the UI through post and
 * login, and verification codes are read back with ShopServer.lastCode. Asynchronous steps are
 * awaited with waitFor, and the countdown is checked by advancing the main looper clock by hand.
 */
package com.example.alexa.ole;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.alexa.ole.view.CheckRegisterActivity;
import com.example.alexa.ole.view.ForgetPasswordActivity;
import com.example.alexa.ole.view.LoginActivity;
import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.RegisterActivity;
import com.example.alexa.ole.view.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from MainActivity (or the screen the previous one starts) against the stand-in. */
public class AccountTest extends StandInTest {

    /**
     * Toast text each form here shows when a required field is empty; every form is tapped once
     * before any field is typed, to see it.
     */
    private static final String BLANK = "Rellena todos los campos";

    @Test
    public void registerFromTheProfileTab() {
        RegisterActivity register = (RegisterActivity) next(profile(start()), R.id.register, RegisterActivity.class);
        pickPrefix(register, R.id.register_phone_tv, R.id.register_phone_num);
        // A fresh number each run, so a rerun does not hit an account that already exists: a
        // nanoTime ending in 4821337 gives 821337, hence "655821337"; remainders under 100000 give
        // a shorter number.
        String phone = "655" + System.nanoTime() % 1000000;
        type(register, R.id.register_phone_et, phone);
        TextView codeLabel = register.findViewById(R.id.register_phone_yzm);
        codeLabel.performClick();
        // Disabled and above 50 means the countdown has started and is still near its start, so
        // the 5-second step below cannot reach zero.
        waitFor(() -> !codeLabel.isEnabled() && seconds(codeLabel) > 50);
        int shown = seconds(codeLabel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Idling advances virtual time only, so an exact drop of 5, for example 58 to 53, proves a
        // tick of one per second.
        assertEquals(shown - 5, seconds(codeLabel));
        assertFalse(codeLabel.isEnabled());

        register.findViewById(R.id.register_phoneconfirm_bt).performClick();
        assertEquals(BLANK, ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_phone_etpwd, "clave1");
        // Picks a code that always differs from the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(register, R.id.register_phone_etyzm, "000000".equals(ShopServer.lastCode(phone)) ? "111111" : "000000");
        confirm(register, R.id.register_phoneconfirm_bt, "Código de verificación incorrecto");

        type(register, R.id.register_phone_etyzm, ShopServer.lastCode(phone));
        register.findViewById(R.id.register_phoneconfirm_bt).performClick();
        waitFor(register::isFinishing);
        // Logs in through the API with the password typed in the form; "SUCCESSS" is matched
        // exactly as the server writes it.
        assertEquals("SUCCESSS", login(phone, "clave1"));
    }

    @Test
    public void loginFromTheProfileTab() throws Exception {
        // The account, its token and one unpaid order are made first, then the prefs are cleared
        // so the app starts logged out while the server still holds the order.
        String phone = signUp();
        String token = token();
        orderAwaitingPayment(token);
        // commit writes synchronously, so the cleared state is in place before MainActivity is
        // built.
        prefs().edit().clear().commit();

        LoginActivity login = (LoginActivity) next(profile(start()), R.id.login, LoginActivity.class);
        login.findViewById(R.id.tv_login_register).performClick();
        // Both links are checked only by the intent they start; the screens themselves are not
        // built.
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.login_tvwjpwd).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        pickPrefix(login, R.id.pre_phone_tv, R.id.pre_phone_num);

        login.findViewById(R.id.confirm_bt).performClick();
        assertEquals(BLANK, ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_et, phone);
        type(login, R.id.phone_etpwd, "otra");
        confirm(login, R.id.confirm_bt, "Contraseña incorrecta");
        type(login, R.id.phone_etpwd, "secreto1");
        login.findViewById(R.id.confirm_bt).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(phone, prefs().getString("phone", null));
        // The stored token must differ from the one taken before clearing, which proves this login
        // stored a new one.
        assertTrue(prefs().getString("token", null) != null && !token.equals(prefs().getString("token", null)));
        assertTrue(prefs().getString("key", null) != null);

        // Built from the intent the login screen sent, so any extras it carries reach
        // MainActivity.
        Activity profile = profile(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        TextView pending = profile.findViewById(R.id.tv_num_profile);
        // Waits until the profile shows the phone as its login label and a pending count of "1",
        // the order placed earlier.
        waitFor(() -> phone.equals(label(profile, R.id.login)) && "1".equals(pending.getText().toString()));
        assertTrue(pending.isShown());

        leaveTabEarly(R.id.navigation_profile);
    }

    @Test
    public void forgotPasswordFromTheLoginScreen() {
        // signUp's account logs in with secreto1, as the final assertion relies on.
        String phone = signUp();
        prefs().edit().clear().commit();
        LoginActivity login = (LoginActivity) next(profile(start()), R.id.login, LoginActivity.class);
        login.findViewById(R.id.login_tvwjpwd).performClick();
        ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The reset screen reuses the register_ view ids.
        pickPrefix(forgot, R.id.register_phone_tv, R.id.register_phone_num);
        forgot.findViewById(R.id.register_phoneconfirm_bt).performClick();
        assertEquals(BLANK, ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.register_phone_et, phone);
        TextView codeLabel = forgot.findViewById(R.id.register_phone_yzm);
        codeLabel.performClick();
        // Waits for the server to hold a code for this phone instead of reading the countdown
        // value.
        waitFor(() -> !codeLabel.isEnabled() && ShopServer.lastCode(phone) != null);
        type(forgot, R.id.register_phone_etyzm, ShopServer.lastCode(phone));
        type(forgot, R.id.register_phone_etpwd, "nueva22");
        forgot.findViewById(R.id.register_phoneconfirm_bt).performClick();
        waitFor(forgot::isFinishing);
        assertEquals("SUCCESSS", login(phone, "nueva22"));
        // After the reset the old password must fail, so the change replaced it rather than adding
        // a second one.
        assertEquals("fail", login(phone, "secreto1"));
    }

    @Test
    public void emailCodeCheckLogsIn() {
        // A unique address each run, built the same way as the phone numbers.
        String email = "ana" + System.nanoTime() % 1000000 + "@correo.es";
        assertEquals("SUCCESSS", post("/api/main/registerByEmail", "email", email, "password", "clave1",
                "rePassword", "clave1").get("status").getAsString());
        // The check screen is opened directly with the emailReg extra, since registration went
        // through the API.
        CheckRegisterActivity check = Robolectric.buildActivity(CheckRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckRegisterActivity.class).putExtra("emailReg", email)).setup().get();
        check.findViewById(R.id.btn_check_code).performClick();
        assertEquals(BLANK, ShadowToast.getTextOfLatestToast());
        // The code is read from the server under the email address as its key.
        String code = ShopServer.lastCode(email);
        type(check, R.id.edt_check_code, "000000".equals(code) ? "111111" : "000000");
        confirm(check, R.id.btn_check_code, "Código de verificación incorrecto");
        type(check, R.id.edt_check_code, code);
        check.findViewById(R.id.btn_check_code).performClick();
        waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, prefs().getString("email", null));
        assertTrue(prefs().getString("token", null) != null && prefs().getString("key", null) != null);
    }

    @Test
    public void loggedOutProfileLeadsToLoginAndRegister() {
        Activity main = profile(start());
        assertEquals("Iniciar sesión", label(main, R.id.login));
        assertEquals("Registrarse", label(main, R.id.register));
        // Each of these entries must lead to the login screen while logged out; register is
        // checked separately because it opens the register screen.
        int[] entries = {R.id.login, R.id.img_orders, R.id.img_pending, R.id.img_preparing, R.id.img_send, R.id.img_return,
                R.id.btn_my_coupons, R.id.btn_invite_friends, R.id.btn_settings, R.id.btn_comments, R.id.btn_help,
                R.id.profile_image_button};
        for (int entry : entries) {
            // getNextStartedActivity removes each intent as it is read, so every click is checked
            // against its own intent.
            next(main, entry, LoginActivity.class);
        }
        next(main, R.id.register, RegisterActivity.class);
    }

    @Test
    public void logoutFromSettings() {
        signUp();
        SettingActivity settings = (SettingActivity) next(profile(start()), R.id.btn_settings, SettingActivity.class);
        settings.findViewById(R.id.btnLogout).performClick();
        // Runs the posted main-thread work so the prefs are cleared before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs().getString("phone", null));
        assertNull(prefs().getString("token", null));
        assertNull(prefs().getString("key", null));
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity profile = profile(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        assertEquals("Iniciar sesión", label(profile, R.id.login));
        assertEquals("Registrarse", label(profile, R.id.register));
    }

    /**
     * setup drives create, start and resume, so the views exist on return.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects the profile tab and waits until it shows. */
    private static Activity profile(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigationView)).setSelectedItemId(R.id.navigation_profile);
        // The login view appears only once the profile tab's layout is in place.
        waitFor(() -> main.findViewById(R.id.login) != null);
        return main;
    }

    /** Taps the view and sets up the screen it starts, which must be of the given class. */
    private static Activity next(Activity from, int id, Class<? extends Activity> expected) {
        from.findViewById(id).performClick();
        // Null if the tap started nothing, in which case the next line throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens the country-code picker, which must offer "+34", and picks it into the prefix label. */
    private static void pickPrefix(Activity activity, int pickerId, int prefixId) {
        TextView prefix = activity.findViewById(prefixId);
        // Cleared first, so the final check proves the pick wrote "+34" rather than a leftover
        // value.
        prefix.setText("");
        activity.findViewById(pickerId).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("+34", picker.getListView().getAdapter().getItem(0).toString());
        shadowOf(picker).clickOnItem(0);
        assertEquals("+34", prefix.getText().toString());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The seconds the code label counts down, 0 when it shows none. */
    private static int seconds(TextView label) {
        // Keeps the leading digits by cutting from the first non-digit onward: "57s" gives "57",
        // and text with no leading digit gives "", which returns 0.
        String digits = label.getText().toString().replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the button and waits for the stand-in's refusal to show as a toast. */
    private static void confirm(Activity activity, int id, String message) {
        // Resetting keeps an earlier toast with the same text from satisfying the wait.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Puts one order awaiting payment on the stand-in for the account with this token. */
    private static void orderAwaitingPayment(String token) {
        // Adds one unit of a SKU to the cart and keeps the cartId from the reply.
        String cart = post("/api/cart/add", "num", "1", "skuId", "2011", "token", token).getAsJsonObject("data").get("cartId").getAsString();
        String address = post("/api/address/update", "man", "Ana", "phone", "600000000", "provinceId", "28", "cityId", "2801",
                "address", "Calle Mayor 1", "postcode", "28001", "token", token).getAsJsonObject("data").get("addressId").getAsString();
        // The cart id is sent as a one-element JSON array string; the order is left unpaid.
        post("/api/order/create", "addressId", address, "carts", "[\"" + cart + "\"]", "token", token);
    }

    private static String login(String phone, String password) {
        // Uses the +34 prefix and returns only the reply's status string.
        return post("/api/main/loginPwd", "country_code", "+34", "phone", phone, "password", password).get("status").getAsString();
    }

    private static SharedPreferences prefs() {
        // The same private "login" file the tests assert phone, email, token and key in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
    }
}

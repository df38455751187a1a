/*
 * Tests the "my data" profile screen. The first test checks the name, gender, age and round
 * avatar, then saves, cancels and fails edits through the dialogs and compares the result with
 * what the server stores. The second test covers the avatar picker: the permission request,
 * resetting to the launcher icon, and picking a gallery image that comes back cropped round and
 * saved in preferences. The private helpers read pixels from the shown avatar bitmap and drive one
 * edit dialog until its single toast appears.
 */
package com.example.alexa.ole;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.alexa.ole.view.MyDataActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode gives bitmaps real pixel data, so the getPixel checks on the avatar compare
 * actual colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDataTest extends StandInTest {

    @Test
    public void myDataShowsAndChangesTheProfile() throws Exception {
        signUp();
        // On this screen, gender "2" is shown as "Mujer".
        post("/api/user/update", "name", "Ana", "gender", "2", "age", "30", "token", token());
        Intent intent = AddressTest.fromProfile(R.id.profile_image_button);
        MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class, intent).setup().get();
        ImageView icon = screen.findViewById(R.id.img_icon_profile_mydata);
        // The centre pixel of the avatar at the server's URL is the reference. The avatar is shown
        // once the screen shows that same pixel and the corner is transparent from the round crop.
        int avatar = centre(BitmapFactory.decodeStream(new URL(info().get("avatar").getAsString()).openStream()));
        waitFor(() -> "Ana".equals(text(screen, R.id.txt_name_mydata)) && icon.getDrawable() instanceof BitmapDrawable
                && corner(icon) == Color.TRANSPARENT && centre(shown(icon)) == avatar);
        assertEquals("Mujer", text(screen, R.id.txt_genre_mydata));
        assertEquals("30", text(screen, R.id.txt_age_mydata));

        // The name is typed with a trailing space, "Marta ", and the next assert expects "Marta",
        // so the space is removed before it is shown.
        assertEquals("actualizado con exito", answer(screen, R.id.fl_name, R.id.edtName, "Marta ", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Marta", text(screen, R.id.txt_name_mydata));
        assertEquals("actualizado con exito", answer(screen, R.id.fl_age, R.id.edtAge, "41", DialogInterface.BUTTON_POSITIVE));
        assertEquals("41", text(screen, R.id.txt_age_mydata));
        ShadowToast.reset();
        screen.findViewById(R.id.fl_genre).performClick();
        // The gender dialog's item 0 is "Hombre". It is stored on the server as "1", and the save
        // happens without any button press.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Hombre", text(screen, R.id.txt_genre_mydata));
        // The save request answers asynchronously, so the test waits for the single toast and for
        // the server value together.
        waitFor(() -> ShadowToast.shownToastCount() == 1 && "1".equals(info().get("gender").getAsString()));
        assertEquals("actualizado con exito", ShadowToast.getTextOfLatestToast());
        JsonObject info = info();
        assertEquals("Marta", info.get("name").getAsString());
        assertEquals("41", info.get("age").getAsString());

        // The negative button gives the "Cambio cancelado" toast, and neither the screen nor the
        // server changes.
        assertEquals("Cambio cancelado", answer(screen, R.id.fl_name, R.id.edtName, "Otro", DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Marta", text(screen, R.id.txt_name_mydata));
        assertEquals("Marta", info().get("name").getAsString());

        // From here on, ShopServer.fail makes user/update answer with status 500, so saving the
        // age gives the error toast.
        ShopServer.fail("user/update", 500);
        assertEquals("error al actualizar", answer(screen, R.id.fl_age, R.id.edtAge, "42", DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void avatarAsksForPermissionsThenTakesAGalleryImageCroppedRound() throws Exception {
        signUp();
        MyDataActivity screen = Robolectric.buildActivity(MyDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyDataActivity.class)).setup().get();
        screen.findViewById(R.id.fl_icon).performClick();
        // At first no permissions are granted, so tapping the icon asks for both storage and
        // camera.
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)));
        // This takes one entry off the started-for-result queue, so the later read gets the
        // chooser from the third tap.
        shadowOf(screen).getNextStartedActivityForResult();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ImageView icon = screen.findViewById(R.id.img_icon_profile_mydata);
        screen.findViewById(R.id.fl_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Choosing item 1 puts the round launcher icon back as the avatar.
        assertEquals(R.mipmap.ic_launcher_round, shadowOf(icon.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.fl_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The chooser wraps the real request, and that request is an ACTION_PICK read from
        // EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The host has no gallery app: the test answers the pick with a small image file, as the gallery would.
        File photo = new File(screen.getFilesDir(), "foto.png");
        // An 80×60 solid red image: its centre is red, and its top-left corner only turns
        // transparent if the screen crops the image round.
        Bitmap square = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(photo);
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && centre(shown(icon)) == Color.RED);
        assertEquals(Color.TRANSPARENT, corner(icon));
        // The picked image's URI is kept under "userAvatar" in the "login" preferences.
        assertEquals(uri.toString(), screen.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userAvatar", null));
    }

    /** Opens the name or age dialog, types the text and presses the given button. */
    private static String answer(MyDataActivity screen, int entry, int field, String typed, int button) {
        // Clearing the toasts first makes sure the single toast waited for below comes from this
        // dialog's button.
        ShadowToast.reset();
        screen.findViewById(entry).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(typed);
        dialog.getButton(button).performClick();
        // Toasts come after an asynchronous save, so the test waits for exactly one toast instead
        // of reading right away.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Bitmap shown(ImageView icon) {
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    /**
     * Integer division picks the middle pixel: (40, 30) in an 80×60 bitmap.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The top-left pixel: transparent once the avatar is cropped round. */
    private static int corner(ImageView icon) {
        return shown(icon).getPixel(0, 0);
    }

    private static String text(MyDataActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static JsonObject info() {
        return post("/api/user/getInfo", "token", token()).getAsJsonObject("data");
    }
}

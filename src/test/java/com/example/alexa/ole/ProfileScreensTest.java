package com.example.alexa.ole;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.alexa.ole.view.AboutActivity;
import com.example.alexa.ole.view.CommentActivity;
import com.example.alexa.ole.view.HelpActivity;
import com.example.alexa.ole.view.HelpDetailActivity;
import com.example.alexa.ole.view.MyDataActivity;
import com.example.alexa.ole.view.SettingActivity;
import com.example.alexa.ole.view.ShareActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import static com.example.alexa.ole.AddressTest.fromProfile;
import static com.example.alexa.ole.AddressTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give bitmaps real pixels, which decode reads back and the saved JPEG is made
 * from.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileScreensTest extends StandInTest {

    @Test
    public void settingsCleansTheCacheAndOpensAbout() throws Exception {
        signUp();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, fromProfile(R.id.btn_settings)).setup().get();
        // The cache file is made first, so the test shows the button empties the cache and does
        // not just show a toast.
        File cached = new File(settings.getCacheDir(), "viejo.tmp");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.btnCleanCache).performClick();
        assertEquals("Memoria cache limpia", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        settings.findViewById(R.id.btnMyData).performClick();
        // My data only starts its screen; it is not built here.
        assertEquals(MyDataActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.btnAbout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView text = about.findViewById(R.id.tv_about);
        // The about text arrives from the server, so the wait comes before the heading check.
        waitFor(() -> text.getText().toString().contains("Somos una tienda en línea"));
        assertTrue(text.getText().toString().startsWith("Quiénes somos"));
    }

    @Test
    public void helpListsArticlesAndShowsTheTappedOne() {
        signUp();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, fromProfile(R.id.btn_help)).setup().get();
        RecyclerView recycler = help.findViewById(R.id.recycler_help);
        // Three articles, matching the three titles checked next.
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 3);
        assertTrue(texts(help).containsAll(Arrays.asList("Cómo hacer un pedido", "Formas de pago", "Envíos y devoluciones")));

        // Tapping the second row starts HelpDetailActivity, built here from the recorded intent.
        row(recycler, 1).performClick();
        HelpDetailActivity detail = Robolectric.buildActivity(HelpDetailActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        TextView text = detail.findViewById(R.id.text_detail_help);
        waitFor(() -> text.getText().toString().startsWith("Puedes pagar con tarjeta"));
        // The article text must show no raw <p> tag.
        assertFalse(text.getText().toString().contains("<p>"));
    }

    @Test
    public void commentsAreSentAsFeedback() {
        signUp();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, fromProfile(R.id.btn_comments)).setup().get();
        comments.findViewById(R.id.button).performClick();
        // With nothing filled in, the screen only shows the blank-fields toast and stays open.
        assertEquals(comments.getString(R.string.blanck_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(comments.isFinishing());

        // One filled field is enough: a title alone is sent.
        ((EditText) comments.findViewById(R.id.editText)).setText("Entrega muy rápida");
        comments.findViewById(R.id.button).performClick();
        waitFor(comments::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mensaje recibido, gracias"));
    }

    @Test
    public void inviteFriendsShowsTheQrSharesTheLinkAndSavesTheScreen() throws Exception {
        signUp();
        String link = post("/api/share/create", "token", token()).getAsJsonObject("data").get("url").getAsString();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, fromProfile(R.id.btn_invite_friends)).setup().get();
        ImageView qr = share.findViewById(R.id.img_qr);
        // decode answers null until the QR is drawn, so the wait keeps polling until the screen's
        // own request has answered.
        waitFor(() -> link.equals(decode(qr)));

        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent sits inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));

        share.findViewById(R.id.btn_save_qr).performClick();
        assertTrue(Arrays.asList(shadowOf(share).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Without the permission, the first tap only asks for it and writes no file.
        assertEquals(0, jpegs().length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.btn_save_qr).performClick();
        // The second tap, now with the permission, saves without asking again.
        assertEquals("todo correcto", ShadowToast.getTextOfLatestToast());
        File[] saved = jpegs();
        assertEquals(1, saved.length);
        // The file is named by a timestamp: four digits for the year, then two-digit fields for
        // month, day, hour, minute and second.
        assertTrue(saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file holds JPEG data and not
            // just a .jpg name.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        Intent again = fromProfile(R.id.btn_invite_friends);
        leaveEarly(() -> Robolectric.buildActivity(ShareActivity.class, again).setup());
    }

    private static File[] jpegs() {
        // listFiles answers null when the directory is missing or cannot be listed; an empty array
        // keeps the length checks simple.
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    /** The text of the QR code the view shows, or null while it shows none. */
    private static String decode(ImageView view) {
        // With no bitmap drawable yet, the QR has not been drawn.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row with a stride of one width, the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // HybridBinarizer turns the pixels to black and white before MultiFormatReader looks
            // for a code of any format.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            // A failed read, such as a half-drawn image, counts as no code yet, so waitFor polls
            // again.
            return null;
        }
    }
}

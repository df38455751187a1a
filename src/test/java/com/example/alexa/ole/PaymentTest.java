package com.example.alexa.ole;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.PendingActivity;
import com.example.alexa.ole.view.PendingPayActivity;
import com.example.alexa.ole.view.PreparePayActivity;
import com.example.alexa.ole.view.WebPayActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.ShopServer;

import static com.example.alexa.ole.CheckoutTest.holder;
import static com.example.alexa.ole.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends StandInTest {

    @Test
    public void cardPaymentGoesThroughTheGatewayAndComesBackUnpaid() throws IOException {
        // Each test starts from a new account with one cart line of two units of 2011, €17.40.
        PreparePayActivity payment = payment();
        payment.findViewById(R.id.rb_credit_card).performClick();
        payment.findViewById(R.id.btn_conf_pay).performClick();
        // Confirming with the card option starts WebPayActivity; its intent carries the gateway
        // form in the urlWeb bundle.
        Intent toWeb = shadowOf(payment).getNextStartedActivity();
        WebPayActivity web = Robolectric.buildActivity(WebPayActivity.class, toWeb).setup().get();

        // Under Robolectric the WebView loads nothing, so the test plays its part: it posts the form the
        // activity posts to the gateway, follows the page on to its result URL and hands that to the client.
        Bundle form = toWeb.getBundleExtra("urlWeb");
        // The bundle's mercha, signature and version become the Ds_MerchantParameters,
        // Ds_Signature and Ds_SignatureVersion fields, posted to the bundle's url.
        String page = new OkHttpClient().newCall(new Request.Builder().url(form.getString("url")).post(new FormBody.Builder()
                .add("Ds_MerchantParameters", form.getString("mercha")).add("Ds_Signature", form.getString("signature"))
                .add("Ds_SignatureVersion", form.getString("version")).build()).build()).execute().body().string();
        // The first match is the result URL the gateway page sends the browser on to, read up to
        // its closing quote.
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(page);
        // The order id comes from the intent that opened the payment screen, under the bundle's
        // orderIdB key.
        String orderId = payment.getIntent().getBundleExtra("bundle").getString("orderIdB");
        assertTrue(page, next.find() && next.group(1).endsWith("status=fail&order=" + orderId));
        WebView view = web.findViewById(R.id.web_pay);
        // Any other step loads in the page, e.g. the result of a paid card, which only the test plays.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(next.group(1).replace("status=fail", "status=ok"))));
        assertFalse(web.isFinishing());
        // The client takes over the failure URL: the web screen finishes and MainActivity is
        // started.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(next.group(1)));

        assertTrue(web.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // Read straight from the server, the order still has flag "1", the state this test's name
        // calls unpaid.
        assertEquals("1", post("/api/order/get", "token", token(), "orderId", orderId).getAsJsonObject("data").get("flag").getAsString());
    }

    @Test
    public void cashOnDeliveryProcessesTheOrderAndListsItAsPaid() {
        PreparePayActivity payment = payment();
        // This is the option the test name calls cash on delivery.
        payment.findViewById(R.id.rb_credit_hdfk).performClick();
        // First with the connection lost: a message, and the screen takes touches again.
        ShopServer.fail("order/processOrder", 0);
        payment.findViewById(R.id.btn_conf_pay).performClick();
        // The failed request answers on the main looper, so the test waits for the toast instead
        // of reading it at once.
        waitFor(() -> "Error en la peticion".equals(ShadowToast.getTextOfLatestToast()));
        ShopServer.heal();
        // The screen blocks touches while it loads; after the failure it must lift that block, or
        // the retry tap could not land.
        assertTrue(touchable(payment));
        payment.findViewById(R.id.btn_conf_pay).performClick();
        // The order list starts only after processOrder answers.
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);
        PendingPayActivity orders = Robolectric.buildActivity(PendingPayActivity.class,
                shadowOf(payment).getNextStartedActivity()).setup().get();
        RecyclerView list = orders.findViewById(R.id.recycler_pending_pay);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        holder(list, 0);
        // One row, the order made at checkout, now shown as "Pagado" with the same total.
        assertTrue(texts(orders).toString(), texts(orders).containsAll(Arrays.asList("Pagado", "Total: €17.40")));
    }

    /** From the start: goods and a default address, the cart's pay button, checkout's confirm; the payment screen. */
    private static PreparePayActivity payment() {
        signUp();
        post("/api/cart/add", "token", token(), "num", "2", "skuId", "2011");
        CheckoutTest.address("Ana Pérez", "1");
        PendingActivity pending = CheckoutTest.checkout();
        // The checkout total comes from the server, so the test waits for it before tapping pay.
        waitFor(() -> text(pending, R.id.txt_total_amount).contains("17.40"));
        pending.findViewById(R.id.btn_prepare_pay).performClick();
        waitFor(() -> shadowOf(pending).peekNextStartedActivity() != null);
        PreparePayActivity payment = Robolectric.buildActivity(PreparePayActivity.class,
                shadowOf(pending).getNextStartedActivity()).setup().get();
        // The test waits until confirm is enabled, so callers can click it straight away.
        waitFor(() -> payment.findViewById(R.id.btn_conf_pay).isEnabled());
        assertEquals("€ 17.40", text(payment, R.id.pay_total_amount));
        return payment;
    }

    /**
     * Only getUrl carries data; the rest describe a plain main-frame GET with no redirect, gesture
     * or headers.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}

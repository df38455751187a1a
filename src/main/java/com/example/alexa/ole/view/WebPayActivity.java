/*
 * Loads a payment page in a WebView by POSTing three signed form fields to a URL, all taken from
 * the "urlWeb" bundle of the starting intent. The fields are URL-encoded into one form body. A
 * WebViewClient then watches the navigations that follow and ends the screen on a failure page.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.alexa.ole.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebPayActivity extends AppCompatActivity {

    private String urlRed;
    private String dsMerchantParameters;
    private String dsSignature;
    private String dsSignatureVersion;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);

        webview =  findViewById(R.id.web_pay);
        //Activamos Javascript
        webview.getSettings().setJavaScriptEnabled(true);
        //activamos el almacenamiento
        webview.getSettings().setSaveFormData(true);

        //Recojer los valores enviados desde el fragmento
        Intent i = getIntent();
        // Without the "urlWeb" bundle nothing is posted and the WebView stays blank.
        Bundle bundle = i.getBundleExtra("urlWeb");
        if (bundle != null) {
            urlRed= bundle.getString("url");
            dsMerchantParameters= bundle.getString("mercha");
            dsSignature= bundle.getString("signature");
            dsSignatureVersion= bundle.getString("version");

            String postData= null;
            try {
                // Encoding keeps an '&' or '=' inside a value from splitting or merging the form
                // fields.
                postData = "Ds_MerchantParameters=" + URLEncoder.encode(dsMerchantParameters, "UTF-8")+"&Ds_Signature=" + URLEncoder.encode(dsSignature, "UTF-8")+"&Ds_SignatureVersion=" + URLEncoder.encode(dsSignatureVersion, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // After URL-encoding the body is plain ASCII, so the platform charset used by getBytes
            // does not change the bytes sent.
            webview.postUrl(urlRed, postData.getBytes());

            webview.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
                    // WebResourceRequest and this overload exist only from API 21, so the check
                    // matches the level where the callback is called.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                         if(request.getUrl().toString().contains("fail")){
                             // finish() drops this screen so Back does not return to the payment
                             // page.
                             Intent intent = new Intent(WebPayActivity.this, MainActivity.class);
                             startActivity(intent);
                             finish();
                             // Returning true stops the WebView from loading the failure URL
                             // itself.
                             return true;
                        }
                    }
                    // A URL containing "fail" sends the user back to MainActivity; any other URL (a
                    // bank verification step, the page after payment) loads in this WebView.
                    return false;
                }
            });
        }
    }
}

/*
 * Shows one help article. It takes the article id from the "text" extra, fetches the article with
 * helpDetailRx on the io scheduler, and renders its HTML content into a TextView on the main
 * thread. The subscription is kept so onDestroy can dispose it.
 */
package com.example.alexa.ole.view;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.help.detail.HelpDetail;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HelpDetailActivity extends AppCompatActivity {
    private TextView textView;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        textView = findViewById(R.id.text_detail_help);
        Bundle bundle = getIntent().getExtras();
        String aId = bundle.getString("text");
        // Without an id no request is made and the text view stays empty.
        if (aId != null) {
            getTextFromBackend(aId);
        }
    }

    private void checkCodeBackend(long code) {
        if (!BackendCode.verifyCode(this, (int) code).equals("")){
            Toast.makeText(this, BackendCode.verifyCode(this, (int) code), Toast.LENGTH_SHORT).show();
        }
    }

    private void getTextFromBackend(String aId) {
        ServiceGeneratorRx.createService(IDirectionClient.class).helpDetailRx(aId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HelpDetail>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(HelpDetail helpDetail) {
                        // The backend code is reported before the content is rendered, whatever
                        // that code is.
                        checkCodeBackend(helpDetail.getCode());
                        // The two-argument fromHtml exists only from API 24 (N); older devices use
                        // the one-argument form. Compact mode separates block elements with single
                        // line breaks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textView.setText(Html.fromHtml(helpDetail.getData().getContent(),Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            textView.setText(Html.fromHtml(helpDetail.getData().getContent()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error only a toast appears, and the text view keeps whatever it held.
                        Toast.makeText(HelpDetailActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}

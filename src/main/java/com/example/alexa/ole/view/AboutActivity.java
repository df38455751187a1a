/*
 * Shows the about text fetched from the backend for a signed-in user. onCreate reads the token and
 * key saved in the "login" preferences and signs the request through BackendHelper. buildList then
 * runs the Rx call on an io thread and handles the result on the main thread. There the backend
 * code is first turned into a toast if it maps to a message, and when the status is "SUCCESSS" the
 * HTML data is rendered into the text view. Without a stored token no request is made, and the
 * view keeps whatever its layout defines.
 */
package com.example.alexa.ole.view;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.about.About;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AboutActivity extends AppCompatActivity {

    private TextView tvabout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        tvabout = findViewById(R.id.tv_about);

        SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
        String token = shared.getString("token", null);
        String key;
        // The key is read only when a token exists; both come from the same preferences file
        // written at sign-in.
        if(token != null){
            key = shared.getString("key",null);
            // The helper returns the time at index 0 and the signature at index 1.
            String[] s = BackendHelper.signCartList(key);
            buildList(s[1],s[0],token);
        }
    }

    /**
     * verifyCode maps a backend code to a message. An empty string means there is nothing to show;
     * any other result is toasted. The long code is narrowed to int first.
     */
    private void checkCodeBackend(long code){
        int resCode = (int)code;
        if(!BackendCode.verifyCode(this,resCode).equals("")){
            Toast.makeText(this,BackendCode.verifyCode(this,resCode),Toast.LENGTH_SHORT).show();
        }
    }

    private void buildList(String sign, String time, String token){
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .aboutRx(sign, time, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<About>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(About about) {
                        checkCodeBackend(about.getCode());
                        if(about.getStatus().equals("SUCCESSS")){
                            // The compact-mode flag is only available from API 24, so older
                            // devices use the single-argument form.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                tvabout.setText(Html.fromHtml(about.getData(),Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                tvabout.setText(Html.fromHtml(about.getData()));
                            }
                        }                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures show a generic error toast and leave the
                        // text view unchanged.
                        Toast.makeText(AboutActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}

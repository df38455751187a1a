/*
 * Sends a user's feedback title and comment to the backend. onCreate loads the token and key from
 * the "login" preferences. validateFields signs the comment and title with the key, and send posts
 * them through an Rx call on an io thread, handling the result on the main thread. The outcome is
 * shown as a toast, and the screen closes once the stream completes.
 */
package com.example.alexa.ole.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.feedback.Feedback;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CommentActivity extends AppCompatActivity {

    private Button btnSend;
    private EditText title;
    private EditText comment;

    private String token;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
        token = shared.getString("token", null);

        // The key is read only when a token exists. Without a token both stay null and go into the
        // signature and the request as they are.
        if(token != null){
            key = shared.getString("key", null);
        }

        title = findViewById(R.id.editText);
        comment = findViewById(R.id.editText2);
        btnSend = findViewById(R.id.button);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateFields();
            }
        });
    }

    private void validateFields(){
        // Neither value is trimmed, so spaces alone count as content.
        String valTitle = title.getText().toString();
        String valComment = comment.getText().toString();

        // Sending stops here only when both fields are empty. One filled field is enough to send,
        // and the other goes out as an empty string.
        if(valTitle.equals("") && valComment.equals("")){
            Toast.makeText(this,getString(R.string.blanck_fields),Toast.LENGTH_SHORT).show();
        } else {
            // The helper returns the time at index 0 and the signature at index 1.
            String[] s = BackendHelper.signFeedback(valComment,valTitle,key);
            // The argument order differs between the two calls: signing takes comment, title, key,
            // while send takes comment, sign, time, title, token.
            send(valComment,s[1],s[0], valTitle, token);
        }
    }

    private void checkCodeBackend(long code){
        int resCode = (int)code;
        if(!BackendCode.verifyCode(this,resCode).equals("")){
            Toast.makeText(this,BackendCode.verifyCode(this,resCode),Toast.LENGTH_SHORT).show();
        }
    }

    private void send(String comment, String sign, String time, String title, String token){
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .feedbackRx(comment,sign,time,title,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Feedback>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Feedback feedback) {
                        // Any mapped backend code is toasted before the status toast, so two
                        // toasts can queue up.
                        checkCodeBackend(feedback.getCode());
                        if(feedback.getStatus().equals("SUCCESSS")){
                            Toast.makeText(CommentActivity.this,
                                    "Mensaje recibido, gracias por su valioso consejo, nos pondremos en contacto con usted lo antes posible"
                                    ,Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(CommentActivity.this,
                                    "Ocurrio un problema al enviar su comentario"
                                    ,Toast.LENGTH_SHORT).show();
                        }
                    }

                    // On an error the screen stays open, so the user can retry.
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(CommentActivity.this,
                                "Ocurrio un problema al enviar su comentario"
                                ,Toast.LENGTH_SHORT).show();
                    }

                    // For this single-response stream onComplete follows onNext whatever the
                    // status, so the screen closes after either toast.
                    @Override
                    public void onComplete() {
                        finish();
                    }
                });
    }
}

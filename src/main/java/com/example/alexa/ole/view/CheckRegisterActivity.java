/*
 * Confirms an email registration with the code the user types and, on success, signs the user in.
 * The email comes from the "emailReg" intent extra, not from the email field. verifyFields checks
 * that both values are non-empty, and verify sends them to the backend. While the call runs the
 * window ignores touches, and both callbacks restore it. A "SUCCESSS" status stores the email,
 * token and secret key in the "login" preferences that other screens read, then opens
 * MainActivity.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.emailLogin.code.VerifyCode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckRegisterActivity extends AppCompatActivity {

    private static final String TAG = "CheckRegisterAct";
    private EditText email;
    private EditText code;
    private Button btnCheck;
    private String emailUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_register);

        emailUser = getIntent().getStringExtra("emailReg");
        email = findViewById(R.id.edt_check_email);
        code = findViewById(R.id.edt_check_code);
        btnCheck = findViewById(R.id.btn_check_code);

        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyFields();
            }
        });
    }

    private void verifyFields(){
        String code = this.code.getText().toString().trim();
        // The typed code is trimmed, so a code of only whitespace counts as blank.
        if(emailUser.equals("") || code.equals("")){
            Toast.makeText(this,getString(R.string.blanck_fields),Toast.LENGTH_SHORT).show();
        } else {
            verify(emailUser,code);
        }
    }

    private void checkCodeBackend(long code){
        int resCode = (int)code;
        if(!BackendCode.verifyCode(this,resCode).equals("")){
            Toast.makeText(this,BackendCode.verifyCode(this,resCode),Toast.LENGTH_SHORT).show();
        }
    }

    private void verify(String email,String code){
        // Touches are blocked before the request is enqueued and unblocked in both onResponse and
        // onFailure, so every outcome leaves the screen usable again.
        setVisibleInterface(true);
        IDirectionClient service = ServiceGenerator.createService(IDirectionClient.class);
        Call<VerifyCode> call = service.verifyEmail(email,code);
        call.enqueue(new Callback<VerifyCode>() {
            @Override
            public void onResponse(Call<VerifyCode> call, Response<VerifyCode> response) {
                if(response.body() != null){
                    checkCodeBackend(response.body().getCode());
                }
                if(response.isSuccessful()){
                    VerifyCode verify = response.body();
                    if(verify.getStatus().equals("SUCCESSS")){
                        String email = verify.getVerifyData().getEmail();
                        String token = verify.getVerifyData().getToken();
                        String key = verify.getVerifyData().getSecretKey();

                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so MainActivity can read the token immediately.
                        SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
                        editor.putString("email",email);
                        editor.putString("token",token);
                        editor.putString("key",key);
                        editor.apply();

                        Intent i = new Intent(CheckRegisterActivity.this, MainActivity.class);
                        startActivity(i);
                    } else if(verify.getStatus().equals("fail")){
                        Toast.makeText(CheckRegisterActivity.this, verify.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CheckRegisterActivity.this, "Error: ", Toast.LENGTH_SHORT).show();
                    }
                }
                setVisibleInterface(false);
            }

            @Override
            public void onFailure(Call<VerifyCode> call, Throwable t) {
                // Failures are logged, not shown to the user.
                Log.e(TAG, "onFailure: ",t );
                setVisibleInterface(false);
            }
        });
    }

    // Bloquea los toques sobre la ventana mientras la peticion esta en curso
    private void setVisibleInterface(boolean isVisible){
        // Passing the same value as flag and mask sets just that bit and leaves the other window
        // flags alone.
        if(isVisible){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}

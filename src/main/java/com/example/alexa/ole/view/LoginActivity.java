/*
 * Runs a phone-and-password login screen with a country-prefix picker and links to password reset
 * and registration. The activity is its own click listener, and onClick dispatches by view id. A
 * successful login saves phone, token and secret key to the private "login" preferences, which
 * HelpActivity reads, then opens MainActivity. While the request is pending, window touches are
 * blocked and the progress bar is shown.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.emailLogin.login.LoginEmail;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private Button btnCheck;
    private EditText et_phone;
    private EditText et_pwd;
    /**
     * Country-prefix list; its first entry is the default shown in tv_num and in the picker title.
     */
    private List<String> mList;
    private TextView pre_phone_tv;
    private ProgressBar progressBar;
    private OptionsPickerView pvOptions;
    private Toolbar toolbar;
    private TextView tv_num;
    private TextView tv_register;
    private TextView tv_wjpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mList = getCodeList();
        toolbar = findViewById(R.id.toolbarLog);
        setSupportActionBar(toolbar);
        // The toolbar set as action bar shows the up arrow for going back.
        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Login");
        progressBar = findViewById(R.id.progressBarInit);
        pre_phone_tv = findViewById(R.id.pre_phone_tv);
        btnCheck = findViewById(R.id.confirm_bt);
        btnCheck.setOnClickListener(this);
        tv_num = findViewById(R.id.pre_phone_num);
        tv_register = findViewById(R.id.tv_login_register);
        tv_register.setOnClickListener(this);
        tv_wjpwd = findViewById(R.id.login_tvwjpwd);
        tv_wjpwd.setOnClickListener(this);
        et_phone = findViewById(R.id.phone_et);
        et_pwd = findViewById(R.id.phone_etpwd);
        tv_num.setText(mList.get(0));
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tv_num.setText(mList.get(options1));
            }
        }).build();
        // The picker title is fixed to the first prefix, not to the current selection.
        pvOptions.setTitleText(mList.get(0));
        pvOptions.setPicker(mList, null, null);
        pre_phone_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pvOptions.show();
            }
        });

    }

    public List<String> getCodeList() {
        List<String> list = new ArrayList<>();
        list.add("+34");
        return list;
    }

    private void checkCodeBackend(long code) {
        if (!BackendCode.verifyCode(this, (int) code).equals("")){
            Toast.makeText(this, BackendCode.verifyCode(this, (int) code), Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View v) {
        // Only the three registered views reach a branch; any other id is ignored.
        switch (v.getId()) {
            case R.id.confirm_bt:
                verifyFields();
                return;
            case R.id.login_tvwjpwd:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                return;
            case R.id.tv_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                return;
            default:
                return;
        }
    }

    private void verifyFields() {
        // Unlike the reset screen, nothing is trimmed here, so spaces alone count as filled in.
        String phone = et_phone.getText().toString();
        String pwd = et_pwd.getText().toString();
        if (phone.equals("") || pwd.equals("")) {
            Toast.makeText(this, getString(R.string.blanck_fields), Toast.LENGTH_SHORT).show();
        } else {
            login(phone, pwd);
        }
    }

    private void login(String phone, String pwd) {
        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);
        // The prefix comes from tv_num at call time and goes before phone and password.
        ServiceGenerator.createService(IDirectionClient.class).phonepwdLogin(tv_num.getText().toString(), phone, pwd).enqueue(new Callback<LoginEmail>() {
            @Override
            public void onResponse(Call<LoginEmail> call, Response<LoginEmail> response) {
                // Error responses carry no body
                if (response.body() != null) {
                    // The code checked here is the one in the body, not the HTTP status.
                    checkCodeBackend(response.body().getCode());
                }
                if (response.isSuccessful()){
                    if (response.body().getStatus().equals("SUCCESSS")){
                        LoginEmail loginEmail = response.body();
                        String userPhone = loginEmail.getLoginData().getPhone();
                        String userToken = loginEmail.getLoginData().getToken();
                        String secretKey = loginEmail.getLoginData().getSecretKey();
                        // apply() updates the in-memory values at once and writes to disk in the
                        // background, so later screens reading "login" see the new token.
                        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("phone", userPhone);
                        editor.putString("token", userToken);
                        editor.putString("key", secretKey);
                        editor.apply();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                        // MainActivity in the task instead of stacking a new one on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else  if (response.body().getStatus().equals("fail")){
                        Toast.makeText(LoginActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "Problema al iniciar sesión", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx response is only logged; the user sees no message beyond what
                    // checkCodeBackend may have shown.
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                }
                // Unblocking happens on every response path so the form never stays frozen.
                progressBar.setVisibility(View.GONE);
                setVisibleInterface(false);
            }

            @Override
            public void onFailure(Call<LoginEmail> call, Throwable t) {
                // A network failure is logged and the form is unlocked without a toast.
                Log.w(TAG, "onFailure: ", t);
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same touch-blocking switch as the reset screen: true adds FLAG_NOT_TOUCHABLE, false removes
     * it.
     */
    private void setVisibleInterface(boolean isBlock){
        if (isBlock){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}

/*
 * Runs a password-reset screen that reuses the registration layout. The user picks a country
 * prefix, requests an SMS code, then submits phone, code and new password. getCode calls sendSms,
 * and a "SUCCESSS" status starts a 60-second CountDownTimer; that timer drives
 * calculateTimeDisplay, which keeps the code link disabled and shows the seconds left.
 * resetPassword calls recoverPwd and closes the screen on success. Both requests block window
 * touches and show the progress bar until their callback runs. onDestroy cancels any live timer.
 */
package com.example.alexa.ole.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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
import com.example.alexa.ole.model.emailLogin.RegisterOle;
import com.example.alexa.ole.model.search.RegisterSmsBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends AppCompatActivity {
    /**
     * Passed to calculateTimeDisplay from onFinish so the display takes its "time is up" branch.
     */
    public static final int COUNT_DOWN_OVER = 0;
    /**
     * Together with SECOND_PER_MINUTE this sets the countdown to 60 * 1000 = 60000 ms, ticking
     * every 1000 ms.
     */
    public static final int MS_PER_SECOND = 1000;
    public static final int SECOND_PER_MINUTE = 60;
    private Button btn_Reg;
    private EditText et_cont;
    private EditText et_phone;
    private EditText et_pwd;
    /**
     * Country-prefix list shared by the picker and tv_num; the picker's selected index points into
     * it.
     */
    private List<String> mList;
    private ProgressBar progressBar;
    private OptionsPickerView pvOptions;
    /**
     * Holds the only live countdown; it stays null until a code request succeeds for the first
     * time.
     */
    private CountDownTimer timer;
    private TextView tv_cont;
    private TextView tv_num;
    private TextView tv_registertitle;
    private TextView tv_yzm;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        progressBar = findViewById(R.id.progressBarInit);
        tv_registertitle = findViewById(R.id.register_title);
        et_cont = findViewById(R.id.register_phone_etyzm);
        et_phone = findViewById(R.id.register_phone_et);
        et_pwd = findViewById(R.id.register_phone_etpwd);
        tv_cont = findViewById(R.id.register_phone_tv);
        tv_yzm = findViewById(R.id.register_phone_yzm);
        tv_num = findViewById(R.id.register_phone_num);
        btn_Reg = findViewById(R.id.register_phoneconfirm_bt);
        // Replaces the layout's own title with a string resource; concatenating with "" turns the
        // CharSequence into a String.
        tv_registertitle.setText(""+getResources().getText(R.string.wjpwd));

        btn_Reg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                verifyFields();
            }
        });

        mList = getCodeList();
        // The first entry is the default prefix, so getCodeList must return at least one element
        // or this get(0) throws.
        tv_num.setText(mList.get(0));
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Only options1 matters because setPicker receives null for the second and third
                // levels.
                tv_num.setText(mList.get(options1));
            }
        }).build();
        pvOptions.setPicker(mList, null, null);
        tv_cont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pvOptions.show();
            }
        });
        tv_yzm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String mobile = et_phone.getText().toString();
                // This check is on the untrimmed text, so a number made only of spaces is still
                // sent.
                if ("".equals(mobile)) {
                    Toast.makeText(ForgetPasswordActivity.this, "Mobile phone number cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // The prefix is read from the displayed text at tap time, not from a stored
                    // picker index.
                    getCode(mobile, tv_num.getText().toString());
                }
            }
        });

    }

    public List<String> getCodeList() {
        List<String> list = new ArrayList<>();
        list.add("+34");
        return list;
    }

    /**
     * res is the milliseconds left, and integer division truncates: 59400 ms shows 59. Zero or
     * less re-enables the link so a new code can be requested.
     */
    public void calculateTimeDisplay(long res) {
        long totalSecond = res / MS_PER_SECOND;
        if (res > 0) {
            tv_yzm.setText(totalSecond + "秒重新获取");
            tv_yzm.setEnabled(false);
            return;
        }
        tv_yzm.setText("获取验证码");
        tv_yzm.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null if no code was ever sent; cancelling stops ticks from touching views
        // after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void verifyFields() {
        String phone = et_phone.getText().toString().trim();
        String yzm = et_cont.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        // The fields are trimmed first, so whitespace-only input counts as blank here.
        if (phone.equals("") || yzm.equals("") || pwd.equals("")) {
            Toast.makeText(this, getString(R.string.blanck_fields), Toast.LENGTH_SHORT).show();
        } else {
            resetPassword(phone, yzm, pwd);
        }
    }

    private void checkCodeBackend(long code) {
        // A non-empty message from BackendCode.verifyCode is shown as a toast; an empty string
        // means there is nothing to report.
        if (!BackendCode.verifyCode(this, (int) code).equals("")){
            Toast.makeText(this, BackendCode.verifyCode(this, (int) code), Toast.LENGTH_SHORT).show();
        }
    }

    private void getCode(String mobile, String country) {
        // Blocking touches first stops a second tap from sending another request before this one
        // answers.
        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);
        ServiceGenerator.createService(IDirectionClient.class).sendSms(mobile, country).enqueue(new Callback<RegisterSmsBean>() {
            @Override
            public void onResponse(Call<RegisterSmsBean> call, Response<RegisterSmsBean> response) {
                // The HTTP status is checked before the success test, so its message also appears
                // for error responses.
                checkCodeBackend(response.code());
                if (response.isSuccessful()){
                    if (response.body().getStatus().equals("SUCCESSS")){
                        // Cancelling the earlier countdown keeps two timers from writing to tv_yzm
                        // at once.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new CountDownTimer(SECOND_PER_MINUTE * MS_PER_SECOND, MS_PER_SECOND) {
                            public void onTick(long millisUntilFinished) {
                                calculateTimeDisplay(millisUntilFinished);
                            }

                            public void onFinish() {
                                calculateTimeDisplay(COUNT_DOWN_OVER);
                            }
                        };
                        timer.start();
                    } else if (response.body().getStatus().equals("fail")){
                        Toast.makeText(ForgetPasswordActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this, "Ocurrio un problema", Toast.LENGTH_SHORT).show();
                    }
                }
                // This runs for every response, successful or not, so the window never stays
                // blocked.
                progressBar.setVisibility(View.GONE);
                setVisibleInterface(false);
            }

            @Override
            public void onFailure(Call<RegisterSmsBean> call, Throwable t) {
                // A network failure is only logged; the user sees the progress bar disappear and
                // the form unlocked.
                Log.w("RegisterActivity", "onFailure: ", t);
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void resetPassword(String phone, String code, String pwd) {
        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);
        // Arguments go as phone, code, prefix from tv_num, then the new password.
        ServiceGenerator.createService(IDirectionClient.class).recoverPwd(phone, code, tv_num.getText().toString(), pwd).enqueue(new Callback<RegisterOle>() {
            @Override
            public void onResponse(Call<RegisterOle> call, Response<RegisterOle> response) {
                checkCodeBackend(response.code());
                if (response.isSuccessful()){
                    if (response.body().getStatus().equals("SUCCESSS")){
                        Toast.makeText(ForgetPasswordActivity.this, "SUCCESSS", Toast.LENGTH_SHORT).show();
                        // finish closes the reset screen once the success toast is queued.
                        finish();
                    } else if (response.body().getStatus().equals("fail")){
                        Toast.makeText(ForgetPasswordActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this, "Ocurrio un problema", Toast.LENGTH_SHORT).show();
                    }
                }
                progressBar.setVisibility(View.GONE);
                setVisibleInterface(false);
            }

            @Override
            public void onFailure(Call<RegisterOle> call, Throwable t) {
                Log.w("RegisterActivity", "onFailure: ", t);
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * true adds FLAG_NOT_TOUCHABLE so the window ignores all touches; false removes it. Every
     * request path must call both, in that order.
     */
    private void setVisibleInterface(boolean isBlock){
        if (isBlock){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

}

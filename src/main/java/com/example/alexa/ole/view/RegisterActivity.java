/*
 * Runs phone-number sign-up: the user picks a country prefix, requests an SMS code, then submits
 * phone, code and password. getCode and register each send a Retrofit call asynchronously,
 * blocking touches and showing the progress bar until the callback arrives, and both pass the HTTP
 * status to checkCodeBackend. A successful code request starts a 60-second CountDownTimer that
 * disables the request label through calculateTimeDisplay. The timer field is shared, so a new
 * request cancels the old countdown and onDestroy cancels any running one. A successful
 * registration finishes the activity.
 */
package com.example.alexa.ole.view;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    private EditText et_cont;
    private EditText et_phone;
    private EditText et_pwd;

    private TextView tv_cont;
    private TextView tv_yzm;
    private TextView tv_num;

    private Button btn_Reg;

    /**
     * Picker over mList; the selected first-level index is copied into tv_num, which is the prefix
     * sent with both requests.
     */
    private OptionsPickerView pvOptions;
    /**
     * Prefix list from getCodeList; it holds one entry, so get(0) below always finds a value.
     */
    private List<String> mList;
    /**
     * Null until the first successful code request, then replaced on each new one.
     */
    private CountDownTimer timer;
    public static final int SECOND_PER_MINUTE = 60;
    public static final int MS_PER_SECOND = 1000;

    /**
     * Passed to calculateTimeDisplay as zero remaining time, which restores and re-enables the
     * label.
     */
    public static final int COUNT_DOWN_OVER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        progressBar = findViewById(R.id.progressBarInit);

        et_cont = findViewById(R.id.register_phone_etyzm);
        et_phone = findViewById(R.id.register_phone_et);
        et_pwd = findViewById(R.id.register_phone_etpwd);

        tv_cont = findViewById(R.id.register_phone_tv);
        tv_yzm = findViewById(R.id.register_phone_yzm);
        tv_num = findViewById(R.id.register_phone_num);

        btn_Reg = findViewById(R.id.register_phoneconfirm_bt);
        btn_Reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyFields();
            }
        });

        // The first prefix becomes the default, so getCodeList must return at least one entry or
        // get(0) throws.
        mList = getCodeList();
        tv_num.setText(mList.get(0));

        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes mList directly, because the picker receives only a first-level
                // list (second and third levels are null).
                tv_num.setText(mList.get(options1));
            }
        })
                .build();
        pvOptions.setPicker(mList, null, null);

        tv_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvOptions.show();
            }
        });

        tv_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobilePhone = et_phone.getText().toString();
                if (mobilePhone == null || "".equals(mobilePhone)) {
                    Toast.makeText(RegisterActivity.this, "Mobile phone number cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // Sends the untrimmed phone text together with whatever prefix tv_num
                    // currently shows.
                    getCode(mobilePhone, tv_num.getText().toString());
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
     * Integer division truncates, e.g. 59,400 ms remaining shows 59. A positive time disables the
     * label so no second request can start mid-countdown; zero or less re-enables it.
     */
    public void calculateTimeDisplay(long remainingTime) {
        long seconds = remainingTime / MS_PER_SECOND;

        if (remainingTime > 0) {
            tv_yzm.setText(seconds + "秒重新获取");
            tv_yzm.setEnabled(false);
        } else {
            tv_yzm.setText("获取验证码");
            tv_yzm.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if no code request ever succeeded.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * All three fields are trimmed first, so input of only spaces counts as empty and nothing is
     * sent.
     */
    private void verifyFields() {
        String mobilePhone = et_phone.getText().toString().trim();
        String mobileYzm = et_cont.getText().toString().trim();
        String userPass = et_pwd.getText().toString().trim();
        if (mobilePhone.equals("") || mobileYzm.equals("") || userPass.equals("")) {
            Toast.makeText(this, getString(R.string.blanck_fields), Toast.LENGTH_SHORT).show();
        } else {
            register(mobilePhone, mobileYzm, userPass);
        }
    }

    /**
     * Narrows the HTTP status to int and shows BackendCode's message only when it is non-empty.
     */
    private void checkCodeBackend(long code) {
        int codeError = (int) code;
        if (!BackendCode.verifyCode(this, codeError).equals("")) {
            Toast.makeText(this, BackendCode.verifyCode(this, codeError), Toast.LENGTH_SHORT).show();
        }
    }

    private void getCode(String mobilePhone, String areaCode) {
        // Touches stay blocked until one of the two callbacks runs; both unblock.
        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);
        Call<RegisterSmsBean> call = ServiceGenerator.createService(IDirectionClient.class)
                .PhoneCode(mobilePhone, areaCode);

        call.enqueue(new retrofit2.Callback<RegisterSmsBean>() {
            @Override
            public void onResponse(Call<RegisterSmsBean> call, Response<RegisterSmsBean> response) {
                // Runs before the success check, so an error status gets a message even though the
                // body is not read.
                checkCodeBackend(response.code());
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        // Cancelling first keeps two timers from updating the label at once.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // 60 × 1000 = 60,000 ms in total, ticking every 1,000 ms.
                        timer = new CountDownTimer(SECOND_PER_MINUTE * MS_PER_SECOND, MS_PER_SECOND) {

                            //每过一秒调用一次
                            @Override
                            public void onTick(long millisUntilFinished) {
                                calculateTimeDisplay(millisUntilFinished);

                            }

                            //倒计时结束后调用此方法
                            @Override
                            public void onFinish() {
                                calculateTimeDisplay(COUNT_DOWN_OVER);
                            }

                        }.start();

                    } else if (response.body().getStatus().equals("fail")) {
                        // A "fail" status carries a server message shown as is; any other status
                        // gets a generic toast.
                        Toast.makeText(RegisterActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, "Ocurrio un problema", Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached whether or not the response was successful, so the UI is always
                // unblocked.
                progressBar.setVisibility(View.GONE);
                setVisibleInterface(false);
            }

            @Override
            public void onFailure(Call<RegisterSmsBean> call, Throwable t) {
                // A network failure is only logged; the user sees no message.
                Log.w("RegisterActivity", "onFailure: ", t);
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Sends phone, code, the prefix from tv_num and the password; only the success status closes
     * the screen.
     */
    private void register(String mobilePhone, String veryCode, String password) {
        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);
        Call<RegisterOle> call = ServiceGenerator.createService(IDirectionClient.class)
                .phoneRegister(mobilePhone, veryCode, tv_num.getText().toString(), password);


        call.enqueue(new retrofit2.Callback<RegisterOle>() {
            @Override
            public void onResponse(Call<RegisterOle> call, Response<RegisterOle> response) {
                checkCodeBackend(response.code());
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        finish();
                    } else if (response.body().getStatus().equals("fail")) {
                        Toast.makeText(RegisterActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, "Ocurrio un problema", Toast.LENGTH_SHORT).show();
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
     * true sets FLAG_NOT_TOUCHABLE so the window ignores taps while a request is in flight; false
     * clears it.
     */
    private void setVisibleInterface(boolean blocked) {
        if (blocked) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }


}

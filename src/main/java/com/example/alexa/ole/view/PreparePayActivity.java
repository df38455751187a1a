/*
 * Lets the user pay an existing order, either through a card form shown in WebPayActivity or
 * through a second method sent straight to the backend. onCreate reads the order id, token, key
 * and total from one of two intent bundles. It signs the order with BackendHelper.signorderPay and
 * calls orderPayRx, whose SUCCESSS response stores the Redsys form data and order id and sets
 * isPrepare. Picking a radio option sets istype and enables the pay button only once isPrepare is
 * true. onClick then goes to goWebBrowser for "0" or OrderPay for "1", and OrderPay opens
 * PendingPayActivity on success. createPay first creates an order and then follows the same
 * orderPayRx route.
 */
package com.example.alexa.ole.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.HttpCall;
import com.example.alexa.ole.api.HttpRequest;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.emailLogin.RegisterOle;
import com.example.alexa.ole.model.order.create.Create;
import com.example.alexa.ole.model.order.pay.Pay;
import com.example.alexa.ole.model.order.pay.Redsys;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreparePayActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String USER_REMARK = "";
    private String token, key; //Keys de registro o login
    private TextView total; //total amount
    private RadioGroup rg;
    private RadioButton rbCredit, rbHdfk;
    private Button btnPay;
    /**
     * Becomes true only when orderPayRx gets a SUCCESSS response, and stays false otherwise; it
     * decides whether the pay button may be enabled.
     */
    private boolean isPrepare = false;
    /**
     * Replaced by the order id from the payment response, and OrderPay sends this value rather
     * than the id read from the intent.
     */
    private String order_Id= "";
    /**
     * "0" means card payment through WebPayActivity and "1" means OrderPay; it starts at "0" and
     * only the radio listener changes it.
     */
    private String istype = "0";
    //usar WebPayActivity
    private Redsys redsys;
    /**
     * Holds the subscription made by each orderPayRx call, and onDestroy disposes them so no
     * result is delivered to a finished activity.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_pay);

        /* SE NECESITA PARA HABILITAR EL BOTON DE BACK AL LAYOUT */
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setTitle("");
        // Starts as a non-null empty Redsys, and a SUCCESSS payment response replaces it.
        redsys = new Redsys();
        //Casteamos variables
        rg = findViewById(R.id.rg_credit_card);
        rbCredit = findViewById(R.id.rb_credit_card);
        rbHdfk = findViewById(R.id.rb_credit_hdfk);
        total = findViewById(R.id.pay_total_amount);
        btnPay = findViewById(R.id.btn_conf_pay);
        btnPay.setOnClickListener(this);
        // The button starts disabled and gray; only the radio listener or orderPayRx's onComplete
        // enables it again.
        btnPay.setEnabled(false);
        btnPay.setBackgroundColor(getResources().getColor(R.color.gray));
        Bundle bundlePay = new Bundle();
        Bundle bundleDetailOrder = new Bundle();

        if (getIntent().getExtras()!=null){

            // "bundle" is checked first and uses keys ending in B, while "bundle_detail" uses
            // plain keys; the flow is otherwise identical. With neither bundle no payment data is
            // requested, so the button stays disabled.
            if(getIntent().getExtras().getBundle("bundle")!= null){
                bundlePay = getIntent().getExtras().getBundle("bundle");
                String orderId = bundlePay.getString("orderIdB");
                String userToken = bundlePay.getString("usertokenB");
                String userKey = bundlePay.getString("userkeyB");
                // String concatenation turns a missing total into "€ null".
                String totalP = "€ " + bundlePay.getString("totalPayB");
                total.setText(totalP);
                // Index 0 of the returned array is passed as time and index 1 as sign, matching
                // orderPayRx's (orderId, sign, time, token) order.
                String [] orderPay = BackendHelper.signorderPay(orderId,userKey);
                orderPayRx(orderId,orderPay[1], orderPay[0],userToken);
            }else if(getIntent().getExtras().getBundle("bundle_detail")!=null){
                bundleDetailOrder = getIntent().getExtras().getBundle("bundle_detail");
                String orderId = bundleDetailOrder.getString("orderId");
                String userToken = bundleDetailOrder.getString("usertoken");
                String userKey = bundleDetailOrder.getString("userkey");
                String totalP = "€ " + bundleDetailOrder.getString("totalPay");
                total.setText(totalP);
                String [] orderPay = BackendHelper.signorderPay(orderId,userKey);
                orderPayRx(orderId,orderPay[1], orderPay[0],userToken);
            }
        }

        //Control de RadioGruop
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // istype is set even when payment data is not ready; in that case a toast is shown
                // and the button stays disabled, with its color left unchanged.
                if (checkedId == R.id.rb_credit_card) {
                    istype = "0";
                    if(isPrepare){
                        btnPay.setEnabled(true);
                        btnPay.setBackgroundColor(getResources().getColor(R.color.button));
                    }else{
                        Toast.makeText(PreparePayActivity.this,"Hubo un error en su pedido",Toast.LENGTH_SHORT).show();
                        btnPay.setEnabled(false);

                    }
                } else if (checkedId == R.id.rb_credit_hdfk) {
                    istype = "1";
                    if(isPrepare){
                        btnPay.setEnabled(true);
                        btnPay.setBackgroundColor(getResources().getColor(R.color.button));
                    }else{
                        Toast.makeText(PreparePayActivity.this,"Hubo un error en su pedido",Toast.LENGTH_SHORT).show();
                        btnPay.setEnabled(false);
                    }
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_conf_pay:
                // Dispatches on istype: "1" sends order_Id through OrderPay, and "0" hands the
                // stored Redsys fields to WebPayActivity.
                if ("1".equals(istype)) {
                    //OrderPay(Hdfk)
                    OrderPay(order_Id);
                } else if ("0".equals(istype)) {
                    //POST Card
                    goWebBrowser(redsys);
                }
        }
    }

    /**
     * Narrows the backend code to int and shows BackendCode's message as a toast only when that
     * message is non-empty; verifyCode is called a second time to build the toast.
     */
    private void checkCodeBackend(long code) {
        int codeBackend = (int) code;
        String verify = BackendCode.verifyCode(this, codeBackend);
        if (!verify.equals("")) Toast.makeText(this, BackendCode.verifyCode(this, codeBackend), Toast.LENGTH_SHORT).show();
    }
    /**
     * Creates the order with a POST. If the status is SUCCESSS, it requests
     * payment data for the new order id, signed the same way as in onCreate. userKey is only used
     * for that signing, and userRemark is not sent.
     */
    @SuppressLint("StaticFieldLeak")
    private void createPay(final String addressId, final String carts, final String sign, final String time, final String token, final String userKey, final String userRemark){
        //HttpCall
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(HttpCall.POST);
        //URL para create-order
        httpCall.setUrl(ServiceGenerator.BASE_URL + "/api/order/create");
        //Creando los parametros necesarios para hacer el request
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("addressId", addressId);
        parameter.put("carts", carts);
        parameter.put("sign", sign);
        parameter.put("time", time);
        parameter.put("token", token);
        httpCall.setParams(parameter);
        //Ejecutando la llamada
        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                //Parsear la respuesta de String a Create
                Create create = new Gson().fromJson(response, Create.class);
                // CONTROLAR CODIGOS DE BACKEND
                checkCodeBackend(create.getCode());
                // Status must equal the exact string "SUCCESSS"; any other status shows the server
                // message in a dialog that leads back to MainActivity.
                if (create.getStatus().equals("SUCCESSS")) {
                    String orderId = create.getData().getOrderId();
                    // The new order is signed with userKey just like in onCreate, and the request
                    // reuses the token sent to create.
                    String [] orderPay = BackendHelper.signorderPay(orderId,userKey);
                    //uso de rxjava
                    orderPayRx(orderId,orderPay[1], orderPay[0],token);
                }else{
                    showDialog(create.getMessage());
                }
            }
        }.execute(httpCall);

    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops pending payment callbacks from touching views of the
        // destroyed activity.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out; it opens MainActivity and
     * finishes this activity.
     */
    private void showDialog(String mensaje){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PreparePayActivity.this);
        alertDialog.setTitle(getString(R.string.error));
        alertDialog.setMessage(mensaje);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent( PreparePayActivity.this, MainActivity.class);
                // Adds NO_HISTORY to the existing flags instead of replacing them.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });

        alertDialog.show();
    }

    /*
    * Pido el pago por rxJava
    * */
    private void orderPayRx(String orderId, String sign, String time, String token) {
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        // The request runs on the io scheduler and callbacks are observed on the main thread, so
        // onNext and onComplete may update views directly.
        client.payOrderRx(orderId,sign,time,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pay>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Pay pay) {
                        checkCodeBackend(pay.getCode());
                        // Only a SUCCESSS response updates redsys, order_Id and isPrepare; other
                        // statuses leave them as they were, after checkCodeBackend may have shown
                        // a toast.
                        if(pay.getStatus().equals("SUCCESSS")){
                            redsys = pay.getData().getRedsys();
                            order_Id = pay.getData().getOrderId();
                            isPrepare = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // In RxJava onError and onComplete are exclusive, so after an error the
                        // button keeps its earlier enabled state.
                        Toast.makeText(PreparePayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // This runs on completion whatever the response status was. The button is
                        // enabled only when a SUCCESSS response set the payment data.
                        btnPay.setEnabled(isPrepare);
                    }
                });
    }

    /*Pido el pago por Retrofit asincrono*/
    private void OrderPay(String orderId){
        // Token and key are read again from the "login" preferences; key is read only when a token
        // exists, otherwise it keeps its previous value, null at first.
        SharedPreferences prefs = getSharedPreferences("login",MODE_PRIVATE);
        token = prefs.getString("token", null);
        if (token != null) {
            key = prefs.getString("key", null);
        }
        // Index 0 is the time and index 1 the sign, both passed to PaytoOrder together with the
        // token.
        String[] signs = BackendHelper.signHdfkList(key, orderId, "1");
        String sign = signs[1];
        String time = signs[0];
        // Touches stay blocked until onResponse or onFailure clears them.
        setVisibleInterface(true);
        //generador de cliente
        IDirectionClient client = ServiceGenerator.createService(IDirectionClient.class);
        //preparando la query
        String isHdfk = "1";
        Call<RegisterOle> preparePayCall = client.PaytoOrder(orderId,sign,time,token,isHdfk);
        //callback para parsear
        preparePayCall.enqueue(new Callback<RegisterOle>() {
            @Override
            public void onResponse(Call<RegisterOle> call, Response<RegisterOle> response) {

                // Branches: SUCCESSS opens PendingPayActivity with flag "" and title "Pedidos" and
                // finishes; "fail" shows the server message; any other status shows a generic
                // toast; a non-2xx reply only logs its error body.
                if(response.isSuccessful()){
                    if(response.body().getStatus().equals("SUCCESSS")){
                        Intent intent = new Intent(PreparePayActivity.this,PendingPayActivity.class);
                        intent.putExtra("flag", "");
                        intent.putExtra("title", "Pedidos");
                        startActivity(intent);
                        finish();
                    }else if(response.body().getStatus().equals("fail")){
                        Toast.makeText(PreparePayActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(PreparePayActivity.this, "Problema al iniciar sesión", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                }
                // Runs after every response branch so the touch block set before the request is
                // always cleared.
                setVisibleInterface(false);
            }

            @Override
            public void onFailure(Call<RegisterOle> call, Throwable t) {
                Toast.makeText(PreparePayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                setVisibleInterface(false);
            }
        });
    }

    /**
     * Packs the four Redsys form fields into a bundle under "urlWeb" for WebPayActivity; this
     * activity stays open underneath.
     */
    private void goWebBrowser(Redsys redsys){
        //Form Action
        Intent intent = new Intent(PreparePayActivity.this, WebPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",redsys.getFormAction());
        bundle.putString("mercha",redsys.getDsMerchantParameters());
        bundle.putString("signature",redsys.getDsSignature());
        bundle.putString("version",redsys.getDsSignatureVersion());
        intent.putExtra("urlWeb",bundle);
        startActivity(intent);
    }

    /**
     * true sets FLAG_NOT_TOUCHABLE on the window so no touch reaches the activity, and false
     * clears it; each blocking call needs a matching false on every outcome.
     */
    private void setVisibleInterface(boolean visibility) {
        if (visibility) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        }
    }

}

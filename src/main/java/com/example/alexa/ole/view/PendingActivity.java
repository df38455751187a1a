/*
 * Shows the order confirmation screen for a cart: its items, the receiver details, the shipping
 * fee, the total and the coupon count, and then creates the order. onCreate reads the login token
 * and key, then takes the cart along one of two paths: with the default address fetched from the
 * server, or with an address id passed in. Both paths end in getPrepareList, which posts the
 * address, the carts and a signature to the prepare endpoint and fills the views. A chosen coupon
 * reruns the prepare call, and the pay button posts the same fields to the create endpoint before
 * opening the payment screen.
 */
package com.example.alexa.ole.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.PendingAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.HttpCall;
import com.example.alexa.ole.api.HttpRequest;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.address.Address;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.order.Prepare;
import com.example.alexa.ole.model.order.create.Create;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PendingActivity extends AppCompatActivity implements View.OnClickListener {

    private List<ListC> myCartList;
    private PendingAdapter adaptador;
    private RecyclerView miRecView;
    private TextView sumCoupon, nCoupons, tvCoupon;
    private TextView txArea, txPhone, txMan, txAddress, txExpressFee, txTotalAmount;
    /**
     * token and key come from the "login" preferences, and key is read only when a token exists.
     * Every signature below is computed from key. carts is the cart string sent with each request,
     * and totalSum is the total shown before any prepare response arrives.
     */
    private String token, key, totalSum;
    private String carts, addressFinal;
    private FrameLayout direction;
    /**
     * Set once an address id is known, either passed in at launch or returned as the default
     * address. The pay button refuses to create an order until it is true.
     */
    private boolean hasAddress = false;


    //Variables de cupón
    private final static String USER_REMARK = ""; //Nota del usuario
    /**
     * Request code for CouponActivity, matched again in onActivityResult.
     */
    private static final int COUPON_REQUEST = 1;
    /**
     * Id of the coupon picked in CouponActivity. While it is null, the prepare and create requests
     * are signed and sent without couponUserId.
     */
    private String couponId;

    private EditText message;
    private Button btnPreparePay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);

        myCartList = new ArrayList<>();

        message = findViewById(R.id.edt_message);
        message.setMovementMethod(new ScrollingMovementMethod());

        btnPreparePay = findViewById(R.id.btn_prepare_pay);
        nCoupons = findViewById(R.id.total_coupons);
        nCoupons.setOnClickListener(this);
        tvCoupon = findViewById(R.id.tv_total_coupons);
        tvCoupon.setOnClickListener(this);
        sumCoupon = findViewById(R.id.total_sum_coupons);
        txMan = findViewById(R.id.txt_man);
        txPhone = findViewById(R.id.txt_phone);
        txArea = findViewById(R.id.txt_area);
        txAddress = findViewById(R.id.txt_address);
        txExpressFee = findViewById(R.id.txt_expressFee);
        txTotalAmount = findViewById(R.id.txt_total_amount);

        btnPreparePay.setOnClickListener(this);
        direction = findViewById(R.id.frame_direction_pending);
        direction.setOnClickListener(this);

        //Shared Preferences
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        token = preferences.getString("token", null);
        if (token != null) {
            key = preferences.getString("key", null);
        }

        // First launch path: the cart screen passes the products in a bundle, plus the carts and
        // total strings. The default address is requested here, and its response triggers the
        // prepare call.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {

            myCartList = (ArrayList<ListC>) bundle.getSerializable("listProducts");
            carts = getIntent().getStringExtra("cartsFrag");
            totalSum = getIntent().getStringExtra("totalAmount");
            // Obtener time y signature para direccion
            String sign[] = BackendHelper.signCartList(key);
            // The signing helpers return the time at index 0 and the signature at index 1, the
            // layout every sign array in this class relies on.
            getDefaultAddres(sign[1], sign[0], token, carts);

            // The recycler is built right after the address request is queued, so the adapter
            // already exists when that request's callback calls notifyDataSetChanged.
            construirRecycler();

        }

        // Second launch path: an address id was chosen, so it is used directly and hasAddress is
        // set without asking the server. The cart string and the product list come from the Dir
        // extras.
        if (getIntent().getStringExtra("adId") != null) {
            addressFinal = getIntent().getStringExtra("adId");
            hasAddress = true;

            carts = getIntent().getStringExtra("cartsDir");

            Bundle bundleDir = getIntent().getBundleExtra("bundleDir");
            if (bundleDir != null) {
                // The product list from the first path, if any, is replaced rather than merged.
                myCartList.clear();
                myCartList = (ArrayList<ListC>) bundleDir.getSerializable("listProductsDir");
            }


            String sign[] = BackendHelper.signPreparePay(addressFinal, carts, key);

            HashMap<String, String> map = new HashMap<>();
            map.put("addressId", addressFinal);
            map.put("carts", carts);
            map.put("sign", sign[1]);
            map.put("time", sign[0]);
            map.put("token", token);

            // Fetches fee, total and receiver details for the passed address with no coupon
            // applied.
            getPrepareList(map);

            construirRecycler();
        } else {
            // Without a passed address, the total from the cart screen is shown until a prepare
            // response overwrites it.
            txTotalAmount.setText(getString(R.string.total_fragment_cart) + totalSum);
        }
    }

    /**
     * Narrows the backend code to int, so a value beyond int range wraps. It then asks BackendCode
     * for a message, where an empty string means there is nothing to report and anything else is
     * shown as a toast.
     */
    private void checkCodeBackend(long code) {
        int codeInput = (int) code;

        String response = BackendCode.verifyCode(this, codeInput);
        if (!response.equals("")) {
            Toast.makeText(this, BackendCode.verifyCode(this, codeInput), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.total_coupons:
            case R.id.tv_total_coupons:
                // getPrepareList writes the coupon count as "(n)", so "(0)" means the last prepare
                // response listed no coupons. Before any response arrives, the layout's initial
                // text decides.
                if (nCoupons.getText().toString().equals("(0)")) {
                    Toast.makeText(this, getString(R.string.without_coupon), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intentCoupon = new Intent(this, CouponActivity.class);
                    intentCoupon.putExtra(CouponActivity.FROM_PENDING, true);
                    // The chosen coupon comes back through onActivityResult under COUPON_REQUEST.
                    startActivityForResult(intentCoupon, COUPON_REQUEST);
                }
                break;

            case R.id.frame_direction_pending:
                Intent intentDir = new Intent(PendingActivity.this, DirectionActivity.class);
                Bundle bundlePending = new Bundle();
                bundlePending.putSerializable("listProductsPending", (Serializable) myCartList);
                intentDir.putExtra("bundlePending", bundlePending);
                intentDir.putExtra("carts", carts);
                // NO_HISTORY keeps DirectionActivity off the back stack. Because this activity
                // finishes, any later display of it goes through onCreate again, where the adId
                // extras are read.
                intentDir.setFlags(intentDir.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intentDir);
                finish();
                break;

            case R.id.btn_prepare_pay:
                // An order is created only once an address id is known. The coupon branch adds
                // couponUserId and uses signPreparePayC, so the signature also covers the coupon.
                if (hasAddress) {
                    if (couponId != null) {

                        String sign[] = BackendHelper.signPreparePayC(couponId, addressFinal, carts, key);
                        // LinkedHashMap keeps the keys in the insertion order shown, which is
                        // alphabetical.
                        LinkedHashMap<String, String> mapP = new LinkedHashMap<>();
                        mapP.put("addressId", addressFinal);
                        mapP.put("carts", carts);
                        mapP.put("couponUserId", couponId);
                        mapP.put("sign", sign[1]);
                        mapP.put("time", sign[0]);
                        mapP.put("token", token);


                        createPay(mapP);

                    } else {
                        String sign[] = BackendHelper.signPreparePay(addressFinal, carts, key);

                        LinkedHashMap<String, String> mapPr = new LinkedHashMap<>();
                        mapPr.put("addressId", addressFinal);
                        mapPr.put("carts", carts);
                        mapPr.put("sign", sign[1]);
                        mapPr.put("time", sign[0]);
                        mapPr.put("token", token);

                        createPay(mapPr);

                    }

                } else {
                    Toast.makeText(PendingActivity.this, getString(R.string.enter_address), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is used, so data is read only when the coupon screen returned one. The
        // coupon id is stored for the pay button, and the prepare call is repeated with it, so the
        // fee, total and receiver views are refreshed with the coupon applied.
        if (requestCode == COUPON_REQUEST) {
            if (resultCode == RESULT_OK) {
                String sumTotalCoupon = data.getStringExtra("num");
                String totalPayCoupon = data.getStringExtra("total");
                couponId = data.getStringExtra("couponId");

                sumCoupon.setText("€" + totalPayCoupon);

                String sign[] = BackendHelper.signPreparePayC(couponId, addressFinal, carts, key);

                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("addressId", addressFinal);
                map.put("carts", carts);
                map.put("couponUserId", couponId);
                map.put("sign", sign[1]);
                map.put("time", sign[0]);
                map.put("token", token);


                getPrepareList(map);

            }
        }
    }

    /**
     * Creates a new adapter over myCartList on every call, shown in a one-column grid. The
     * notifyDataSetChanged calls elsewhere rely on adaptador having been set here.
     */
    private void construirRecycler() {
        miRecView = findViewById(R.id.recycler_pending);
        miRecView.setHasFixedSize(true);

        adaptador = new PendingAdapter(PendingActivity.this, myCartList);
        GridLayoutManager llm = new GridLayoutManager(PendingActivity.this, 1);
        miRecView.setLayoutManager(llm);
        miRecView.setAdapter(adaptador);

    }

    /**
     * Posts the order fields to /api/order/create through HttpRequest. On the success status, the
     * returned order id and total go in a bundle to PreparePayActivity together with the token and
     * key, and this screen finishes. Any other status shows the server message in a dialog that
     * leads back to MainActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private void createPay(HashMap<String, String> map) {
        HttpCall call = new HttpCall();
        call.setMethodtype(HttpCall.POST);
        call.setUrl(ServiceGenerator.BASE_URL + "/api/order/create");
        call.setParams(map);

        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                // The raw response is parsed with Gson into Create, and then its code and status
                // are checked.
                Create create = new Gson().fromJson(response, Create.class);
                checkCodeBackend(create.getCode());
                if (create.getStatus().equals("SUCCESSS")) {
                    String orderId = create.getData().getOrderId();
                    String totalAmount = create.getData().getTotalAmount();

                    Intent intent = new Intent(PendingActivity.this, PreparePayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderIdB", orderId);
                    bundle.putString("usertokenB", token);
                    bundle.putString("userkeyB", key);
                    bundle.putString("totalPayB", totalAmount);

                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    finish();

                } else {
                    showDialog(create.getMessage());
                }


            }
        }.execute(call);
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch. Its only button opens
     * MainActivity without keeping it in history and finishes this screen.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PendingActivity.this, MainActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            }
        });
        builder.show();
    }

    /**
     * Fetches the default address with Retrofit. When the body reports success and holds address
     * data, its id becomes addressFinal, hasAddress is set and the prepare call is made with a
     * fresh signature. Success without address data leaves hasAddress false, so the pay button
     * asks for an address. An HTTP error shows a toast, and a network failure is only logged.
     */
    private void getDefaultAddres(final String sign, final String time, final String token, final String carts) {
        IDirectionClient client = ServiceGenerator.createService(IDirectionClient.class);
        Call<Address> listAddress = client.getDefaultAddress(sign, time, token);
        listAddress.enqueue(new Callback<Address>() {
            @Override
            public void onResponse(Call<Address> call, Response<Address> response) {
                if (response.isSuccessful()) {
                    checkCodeBackend(response.body().getCode());
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        Address address = response.body();
                        if (address.getAddressData() != null) {
                            addressFinal = address.getAddressData().getAddressId();
                            String addId = address.getAddressData().getAddressId();

                            // The signature is built over the activity's carts field, which
                            // onCreate set before queuing this request.
                            String sign[] = BackendHelper.signPreparePay(addId, PendingActivity.this.carts, key);

                            HashMap<String, String> mapP = new HashMap<>();
                            mapP.put("addressId", addId);
                            mapP.put("carts", PendingActivity.this.carts);
                            mapP.put("sign", sign[1]);
                            mapP.put("time", sign[0]);
                            mapP.put("token", token);

                            getPrepareList(mapP);

                            hasAddress = true;

                        }

                    }
                } else {
                    Toast.makeText(PendingActivity.this, "Ocurrio un error", Toast.LENGTH_SHORT).show();
                }

                // Runs after every HTTP response, errors included. The adapter was created by
                // construirRecycler right after this request was queued.
                adaptador.notifyDataSetChanged();

            }

            @Override
            public void onFailure(Call<Address> call, Throwable t) {
                Log.w("PendingActivity", "onFailure: ", t);
            }

        });
    }

    /**
     * Posts the prepare fields to /api/order/prepare. A success status fills the shipping fee, the
     * total, the receiver name, phone, area and address, and the coupon count "(n)" that the
     * coupon click checks. Any other status only shows a toast and leaves the views as they were.
     */
    @SuppressLint("StaticFieldLeak")
    private void getPrepareList(HashMap<String, String> map) {
        HttpCall call = new HttpCall();
        call.setMethodtype(HttpCall.POST);
        call.setUrl(ServiceGenerator.BASE_URL + "/api/order/prepare");
        call.setParams(map);

        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                Prepare prepareList = new Gson().fromJson(response, Prepare.class);
                checkCodeBackend(prepareList.getCode());
                if (prepareList.getStatus().equals("SUCCESSS")) {


                    // The fee and total are shown as the returned strings after the € sign; for
                    // example, a fee of 3.50 gives the sends label followed by "€ 3.50".
                    String expFee = getString(R.string.sends) + "€ " + prepareList.getData().getExpressFee();
                    txExpressFee.setText(expFee);
                    String txtTotalAmount = getString(R.string.total_fragment_cart) + " € " + prepareList.getData().getTotalAmount();
                    txTotalAmount.setText(txtTotalAmount); //Total de la canasta

                    //Nombre del receptor
                    String mMan = prepareList.getData().getReceiveMan();
                    //Telefono Receptor
                    String mPhone = prepareList.getData().getReceivePhone();
                    //Area Receptor
                    String description = prepareList.getData().getReceiveArea();
                    // The second space-separated word of the area is shown; an area of one word is
                    // shown whole.
                    String[] parts = description.split(" ");
                    String mArea = parts.length > 1 ? parts[1] : description;
                    //Dirección Receptor
                    String mAddress = prepareList.getData().getReceiveAddress();
                    //numero de cupones
                    String couponCount = String.valueOf(prepareList.getData().getCoupons().size());

                    txMan.setText(mMan);
                    txPhone.setText(mPhone);
                    txArea.setText(mArea);
                    txAddress.setText(mAddress);
                    // Written as "(n)", the exact form the coupon click compares with "(0)".
                    nCoupons.setText("(" + couponCount + ")");

                    adaptador.notifyDataSetChanged();

                } else {
                    Toast.makeText(PendingActivity.this, "Error al descargar datos", Toast.LENGTH_SHORT).show();
                }

            }
        }.execute(call);
    }
}

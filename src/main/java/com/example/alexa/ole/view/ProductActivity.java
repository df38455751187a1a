/*
 * Shows one product and lets a signed-in user change how many of its units are in the cart.
 * onCreate fills the name, prices and cover from intent extras and calls getDetail, which sets the
 * first SKU id and shows the description. When a login token is stored, onCreate also calls
 * getCartList to show the product's unit count. The add button calls addToCart and the subtract
 * button calls updateCart; both end by reloading the cart through getCartList, which refreshes the
 * units label and clears the touch block. The shared fields token, key, spuId, sku and listCart
 * link these calls.
 */
package com.example.alexa.ole.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.HttpCall;
import com.example.alexa.ole.api.HttpRequest;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.cart.CartData;
import com.example.alexa.ole.model.cart.CartList;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.cart.add.CartAdd;
import com.example.alexa.ole.model.productDetail.ProductDetail;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * token and key come from the "login" preferences, spuId from the "value" extra, and sku from
     * getDetail's response, so sku is null until that response arrives.
     */
    private String token, key, sku, spuId; //Keys de registro o login
    private Integer count = 0;
    private ImageView image;
    private TextView name, priceDiscount, priceOrigin, comment, uds;
    private WebView webComments;
    private static final String TAG = "ProductActivity";
    /**
     * Mirrors the cart lines from the latest getCartList result; updateCart signs its request from
     * this list.
     */
    private List<ListC> listCart;
    private Button add, subtract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        listCart = new ArrayList<>();

        image = findViewById(R.id.image_detail);
        name = findViewById(R.id.name_detail);

        priceOrigin = findViewById(R.id.price_origin_detail);
        priceDiscount = findViewById(R.id.price_discount_detail);
        webComments = findViewById(R.id.web_detail);
        comment = findViewById(R.id.detail);
        uds = findViewById(R.id.uds_fragment_detail);
        add = findViewById(R.id.btn_add_cart);
        add.setOnClickListener(this);
        subtract = findViewById(R.id.btn_subtract_cart);
        subtract.setOnClickListener(this);

        // Views are filled and the detail requested only when a "value" extra exists; priceO must
        // then be non-null, since equals is called on it.
        if(getIntent().getStringExtra("value") != null){
            spuId = getIntent().getStringExtra("value");
            String productName = BackendHelper.getNameInLanguaje(getIntent().getStringExtra("nameP"));
            String cover = getIntent().getStringExtra("cover");
            String priceO = getIntent().getStringExtra("priceO");
            String priceD = getIntent().getStringExtra("priceD");

            name.setText(productName);
            // Example: priceO "12.00" with priceD "9.99" shows a struck-through "€12.00" next to
            // "€9.99"; priceO "9.99" equal to priceD, or "0.00", hides the original price.
            if (!priceO.equals(priceD) && !priceO.equals("0.00")) {
                String priceOriginText = "€" + priceO;
                priceOrigin.setText(priceOriginText);
                priceOrigin.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                priceOrigin.setVisibility(View.GONE);
            }


            String priceDiscountText = "€" + priceD;
            priceDiscount.setText(priceDiscountText);

            // Glide shows the default icon until the cover URL loads.
            Glide.with(this).load(cover).apply(new RequestOptions().placeholder(R.drawable.icon_defalut)).into(image);
            getDetail(spuId);
        }
        // Without a stored token the cart is never loaded, so the units label keeps its layout
        // text and both buttons lead to LoginActivity.
        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        token = prefs.getString("token", null);
        if (token != null) {
            key = prefs.getString("key", null);
            //Carga el carrito para mostrar las unidades del producto
            String[] sign = BackendHelper.signCartList(key);
            // Touches stay blocked until getCartList completes or fails.
            setVisibleInterface(true);
            // signCartList gives time at index 0 and sign at index 1, passed here in the (sign,
            // token, time) order getCartList expects.
            getCartList(sign[1], token, sign[0]);

        }

    }

    /**
     * Same as in PreparePayActivity: narrows the code to int and toasts BackendCode's message when
     * it is non-empty.
     */
    private void checkCodeBackend(long code) {
        int codeBackend = (int) code;
        String verify = BackendCode.verifyCode(this, codeBackend);
        if (!verify.equals(""))
            Toast.makeText(this, BackendCode.verifyCode(this, codeBackend), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_cart: //cliente anadio otro producto
                if (token != null) {
                    setVisibleInterface(true);

                    // contains matches any label holding a 0 digit, e.g. "0" after subtract
                    // disabled itself, but also "10".
                    if(uds.getText().toString().contains("0")){
                       subtract.setEnabled(true);
                    }

                    // Sends one unit with the first SKU id; touches stay blocked until the cart
                    // reload or addToCart's onError clears them.
                    addToCart("1", key, token, sku);

                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.btn_subtract_cart: //cliente disminuyo el producto
                    if (token != null) {
                        // With no units ("0") subtract is disabled instead of updating the cart.
                        if(uds.getText().toString().equals("0")){
                            // At zero units the button is only disabled and no request is made;
                            // the next add re-enables it.
                            subtract.setEnabled(false);
                        }else{
                            // Passes the whole current cart, and updateCart signs it with spuId to
                            // renew this product's line.
                            updateCart(listCart, token);
                        }

                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }

                break;
        }
    }

    private void setVisibleInterface(boolean statusProgressBar) {
        if (statusProgressBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        }
    }

    /**
     * Each call fetches the cart, lets checkCodeBackend report the backend code, then sets the
     * units label for spuId; both terminal callbacks clear the touch block.
     */
    private void getCartList(final String sign, final String token, final String time) {

        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        client.reciveRxCartList(sign, token, time)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CartList, Observable<CartData>>() {
                    @Override
                    public Observable<CartData> apply(CartList cartList) {
                        checkCodeBackend(cartList.getCode());
                        // flatMap runs after observeOn, so the toast inside checkCodeBackend is
                        // shown on the main thread; Observable.just rejects a null value, so a
                        // response without data ends in onError.
                        return Observable.just(cartList.getData());
                    }
                })
                .subscribe(new Observer<CartData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CartData data) {
                        // Clearing first makes the list hold only the latest response, not an
                        // accumulation of earlier loads.
                        listCart.clear();
                        listCart.addAll(data.getListC());
                        // getUdsProduct looks up spuId's units in the fresh list, and its result
                        // is shown as text.
                        String quantity = BackendHelper.getUdsProduct(listCart,spuId).toString();
                        uds.setText(quantity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "onError: ", e);
                        setVisibleInterface(false);
                    }

                    @Override
                    public void onComplete() {
                        setVisibleInterface(false);
                    }
                });

    }

    /**
     * Each call sends num "1", one unit per click. When the stream completes, the cart is
     * reloaded to refresh the units label.
     */
    private void addToCart(final String num, final String key, final String token, final String skuId){

        // signAdd gives time at index 0 and sign at index 1, passed in addRxCart's (num, sign,
        // skuId, time, token) order.
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        String[] sign_add = BackendHelper.signAdd(skuId, key);
        client.addRxCart(num,sign_add[1],skuId,sign_add[0],token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartAdd>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CartAdd add) {
                        checkCodeBackend(add.getCode());
                        if(add.getStatus().equals("fail")){

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the cart is not reloaded, so the touch block is cleared here.
                        Toast.makeText(ProductActivity.this, "error", Toast.LENGTH_SHORT).show();
                        setVisibleInterface(false);
                    }

                    @Override
                    public void onComplete() {
                        // The cart is reloaded rather than adjusted locally, so the label shows
                        // the server's count after the add.
                        String[] sign = BackendHelper.signCartList(key);
                        getCartList(sign[1],token,sign[0]);
                    }
                });
    }

    /**
     * Uses the first SKU of the product as the one added to the cart, and shows the description as
     * HTML in the WebView or, when content is empty, the plain TextView.
     */
    private void getDetail(String id) {

        //generador de cliente
        IDirectionClient client = ServiceGenerator.createService(IDirectionClient.class);

        final Call<ProductDetail> detail = client.reciveDetail(id);
        detail.enqueue(new Callback<ProductDetail>() {
            @Override
            public void onResponse(Call<ProductDetail> call, Response<ProductDetail> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        ProductDetail productDetail = response.body();

                        // get(0) requires the response to list at least one SKU; an empty SKU id
                        // keeps sku unchanged and shows "No está disponible".
                        if (!productDetail.getData().getSkus().get(0).getSkuId().isEmpty()) {
                            sku = productDetail.getData().getSkus().get(0).getSkuId();
                        } else {
                            Toast.makeText(ProductActivity.this, "No está disponible", Toast.LENGTH_SHORT).show();
                        }
                        if (productDetail.getData().getContent().equals("")) {
                            comment.setVisibility(View.VISIBLE);
                            webComments.setVisibility(View.GONE);
                        } else {

                            comment.setVisibility(View.GONE);
                            webComments.setVisibility(View.VISIBLE);

                            String comments = BackendHelper.getCommentInLanguaje(productDetail.getData().getContent());

                            // The charset is given in the MIME type string, and a null encoding
                            // leaves the data as plain text rather than base64.
                            webComments.loadData(comments, "text/html; charset=UTF-8", null);

                        }

                    }
                } else {
                    // A non-2xx reply only logs; the layout values from onCreate stay in place.
                    Log.i(TAG, "onResponse: Fallo en la respuesta");
                }
            }

            @Override
            public void onFailure(Call<ProductDetail> call, Throwable t) {
                Log.w(TAG, "onFailure: ", t);
            }
        });
    }

    /**
     * Posts the renewed cart to /api/cart/renew as form parameters: signUpdateCart gives time at
     * index 0, sign at index 1 and the encoded cart data at index 2.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateCart(final List<ListC> cartList, final String token) {

        setVisibleInterface(true);
        String[] sign = BackendHelper.signUpdateCart(key, cartList, spuId);
        //HttpCall
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(HttpCall.POST);
        //URL para renovar el carrito
        httpCall.setUrl(ServiceGenerator.BASE_URL + "/api/cart/renew");

        //Creando los parametros necesarios para hacer el request
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("data", sign[2]);
        parameter.put("sign", sign[1]);
        parameter.put("time", sign[0]);
        parameter.put("token", token);
        httpCall.setParams(parameter);

        //Ejecutando la llamada
        new HttpRequest() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // This checks for a substring anywhere in the raw response, not a parsed status
                // field. Touches are unblocked again through the cart reload, or here on failure.
                if (response.contains("SUCCESSS")) {
                    //recargo el carrito
                    String[] sign = BackendHelper.signCartList(key);
                    getCartList(sign[1], token, sign[0]);
                } else {
                    Toast.makeText(ProductActivity.this, "error", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onResponse: " + response);
                    setVisibleInterface(false);
                }
            }
        }.execute(httpCall);
    }

}

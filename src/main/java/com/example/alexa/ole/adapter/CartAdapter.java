/*
 * Shows the shopping cart and turns row actions into server calls. Each row binds its item's name,
 * price, count, cover and checked state. Ticking a checkbox writes the state back into the ListC
 * item and tells ICartCallback through checkBoxControl. The add button first fetches the product
 * detail to learn a SKU id and then adds one unit through the Rx client, while the minus and
 * delete buttons post a signed copy of the list to the cart renew endpoint. The constructor's key
 * and token sign and authorize these calls, and a completed add or a successful renew ends in
 * callback.onUpdateUI.
 */
package com.example.alexa.ole.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.cart.add.CartAdd;
import com.example.alexa.ole.model.productDetail.ProductDetail;
import com.example.alexa.ole.model.productDetail.ProductSku;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> implements View.OnClickListener{

    private static final String TAG = "CartAdapter";
    private List<ListC> myList;
    /**
     * Holds only the most recently inflated row, because each onCreateViewHolder overwrites it.
     */
    private View itemView;
    private View.OnClickListener listener;
    private ICartCallback callback;
    private Context context;
    private String key;
    private String token;
    /**
     * getDetail's onNext writes this and its onComplete reads it, so it carries the SKU of the
     * latest detail response between those two steps.
     */
    private String skuId;

    public CartAdapter(ICartCallback callback, List<ListC> myList, Context context, String key, String token) {
        this.callback = callback;
        this.context = context;
        this.myList = myList;
        this.key = key;
        this.token = token;
    }

    @NonNull
    @Override
    public CartViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_cart, viewGroup, false);
        CartViewHolder cartViewHolder = new CartViewHolder(itemView);
        // Card taps reach the adapter's onClick, which forwards them to the listener if one is
        // set.
        itemView.setOnClickListener(this);
        return cartViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final CartViewHolder cartViewHolder, final int i) {

        String productName = BackendHelper.getNameInLanguaje(myList.get(i).getSpuName());
        cartViewHolder.nameProduct.setText(productName);

        // Here a space follows the euro sign; a price of 9.99 shows as "€ 9.99".
        String price = "€ " + myList.get(i).getPrice();
        cartViewHolder.priceProduct.setText(price);

        cartViewHolder.txtCounter.setText(myList.get(i).getNum());

        Glide.with(context).load(myList.get(i).getCover()).apply(new RequestOptions().placeholder(R.drawable.icon_defalut)).into(cartViewHolder.imgProduct);

        // The checked state comes from the item model, so a recycled row does not keep the
        // previous row's tick. The previous row's listener is dropped first so that this does not
        // fire it.
        cartViewHolder.radioButton.setOnCheckedChangeListener(null);
        cartViewHolder.radioButton.setChecked(myList.get(i).isChecked());

        cartViewHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The item is looked up by the holder's position when the box changes, so a row
                // that has moved writes to its current item. Both branches send the same "bool"
                // argument, and only the item's checked flag differs.
                if(isChecked){
                    myList.get(cartViewHolder.getAdapterPosition()).setChecked(true);
                    callback.checkBoxControl("bool");
                }else {
                    myList.get(cartViewHolder.getAdapterPosition()).setChecked(false);
                    callback.checkBoxControl("bool");
                }

            }
        });

        cartViewHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A row knows only its spu id, so getDetail looks up the SKU to add from the
                // product detail.
                String id = myList.get(cartViewHolder.getAdapterPosition()).getSpuId();
                getDetail(id);

            }
        });

        cartViewHolder.less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String id = myList.get(cartViewHolder.getAdapterPosition()).getSpuId();
                // The list goes out unchanged, with this row's spu id alongside. The count on
                // screen changes only after a successful reply triggers onUpdateUI.
                updateCart(myList, token, id);

            }
        });

        cartViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = cartViewHolder.getAdapterPosition();
                String id = myList.get(position).getSpuId();
                // The row is removed from myList before updateCart, so the signed list sent to the
                // server already lacks it. The rows below move up at once, so a tap on one of them
                // before onUpdateUI's refresh reaches its own item.
                myList.remove(position);
                notifyItemRemoved(position);
                updateCart(myList, token, id);
            }
        });

    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null){
            listener.onClick(v);
        }
    }


    public class CartViewHolder extends RecyclerView.ViewHolder{

        private ImageView imgProduct, delete;
        private TextView nameProduct;
        private TextView priceProduct;
        private TextView txtCounter;
        private CheckBox radioButton;
        private TextView add, less;

        public CartViewHolder(@NonNull View itemView) {
            super(itemView);

            imgProduct = itemView.findViewById(R.id.img_card_cart);
            nameProduct = itemView.findViewById(R.id.txt_name_card_cart);
            priceProduct = itemView.findViewById(R.id.txt_price_card_cart);
            txtCounter = itemView.findViewById(R.id.txt_uds_card_cart);
            radioButton = itemView.findViewById(R.id.rdb_card_cart);
            add = itemView.findViewById(R.id.btn_add_card_cart);
            less = itemView.findViewById(R.id.btn_reduce_card_cart);
            delete = itemView.findViewById(R.id.img_delete_card_cart);

        }
    }

    /**
     * Adds quantity units of skuId for the user. signAdd derives two values from skuId and
     * userKey, and elements 1 and 0 go into the call on either side of skuId. The request runs on
     * the io scheduler, and its reply is handled on the main thread, where checkCodeBackend
     * inspects the reply code.
     */
    private void addToCart(String quantity, String userKey, String userToken, String skuId) {
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        final String[] signs = BackendHelper.signAdd(skuId, userKey);

        client.addRxCart(quantity, signs[1], skuId, signs[0], userToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartAdd>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CartAdd cartAdd) {
                        long code = cartAdd.getCode();
                        checkCodeBackend(code);
                    }

                    @Override
                    public void onError(Throwable e) {

                        Log.e(TAG, "onError: ", e);

                    }

                    @Override
                    public void onComplete() {


                        // RxJava calls onComplete only when no error occurred, so a failed request
                        // is just logged and the cart is not refreshed. A reply carrying a backend
                        // error code still completes, so it refreshes the cart and also shows a
                        // toast.
                        callback.onUpdateUI();

                    }
                });

    }

    /**
     * Narrows the backend code to int and shows a toast with the message verifyCode returns for it
     * whenever that message is not the empty string. verifyCode is called twice, once to test the
     * message and once to show it.
     */
    private void checkCodeBackend(long code) {

        int myCode = (int) code;

        if (!BackendCode.verifyCode(context, myCode).equals("")) {
            Toast.makeText(context, BackendCode.verifyCode(context, myCode), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the list to BASE_URL + "/api/cart/renew". signUpdateCart returns three values: index 0
     * is sent as time, 1 as sign and 2 as data, alongside the user token.
     */
    @SuppressLint("StaticFieldLeak")
    private void updateCart(List<ListC> listCarts, String userToken, String id){

        String[] data = BackendHelper.signUpdateCart(key, listCarts, id);
        HttpCall httpCall = new HttpCall();
        httpCall.setMethodtype(HttpCall.POST);
        httpCall.setUrl(ServiceGenerator.BASE_URL + "/api/cart/renew");

        HashMap<String, String> params = new HashMap<>();
        params.put("data", data[2]);
        params.put("sign", data[1]);
        params.put("time", data[0]);
        params.put("token", userToken);

        httpCall.setParams(params);

        HttpRequest httpRequest = new HttpRequest(){
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // Only a body containing the marker text triggers the refresh. Any other body is
                // just logged and the rows stay as they are, including a row that delete has
                // already removed.
                if (response.contains("SUCCESSS")){

                    callback.onUpdateUI();

                }else {

                    Log.i(TAG, "onResponse: " + response);

                }
            }

        };

        httpRequest.execute(httpCall);
    }

    /**
     * Adds a product in two steps: it fetches the product detail for the spu id, keeps the
     * detail's first SKU id in skuId, and on completion passes that id to addToCart.
     */
    private void getDetail(String spucode){
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        client.reciveRxDetail(spucode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ProductDetail>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ProductDetail productDetail) {

                        // The first SKU is always the one added, so the response needs at least
                        // one SKU.
                        skuId = productDetail.getData().getSkus().get(0).getSkuId();

                        long code = productDetail.getCode();
                        checkCodeBackend(code);


                    }

                    @Override
                    public void onError(Throwable e) {
                        // onComplete is not called after an error, so a failed lookup shows the
                        // generic toast and adds nothing.
                        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // The quantity is always "1"; signAdd signs with the key.
                        addToCart("1", key, token, skuId);
                    }
                });
    }

}

/*
 * Fetches the signed-in user's coupons with one Retrofit request and lists them in a RecyclerView,
 * showing a placeholder image instead when the list comes back empty. onCreate reads the stored
 * token and key, signs the request and calls getCoupons. The getCoupons callback refills the
 * shared dataList and builds the adapter on the first response. When the screen is opened with the
 * FROM_PENDING extra set to true, tapping a coupon returns its amount and id to the caller as a
 * result; otherwise a tap just closes the screen.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.CouponAdapter;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.coupon.Coupon;
import com.example.alexa.ole.model.coupon.CouponList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponActivity extends AppCompatActivity {

    private RecyclerView recycler;
    private TextView tv_title;
    private ImageView iv_back;
    private ImageView iv_null;



    /**
     * Created by buildRecycler on the first successful response and reused afterwards, so later
     * loads only notify it.
     */
    private CouponAdapter adapter;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<CouponList> dataList=new ArrayList<>();
    private static final String FROM_PROFILE = "0";
    /**
     * Intent extra key that getFromIntent reads as a boolean; it is public so a caller can set it.
     */
    public static final String FROM_PENDING= "1";
    private static final String TAG = "CouponActivity";
    /**
     * Decides what a coupon tap does in buildRecycler; it stays false unless the intent carries
     * FROM_PENDING set to true.
     */
    private boolean fromPending = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        recycler=findViewById(R.id.recycler_coupon);
        tv_title=findViewById(R.id.base_tvtitle);
        iv_back=findViewById(R.id.base_iv_back);
        iv_null=findViewById(R.id.iv_null);

        tv_title.setText("我的优惠券");

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read before the request is sent; fromPending is only consulted later, when a coupon is
        // tapped.
        getFromIntent();
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        String userToken = sharedPreferences.getString("token", null);
        // Without a stored token no request is made, so the list stays empty and no adapter is
        // built.
        if (userToken != null) {
            String userSecretKey = sharedPreferences.getString("key", null);
            String[] signCoupon = BackendHelper.signCartList(userSecretKey);
            // signCartList returns the timestamp at index 0 and the signature at index 1, hence
            // the swapped order against getCoupons(sign, time, token).
            getCoupons(signCoupon[1],signCoupon[0],userToken);
        }

    }
    /**
     * Method that get necessary data for deciding if is for profile or for pending
     */
    private void getFromIntent() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getBooleanExtra(FROM_PENDING, false)) {
                fromPending = true;
            }
        }
    }
    private void getCoupons(String sign,String time,String token){
         ServiceGenerator.createService(IDirectionClient.class).getCoupon(sign,time,token).enqueue(
                 new Callback<Coupon>() {
                     @Override
                     public void onResponse(Call<Coupon> call, Response<Coupon> response) {
                         // Only a successful HTTP response whose status is "SUCCESSS" replaces the
                         // list; a body with status "fail" shows the server message, and anything
                         // else shows a generic toast.
                         if(response.isSuccessful() && response.body().getStatus().equals("SUCCESSS")){
                             dataList.clear();
                             dataList.addAll(response.body().getData().getList());
                             // After each load exactly one of the placeholder image and the
                             // recycler is visible.
                             if(dataList.size() > 0) {
                                 iv_null.setVisibility(View.GONE);
                                 recycler.setVisibility(View.VISIBLE);
                             } else {
                                 iv_null.setVisibility(View.VISIBLE);
                                 recycler.setVisibility(View.GONE);
                             }
                             if (adapter != null) {
                                 adapter.notifyDataSetChanged();
                             } else {
                                 buildRecycler();
                             }
                         }else if(response.body() != null && response.body().getStatus().equals("fail")){
                             Toast.makeText(CouponActivity.this, "Error: "+response.body().getMsg(), Toast.LENGTH_SHORT).show();
                         } else {
                             Toast.makeText(CouponActivity.this, "Error", Toast.LENGTH_SHORT).show();
                         }

                     }

                     @Override
                     public void onFailure(Call<Coupon> call, Throwable t) {
                           // Network failures are only logged, and the screen keeps whatever it
                           // showed before.
                           Log.e(TAG,"onFailure: ",t);
                     }
                 }
         );
    }
    private void buildRecycler(){
        recycler.setHasFixedSize(true);
        adapter=new CouponAdapter(dataList,this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromPending){
                    // The layout position of the tapped row indexes dataList, while num carries
                    // the total coupon count rather than the position; for example, picking the
                    // second of five coupons sends num "5".
                    int pos= recycler.getChildLayoutPosition(v);
                    String num=String.valueOf(dataList.size());
                    String amount=dataList.get(pos).getAmount();
                    String coupon=dataList.get(pos).getCouponUserId();


                    Intent intent = new Intent(CouponActivity.this,PendingActivity.class);
                    intent.putExtra("num",num);
                    intent.putExtra("total",amount);
                    intent.putExtra("couponId",coupon);
                    // The result goes back to the activity that started this one for a result;
                    // setResult does not launch the PendingActivity class named in the intent.
                    setResult(RESULT_OK,intent);


                    finish();
                }else {
                    // Outside the pending flow a tap closes the screen without setting a result,
                    // so the caller sees RESULT_CANCELED.
                    finish();
                }

            }
        });
        recycler.setAdapter(adapter);
    }



}

/*
 * Shows the user's name, avatar and count of pending orders, and sends each button to its screen,
 * or to login or registration when no phone is stored. onCreate reads phone, key and token once
 * from the "login" preferences and, when a phone exists, starts getInfo. onCreateView binds the
 * views and calls init, which resets the labels and requests the pending list, and onResume
 * repeats these requests. Both requests are RxJava observables run on the io scheduler and
 * delivered on the main thread, and their Disposables are gathered so onDestroyView can drop
 * answers meant for views that are gone.
 */
package com.example.alexa.ole.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.pendingPay.PendingPay;
import com.example.alexa.ole.model.pendingPay.PendingPayList;
import com.example.alexa.ole.model.user.User;
import com.example.alexa.ole.view.CommentActivity;
import com.example.alexa.ole.view.CouponActivity;
import com.example.alexa.ole.view.HelpActivity;
import com.example.alexa.ole.view.LoginActivity;
import com.example.alexa.ole.view.MyDataActivity;
import com.example.alexa.ole.view.PendingPayActivity;
import com.example.alexa.ole.view.RegisterActivity;
import com.example.alexa.ole.view.SettingActivity;
import com.example.alexa.ole.view.ShareActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ProfileFragment";
    /**
     * Passed unchanged to the pending-list request alongside PAGE.
     */
    private static final String PAGE_LIMIT = "20";
    private static final String PAGE = "1";
    private Button btnCoupon, btnFriend, btnSetting, btnHelp, btnComments;
    private TextView tvLogin, tvRegister;
    private FrameLayout imgPendig, imgPreparing, imgSending, imgReturn, imgOrders;
    /**
     * Read only when a phone is stored, otherwise null; BackendHelper signs every request from it.
     */
    private String key;
    private TextView tvNumPending;
    /**
     * Orders from the latest pending-list answer; its size becomes the badge count.
     */
    private List<PendingPayList> myLista;
    private String token;
    /**
     * Non-null means a login is stored; every branch of onClick tests it.
     */
    private String phone;
    private ImageButton profileButton;
    /**
     * Holds each subscription's Disposable from onSubscribe until onDestroyView clears it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Login state is read only here; onResume reuses these fields without reading the
        // preferences again.
        SharedPreferences preferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        phone = preferences.getString("phone", null);
        // take the info
        if (phone != null) {
            key = preferences.getString("key", null);
            token = preferences.getString("token", null);
            //hacemos get info
            String[] signInfo = BackendHelper.signCartList(key);
            getInfo(signInfo[1], signInfo[0], token);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        tvNumPending = view.findViewById(R.id.tv_num_profile);
        tvLogin = view.findViewById(R.id.login);
        tvLogin.setOnClickListener(this);
        tvRegister = view.findViewById(R.id.register);
        tvRegister.setOnClickListener(this);
        btnCoupon = view.findViewById(R.id.btn_my_coupons);
        btnCoupon.setOnClickListener(this);
        btnFriend = view.findViewById(R.id.btn_invite_friends);
        btnFriend.setOnClickListener(this);

        imgPendig = view.findViewById(R.id.img_pending);
        imgPendig.setOnClickListener(this);
        imgPreparing = view.findViewById(R.id.img_preparing);
        imgPreparing.setOnClickListener(this);
        imgSending = view.findViewById(R.id.img_send);
        imgSending.setOnClickListener(this);
        imgReturn = view.findViewById(R.id.img_return);
        imgReturn.setOnClickListener(this);
        imgOrders = view.findViewById(R.id.img_orders);
        imgOrders.setOnClickListener(this);

        btnSetting = view.findViewById(R.id.btn_settings);
        btnSetting.setOnClickListener(this);
        btnComments = view.findViewById(R.id.btn_comments);
        btnComments.setOnClickListener(this);
        btnHelp = view.findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(this);


        profileButton = view.findViewById(R.id.profile_image_button);
        profileButton.setOnClickListener(this);

        // init writes to tvLogin and tvRegister, so it must run after they are bound above.
        init();

        return view;
    }

    /**
     * Starts each view with an empty order list and the login and register labels; getInfo's
     * answer later replaces the labels when a user is known.
     */
    private void init() {
        myLista = new ArrayList<>();

        //download the data
        String[] signPending = BackendHelper.signPendingPay("1", key);
        getListPendingPay(PAGE, signPending[1], signPending[0], token);
        tvLogin.setText(R.string.login);
        tvRegister.setText(R.string.register);
    }


    /**
     * -Profile_button: en el boton usuario(circulo cafe)
     * - img_pending: img de pendiente de usuario
     * - img_orders: pedido de usuario
     * - btn_settings: config de usuario
     */

    @Override
    public void onClick(View v) {
        // When a phone is stored, each case opens its own screen. When none is stored, every case
        // opens LoginActivity except the register label, which opens RegisterActivity, and the
        // profile image also finishes the host activity.
        switch (v.getId()) {
            case R.id.btn_comments:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_help:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), HelpActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_invite_friends:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_my_coupons:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), CouponActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_settings:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_orders:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), PendingPayActivity.class);
                    // Each orders entry opens PendingPayActivity with its own "flag" string and
                    // title, passed through as given.
                    intent.putExtra("flag", "");
                    intent.putExtra("title", "Pedidos");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_pending:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), PendingPayActivity.class);
                    intent.putExtra("flag", "1");
                    intent.putExtra("title", "Pendientes");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_preparing:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), PendingPayActivity.class);
                    intent.putExtra("flag", "2");
                    intent.putExtra("title", "Pagados");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_return:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), PendingPayActivity.class);
                    intent.putExtra("flag", "0");
                    intent.putExtra("title", "Devoluciones");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.img_send:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), PendingPayActivity.class);
                    intent.putExtra("flag", "3");
                    intent.putExtra("title", "Envios");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.login:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), MyDataActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.profile_image_button:    // boton de usuario
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), MyDataActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    // Finishing the host means going back from login does not return to this
                    // screen, unlike the other logged-out branches.
                    getActivity().finish();
                }
                break;
            case R.id.register:
                if (phone != null ) {

                    Intent intent = new Intent(getActivity(), MyDataActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
    /*
     * get info from server
     * */

    private void getInfo(String sign, String time, String token) {
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        Observable<User> call = client.getUserRx(sign, time, token);
        call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<User>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(User user) {
                        // A non-empty backend message shows as a toast, but the name and avatar
                        // below are still applied.
                        checkCodeBackend(user.getCode());
                        if (user.getData().getName() != null) {
                            tvLogin.setText(user.getData().getName());
                            tvRegister.setText("");
                        } else if (phone != null) {
                            tvLogin.setText(phone);
                            tvRegister.setText("");
                        }
                        if (user.getData().getAvatar() != null) {
                            Glide.with(getActivity()).load(user.getData().getAvatar())
                                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                                    .into(profileButton);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ", e);
                    }


                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Narrows the code to int and shows BackendCode's message in a toast only when that message is
     * non-empty.
     */
    private void checkCodeBackend(long code) {
        int intCode = (int) code;
        if (!BackendCode.verifyCode(getActivity(), intCode).equals("")) {
            Toast.makeText(getActivity(), "" + BackendCode.verifyCode(getActivity(), intCode), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Fetches pending orders and shows their count in the badge. onNext replaces myLista unless
     * the status is "fail", and the badge is set only in onComplete. For example, 3 orders show
     * the badge with "3", none hide it, and a "fail" answer shows the count kept from before.
     * After an error onComplete does not run, so the badge stays unchanged.
     */
    private void getListPendingPay(String pendingStatus, String sign, String time, String token) {
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        Observable<PendingPay> call = client.reciveRxListPendingPay(pendingStatus, PAGE, PAGE_LIMIT, sign, time, token);
        call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PendingPay>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(PendingPay pendingPay) {
                        checkCodeBackend(pendingPay.getCode());
                        if (!pendingPay.getStatus().equals("fail")) {
                            myLista.clear();
                            myLista.addAll(pendingPay.getData().getList());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        if (myLista.isEmpty()) {
                            tvNumPending.setVisibility(View.GONE);
                        } else {
                            tvNumPending.setVisibility(View.VISIBLE);
                            // Concatenating with "" makes a String; an int passed straight to
                            // setText would be read as a resource id.
                            String numbered = "" + myLista.size();
                            tvNumPending.setText(numbered);
                        }
                    }
                });
    }

    /**
     * Answers still on the way are dropped with the views they would fill. onCreateView and
     * onResume ask again when the view comes back.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the pending subscriptions but, unlike dispose(), leaves the container
        // usable for the requests the next onCreateView and onResume make.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pending list is requested on every resume, whether or not a token is stored.
        String[] signPending = BackendHelper.signPendingPay("1", key);

        getListPendingPay(PAGE, signPending[1], signPending[0], token);


        // only if the user is login is sign and getInfo
        if (token != null) {
            String[] signInfo = BackendHelper.signCartList(key);
            getInfo(signInfo[1], signInfo[0], token);
        } else {
            init();
        }
    }
}

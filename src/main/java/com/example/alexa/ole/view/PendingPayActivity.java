/*
 * Lists the user's orders of one kind, chosen by the "flag" extra, and opens an order's detail
 * when a row is tapped. onCreate reads the token and key and picks one of three RxJava requests:
 * flag "0" asks for the refund list, an absent flag asks without a flag, and any other flag is
 * sent as is. Each request signs the flag with the key, replaces myLista with the first page, and
 * on completion switches between the recycler and a placeholder image. The adapter calls back
 * through onUpdateUI with a new flag, which repeats the same dispatch.
 */
package com.example.alexa.ole.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.IPendingPayCallback;
import com.example.alexa.ole.adapter.PendingPayAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.pendingPay.PendingPay;
import com.example.alexa.ole.model.pendingPay.PendingPayList;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PendingPayActivity extends AppCompatActivity implements IPendingPayCallback {

    private List<PendingPayList> myLista;
    private PendingPayAdapter adaptador;
    private RecyclerView miRecView;
    private String token, key;
    /**
     * Every request asks for page "1" with a limit of "20", so only that first page is fetched.
     */
    private static final String PAGE = "1";
    private static final String PAGE_LIMIT = "20";
    /**
     * Sent as the refund marker when the flag is "0".
     */
    private static final String REFOUND_FLAG = "refound";
    /**
     * Empty unless the launching intent carries a flag, and the empty value selects the no-flag
     * request.
     */
    private String flag = "";
    private ImageView placeholder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_pay);

        placeholder = findViewById(R.id.placeholder_recycler_pending);
        miRecView = findViewById(R.id.recycler_pending_pay);

        Toolbar toolbar = findViewById(R.id.toolbarPending_pay);
        setSupportActionBar(toolbar);

        myLista = new ArrayList<>();

        if (getIntent().getStringExtra("flag") != null) {
            flag = getIntent().getStringExtra("flag");
            // The title extra is read only when a flag is present.
            setTitle(getIntent().getStringExtra("title"));
        }

        //Shared Preferences
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        token = preferences.getString("token", null);
        // Nothing is requested when no token is stored, so the list and views stay as laid out.
        if (token != null) {
            key = preferences.getString("key", null);

            // The signature is always computed over the flag string, even when the request sends
            // no flag or sends the refund marker instead.
            if (flag.equals("0")) {
                String sign[] = BackendHelper.signPendingPay(flag, key);
                getListPendingPayReturn(sign[1], sign[0], token);
            } else if (flag.equals("")) {
                String sign[] = BackendHelper.signPendingPay(flag, key);
                getListPendingPayNoFlag(sign[1], sign[0], token);
            } else {
                String sign[] = BackendHelper.signPendingPay(flag, key);
                getListPendingPay(flag, sign[1], sign[0], token);
            }

            // The requests above deliver their results on the main thread only after onCreate
            // returns. The list is therefore still empty here, and the placeholder stays visible
            // until onComplete decides again.
            if (myLista.isEmpty()) {
                miRecView.setVisibility(View.GONE);
                placeholder.setVisibility(View.VISIBLE);
            } else {
                miRecView.setVisibility(View.VISIBLE);
                placeholder.setVisibility(View.GONE);
                construirRecycler();
            }

        }


    }

    /**
     * Narrows the code to int and shows BackendCode's message as a toast unless that message is
     * empty.
     */
    private void checkCodeBackend(long code) {
        int codeInput = (int) code;

        String response = BackendCode.verifyCode(this, codeInput);
        if (!response.equals("")) {
            Toast.makeText(this, BackendCode.verifyCode(this, codeInput), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Builds a new adapter over myLista, passing this activity as the IPendingPayCallback along
     * with the flag, token and key. A tap maps the row view back to its adapter position, opens
     * DetailPayActivity with that order's id and finishes this screen.
     */
    private void construirRecycler() {
        miRecView.setHasFixedSize(true);
        miRecView.setHasTransientState(true);

        adaptador = new PendingPayAdapter(this, PendingPayActivity.this, myLista, flag, token, key);
        GridLayoutManager llm = new GridLayoutManager(PendingPayActivity.this, 1);
        miRecView.setLayoutManager(llm);

        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = miRecView.getChildAdapterPosition(v);

                Intent intent = new Intent(PendingPayActivity.this, DetailPayActivity.class);
                intent.putExtra("orderId", myLista.get(position).getOrderId());
                startActivity(intent);
                finish();

            }
        });

        miRecView.setAdapter(adaptador);

    }

    /**
     * Request for an explicit flag: network work runs on the io scheduler and the results arrive
     * on the main thread. onNext replaces the list unless the status is "fail". onComplete then
     * shows the placeholder for an empty list, or otherwise rebuilds the recycler with a new
     * adapter each time.
     */
    private void getListPendingPay(String flag, String sign, String time, String token) {

        final IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        client.reciveRxListPendingPay(flag, PAGE, PAGE_LIMIT, sign, time, token).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<PendingPay>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PendingPay pendingPay) {
                        checkCodeBackend(pendingPay.getCode());
                        if (pendingPay.getStatus().equals("fail")) {
                            Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                        } else {
                            myLista.clear();
                            myLista.addAll(pendingPay.getData().getList());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is only printed, so the list and views keep their previous
                        // state.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                        if (myLista.isEmpty()) {
                            miRecView.setVisibility(View.GONE);
                            placeholder.setVisibility(View.VISIBLE);
                        } else {
                            miRecView.setVisibility(View.VISIBLE);
                            placeholder.setVisibility(View.GONE);
                            construirRecycler();
                            if (adaptador != null) {
                                adaptador.notifyDataSetChanged();
                            }
                        }

                    }

                });
    }

    /**
     * No-flag request. Unlike getListPendingPay, onComplete reuses an existing adapter and only
     * notifies it, building the recycler just the first time.
     */
    private void getListPendingPayNoFlag(String sign, String time, String token) {

        final IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        client.reciveRxListPendingPayNoFlag(PAGE, PAGE_LIMIT, sign, time, token).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<PendingPay>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PendingPay pendingPay) {
                        checkCodeBackend(pendingPay.getCode());
                        if (pendingPay.getStatus().equals("fail")) {
                            Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                        } else {
                            myLista.clear();
                            myLista.addAll(pendingPay.getData().getList());
                        }
                    }

                    // An error shows a message, and onComplete will not run, so the list and
                    // placeholder are left unchanged.
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                        if (myLista.isEmpty()) {
                            miRecView.setVisibility(View.GONE);
                            placeholder.setVisibility(View.VISIBLE);
                        } else {
                            miRecView.setVisibility(View.VISIBLE);
                            placeholder.setVisibility(View.GONE);
                            if (adaptador != null) {
                                adaptador.notifyDataSetChanged();
                            } else {
                                construirRecycler();
                            }


                        }

                    }

                });
    }

    /**
     * Refund request, sending REFOUND_FLAG in place of the flag. Its completion handling matches
     * getListPendingPayNoFlag.
     */
    private void getListPendingPayReturn(String sign, String time, String token) {
        final IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        client.reciveRxListPendingPayReturn(PAGE, PAGE_LIMIT, REFOUND_FLAG, sign, time, token).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<PendingPay>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PendingPay pendingPay) {
                        checkCodeBackend(pendingPay.getCode());
                        if (pendingPay.getStatus().equals("fail")) {
                            Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                        } else {
                            myLista.clear();
                            myLista.addAll(pendingPay.getData().getList());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(PendingPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                        if (myLista.isEmpty()) {
                            miRecView.setVisibility(View.GONE);
                            placeholder.setVisibility(View.VISIBLE);
                        } else {
                            miRecView.setVisibility(View.VISIBLE);
                            placeholder.setVisibility(View.GONE);
                            if (adaptador != null) {
                                adaptador.notifyDataSetChanged();
                            } else {
                                construirRecycler();
                            }

                        }

                    }

                });
    }

    /**
     * Called by the adapter with a newly selected flag, and dispatched exactly as in onCreate. The
     * flag field is left unchanged, so adapters built later still receive the launch flag.
     */
    @Override
    public void onUpdateUI(String selectFlag) {
        if (selectFlag.equals("0")) {
            String sign[] = BackendHelper.signPendingPay(selectFlag, key);
            getListPendingPayReturn(sign[1], sign[0], token);
        } else if (selectFlag.equals("")) {
            String sign[] = BackendHelper.signPendingPay(selectFlag, key);
            getListPendingPayNoFlag(sign[1], sign[0], token);
        } else {
            String sign[] = BackendHelper.signPendingPay(selectFlag, key);
            getListPendingPay(selectFlag, sign[1], sign[0], token);
        }
    }
}

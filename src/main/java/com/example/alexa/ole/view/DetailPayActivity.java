/*
 * Loads one order by id through an RxJava request and shows its goods, amounts, status and
 * delivery details, with a pay button that opens PreparePayActivity. onCreate reads the order id
 * from the intent and the token and key from the "login" preferences, then signs the request and
 * calls getOrder. onNext refills myList, turns the status flag into a label and hands the fields
 * to setUpUi; onComplete then builds or refreshes the recycler. totalAmount is set from the
 * response and forwarded by the pay button, so it is null if the button is tapped before the order
 * has loaded.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.DetailPayAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.order.get.GoodGet;
import com.example.alexa.ole.model.order.get.OrderGet;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DetailPayActivity extends AppCompatActivity {
    private RecyclerView miRecView;
    private TextView totalP;
    private TextView sendP;
    private TextView benefitP;
    private TextView numOrderP;
    private TextView dateP;
    private TextView statusP;
    private TextView area;
    private TextView addres;
    private TextView phone;
    private TextView name;
    private Button btnPay;
    private FrameLayout btnLocation;
    private DetailPayAdapter adaptador;
    /**
     * Order id from the "orderId" extra; it is also forwarded to PreparePayActivity.
     */
    private String orderIdP;
    private String userToken;
    private String userSecretKey;
    private String flagTitle;
    /**
     * Total amount exactly as the server returned it, kept for the pay button.
     */
    private String totalAmount;
    /**
     * Backing list for the adapter, refilled in place in onNext.
     */
    private List<GoodGet> myList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pay);
        btnLocation = findViewById(R.id.frame_detail_pending_pay);
        btnPay = findViewById(R.id.pay_detail_pay);
        miRecView = findViewById(R.id.recycler_detail_pay);
        myList = new ArrayList<>();
        totalP = findViewById(R.id.dtv_totalP);
        sendP = findViewById(R.id.dtv_send);
        benefitP = findViewById(R.id.dtv_benefit);
        numOrderP = findViewById(R.id.dtv_numOrder);
        dateP = findViewById(R.id.dtv_date);
        statusP = findViewById(R.id.dtv_status);
        name =findViewById(R.id.txt_man);
        phone =findViewById(R.id.txt_phone);
        area =findViewById(R.id.txt_area);
        addres =findViewById(R.id.txt_address);
        // Without extras no order is requested and the labels keep their layout values.
        if (getIntent().getExtras() != null) {
            SharedPreferences sharedPreference = getSharedPreferences("login", MODE_PRIVATE);
            userToken = sharedPreference.getString("token", null);
            if (userToken != null) {
                // The key is read only when a token exists; with no token both stay null, yet the
                // request is still signed and sent.
                userSecretKey = sharedPreference.getString("key", null);

            }
            orderIdP = getIntent().getExtras().getString("orderId");
            // signGetOrder returns the timestamp at index 0 and the signature at index 1, matching
            // getOrder(orderId, signature, timeStamp, token).
            String[] signOrder=BackendHelper.signGetOrder( orderIdP,userSecretKey);
            getOrder( orderIdP,signOrder[1],signOrder[0],userToken);


        }
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything PreparePayActivity receives travels in one bundle under
                // "bundle_detail", including the token and key.
                Intent intentbutton = new Intent(DetailPayActivity.this, PreparePayActivity.class);
                Bundle detail = new Bundle();
                detail.putString("orderId",orderIdP);
                detail.putString("totalPay",totalAmount);
                detail.putString("usertoken",userToken);
                detail.putString("userkey",userSecretKey);
                intentbutton.putExtra("bundle_detail", detail);
                startActivity(intentbutton);

            }
        });

    }

    /**
     * Turns the response code into a message through BackendCode.verifyCode and shows a toast only
     * when that message is not empty; the long code is narrowed to int first.
     */
    private void checkCodeBackend(long code) {
        int statusCodeIcarro = (int) code;
        String response = BackendCode.verifyCode(this, statusCodeIcarro);
        if (!response.equals("")) {
            Toast.makeText(this, BackendCode.verifyCode(this, statusCodeIcarro), Toast.LENGTH_SHORT).show();
        }
    }
    private void getOrder(String orderId, String signature, String timeStamp,String token) {



        // The request runs on the io scheduler and results arrive on the main thread, so the
        // observer can touch views directly.
        ServiceGeneratorRx.createService(IDirectionClient.class).reciveRxOrder(orderId, signature, timeStamp,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OrderGet>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OrderGet ord) {
                        // The backend code is checked on every emission, before the status test
                        // and whatever its outcome.
                        checkCodeBackend(ord.getCode());
                        if (ord.getStatus().equals("SUCCESSS")) {
                            myList.clear();
                            myList.addAll(ord.getData().getGoods());

                            String subtotal=ord.getData().getTotalAmount();
                            totalAmount=subtotal;
                            String send = ord.getData().getExpressFee();
                            String benefit = ord.getData().getTotalRebate();
                            String numero = ord.getData().getSn();
                            String fecha = ord.getData().getCreateTime();
                            flagTitle=ord.getData().getFlag();
                            // Flags "1", "2", "3" and "-1" map to fixed labels; any other value is
                            // shown as "Devolucion".
                            if (flagTitle.equals("1")){
                                flagTitle="Pendiente de pago";
                            }else if(flagTitle.equals("2")){
                                flagTitle="Pagado";
                            }else if(flagTitle.equals("3")){
                                flagTitle="En camino";
                            }else if(flagTitle.equals("-1")){
                                flagTitle="Cancelado";
                            }else {
                                flagTitle="Devolucion";
                            }
                            String status = flagTitle;
                            String address = ord.getData().getReceiveAddress();
                            String man = ord.getData().getReceiveMan();
                            String cell = ord.getData().getReceivePhone();
                            String zone = ord.getData().getReceiveArea();

                            setUpUi(subtotal,send,benefit,numero,fecha,status,address,man,cell,zone);


                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error onComplete is not called, so the recycler is not built
                        // and only the toast appears.
                        Toast.makeText(DetailPayActivity.this, "Error en la peticion", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                        // In a normal stream this runs after onNext, so the adapter sees the
                        // refilled myList; the first completion creates the adapter, later ones
                        // only notify it.
                        if (adaptador != null) {
                            adaptador.notifyDataSetChanged();
                        } else {
                            buildRecycler();
                        }

                    }
                });

    }
    /**
     * Amounts are shown as received with a euro sign in front and no reformatting; for example, a
     * send value of "3.5" shows "€3.5".
     */
    private void setUpUi(String subtotal,String send,String benefit,String number,String  date,String status,String address,String man,String cell,String zone){
        String sen="€"+send;
        sendP.setText(sen);
        String ben="€"+benefit;
        benefitP.setText(ben);
        String amount="€"+subtotal;
        totalP.setText(amount);
        String num="Nº pedido: "+number;
        numOrderP.setText(num);
        dateP.setText(date);
        statusP.setText(status);
        // The pay button stays visible only for orders still pending payment; every other status
        // hides it.
        if (!status.equals("Pendiente de pago")){
            btnPay.setVisibility(View.GONE);
        }
        name.setText(man);
        phone.setText(cell);
        // The second space-separated token of the receive area is shown, for example "A B" shows
        // "B"; an area of one token is shown whole.
        String[] chars=zone.split(" ");
        String postal=chars.length > 1 ? chars[1] : zone;
        area.setText(postal);
        addres.setText(address);


    }

    private void buildRecycler() {
        miRecView.setHasFixedSize(true);
        adaptador = new DetailPayAdapter(this, myList);
        // A grid with one column lays the goods out as a single vertical list.
        GridLayoutManager glManager = new GridLayoutManager(this, 1);
        miRecView.setLayoutManager(glManager);

        miRecView.setAdapter(adaptador);
    }
}

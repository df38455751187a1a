/*
 * Lists the user's saved addresses and lets each one be edited, deleted or, when reached from the
 * pending order flow, chosen for delivery. onCreate and onResume both sign and send
 * getAddressList, whose callback refills myListAddress and builds the adapter on the first
 * response. flag, set from whether the intent carries "carts", decides what a tap does. With flag
 * set, the address goes back to PendingActivity together with the cart data; otherwise
 * NewDirectionActivity opens to edit it. Deletion starts in the adapter through IAddressAdapter,
 * asks for confirmation in a dialog, sends the signed delete request and reloads the list when the
 * request succeeds.
 */
package com.example.alexa.ole.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.AddressAdapter;
import com.example.alexa.ole.adapter.IAddressAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.address.list.AddressDatum;
import com.example.alexa.ole.model.address.list.AddressL;
import com.example.alexa.ole.model.cart.ListC;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @brief : Activity for direction management
 */

public class DirectionActivity extends AppCompatActivity implements IAddressAdapter{
    private RecyclerView miRecView;
    private AddressAdapter adaptador;
    /**
     * Cart items handed over from the pending flow and passed back to PendingActivity unchanged
     * when an address is chosen.
     */
    private List<ListC> myCartList = new ArrayList<>();
    /**
     * Backing list for the adapter; it is cleared and refilled in place after each load.
     */
    private List<AddressDatum> myListAddress = new ArrayList<>();
    /**
     * token and key come from the "login" preferences and are reused to sign every later request
     * in this activity.
     */
    private String token;
    /**
     * Raw "carts" extra from the pending flow, forwarded as "cartsDir".
     */
    private String carts;
    private String adId;
    private String key;
    /**
     * 0 means a tap opens the address for editing; 1 means the screen was opened from the pending
     * flow and a tap selects the address.
     */
    private int flag=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction);


        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        token = sharedPreferences.getString("token", null);
        if (token != null) {
           key = sharedPreferences.getString("key", null);
            String[] signAddressList = BackendHelper.signCartList(key);
            // Signed list request; element 0 of the signature array is the timestamp and element 1
            // the signature.
            getAddressList(signAddressList[1], signAddressList[0], token);
            flag=0;
        }

        //Get data sent from pending for getting carts and change the action when an address is clicked
        if (getIntent().getStringExtra("carts") != null) {
            // Set after the request is queued, but the Retrofit callback and any tap are handled
            // later on the main thread, so both see the final flag.
            flag=1;
            carts = getIntent().getStringExtra("carts");
            Bundle bundle = getIntent().getBundleExtra("bundlePending");
            if (bundle != null) {
                // The cart list is replaced only when the "bundlePending" bundle is present;
                // otherwise it stays an empty list.
                myCartList = (ArrayList<ListC>) bundle.getSerializable("listProductsPending");
            }
        }
        Button btnAddDir = findViewById(R.id.btn_new_direction);
        btnAddDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DirectionActivity.this, NewDirectionActivity.class);
                // The new address is not returned here; onResume reloads the list when this screen
                // comes back to the front.
                startActivity(intent);

            }
        });
        // The list is filled asynchronously, so the recycler is normally built by the first
        // getAddressList response instead of here.
        if (!myListAddress.isEmpty())
            construirRecycler();

    }

    /**
     * Shows the message BackendCode.verifyCode gives for the response code, and nothing when that
     * message is empty.
     */
    private void checkCodeBackend(long code) {
        int statusCodeIcarro = (int) code;
        String response = BackendCode.verifyCode(this, statusCodeIcarro);
        if (!response.equals("")) {
            Toast.makeText(this, BackendCode.verifyCode(this, statusCodeIcarro), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method that builds the recycler view
     */
    private void construirRecycler() {
        // The view is looked up here, so miRecView stays null until the first build.
        miRecView = findViewById(R.id.recycler_direction);
        miRecView.setHasFixedSize(true);
        adaptador = new AddressAdapter(this, myListAddress, this);
        GridLayoutManager glManager = new GridLayoutManager(this, 1);
        miRecView.setLayoutManager(glManager);
        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In both branches the tapped row's adapter position indexes myListAddress.
                if (flag==1){
                    int pos=miRecView.getChildAdapterPosition(v);
                    adId=myListAddress.get(pos).getAddressId();


                    Intent intent = new Intent(DirectionActivity.this,PendingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("listProductsDir", (Serializable) myCartList);
                    intent.putExtra("bundleDir",bundle);
                    intent.putExtra("adId",adId);
                    intent.putExtra("cartsDir",carts);
                    // The chosen address id, cart string and cart list start a new
                    // PendingActivity, and finish removes this screen from the back stack.
                    startActivity(intent);
                    finish();

                }else {
                    int pos=miRecView.getChildAdapterPosition(v);
                    String eName=myListAddress.get(pos).getMan();
                    String ePhone=myListAddress.get(pos).getPhone();
                    String eCity= myListAddress.get(pos).getCityName();
                    String eCityId=myListAddress.get(pos).getCityId();
                    String eStreet=myListAddress.get(pos).getAddress();
                    String eCp=myListAddress.get(pos).getPostcode();
                    String eDefault=myListAddress.get(pos).getDefaultFlag();
                    String eProvinceId=myListAddress.get(pos).getProvinceId();
                    String eProvince=myListAddress.get(pos).getProvince();
                    String eAddressId=myListAddress.get(pos).getAddressId();
                    boolean isDefault = false;
                    // Only the value "1" marks the default address; any other value passes false.
                    if (eDefault.equals("1")){
                        isDefault=true;
                    }


                    Intent intent = new Intent(DirectionActivity.this,NewDirectionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("eName",eName);
                    bundle.putString("ePhone",ePhone);
                    bundle.putString("eCity",eCity);
                    bundle.putString("eCityId", eCityId);
                    bundle.putString("eStreet",eStreet);
                    bundle.putString("eCp",eCp);
                    bundle.putString("eProvinceId",eProvinceId);
                    bundle.putString("eProvince",eProvince);
                    bundle.putBoolean("eDefault",isDefault);
                    bundle.putString("eAddressId",eAddressId);
                    // All fields of the tapped address go in one bundle under "updateAddress"; the
                    // list refreshes in onResume when editing returns.
                    intent.putExtra("updateAddress",bundle);
                    startActivity(intent);
                }
            }
        });
        miRecView.setAdapter(adaptador);
    }

    /**
     * Method for ask if you want to delete address
     *
     * @param message   : the message for show into dialog
     * @param tittle    : the title for showing into dialog
     * @param addressId : the id of the address to delete
     */
    private void showDialogo(String message, String tittle, String addressId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(tittle);
        builder.setMessage(message);
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        builder.setCancelable(false);


        builder.setNegativeButton(R.string.negative_btn_dialog,
                new DialogInterface.OnClickListener() {
                    // The negative button does nothing beyond closing the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete request is signed over the address id at the moment OK is pressed.
                String[] signDelete = BackendHelper.signDeleteAddress(addressId, key);
                deleteAddress(addressId,signDelete[1], signDelete[0], token);
            }
        });
        builder.show();

    }

    /**
     * @brief : Method for doing the request that deletes an address
     * @param :addressId the id of the address to delete
     * @param :signature the signature for this request
     * @param :timeStamp the time stamp for this request
     * @param :token the user token
     */
    private void deleteAddress(String addressId,String signature, String timeStamp, String token) {
        // Overload of the interface method deleteAddress(message, title, addressId); this one
        // sends the request.
        ServiceGenerator.createService(IDirectionClient.class).deleteAddress(addressId,signature, timeStamp, token).enqueue(
                new Callback<AddressL>() {
                    @Override
                    public void onResponse(Call<AddressL> call, Response<AddressL> response) {
                        // Only successful HTTP responses are handled here. A status of "SUCCESSS"
                        // triggers a newly signed list reload, "fail" shows the server message,
                        // and any other status shows a generic error.
                        if (response.isSuccessful()) {
                            if (response.body().getStatus().equals("SUCCESSS")) {

                                String[] signAddressList = BackendHelper.signCartList(key);
                                getAddressList(signAddressList[1], signAddressList[0], token);

                            } else if (response.body().getStatus().equals("fail")) {
                                Toast.makeText(DirectionActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(DirectionActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AddressL> call, Throwable t) {
                        Toast.makeText(DirectionActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Method for do a request for getting address list
     *
     * @param signature : the signature for this request
     * @param timeStamp : the time stamp for this request
     * @param token     : the token given by the server for using this request
     */

    private void getAddressList(String signature, String timeStamp, String token) {
        ServiceGenerator.createService(IDirectionClient.class).getListAddress(signature, timeStamp, token).enqueue(
                new Callback<AddressL>() {
                    @Override
                    public void onResponse(Call<AddressL> call, Response<AddressL> response) {
                        // The backend code is checked before the status whenever a body is
                        // present.
                        if (response.body() != null) {
                            checkCodeBackend(response.body().getCode());
                        }
                        if (response.isSuccessful()) {

                            // Any other status leaves the previous list in place, but the adapter
                            // is still built or refreshed below.
                            if (response.body().getStatus().equals("SUCCESSS")) {

                                //Temporal variable for getting the returned object
                                AddressL datos = response.body();
                                //Evaluating if there is returned address
                                if (datos.getData() != null) {
                                    myListAddress.clear();
                                    myListAddress.addAll(datos.getData());
                                } else {
                                    // A null data field counts as no addresses and empties the
                                    // list.
                                    myListAddress.clear();
                                }
                            }
                            // The first successful response creates the adapter; later ones reuse
                            // it and only notify.
                            if (adaptador != null) {
                                adaptador.notifyDataSetChanged();
                            } else {
                                construirRecycler();
                            }

                        } else {
                            Toast.makeText(DirectionActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AddressL> call, Throwable t) {
                        // Log error here since request failed
                        Log.e("DirectionActivity", "onFailure: ", t);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, including right after onCreate. With a stored token
        // the first launch therefore sends two list requests, and later returns pick up added or
        // edited addresses.
        String[] signAddressList = BackendHelper.signCartList(key);
        getAddressList(signAddressList[1], signAddressList[0], token);

    }

    /**
     * @brief : Method for showing dialog and delete direction
     */
    @Override
    public void deleteAddress(String message,String title,String addressId) {
        // The adapter calls this through IAddressAdapter; it only opens the confirmation dialog,
        // and the request waits for OK.
        showDialogo(message, title,addressId);
    }
}

/*
 * Shows a form for entering a new delivery address, or editing one passed in through the launching
 * intent, and sends it to the backend. On start it reads the stored login token and fetches the
 * area tree, turning it into a province name-to-id map. The province dialog fills that choice, and
 * only then does the city dialog open, listing that province's cities. The dialog callbacks set
 * provinceId, areaId, cityId and cityName, which checkFields later reads. A save then signs the
 * form with the stored key and sends either a create or an update request, closing the screen when
 * the request stream completes.
 */
package com.example.alexa.ole.view;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.address.Address;
import com.example.alexa.ole.model.address.area.AreaAddress;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewDirectionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Values passed as the type flag of showDialog: true fills the city, false fills the province.
     */
    private static final boolean TYPE_CITY = true;
    private static final boolean TYPE_PROVINCE = false;

    /**
     * Province display name to area id, filled once the area list arrives. A repeated name keeps
     * its first position but takes the id of the last entry with that name.
     */
    private LinkedHashMap<String, String> map;
    /**
     * Cities of the province in areaId, rebuilt by each getCities call and read back when a city
     * is picked.
     */
    private LinkedHashMap<String, String> mapCities;
    private EditText edtName;
    private EditText edtPhone;
    private EditText edtStreet;
    private EditText edtCP;
    private TextView edtProvince;
    private TextView edtCity;
    private FrameLayout flCity;
    private FrameLayout flProvince;
    private String areaId;
    private String provinceId;
    private String cityId;
    private String addessId;
    private String cityName;
    /**
     * Lets the city frame open its dialog. Any pick in either dialog sets it, and opening the city
     * dialog clears it again.
     */
    private boolean provinceReady = false;
    private Switch swDefault;
    private AreaAddress area;
    private String token;
    private String key;

    private String name;
    private String phone;
    private String address;
    private String postalCode;
    /**
     * Set when the intent carries extras, and makes a save send an update instead of a create.
     */
    private boolean isUpdate=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_direction);
        map = new LinkedHashMap<>();
        mapCities = new LinkedHashMap<>();
        name = "";
        phone = "";
        address = "";
        postalCode = "";

        // Without a stored token the area list is never requested, so the province dialog opens
        // with no entries. The key is also left null.
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        token = preferences.getString("token", null);
        if (token != null) {
            key = preferences.getString("key", null);
            String signs[] = BackendHelper.signCartList(key);
            // The first element of the signing result is passed as the nonce and the second as the
            // signature, matching getAreaList's parameter order.
            getAreaList(signs[1], signs[0], token);
        }
        final Button btnAccept = findViewById(R.id.btn_save_direction);
        btnAccept.setOnClickListener(this);
        edtName = findViewById(R.id.edt_receiver);
        edtPhone = findViewById(R.id.edt_phone);
        edtProvince = findViewById(R.id.edt_province);
        edtCity = findViewById(R.id.edt_city);
        edtStreet = findViewById(R.id.edt_street);
        edtCP = findViewById(R.id.edt_postal_code);
        flProvince = findViewById(R.id.frame_province);
        flProvince.setOnClickListener(this);
        flCity = findViewById(R.id.frame_city);
        flCity.setOnClickListener(this);
        swDefault = findViewById(R.id.switch_address);
        swDefault.setChecked(false);
        //CAmpos que nos vienen dentro del bundle
        String name;
        String phone;
        String street;
        String postalCode;
        String city;
        String province;
        boolean defaultAddress;
        // Edit mode fills the form from the "updateAddress" bundle. It does not set areaId or
        // provinceReady, so the city frame stays inert until a province is picked again.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras().getBundle("updateAddress");
            name = bundle.getString("eName");
            phone = bundle.getString("ePhone");
            city = bundle.getString("eCity");
            cityId=bundle.getString("eCityId");
            street = bundle.getString("eStreet");
            postalCode = bundle.getString("eCp");
            province = bundle.getString("eProvince");
            provinceId=bundle.getString("eProvinceId");
            defaultAddress = bundle.getBoolean("eDefault");
            addessId=bundle.getString("eAddressId");
            edtName.setText(name);
            edtPhone.setText(phone);
            edtCity.setText(city);
            edtStreet.setText(street);
            edtCP.setText(postalCode);
            edtProvince.setText(province);
            swDefault.setChecked(defaultAddress);
            isUpdate=true;
            cityName=city;
        }

    }

    /**
     * Narrows the backend's long code to int and shows the message verifyCode maps it to. An empty
     * message means nothing is shown.
     */
    private void checkCodeBackend(long codeBackEnd) {
        int code = (int) codeBackEnd;
        if (!BackendCode.verifyCode(this, code).equals("")) {
            Toast.makeText(this, BackendCode.verifyCode(this, code), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_province:
                // Only the shown city text is cleared here; cityId keeps its value until a province
                // or a city is picked.
                edtCity.setText("");
                showDialog(new ArrayList<>(map.keySet()), TYPE_PROVINCE);
                break;
            case R.id.frame_city:
                if (provinceReady) {
                    // Builds the list for areaId, the province last picked. Clearing the flag
                    // means a second tap does nothing until another pick in either dialog
                    // succeeds. A dismissed dialog leaves the flag cleared.
                    showDialog(new ArrayList<>(getCities(areaId).keySet()), TYPE_CITY);
                    provinceReady = false;
                }
                break;
            case R.id.btn_save_direction:
                checkFields();
                break;
        }
    }
    //Obtiene las provincias
    private void getAreaList(String signature, String nonce, String token) {
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .areaListRx(signature, nonce, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AreaAddress>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(AreaAddress areaAddress) {
                        // The code is checked on every reply, so its message can show even when
                        // the status does not match and no provinces are loaded.
                        checkCodeBackend(areaAddress.getCode());
                        if (areaAddress.getStatus().equals("SUCCESSS")) {
                            area = areaAddress;
                            // Provinces are filled only for a reply whose status equals the
                            // literal checked above. Until then, map stays empty.
                            getProvinces();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(NewDirectionActivity.this, "Error al obtener las provincias", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    //Obtiene las provincias
    private void getProvinces() {
        // Each top-level area entry becomes one province choice, in the order the backend sent
        // them.
        for (int i = 0; i < area.getData().size(); i++) {
            String name = area.getData().get(i).getName();
            String areaId = area.getData().get(i).getAreaId();
            map.put(name, areaId);
        }
    }
    //Obtiene las ciudades
    private Map<String, String> getCities(String areaId) {
        mapCities.clear();
        for (int j = 0; j < area.getData().size(); j++) {
            if (area.getData().get(j).getAreaId().equals(areaId)) {
                if (area.getData().get(j).getSons() != null) {
                    for (int k = 0; k < area.getData().get(j).getSons().size(); k++) {
                        String name = area.getData().get(j).getSons().get(k).getName();
                        String cityAreaId = area.getData().get(j).getSons().get(k).getAreaId();
                        mapCities.put(name, cityAreaId);
                    }
                } else {
                    String name = area.getData().get(j).getName();
                    String cityAreaId = area.getData().get(j).getAreaId();
                    mapCities.put(name, cityAreaId);
                }

            }
        }
        return mapCities;
    }
    //Muestra el alertdialog
    private void showDialog(List<String> names, final boolean type) {
        final CharSequence[] choices;
        Object[] myObjArray = names.toArray();
        choices = new CharSequence[myObjArray.length];
        for (int i = 0; i < myObjArray.length; i++) {
            choices[i] = myObjArray[i].toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_city);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = choices[which].toString();
                if (type) {
                    edtCity.setText(text);
                    // A name missing from mapCities falls back to the province's id and name, so
                    // cityId is never left null by a city pick.
                    cityId = mapCities.get(text);
                    cityName=text;
                    if(cityId==null) {
                        cityId=provinceId;
                        cityName=edtProvince.getText().toString();
                    }
                } else {
                    edtProvince.setText(text);
                    provinceId = map.get(text);
                    // Picking a province sets areaId, which the next city dialog uses to build its
                    // list, and drops the old province's city.
                    areaId = provinceId;
                    cityId = null;
                    cityName = null;
                }
                provinceReady = true;
            }
        });
        builder.create();
        builder.show();
    }

    private void checkFields() {
        // The backend receives the default flag as the text "1" or "0".
        String defaulted;
        if (swDefault.isChecked())
            defaulted = "1";
        else
            defaulted = "0";
        name = edtName.getText().toString();
        phone = edtPhone.getText().toString();
        address = edtStreet.getText().toString();
        postalCode = edtCP.getText().toString();

        // Empty text or a missing province or city id blocks the save with one toast.
        // Whitespace-only text passes, because the check is for an empty string only.
        if (name.equals("") || phone.equals("") || provinceId==null || cityId ==null || address.equals("") || postalCode.equals(""))
            Toast.makeText(this, getString(R.string.blanck_fields), Toast.LENGTH_SHORT).show();
        else {
               if(isUpdate){
                   // The update signature also covers the address id. The sign and nonce are then
                   // passed in the order that updateAddress declares.
                   String signs[] = BackendHelper.signUpdateAddress(address,addessId,cityId,cityName,defaulted,name,phone,postalCode,provinceId,key);
                   updateAddress(address,addessId,cityId,cityName,defaulted,name,phone,postalCode,provinceId,signs[1],signs[0],token);
               } else {
                   // A create has no address id, so it is signed and sent with the remaining
                   // fields in the same order.
                   String signs[] = BackendHelper.signNewAddress(address,cityId,cityName,defaulted,name,phone,postalCode,provinceId,key);
                   saveAddress(address,cityId,cityName,defaulted,name,phone,postalCode,provinceId,signs[1],signs[0],token);
               }

        }
    }

    /**
     * The parameters shadow the fields of the same names, so the request uses exactly the values
     * checkFields read.
     */
    private void updateAddress(final String address, final String addessId, final String cityId, final String cityName,
                               final String defaulted, final String name, final String phone, final String postalCode,
                               final String provinceId, final String sign, final String nonce,final String token){
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .updateAddressRx(address,addessId,cityId,cityName,defaulted,name,phone,postalCode,provinceId,sign,nonce,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Address>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Address aux) {
                        // The request is built on the io scheduler, and replies reach these
                        // callbacks on the main thread, where the toasts are shown.
                        checkCodeBackend(aux.getCode());
                        // A non-matching status still shows an error toast. The screen still
                        // closes on completion, so the user leaves after a rejected update.
                        if (aux.getStatus().equals("SUCCESSS")) {
                            Toast.makeText(NewDirectionActivity.this, "Dirección actualizada", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NewDirectionActivity.this, "Error al actualizar información", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(NewDirectionActivity.this, "Error al actualizar información", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // The screen closes only when the stream completes, after either toast. An
                        // error leaves it open with its message.
                        finish();
                    }
                });
    }
    /**
     * Mirrors updateAddress, without an address id, and calls the create endpoint.
     */
    private void saveAddress(final String address, final String cityId, final String cityName,
                             final String defaulted, final String name, final String phone, final String postalCode,
                             final String provinceId, final String sign, final String nonce,final String token) {
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .createAddressRx(address,cityId,cityName,defaulted,name,phone,postalCode,provinceId,sign,nonce,token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Address>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Address aux) {
                        checkCodeBackend(aux.getCode());
                        if (aux.getStatus().equals("SUCCESSS")) {
                            Toast.makeText(NewDirectionActivity.this, "Dirección guardada", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NewDirectionActivity.this, "Error al guardar información", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only toasts, so the form keeps its values for another
                        // save.
                        Toast.makeText(NewDirectionActivity.this, "Error al guardar información", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // As with updates, a reply with any status is followed by completion, and
                        // the screen closes.
                        finish();
                    }
                });
    }
}

/*
 * Shows a list of saved addresses as cards, each with a radio button for the chosen row and a
 * delete icon. Binding copies each AddressDatum into the card's text views, and the shared
 * lastSelectedPosition decides which radio is checked. Tapping a radio moves that selection,
 * rebinds every row and opens NewDirectionActivity with the row's fields in a bundle. Tapping
 * delete hands the row's address id to the IAddressAdapter callback. Whole-card taps are forwarded
 * to whatever listener was set through setOnClickListener.
 */
package com.example.alexa.ole.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.model.address.list.AddressDatum;
import com.example.alexa.ole.view.NewDirectionActivity;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> implements View.OnClickListener {

    private List<AddressDatum> myListAddress;
    private View.OnClickListener listener;

    private IAddressAdapter callback;
    private Context context;

    /**
     * Index of the row whose radio is checked; because it starts at 0, the first row shows as
     * checked before any tap.
     */
    private int lastSelectedPosition = 0;

    public AddressAdapter(IAddressAdapter callback, List<AddressDatum> myListAddress, Context context) {
        this.callback = callback;
        this.myListAddress = myListAddress;
        this.context = context;
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_address, viewGroup, false);
        AddressViewHolder addressViewHolder = new AddressViewHolder(view);
        // The adapter itself is the card listener and forwards taps in onClick, so a listener set
        // later through setOnClickListener still reaches cards built before it.
        view.setOnClickListener(this);
        return addressViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder addressViewHolder, int i) {

        addressViewHolder.name.setText(myListAddress.get(i).getMan());
        addressViewHolder.phone.setText(myListAddress.get(i).getPhone());

        // The area is split on single spaces and only its second part is shown, so each area needs
        // at least one space; an area of "A B C" shows "B".
        String[] province = myListAddress.get(i).getArea().split(" ");
        addressViewHolder.area.setText(province[1]);
        addressViewHolder.city.setText(myListAddress.get(i).getCityName());
        addressViewHolder.address.setText(myListAddress.get(i).getAddress());
        // Every bind compares its position with the shared selection, so after
        // notifyDataSetChanged only the selected row stays checked.
        addressViewHolder.radioButton.setChecked(lastSelectedPosition == i);

    }

    @Override
    public int getItemCount() {
        return myListAddress.size();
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

    public class AddressViewHolder extends  RecyclerView.ViewHolder{


        private TextView name, phone, area, city, address;
        private ImageView btnDelete;
        private RadioButton radioButton;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.address_name);
            phone = itemView.findViewById(R.id.address_phone);
            area = itemView.findViewById(R.id.address_area);
            city = itemView.findViewById(R.id.address_city);
            address = itemView.findViewById(R.id.addres);
            btnDelete = itemView.findViewById(R.id.iv_btn_delete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The layout position at tap time picks the item, so the id comes from the row
                    // as currently shown, not from the position it was first bound at.
                    int position = getLayoutPosition();
                    String id = myListAddress.get(position).getAddressId();
                    // Two localized strings from resources go with the id, and the callback
                    // decides what happens; this adapter does not remove the row itself.
                    callback.deleteAddress(context.getString(R.string.delete_addreess), context.getString(R.string.delete), id);


                }
            });

            radioButton = itemView.findViewById(R.id.rdb_card_address);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selection is stored before the rebind so that every row rechecks itself
                    // against the new position. The same index then picks the item whose fields
                    // are copied below.
                    lastSelectedPosition = getAdapterPosition();
                    notifyDataSetChanged();

                    String man = myListAddress.get(lastSelectedPosition).getMan();
                    String phone = myListAddress.get(lastSelectedPosition).getPhone();
                    String cityName = myListAddress.get(lastSelectedPosition).getCityName();
                    String cityId = myListAddress.get(lastSelectedPosition).getCityId();
                    String street = myListAddress.get(lastSelectedPosition).getAddress();
                    String cp = myListAddress.get(lastSelectedPosition).getPostcode();
                    String provinceId = myListAddress.get(lastSelectedPosition).getProvinceId();
                    String province = myListAddress.get(lastSelectedPosition).getProvince();
                    String addressId = myListAddress.get(lastSelectedPosition).getAddressId();



                    // The fields travel as one bundle under "updateAddress", each under its own
                    // key, with "eDefault" always true; the receiving activity must read these
                    // exact keys.
                    Intent intent = new Intent(context, NewDirectionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("eName", man);
                    bundle.putString("ePhone", phone);
                    bundle.putString("eCity", cityName);
                    bundle.putString("eCityId", cityId);
                    bundle.putString("eStreet", street);
                    bundle.putString("eCp", cp);
                    bundle.putString("eProvinceId", provinceId);
                    bundle.putString("eProvince", province);
                    bundle.putString("eAddressId", addressId);
                    bundle.putBoolean("eDefault", true);

                    intent.putExtra("updateAddress", bundle);
                    context.startActivity(intent);

                }
            });


        }
    }
}

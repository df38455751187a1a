/*
 * Lists the goods of an order on its payment detail, one card per item with cover image, localized
 * product name, amount and quantity. Text is formatted during binding, and the cover is loaded
 * asynchronously with Glide, which shows a default icon until the image arrives. The list is read
 * directly on each bind and its size is the item count. No click handling is set up.
 */
package com.example.alexa.ole.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.model.order.get.GoodGet;

import java.util.List;

public class DetailPayAdapter extends RecyclerView.Adapter<DetailPayAdapter.DetailPayViewHolder> {

    private Context context;
    private List<GoodGet>myList;

    public DetailPayAdapter(Context context, List<GoodGet>myList){

        this.context = context;
        this.myList = myList;

    }

    @NonNull
    @Override
    public DetailPayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_detail_pay, parent, false);
        return new DetailPayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailPayViewHolder holder, int position) {



        // The raw SPU name is passed through BackendHelper.getNameInLanguaje before display.
        String name = BackendHelper.getNameInLanguaje(myList.get(position).getSpuName());
        holder.name.setText(name);



        // Euro sign with no space, so an amount of 12.5 shows as "€12.5".
        String price = "€"+myList.get(position).getAmount();
        holder.price.setText(price);

        // Quantity is prefixed with "X", so 3 units display as "X3".
        String uds = "X"+myList.get(position).getNum();
        holder.uds.setText(uds);


        String foto = myList.get(position).getCover();
        // Glide is tied to the adapter's context; the placeholder also covers a recycled card
        // while its new cover loads.
        Glide.with(context)
                .load(foto)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_defalut)

                )
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    public class DetailPayViewHolder extends RecyclerView.ViewHolder{

        private ImageView image;

        private TextView name;

        private TextView price;

        private TextView uds;

        public DetailPayViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_product);


            name = itemView.findViewById(R.id.dtv_name_product);

            price = itemView.findViewById(R.id.dtv_price_product);

            uds = itemView.findViewById(R.id.dtv_uds_product);

        }
    }

}

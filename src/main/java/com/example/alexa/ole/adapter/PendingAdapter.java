/*
 * Lists cart entries, one card per entry with cover image, localized product name, price and
 * units. Values are read straight from the list at bind time, and the cover is fetched with Glide
 * using the ic_layer_ole mipmap as placeholder. No click handling is attached, and the item count
 * is the list size.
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
import com.example.alexa.ole.model.cart.ListC;

import java.util.List;

public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.PendingViewHolder> {

    private Context context;
    private List<ListC> myList;

    public PendingAdapter(Context context, List<ListC>myList){

        this.context = context;
        this.myList = myList;

    }

    @NonNull
    @Override
    public PendingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_pending, parent, false);
        return new PendingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PendingViewHolder holder, int position) {

        // The raw SPU name is localized through BackendHelper.getNameInLanguaje before display.
        String name = BackendHelper.getNameInLanguaje(myList.get(position).getSpuName());
        holder.nameProduct.setText(name);

        // Price has a space after the euro sign, so 4.50 shows as "€ 4.50".
        String price = "€ "+myList.get(position).getPrice();
        holder.priceProduct.setText(price);

        // Units are passed to setText exactly as getNum returns them, with no prefix.
        holder.udsProduct.setText(myList.get(position).getNum());

        // The cover value from the entry goes straight to Glide, which shows the placeholder until
        // loading finishes.
        String foto = myList.get(position).getCover();
        Glide.with(context)
                .load(foto)
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.ic_layer_ole)

                )
                .into(holder.imgProduct);

    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    /**
     * The holder caches the four views so that binding does no lookups.
     */
    public class PendingViewHolder extends RecyclerView.ViewHolder{


        private ImageView imgProduct;

        private TextView nameProduct;

        private TextView priceProduct;

        private TextView udsProduct;

        public PendingViewHolder(@NonNull View itemView) {
            super(itemView);

            imgProduct = itemView.findViewById(R.id.img_card_pending);

            nameProduct = itemView.findViewById(R.id.name_product);

            priceProduct = itemView.findViewById(R.id.price_product);

            udsProduct = itemView.findViewById(R.id.uds_product);

        }
    }
}

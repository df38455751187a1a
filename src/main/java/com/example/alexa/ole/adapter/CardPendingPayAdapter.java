/*
 * Fills cards for the goods of a pending-payment order. Each card shows the name in the current
 * language via BackendHelper, the amount with a euro sign, the quantity prefixed with "x" and the
 * cover image loaded by Glide. A row tap goes to the listener the adapter held when that row was
 * created.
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
import com.example.alexa.ole.model.pendingPay.PendingPayGood;

import java.util.List;

public class CardPendingPayAdapter extends RecyclerView.Adapter<CardPendingPayAdapter.CardPendingPayViewHolder> implements View.OnClickListener {

    private List<PendingPayGood> myList;

    private View.OnClickListener listener;

    private Context context;

    public CardPendingPayAdapter(Context context, List<PendingPayGood> myList) {
        this.context = context;
        this.myList = myList;
    }

    @NonNull
    @Override
    public CardPendingPayViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_pending_pay_card, viewGroup, false);
        CardPendingPayViewHolder cardPendingPayViewHolder = new CardPendingPayViewHolder(view);
        // The row gets the listener value itself rather than the adapter, so setOnClickListener
        // has to be called before rows are created. A listener set afterwards reaches only rows
        // inflated later.
        view.setOnClickListener(listener);
        return cardPendingPayViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CardPendingPayViewHolder cardPendingPayViewHolder, int i) {

        String productName = BackendHelper.getNameInLanguaje(myList.get(i).getSpuName());
        cardPendingPayViewHolder.tvName.setText(productName);

        // No space follows the euro sign here; an amount of 12.5 shows as "€12.5".
        String price = "€" + myList.get(i).getAmount();
        cardPendingPayViewHolder.tvPrice.setText(price);

        // A quantity of 3 shows as "x3".
        String num = "x" + myList.get(i).getNum();
        cardPendingPayViewHolder.tvUds.setText(num);

        String image = myList.get(i).getCover();
        // The placeholder shows until the cover loads, and Glide replaces any earlier request made
        // for this recycled image view.
        Glide.with(context)
                .load(image)
                .apply(new RequestOptions().placeholder(R.drawable.icon_defalut))
                .into(cardPendingPayViewHolder.imgProduct);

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

    public class CardPendingPayViewHolder extends RecyclerView.ViewHolder{

        private TextView tvName, tvPrice, tvUds;
        private ImageView imgProduct;

        public CardPendingPayViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvUds = itemView.findViewById(R.id.tv_uds);
            imgProduct = itemView.findViewById(R.id.img_card_pending_pay);
        }
    }
}

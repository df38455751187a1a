/*
 * Shows a list of coupons, one card each with amount, name, minimum spend and validity start and
 * end. The adapter sets itself as the click listener of every inflated card and forwards clicks to
 * an externally supplied View.OnClickListener, so callers receive the card View, not a position.
 * Because the forward checks the listener at click time, it can be set before or after the cards
 * are created.
 */
package com.example.alexa.ole.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.model.coupon.CouponList;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> implements View.OnClickListener {

    private List<CouponList>dataList;
    private Context context;

    public CouponAdapter(List<CouponList>dataList, Context context){
        this.dataList = dataList;
        this.context = context;

    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        // Registered once per created card rather than per bind, so a recycled card keeps the same
        // single handler.
        view.setOnClickListener(this);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
        //display coupon price
        String price = "€"+dataList.get(position).getAmount();
        holder.price.setText(price);
        //display coupon tittle
        holder.title.setText(dataList.get(position).getCouponName());
        //display minimun price
        String min = "€"+dataList.get(position).getMinLimit();
        holder.min.setText(min);
        //Start text
        holder.start.setText(dataList.get(position).getStartTime());
        //End text
        holder.end.setText(dataList.get(position).getEndTime());

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    //Listener for click effect
    private View.OnClickListener listener;

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener has been set, so clicks before setOnClickListener are dropped.
     */
    @Override
    public void onClick(View v) {
        if (listener != null){
            listener.onClick(v);
        }
    }


    /**
     * Looks up the five text fields once per card so binding only has to set text.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {
        //Coupon Price
        private TextView price;
        //title
        private TextView title;
        //minimum price
        private TextView min;
        //Start text
        private TextView start;
        //End
        private TextView end;

        CouponViewHolder(@NonNull View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.price_coupon);
            title = itemView.findViewById(R.id.title_coupon);
            min = itemView.findViewById(R.id.min_coupon);
            start = itemView.findViewById(R.id.start_coupon);
            end = itemView.findViewById(R.id.end_coupon);

        }
    }

}

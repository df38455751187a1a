/*
 * Shows category detail products as cards with image, localized name, current price and, when it
 * differs, a struck-through original price. The adapter is typed on the generic ViewHolder and
 * casts to InitViewHolder when binding, since creation only ever builds that one holder type. Card
 * clicks go to the adapter, which forwards the card View to an optional external listener.
 */
package com.example.alexa.ole.adapter;

import android.content.Context;
import android.graphics.Paint;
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
import com.example.alexa.ole.model.categoryDetail.DetailListCD;

import java.util.List;

public class InitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<DetailListCD> myLista;
    private Context context;


    public InitAdapter(List<DetailListCD> list, Context context){
        this.myLista = list;
        this.context = context;
    }

    private final static int VISTA1=1;
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recommend, parent, false);
        InitViewHolder initViewHolder = new InitViewHolder(view);
        view.setOnClickListener(this);
        return initViewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only returns InitViewHolder.
        InitViewHolder initViewHolder = (InitViewHolder)holder;

        // Both prices get the same "€ " prefix so that they can be compared as strings below.
        String price = "€ ".concat(myLista.get(position).getPrice());
        String original = "€ ".concat(myLista.get(position).getOriginPrice());

        String name = BackendHelper.getNameInLanguaje(myLista.get(position).getSpuName());
        initViewHolder.nombre.setText(name);

        //Discount represent discount price
        initViewHolder.priceDiscount.setText(price);

        //Conditions to display the corresponding prices
        if(!price.equals(original) && !original.equals("€ 0.00")){
            //Origin price
            initViewHolder.priceOrigin.setVisibility(View.VISIBLE);
            initViewHolder.priceOrigin.setText(original);
            //Line through
            initViewHolder.priceOrigin.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);


        }else{
            //Not displaying Origin price
            initViewHolder.priceOrigin.setVisibility(View.GONE);
        }

        // The image loads asynchronously, with the default icon shown until it arrives.
        Glide.with(context).load(myLista.get(position).getCover())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.icon_defalut))
                .into(initViewHolder.imagen);

    }

    @Override
    public int getItemCount() {
        return myLista.size();
    }

    public class InitViewHolder extends RecyclerView.ViewHolder{

        private ImageView imagen;

        private TextView nombre;

        //Price after discount
        private TextView priceDiscount;

        //Original price
        private TextView priceOrigin;

        //Obtain the ids and relate to the view
        public InitViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.image_recommend);
            nombre = itemView.findViewById(R.id.name_recommend);
            priceDiscount = itemView.findViewById(R.id.price_recommend);
            priceOrigin = itemView.findViewById(R.id.price_origin_init);
        }

    }

    /**
     * Read at click time, so it can be set after the cards exist; while null, clicks are ignored.
     */
    private View.OnClickListener listener;

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null){
            listener.onClick(v);
        }
    }

}

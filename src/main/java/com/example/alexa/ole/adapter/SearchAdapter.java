/*
 * Shows search results as cards with a cover image, a name picked for the device language and a
 * price. Every card routes its clicks through the adapter's onClick, which looks up the registered
 * listener at click time, so setOnClickListener may be called before or after the cards exist.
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
import com.example.alexa.ole.model.search.SearchList;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> implements View.OnClickListener{

    private View.OnClickListener listener;
    private Context context;
    private List<SearchList> myList;

    public SearchAdapter(Context context, List<SearchList> myList) {
        this.context = context;
        this.myList = myList;
    }

    @Override
    @NonNull
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_category_detail, parent, false);
        SearchViewHolder pvh = new SearchViewHolder(view);
        // Uses this adapter as the click target rather than the listener itself, so replacing the
        // listener later still affects cards already created.
        view.setOnClickListener(this);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder searchViewHolder, final int i) {
        // Names stored as "first/second" are split by BackendHelper; for example, "A/B" shows "A"
        // on a Chinese locale and "B" otherwise.
        String spuName = BackendHelper.getNameInLanguaje(myList.get(i).getSpuName());
        searchViewHolder.nombre.setText(spuName);
        searchViewHolder.precio.setText(myList.get(i).getPrice());
        // Glide shows the default icon until the cover image loads.
        Glide.with(context).load(myList.get(i).getCover()).apply(new RequestOptions().placeholder(R.drawable.icon_defalut)).into(searchViewHolder.imagen);
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    /**
     * Ignores clicks when no listener is registered.
     */
    @Override
    public void onClick(View view){
        if(listener != null){
            listener.onClick(view);
        }
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        private ImageView imagen;
        private TextView nombre;
        private TextView precio;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.image_recommend);
            nombre = itemView.findViewById(R.id.name_recommend);
            precio = itemView.findViewById(R.id.price_recommend);
        }
    }
}

/*
 * Fills product cards for a category: the name in the current language via BackendHelper, the
 * price after "€ " and the cover loaded by Glide with a placeholder. Card taps go to the adapter,
 * which forwards them to the listener set through setOnClickListener.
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
import com.example.alexa.ole.model.categoryDetail.DetailListCD;

import java.util.List;

public class CategoryDetailAdapter extends RecyclerView.Adapter<CategoryDetailAdapter.CategoryDetailViewHolder> implements View.OnClickListener {

    private List<DetailListCD> myList;
    private View.OnClickListener listener;
    private Context context;


    public CategoryDetailAdapter(Context context, List<DetailListCD> myList) {
        this.context = context;
        this.myList = myList;
    }

    @NonNull
    @Override
    public CategoryDetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_category_detail, viewGroup, false);
        CategoryDetailViewHolder categoryDetailViewHolder = new CategoryDetailViewHolder(view);
        // Because the adapter itself is the listener, rows created before setOnClickListener still
        // forward taps once a listener is set; with none set, taps are ignored.
        view.setOnClickListener(this);
        return categoryDetailViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryDetailViewHolder categoryDetailViewHolder, int i) {

        String nombre = BackendHelper.getNameInLanguaje(myList.get(i).getSpuName());
        categoryDetailViewHolder.nombre.setText(nombre);

        // A price of 4.5 shows as "€ 4.5".
        String precio = "€ " + myList.get(i).getPrice();
        categoryDetailViewHolder.precio.setText(precio);

        // Glide replaces any earlier load on this recycled image view, and the placeholder shows
        // until the cover arrives.
        Glide.with(context).load(myList.get(i).getCover()).apply(new RequestOptions().placeholder(R.drawable.icon_defalut)).into(categoryDetailViewHolder.imagen);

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

    public class CategoryDetailViewHolder extends RecyclerView.ViewHolder{

        private ImageView imagen;
        private TextView nombre;
        private TextView precio;

        public CategoryDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.image_recommend);
            nombre = itemView.findViewById(R.id.name_recommend);
            precio = itemView.findViewById(R.id.price_recommend);
        }
    }
}

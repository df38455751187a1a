package com.example.alexa.ole.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.model.category.CategoryDatum;

import java.util.List;

/**
 * Home category grid: one cell per top-level category, with an image and the category name.
 * A tap reports the cell's position in the list the adapter was built on.
 */
public class TjAdapter extends RecyclerView.Adapter<TjAdapter.TjViewHolder> {

    private List<CategoryDatum> mlist;
    private Context mcontext;
    private OnItemClickListener mOnItemClickListener;

    public TjAdapter(List<CategoryDatum> list, Context context) {
        this.mlist = list;
        this.mcontext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public TjViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tj, parent, false);
        final TjViewHolder tjViewHolder = new TjViewHolder(view);
        // The listener and the position are read at click time, so a listener set after the
        // cells exist still gets their taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = tjViewHolder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        return tjViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TjViewHolder holder, int position) {
        holder.nombre.setText(BackendHelper.getNameInLanguaje(mlist.get(position).getCategoryName()));
        // The category data carries no image, so every cell shows the placeholder.
        holder.imagen.setImageResource(R.drawable.icon_defalut);
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    public class TjViewHolder extends RecyclerView.ViewHolder {

        private ImageView imagen;
        private TextView nombre;

        public TjViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.item_tj_img);
            nombre = itemView.findViewById(R.id.item_tj_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

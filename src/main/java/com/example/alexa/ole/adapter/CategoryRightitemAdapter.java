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
import com.example.alexa.ole.model.category.CategorySon;

import java.util.List;

/**
 * Grid of one subcategory's own subcategories, with an image and the name in each cell. A tap
 * reports the cell's position in the list the adapter was built on. A subcategory without sons
 * gives a null list, shown as an empty grid.
 */
public class CategoryRightitemAdapter extends RecyclerView.Adapter<CategoryRightitemAdapter.ItemViewHolder> {

    private List<? extends CategorySon> mlist;
    private Context mcontext;
    private OnItemClickListener mOnItemClickListener;

    public CategoryRightitemAdapter(List<? extends CategorySon> list, Context context) {
        this.mlist = list;
        this.mcontext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_right_item, parent, false);
        final ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        // The listener and the position are read at click time, so a listener set after the
        // cells exist still gets their taps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = itemViewHolder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.nombre.setText(BackendHelper.getNameInLanguaje(mlist.get(position).getCategoryName()));
        // The category data carries no image, so every cell shows the placeholder.
        holder.imagen.setImageResource(R.drawable.icon_defalut);
    }

    @Override
    public int getItemCount() {
        return mlist == null ? 0 : mlist.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView imagen;
        private TextView nombre;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.item_right_img);
            nombre = itemView.findViewById(R.id.item_right_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

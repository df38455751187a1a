/*
 * Draws the left-hand category list and highlights one chosen row. The owner sets the chosen index
 * through setSelset, which rebinds all rows, and receives row taps through OnItemClickListener. A
 * tap does not change the selection unless the owner calls setSelset.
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
import com.example.alexa.ole.model.category.CategoryDatum;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

    private List<CategoryDatum> mlist;
    private OnItemClickListener mOnItemClickListener;
    private Context mcontext;

    /**
     * -1 matches no row index, so no row is highlighted until setSelset is called.
     */
    private int isselect = -1;//记录当前选中的position

    public CategoryAdapter(List<CategoryDatum> mlist, Context mcontext) {
        this.mlist = mlist;
        this.mcontext = mcontext;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old row loses its highlight and the new one
     * gains it in one pass.
     */
    public void setSelset(int isselect) {
        this.isselect = isselect;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_left_layout, viewGroup, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {

        myViewHolder.tv_name.setText(mlist.get(position).getCategoryName());
        // The tap listener is attached at bind time only when a listener is already set, so
        // setOnItemClickListener must come before rows are bound for those rows to respond.
        if (mOnItemClickListener != null) {

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position read at tap time gives the row's current index rather
                    // than its bind-time position.
                    int postion = myViewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(myViewHolder.itemView, postion);
                }
            });
        }
        if (isselect == position) {//根据当前的position设置颜色
            myViewHolder.v.setVisibility(View.VISIBLE);
            myViewHolder.tv_name.setTextColor(mcontext.getResources().getColor(R.color.colorPrimaryDark));
            myViewHolder.itemView.setBackgroundResource(R.color.blanck);
        }else{
            // INVISIBLE keeps the indicator's space, so the text sits in the same place on
            // selected and plain rows.
            myViewHolder.v.setVisibility(View.INVISIBLE);
            myViewHolder.tv_name.setTextColor(mcontext.getResources().getColor(R.color.font_3));
            myViewHolder.itemView.setBackgroundResource(R.color.bgf6);
        }

    }

    @Override
    public int getItemCount() {
        if (mlist.size() != 0) {
            return mlist.size();
        }
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        View v;

        public MyViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.left_tvname);
            v = itemView.findViewById(R.id.left_v);
        }

    }
}

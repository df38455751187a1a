/*
 * Renders each top-level category as a title plus a nested three-column grid of its subcategories,
 * each grid driven by its own CategoryRightitemAdapter built during binding. Tapping a subcategory
 * opens CategoryDetailActivity with that subcategory's id and localized name packed in a Bundle.
 * Tapping the whole row is forwarded to an optional OnItemClickListener with the row's layout
 * position. That listener must be set before rows are bound, because binding reads it once per
 * bind.
 */
package com.example.alexa.ole.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.model.category.CategorySon;
import com.example.alexa.ole.view.CategoryDetailActivity;

import java.util.List;

public class CategoryRightAdapter extends RecyclerView.Adapter<CategoryRightAdapter.MyViewHolder>{

    /**
     * Backing list of categories, read on every bind and on every subcategory click; each entry's
     * getSons() feeds one nested grid.
     */
    private List<CategorySon> mlist;
    /**
     * Used to build each grid layout manager and nested adapter, and to start the detail activity.
     */
    private Context mcontext;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Only rows bound after this call get a row click handler, because onBindViewHolder checks the
     * field when it runs.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }


    public CategoryRightAdapter(List<CategorySon> list, Context context){
        this.mlist = list;
        this.mcontext = context;
    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_right_item_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, int position) {

        //Displays the category fractination by categories
        myViewHolder.tv_name.setText(mlist.get(position).getCategoryName());

        //Generate the internal recycler view for each product category
        myViewHolder.rcv.setLayoutManager(new GridLayoutManager(mcontext, 3));
        // A new nested adapter is created on every bind, so a recycled row never keeps the
        // previous category's subcategories.
        CategoryRightitemAdapter adapter = new CategoryRightitemAdapter(mlist.get(position).getSons(), mcontext);

        myViewHolder.rcv.setAdapter(adapter);

        //Define the listener to the inner category
        adapter.setOnItemClickListener(new CategoryRightitemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mcontext, CategoryDetailActivity.class);

                //Get information to send to the list by category
                String id = mlist.get(myViewHolder.getAdapterPosition()).getSons().get(position).getCategoryId();
                String name = BackendHelper.getNameInLanguaje(mlist.get(myViewHolder.getAdapterPosition()).getSons().get(position).getCategoryName());
                //预存一些数据
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("name", name);

                // The receiving activity reads this Bundle under the "categoryDetail" key, with
                // the values stored under "id" and "name".
                intent.putExtra("categoryDetail",bundle );

                //Go to the corresponding category list page
                mcontext.startActivity(intent);
            }
        });

        //响应点击事件，将其抛出
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Layout position reflects where the row is drawn at the moment of the click.
                    int position = myViewHolder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(myViewHolder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        //判断是否为空，返回列表长度
        if(mlist.size() != 0){
            return mlist.size();
        }else{
            return  0;
        }

    }

    /**
     * Each row holds the category title and the grid that hosts the nested subcategory adapter.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        RecyclerView rcv;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.right_item_tvname);
            rcv = itemView.findViewById(R.id.right_item_rcv);

        }
    }

    //响应列表的点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

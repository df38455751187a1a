/*
 * Displays help topics as cards showing only each topic's title. Every created card gets the
 * adapter itself as click listener, which passes the clicked card View to an optional external
 * listener. The receiver must work out which topic was tapped from that View.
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
import com.example.alexa.ole.model.help.ListHelp;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> implements View.OnClickListener {

    private List<ListHelp> myList;
    private Context context;

    public HelpAdapter(List<ListHelp> myList, Context context) {
        this.myList = myList;
        this.context = context;
    }

    @NonNull
    @Override
    public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_help, parent, false);
        HelpViewHolder helpViewHolder = new HelpViewHolder(view);
        // Set at creation time, so each card has exactly one handler no matter how often it is
        // rebound.
        view.setOnClickListener(this);
        return helpViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {

        holder.helpText.setText(myList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }


    //Listener for click effect
    private View.OnClickListener listener;

    /**
     * May be called at any time, since onClick reads the field on each click.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (listener != null){
            listener.onClick(v);
        }
    }

    public class HelpViewHolder extends RecyclerView.ViewHolder{

        private TextView helpText;
        public HelpViewHolder(@NonNull View itemView) {
            super(itemView);
            helpText = itemView.findViewById(R.id.help_tex);

        }
    }


}

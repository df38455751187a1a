/*
 * Lists a user's orders as cards, each showing a status label, creation date, total and a nested
 * list of its goods drawn by CardPendingPayAdapter. For each row, onBindViewHolder picks the
 * status text from the row's flag and the adapter's own flag, and that text decides which of the
 * total, cancel and pay controls appear. Cancel signs the order id with the user key and sends the
 * request through an Rx observable, then calls onUpdateUI(flag) on completion so the owner can
 * reload the list. Pay opens PreparePayActivity with the order id, total, token and key in a
 * bundle.
 */
package com.example.alexa.ole.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.pendingPay.PendingPay;
import com.example.alexa.ole.model.pendingPay.PendingPayGood;
import com.example.alexa.ole.model.pendingPay.PendingPayList;
import com.example.alexa.ole.view.DetailPayActivity;
import com.example.alexa.ole.view.MainActivity;
import com.example.alexa.ole.view.PreparePayActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PendingPayAdapter extends RecyclerView.Adapter<PendingPayAdapter.PendingPayViewHolder> implements View.OnClickListener{

    /**
     * Row click handler; it is copied onto each card view when the holder is created, so only
     * cards created after setOnClickListener carry it.
     */
    private View.OnClickListener listener;
    /**
     * Notified with the adapter's flag after a cancel request completes, so the owning screen can
     * refresh.
     */
    private IPendingPayCallback pedingCallback;
    private Context context;
    private List<PendingPayList> myList;
    /**
     * List filter the adapter was built for; it is passed back to onUpdateUI, and when it is "0"
     * rows with an unmatched status are labelled "Devolucion".
     */
    private String flag;
    /**
     * Session token and user key; the key signs cancel requests, and both are forwarded to the
     * payment screen.
     */
    private String token;
    private String key;

    public PendingPayAdapter(IPendingPayCallback pedingCallback, Context context, List<PendingPayList> myList, String flag, String token, String key) {
        this.pedingCallback = pedingCallback;
        this.context = context;
        this.myList = myList;
        this.flag = flag;
        this.token = token;
        this.key = key;
    }

    @Override
    @NonNull
    public PendingPayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_pending_pay, parent, false);
        PendingPayViewHolder pvh = new PendingPayViewHolder(view);
        // Attaches the external listener itself, not this adapter's onClick, so a later
        // setOnClickListener does not change views already created.
        view.setOnClickListener(listener);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull PendingPayViewHolder pendingPayViewHolder, final int i) {
        // Rebuilds the nested goods list on every bind, replacing the inner adapter from the
        // previous bind.
        pendingPayViewHolder.buildRecycler(myList.get(i).getPendingPayGoods());
        String flagString = myList.get(i).getFlag();
        // An unknown flag is shown as it comes from the backend
        String flagReal = flagString;

        // Maps status codes to labels. For example, a row flag of "2" becomes "Pagado" and falls
        // to the last branch below, so both buttons show. When no code matches and the adapter
        // flag is "0", the label is "Devolucion"; otherwise the raw flag is shown.
        if(flagString.equals("1")){
            flagReal = "Pendiente de pago";
        }else if(flagString.equals("2")){
            flagReal = "Pagado";
        }else if(flagString.equals("3")){
            flagReal = "En camino";
        }else if(flagString.equals("-1")){
            flagReal = "Cancelado";
        }else if(this.flag.equals("0")){
            flagReal = "Devolucion";
        }

        pendingPayViewHolder.tvFlag.setText(flagReal);
        String date = myList.get(i).getCreateTime();
        pendingPayViewHolder.tvDate.setText(date);
        String sum = "Total: €" + myList.get(i).getTotalAmount();

        // Branches on the label rather than the code. Cancelled orders keep the total but lose
        // both buttons, and returns hide the total as well.
        if(flagReal.equals("Cancelado")){
            pendingPayViewHolder.tvSum.setText(sum);
            pendingPayViewHolder.tvSum.setVisibility(View.VISIBLE);
            pendingPayViewHolder.btnCancel.setVisibility(View.GONE);
            pendingPayViewHolder.btnPay.setVisibility(View.GONE);
        }else if(flagReal.equals("Devolucion")){
            pendingPayViewHolder.tvSum.setVisibility(View.GONE);
            pendingPayViewHolder.btnCancel.setVisibility(View.GONE);
            pendingPayViewHolder.btnPay.setVisibility(View.GONE);
        }else{
            pendingPayViewHolder.tvSum.setText(sum);
            pendingPayViewHolder.tvSum.setVisibility(View.VISIBLE);
            pendingPayViewHolder.btnCancel.setVisibility(View.VISIBLE);
            pendingPayViewHolder.btnPay.setVisibility(View.VISIBLE);
            pendingPayViewHolder.btnCancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    String orderId = myList.get(i).getOrderId();
                    // The signer returns the timestamp at index 0 and the signature at index 1;
                    // both go with the same request because the signature covers that timestamp.
                    String[] params = BackendHelper.signCancelPendingPay(orderId, key);
                    String sign = params[1];
                    String time = params[0];
                    cancelOrder(orderId, sign, time, token);
                }
            });
            pendingPayViewHolder.btnPay.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    String orderId = myList.get(i).getOrderId();
                    String totalPay = myList.get(i).getTotalAmount();
                    // Hands the payment screen everything it needs to sign its own requests,
                    // packed in one bundle under "bundle_detail".
                    Intent intent = new Intent(context, PreparePayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    bundle.putString("totalPay", totalPay);
                    bundle.putString("usertoken", token);
                    bundle.putString("userkey", key);
                    intent.putExtra("bundle_detail", bundle);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a card holder for the same
     * position and never moves one order's views to another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Uses the position as the item id.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    /**
     * Forwards to the registered listener and ignores clicks when none is set.
     */
    @Override
    public void onClick(View view){
        if(listener != null){
            listener.onClick(view);
        }
    }

    /**
     * Runs the cancel call on an IO thread and delivers results on the main thread, where the
     * toasts and the refresh callback touch the UI.
     */
    private void cancelOrder(String orderId, String sign, String time, String token){
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        Observable<PendingPay> connect = client.cancelRxPendingPay(orderId, sign, time, token);
        connect.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PendingPay>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(PendingPay value) {
                        // A matching status shows a confirmation; the code is checked either way,
                        // so backend error messages still reach the user.
                        if (value.getStatus().equals("SUCCESSS")) {
                            Toast.makeText(context, "cancelado", Toast.LENGTH_SHORT).show();
                        }
                        checkCodeBackend(value.getCode());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request ends here; RxJava does not call onComplete after
                        // onError, so the list is not refreshed.
                        Toast.makeText(context, "Error en la peticion", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // Refreshes only after the stream finishes without error, so the owner
                        // reloads with the same filter.
                        pedingCallback.onUpdateUI(flag);
                    }
                });
    }

    /**
     * Narrows the backend's long code to int for the lookup; codes BackendCode does not list yield
     * an empty string and show nothing.
     */
    private void checkCodeBackend(long code){
        int backend = (int) code;
        String verifiedCode = BackendCode.verifyCode(context, backend);
        if(!verifiedCode.equals("")){
            Toast.makeText(context, verifiedCode, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a modal dialog that back cannot dismiss. OK opens MainActivity without keeping it in
     * history and finishes the current screen, so context must be an Activity.
     */
    private void showDialog(String mensaje, String titulo){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // Setting Dialog Title
        alertDialog.setTitle(titulo);
        // Setting Dialog Message
        alertDialog.setMessage(mensaje);
        alertDialog.setCancelable(false);
        // Setting Positive "OK" Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent (context, MainActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Holds one order card's views and its own inner goods list.
     */
    public class PendingPayViewHolder extends RecyclerView.ViewHolder {

        private TextView tvFlag;
        private TextView tvDate;
        private TextView tvSum;
        private Button btnCancel;
        private Button btnPay;
        private RecyclerView miRecView;
        /**
         * Inner adapter for the goods of the order bound to this card.
         */
        private CardPendingPayAdapter adapterio;

        public PendingPayViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFlag = itemView.findViewById(R.id.tv_flag);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvSum = itemView.findViewById(R.id.tv_all);
            miRecView = itemView.findViewById(R.id.recycler_pending_pay_card);
            btnCancel = itemView.findViewById(R.id.btn_penging_cancel);
            btnPay = itemView.findViewById(R.id.btn_penging_pay);
        }

        private void buildRecycler(List<PendingPayGood> goods) {
            // Single-column grid; a new inner adapter is created on every call.
            miRecView.setHasFixedSize(true);
            adapterio = new CardPendingPayAdapter(context, goods);
            GridLayoutManager glm = new GridLayoutManager(context, 1);
            miRecView.setLayoutManager(glm);
            adapterio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the outer card's position, not the tapped good's, so any good opens the
                    // whole order's detail. The current activity is then finished, so context must
                    // be an Activity.
                    int pos = getLayoutPosition();
                    Intent intent = new Intent(context, DetailPayActivity.class);
                    intent.putExtra("orderId", myList.get(pos).getOrderId());
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            });
            miRecView.setAdapter(adapterio);
        }
    }
}

/*
 * Shows the user's cart, fetched with a signed request, and keeps a total of the checked items
 * that enables or blocks payment. getCartList loads items into myLista off the main thread. On
 * completion it runs comparator, which merges them into selectedList, the list that holds check
 * states and adjusted quantities. checkManager then syncs the select-all box, and manageTotal sums
 * the checked items against the minimum order. The adapter calls back through ICartCallback to
 * refetch or to copy check changes, and the pay button hands the checked items to PendingActivity.
 */
package com.example.alexa.ole.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.CartAdapter;
import com.example.alexa.ole.adapter.ICartCallback;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.cart.CartData;
import com.example.alexa.ole.model.cart.CartList;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.view.PendingActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CartFragment extends Fragment implements ICartCallback {


    private static final String TAG = "CartFragment";
    private View thisFragment;
    private RecyclerView miRecView;
    private CartAdapter adaptador;
    /**
     * myLista is the list the adapter shows; the same object is kept and refilled in place, so
     * notifyDataSetChanged is enough.
     */
    private List<ListC> myLista;
    /**
     * selectedList outlives a refetch (only onResume empties it), so check states survive a
     * reload.
     */
    private List<ListC> selectedList;
    private TextView total;
    private String userToken;
    private String userKey;
    private String miSign;
    private Button pagar;
    private ImageView placeholder;
    private CheckBox totalCheck;
    private ProgressBar progressBar;
    /**
     * The minimum order amount from the last non-empty response, parsed with Double.valueOf in
     * manageTotal.
     */
    private String minSum;
    /**
     * Each subscription is added here so onDestroyView can cancel requests still in flight.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisFragment = inflater.inflate(R.layout.fragment_cart, container, false);
        //Referenciamos los elementos con la vista
        miRecView = thisFragment.findViewById(R.id.recycler_cart);
        placeholder = thisFragment.findViewById(R.id.placeholder_recycler);
        total = thisFragment.findViewById(R.id.txt_total_cart);
        progressBar = thisFragment.findViewById(R.id.progressBarCart);
        totalCheck = thisFragment.findViewById(R.id.totalCheck);
        pagar = thisFragment.findViewById(R.id.btn_pay);

        //Inicializamos los arrays
        myLista = new ArrayList<>();
        selectedList = new ArrayList<>();

        //Obtenemos los datos del usuario desde el Storage
        SharedPreferences prefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // With no token no request is made, and the empty placeholder stays.
        userToken = prefs.getString("token", null);

        //comprobamos si hay un token
        if (userToken != null) {
            //si hay un usuario guardado recuperamos su id
            userKey = prefs.getString("key", null);

            // Element 0 goes to the tstamp parameter and element 1 to usign.
            String[] sign = BackendHelper.signCartList(userKey);
            miSign = sign[1];

            getCartList(miSign, userToken,sign[0]);
        }

        //desactiva el botón de pagar por defecto
        pagar.setEnabled(false);

        //Detecta el click del boton pagar
        pagar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONArray checkedCarts = new JSONArray();
                List<ListC> listc = new ArrayList<>();

                // Only checked items go on: their cart ids as a JSON array string and the items
                // themselves as a serializable list.
                for (int i =0; i < selectedList.size(); i ++){
                    if (selectedList.get(i).isChecked()){
                        checkedCarts.put(selectedList.get(i).getCartId());
                        listc.add(selectedList.get(i));
                    }
                }

                String carts = checkedCarts.toString();

                //se inicia la activity Pagar
                Intent miIntent = new Intent(getActivity(), PendingActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("listProducts", (Serializable) listc  );
                miIntent.putExtra("bundle", bundle);
                miIntent.putExtra("cartsFrag", carts);
                // The displayed text is sent as is, prefix included, e.g. " €9.44".
                miIntent.putExtra("totalAmount", total.getText().toString());
                startActivity(miIntent);
            }
        });

        /**
         * marca o desmarca todas las card según el check total
         */
        totalCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (totalCheck.isChecked()){
                    for (ListC listC: selectedList){
                        listC.setChecked(true);
                    }
                    // With equal list sizes comparator copies the new check states into myLista
                    // and recomputes the total.
                    listManager("comparator");
                }else{
                    for (ListC listC: selectedList){
                        listC.setChecked(false);
                    }
                    listManager("comparator");
                }
                if (adaptador != null){
                    adaptador.notifyDataSetChanged();
                }
            }
        });

        // myLista was just created and the response is delivered later on the main thread, so this
        // always shows the placeholder; onComplete switches the views.
        if (myLista.isEmpty()) {
            miRecView.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        }else {
            miRecView.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
            construirRecycler();
        }

        return thisFragment;
    }

    //obtiene la lista de productos del carrito
    private void getCartList(String usign, String uToken, String tstamp){
        //mostramos el progressBar
        progressBar.setVisibility(View.VISIBLE);
        // Touches are blocked for the whole activity window until onError, onComplete or
        // onDestroyView clears the flag.
        setVisibleInterface(true);


        // Build a new ServiceGenerator to handle our RX requests.
        // Chain our requests using a flatMap operator.
        ServiceGeneratorRx.createService(IDirectionClient.class)
                .reciveRxCartList(usign,uToken, tstamp)
                .flatMap(new Function<CartList, Observable<CartData>>() {
                    @Override
                    public Observable<CartData> apply(CartList cartList) {
                        // The response is only unwrapped; a single CartData is emitted.
                        return Observable.just(cartList.getData());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CartData>() {


                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(CartData cartData) {
                        // An empty list leaves myLista and minSum as they were; onUpdateUI clears
                        // myLista first so that an empty cart shows as empty.
                        if (!cartData.getListC().isEmpty()){

                            minSum = cartData.getMinOrderAmount();

                            myLista.clear();
                            myLista.addAll(cartData.getListC());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //Si hay algún error con la comunicación
                        Log.w(TAG, "onError: ",  e );

                        progressBar.setVisibility(View.GONE);
                        setVisibleInterface(false);
                    }

                    @Override
                    public void onComplete() {
                        //Cuando ha recibido todos los objetos
                        progressBar.setVisibility(View.GONE);
                        setVisibleInterface(false);

                        // Merging runs before the views are chosen because comparator may replace
                        // myLista's contents.
                        listManager("comparator");

                        if (myLista.isEmpty()) {
                            // The item count goes to the host activity as text, "0" when the cart
                            // is empty.
                            String Sintemas = "0";
                            updateBridge(Sintemas);// pasamos el string al main activity
                            miRecView.setVisibility(View.GONE);
                            placeholder.setVisibility(View.VISIBLE);
                        }else {
                            String temas = String.valueOf(myLista.size());
                            updateBridge(temas);// pasamos el string al main activity
                            miRecView.setVisibility(View.VISIBLE);
                            placeholder.setVisibility(View.GONE);

                            // The first load with items builds the adapter over myLista; later
                            // loads only notify it.
                            if (adaptador != null) {
                                adaptador.notifyDataSetChanged();
                            }else {
                                construirRecycler();
                            }
                        }
                    }
                });
    }

    private void checkCodeBackend(long code) {
        int resCode = (int) code;
        // The toast is shown only when verifyCode maps the code to a non-empty message.
        String codeM = BackendCode.verifyCode(getActivity(), resCode);
        if (!codeM.equals("")) {
            Toast.makeText(getActivity(), BackendCode.verifyCode(getActivity(), resCode), Toast.LENGTH_SHORT).show();
        }
    }





    private void listManager(String tipo){
        // Any value other than "comparator" or "bool" does nothing.
        if (tipo.equals("comparator")){

            comparator();

        }else if (tipo.equals("bool")){
            setBoolean();
        }
    }


    //Copia el estado de los checks de la lista mostrada a la lista seleccionada
    private void setBoolean(){

        // Items are matched by position, so selectedList must be at least as long as myLista.
        for (int i=0; i<myLista.size();i++){

            if (selectedList.get(i).isChecked() != myLista.get(i).isChecked() ){
                selectedList.get(i).setChecked(myLista.get(i).isChecked());
            }
        }
        checkManager();
    }


    //Compara las listas para comprobar si ha habido cambios
    private void comparator(){

        // The case depends on the sizes. When selectedList is empty, it takes the fresh items;
        // these are the same objects as myLista's. When it is larger, items that have gone are
        // removed. When the sizes are equal, quantities and checks are reconciled. When it is
        // smaller but not empty, nothing changes.
        if (selectedList.isEmpty() ){ //si está vacio rellena el array con la lista del check
            selectedList.addAll(myLista);

        }else if (selectedList.size()>myLista.size()) { // si el check esta relleno

                for (int i = 0; i < selectedList.size(); i++) {
                    ListC myTest = selectedList.get(i);
                    Boolean compare = false;

                    for (int a = 0; a < myLista.size(); a++) {

                        // Example: selected [A,B,C] and fresh [A,C] by spuId drops B, and both
                        // lists become [A,C] with the old check states.
                        if (myLista.get(a).getSpuId().equals(myTest.getSpuId())) {
                            compare = true;
                        }
                    }

                    if (!compare) {
                        selectedList.remove(myTest);
                        // remove shifts later items left, and stepping back makes the next pass
                        // visit the item that moved into slot i.
                        i--;
                    }
                }

                myLista.clear();
                myLista.addAll(selectedList);
                checkManager();

        } else if (selectedList.size()==myLista.size()) { //si check y lista están rellenos mismo tamaño

            Integer num1;
            Integer num2;

            for (int i=0; i<myLista.size();i++){

                // Quantities are held as numeric strings and compared as integers.
                num1 = Integer.parseInt(selectedList.get(i).getNum());
                num2 = Integer.parseInt(myLista.get(i).getNum());

                // A checked item moves one step toward the server quantity, e.g. selected 3 and
                // fresh 5 gives 4. An unchecked item takes the server quantity, so that checking it
                // later counts what the cart holds.
                if (!selectedList.get(i).isChecked()) {
                    selectedList.get(i).setNum(myLista.get(i).getNum());
                }
                if (num1 > num2) {

                    if (selectedList.get(i).isChecked()){
                        selectedList.get(i).setNum((num1-1)+"");
                        // After this swap both lists hold the same objects, so later indexes
                        // compare equal and go to the else branch.
                        myLista.clear();
                        myLista.addAll(selectedList);
                        checkManager();
                    }

                }else if (num1 < num2) {

                    if (selectedList.get(i).isChecked()){
                        selectedList.get(i).setNum((num1+1)+"");
                        myLista.clear();
                        myLista.addAll(selectedList);
                        checkManager();
                    }
                }else { //si recibe input de los otro botones, aplica cambios checked

                    // This copies every item's check state, not only the one at index i.
                    for (int a=0; a<myLista.size();a++){
                        if (selectedList.get(a).isChecked()){
                            myLista.get(a).setChecked(true);
                        }else {
                            myLista.get(a).setChecked(false);
                        }
                    }
                    checkManager();
                }
            }

        }
    }



    //marca el check total solo si todos los elementos están marcados
    private void checkManager(){
        // An empty selectedList gives 0 == 0 and ticks the box; manageTotal then finds a zero
        // total and unticks it.
        int m =0;

        for (ListC listC: selectedList){

            if (listC.isChecked()){
                m++;
            }
        }
        if (m == selectedList.size()){
            totalCheck.setChecked(true);

        }else {
            totalCheck.setChecked(false);
        }
        manageTotal(selectedList);
    }

    /**
     * The parameter hides the myLista field; callers pass selectedList. The total is the sum of
     * quantity × price over the checked items.
     */
    private void manageTotal(List<ListC> myLista){

        DecimalFormat df = new DecimalFormat("0.00");
        String result;
        Double base = 0.0;
        Double Bas;
        Integer Cant;
        Double Pre;
        Double min = Double.valueOf(minSum);

        for (ListC listC: myLista){

            if (listC.isChecked()){
                Cant = Integer.valueOf(listC.getNum());
                Pre = Double.valueOf(listC.getPrice());
                Bas = Cant*Pre;

                // Kept to a millionth, so binary noise (6.95 + 2.49 = 9.440000000000001) is
                // neither rounded up a cent nor left just below the minimum.
                base = BigDecimal.valueOf(base + Bas).setScale(6, RoundingMode.HALF_UP).doubleValue();
            }
        }

        // CEILING rounds any leftover fraction up a cent, e.g. 9.441 shows as "9.45".
        df.setRoundingMode(RoundingMode.CEILING);
        result = df.format(base);

        // A zero total, meaning nothing is checked, disables pay and unticks select-all.
        if (base > 0){

            // Example: minSum "15" and a total of 9.44 keep pay grey and disabled, with the
            // min_order text followed by "15".
            if (base<min){
                pagar.setEnabled(false);
                pagar.setBackgroundColor(getResources().getColor(R.color.gray));
                String shortOrder = getString(R.string.min_order)+minSum;
                pagar.setText(shortOrder);
            }else {
                pagar.setEnabled(true);
                pagar.setBackgroundColor(getResources().getColor(R.color.button));
                pagar.setText(getString(R.string.pay));
            }

        }else {
            pagar.setEnabled(false);
            pagar.setBackgroundColor(getResources().getColor(R.color.gray));
            totalCheck.setChecked(false);
        }
        result = " €" + result;
        total.setText(result);
    }


    /**
     * CartCallback interface
     * @see com.example.alexa.ole.adapter.ICartCallback
     */
    @Override
    public void onUpdateUI() {
        // selectedList is kept, so comparator can carry earlier checks and quantities over to the
        // new response.
        myLista.clear();
        String[] sign = BackendHelper.signCartList(userKey);

        getCartList(sign[1], userToken,sign[0]);
    }


    /**
     * ICartCallBack interface
     */
    @Override
    public void checkBoxControl(String control) {
        // The adapter has changed a check on a myLista item; setBoolean copies it into
        // selectedList and recomputes the total.
        listManager("bool");
    }

    //controla los toques en el interface
    private void setVisibleInterface(boolean visible){
        if (visible){
            // FLAG_NOT_TOUCHABLE applies to the whole activity window, not only this fragment, and
            // needs the fragment to be attached.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }




    //Construye el recycler
    private void construirRecycler() {
        miRecView.setHasFixedSize(true);
        //Construimos el adaptador y pasamos los datos al mismo
        adaptador = new CartAdapter(this, myLista,getActivity() , userKey,userToken);

        //Construimos el GridView Manager
        RecyclerView.LayoutManager ILayoutManager = new GridLayoutManager(getActivity(), 1); //vertical
        miRecView.setLayoutManager(ILayoutManager);
        miRecView.setAdapter(adaptador);
    }

    //Para cuando se pasa por este fragmento
    @Override
    public void onResume() {
        super.onResume();
        // Emptying both lists makes the next response start comparator from its empty case, so
        // check states and adjusted quantities are dropped.
        myLista.clear();
        selectedList.clear();

        if (userToken != null) {
            String[] sign = BackendHelper.signCartList(userKey);

            miSign = sign[1];
            getCartList(miSign, userToken,sign[0]);
        }
    }

    /**
     * Answers still on the way are dropped with the views, and no longer hold the screen;
     * onCreateView and onResume ask again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes pending requests but leaves the container usable for later getCartList
        // calls.
        disposables.clear();
        setVisibleInterface(false);
    }


    /**
     * Actualizamos el otro fragmento
     * @param newTitle
     */
    public void updateBridge(String newTitle) {
        if (mListener != null) {
            mListener.onFragmentInteraction(newTitle);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the listener makes updateBridge do nothing after detach.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String newTitle);
    }
}

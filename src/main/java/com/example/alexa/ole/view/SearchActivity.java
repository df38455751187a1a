/*
 * Searches products by name and shows results in a two-column grid, or a placeholder image when
 * there are none. Token and key are read from the "login" preferences at creation. On a search
 * action the query and key are turned into a sign and time by BackendHelper.signSearch, and an
 * RxJava request runs on the IO thread and is observed on the main thread. onNext replaces the
 * contents of myLista, onComplete switches visibility and rebuilds the adapter, and every
 * subscription goes into a CompositeDisposable disposed in onDestroy. Tapping an item opens
 * ProductActivity with that item's fields as extras.
 */
package com.example.alexa.ole.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.SearchAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.search.Search;
import com.example.alexa.ole.model.search.SearchList;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    private EditText searchView;
    private SearchAdapter adaptador;
    /**
     * Shared by the adapter and the click handler; it is cleared and refilled in place, so the
     * same list object is kept.
     */
    private List<SearchList> myLista;

    private RecyclerView miRecView;

    private ImageView placeholder;

    /**
     * Read only when a token exists; otherwise null is passed to signSearch.
     */
    private String key;
    private String token;
    /**
     * Holds each search subscription so all can be dropped together in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only the first page of up to 20 items is requested, and both values are sent as strings.
     */
    private static final String PAGE="1";
    private static final String PAGE_LIMIT="20";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        placeholder = findViewById(R.id.placeholder_recycler_search);
        miRecView = findViewById(R.id.recycler_search);

        //Shared preferences
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        token = preferences.getString("token", null);
        if (token !=null){
            key = preferences.getString("key", null);
        }

        searchView = findViewById(R.id.searchView2);

        myLista = new ArrayList<>();

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts the keyboard's search action or an Enter key-down; an Enter key-up falls
                // through and returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    String productName = searchView.getText().toString();
                    // Index 1 of the result is the sign and index 0 the time.
                    String[] signSearch = BackendHelper.signSearch(productName,key);
                    // The token is passed as read and is null when no login is stored.
                    getListSearch(productName,PAGE,PAGE_LIMIT,signSearch[1],signSearch[0],token);
                    // hide keyboard
                    InputMethodManager hide = (InputMethodManager) getApplication().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    hide.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    // Returning true consumes the event so the editor does not handle it further.
                    return true;
                }
                return false;
            }
        });

        // myLista was just created empty, so at creation this always takes the placeholder branch.
        if (myLista.isEmpty()){
            miRecView.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        }else {
            miRecView.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
            construirRecycler();
        }
    }

    private void checkCodeBackend(long code){
        int codeError = (int) code;
        if (!BackendCode.verifyCode(this,codeError).equals("")){
            Toast.makeText(this,BackendCode.verifyCode(this,codeError),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the input method to show the soft keyboard for the given view; does nothing if the
     * service is unavailable.
     */
    private void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    private void getListSearch(String productName,String page, String limitPage,String sign, String time, String token) {
        //List Search
        ServiceGeneratorRx.createService(IDirectionClient.class).searchRx(productName,page,limitPage,sign,time,token).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Search>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering here lets onDestroy dispose a request that is still running.
                disposables.add(d);
            }

            @Override
            public void onNext(Search search) {
                // Uses the code field of the response body, not the HTTP status; the list is
                // replaced whatever that code is.
                checkCodeBackend(search.getCode());
                myLista.clear();
                myLista.addAll(search.getData().getList());
            }

            @Override
            public void onError(Throwable e) {
                // On error the previous list and views are left unchanged.
                Toast.makeText(SearchActivity.this, "Algo fallo", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                if (myLista.isEmpty()){
                    miRecView.setVisibility(View.GONE);
                    placeholder.setVisibility(View.VISIBLE);
                }else {
                    miRecView.setVisibility(View.VISIBLE);
                    placeholder.setVisibility(View.GONE);
                    // construirRecycler makes a fresh adapter each time, so the notify call below
                    // acts on the adapter just attached.
                    construirRecycler();
                    if (adaptador != null){
                        adaptador.notifyDataSetChanged();
                    }
                }
            }
        });
        //List Search Fin
    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops callbacks from touching views of a destroyed activity.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Builds a new SearchAdapter over myLista on a two-column grid and attaches a click listener
     * that maps the tapped view back to its list index.
     */
    private void construirRecycler(){
        miRecView.setHasFixedSize(true);
        adaptador = new SearchAdapter(this,myLista);
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        miRecView.setLayoutManager(layoutManager);
        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is the index into myLista, from which all five extras are
                // read.
                int position = miRecView.getChildAdapterPosition(v);

                Intent intent = new Intent(SearchActivity.this, ProductActivity.class);

                String spuId = myLista.get(position).getSpuId();
                String cover = myLista.get(position).getCover();
                String nameP = myLista.get(position).getSpuName();
                String priceO = myLista.get(position).getOriginPrice();
                String priceD = myLista.get(position).getPrice();

                intent.putExtra("value",spuId);
                intent.putExtra("cover",cover);
                intent.putExtra("nameP",nameP);
                intent.putExtra("priceO",priceO);
                intent.putExtra("priceD",priceD);
                startActivity(intent);
            }
        });
        miRecView.setAdapter(adaptador);
    }
}

/*
 * Lists the products of one category in a two-column grid and lets the user re-sort them. onCreate
 * reads the category id and name from the "categoryDetail" bundle and starts the first request.
 * construirRecycler binds the adapter to myLista, the single list that every response refills. The
 * options menu re-issues getCategoryDetail with a sort key, and tapping a cell opens
 * ProductActivity with that product's fields. Without extras no request is made and the grid stays
 * empty.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.CategoryDetailAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.cart.ListC;
import com.example.alexa.ole.model.categoryDetail.CategoryDetail;
import com.example.alexa.ole.model.categoryDetail.DetailListCD;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity para listar los detalles especificos que posee cada categoria desde su clase padre
 * hasta levarlo al nivel de producto
 */
public class CategoryDetailActivity extends AppCompatActivity {

    private static final String TAG = "CategoryDetailActivity";
    private RecyclerView miRecView;
    private CategoryDetailAdapter adaptador;
    private String token;
    private String key;

    private List<ListC> cartList;
    private List<DetailListCD> myLista;
    /**
     * These are the sort values sent to reciveCatDetail; the normal order sends the empty string.
     */
    private static final String NORMAL = "";
    private static final String PRICE_ASC = "priceAsc";
    private static final String PRICE_DESC = "priceDesc";
    /**
     * Starts as the empty string and is replaced by the bundle's id. The menu sorts reuse it, so
     * without extras they request with an empty id.
     */
    private String categoryId = NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        cartList = new ArrayList<>();
        SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
        token = shared.getString("token", null);

        if (token != null) {
            key = shared.getString("key", null);
        }

        myLista = new ArrayList<>();
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getBundleExtra("categoryDetail");
            categoryId = bundle.getString("id");
            String name = bundle.getString("name");
            getCategoryDetail(categoryId,NORMAL);
            setTitle(name);
        } else {
            setTitle("Category Detail");
        }
        // This runs after getCategoryDetail has been enqueued. That works because Retrofit
        // delivers the callback later on the main thread, after adaptador has been assigned.
        construirRecycler();
    }

    private void checkCodeBackend(long code){
        int resCode = (int)code;
        if(!BackendCode.verifyCode(this,resCode).equals("")){
            Toast.makeText(this,BackendCode.verifyCode(this,resCode),Toast.LENGTH_SHORT).show();
        }
    }

    private void construirRecycler() {
        miRecView = findViewById(R.id.recycler_category_detail);
        miRecView.setHasFixedSize(true);
        adaptador = new CategoryDetailAdapter(this, myLista);
        GridLayoutManager layout = new GridLayoutManager(this, 2);
        miRecView.setLayoutManager(layout);

        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //obtiene el id de cada celda
                int id = miRecView.getChildAdapterPosition(v);
                // Five string extras carry the tapped product. Their keys (value, cover, nameP,
                // priceO, priceD) must match the keys the receiving screen reads.
                Intent i = new Intent(CategoryDetailActivity.this, ProductActivity.class);
                String valor = myLista.get(id).getSpuId();
                String cover = myLista.get(id).getCover();
                String nameP = myLista.get(id).getSpuName();
                String priceO = myLista.get(id).getOriginPrice();
                String priceD = myLista.get(id).getPrice();

                i.putExtra("value", valor);
                i.putExtra("cover", cover);
                i.putExtra("nameP", nameP);
                i.putExtra("priceO", priceO);
                i.putExtra("priceD", priceD);

                startActivity(i);
            }
        });
        miRecView.setAdapter(adaptador);
    }

    private void getCategoryDetail(String id, final String sort) {

        IDirectionClient service = ServiceGenerator.createService(IDirectionClient.class);
        // The category is fetched in one call with the second argument fixed at "1000"; no further
        // pages are requested.
        Call<CategoryDetail> call = service.reciveCatDetail(id,"1000",sort);
        call.enqueue(new Callback<CategoryDetail>() {
            @Override
            public void onResponse(Call<CategoryDetail> call, Response<CategoryDetail> response) {
                // Retrofit leaves body null for non-2xx responses, so the backend code check only
                // runs when a body was parsed.
                if(response.body() != null){
                    checkCodeBackend(response.body().getCode());
                }
                if(response.isSuccessful()){
                    if(response.body().getStatus().equals("SUCCESSS")){
                        // An empty result leaves the previous products in place. A non-empty one
                        // replaces them entirely, which is how a re-sort swaps the whole grid.
                        if(response.body().getData().getListCD().size() != 0){
                            if(!myLista.isEmpty()){myLista.clear();}
                            myLista.addAll(response.body().getData().getListCD());
                        }
                    }
                } else {
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                }
                // The adapter was built over myLista, which is changed in place here, so it must
                // be notified. This runs on every response, even when nothing changed.
                adaptador.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<CategoryDetail> call, Throwable t) {
                // Failures are only logged; the grid keeps what it showed before.
                Log.w(TAG, "onFailure: ", t);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item issues a new request for the same category with its own sort key.
        // Unmatched items do nothing but still return true.
        switch (item.getItemId()) {
            case R.id.cat_det_normal:
                getCategoryDetail(categoryId, NORMAL);
                break;

            case R.id.cat_det_price_asc:
                getCategoryDetail(categoryId, PRICE_ASC);
                break;

            case R.id.cat_det_price_desc:
                getCategoryDetail(categoryId, PRICE_DESC);
                break;
        }
        return true;
    }
}

package com.example.alexa.ole.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.CategoryAdapter;
import com.example.alexa.ole.adapter.CategoryRightAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.category.Category;
import com.example.alexa.ole.model.category.CategoryDatum;
import com.example.alexa.ole.model.category.CategorySon;
import com.example.alexa.ole.view.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Two-pane category browser: the left list holds top categories, and the right list shows the sons
 * of the selected one.
 */
public class CategoryFragment extends Fragment{

    private View thisFragment;
    private RecyclerView miRecView;
    private RecyclerView rcv_right;
    private CategoryAdapter adaptador;
    private CategoryRightAdapter rightAdapter;
    private ProgressBar progressBar;
    /**
     * Both lists are handed to adapters, so they are only cleared and refilled, never reassigned.
     */
    private List<CategorySon> myLista = new ArrayList<>();
    private List<CategoryDatum> myleft = new ArrayList<>();
    private FrameLayout frameLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisFragment = inflater.inflate(R.layout.fragment_category, container, false);

        //Referenciamos los elementos con la vista

        progressBar = thisFragment.findViewById(R.id.progressBarCat);
        rcv_right = thisFragment.findViewById(R.id.recycler_category_right);

        frameLayout = thisFragment.findViewById(R.id.fr_search_category);

        //Inicializa el listener del framlayout para la búsqueda
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Definir la intencion que abre la búsqueda
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                //Arrancamos la activity
                startActivity(intent);
            }
        });

        miRecView = thisFragment.findViewById(R.id.recycler_category);

        miRecView.setHasFixedSize(true);

        //Construimos el adaptador y pasamos los datos al mismo
        adaptador = new CategoryAdapter(myleft, getActivity());

        //Construimos el GridView Manager
        RecyclerView.LayoutManager ILayoutManager=new GridLayoutManager(getActivity(), 1); //vertical
        miRecView.setLayoutManager(ILayoutManager);
        // Item 0 starts selected, matching the sons loaded into the right list in getCategory.
        adaptador.setSelset(0);
        miRecView.setAdapter(adaptador);

        adaptador.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int position) {
                adaptador.setSelset(position);
                myLista.clear();
                // Null or empty sons leave the right list empty.
                if (myleft.get(position).getSons() != null){
                    if (myleft.get(position).getSons().size()>0){
                        myLista.addAll(myleft.get(position).getSons());
                    }
                }
                // rightAdapter is created further down, before any click can reach this listener.
                rightAdapter.notifyDataSetChanged();

            }
        });

        rcv_right.setHasFixedSize(true);
        ILayoutManager=new LinearLayoutManager(getActivity()); //vertical
        rcv_right.setLayoutManager(ILayoutManager);

        rightAdapter = new CategoryRightAdapter(myLista, getActivity());
        rcv_right.setAdapter(rightAdapter);

        getCategory();

        return thisFragment;
    }



    private void getCategory() {
        //mostramos el progressBar
        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);

        IDirectionClient service = ServiceGenerator.createService(IDirectionClient.class);
        Call<Category> call = service.reciveCategory();

        //asíncrono
        call.enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                // The activity is gone (the fragment was detached): there is no screen to update.
                if (getActivity() == null) {
                    return;
                }

                //comprobación del código de respuesta del Backend
                checkCodeBackend(response.code());

                //cuando el Backend responde ok
                if (response.isSuccessful()) {

                    //Añadimos todas las categorías recibidas a la lista izquierda
                    Category myCategoryList = response.body();

                    // Both lists outlive the view (back to this tab makes it again), so they are emptied first.
                    myleft.clear();
                    myLista.clear();
                    myleft.addAll(myCategoryList.getData());

                    // Loads the first category's sons to match the initial selection of item 0.
                    if (!myleft.isEmpty() && myleft.get(0).getSons() != null){
                        if (myleft.get(0).getSons().size()>0){
                            myLista.addAll(myleft.get(0).getSons());
                        }
                    }
                    rightAdapter.notifyDataSetChanged();


                } else {
                    //si hay error en la respuesta
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                }

                // Touches are re-enabled for both successful and error responses, and onFailure
                // does the same.
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);// Ocultamos el progressBar
                adaptador.notifyDataSetChanged();

            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
                adaptador.notifyDataSetChanged();

            }

        });
    }

    /**
     * Shows a toast only when BackendCode returns a non-empty message for the code.
     */
    private void checkCodeBackend(long code){
        int resCode = (int) code;
        String codeM = BackendCode.verifyCode(getActivity(), resCode);
        if (!codeM.equals("")){
            Toast.makeText(getActivity(),
                    BackendCode.verifyCode(getActivity(), resCode),Toast.LENGTH_SHORT).show();
        }
    }

    /** A load still on the way no longer holds the screen once the view goes; its late answer is left. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setVisibleInterface(false);
    }

    //controla los toques en el interface
    private void setVisibleInterface(boolean visible){
        if (visible){
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}

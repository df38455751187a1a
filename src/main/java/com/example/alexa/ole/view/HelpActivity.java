/*
 * Lists help articles in a one-column RecyclerView, and tapping one opens HelpDetailActivity with
 * that article's id. onCreate reads the token and key that LoginActivity stores in the "login"
 * preferences, signs them with BackendHelper, and requests the list. With no token, nothing is
 * requested and the screen stays empty. The observer fills myList and creates or refreshes the
 * adapter, which shares that same list. The subscription is disposed in onDestroy.
 */
package com.example.alexa.ole.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.adapter.HelpAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.help.Help;
import com.example.alexa.ole.model.help.ListHelp;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity {
    /**
     * Stays null until the first completed load, which is how onComplete decides whether to build
     * or refresh the adapter.
     */
    private HelpAdapter adapter;
    private RecyclerView miRecView;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private List<ListHelp> myList;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        miRecView = findViewById(R.id.recycler_help);
        myList = new ArrayList<>();
        // Uses the preferences file and keys that LoginActivity writes after a successful login.
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        String userToken = sharedPreferences.getString("token", null);
        if (userToken != null) {
            String secretKey = sharedPreferences.getString("key", null);
            // A missing key yields null here, and that null is passed on as it is.
            String[] signs = BackendHelper.signCartList(secretKey);
            // signs[1] is the signature and signs[0] the time.
            buildList(signs[1], signs[0], userToken);
        }
    }

    private void checkCodeBackend(long code) {
        if (!BackendCode.verifyCode(this, (int) code).equals("")){
            Toast.makeText(this, BackendCode.verifyCode(this, (int) code), Toast.LENGTH_SHORT).show();
        }
    }

    private void buildList(String signature, String timestamp, String userToken) {
        // The request runs on the io scheduler and its results come back on the main thread, so
        // the callbacks may touch views and myList.
        ServiceGeneratorRx.createService(IDirectionClient.class).helpRx("0", "20", signature, timestamp, userToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Help>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Help help) {
                        // The backend code is reported before the list is replaced, whatever that
                        // code is.
                        checkCodeBackend(help.getCode());
                        // Clearing and refilling in place keeps the adapter pointing at the
                        // current data.
                        myList.clear();
                        myList.addAll(help.getData().getList());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(HelpActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // The adapter is built once, on the first completion, and later
                        // completions only refresh it. A failed load only shows a toast and
                        // leaves the list as it was.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            buildRecycler();
                        }
                    }
                });
    }

    private void buildRecycler(){
        miRecView.setHasFixedSize(true);
        adapter = new HelpAdapter(myList, this);
        // A span count of 1 gives a single column.
        GridLayoutManager layout = new GridLayoutManager(this, 1);
        miRecView.setLayoutManager(layout);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position indexes myList directly because the adapter was built on
                // the same list.
                int position = miRecView.getChildAdapterPosition(v);
                String aId = myList.get(position).getArticleId();
                Intent intent = new Intent(HelpActivity.this,	HelpDetailActivity.class);
                // The "text" extra carries the article id; HelpDetailActivity reads it back under
                // the same key.
                intent.putExtra("text", aId);
                startActivity(intent);
            }
        });
        miRecView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending request from delivering into a destroyed activity.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}

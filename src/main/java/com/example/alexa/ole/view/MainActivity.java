/*
 * Main screen that swaps four tab fragments from a bottom navigation bar and keeps a count badge
 * on the cart tab. When a saved login token exists, it fetches the cart on a background thread and
 * shows the item count in the badge, or hides the badge when the cart is empty. The fetch runs in
 * onCreate and again in onResume, and the cart fragment can update the badge through
 * onFragmentInteraction. The badge view is created once and then detached or re-attached as
 * needed, and isRemoved records which of those states it is in.
 */
package com.example.alexa.ole.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alexa.ole.R;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGeneratorRx;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.cart.CartData;
import com.example.alexa.ole.model.cart.CartList;
import com.example.alexa.ole.view.fragment.CartFragment;
import com.example.alexa.ole.view.fragment.CategoryFragment;
import com.example.alexa.ole.view.fragment.InitFragment;
import com.example.alexa.ole.view.fragment.ProfileFragment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, CartFragment.OnFragmentInteractionListener {

    private final static String TAG = "MainActivity";

    private BottomNavigationView bottomNavigationView;


    /**
     * The badge layout is inflated once and kept here, so it can be detached and re-attached
     * without inflating it again; text is the counter label inside it.
     */
    private BottomNavigationItemView itemView;
    private View badge;
    private TextView text;
    /**
     * True while the badge is detached from the cart item, so showBadge knows whether it has to
     * add the view back.
     */
    private boolean isRemoved = false;
    /**
     * Holds the cart request subscriptions so they can be cleared when the activity is destroyed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomNavigationView = findViewById(R.id.navigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        itemView = bottomNavigationView.findViewById(R.id.navigation_cart);
        // The view is inflated with attachToRoot false and then added by hand to the cart item,
        // which places it after the item's existing children.
        badge = LayoutInflater.from(this)
                .inflate(R.layout.view_notification_badge, bottomNavigationView, false);
        text = badge.findViewById(R.id.badge_text_view);
        itemView.addView(badge);
        setInitialFragment();
        // Without a stored token no cart is requested and the badge is hidden at once.
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if(token != null) {
            // Element 1 of the result is sent as the signature and element 0 as the time.
            String[] out = BackendHelper.signCartList(preferences.getString("key", null));
            getCartList(out[1], token, out[0]);
        } else  {
            removeBadge();
        }

    }
    /**
     * Re-attaches the badge only when it was removed, so it is never added twice; either way the
     * counter text is updated, for example to "3" for three cart items.
     */
    private void showBadge(String counter)
    {
        if(isRemoved)
        {
            text.setText(counter);
            itemView.addView(badge);
            isRemoved = false;
        } else {
            text.setText(counter);
        }

    }

    private void removeBadge()
    {

        // The badge was added last, so it is taken to be child 2 once the item holds three
        // children; checking the count keeps a second call from removing a different child.
        if(itemView.getChildCount() == 3)
        {
            itemView.removeViewAt(2);
            isRemoved = true;
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Selecting the tab that is already showing sets this to false, so no new fragment is
        // built and the back stack does not grow.
        boolean replace = true;

        Fragment fragmentoActual = getSupportFragmentManager().findFragmentById(R.id.fragment_original);
        Fragment fragment = null;

        switch (item.getItemId()) {
            case R.id.navigation_init:
                if (!(fragmentoActual instanceof InitFragment)) {
                    fragment = new InitFragment();
                } else {
                    replace = false;
                }
                break;
            case R.id.navigation_category:
                if (!(fragmentoActual instanceof CategoryFragment)) {
                    fragment = new CategoryFragment();
                } else {
                    replace = false;
                }
                break;
            case R.id.navigation_cart:
                if (!(fragmentoActual instanceof CartFragment)) {
                    fragment = new CartFragment();
                } else {
                    replace = false;
                }
                break;
            case R.id.navigation_profile:
                if (!(fragmentoActual instanceof ProfileFragment)) {
                    fragment = new ProfileFragment();
                } else {
                    replace = false;
                }
                break;
        }
        if (replace) {
            replaceFragment(fragment);
        }
        // Returning true lets the navigation bar mark the tapped item as selected.
        return true;
    }

    private void setInitialFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new InitFragment();
        // The first fragment is added without a back stack entry, so the back stack is empty on
        // the starting tab.
        ft.add(R.id.fragment_original, fragment);
        ft.commit();
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_original, fragment);
        // Each tab switch goes on the back stack, so Back returns to the previous tab before it
        // counts towards exiting.
        ft.addToBackStack(null);
        ft.commit();


    }
    //Controller exit.
    private Boolean exit = false;

    @Override
    public void onBackPressed() {

        // With entries on the stack, Back pops one; with none, the default handling runs only if
        // Back was already pressed within the last three seconds.
        if(getSupportFragmentManager().getBackStackEntryCount()>0){
            getSupportFragmentManager().popBackStack();
        }
        else if (exit) {
            super.onBackPressed();
        }
        // This check runs even after a fragment was popped, so two presses within three seconds
        // finish the activity from any depth. With nothing to pop, the first press only warns.
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler posts to the looper of the thread that created it, here the main thread,
            // and clears the flag after 3000 ms so a later single press only warns again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }
    }

    private void getCartList(String signature, String token, String time) {
        IDirectionClient client = ServiceGeneratorRx.createService(IDirectionClient.class);
        // flatMap wraps the response's data in a one-item Observable; the request runs on an io
        // thread and the callbacks run on the main thread, where the badge views can be changed.
        client.reciveRxCartList(signature, token, time).flatMap(new Function<CartList, Observable<CartData>>() {
            @Override
            public Observable<CartData> apply(CartList cartList) throws Exception {
                return Observable.just(cartList.getData());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CartData>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Keeping the disposable lets onDestroy stop a request that is still in flight.
                disposables.add(d);
            }

            @Override
            public void onNext(CartData cartData) {
                // An empty list hides the badge; otherwise the list size becomes the badge text.
                if (cartData.getListC().isEmpty()) {
                    removeBadge();
                } else {
                    String numberProducts = String.valueOf(cartData.getListC().size());
                    showBadge(numberProducts);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request is only logged, and the badge keeps whatever it showed before.
                Log.w(TAG, "onError: ", e);
            }

            @Override
            public void onComplete() {

            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes every pending request, so no callback touches the views after
        // destruction.
        disposables.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        // Refreshes the count whenever the screen comes back into view, so changes made elsewhere
        // are reflected in the badge.
        if(token != null) {
            String[] out = BackendHelper.signCartList(preferences.getString("key", null));
            getCartList(out[1], token, out[0]);
        }

    }

    @Override
    public void onFragmentInteraction(String value) {
        // Both "off" and "0" hide the badge, and any other value is shown as the counter text; the
        // value must not be null, since equals is called on it.
        if(value.equals("off")) {
            removeBadge();
        } else if (value.equals("0")){
            removeBadge();
        } else {
            showBadge(value);
        }

    }
}

/*
 * Builds a home screen from three chained asynchronous Retrofit requests. getAd fills the image
 * banner and its response handler calls getCategory, which fills a four-column category grid and
 * then calls getCategoryDetal; the goods that call returns pass through allGoodsList and
 * recommendList into a two-column grid built by construirRecycler. While the chain runs,
 * setVisibleInterface(true) makes the window ignore touches and a progress bar shows.
 * construirRecycler, at the end, or any failure or error branch releases the window, hides the bar
 * and stops the pull-to-refresh spinner. Pull to refresh restarts the chain at getAd.
 */
package com.example.alexa.ole.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.example.alexa.ole.adapter.InitAdapter;
import com.example.alexa.ole.adapter.TjAdapter;
import com.example.alexa.ole.api.BackendCode;
import com.example.alexa.ole.api.BackendHelper;
import com.example.alexa.ole.api.ServiceGenerator;
import com.example.alexa.ole.api.service.IDirectionClient;
import com.example.alexa.ole.model.ad.Ad;
import com.example.alexa.ole.model.ad.AdDatum;
import com.example.alexa.ole.model.category.Category;
import com.example.alexa.ole.model.category.CategoryDatum;
import com.example.alexa.ole.model.category.CategorySon;
import com.example.alexa.ole.model.category.TjBean;
import com.example.alexa.ole.model.categoryDetail.CategoryDetail;
import com.example.alexa.ole.model.categoryDetail.DetailListCD;
import com.example.alexa.ole.util.GlideImageLoader;
import com.example.alexa.ole.view.CategoryDetailActivity;
import com.example.alexa.ole.view.ProductActivity;
import com.example.alexa.ole.view.SearchActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitFragment extends Fragment {
    /**
     * Image addresses handed to the banner, built in the same loop and order as myAds, so banner
     * position i matches myAds.get(i).
     */
    private List<String> mlist = new ArrayList<>();
    private Banner banner;
    private RecyclerView rcv_tj;
    /**
     * List given to TjAdapter; getCategory refills it in place and notifies the adapter, and
     * category clicks read it by position.
     */
    private List<CategoryDatum> tjlist = new ArrayList<>();
    private TjAdapter tjAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View thisFragment;
    private RecyclerView miRecView;
    private InitAdapter adaptador;
    /**
     * Goods shown in the two-column grid; InitAdapter reads it and goods clicks index it. It is
     * created in onCreateView before the first load or any refresh can touch it.
     */
    private List<DetailListCD> recommendList;
    private static final String TAG = InitFragment.class.getSimpleName();
    private static final String TYPE = "index";
    private static final String SHOP_ID = "";
    /**
     * Ads behind the banner; banner clicks read the link id and name of the ad at the clicked
     * position.
     */
    private List<AdDatum> myAds;
    private FrameLayout fl_search;
    private ProgressBar progressBar;
    /**
     * Last goods page received; checkGoodsForRecommend copies it into recommendList.
     */
    private List<DetailListCD> allGoodsList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisFragment = inflater.inflate(R.layout.fragment_init, container, false);
        progressBar = thisFragment.findViewById(R.id.progressBarInit);
        banner = thisFragment.findViewById(R.id.home_banner);
        rcv_tj = thisFragment.findViewById(R.id.home_fg_flrcv);
        fl_search = thisFragment.findViewById(R.id.fr_search_category);
        banner.setImageLoader(new GlideImageLoader());
        //设置banner样式
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(7);
        swipeRefreshLayout = thisFragment.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Empties the list the goods grid reads, and tells the grid, before the whole
                        // chain runs again. checkGoodsForRecommend refills it once the goods arrive.
                        recommendList.clear();
                        if (adaptador != null) {
                            adaptador.notifyDataSetChanged();
                        }
                        getAd(TYPE, SHOP_ID);
                    }
                }
        );

        // Four columns for the category grid.
        rcv_tj.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        // 热推的adapter
        tjAdapter = new TjAdapter(tjlist, getActivity());
        //热推rcv的适配器
        rcv_tj.setAdapter(tjAdapter);
        recommendList = new ArrayList<>();
        myAds = new ArrayList<>();
        // load ad
        getAd(TYPE, SHOP_ID);

        //设置banner图片点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
                // The clicked position indexes myAds directly, which holds because getAd rebuilds
                // mlist from myAds in the same order.
                String myId = myAds.get(position).getLinkId();
                String myName = BackendHelper.getNameInLanguaje(myAds.get(position).getAdName());
                Bundle bundle = new Bundle();
                bundle.putString("id", myId);
                bundle.putString("name", myName);
                // Both values travel in one Bundle under "categoryDetail", the same shape the
                // category grid sends below.
                intent.putExtra("categoryDetail", bundle);
                startActivity(intent);
            }
        });

        // click on a item
        tjAdapter.setOnItemClickListener(new TjAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
                // Same hand-off as the banner, with the id and localized name taken from the
                // category at the clicked position in tjlist.
                String myId = tjlist.get(position).getCategoryId();
                String myName = BackendHelper.getNameInLanguaje(tjlist.get(position).getCategoryName());
                Bundle bundle = new Bundle();
                bundle.putString("id", myId);
                bundle.putString("name", myName);
                intent.putExtra("categoryDetail", bundle);
                startActivity(intent);

            }
        });
        // go to  search activity
        fl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        return thisFragment;
    }

    /**
     * Loads ads of the given type into the banner, then moves on to getCategory once any response
     * arrives, successful or not; only a transport failure ends the chain here.
     */
    private void getAd(final String ad_type, String goods_id) {
        //bloquear las teclas
        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);
        // geeting info

        IDirectionClient client = ServiceGenerator.createService(IDirectionClient.class);
        Call<Ad> call = client.reciveAd(ad_type);
        call.enqueue(new Callback<Ad>() {
            @Override
            public void onResponse(Call<Ad> call, final Response<Ad> response) {
                // The activity is gone (the fragment was detached): there is no screen to update.
                if (getActivity() == null) {
                    return;
                }
                //herror del backend
                if (response.body() != null) {
                    checkCodeBackend(response.body().getCode());
                }
                // Only a successful response with the expected status and at least one ad replaces
                // the banner; otherwise the previous images stay. For example, a refresh whose
                // data list is empty leaves myAds, mlist and the banner as they were.
                if (response.isSuccessful()) {
                    if (response.body().getStatus().equals("SUCCESSS")) {
                        if (response.body().getData().size()!=0){
                            // Clearing both lists together keeps them the same length and order
                            // for banner click lookups.
                            myAds.clear();
                            mlist.clear();
                            Ad ad = response.body();
                            myAds.addAll(ad.getData());
                        for (int i = 0; i < myAds.size(); i++) {
                            mlist.add(myAds.get(i).getImg());
                        }
                        banner.setImages(mlist);
                        banner.start();
                        }
                    }
                } else {
                    // The window is released here, but getCategory below locks it again, so the
                    // chain still continues.
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                    swipeRefreshLayout.setRefreshing(false);
                    setVisibleInterface(false);
                    progressBar.setVisibility(View.GONE);
                }
                //get Category request
                getCategory();
            }

            @Override
            public void onFailure(Call<Ad> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // A transport failure ends the chain: window, progress bar and spinner are
                // released and nothing more is requested.
                swipeRefreshLayout.setRefreshing(false);
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Narrows the code to int, asks BackendCode for a message and shows it in a toast only when
     * that message is non-empty. getAd passes the code from the response body, getCategory the
     * HTTP status code.
     */
    private void checkCodeBackend(long code) {
        int intCode = (int) code;
        if (!BackendCode.verifyCode(getActivity(), intCode).equals("")){
            Toast.makeText(getActivity(), "" + BackendCode.verifyCode(getActivity(), intCode), Toast.LENGTH_SHORT).show();

        }
    }

    private void getTj() {
        //bloquear las teclas
        setVisibleInterface(true);
        // geeting info
        IDirectionClient client = ServiceGenerator.createService(IDirectionClient.class);
        Call<TjBean> call = client.tjList("all", "5");
        call.enqueue(new Callback<TjBean>() {
            @Override
            public void onResponse(Call<TjBean> call, final Response<TjBean> response) {
                if (response.isSuccessful()) {

                }
            }

            @Override
            public void onFailure(Call<TjBean> call, Throwable t) {
            }
        });
    }


    /**
     * Loads the category tree, puts its top level into the category grid, then requests the goods
     * for the lower grid.
     */
    private void getCategory() {
        //bloquear las teclas
        setVisibleInterface(true);
        progressBar.setVisibility(View.VISIBLE);
        // geeting info
        IDirectionClient client = ServiceGenerator.createService(IDirectionClient.class);
        Call<Category> call = client.reciveCategory();
        call.enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, final Response<Category> response) {
                if (getActivity() == null) {
                    return;
                }
                //herror del backend
                checkCodeBackend(response.code());
                if (response.isSuccessful()) {
                    Category category = response.body();
                    //子类清单
                    List<CategorySon> listGrandsons = new ArrayList<>();
                    //先清除历史
                    tjlist.clear();
                    // Replacing instead of appending keeps repeated refreshes from duplicating
                    // categories.
                    tjlist.addAll(response.body().getData());
                    tjAdapter.notifyDataSetChanged();
                    //get douTop的第一个element，head整体对象的第一个元素
                    listGrandsons.addAll(category.getData().get(0).getSons().get(0).getSons());
                    // Continues the chain; the window stays locked until the goods response
                    // arrives.
                    getCategoryDetal();
                } else {
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                    swipeRefreshLayout.setRefreshing(false);
                    setVisibleInterface(false);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Copies every received good into the displayed list without filtering, then rebuilds the
     * grid; for example, 12 goods in allGoodsList give 12 cells.
     */
    private void checkGoodsForRecommend() {
        recommendList.clear();
        recommendList.addAll(allGoodsList);
        construirRecycler();

    }

    /**
     * Enqueues the goods request; the goods reach the screen through the callback, which fills
     * allGoodsList and calls checkGoodsForRecommend.
     */
    private List<DetailListCD> getCategoryDetal() {

        List<DetailListCD> goodslist = new ArrayList<>();
        IDirectionClient client = ServiceGenerator.createService(IDirectionClient.class);
        final Call<CategoryDetail> call = client.reciveCatDetail2("1000","1");
        call.enqueue(new Callback<CategoryDetail>() {
            @Override
            public void onResponse(Call<CategoryDetail> call, final Response<CategoryDetail> response) {
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {

                    // Replaced rather than appended, so each load shows only the newest answer.
                    allGoodsList.clear();
                    allGoodsList.addAll(response.body().getData().getListCD());
                    checkGoodsForRecommend();
                } else {
                    Log.d("Response errorBody", String.valueOf(response.errorBody()));
                    swipeRefreshLayout.setRefreshing(false);
                    setVisibleInterface(false);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<CategoryDetail> call, Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                setVisibleInterface(false);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Algo fallo", Toast.LENGTH_SHORT).show();
            }
        });
        return goodslist;
    }

    /**
     * Runs at the end of each successful load. It finds the goods RecyclerView and gives it a new
     * InitAdapter over recommendList with a two-column grid, then releases the window, hides the
     * progress bar and stops the refresh spinner.
     */
    private void construirRecycler() {

        miRecView = thisFragment.findViewById(R.id.recycler_init);
        miRecView.setHasFixedSize(true);
        adaptador = new InitAdapter(recommendList, getActivity());
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        miRecView.setLayoutManager(manager);
        adaptador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped cell's adapter position indexes recommendList, the list the adapter
                // draws from, so the extras below belong to the tapped good.
                int position = miRecView.getChildAdapterPosition(v);
                Intent intent = new Intent(getActivity(), ProductActivity.class);
                String spuID = recommendList.get(position).getSpuId();
                String cover = recommendList.get(position).getCover();
                String nameP = recommendList.get(position).getSpuName();
                String priceO = recommendList.get(position).getOriginPrice();
                String priceD = recommendList.get(position).getPrice();
                intent.putExtra("value", spuID);
                intent.putExtra("cover", cover);
                intent.putExtra("nameP", nameP);
                intent.putExtra("priceO", priceO);
                intent.putExtra("priceD", priceD);
                // The good's id, cover, name and both prices travel as separate string extras.
                getActivity().startActivity(intent);
            }
        });
        miRecView.setAdapter(adaptador);

        //desclock keyboard
        setVisibleInterface(false);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /** A load still on the way no longer holds the screen once the view goes; its late answer is left. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setVisibleInterface(false);
    }

    /**
     * true sets FLAG_NOT_TOUCHABLE on the host window so touches are ignored; false clears it. It
     * calls getActivity() without a check, which is why each network callback returns early when
     * getActivity() is null before reaching it.
     */
    private void setVisibleInterface(boolean b) {
        if (b) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}

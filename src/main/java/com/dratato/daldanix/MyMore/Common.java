/*
 * Lists questions from the server in a pull-to-refresh RecyclerView and opens an item's detail
 * page on tap. When the view is created, the swipe layout is set up and the base class's
 * onCreateViewRequestData hook calls getData for the first list. A successful response rebuilds
 * the adapter through initRecyclerView. Scrolling to the bottom increments page and calls
 * getMoremDatas, which appends rows, while pulling down resets page to 1 and rebuilds the list.
 * The fields page, lastVisibleItem, commonAdapter and mSwipeLayout are shared by the callbacks.
 */
package com.dratato.daldanix.MyMore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.DensityUtil;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.recyclerview.CommonAdapter;
import ppg.com.yanlibrary.widget.recyclerview.DividerItemDecoration;
import ppg.com.yanlibrary.widget.recyclerview.OnItemClickListener;
import ppg.com.yanlibrary.widget.recyclerview.ViewHolder;

/**
 *
 * 常见问题
 */
public class Common extends LoadingFragment {
    /**
     * Kept as a field because initRecyclerView runs later, inside a network callback, and looks up
     * the RecyclerView from it.
     */
    View root;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeLayout;
    private ArrayList<String> mDatas;
    private CommonAdapter commonAdapter;
    /**
     * The 1-based page index sent as pageNum. It is raised before each load-more request, lowered
     * again when that page comes back empty, and reset to 1 on refresh.
     */
    private int page = 1 ;
    public Common(){
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_recycleview, container, false);
        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        // Set up before any data arrives, so pull-to-refresh works even while the list is still
        // empty.
        initSwipeRefreshLayout();
        return root;
    }

    /**
     * Runs on every successful getData, so each refresh replaces the adapter and layout manager
     * with new ones built from the first page's rows. The scroll listener reads both of these
     * fields.
     */
    private void initRecyclerView(List<JSONObject> jsonObjects) {
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        commonAdapter = new CommonAdapter<JSONObject>(getActivity(), R.layout.fragment_weixin_item, jsonObjects) {
            @Override
            public void convert(ViewHolder holder, JSONObject object) {
                // optString gives an empty string when an item has no "name", so the row shows
                // blank text.
                holder.setText(R.id.name, object.optString("name"));
            }
        };
        commonAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                // Passes the item's "url" as url_id, which HeadlinesContent reads in
                // onLoadingCreateView to choose what to load.
                Intent intent=new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_HEADLINESCONTENT);
                intent.putExtra("title", ((JSONObject)o).optString("name"));
                intent.putExtra("url_id",  ((JSONObject)o).optString("url"));
                startActivityForResult(intent, 1);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                // Returning false leaves long clicks unhandled.
                return false;
            }

        });
        mRecyclerView.setAdapter(commonAdapter);
        mRecyclerView.setOnScrollListener(scrollListener);
        //设置 Item 增加、移除动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //添加分割线
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(
                    getActivity(), LinearLayoutManager.HORIZONTAL));
        }
    }
    /**
     * Position of the last visible row. It stays -1 until the first scroll event, so the load-more
     * check cannot match before then.
     */
    private int lastVisibleItem = -1;

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Load more fires only when scrolling stops on the final item. For example, with 20
            // rows and row 19 visible, 19 == 20 - 1, so page goes from 1 to 2 and the next page is
            // requested. The listener is attached only after commonAdapter is assigned, so it is
            // non-null here.
            if (newState== RecyclerView.SCROLL_STATE_IDLE&&lastVisibleItem == commonAdapter.getItemCount() - 1) {
                mSwipeLayout.setRefreshing(true);
                page++;
                getMoremDatas();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Updated on every scroll step, so the idle check in onScrollStateChanged sees the
            // latest position.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }
    };
    public void initSwipeRefreshLayout(){
        // Offsets the spinner by 20dp, converted to pixels for the current screen density.
        mSwipeLayout.setProgressViewOffset(true, 0,   DensityUtil.dip2px(getActivity(),20));
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setColorSchemeResources(R.color.black0, R.color.yellow1, R.color.black0, R.color.yellow1);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                page = 1;
                // Also rebuilds the adapter, so rows appended by earlier load-more calls are
                // dropped.
                getData();
            }
        });
    }
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getData();
    }
    /**
     * Requests the list with the session id in the URL and the accountId parameter, without paging
     * parameters.
     */
    private void getData(){
        OkHttpUtils.get()
                .url("http://api.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/moreproblem;jsessionid="+ SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))//公用，除登陆以外所有接口必带 用户ID
                .tag(getActivity())
                .build()
                .execute(getActivity(),new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getRet() == 0) {

                            // The list is rebuilt and the spinner stopped only when
                            // loadingContent() returns true.
                            if (loadingContent()) {

                                initRecyclerView(anlyList(response));
                                mSwipeLayout.setRefreshing(false);
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                            // Null-checked because the failure path may run when the swipe layout
                            // has not been set.
                            if (mSwipeLayout != null) {
                                mSwipeLayout.setRefreshing(false);
                            }
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }
    /**
     * Requests page number page at 20 rows per page and appends the result to the existing
     * adapter.
     */
    public void getMoremDatas(){
        OkHttpUtils.get()
                .url("http://api.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/detailedList;jsessionid="+ SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))//公用，除登陆以外所有接口必带 用户ID
                .addParams("pageSize","20")//每页长度
                .addParams("pageNum",""+page)//分页索引
                .tag(getActivity())
                .build()
                .execute(getActivity(),new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getRet() == 0) {
                            JSONArray dataArr = response.getJsonData().optJSONArray("data");
                            // An empty page undoes the increment, so the next bottom scroll asks
                            // for the same page again. For example, if page 3 is empty, page goes
                            // back to 2 and the next attempt requests 3 again.
                            if(dataArr.length()>0){
                                if(commonAdapter!=null){
                                    commonAdapter.setMoreDatas(anlyList(response));
                                }

                            }else {
                                ToastUtil.toast2_bottom(getActivity(), "没有更多了");
                                page--;
                            }
                        } else if(response.getRet() == 2){
                            SessionUtils.clearSession(getActivity());
                            SessionUtils.clearData(getActivity(), "accountId");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, 1);
                            getActivity().finish();
                        }else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                        }
                        // Runs after every branch, so the spinner started by the scroll listener
                        // is always stopped.
                        mSwipeLayout.setRefreshing(false);
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    };
    /**
     * Copies each element of the response's "data" array into a list in the same order.
     * optJSONObject yields null for any element that is not an object, and that null is added as
     * is.
     */
    private List<JSONObject> anlyList(JsonBaseBean response){
        List<JSONObject> list=new ArrayList<>();
        JSONObject data = response.getJsonData();
        JSONArray mdata = data.optJSONArray("data");
        for (int i=0;i<mdata.length();i++){
            list.add(mdata.optJSONObject(i));
        }
        return  list;
    }

}

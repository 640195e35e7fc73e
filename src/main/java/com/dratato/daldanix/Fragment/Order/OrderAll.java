/*
 * Shows the signed-in account's orders as a paged, pull-to-refresh list in which each order's
 * status picks one of three row layouts, and tapping a row opens its detail screen. The first page
 * loads from onCreateViewRequestData; pull-to-refresh, the empty-page retry and a "reflash" event
 * all reset page to 1 and call getmDatas. Scrolling to the last row increments page and calls
 * getMoremDatas. Both requests hit the same endpoint and react alike to the result codes, using
 * the shared page counter to pick which page to fetch. Rows whose orderStatus is "0" are dropped
 * before they reach the adapter.
 */
package com.dratato.daldanix.Fragment.Order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.DensityUtil;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.recyclerview.DividerItemDecoration;
import ppg.com.yanlibrary.widget.recyclerview.MultiItemCommonAdapter;
import ppg.com.yanlibrary.widget.recyclerview.MultiItemTypeSupport;
import ppg.com.yanlibrary.widget.recyclerview.OnItemClickListener;
import ppg.com.yanlibrary.widget.recyclerview.ViewHolder;

public class OrderAll extends LoadingFragment {
    /**
     * Holds the rows parsed from the most recent response; anlyList builds it, so it is never null
     * after any successful request.
     */
    private List<JSONObject> mDatas;

    private MultiItemCommonAdapter multiItemCommonAdapter;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeLayout;
    private PopupWindow popupWindow;
    /**
     * One-based page number sent as pageNum; 1 means the first page of six orders.
     */
    private int page = 1;
    /**
     * Position of the last visible row, refreshed on every scroll so the idle-state check can tell
     * whether the list end is on screen.
     */
    private int lastVisibleItem = -1;
    View root;

    public OrderAll() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration lets reflash receive events; onDestroy unregisters, so the two calls must
        // stay paired.
        EventBus.getDefault().register(this);
        // root must be inflated first because both init methods look up their views through it.
        root = inflater.inflate(R.layout.fragment_recycleview, container, false);
        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        initSwipeRefreshLayout();
        initRecyclerView();

        return root;
    }

    private void initRecyclerView() {
        MultiItemTypeSupport<JSONObject> multiItemTypeSupport = new MultiItemTypeSupport<JSONObject>() {
            @Override
            public int getLayoutId(int itemType) {
                // Maps the view type to a layout: 2 gives item_order_going, 3 gives
                // item_order_ing, and every other value, including 4, gives item_order_ed.
                return itemType == 2 ? R.layout.item_order_going : itemType == 3 ? R.layout.item_order_ing :
                        R.layout.item_order_ed;
            }

            @Override
            public int getItemViewType(int position, JSONObject o) {

                // The status string decides the type, e.g. "2" gives 2, "3" gives 3, and "1" or
                // "5" fall through to 4 and so render with item_order_ed.
                return o.optString("orderStatus").equals("2") ? 2 :
                        o.optString("orderStatus").equals("3") ? 3 : 4;
            }
        };
        multiItemCommonAdapter = new MultiItemCommonAdapter<JSONObject>(getActivity(), mDatas, multiItemTypeSupport) {
            @Override
            public void convert(ViewHolder holder, final JSONObject data) {
                // Branches on the layout chosen above; all three fill the order number, both
                // addresses and "name/phone" for sender and receiver, then add their own extra
                // field.
                switch (holder.getLayoutId()) {
                    case R.layout.item_order_ed:
                        holder.setText(R.id.order_num, data.optString("orderNum"));
                        holder.setText(R.id.order_ing_sendadress, data.optString("originAddress"));
                        holder.setText(R.id.order_ing_getadress, data.optString("destinationAddress"));
                        holder.setText(R.id.order_ing_send, data.optString("originName") + "/" + data.optString
                                ("originPhone"));
                        holder.setText(R.id.order_ing_get, data.optString("destinationName") + "/" + data.optString
                                ("destinationPhone"));
                        // Only the item_order_ed layout shows the time field.
                        holder.setText(R.id.order_ed_time, data.optString("time"));

                        break;


                    case R.layout.item_order_going:
                        holder.setText(R.id.order_num, data.optString("orderNum"));
                        holder.setText(R.id.order_ing_sendadress, data.optString("originAddress"));
                        holder.setText(R.id.order_ing_getadress, data.optString("destinationAddress"));
                        holder.setText(R.id.order_ing_send, data.optString("originName") + "/" + data.optString
                                ("originPhone"));
                        holder.setText(R.id.order_ing_get, data.optString("destinationName") + "/" + data.optString
                                ("destinationPhone"));
                        // Only the item_order_going layout shows the pickup code from takeCode.
                        holder.setText(R.id.tv_getcode, data.optString("takeCode"));

                        break;

                    case R.layout.item_order_ing:


                        holder.setText(R.id.order_num, data.optString("orderNum"));
                        holder.setText(R.id.order_ing_sendadress, data.optString("originAddress"));
                        holder.setText(R.id.order_ing_getadress, data.optString("destinationAddress"));
                        holder.setText(R.id.order_ing_send, data.optString("originName") + "/" + data.optString
                                ("originPhone"));
                        holder.setText(R.id.order_ing_get, data.optString("destinationName") + "/" + data.optString
                                ("destinationPhone"));
                        break;
                }

            }
        };

        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(multiItemCommonAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.HORIZONTAL));
        // Drives load-more paging through scrollListener below.
        mRecyclerView.setOnScrollListener(scrollListener);
        multiItemCommonAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ORDERDETAIL);
                intent.putExtra("title", "订单详情");
                // Passes the tapped order's "id" so the detail screen can load that order; the
                // adapter's own row at position is read rather than the o argument.
                intent.putExtra("id", ((JSONObject) multiItemCommonAdapter.getmDatas(position)).optString("id"));
                startActivityForResult(intent, 1);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                return false;
            }
        });

    }

    public void initSwipeRefreshLayout() {
        // Converts 100dp to pixels for the pull spinner's end offset so it sits at the same
        // physical distance on any screen density.
        mSwipeLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(getActivity(), 100));
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setColorSchemeResources(R.color.black0,
                R.color.yellow1,
                R.color.black0,
                R.color.yellow1);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes a pull reload the list from the first page rather than the
                // last page reached by scrolling.
                page = 1;
                getmDatas();
            }
        });

    }

    @Override
    protected void onEmptyPageClick(View view) {
        super.onEmptyPageClick(view);
        // Retrying from the empty page also starts again at page 1.
        page = 1;
        getmDatas();

    }

    public void getmDatas() {
        // Builds a GET whose URL carries the stored session as a jsessionid path parameter,
        // sending the account id, stored latitude and longitude, orderStatus "0", a page size of 6
        // and the current page; the request is tagged with the host activity.
        OkHttpUtils.get()
                .url("http://app.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/orderStatusList;jsessionid="
                        + SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("orderStatus", "0")
                .addParams("originLatitude", SessionUtils.extractData(getActivity(), "latitude"))
                .addParams("originLongitude", SessionUtils.extractData(getActivity(), "longitude"))
                .addParams("pageSize", "6")
                .addParams("pageNum", page + "")
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        // A failed first-page load switches the fragment to its empty page, where
                        // a tap retries through onEmptyPageClick.
                        emptyPageShow();
                    }

                    @Override
                    public void onResponse(JsonBaseBean response) {

                        // Result 0 is success, 2 means the session is no longer valid, and any
                        // other code shows the server's message.
                        if (response.getRet() == 0) {
                            // An empty data array only triggers a toast; the code below still runs
                            // and hands an empty list to the adapter.
                            if (response.getJsonData().optJSONArray("data").length() <= 0) {
                                ToastUtil.toast2_bottom(getActivity(), "目前没有新的订单,请稍后再看");
                            }
                            // With an adapter in place the new list is handed over through
                            // setmDatas; otherwise the parsed list goes to loadingContent to leave
                            // the loading state.
                            if (multiItemCommonAdapter != null) {
                                mDatas = anlyList(response);
                                multiItemCommonAdapter.setmDatas(mDatas);

                            } else {
                                mDatas = anlyList(response);
                                if (mDatas != null) {
                                    loadingContent();
                                }
                            }
                        } else if (response.getRet() == 2) {

                            // Clears the stored session and account id before opening the login
                            // screen, so the next request does not reuse them, then closes the
                            // host activity.
                            SessionUtils.clearSession(getActivity());
                            SessionUtils.clearData(getActivity(), "accountId");

                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, 1);
                            getActivity().finish();

                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                        }
                        // Stops the spinner shown by a pull or by load-more whichever result code
                        // came back.
                        mSwipeLayout.setRefreshing(false);
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    public void getMoremDatas() {
        OkHttpUtils.get()
                .url("http://app.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/orderStatusList;jsessionid="
                        + SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("orderStatus", "0")
                .addParams("originLatitude", SessionUtils.extractData(getActivity(), "latitude"))
                .addParams("originLongitude", SessionUtils.extractData(getActivity(), "longitude"))
                .addParams("pageSize", "6")
                .addParams("pageNum", page + "")
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        // Undoes the increment made before the request so the next scroll asks for
                        // the same page again.
                        page--;
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(JsonBaseBean response) {

                        if (response.getRet() == 0) {

                            JSONArray array = response.getJsonData().optJSONArray("data");
                            // Non-empty pages go to the adapter through setMoreDatas rather than
                            // setmDatas.
                            if (array.length() > 0) {
                                if (multiItemCommonAdapter != null) {
                                    multiItemCommonAdapter.setMoreDatas(anlyList(response));

                                }
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), "没有更多了");
                                // Rolling page back keeps it on the last page that had data; e.g.
                                // if page 3 comes back empty, page returns to 2 and the next
                                // scroll asks for 3 again.
                                page--;
                            }
                            // mDatas is set to just this response's rows, not the running total
                            // shown by the adapter.
                            mDatas = anlyList(response);
                        } else if (response.getRet() == 2) {

                            SessionUtils.clearSession(getActivity());
                            SessionUtils.clearData(getActivity(), "accountId");

                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, 1);
                            getActivity().finish();

                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                        }

                        mSwipeLayout.setRefreshing(false);
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);


            // Fires only once scrolling has stopped and the last visible position is the final
            // item, e.g. with 6 items lastVisibleItem must be 5.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == multiItemCommonAdapter.getItemCount()) {
                //加载更多
                mSwipeLayout.setRefreshing(true);
                // The page is advanced before the request; getMoremDatas steps it back when the
                // request fails or returns nothing.
                page++;
                getMoremDatas();
            }
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Recorded on every scroll step so onScrollStateChanged sees the final position when
            // the list settles.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }
    };

    /**
     * Copies the response's data array into a new list, keeping every entry whose orderStatus is
     * not "0"; an empty array yields an empty list.
     */
    private List<JSONObject> anlyList(JsonBaseBean baseBean) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = baseBean.getJsonData().optJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            //去掉状态为0的订单
            if (!array.optJSONObject(i).optString("orderStatus").equals("0"))
                list.add(array.optJSONObject(i));
        }
        return list;

    }

    /**
     * Handles events posted with the "reflash" tag; true reloads from page 1 and false is ignored.
     */
    @Subscriber(tag = "reflash")
    private void reflash(boolean isclose) {
        if (isclose) {
            page = 1;
            getmDatas();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The first load of page 1 happens here, once the base fragment is ready to request data.
        getmDatas();
    }

}

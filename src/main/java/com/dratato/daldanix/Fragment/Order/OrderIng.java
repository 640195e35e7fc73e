/*
 * Shows a paged, pull-to-refresh list of orders requested with orderStatus 3, and lets the user
 * submit a take code for each row. The loading base class calls onCreateViewRequestData, which
 * runs getmDatas for the current page. Swipe refresh, the empty-page click and a true "clearView"
 * event reset page to 1 and call getmDatas, which replaces the list. Scrolling to the last row
 * increments page and calls getMoremDatas, which appends to the list. Both request callbacks and
 * the scroll listener share page, mDatas and lastVisibleItem, and EventBus registration lasts from
 * view creation until onDestroy.
 */
package com.dratato.daldanix.Fragment.Order;

import Tools.KeyBoardUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;
import ppg.com.yanlibrary.widget.recyclerview.CommonAdapter;
import ppg.com.yanlibrary.widget.recyclerview.DividerItemDecoration;
import ppg.com.yanlibrary.widget.recyclerview.OnItemClickListener;
import ppg.com.yanlibrary.widget.recyclerview.ViewHolder;

public class OrderIng extends LoadingFragment {
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private CommonAdapter commonAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Backing list for the adapter. It starts null and is replaced by an anlyList result in
     * getmDatas, while getMoremDatas appends through the adapter instead of through this field.
     */
    private List<JSONObject> mDatas;
    /**
     * Page number sent as pageNum, starting at 1. getMoremDatas lowers it again on an error or an
     * empty page, so the next scroll to the bottom asks for the same number.
     */
    private int page = 1;
    /**
     * Index of the last visible row, recorded in onScrolled; -1 means no scroll has been seen yet.
     */
    private int lastVisibleItem = -1;

    public OrderIng() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is needed for the clearView subscriber to receive events, and is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        root = inflater.inflate(R.layout.fragment_recycleview, container, false);
        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        // mSwipeLayout must be found before initSwipeRefreshLayout runs, and root must be inflated
        // before initRecyclerView reads it.
        initSwipeRefreshLayout();
        initRecyclerView();
        return root;
    }


    /**
     * Set in onLoadingCreateView; initRecyclerView looks up the list view through it.
     */
    View root;

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // mDatas may still be null at this point; rows appear once getmDatas calls setmDatas or
        // loadingContent.
        commonAdapter = new CommonAdapter<JSONObject>(getActivity(), R.layout.item_order_ing, mDatas) {
            @Override
            public void convert(ViewHolder holder, final JSONObject data) {
                holder.setText(R.id.order_num, data.optString("orderNum"));
                holder.setText(R.id.order_ing_sendadress, data.optString("originAddress"));
                holder.setText(R.id.order_ing_getadress, data.optString("destinationAddress"));
                holder.setText(R.id.order_ing_send, data.optString("originName") + "/" + data.optString("originPhone"));
                holder.setText(R.id.order_ing_get, data.optString("destinationName") + "/" + data.optString("destinationPhone"));
                // The EditText is captured per bind, so the click reads whatever the user has
                // typed at click time.
                final EditText code = holder.getView(R.id.et_take_code);
                holder.getView(R.id.btn_take_code).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the button is clicked, not when the row was
                        // bound, so it accounts for rows removed since then.
                        takeCode(data.optString("id"), code.getText().toString(), holder.getAdapterPosition());
                    }
                });
            }
        };
        commonAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ORDERDETAIL);
                intent.putExtra("title", "订单详情");
                // The order id comes from the adapter's data at the clicked position and is passed
                // to the detail screen with request code 1.
                intent.putExtra("id", ((JSONObject) commonAdapter.getmDatas(position)).optString("id"));
                startActivityForResult(intent, 1);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                return false;
            }
        });
        mRecyclerView.setAdapter(commonAdapter);
        // scrollListener is a field initializer, so it already exists when this method runs.
        mRecyclerView.setOnScrollListener(scrollListener);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
    }

    /**
     * Posts the order id and the typed code. On ret 0 it shows a confirmation dialog, notifies
     * "orderEd" subscribers and removes the row at postion; any other ret shows the server message
     * as a toast.
     */
    private void takeCode(String id, String takeCode, final int postion) {
        OkHttpUtils
                .post()
                .url("http://app.service.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/takeCode;jsessionid="
                        + SessionUtils.extractSession(getActivity()))
                .addParams("id", id)
                .addParams("takeCode", takeCode)
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.PostTaskCallBack(getActivity(), "验证中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getRet() == 0) {
                            final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                            dialog.setTitleText("验证成功");
                            dialog.setContentText("订单已完成,详情请到「已完成」中查看");
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setConfirmText("知道了");
                            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dialog.dismiss();
                                }
                            });
                            // Posts true under the "orderEd" tag for any subscriber listening for
                            // finished orders.
                            EventBus.getDefault().post(true, "orderEd");
                            dialog.show();
                            // Removing from the list and then calling notifyItemRemoved updates
                            // only that row. For example, removing position 2 of 5 rows leaves 4,
                            // and the rows after it move up by one.
                            commonAdapter.getmDatas().remove(postion);
                            commonAdapter.notifyItemRemoved(postion);
                            KeyBoardUtils.closeKeybordAll(getActivity());
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }


    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loads more only when scrolling stops with the final row visible. For example, with 6
            // rows, lastVisibleItem 5 gives 5 + 1 == 6 == getItemCount.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == commonAdapter.getItemCount()) {
                mSwipeLayout.setRefreshing(true);
                // The page is raised before the request so getMoremDatas sends the next number;
                // its callbacks undo this on failure or an empty page.
                page += 1;
                getMoremDatas();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Refreshed on every scroll step so that onScrollStateChanged compares against the
            // latest last visible row.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }
    };

    @Override
    protected void onEmptyPageClick(View view) {
        super.onEmptyPageClick(view);
        // The page is reset before reloading so the request asks for the first page again.
        page = 1;
        getmDatas();
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getmDatas();
    }

    /**
     * Requests page `page` with pageSize 6, the stored accountId and the stored latitude and
     * longitude. Ret 0 replaces the list, ret 2 sends the user to login, and any other ret shows
     * the message and stops the spinner.
     */
    public void getmDatas() {
        OkHttpUtils
                .get()
                .url("http://app.service.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/orderStatusList;jsessionid="
                        + SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("orderStatus", "3")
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
                        // A failed request shows the empty page, which leads back here through
                        // onEmptyPageClick.
                        emptyPageShow();
                    }

                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getRet() == 0) {
                            JSONArray array = response.getJsonData().optJSONArray("data");
                            // For an empty array, anlyList returns an empty non-null list. The
                            // adapter receives it only when loadingContent returns true, and the
                            // no-more-data toast is shown either way.
                            if (array.length() <= 0) {
                                mDatas = anlyList(response);
                                if (mDatas != null) {
                                    if (loadingContent()) {
                                        commonAdapter.setmDatas(mDatas);
                                        mSwipeLayout.setRefreshing(false);
                                    }
                                }
                                ToastUtil.toast2_bottom(getActivity(), "没有更多数据");
                            } else {
                                // Once the view exists, the adapter is present and the new page
                                // replaces its data; otherwise the list is stored and
                                // loadingContent decides whether to stop the spinner.
                                if (commonAdapter != null) {
                                    mDatas.clear();
                                    mDatas = anlyList(response);
                                    commonAdapter.setmDatas(mDatas);
                                    mSwipeLayout.setRefreshing(false);
                                } else {
                                    mDatas = anlyList(response);
                                    if (loadingContent()) {
                                        mSwipeLayout.setRefreshing(false);
                                    }
                                }
                            }
                        } else if (response.getRet() == 2) {
                            SessionUtils.clearSession(getActivity());
                            SessionUtils.clearData(getActivity(), "accountId");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, 1);
                            getActivity().finish();
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                            if (mSwipeLayout != null)
                                mSwipeLayout.setRefreshing(false);
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }


    public void getMoremDatas() {
        OkHttpUtils
                .get()
                .url("http://app.service.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/orderStatusList;jsessionid="
                        + SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("orderStatus", "3")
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
                        // Rolls back the increment made by the scroll listener. For example, if
                        // the request for page 3 fails, page returns to 2 and the next scroll asks
                        // for 3 again.
                        page -= 1;
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getRet() == 0) {
                            JSONArray array = response.getJsonData().optJSONArray("data");
                            if (array.length() > 0) {
                                if (commonAdapter != null) {
                                    // Appends the parsed rows after the existing ones instead of
                                    // replacing them.
                                    commonAdapter.setMoreDatas(anlyList(response));
                                }
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), "没有更多了");
                                // An empty page also rolls back, so later scrolls keep requesting
                                // the page after the last non-empty one.
                                page -= 1;
                            }
                        } else if (response.getRet() == 2) {
                            SessionUtils.clearSession(getActivity());
                            SessionUtils.clearData(getActivity(), "accountId");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, 1);
                            getActivity().finish();
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                        }
                        // Placed after every ret branch, so the spinner stops on each response,
                        // whether or not data was added.
                        mSwipeLayout.setRefreshing(false);
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    public void initSwipeRefreshLayout() {
        // The spinner is allowed to travel from 0 to 100dp, converted to pixels for this device.
        mSwipeLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(getActivity(), 100));
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setColorSchemeResources(R.color.black0, R.color.yellow1, R.color.black0, R.color.yellow1);
        //    绑定监听
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling to refresh restarts from page 1 and replaces the list.
                page = 1;
                getmDatas();
            }
        });
    }

    /**
     * Turns the response's "data" array into a list of JSONObject in the same order. optJSONObject
     * yields null for entries that are not objects, and an empty array gives an empty list.
     */
    private List<JSONObject> anlyList(JsonBaseBean baseBean) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = baseBean.getJsonData().optJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /**
     * Reloads page 1 when the "clearView" event carries true; a false value is ignored.
     */
    @Subscriber(tag = "clearView")
    private void clearView(boolean isclose) {
        if (isclose) {
            page = 1;
            getmDatas();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onLoadingCreateView so the bus no longer delivers to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Lists open delivery orders in a paged RecyclerView and lets the driver grab one. Each fetch is a
 * GET that carries the stored account id, latitude and longitude, order status 1 and a page size
 * of 10. The reply's "data" array is parsed into JSONObject rows, which an anonymous CommonAdapter
 * binds. The shared page counter ties the flows together: pull-to-refresh, the empty page and a
 * successful grab reset it to 1 and replace the list, while scrolling to the end increments it and
 * appends. A server code of 2 clears the stored session and sends the user to login.
 */
package com.dratato.daldanix.Fragment.StealGoods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dratato.daldanix.Activity.BaseActivity;
import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.DensityUtil;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.OnClickEvent;
import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;
import ppg.com.yanlibrary.widget.recyclerview.CommonAdapter;
import ppg.com.yanlibrary.widget.recyclerview.DividerItemDecoration;
import ppg.com.yanlibrary.widget.recyclerview.ViewHolder;

public class StealGoods extends LoadingFragment {

    private View root;
    private SwipeRefreshLayout mSwipeLayout;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private CommonAdapter commonAdapter;
    /**
     * Rows shown by the adapter, one JSON object per order; a first-page load replaces this
     * reference with a fresh list and hands it to the adapter through setmDatas.
     */
    private List<JSONObject> mDatas = new ArrayList<>();
    /**
     * One-based page number sent as pageNum; each page holds up to 10 orders, so after pages 1 and
     * 2 the list holds at most 20 rows.
     */
    private int page = 1;
    /**
     * Adapter position of the last visible row, refreshed on every scroll event; -1 until the
     * first scroll.
     */
    private int lastVisibleItem = -1;
    private String _id;
    /**
     * Together with _id, records the order whose grab button was last tapped.
     */
    private int _position;

    public StealGoods() {
        super(false);
    }


    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((BaseActivity)getActivity()).getTopBar().getTopBarTitle().setText("抢单");
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        root=inflater.inflate(R.layout.fragment_steal_goods,container,false);

        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        // The swipe layout must be looked up before initSwipeRefreshLayout runs, because that
        // method configures mSwipeLayout directly.
        initSwipeRefreshLayout();
        initRecyclerView();


        return root;
    }

    private void initRecyclerView() {


        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycielerview_stealgoods);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Each row shows the order's fields as the server sent them, plus a distance computed
        // locally from the device to the order's origin.
        commonAdapter = new CommonAdapter<JSONObject>(getActivity(), R.layout.item_stealgoods, mDatas) {
            @Override
            public void convert(final ViewHolder holder, final JSONObject jsonObject) {

                holder.setText(R.id.originAddress, jsonObject.optString("originAddress"));
                holder.setText(R.id.destinationAddress, jsonObject.optString("destinationAddress"));
                holder.setText(R.id.vehicleType, jsonObject.optString("vehicleType"));
                holder.setText(R.id.remarks, jsonObject.optString("remarks"));
                holder.setText(R.id.tv_money, jsonObject.optString("money"));
                holder.setText(R.id.tv_distance2, jsonObject.optString("distance"));
                // tv_distance2 shows the server's own distance string, while tv_distance shows the
                // value from setDistance, which is blank when either location is missing.
                holder.setText(R.id.tv_distance, setDistance(jsonObject.optString("originLatitude"), jsonObject.optString("originLongitude")));
                holder.setText(R.id.tv_buy_time, jsonObject.optString("time"));
                holder.getView(R.id.bt_steal).setOnClickListener(new OnClickEvent() {
                    @Override
                    public void singleClick(View v) {
                        _id = jsonObject.optString("id");
                        // The position is read when the button is tapped rather than when the row
                        // is bound, so it reflects the row's current place if the list has changed
                        // since binding.
                        _position = holder.getAdapterPosition();
                        goSteal(jsonObject.optString("id"), holder.getAdapterPosition());

                    }
                });

                holder.getView(R.id.bt_stealLbs).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });


            }


        };
        mRecyclerView.setAdapter(commonAdapter);
        // Load-more paging is driven by scrollListener below.
        mRecyclerView.setOnScrollListener(scrollListener);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.HORIZONTAL));
    }

    @Override
    protected void onEmptyPageClick(View view) {
        super.onEmptyPageClick(view);
        // Restart from the first page so the reload replaces the list instead of appending to it.
        page = 1;
        getmDatas();

    }

    /**
     * Computes the straight-line distance in kilometres between the stored device location and the
     * order origin. If any of the four coordinates is empty, it returns an empty string. Otherwise
     * AMapUtils returns metres, which are divided by 1000 and formatted to two decimals: 1234.5 m
     * becomes 1.2345 km, shown as "1.23".
     */
    private String setDistance(String originLatitude, String originLongitude) {
        String distance = "";
        if (SessionUtils.extractData(getActivity(), "latitude").equals("") || SessionUtils.extractData(getActivity(), "longitude").equals("") || originLatitude.equals("") || originLongitude.equals("")) {
            distance = "";
        } else {
            LatLng latLng1 = new LatLng(Double.valueOf(SessionUtils.extractData(getActivity(), "latitude")), Double.valueOf(SessionUtils.extractData(getActivity(), "longitude")), true);
            LatLng latLng2 = new LatLng(Double.valueOf(originLatitude), Double.valueOf(originLongitude), true);
            DecimalFormat format = new DecimalFormat("0.00");
            distance = format.format(AMapUtils.calculateLineDistance(latLng1, latLng2) / 1000);
        }
        return distance;
    }

    /**
     * Triggers load-more when scrolling stops with the final row visible.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 当不滚动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 最后一个可见的Item是列表末尾时加载更多
                if (lastVisibleItem+1 == commonAdapter.getItemCount()) {
                    // Example: with 10 rows loaded and last visible position 9, 9 + 1 == 10, so
                    // the spinner is shown and page 2 is requested. The counter is incremented
                    // before the request, and getMoremDatas steps it back if nothing arrives.
                    mSwipeLayout.setRefreshing(true);
                    page++;
                    getMoremDatas();

                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Cached here because onScrollStateChanged needs this position when the scroll
            // settles.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }
    };


    //获取第一次数据
    public void getmDatas() {
        // Fetches the page named by page and replaces the whole list with it; the refresh,
        // empty-page and grab paths set page to 1 first.
        OkHttpUtils
                .get()
                .url("http://app.example/Api/index/secret/API_SECRET/Platform/ios/action/order;jsessionid="+SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("orderStatus", "1")
                .addParams("originLatitude", SessionUtils.extractData(getActivity(), "latitude"))
                .addParams("originLongitude", SessionUtils.extractData(getActivity(), "longitude"))
                .addParams("pageSize", "10")
                .addParams("pageNum", page + "")
                .tag(getActivity())
                .build()
                .execute(getActivity(),
                        new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                            @Override
                            public void onError(Call call, Exception e) {
                                super.onError(call, e);
                                // A failed load shows the empty page, and clicking that page
                                // retries from page 1.
                                emptyPageShow();
                            }

                            @Override
                            public void onResponse(JsonBaseBean response) {
                                if (response.getRet() == 0) {
                                    // An empty result only shows a notice; the code below still
                                    // runs and empties the list.
                                    if (response.getJsonData().optJSONArray("data").length() <= 0) {
                                        ToastUtil.toast2_bottom(getActivity(), "没有您的车型对应的订单,请稍后再看");
                                    }


                                    // When the adapter exists, the new rows are pushed into it;
                                    // otherwise they are kept in mDatas and the spinner stops only
                                    // if loadingContent returns true.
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

                                } else if (response.getRet() == 2) {
                                    // Code 2 is handled as an expired login: the session and the
                                    // stored account id, phone and login status are cleared, the
                                    // login screen is started and the current activity is
                                    // finished.
                                    SessionUtils.clearSession(getActivity());
                                    SessionUtils.clearData(getActivity(), "accountId");
                                    SessionUtils.clearData(getActivity(), "phone");
                                    SessionUtils.clearData(getActivity(), "login_status");
                                    Intent i = new Intent(getActivity(), LoginActivity.class);
                                    startActivityForResult(i, 1);
                                    ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                                    getActivity().finish();

                                } else {
                                    ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                                    mSwipeLayout.setRefreshing(false);
                                }


                            }
                        }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    //按条件获取更多数据
    public void getMoremDatas() {
        // Requests the page the scroll listener has just incremented to, and appends its rows to
        // the adapter.
        OkHttpUtils
                .get()
                .url("http://app.example/Api/index/secret/API_SECRET/Platform/ios/action/order;jsessionid="+SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("orderStatus", "1")
                .addParams("originLatitude", SessionUtils.extractData(getActivity(), "latitude"))
                .addParams("originLongitude", SessionUtils.extractData(getActivity(), "longitude"))
                .addParams("pageSize", "10")
                .addParams("pageNum", page + "")
                .tag(getActivity())
                .build()
                .execute(getActivity(),
                        new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                            @Override
                            public void onError(Call call, Exception e) {
                                super.onError(call, e);
                                // Undo the increment so the next load-more asks for the same page
                                // again.
                                page--;
                                mSwipeLayout.setRefreshing(false);
                            }

                            @Override
                            public void onResponse(JsonBaseBean response) {

                                if (response.getRet() == 0) {
                                    JSONArray jsonArray = response.getJsonData().optJSONArray("data");
                                    if(jsonArray.length()>0){
                                        if (commonAdapter!=null)  commonAdapter.setMoreDatas(anlyList(response));
                                    }else {
                                        ToastUtil.toast2_bottom(getActivity(),"没有更多了");
                                        // No rows means the end of the list was reached; stepping
                                        // page back makes the next scroll to the end ask for the
                                        // same page number again rather than skipping past it.
                                        page--;
                                    }



                                } else if (response.getRet() == 2) {
                                    // Same expired-login handling as in getmDatas, but only the
                                    // session and account id are cleared here.
                                    SessionUtils.clearSession(getActivity());
                                    SessionUtils.clearData(getActivity(), "accountId");
                                    Intent i = new Intent(getActivity(), LoginActivity.class);
                                    startActivityForResult(i, 1);
                                    ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                                    getActivity().finish();

                                } else {
                                    ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                                }

                                // Runs after every server reply, so the spinner shown by the
                                // scroll listener always stops; onError stops it separately.
                                mSwipeLayout.setRefreshing(false);
                            }
                        }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    // 初始化和设置下拉刷新view
    public void initSwipeRefreshLayout() {
        // The progress circle starts at the top and can be pulled down to 100 dp, converted to
        // pixels for the screen density.
        mSwipeLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(getActivity(), 100));
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setColorSchemeResources(R.color.black0, R.color.yellow1, R.color.black0, R.color.yellow1);


        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from page 1.
                page = 1;
                getmDatas();
            }
        });
    }

    /**
     * 解析listitem
     */
    private List<JSONObject> anlyList(JsonBaseBean response) {

        // Copies each entry of the reply's "data" array into a new list; with org.json, an entry
        // that is not an object is added as null.
        List<JSONObject> tempList = new ArrayList<>();

        JSONArray jsonArray = response.getJsonData().optJSONArray("data");
        int size = jsonArray.length();

        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            tempList.add(jsonObject);
        }

        return tempList;
    }

    /**
     * Posts a grab request for the order id, sending the stored account id as both
     * receiveAccountId and accountId. On code 0, a dialog offers to open the order detail screen,
     * true is posted on EventBus under the tag "reflash", and page 1 is reloaded. Any other code
     * only shows the server message.
     */
    private void goSteal(final String id, final int position) {
        OkHttpUtils
                .post()
                .url("http://app.example/Api/index/secret/API_SECRET/Platform/ios/action/grabOrder;jsessionid="+SessionUtils.extractSession(getActivity()))
                .addParams("receiveAccountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("id", id)
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.PostTaskCallBack(getActivity(), "提交中") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getRet() == 0) {

                            final SweetAlertDialog dialog=new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
                            dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.backgroud_theme));
                            dialog.setTitleText("抢单成功");
                            dialog.setContentText("您可以查看订单详情与客户联系协商配送事宜,或者到「订单」中查看");
                            dialog.setConfirmText("查看订单");
                            dialog.setCanceledOnTouchOutside(true);

                            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Opens the order detail fragment in DetailActivity for the
                                    // grabbed order's id.
                                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                                    intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ORDERDETAIL);
                                    intent.putExtra("title", "订单详情");
                                    intent.putExtra("id", id);
                                    startActivityForResult(intent, 1);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            // Posted as soon as the dialog is shown, without waiting for the
                            // user's choice.
                            EventBus.getDefault().post(true,"reflash");

                            // Reset before reloading so the refreshed list starts from the first
                            // page even if several pages were loaded.
                            page = 1;
                            getmDatas();
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                        }

                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onLoadingCreateView.
        EventBus.getDefault().unregister(this);
        loadingContent();
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // Starts the first request when the loading fragment asks for data after creating its
        // view; page holds its initial value of 1 unless something has already changed it.
        getmDatas();
        loadingContent();
    }
}

/*
 * Shows a pull-to-refresh, endlessly scrolling list of orders fetched from a paged server endpoint
 * with orderStatus "2", six rows per page. The first load, a swipe, a tap on the empty page and a
 * true "reflash" event all reset page to 1 and call getmDatas, which replaces the adapter's rows.
 * Reaching the last row while idle bumps page and calls getMoremDatas, which appends. Both
 * requests share page, mDatas, the adapter and the swipe spinner, and both send the user to login
 * when the server answers ret 2. Tapping a row opens the order detail screen for that row's id.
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
import ppg.com.yanlibrary.widget.recyclerview.CommonAdapter;
import ppg.com.yanlibrary.widget.recyclerview.DividerItemDecoration;
import ppg.com.yanlibrary.widget.recyclerview.OnItemClickListener;
import ppg.com.yanlibrary.widget.recyclerview.ViewHolder;

public class OrderGoing extends LoadingFragment {


    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    /**
     * Rows from the most recent successful response; every request replaces it rather than growing
     * it, so after a load-more it holds only that page's rows.
     */
    private List<JSONObject> mDatas;
    private CommonAdapter commonAdapter;

    private int page = 1;//默认开始页
    /**
     * Updated on every scroll by onScrolled. Starting at -1 means that with an empty adapter, -1 +
     * 1 equals the item count 0, so the bottom check in onScrollStateChanged passes.
     */
    private int lastVisibleItem = -1;//最后一个可见条目的位置

    public OrderGoing() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroy, and it lets the "reflash"
        // subscriber below receive events.
        EventBus.getDefault().register(this);
        root = inflater.inflate(R.layout.fragment_recycleview, container, false);
        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);//下拉刷新组件
        // Both helpers read root and mSwipeLayout, so they must run after the inflate and lookup
        // above.
        initSwipeRefreshLayout();
        initRecyclerView();
        return root;
    }

    View root;

    /*
    初始化列表
     */
    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        /*
        通用适配器
         */
        commonAdapter = new CommonAdapter<JSONObject>(getActivity(), R.layout.item_order_going, mDatas) {
            @Override
            public void convert(ViewHolder holder, JSONObject data) {
                holder.setText(R.id.order_num,data.optString("orderNum"));
                holder.setText(R.id.order_ing_sendadress, data.optString("originAddress"));//发件地址
                holder.setText(R.id.order_ing_getadress, data.optString("destinationAddress"));//收件地址
                holder.setText(R.id.order_ing_send, data.optString("originName") + "/" + data.optString("originPhone"));//发件人
                holder.setText(R.id.order_ing_get, data.optString("destinationName") + "/" + data.optString("destinationPhone"));//收件人
                holder.setText(R.id.tv_getcode, data.optString("collectCode"));//收件码
                // Prefix reads "this order is", followed by the server's payType text.
                holder.setText(R.id.pay_way, "该订单为" + data.optString("payType"));//支付方式

            }
        };
        /*
        列表点击
         */
        commonAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup viewGroup, View view, Object item, int position) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_ORDERDETAIL);
                intent.putExtra("title", "订单详情");
                // The id is read from the adapter's own list at the clicked position, and request
                // code 1 is used for the detail screen.
                intent.putExtra("id", ((JSONObject) commonAdapter.getmDatas(position)).optString("id"));
                startActivityForResult(intent, 1);
            }
            @Override
            public boolean onItemLongClick(ViewGroup viewGroup, View view, Object item, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        // 添加动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 绑定适配器
        mRecyclerView.setAdapter(commonAdapter);
        // scrollListener is a field initialiser, so it already exists when this runs.
        mRecyclerView.setOnScrollListener(scrollListener);
        // 添加分隔线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
    }

    @Override
    protected void onEmptyPageClick(View v) {
        super.onEmptyPageClick(v);
        // Resets to the first page so the reload replaces the list instead of continuing from
        // where paging left off.
        page = 1;
        getmDatas();
    }


    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // The initial load uses page's starting value of 1.
        getmDatas();
    }

    /*
    获取列表数据
     */

    public void getmDatas() {
        // Sends the session id as a jsessionid path parameter, plus the account id and the stored
        // latitude and longitude. pageSize is fixed at 6 and pageNum is the current page, so
        // callers must set page before calling.
        OkHttpUtils.get().url("http://api.host.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/orderStatusList;jsessionid="
                + SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("orderStatus", "2")
                .addParams("originLatitude", SessionUtils.extractData(getActivity(), "latitude"))
                .addParams("originLongitude", SessionUtils.extractData(getActivity(), "longitude"))
                .addParams("pageSize", "6")
                .addParams("pageNum", page + "")
                .tag(getActivity())
                .build().execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // A failed first-page request falls back to the base class's empty page, whose
                // click handler above retries from page 1.
                emptyPageShow();
            }

            @Override
            public void onResponse(JsonBaseBean response) {
                // ret 0 is success, 2 means the session is no longer valid, and any other value
                // carries a message to show.
                if (response.getRet() == 0) {
                    JSONArray dataArray = response.getJsonData().optJSONArray("data");
                    if(dataArray.length()>0){
                        // Once the adapter exists, the rows simply replace its contents. Before
                        // that, mDatas is only stored and loadingContent() decides whether content
                        // is shown, with the spinner stopped only when it returns true.
                        if (commonAdapter != null) {
                            mDatas = anlyList(response);
                            commonAdapter.setmDatas(mDatas);
                            mSwipeLayout.setRefreshing(false);
                        } else {
                            mDatas = anlyList(response);
                            if (loadingContent())
                                mSwipeLayout.setRefreshing(false);
                        }
                    }else{
                        // anlyList always returns a new list, so with an empty data array mDatas
                        // is an empty list and this check always holds; the adapter is cleared and
                        // the user is told there is no more data.
                        mDatas = anlyList(response);
                        if (mDatas != null) {
                            if (loadingContent()) {
                                commonAdapter.setmDatas(mDatas);
                                mSwipeLayout.setRefreshing(false);
                            }
                        }
                        ToastUtil.toast2_bottom(getActivity(), "没有更多数据");
                    }
                } else if(response.getRet() == 2){
                    // Clearing the session and account id before opening LoginActivity means the
                    // next request starts signed out; the host activity is then finished.
                    SessionUtils.clearSession(getActivity());
                    SessionUtils.clearData(getActivity(),"accountId");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                    getActivity().finish();
                }else {
                    ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                    if (mSwipeLayout != null)
                        mSwipeLayout.setRefreshing(false);
                }
            }
        }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /*
    获取更多数据
     */
    public void getMoremDatas() {
        // Same request as getmDatas; the scroll listener has already incremented page, so this
        // asks for the next page.
        OkHttpUtils.get().url("http://api.host.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/orderStatusList;jsessionid="
                + SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("orderStatus", "2")
                .addParams("originLatitude", SessionUtils.extractData(getActivity(), "latitude"))
                .addParams("originLongitude", SessionUtils.extractData(getActivity(), "longitude"))
                .addParams("pageSize", "6")
                .addParams("pageNum", page + "")
                .tag(getActivity())
                .build().execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                // Undoes the scroll listener's increment so the next attempt asks for the same
                // page again. For example, if page 3 fails, page goes back to 2, and the next
                // scroll to the bottom requests 3.
                page--;
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(JsonBaseBean response) {
                if (response.getRet() == 0) {
                    JSONArray dataArray = response.getJsonData().optJSONArray("data");
                    if (dataArray.length() > 0) {

                        if (commonAdapter != null)
                            commonAdapter.setMoreDatas(anlyList(response));

                    } else {
                        ToastUtil.toast2_bottom(getActivity(), "没有更多了");
                        // An empty page also rolls page back, so further scrolls keep requesting
                        // that page number instead of skipping ahead.
                        page--;
                    }
                    // mDatas ends up holding only the rows of this page.
                    mDatas = anlyList(response);
                } else if(response.getRet() == 2){
                    SessionUtils.clearSession(getActivity());
                    SessionUtils.clearData(getActivity(),"accountId");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1);
                    getActivity().finish();
                }
                else {
                    ToastUtil.toast2_bottom(getActivity(), response.getMsg());
                }
                // The spinner switched on by the scroll listener is stopped here after every
                // response, including the toast-only branch.
                mSwipeLayout.setRefreshing(false);
            }
        }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /*
    下拉刷新
     */

    public void initSwipeRefreshLayout() {
        // The spinner may travel from the top edge down to 100 dp, converted to pixels for this
        // screen.
        mSwipeLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(getActivity(), 100));
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        /*
        Sets the scheme colors for this layout.
         */
        mSwipeLayout.setColorSchemeResources
                (R.color.black0,
                        R.color.yellow1,
                        R.color.black0,
                        R.color.yellow1);
        /*
        Set the listener to be notified when a refresh is triggered via the swipe gesture.
         */
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts at page 1, so the reload replaces everything loaded so
                // far.
                page = 1;
                getmDatas();
            }
        });
    }

    /*
    解析数据
     */
    private List<JSONObject> anlyList(JsonBaseBean response) {
        // Builds a fresh list from the response's "data" array, one entry per element, and
        // requires that array to be present. optJSONObject yields null for an element that is not
        // an object, so such rows come through as null.
        List<JSONObject> list = new ArrayList<>();
        JSONArray Array = response.getJsonData().optJSONArray("data");

        for (int i = 0; i < Array.length(); i++) {
            list.add(Array.optJSONObject(i));
        }
        return list;

    }

    //滑到最后一条时加载下一页
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loads more only when scrolling has stopped and the last visible position is the
            // final row. With 12 rows, lastVisibleItem 11 gives 11 + 1 == 12, so page goes from 2
            // to 3.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == commonAdapter.getItemCount()) {
                mSwipeLayout.setRefreshing(true);
                page++;
                getMoremDatas();

            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Records the position for the idle check in onScrollStateChanged, which receives no
            // position itself.
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

        }

    };

    /**
     * Any event posted with tag "reflash" and a true value reloads from page 1; a false value is
     * ignored.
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
        // Stops delivery of "reflash" events to this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows a list of orders fetched from the orderlist action with status 2 in the path, using the
 * stored token. Each response rebuilds endOrderList from the "data" array, taking receiver and
 * destination fields from the last entry of each order's order_goods. The list is then copied into
 * MyAdapter, whose rows show number, time and total. Tapping a row opens a dialog with more
 * fields, read from endOrderList at the same position. Reloads come from pull-to-refresh and from
 * EventBus posts tagged "orderEd" carrying true; registration happens on view creation and
 * unregistration in onDestroy.
 */
package com.dratato.daldanix.Fragment.Order;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratato.daldanix.JavaBean.EndOrderBean;
import com.dratato.daldanix.R;
import com.dratato.daldanix.Tool.UIUtils;

import java.util.ArrayList;
import java.util.List;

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

/**
 * 已完成
 */
public class OrderEd extends LoadingFragment {

    private int page = 1;
    private int lastVisibleItem = -1;
    View root;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyAdapter myAdapter;
    private ListView listView;

    /**
     * Source for the detail dialog. It is cleared and refilled on every response, while the
     * adapter keeps its own copy, so dialog positions match rows only after addData has run.
     */
    private ArrayList<EndOrderBean> endOrderList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeLayout;
    private CommonAdapter commonAdapter;

    public OrderEd() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroy; without it, the "orderEd"
        // subscriber would never receive posts.
        EventBus.getDefault().register(this);

        root = inflater.inflate(R.layout.layout_end_list, container, false);
        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        // initView must run before getmDatas, because the response handler calls
        // myAdapter.addData, and mSwipeLayout is found above because the handler calls
        // setRefreshing on it.
        initView();
        getmDatas();

        initSwipeRefreshLayout();
        return root;
    }


    /**
     * 初始化控件
     */
    private void initView() {
        listView = (ListView) root.findViewById(R.id.list_view);
        myAdapter = new MyAdapter(getActivity());
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // show() comes before setContentView on the window because the dialog installs its
                // own layout on first show, which would replace content set earlier.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.item_order_ed);
                TextView orderNum = (TextView) window.findViewById(R.id.order_num);
                TextView qidian = (TextView) window.findViewById(R.id.order_ing_sendadress);
                TextView zhong = (TextView) window.findViewById(R.id.order_ing_getadress);
                TextView creatTime = (TextView) window.findViewById(R.id.order_ed_time);
                TextView tvSend = (TextView) window.findViewById(R.id.order_ing_send);
                TextView tvGet = (TextView) window.findViewById(R.id.order_ing_get);
                // Row positions index endOrderList directly, since the adapter's copy keeps the
                // same order.
                EndOrderBean endOrderBean = endOrderList.get(position);
                orderNum.setText(endOrderBean.ordernum);
                qidian.setText(endOrderBean.qinameone);
                zhong.setText(endOrderBean.zhime);
                creatTime.setText(endOrderBean.create_time);
                // The sender is shown as "linkman / tel" and the receiver below as "shname /
                // shtel".
                tvSend.setText(endOrderBean.linkman + " / " + endOrderBean.tel);
                tvGet.setText(endOrderBean.shname + " / " + endOrderBean.shtel);
            }
        });
    }


    @Override
    protected void onEmptyPageClick(View view) {
        super.onEmptyPageClick(view);
    }

    public void getmDatas() {
        OkHttpUtils.get().
                url("http://app.orders.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/orderlist/status/2")
                .addParams("token", SessionUtils.extractData(UIUtils.getContext(), "token"))
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // The list is cleared before the status check, so a failed or error
                        // response ends with an empty list pushed to the adapter at the end of
                        // this method.
                        endOrderList.clear();
                        // A null status is treated as a network error; "1" is success, and any
                        // other status shows the server's info text.
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                JSONArray dataList = response.getJsonData().optJSONArray("data");
                                for (int i = 0; i < dataList.length(); i++) {
                                    JSONObject dataObj = dataList.optJSONObject(i);
                                    EndOrderBean orderBean = new EndOrderBean();
                                    orderBean.ordernum = dataObj.optString("ordernum");
                                    orderBean.total = dataObj.optString("total");
                                    orderBean.qinameone = dataObj.optString("qinameone");
                                    orderBean.linkman = dataObj.optString("linkman");
                                    orderBean.tel = dataObj.optString("tel");
                                    // A missing create_time becomes 0 through optLong before
                                    // UIUtils.StringToDate formats it.
                                    String time = UIUtils.StringToDate(dataObj.optLong("create_time"));
                                    orderBean.create_time = time;
                                    JSONArray order_goods = dataObj.optJSONArray("order_goods");
                                    // Only the last goods entry supplies destination and receiver;
                                    // with three entries, index 2 is used and the others are
                                    // ignored.
                                    JSONObject ob = order_goods.optJSONObject(order_goods.length() - 1);
                                    orderBean.zhime = ob.optString("zhinameone");
                                    orderBean.shname = ob.optString("shname");
                                    orderBean.shtel = ob.optString("shtel");
                                    endOrderList.add(orderBean);
                                }

                            } else {
                                ToastUtil.toast2_bottom(UIUtils.getContext(), response.getInfo());
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), "网络错误");
                        }
                        // The spinner is stopped and the adapter updated on every response path,
                        // success or not.
                        mSwipeLayout.setRefreshing(false);
                        myAdapter.addData(endOrderList);
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * 设置刷新控件颜色和尺寸
     */
    public void initSwipeRefreshLayout() {
        // Scaling is on, and the indicator moves from 0 to 100 dp, converted to pixels for this
        // screen.
        mSwipeLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(getActivity(), 100));
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        // Four colours cycle while refreshing: black, yellow, black, yellow.
        mSwipeLayout.setColorSchemeResources(R.color.black0, R.color.yellow1, R.color.black0, R.color.yellow1);
        //设置刷新监听
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新重新获取网络数据
                getmDatas();
            }
        });
    }

    /**
     * Receives EventBus posts tagged "orderEd"; true triggers a full reload, and false is ignored.
     */
    @Subscriber(tag = "orderEd")
    private void orderEdReflash(boolean isclose) {
        if (isclose) {
            page = 1;
            getmDatas();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        if (loadingContent()) {
        }
    }

    /**
     * 自定义适配器
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * Context used only to inflate row layouts.
         */
        private Context mContext;
        private List<EndOrderBean> mData = new ArrayList<>();

        public MyAdapter(Context activity) {
            mContext = activity;
        }

        /**
         * Replaces the contents rather than appending. It copies the list, so clearing
         * endOrderList at the start of a later response does not empty the visible rows until the
         * next addData.
         */
        public void addData(List<EndOrderBean> data) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean; row data is read from mData or
            // endOrderList by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when there is none to recycle; its TextViews are
            // cached in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_order_complete, null);
                viewHolder.tvOrderNum = (TextView) convertView.findViewById(R.id.order_number);
                viewHolder.tvOrderTiem = (TextView) convertView.findViewById(R.id.order_time);
                viewHolder.tvTotal = (TextView) convertView.findViewById(R.id.order_amount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvTotal.setText(mData.get(position).total);
            viewHolder.tvOrderNum.setText(mData.get(position).ordernum);
            String time = mData.get(position).create_time;
            viewHolder.tvOrderTiem.setText(time);
            return convertView;
        }

        class ViewHolder {
            TextView tvOrderNum;
            TextView tvOrderTiem;
            TextView tvTotal;
        }
    }
}

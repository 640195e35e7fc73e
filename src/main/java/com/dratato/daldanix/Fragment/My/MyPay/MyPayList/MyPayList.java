/*
 * Shows the user's withdrawal records in a pull-to-refresh ListView. getData requests the records
 * with the stored token, and its callback parses the JSON array into DrawListBean entries in list.
 * The callback then copies those entries into listData, which MyAdapter renders as rows. Tapping a
 * row opens a dialog filled from the bean at that position in list, so list and the adapter's rows
 * must stay in the same order. Pulling down reruns getData, which rebuilds list from scratch on
 * success.
 */
package com.dratato.daldanix.Fragment.My.MyPay.MyPayList;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratato.daldanix.R;
import com.dratato.daldanix.Tool.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class MyPayList extends LoadingFragment {
    View root;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeLayout;
    private ArrayList<String> mDatas;
    private CommonAdapter commonAdapter;
    private ListView listView;

    private MyAdapter myAdapter;

    /**
     * Parse buffer filled by the network callback. The item-click dialog reads it by row position,
     * so it must hold the same entries, in the same order, as listData.
     */
    ArrayList<DrawListBean> list = new ArrayList<>();


    public MyPayList() {
        super(false);
    }

    private int page = 1;

    /**
     * Treats s as milliseconds since the epoch and formats it in the device's default time zone. A
     * non-numeric string makes the Long constructor throw NumberFormatException. For example,
     * "60000" is one minute past midnight on 1 January 1970 UTC, shown in local time.
     */
    public static String stampToDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //String类型转成Long类型
        long lt = new Long(s);
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.layout_end_list, container, false);
        mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        initSwipeRefreshLayout();
        // Must come after initSwipeRefreshLayout, because the response callback uses mSwipeLayout
        // and myAdapter, which are set there.
        getData();
        return root;
    }

    /**
     * Backing list handed to MyAdapter by reference; the adapter's addData clears and refills this
     * same object.
     */
    private List<DrawListBean> listData = new ArrayList<>();

    private void initRecyclerView(List<JSONObject> jsonObjects) {
    }

    private int lastVisibleItem = -1;

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // No request is made here; the first load is started in onLoadingCreateView instead.
        loadingContent();

    }

    public void initSwipeRefreshLayout() {
        // Pushes the refresh indicator 20dp down from the top, converted to pixels for the screen
        // density.
        mSwipeLayout.setProgressViewOffset(true, 0, DensityUtil.dip2px(getActivity(), 20));
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        mSwipeLayout.setColorSchemeResources(R.color.black0, R.color.yellow1, R.color.black0, R.color.yellow1);
        mSwipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull reloads the whole list, since the request carries no page
                        // parameter.
                        getData();
                    }
                }
        );

        listView = (ListView) root.findViewById(R.id.list_view);
        // listData is shared with the adapter, so refilling it through addData is what updates the
        // rows.
        myAdapter = new MyAdapter(getActivity(), listData);
        listView.setAdapter(myAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The content is set on the dialog's window after show(), replacing the default
                // alert layout with dialog_pay_list.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.dialog_pay_list);

                TextView tvOrderNum = (TextView) window.findViewById(R.id.order_num);
                TextView tvOrderState = (TextView) window.findViewById(R.id.tv_order_state);
                TextView tvBankName = (TextView) window.findViewById(R.id.tv_bank_name);
                TextView tvBankCard = (TextView) window.findViewById(R.id.tv_bank_card);
                TextView tvAddTime = (TextView) window.findViewById(R.id.order_ed_time);
                TextView tvGetMoney = (TextView) window.findViewById(R.id.tv_bank_money);
                LinearLayout llSaveTime = (LinearLayout) window.findViewById(R.id.ll_save_time);
                TextView tvSaveTime = (TextView) window.findViewById(R.id.save_time);

                // position indexes list, which matches the adapter's rows because addData copies
                // list wholesale.
                DrawListBean drawListBean = list.get(position);
                tvOrderNum.setText(drawListBean.orderNum);
                tvBankName.setText("户主： " + drawListBean.bankName);
                tvBankCard.setText("提现账户： " + drawListBean.bankCard);
                tvAddTime.setText(drawListBean.addtime);
                tvGetMoney.setText("提现金额： " + drawListBean.money + "元");
                // Only a successful payout (type 1) reveals the payout-time row. For 0 and 2 the
                // row keeps the visibility set in the layout.
                if (drawListBean.type == 0) {
                    tvOrderState.setText("待审核");
                } else if (drawListBean.type == 1) {
                    tvOrderState.setText("打款成功");
                    llSaveTime.setVisibility(View.VISIBLE);
                    tvSaveTime.setText(drawListBean.saveTime);
                } else if (drawListBean.type == 2) {
                    tvOrderState.setText("打款失败");
                }

            }
        });
    }

    private void getData() {
        // The token comes from stored session data, and the request is tagged with the activity.
        // ONLY_NETWORK asks for a network response rather than a cached one.
        OkHttpUtils
                .get()
                .url("http://app.driver-api.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/balancewithdrawlist")
                .addParams("token", SessionUtils.extractData(getActivity(), "token"))
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {


                        // A null status is treated as a network error. Status "1" is success, and
                        // any other value shows the server's info message. In both failure cases
                        // list keeps its previous entries.
                        if (response.getStatus() != null) {
                            if (response.getStatus().equals("1")) {
                                // Cleared only on success, so each refresh replaces the entries
                                // rather than appending to them.
                                list.clear();
                                JSONArray data = response.getJsonData().optJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.optJSONObject(i);
                                    DrawListBean bean = new DrawListBean();
                                    bean.money = jsonObject.optString("money");
                                    // addtime and savetime are read as longs, 0 when absent, and
                                    // turned into display strings by UIUtils.
                                    bean.addtime = UIUtils.StringToDate(jsonObject.optLong("addtime"));
                                    bean.saveTime = UIUtils.StringToDate(jsonObject.optLong("savetime"));
                                    bean.type = jsonObject.optInt("type");
                                    bean.bankName = jsonObject.optString("bankname");
                                    bean.orderNum = jsonObject.optString("did");
                                    String bankcard = jsonObject.optString("bankcard");
                                    // A card that is the string "null", or five characters or
                                    // shorter, leaves bankCard null. Otherwise the characters from
                                    // index 5 up to 17 are replaced by twelve asterisks.
                                    // StringBuilder clamps that end to the length, so a 19-digit
                                    // card keeps its first 5 and last 2 digits. A 10-digit card
                                    // becomes its first 5 digits followed by twelve asterisks.
                                    if (!bankcard.equals("null") && bankcard.length() > 5) {
                                        // mask the middle digits of the card number
                                        StringBuilder bankStr = new StringBuilder(bankcard);
                                        bean.bankCard = bankStr.replace(5, 17, "************") + "";
                                    }
                                    list.add(bean);
                                }
                            } else {
                                ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                            }
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), "网络错误");
                        }


                        // Runs after success or failure, so the refresh spinner stops either way
                        // and the adapter is refilled from list.
                        mSwipeLayout.setRefreshing(false);
                        myAdapter.addData(list);
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    lastVisibleItem + 1 == commonAdapter.getItemCount()) {
                mSwipeLayout.setRefreshing(true);
                page++;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        }
    };

    /**
     * One withdrawal record held as display-ready strings. type is the review or payout state,
     * used by both the row and the dialog.
     */
    class DrawListBean {
        //提现时间
        public String addtime;
        //提现金额
        public String money;
        //订单编号
        public String orderNum;
        //打款时间
        public String saveTime;
        //账户姓名
        public String bankName;
        //提现账户号
        public String bankCard;
        //0 审核中 1打款成功 2打款失败
        public int type;
    }

    /**
     * Renders each DrawListBean as an item_get_details row showing its time, amount and state.
     */
    class MyAdapter extends BaseAdapter {

        private List<DrawListBean> mData = new ArrayList<>();
        private Context mContext;

        public MyAdapter(Context context, List<DrawListBean> data) {
            mData = data;
            mContext = context;
        }

        /**
         * Clears mData and then copies data in, so data must be a different list from mData, or it
         * would be emptied before the copy. Here data is list and mData is listData.
         */
        public void addData(List<DrawListBean> data) {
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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered. For states 0 to 2, all three
            // texts of a recycled row are overwritten below.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_get_details, null);
            }
            TextView tvTime = (TextView) convertView.findViewById(R.id.time);
            TextView tvMoney = (TextView) convertView.findViewById(R.id.money);
            TextView tvType = (TextView) convertView.findViewById(R.id.type);

            tvTime.setText("提现时间:  " + mData.get(position).addtime);
            tvMoney.setText("提现金额:  " + mData.get(position).money + "元");
            if (mData.get(position).type == 0) {
                tvType.setText("待审核");
            } else if (mData.get(position).type == 1) {
                tvType.setText("打款成功");
            } else if (mData.get(position).type == 2) {
                tvType.setText("打款失败");
            }
            return convertView;
        }
    }

}

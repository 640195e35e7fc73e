/*
 * Shows one of two referral lists, chosen by the int extra "tag" on the host activity's intent.
 * Tag 1 loads referrer/referee names and tag 2 loads rebate amounts by order number.
 * onLoadingCreateView reads the extras, and initView starts the matching GET with the stored token
 * and installs ExtendNumAdapter. The response callback fills the adapter and sets the summary
 * count or income. Both lists reuse ExtendBean, whose two fields hold different JSON keys per
 * mode, and the adapter's tag picks matching row labels.
 */
package com.dratato.daldanix.Fragment.My.MyEetend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratato.daldanix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

public class ExtendPeople extends LoadingFragment {
    /**
     * Set to -1 when the extra is absent; any value other than 1 or 2 sets no title and starts no
     * request, so the list stays empty.
     */
    private int intentTag;
    /**
     * Income supplied by the caller and shown unchanged in mode 2; the server response never
     * alters it.
     */
    private double extendedincome;
    private View view;
    private ListView listView;
    private TextView tvExtendNum;
    private ExtendNumAdapter adapter;

    public ExtendPeople() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_extend_people, container, false);
        // Must run before initView, which branches on intentTag.
        getIntent();
        initView();
        return view;
    }

    private void getIntent() {
        Intent intent = getActivity().getIntent();
        intentTag = intent.getIntExtra("tag", -1);
        extendedincome = intent.getDoubleExtra("extendedincome", 0.00d);
    }

    private void initView() {
        listView = (ListView) view.findViewById(R.id.listview);
        tvExtendNum = (TextView) view.findViewById(R.id.tv_extend_num);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // The request is started before adapter is assigned a few lines below; the callback reads
        // the adapter field when it runs.
        if (intentTag == 1) {
            tvTitle.setText("推荐人数");
            getPeopleData();
        } else if (intentTag == 2) {
            tvTitle.setText("推荐所得");
            getMoneyData();
        }


        // The adapter gets the same tag as the request, so its labels match the keys the callback
        // stored.
        adapter = new ExtendNumAdapter(getActivity(), intentTag);

        listView.setAdapter(adapter);
    }

    /**
     * Maps rebate_money into name and ordernum into pname, so in mode 2 the adapter shows the
     * order number first and the amount second.
     */
    private void getMoneyData() {
        OkHttpUtils.get()
                .url("http://app.service.example/Api/index/secret/API_SECRET/Platform/ios/action"
                        + "/refereelistrecommend")
                .addParams("token", SessionUtils.extractData(getActivity(), "token"))
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // Status "1" counts as success for these endpoints, and errors come from
                        // getInfo.
                        if (response.getStatus().equals("1")) {
                            JSONArray data = response.getJsonData().optJSONArray("data");
                            List<ExtendBean> list = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                ExtendBean bean = new ExtendBean();
                                JSONObject jsonObject = data.optJSONObject(i);
                                bean.name = jsonObject.optString("rebate_money");
                                bean.pname = jsonObject.optString("ordernum");
                                list.add(bean);
                            }

                            adapter.addData(list);
                            // The total is the intent-supplied income rather than a sum of the
                            // rows: an extendedincome of 12.5 shows "12.5 元".
                            tvExtendNum.setText(extendedincome + " 元");
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * Copies name and pname from each row unchanged, for the mode-1 list.
     */
    private void getPeopleData() {
        OkHttpUtils.get()
                .url("http://app.service.example/Api/index/secret/API_SECRET/Platform/ios/action"
                        + "/refereelist")
                .addParams("token", SessionUtils.extractData(getActivity(), "token"))
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        if (response.getStatus().equals("1")) {
                            JSONArray data = response.getJsonData().optJSONArray("data");
                            List<ExtendBean> list = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                ExtendBean bean = new ExtendBean();
                                JSONObject jsonObject = data.optJSONObject(i);
                                bean.name = jsonObject.optString("name");
                                bean.pname = jsonObject.optString("pname");
                                list.add(bean);
                            }

                            adapter.addData(list);
                            // Shows the number of rows in this response, e.g. three rows give "3
                            // 人".
                            tvExtendNum.setText(list.size() + " 人");
                        } else {
                            ToastUtil.toast2_bottom(getActivity(), response.getInfo());
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        loadingContent();
    }

    /**
     * List adapter whose data is only appended to; adapterTag decides the row labels and which
     * fields are shown.
     */
    class ExtendNumAdapter extends BaseAdapter {

        private List<ExtendBean> mDatas = new ArrayList<>();
        private Context mContext;
        /**
         * The default of 1 is always replaced by the constructor argument.
         */
        private int adapterTag = 1;

        public ExtendNumAdapter(Context context, int tag) {
            mContext = context;
            adapterTag = tag;
        }

        /**
         * Appends without clearing, so repeated calls accumulate rows before the list is redrawn.
         */
        public void addData(List<ExtendBean> datas) {
            this.mDatas.addAll(datas);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the bean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row view is inflated only when none is recycled, and its child lookups are cached
            // in the tag for later reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_extend_num, null);

                viewHolder.tvExtend1 = (TextView) convertView.findViewById(R.id.tv_extend1);
                viewHolder.tvExtend2 = (TextView) convertView.findViewById(R.id.tv_extend2);

                viewHolder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
                viewHolder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();


            if (adapterTag == 1) {
                viewHolder.tv1.setText("推荐人:");
                viewHolder.tv2.setText("被推荐人:");
                // org.json's optString turns a JSON null into the text "null", so that text is
                // shown as blank.
                if (!mDatas.get(position).pname.equals("null"))
                    viewHolder.tvExtend1.setText(mDatas.get(position).pname);
                else viewHolder.tvExtend1.setText("");
                if (!mDatas.get(position).name.equals("null"))
                    viewHolder.tvExtend2.setText(mDatas.get(position).name);
                else viewHolder.tvExtend2.setText("");

            } else if (adapterTag == 2) {
                viewHolder.tv1.setText("订单号:");
                // Mode 2 hides the second label, leaving the amount without a caption.
                viewHolder.tv2.setVisibility(View.GONE);

                if (!mDatas.get(position).pname.equals("null"))
                    viewHolder.tvExtend1.setText(mDatas.get(position).pname);
                else viewHolder.tvExtend1.setText("");
                if (!mDatas.get(position).name.equals("null"))
                    viewHolder.tvExtend2.setText(mDatas.get(position).name + "元");
                else viewHolder.tvExtend2.setText("");
            }


            return convertView;
        }


        /**
         * Caches the two value views and the two caption views of one row.
         */
        class ViewHolder {
            private TextView tvExtend1;
            private TextView tvExtend2;

            private TextView tv1;
            private TextView tv2;
        }
    }

    /**
     * Per mode, name holds a referee name or a rebate amount, and pname holds a referrer name or
     * an order number.
     */
    class ExtendBean {
        String name;
        String pname;
    }
}

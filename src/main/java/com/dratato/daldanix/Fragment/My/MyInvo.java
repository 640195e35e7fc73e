/*
 * Lists the drivers referred by the current user. A header row shows the driverId saved by the
 * profile page, and a request made with the session token fills the list below it. Each entry
 * keeps only the name and pname fields from the server's data array, and the inner adapter appends
 * the entries to the ListView. A failed request shows the empty page, and tapping that page
 * requests the list again.
 */
package com.dratato.daldanix.Fragment.My;

import android.content.Context;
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

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.ToastUtil;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;

public class MyInvo extends LoadingFragment {


    View root;
    private String driverId;

    private ListView listView;
    private ExtendNumAdapter myAdapter;

    public MyInvo() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_invo, container, false);
        // initView must run before getdata, because the response callback writes into myAdapter.
        initView(inflater);
        getdata();
        return root;
    }

    private void initView(LayoutInflater inflater) {
        // Inflated with no parent, so the header becomes the ListView's first row without its own
        // root layout params applied.
        View headerView = inflater.inflate(R.layout.fragment_myinvo_head, null);
        listView = (ListView) root.findViewById(R.id.ListView);
        TextView tvInvo = (TextView) headerView.findViewById(R.id.invo_num);
        tvInvo.setText(SessionUtils.extractData(getActivity(), "driverId"));
        myAdapter = new ExtendNumAdapter(getActivity());
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(myAdapter);
    }

    @Override
    protected void onEmptyPageClick(View view) {
        super.onEmptyPageClick(view);
        loadingContent();
        // Each retry fetches the full list again and appends it, since addData never clears
        // earlier rows.
        getdata();
    }

    private void getdata() {
        OkHttpUtils.get().url("http://app.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/refereelist")
                .addParams("token", SessionUtils.extractData(getActivity(), "token"))
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {

                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        // A network failure switches to the empty page, whose tap handler retries
                        // the request.
                        emptyPageShow();
                    }

                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // Only status "1" fills the list; any other status shows the server's info
                        // text as a toast.
                        if (response.getStatus().equals("1")) {
                            JSONArray data = response.getJsonData().optJSONArray("data");
                            List<ExtendBean> list = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                ExtendBean extendBean = new ExtendBean();
                                JSONObject jsonObject = data.optJSONObject(i);
                                // optString gives "" for a missing key and "null" for a JSON null;
                                // getView later shows the latter as blank.
                                extendBean.name = jsonObject.optString("name");
                                extendBean.pname = jsonObject.optString("pname");
                                list.add(extendBean);
                            }
                            myAdapter.addData(list);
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
     * ListView数据的adapter
     */
    class ExtendNumAdapter extends BaseAdapter {
        private List<ExtendBean> mDatas = new ArrayList<>();
        private Context mContext;

        public ExtendNumAdapter(Context context) {
            mContext = context;
        }

        /**
         * Appends the new entries and redraws; entries are never removed.
         */
        public void addData(List<ExtendBean> datas) {
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ExtendBean at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_extend_num, null);
                viewHolder.tvExtend1 = (TextView) convertView.findViewById(R.id.tv_extend1);
                viewHolder.tvExtend2 = (TextView) convertView.findViewById(R.id.tv_extend2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // pname goes in the first column and name in the second, and the literal text "null"
            // is shown as empty text.
            if (!mDatas.get(position).pname.equals("null")) {
                viewHolder.tvExtend1.setText(mDatas.get(position).pname);
            } else {
                viewHolder.tvExtend1.setText("");
            }
            if (!mDatas.get(position).name.equals("null")) {
                viewHolder.tvExtend2.setText(mDatas.get(position).name);
            } else {
                viewHolder.tvExtend2.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvExtend1;
            TextView tvExtend2;
        }
    }

    class ExtendBean {
        String name;
        String pname;
    }
}

/*
 * Shows an order's pickup point and its delivery points in a list, and hands a chosen point to a
 * map app for routing. getData fetches the order with the session token. It turns the data object
 * into one origin bean (tag 0), followed by one bean per order_goods entry (tag 1), and passes
 * that list to MyAdapter, which keeps its own copy in mData. Row taps, the map area of each row
 * and the phone field all look up beans by list position, so listData and mData must stay in the
 * same order. gotoMap starts a route only when isAvilible finds the map package installed.
 */
package com.dratato.daldanix.Fragment.Order;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class DestinationDetail extends LoadingFragment {

    private MyAdapter myAdapter;
    private ListView listView;
    View root;
    /**
     * Filled by getData in display order, origin first; the item click listener indexes it by
     * position, so its order must match the adapter's rows.
     */
    private List<DestinaBean> listData = new ArrayList<>();

    public DestinationDetail() {
        super(false);
    }

    /**
     * Collects the name of every installed package and checks whether the given name is among
     * them. If the package manager returns null, the list stays empty and the result is false.
     * Matching is exact, through String.equals inside contains.
     */
    public static boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();

        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        //用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();

        //从packageInfos中将包名字逐一取出，压入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_destina_detail, container, false);
        listView = (ListView) root.findViewById(R.id.listView);
        // The response callback calls myAdapter.addData, so the adapter must be set by the time
        // the callback runs; it is created on the next line.
        getData();
        myAdapter = new MyAdapter(getActivity());

        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                gotoMap(listData.get(position));
            }
        });

        return root;
    }

    private void getData() {
        OkHttpUtils.get().url("https://api.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/doverorderview").addParams("token", SessionUtils.extractData(getActivity(), "token")).build().execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {

            @Override
            public void onResponse(JsonBaseBean response) {
                // A null status is treated as a network error; a status other than 1 adds no beans
                // but still passes listData to the adapter.
                if (response.getStatus() != null) {
                    if (response.getStatus().equals("1")) {
                        // The single data object becomes the origin row, read from its qi-prefixed
                        // and contact fields.
                        JSONObject jsonobject = response.getJsonData().optJSONObject("data");

                        DestinaBean bean = new DestinaBean();
                        bean.lat = jsonobject.optString("qilat");
                        bean.lng = jsonobject.optString("qilng");
                        bean.manName = jsonobject.optString("linkman");
                        bean.tel = jsonobject.optString("tel");
                        bean.nameone = jsonobject.optString("qinameone");
                        bean.nametwo = jsonobject.optString("qinametwo");
                        bean.tag = 0;
                        listData.add(bean);

                        // Each order_goods element becomes a destination row in array order, so
                        // with two elements listData holds three beans at positions 0, 1 and 2.
                        JSONArray order_goods = jsonobject.optJSONArray("order_goods");
                        for (int i = 0; i < order_goods.length(); i++) {
                            JSONObject jsonObject = order_goods.optJSONObject(i);
                            DestinaBean info = new DestinaBean();
                            info.lat = jsonObject.optString("zhilat");
                            info.lng = jsonObject.optString("zhilng");
                            info.manName =jsonObject.optString("shname");
                            info.tel = jsonObject.optString("shtel");
                            info.nameone = jsonObject.optString("zhinameone");
                            info.nametwo = jsonObject.optString("zhinametwo");
                            info.tag = 1;
                            listData.add(info);
                        }

                    }


                    // addData appends to the adapter's own list, so each call adds all of listData
                    // again on top of any rows already there.
                    myAdapter.addData(listData);
                } else {
                    ToastUtil.toast2_bottom(getActivity(), "网络错误");
                }
            }


        }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        loadingContent();
    }

    private void gotoMap(DestinaBean object) {

        Intent intent = new Intent();
        // The route URI takes the bean's lat and lng strings unchanged as dlat and dlon; no origin
        // point is passed.
        if (isAvilible(getActivity(), "com.autonavi.minimap")) {
            intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://route?sourceApplication=appname&dlat=" + object.lat + "&dlon=" + object.lng + "&dev=0&t=2"));
            getActivity().startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "只支持高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=" + "com.baidu.minimap");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent);
        }

    }


    /**
     * 自己实现的适配器
     */
    class MyAdapter extends BaseAdapter {
        /**
         * The adapter's own copy of the rows; getCount and every row binding read from it, not
         * from the fragment's listData.
         */
        private List<DestinaBean> mData = new ArrayList<>();

        private Context mContext;


        public MyAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void addData(List<DestinaBean> addData) {
            mData.addAll(addData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * Returns the position itself rather than the bean, so callers of getItem get an Integer.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when given one; every field is rebound below, so no text
            // carries over from the previous row.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_destina_detail, null);
            }
            TextView tvTag = (TextView) convertView
                    .findViewById(R.id.location_tag);
            TextView nameOne = (TextView) convertView
                    .findViewById(R.id.originLbs);
            TextView nametwo = (TextView) convertView
                    .findViewById(R.id.originAddress);
            TextView manName = (TextView) convertView.findViewById(R.id.originName);
            TextView tel = (TextView) convertView.findViewById(R.id.originPhone);
            TextView tvGetMan = (TextView) convertView.findViewById(R.id.tv_get_man);
            RelativeLayout rlGotoMap = (RelativeLayout) convertView.findViewById(R.id.rl_goto_map);

            // Destinations are labelled with their raw position, which is also their ordinal
            // because the origin sits at 0: the third row, position 2, gets the destination label
            // followed by 2.
            if (mData.get(position).tag == 1) {
                tvTag.setText("目地点" + (position));
                tvGetMan.setText("收货人姓名");
            } else {
                tvTag.setText("起点");
                tvGetMan.setText("发货人姓名");
            }

            nameOne.setText(mData.get(position).nameone);
            nametwo.setText(mData.get(position).nametwo);
            manName.setText(mData.get(position).manName);
            tel.setText(mData.get(position).tel);


            // Listeners are set again on every bind, so a reused row acts on its current position
            // rather than the one it was first bound to.
            rlGotoMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMap(mData.get(position));
                }
            });
            tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a non-blank number is dialled, after trimming; ACTION_DIAL opens the
                    // dialer with the number filled in and does not place the call.
                    String phone = mData.get(position).tel.toString();
                    if (phone != null && phone.trim().length() > 0) {
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone.trim()));
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "电话号码不能为空", Toast.LENGTH_LONG).show();
                    }
                }
            });
            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every row reports itself as disabled, so taps act through the map area and phone field
         * listeners set in getView.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }

    /**
     * One location row. Coordinates and contact fields are kept as the strings from the JSON, and
     * optString yields an empty string for any missing key.
     */
    static class DestinaBean {
        public String lat;
        public String lng;
        public String manName;
        public String nameone;
        public String nametwo;
        public String tel;
        /**
         * 地点标识 0表示起始地点 1表示目的地
         */
        public int tag;
    }
}

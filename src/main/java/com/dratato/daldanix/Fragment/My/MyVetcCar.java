/*
 * Offers a pick list of vehicle types fetched from the server and returns the chosen type to the
 * host activity. onCreateViewRequestData sends the request with the session id in the path and the
 * stored accountId. A reply with ret 0 is turned into a list of JSON objects, and only then is the
 * RecyclerView built. Tapping a row sets result code 101 with the type's name and id extras and
 * finishes the activity.
 */
package com.dratato.daldanix.Fragment.My;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratato.daldanix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.recyclerview.CommonAdapter;
import ppg.com.yanlibrary.widget.recyclerview.DividerItemDecoration;
import ppg.com.yanlibrary.widget.recyclerview.OnItemClickListener;
import ppg.com.yanlibrary.widget.recyclerview.ViewHolder;

public class MyVetcCar extends LoadingFragment {

    private LinearLayoutManager mLayoutManager;
    View root;
    private RecyclerView mRecyclerView;
    private CommonAdapter commonAdapter;

    public MyVetcCar() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. The RecyclerView is set up later from the network callback,
        // because it needs the fetched list.
        root = inflater.inflate(R.layout.fragment_recycleview, container, false);
        return root;
    }

    /**
     * Sets up the layout manager, adapter, click handling, animator and divider each time it runs,
     * using the list passed in.
     */
    private void initRecyclerView(List<JSONObject> jsonObjects) {
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        commonAdapter = new CommonAdapter<JSONObject>(getActivity(), R.layout.item_car, jsonObjects) {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject) {
                // Each row shows only the name field.
                holder.setText(R.id.car_name, jsonObject.optString("name"));
            }
        };
        commonAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                Intent intent = new Intent();
                intent.putExtra("name", ((JSONObject) o).optString("name"));
                intent.putExtra("id", ((JSONObject) o).optString("id"));
                // Result code 101 with the name and id extras is what the caller receives once the
                // activity finishes.
                getActivity().setResult(101, intent);
                getActivity().finish();
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        mRecyclerView.setAdapter(commonAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator()); // 设置RecyclerView的默认动画实现类
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.HORIZONTAL));
    }

    private void getData() {
        OkHttpUtils.get().url("http://app.example/Api/index/secret/YOUR_SECRET/Platform/ios/action/getVehicleType;jsessionid=" + SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "") {
                    @Override
                    public void onResponse(JsonBaseBean response) {
                        // Only ret 0 builds the list, and only when loadingContent returns true;
                        // otherwise the callback does nothing.
                        if (response.getRet() == 0) {
                            if (loadingContent()) {
                                initRecyclerView(anlyList(response));
                            }
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    /**
     * Copies the data array element by element. optJSONObject yields null for an entry that is not
     * an object, and that null is added to the list as it is.
     */
    private List<JSONObject> anlyList(JsonBaseBean jsonBaseBean) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray jsonArray = jsonBaseBean.getJsonData().optJSONArray("data");
        for (int index = 0; index < jsonArray.length(); index++) {
            list.add(jsonArray.optJSONObject(index));
        }
        return list;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getData();
    }
}

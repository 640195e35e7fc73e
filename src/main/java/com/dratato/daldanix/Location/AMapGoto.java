/*
 * Builds a plain text list of the shared route points when the view is created, in start,
 * waypoint, end order, with each line shaped "label: latitude, longitude".
 */
package com.dratato.daldanix.Location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amap.api.navi.model.NaviLatLng;
import com.dratato.daldanix.Global.MyApplication;

import java.util.ArrayList;
import java.util.List;

import ppg.com.yanlibrary.fragment.LoadingFragment;

/** 导航:列出抢单页留在 MyApplication 中的路线(起点、途经点、终点),这里不渲染地图 */
public class AMapGoto extends LoadingFragment {

    public AMapGoto() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the static lists once, so points added later appear only when the view is
        // recreated; empty lists give an empty list.
        List<String> route = new ArrayList<>();
        add(route, "起点", MyApplication.globalStartList);
        add(route, "途经点", MyApplication.globalWayList);
        add(route, "终点", MyApplication.globalEndList);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, route));
        return listView;
    }

    private void add(List<String> route, String name, List<NaviLatLng> points) {
        for (NaviLatLng point : points) {
            route.add(name + ": " + point.getLatitude() + ", " + point.getLongitude());
        }
    }
}

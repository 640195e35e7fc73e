/*
 * Fills a GridView with fifteen day cells. initView builds the labels 1 to 15 into listData, and
 * the inner GridViewAdapter reads that same list to fill each cell's text. The layout is inflated
 * in onLoadingCreateView before initView runs, because initView looks the grid up from root. Both
 * the empty-page click and the initial data request hook end by calling the base class's
 * loadingContent.
 */
package com.dratato.daldanix.Fragment.LoginAndRegister;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dratato.daldanix.R;

import java.util.ArrayList;
import java.util.List;

import ppg.com.yanlibrary.fragment.LoadingFragment;

public class DailyRegister extends LoadingFragment {
        private GridView gridView;
    private View root;
    /**
     * The adapter stores this same list reference, so the labels it shows are whatever this list
     * holds.
     */
    private List<String> listData = new ArrayList<>();

    public DailyRegister() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
      root = inflater.inflate(R.layout.fragment_daily_register, container, false);
        initView();
        return root;
    }
    private void initView() {
        gridView = (GridView) root.findViewById(R.id.gridview);
        // Cleared first so that creating the view again does not append a second set of fifteen
        // labels.
        listData.clear();
        for (int i=1;i<=15;i++){
            // Single digits get a space on each side. For example, 5 becomes " 5 " while 12 stays
            // "12".
            if (i<10){
                listData.add(" "+i+" ");
            }else{
                listData.add(""+i);
            }
        }
        GridViewAdapter adapter = new GridViewAdapter(getActivity(),listData);
        gridView.setAdapter(adapter);
    }
    @Override
    protected void onEmptyPageClick(View v) {
        super.onEmptyPageClick(v);
        loadingContent();
    }
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        loadingContent();
    }
    class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mList;

        public GridViewAdapter(Context context, List<String> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the label string at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is passed in, and only inflates a new item layout
            // when convertView is null.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_register_grid, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tv);
            tv.setText("第" + mList.get(position) + "天");
            return convertView;
        }
    }
}

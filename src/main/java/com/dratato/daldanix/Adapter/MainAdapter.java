/*
 * Fills order rows from two parallel lists. The row count comes from mDatas, while each row's
 * fourth text is read from endOrder at the same position, so endOrder needs at least as many
 * entries as mDatas. addData swaps in new list references and refreshes. getView reuses rows
 * through the ViewHolder kept in each view's tag.
 */
package com.dratato.daldanix.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratato.daldanix.JavaBean.WaitOrderBean;
import com.dratato.daldanix.R;

import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {
    private ArrayList<WaitOrderBean> mDatas;
    private ArrayList<WaitOrderBean.OrderGoodsBean> endOrder;
    private Context mContext;


    public MainAdapter(Context context, ArrayList<WaitOrderBean> mDatas, ArrayList<WaitOrderBean.OrderGoodsBean> endOrder) {
        this.mDatas = mDatas;
        this.endOrder = endOrder;
        mContext = context;
    }

    /**
     * 刷新数据
     */
    public void addData(ArrayList<WaitOrderBean> data1, ArrayList<WaitOrderBean.OrderGoodsBean> data2) {
        // Keeps the caller's lists by reference rather than copying them.
        mDatas = data1;
        endOrder = data2;
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean, so getItem yields an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_main_order, null);
            viewHolder.tvOrderNum = (TextView) convertView.findViewById(R.id.tv_order_num);
            viewHolder.tvTotal = (TextView) convertView.findViewById(R.id.tv_toal);
            viewHolder.tvQinaMe = (TextView) convertView.findViewById(R.id.tv_qiname);
            viewHolder.tvZhinaMe = (TextView) convertView.findViewById(R.id.tv_zhiname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvOrderNum.setText(mDatas.get(position).getOrdernum());
        viewHolder.tvTotal.setText(mDatas.get(position).getTotal());
        viewHolder.tvQinaMe.setText(mDatas.get(position).getQinameone());
        // Read from endOrder at the same index used for mDatas.
        viewHolder.tvZhinaMe.setText(endOrder.get(position).getZhinameone());
        return convertView;
    }

    class ViewHolder {
        TextView tvOrderNum;
        TextView tvTotal;
        TextView tvQinaMe;
        TextView tvZhinaMe;
    }
}

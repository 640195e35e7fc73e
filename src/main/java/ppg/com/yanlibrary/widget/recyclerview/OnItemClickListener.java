package ppg.com.yanlibrary.widget.recyclerview;

import android.view.View;
import android.view.ViewGroup;

/** Item clicks of a CommonAdapter: the RecyclerView, the item view, the item and its adapter position. */
public interface OnItemClickListener<T> {
    void onItemClick(ViewGroup parent, View view, T t, int position);

    boolean onItemLongClick(ViewGroup parent, View view, T t, int position);
}

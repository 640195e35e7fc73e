/*
 * Holds one RecyclerView item view and the layout it was inflated from. Child views are cached by
 * id in a SparseArray, so each id costs one findViewById. setText returns the holder so that calls
 * can be chained.
 */
package ppg.com.yanlibrary.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/** A RecyclerView holder that finds its item's views by id (once) and knows its item layout. */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final int layoutId;

    public ViewHolder(View itemView, int layoutId) {
        super(itemView);
        this.layoutId = layoutId;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A lookup that found nothing is stored as null, so that id is searched again on every
        // later call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public int getLayoutId() {
        return layoutId;
    }
}

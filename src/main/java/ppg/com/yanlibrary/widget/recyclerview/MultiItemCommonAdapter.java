/*
 * Lets each item use its own layout. getItemViewType asks the MultiItemTypeSupport for a type from
 * the item and its position, and onCreateViewHolder turns that type back into a layout through the
 * same support, reusing CommonAdapter's inflation and click wiring.
 */
package ppg.com.yanlibrary.widget.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/** A CommonAdapter whose items have several layouts, chosen by a MultiItemTypeSupport. */
public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> {
    private final MultiItemTypeSupport<T> typeSupport;

    public MultiItemCommonAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> typeSupport) {
        // The layout id 0 passed up goes unused, because onCreateViewHolder is overridden and
        // takes its layout from typeSupport.
        super(context, 0, datas);
        this.typeSupport = typeSupport;
    }

    @Override
    public int getItemViewType(int position) {
        return typeSupport.getItemViewType(position, getmDatas(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, typeSupport.getLayoutId(viewType));
    }
}

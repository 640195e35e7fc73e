package ppg.com.yanlibrary.widget.recyclerview;

/** Chooses a view type per item and a layout per view type, for MultiItemCommonAdapter. */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int itemType);

    int getItemViewType(int position, T t);
}

package ppg.com.yanlibrary.widget.rippleeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Layouts wrap buttons in it; it lays its children out as a RelativeLayout does. */
public class RippleView extends RelativeLayout {
    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

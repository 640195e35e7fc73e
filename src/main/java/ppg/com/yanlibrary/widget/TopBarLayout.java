package ppg.com.yanlibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** The title bar of a TopBarActvity: a back button (hidden until showBack), a centred title, a right-side button. */
public class TopBarLayout extends RelativeLayout {
    private final TextView back;
    private final TextView title;
    private final TextView right;

    public TopBarLayout(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#333333"));
        setMinimumHeight(dp(48));
        back = item("返回", ALIGN_PARENT_LEFT);
        back.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        title = item("", CENTER_IN_PARENT);
        title.setTextSize(18);
        title.setVisibility(VISIBLE);
        right = item("", ALIGN_PARENT_RIGHT);
    }

    public TextView getTopBarTitle() {
        return title;
    }

    public void setTopBarTitle(String text) {
        title.setText(text);
    }

    /** Shows (or hides) the back button, which finishes the activity. */
    public void showBack(boolean show) {
        back.setVisibility(show ? VISIBLE : GONE);
    }

    /** Shows the right-side text button with the given text and click listener, and returns it. */
    public TextView getOperationRightView3(String text, View.OnClickListener listener) {
        right.setText(text);
        right.setOnClickListener(listener);
        right.setVisibility(VISIBLE);
        return right;
    }

    /** A white text view placed by rule, hidden at first. */
    private TextView item(String text, int rule) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        view.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        lp.addRule(rule);
        addView(view, lp);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

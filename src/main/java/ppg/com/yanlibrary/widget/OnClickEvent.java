package ppg.com.yanlibrary.widget;

import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores clicks coming less than a second after the last one it passed on. */
public abstract class OnClickEvent implements View.OnClickListener {
    private static final long MIN_INTERVAL = 1000;
    private long lastClick = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        singleClick(v);
    }

    public abstract void singleClick(View v);
}

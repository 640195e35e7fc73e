package ppg.com.yanlibrary.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A fragment whose view is a FrameLayout holding one of: a loading page, the content
 * (onLoadingCreateView) or an error page. With showContentNow the content is created at once;
 * otherwise the loading page shows until loadingContent() is called (usually when data arrived).
 */
public abstract class LoadingFragment extends Fragment {
    private final boolean showContentNow;
    private FrameLayout rootView;
    private View loadingView;
    private View contentView;
    private View emptyView;
    private LayoutInflater inflater;
    private Bundle savedInstanceState;
    private ProgressDialog xProgressDialog;
    private AlertDialog emptyDialog;

    public LoadingFragment(boolean showContentNow) {
        this.showContentNow = showContentNow;
    }

    /** Creates the content view; called once per fragment view. */
    public abstract View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            throws PackageManager.NameNotFoundException;

    /** Runs once the fragment's view exists: subclasses start their requests here. */
    protected void onCreateViewRequestData() {
    }

    /** Click on the error page: shows the loading page again; subclasses then request again. */
    protected void onEmptyPageClick(View v) {
        show(loadingView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;
        rootView = new FrameLayout(getActivity());
        loadingView = contentView = emptyView = null;
        if (showContentNow) {
            loadingContent();
        } else {
            show(loadingView());
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCreateViewRequestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissXProgerssDialog();
        rootView = null;
        loadingView = contentView = emptyView = null;
    }

    /**
     * Shows the content, creating it the first time. Returns false when the fragment has no view
     * (not created yet or already destroyed) or the content could not be created.
     */
    public boolean loadingContent() {
        if (rootView == null) {
            return false;
        }
        if (contentView == null) {
            View content;
            try {
                content = onLoadingCreateView(inflater, rootView, savedInstanceState);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                emptyPageShow();
                return false;
            }
            if (content == null) {
                return false;
            }
            contentView = content;
            rootView.addView(contentView);
        }
        show(contentView);
        return true;
    }

    /** Shows the error page; a click on it calls onEmptyPageClick. */
    public void emptyPageShow() {
        if (rootView == null) {
            return;
        }
        if (emptyView == null) {
            TextView text = new TextView(getActivity());
            text.setText("加载失败，点击重试");
            text.setTextColor(Color.parseColor("#666666"));
            text.setTextSize(16);
            text.setGravity(Gravity.CENTER);
            text.setOnClickListener(this::onEmptyPageClick);
            emptyView = text;
            rootView.addView(emptyView);
        }
        show(emptyView);
    }

    /** Tells the user that the network failed (one dialog at a time). */
    public void emptyDialogShow() {
        if (getActivity() == null || (emptyDialog != null && emptyDialog.isShowing())) {
            return;
        }
        emptyDialog = new AlertDialog.Builder(getActivity())
                .setMessage("网络连接失败，请检查网络后重试")
                .setPositiveButton("确定", null)
                .show();
    }

    public void showXProgerssDialog(String message) {
        if (getActivity() == null) {
            return;
        }
        if (xProgressDialog == null) {
            xProgressDialog = new ProgressDialog(getActivity());
            xProgressDialog.setCanceledOnTouchOutside(false);
        }
        xProgressDialog.setMessage(message);
        xProgressDialog.show();
    }

    public void dismissXProgerssDialog() {
        if (xProgressDialog != null && xProgressDialog.isShowing()) {
            xProgressDialog.dismiss();
        }
    }

    private View loadingView() {
        if (loadingView == null) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.addView(new ProgressBar(getActivity()));
            TextView text = new TextView(getActivity());
            text.setText("加载中...");
            text.setTextColor(Color.parseColor("#666666"));
            layout.addView(text);
            loadingView = layout;
            rootView.addView(loadingView);
        }
        return loadingView;
    }

    /** Makes v the only visible page. */
    private void show(View v) {
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            child.setVisibility(child == v ? View.VISIBLE : View.GONE);
        }
    }
}

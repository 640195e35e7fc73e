/*
 * Profile page that fills the name, the verification status and the avatar from the hosting
 * activity's launch extras, with no network call.
 */
package com.dratato.daldanix.Fragment.My.MyInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratato.daldanix.R;
import com.dratato.daldanix.Tool.UIUtils;

import myView.CircleImageView;
import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.utils.imageloader.ImageLoader;

/** 资料维护:显示"我的"页传来的头像、姓名与认证状态 */
public class MyInfo extends LoadingFragment {
    View root;

    public MyInfo() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_my_info, container, false);
        Bundle extras = getActivity().getIntent().getExtras();
        // Each field reads the extras separately and tolerates a null bundle, in which case the
        // name becomes empty and the status 未认证.
        String myHead = extras == null ? null : extras.getString("myHead");
        ((TextView) root.findViewById(R.id.myinfo_name)).setText(extras == null ? "" : extras.getString("name"));
        ((TextView) root.findViewById(R.id.personal_state)).setText(extras != null && extras.getInt("story") > 0 ? "已认证" : "未认证");
        // An empty or missing "myHead" leaves the layout's default avatar in place. getInt above
        // yields 0 for a missing "story", so only a positive value counts as verified.
        if (myHead != null && !myHead.equals("")) {
            ImageLoader.createImageLoader(UIUtils.getContext()).displayImage(myHead, (CircleImageView) root.findViewById(R.id.personal_Icon), false);
        }
        return root;
    }
}

/*
 * Shows a score result page. The score and the total come from the "score" and "count" extras of
 * the host activity's intent and are shown with a points suffix. The retry button opens
 * DetailActivity on the register-question fragment and finishes the current activity.
 */
package com.dratato.daldanix.Fragment.LoginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.R;

import ppg.com.yanlibrary.fragment.LoadingFragment;

public class RegisterError extends LoadingFragment {
    View root;
    private TextView score, tvCount, tvReansewrGo;

    public RegisterError() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_error,container,false);
        score = (TextView) root.findViewById(R.id.score);
        tvCount = (TextView) root.findViewById(R.id.tv_count);
        tvReansewrGo = (TextView) root.findViewById(R.id.tv_reansewr_go);
        // Reads from getActivity().getIntent(), so these values come from whatever launched the
        // host activity, not from fragment arguments.
        score.setText(getActivity().getIntent().getStringExtra("score") + "分");
        tvCount.setText("总分为:"+getActivity().getIntent().getStringExtra("count")+"分");
        tvReansewrGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REGISTER_ASK);
                intent.putExtra("title", "注册");
                startActivityForResult(intent,1);
                // Finishing right after the start removes this result page, and this fragment
                // defines no handler for request code 1.
                getActivity().finish();
            }
        });
        return root;
    }
}

/*
 * Last step of registration: inflates the success layout and wires its login link.
 */
package com.dratato.daldanix.Fragment.LoginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.R;

import ppg.com.yanlibrary.fragment.LoadingFragment;

/** 注册完成:提示成功,去登录 */
public class RegisterOK extends LoadingFragment {
    View root;

    public RegisterOK() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_register_ok, container, false);
        root.findViewById(R.id.tv_register_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen and finishes the hosting activity, so Back from login
                // does not return to the registration flow.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });
        return root;
    }
}

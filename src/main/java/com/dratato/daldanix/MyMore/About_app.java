/*
 * Shows the about-app screen by inflating one fixed layout in a LoadingFragment subclass, with no
 * data request; the constructor passes true to the base class.
 */
package com.dratato.daldanix.MyMore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratato.daldanix.R;

import ppg.com.yanlibrary.fragment.LoadingFragment;

public class About_app extends LoadingFragment {
    public About_app() {
        super(true);
    }
    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about_app, container, false);
        return root;
    }
}

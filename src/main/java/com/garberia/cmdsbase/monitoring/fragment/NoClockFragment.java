/*
 * Shows a fixed layout with no logic of its own; onCreateView only inflates fragment_noclock
 * without attaching it, leaving that to the fragment manager.
 */
package com.garberia.cmdsbase.monitoring.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garberia.cmdsbase.R;

public class NoClockFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 监测页面 闹钟未开启界面
        return inflater.inflate(R.layout.fragment_noclock, container, false);
    }
}

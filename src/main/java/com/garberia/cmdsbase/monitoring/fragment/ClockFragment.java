/*
 * Lets the user pick an alarm time with two PickerView wheels, hours '00' to '23' and minutes '00'
 * to '59', starting from the hour and minute stored through SharedPreferencesUtil. Every pick
 * updates alarmHour or alarmMinute and sends the combined 'HH:mm' string, with what 6, to the
 * Handler given to getInstance. setScrollView builds a listener that stops the surrounding
 * ScrollView from taking the wheels' drag gestures. It has to be called before onCreateView, which
 * hands the listener field's current value to both pickers.
 */
package com.garberia.cmdsbase.monitoring.fragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.omeview.PickerView;

import java.util.ArrayList;

public class ClockFragment extends Fragment {
    private PickerView pv_hour, pv_minute;
    private TextView point;
    /**
     * Two-digit strings of the current choice, kept together so each pick can send the full time.
     */
    private String alarmHour, alarmMinute;
    private ArrayList<String> hour, minute;
    private Handler handler;
    private ScrollView scroll;
    private PickerView.onDisallowTouchListener disallowTouchListener;

    /**
     * Creates the fragment and keeps the Handler that receives each chosen time.
     */
    public static ClockFragment getInstance(Handler handler) {
        ClockFragment clockFragment = new ClockFragment();
        clockFragment.handler = handler;
        return clockFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clock, container, false);
        pv_hour = (PickerView) view.findViewById(R.id.monitor_main_hour);
        pv_minute = (PickerView) view.findViewById(R.id.monitor_main_minute);
        point = (TextView) view.findViewById(R.id.monitor_main_point);
        // 获取SharedPreferences 中的 hour 和 minute
        int hour = SharedPreferencesUtil.getHour(getActivity());
        int minute = SharedPreferencesUtil.getMinute(getActivity());
        // 如果 hour 小于10，前面补0，组合成如：09:32 的闹钟时间。
        alarmHour = (hour < 10 ? "0" : "") + hour;
        alarmMinute = (minute < 10 ? "0" : "") + minute;
        // 准备两个PickerView 的数据
        this.hour = new ArrayList<>();
        this.minute = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            this.hour.add((i < 10 ? "0" : "") + i);
        }
        for (int i = 0; i < 60; i++) {
            this.minute.add((i < 10 ? "0" : "") + i);
        }

        // 使用软件绘制层
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            pv_hour.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            pv_minute.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 为PickerView 添加数据
        pv_hour.setData(this.hour);
        pv_minute.setData(this.minute);
        // 设置选中监听
        pv_hour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                alarmHour = text;
                sendMsg();
            }
        });
        pv_minute.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                alarmMinute = text;
                sendMsg();
            }
        });
        // 设置触碰监听
        pv_hour.setOnDisallowTouchListener(disallowTouchListener);
        pv_minute.setOnDisallowTouchListener(disallowTouchListener);
        // 给 PickerView 设置（默认）选中
        pv_hour.setSelected(alarmHour);
        pv_minute.setSelected(alarmMinute);
        // 设置：点 样式
        point.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_thin.ttf"));
        return view;
    }


    // 为 Fragment 设置一个 ScrollView ，用于 PickerView 禁止 父控件滑动
    public void setScrollView(ScrollView scroll) {
        this.scroll = scroll;
        // Built here rather than in onCreateView, so the pickers only receive it when this method
        // has already run.
        disallowTouchListener = new PickerView.onDisallowTouchListener() {
            @Override
            public void onDisallowTouch() {
                // Asks the ScrollView not to intercept the current touch sequence, leaving the
                // drag to the picker.
                ClockFragment.this.scroll.requestDisallowInterceptTouchEvent(true);
            }
        };
    }

    // 当 PickerView 选择改变时，把新的闹钟时间发送给 handler
    private void sendMsg() {
        // E.g. hour '07' and minute '05' give '07:05'.
        String time = alarmHour + ":" + alarmMinute;
        Message message = Message.obtain();
        message.what = 6;
        message.obj = time;
        handler.sendMessage(message);
    }
}

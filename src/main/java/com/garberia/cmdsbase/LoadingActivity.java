/*
 * Shows a loading screen and, once its layout has been laid out, tells the main activity after a
 * delay. onResume registers a one-shot global layout listener; when it fires it sends
 * HANDLER_FINISH to this fragment's own handler, which posts a runnable to run three seconds later
 * and send message 2 to the main activity's handler. init must create that runnable before the
 * handler can post it, and removeHandler cancels both the pending message and the delayed
 * runnable.
 */
package com.garberia.cmdsbase;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.garberia.cmdsbase.fragment.BaseFragment;
import com.garberia.cmdsbase.util.TitlebarUtil;

import java.lang.reflect.Field;

public class LoadingActivity extends BaseFragment {

    /**
     * The only message code the local handler acts on; any other what value is ignored.
     */
    private final int HANDLER_FINISH = 1;

    private Runnable runnable;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_loading, container, false);
        // init runs before initHandler because the handler posts the runnable that init creates.
        init();
        initHandler();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.e("LoadingActivity", "onViewCreated: +++++++++++++++++++");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // 清除子Fragment管理器的引用，避免重新附加时出错
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers a fresh listener, so every resume followed by a layout pass
        // schedules another delayed notification.
        addMainFragment();
    }

    @Override
    protected void init() {
        super.init();
        runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // Any exception here, such as config or its handler not being set, is printed
                    // instead of escaping the handler callback.
                    config.getMainActivityHandler().sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        TitlebarUtil.setStateHeight(getActivity());// 初始化状态栏高度
    }

    @Override
    protected void initHandler() {
        super.initHandler();
        // Replaces the inherited handler field with one bound to the looper of the thread running
        // initHandler, so the message and the delayed runnable run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HANDLER_FINISH) {
                    // 已完成加载，延时通知主界面
                    handler.postDelayed(runnable, 3 * 1000);
                }
            }
        };
    }


    private void addMainFragment() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.v("LoadingActivity", "onGlobalLayout");
                        // Fires on the first layout pass after registration; the listener then
                        // removes itself so later layout passes do not send the message again.
                        handler.sendEmptyMessage(HANDLER_FINISH);
                        rootView
                                .getViewTreeObserver()
                                .removeGlobalOnLayoutListener(
                                        this);
                    }
                });
    }

    void removeHandler() {
        try {
            // Cancels both stages: a HANDLER_FINISH not yet handled and a runnable already waiting
            // out its 3000 ms delay; a null handler is caught and printed.
            handler.removeMessages(HANDLER_FINISH);
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Shows a two-page swipeable guide and hands control back to the main activity. onCreateView
 * inflates the root, init sets the status bar height, and initView builds both page views;
 * loadView then fills them and wires a button on the second page that stores the installed version
 * code in shared preferences and calls Start, which sends message 1 to the main activity's
 * handler. If building the pages throws, views becomes null, Start runs at once and loadView is
 * skipped. GuideAdapter serves the shared views array to the ViewPager, and onDetach clears the
 * child fragment manager field by reflection.
 */
package com.garberia.cmdsbase;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garberia.cmdsbase.fragment.BaseFragment;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;

import java.lang.reflect.Field;

public class GuideActivity extends BaseFragment {
    /** 页面 */
    private View[] views;
    /** 其他 */
    private ViewPager viewPager;
    private GuideAdapter adapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView must be assigned before initView, which looks up the pager inside it.
        rootView = inflater.inflate(R.layout.activity_guide, container, false);
        init();
        initView();
        // views is null only when initView failed and has already called Start, so loadView would
        // otherwise index a null array.
        if (views != null) {
            loadView();
        }
        initHandler();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // 清除子Fragment管理器的引用，避免重新附加时出错
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            // The field is not public, so access must be forced; any failure, such as
            // NoSuchFieldException when the field name differs, is caught and only printed.
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void init() {
        TitlebarUtil.setStateHeight(getActivity());// 初始化状态栏高度
    }

    @Override
    protected void initHandler() {
    }

    @Override
    protected void initView() {
        try {
            // Both pages come from the same layout; loadView tells them apart by image, background
            // color and the button shown only on page two.
            views = new View[2];
            viewPager = (ViewPager) rootView.findViewById(R.id.guide_viewpager);
            // Inflated with no parent, so each page view is free to be added to the pager
            // container by instantiateItem.
            views[0] = LayoutInflater.from(context).inflate(R.layout.view_guide,
                    null);
            views[1] = LayoutInflater.from(context).inflate(R.layout.view_guide,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing views tells onCreateView to skip loadView.
            views = null;
            // 启动程序
            Start();
        }

    }
    @Override
    protected void loadView() {
        ImageView imageView0 = (ImageView) views[0]
                .findViewById(R.id.view_guide_image);
        imageView0.setImageResource(R.drawable.bg_guide_1);

        ImageView imageView1 = (ImageView) views[1]
                .findViewById(R.id.view_guide_image);
        imageView1.setImageResource(R.drawable.bg_guide_2);

        RelativeLayout relativeLayout1 = (RelativeLayout) views[1]
                .findViewById(R.id.view_guide_root);
        relativeLayout1.setBackgroundColor(Color.parseColor("#2d5798"));

        View viewButton = views[1].findViewById(R.id.view_guide_viewbutton);
        viewButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewButton
                .getLayoutParams();
        // Button size follows the screen figures in Constant, e.g. 1080 by 1920 pixels gives a 360
        // by 320 pixel button.
        params.width = Constant.WIDTH_PIXELS / 3;
        params.height = Constant.HEIGHTS_PIXELS / 6;
        viewButton.setLayoutParams(params);
        viewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The version code is stored before Start notifies the main activity; if the
                // package lookup failed it is 0.
                SharedPreferencesUtil.setAppVersionCode(context,
                        getVersionCode(context));
                // 启动程序
                Start();
            }
        });
        adapter = new GuideAdapter();
        viewPager.setAdapter(adapter);
        viewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });

    }
    /**
     * Reuses the two prebuilt page views instead of inflating per position, so the page count is
     * views.length.
     */
    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page from the container; it stays in views so instantiateItem can
            // add it again when the user swipes back.
            container.removeView(views[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views[position]);
            return views[position];
        }

    }

    // -- Other Method ---------------------

    private void Start() {
        Log.v("GuideActivity", "start");
        // Uses what 1 on the main activity handler held by config; LoadingActivity sends 2 to the
        // same handler.
        config.getMainActivityHandler().sendEmptyMessage(1);
    }


    private int getVersionCode(Context context) {
        int versionCode = 0;
        String appPackage = context.getPackageName();
        try {
            versionCode = context.getPackageManager().getPackageInfo(appPackage,
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}

/*
 * Base activity that the app's screens extend to share setup, analytics, exit transitions, a
 * loading indicator, toasts and handler messaging. onCreate applies the theme, removes the title
 * bar and caches the context, the activity and the application-wide Config. onResume and onPause
 * report the page start and end to MobclickAgent, and finish plays the exit animation selected by
 * the anim field. The empty init, loadView, initTitlebar, initView and initHandler methods are
 * hooks for subclasses, and sendMsg delivers messages only once a subclass has assigned handler.
 */
package com.garberia.cmdsbase.util.myactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.theme.ThemeUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    /** 从右向左动画in out */
    protected static final int OANIM2L = 1;
    /** 从左向右动画in out */
    protected static final int OANIM2R = 2;
    /** 从不动向下动画in out */
    protected static final int OANIM2B = 3;
    /**
     * Makes loadAnim use the budong enter and out_scale_right_top exit animations.
     */
    protected static final int OANIM2RT_SCALE = 4;

    /**
     * The application object is cast to Config in onCreate, so the app's Application class must be
     * a Config or onCreate throws ClassCastException.
     */
    protected Config config;
    protected Context context;
    protected Activity activity;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stays null until a subclass assigns it, typically in initHandler; until then sendMsg
     * discards messages.
     */
    protected Handler handler;
    /** finish时的跳转动画 */
    protected int anim = -1;
    /**
     * One Toast is kept per activity so that repeated showToast calls change its text instead of
     * stacking new toasts.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window and views are
        // created.
        ThemeUtil.setTheme(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so subclasses should set their
        // layout only after calling super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        this.activity = this;
        this.config = (Config) getApplicationContext();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the local class name, and onPause ends a page under the same name, so
        // each start has a matching end.
        MobclickAgent.onPageStart(getLocalClassName()); // 手动统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getLocalClassName()); // 手动统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog shown through MyProgressBarDialogUtil before the
        // activity's window goes away.
        MyProgressBarDialogUtil.dismiss();
        super.onDestroy();
    }
    @Override
    public void finish() {
        super.finish();
        // The transition override is applied right after super.finish so that it replaces the
        // default exit animation for this close.
        loadAnim();
    }
    /** 加载activity的跳转动画 **/
    protected void loadAnim() {
        // anim starts at -1, which falls to the default case and plays the same left-to-right pair
        // as OANIM2R.
        switch (anim) {
            case OANIM2L:
                overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                break;
            case OANIM2R:
                overridePendingTransition(R.anim.in_lefttoright, R.anim.out_lefttoright);
                break;
            case OANIM2B:
                overridePendingTransition(R.anim.budong, R.anim.out_toptobottom);
                break;
            case OANIM2RT_SCALE:
                overridePendingTransition(R.anim.budong, R.anim.out_scale_right_top);
                break;
            default:
                overridePendingTransition(R.anim.in_lefttoright, R.anim.out_lefttoright);
                break;
        }
    }

    /**
     * @param flg
     *            1：显示加载动画 2：隐藏加载动画和无数据提示
     **/
    protected void setGifOrNodata(int flg, String msg) {
        // The current layout must contain data_loading, no_web and lin_gif_nodata, otherwise these
        // lookups return null and the calls below throw.
        View gifView = findViewById(R.id.data_loading);
        TextView nodataView = (TextView) findViewById(R.id.no_web);
        LinearLayout linGifNodata = (LinearLayout) findViewById(R.id.lin_gif_nodata);
        // flg 1 shows the spinning indicator and flg 2 hides the indicator and the no-data text;
        // any other value changes nothing.
        switch (flg) {
            case 1:
                // 显示gif
                linGifNodata.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.VISIBLE);
                // The rotation is given a LinearInterpolator so that it spins at a constant speed
                // instead of easing in and out.
                Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.view_rotate);
                LinearInterpolator lin = new LinearInterpolator();
                rotateAnimation.setInterpolator(lin);
                gifView.startAnimation(rotateAnimation);
                break;
            case 2:
                linGifNodata.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                gifView.clearAnimation();
                nodataView.setVisibility(View.GONE);
                break;
        }
    }

    protected void showToast(String msg) {
        // The first call creates the Toast and later calls only update its text before showing it
        // again.
        if (null == toast) {
            toast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    protected void showToast(int strId) {
        if (null == toast) {
            toast = Toast.makeText(BaseActivity.this, strId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(strId);
        }
        toast.show();
    }
    protected void showTip(int strId) {
        // Unlike showToast, this builds a new Toast on each call, so quick calls queue up one
        // after another.
        Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
    }

    /** 初始化一些固定的信息 **/
    protected void init() {
    }

    /**
     * load视图文件，包括预先加载的一些view
     **/
    protected void loadView() {
    }

    /** 初始化titlebar **/
    protected void initTitlebar() {
    }

    /** 初始化组件 **/
    protected void initView() {
    }

    /** 初始化handler **/
    protected void initHandler() {
    }

    /** 通过handler发送消息 **/
    protected void sendMsg(int what, Object obj) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        Log.v("sendMsg", "msg.what=" + msg.what);
        // Without a handler the message is logged but never delivered.
        if (null != handler)
            handler.sendMessage(msg);
    }

    /** 通过handler发送消息 **/
    protected void sendMsg(int what) {
        // Same as the two-argument form, but sends only the what code with no obj attached.
        Message msg = Message.obtain();
        msg.what = what;
        Log.v("sendMsg", "msg.what=" + msg.what);
        if (null != handler)
            handler.sendMessage(msg);
    }
}

/*
 * Lets the user pick which of six sleep-monitoring devices is active: phone, head pad, pillow,
 * mattress, headband and wireless. Each time the screen resumes, it reads the saved choice and the
 * saved device order from SharedPreferencesUtil. It then rebuilds the vertical list in that order
 * and gives every row an icon: selected, unselected, or locked if the device is not activated.
 * Tapping a row sends the user to one of three places: a guide screen if the device is not
 * activated, that device's first test step if its test is unfinished, or else it saves the choice
 * and closes. The selectType field is shared state between init, onClick and setSelected.
 */
package com.garberia.cmdsbase.monitoring;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.monitoring.headbandtest.HeadBandTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.headpadtest.HeadPadTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.mattesstest.MattessTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.phonetest.PhoneTestStepOne;
import com.garberia.cmdsbase.monitoring.pillowtest.PillowTestStepOneActivity;
import com.garberia.cmdsbase.monitoring.wirelesstest.WirelessTestStepOneActivity;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.ActivateConstant;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

import java.util.Iterator;
import java.util.List;

/**
 * Every view field is filled by initView and used by loadView, onResume and the click handlers.
 * initView must therefore run before any of them, which onCreate guarantees by calling it before
 * loadView.
 */
public class ChooseMonitorActivity extends BaseActivity implements OnClickListener {
    private RelativeLayout phone;//手机
    private RelativeLayout headPad;//头垫
    private RelativeLayout pillow;//枕头
    private RelativeLayout mattess;//床垫
    private RelativeLayout headBand;//脑带
    private RelativeLayout wireless;//无线
    private Button test_equiement;//测试
    private TextView about_equiement;//关于监测设备
    private ImageView phone_select;//手机选中
    private ImageView headPad_select;//头垫选中
    private ImageView pillow_select;//枕头选中
    private ImageView mattess_select;//床垫选中
    private ImageView headBand_select;//脑带选中
    private ImageView wireless_select;//无线选中
    private LinearLayout linearLayout;
    private View line_top, line_phone, line_headPad, line_pillow, line_mattess, line_headBand, line_wirless;

    /**
     * Besides 1 to 6, this can hold -1, which init sets on the first visit to sleep mode.
     * setSelected's default branch handles -1, so no row is drawn as selected. A successful tap
     * writes the new value back to preferences as well as here.
     */
    private int selectType = 1;//  1手机   2.头垫  3.枕头 4床垫 5脑带 6无线

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView calls findViewById, or every lookup returns null.
        setContentView(R.layout.activity_choosemonitor);
        // 加入Activity管理器
        ActivityStack.getScreenManager().pushActivity(this);
        // Order matters: initTitlebar, then initView to look up the views, then loadView to attach
        // listeners to them.
        initTitlebar();
        initView();
        loadView();
    }

    @Override
    protected void onResume() {
        // The selection and the list order are rebuilt on every resume, not only in onCreate. When
        // the user comes back from a guide or test screen, newly saved activation and
        // test-finished flags are therefore shown at once.
        super.onResume();
        init();
        // The rows start inside linearLayout from the XML layout. Removing them all first detaches
        // each view from its parent, so the add helpers can attach it again. Adding a view that
        // still has a parent makes addView throw IllegalStateException.
        linearLayout.removeAllViews();
        // The top divider always comes first; refreshEquitSequence then appends each row with its
        // own divider below it.
        linearLayout.addView(line_top);
        refreshEquitSequence();
        // This must run after init, which supplies the selectType read from preferences.
        setSelected(selectType);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void init() {
        super.init();
        // The saved type is read first and then possibly replaced. If the first-open flag is still
        // set, the saved value is ignored and selectType becomes -1. Every successful device tap
        // in onClick clears that flag.
        selectType = SharedPreferencesUtil.getSleepMonitorType(context);
        if (SharedPreferencesUtil.getFirstOpenSleepMode(context))
            selectType = -1;
    }

    @Override
    protected void initTitlebar() {
        super.initTitlebar();
        TitlebarUtil.setBackgroundTransparent(this);
        TitlebarUtil.showTitleName(this, R.string.sleep_explain_choose_title);
        View left = TitlebarUtil.showIbLeft(this, R.drawable.title_back);
        // Back closes the screen without saving anything. The inherited anim field is set to 2
        // just before finish.
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                anim = 2;
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // linearLayout is the container that onResume empties and refills; the other lookups are
        // the rows, their dividers and their status icons.
        linearLayout = (LinearLayout) findViewById(R.id.choose_monitor_linear);
        phone = (RelativeLayout) findViewById(R.id.choose_monitor_relative_phone);
        headPad = (RelativeLayout) findViewById(R.id.choose_monitor_relative_headpad);
        pillow = (RelativeLayout) findViewById(R.id.choose_monitor_relative_pillow);
        mattess = (RelativeLayout) findViewById(R.id.choose_monitor_relative_mattess);
        headBand = (RelativeLayout) findViewById(R.id.choose_monitor_relative_headband);
        wireless = (RelativeLayout) findViewById(R.id.choose_monitor_relative_wireless);
        line_top = findViewById(R.id.choose_monitor_view_line_top);
        line_phone = findViewById(R.id.choose_monitor_view_line_phone);
        line_headPad = findViewById(R.id.choose_monitor_view_line_headpad);
        line_pillow = findViewById(R.id.choose_monitor_view_line_pillow);
        line_mattess = findViewById(R.id.choose_monitor_view_line_mattess);
        line_headBand = findViewById(R.id.choose_monitor_view_line_headband);
        line_wirless = findViewById(R.id.choose_monitor_view_line_wireless);
        phone_select = (ImageView) findViewById(R.id.choose_monitor_image_phone_select);
        headPad_select = (ImageView) findViewById(R.id.choose_monitor_image_headpad_select);
        pillow_select = (ImageView) findViewById(R.id.choose_monitor_image_pillow_select);
        mattess_select = (ImageView) findViewById(R.id.choose_monitor_image_mattess_select);
        headBand_select = (ImageView) findViewById(R.id.choose_monitor_image_headband_select);
        wireless_select = (ImageView) findViewById(R.id.choose_monitor_image_wireless_select);
        test_equiement = (Button) findViewById(R.id.choose_monitor_button_test);
        about_equiement = (TextView) findViewById(R.id.choose_monitor_text_about);
    }

    @Override
    protected void loadView() {
        super.loadView();
        // All eight clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        phone.setOnClickListener(this);
        headPad.setOnClickListener(this);
        pillow.setOnClickListener(this);
        mattess.setOnClickListener(this);
        headBand.setOnClickListener(this);
        wireless.setOnClickListener(this);
        test_equiement.setOnClickListener(this);
        about_equiement.setOnClickListener(this);
    }

    @Override
    protected void initHandler() {
        super.initHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * All six device cases follow the same three-way branch. Example: tapping the pillow while it
     * is activated but its test is unfinished opens PillowTestStepOneActivity and returns before
     * anything is saved, so the stored type stays the same. If the pillow is activated and tested,
     * the method clears the first-open flag, saves 3, draws the icons and closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_monitor_relative_phone:
                if (SharedPreferencesUtil.isActivatePhone(context)) {
                    if (!SharedPreferencesUtil.isPhoneTestFinish(context)) {
                        startPhoneTest();
                        return;
                    }
                    // The flag is cleared before the type is saved, so the next init keeps this
                    // choice instead of replacing it with -1.
                    SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
                    SharedPreferencesUtil.setSleepMonitorType(context, 1);
                    selectType = 1;
                    // The icons are redrawn just before finish, so the new selection shows while
                    // the screen closes.
                    setSelected(selectType);
                    finish();
                } else {
                    // The guide uses its own numbering, which differs from selectType. The phone
                    // is selectType 1 but guide type 4; the head pad is 2 and 1, and the pillow is
                    // 3 and 0.
                    startPillowGuide(4);//手机type=4
                }
                break;
            case R.id.choose_monitor_relative_headpad:
                if (SharedPreferencesUtil.isActivateHeadPad(context)) {
                    if (!SharedPreferencesUtil.isHeadPadTestFinish(context)) {
                        startHeadPadTest();
                        return;
                    }
                    SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
                    SharedPreferencesUtil.setSleepMonitorType(context, 2);
                    selectType = 2;
                    setSelected(selectType);
                    finish();
                } else {
                    startPillowGuide(1);//头垫type=1
                }
                break;
            case R.id.choose_monitor_relative_pillow:
                if (SharedPreferencesUtil.isActivatePillow(context)) {
                    if (!SharedPreferencesUtil.isPillowTestFinish(context)) {
                        startPillowTest();
                        return;
                    }
                    SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
                    SharedPreferencesUtil.setSleepMonitorType(context, 3);
                    selectType = 3;
                    setSelected(selectType);
                    finish();
                } else {
                    startPillowGuide(0);//枕头type=0
                }
                break;
            case R.id.choose_monitor_relative_mattess:
                if (SharedPreferencesUtil.isActivateMattess(context)) {
                    if (!SharedPreferencesUtil.isMattessTestFinish(context)) {
                        startMattessTest();
                        return;
                    }
                    SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
                    SharedPreferencesUtil.setSleepMonitorType(context, 4);
                    selectType = 4;
                    setSelected(selectType);
                    finish();
                } else {
                    startPillowGuide(2);//床垫type=2
                }
                break;
            case R.id.choose_monitor_relative_headband:
                if (SharedPreferencesUtil.isActivateHeadBand(context)) {
                    if (!SharedPreferencesUtil.isHeadBandTestFinish(context)) {
                        startHeadBandTest();
                        return;
                    }
                    SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
                    SharedPreferencesUtil.setSleepMonitorType(context, 5);
                    selectType = 5;
                    setSelected(selectType);
                    finish();
                } else {
                    startPillowGuide(3);//脑带type=3
                }
                break;
            case R.id.choose_monitor_relative_wireless:
                if (SharedPreferencesUtil.isActivateWireless(context)) {
                    if (!SharedPreferencesUtil.isWirelessTestFinish(context)) {
                        startWirelessTest();
                        return;
                    }
                    SharedPreferencesUtil.setFirstOpenSleepMode(context, false);
                    SharedPreferencesUtil.setSleepMonitorType(context, 6);
                    selectType = 6;
                    setSelected(selectType);
                    finish();
                } else {
                    startPillowGuide(5);//无线type=5
                }
                break;
            case R.id.choose_monitor_button_test:
                // The test button ignores the current selection and always opens the general
                // equipment test screen.
                startTest();
                break;
            case R.id.choose_monitor_text_about:
                startWeb();
                break;
            default:
                break;
        }
    }

    /**
     * Despite its name, this opens the guide for all six devices. The device is passed as the int
     * extra "type" using the guide numbering from onClick, not selectType.
     */
    private void startPillowGuide(int type) {
        Intent intent = new Intent(context, MonitorGuidePillow.class);
        intent.putExtra("type", type);
        startActivity(intent);
        // The slide animation only replaces the default transition when it is called right after
        // startActivity; every launcher in this class uses the same pattern.
        overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
    }

    /**
     * Each start*Test method opens the first step of one device's test. None of them saves a
     * selection; the choice is saved only by a later tap once that test's finished flag is set.
     */
    private void startPillowTest() {
        Intent intent = new Intent(context, PillowTestStepOneActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
    }

    private void startHeadPadTest() {
        Intent intent = new Intent(context, HeadPadTestStepOneActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
    }

    private void startPhoneTest() {
        Intent intent = new Intent(context, PhoneTestStepOne.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
    }

    private void startMattessTest() {
        Intent intent = new Intent(context, MattessTestStepOneActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
    }

    private void startHeadBandTest() {
        Intent intent = new Intent(context, HeadBandTestStepOneActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
    }

    private void startTest() {
        Intent intent = new Intent(context, MonitorTestEquiement.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
    }

    private void startWeb() {
    }

    private void startWirelessTest() {
        Intent intent = new Intent(context, WirelessTestStepOneActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
    }

    /**
     * Only the row matching selectType can get the selected icon, and only if that device is
     * activated; otherwise it shows the lock. The other five rows go through their set*Arrow
     * helpers. Example: with selectType 3, an activated pillow and an unactivated mattress, the
     * pillow shows selected and the mattress shows locked. For 1 to 6, each case touches all six
     * icons once.
     */
    private void setSelected(int selectType) {
        switch (selectType) {
            case 1:
                if (SharedPreferencesUtil.isActivatePhone(context))
                    phone_select.setImageResource(R.drawable.image_choose_monitor_selected);
                else
                    phone_select.setImageResource(R.drawable.image_choose_monitor_lock);
                setHeadPadArrow();
                setPillowArrow();
                setMattessArrow();
                setHeadBandArrow();
                setWirelessArrow();
                break;
            case 2:
                if (SharedPreferencesUtil.isActivateHeadPad(context))
                    headPad_select.setImageResource(R.drawable.image_choose_monitor_selected);
                else
                    headPad_select.setImageResource(R.drawable.image_choose_monitor_lock);
                setPhoneArrow();
                setPillowArrow();
                setMattessArrow();
                setHeadBandArrow();
                setWirelessArrow();
                break;
            case 3:
                if (SharedPreferencesUtil.isActivatePillow(context))
                    pillow_select.setImageResource(R.drawable.image_choose_monitor_selected);
                else
                    pillow_select.setImageResource(R.drawable.image_choose_monitor_lock);
                setPhoneArrow();
                setHeadPadArrow();
                setMattessArrow();
                setHeadBandArrow();
                setWirelessArrow();
                break;
            case 4:
                if (SharedPreferencesUtil.isActivateMattess(context))
                    mattess_select.setImageResource(R.drawable.image_choose_monitor_selected);
                else
                    mattess_select.setImageResource(R.drawable.image_choose_monitor_lock);
                setPhoneArrow();
                setPillowArrow();
                setHeadPadArrow();
                setHeadBandArrow();
                setWirelessArrow();
                break;
            case 5:
                if (SharedPreferencesUtil.isActivateHeadBand(context))
                    headBand_select.setImageResource(R.drawable.image_choose_monitor_selected);
                else
                    headBand_select.setImageResource(R.drawable.image_choose_monitor_lock);
                setPhoneArrow();
                setPillowArrow();
                setHeadPadArrow();
                setMattessArrow();
                setWirelessArrow();
                break;
            case 6:
                if (SharedPreferencesUtil.isActivateWireless(context))
                    wireless_select.setImageResource(R.drawable.image_choose_monitor_selected);
                else
                    wireless_select.setImageResource(R.drawable.image_choose_monitor_lock);
                setPhoneArrow();
                setPillowArrow();
                setHeadPadArrow();
                setMattessArrow();
                setHeadBandArrow();
                break;
            // This branch handles -1 from init and any value outside 1 to 6: all six rows are
            // reset, so none appears selected.
            default:
                setPhoneArrow();
                setHeadPadArrow();
                setPillowArrow();
                setMattessArrow();
                setHeadBandArrow();
                setWirelessArrow();
                break;
        }
    }

    /**
     * Each set*Arrow helper applies the same rule to one row. An activated device gets the
     * unselected icon, and one that is not activated gets the lock. The activation flag is re-read
     * from preferences on every call.
     */
    private void setPillowArrow() {
       if (SharedPreferencesUtil.isActivatePillow(context))
            pillow_select.setImageResource(R.drawable.image_choose_monitor_unselected);
        else
            pillow_select.setImageResource(R.drawable.image_choose_monitor_lock);
    }

    private void setHeadPadArrow() {
       if (SharedPreferencesUtil.isActivateHeadPad(context))
            headPad_select.setImageResource(R.drawable.image_choose_monitor_unselected);
        else
            headPad_select.setImageResource(R.drawable.image_choose_monitor_lock);
    }

    private void setMattessArrow() {
        if (SharedPreferencesUtil.isActivateMattess(context))
            mattess_select.setImageResource(R.drawable.image_choose_monitor_unselected);
        else
            mattess_select.setImageResource(R.drawable.image_choose_monitor_lock);
    }

    private void setHeadBandArrow() {
        if (SharedPreferencesUtil.isActivateHeadBand(context))
            headBand_select.setImageResource(R.drawable.image_choose_monitor_unselected);
        else
            headBand_select.setImageResource(R.drawable.image_choose_monitor_lock);
    }

    /**
     * This helper is called from every setSelected branch except case 1, where the phone row gets
     * the selected or lock icon instead.
     */
    private void setPhoneArrow() {
        if (SharedPreferencesUtil.isActivatePhone(context))
            phone_select.setImageResource(R.drawable.image_choose_monitor_unselected);
        else
            phone_select.setImageResource(R.drawable.image_choose_monitor_lock);
    }

    private void setWirelessArrow() {
        if (SharedPreferencesUtil.isActivateWireless(context))
            wireless_select.setImageResource(R.drawable.image_choose_monitor_unselected);
        else
            wireless_select.setImageResource(R.drawable.image_choose_monitor_lock);
    }

    /**
     * Each add* helper appends one row followed by its divider, so every row keeps its divider
     * directly below it. Each row view can be attached only once per rebuild.
     */
    private void addPhone() {
        linearLayout.addView(phone);
        linearLayout.addView(line_phone);
    }

    private void addHeadPad() {
        linearLayout.addView(headPad);
        linearLayout.addView(line_headPad);
    }

    private void addPillow() {
        linearLayout.addView(pillow);
        linearLayout.addView(line_pillow);
    }

    private void addMattess() {
        linearLayout.addView(mattess);
        linearLayout.addView(line_mattess);
    }

    private void addHeadBand() {
        linearLayout.addView(headBand);
        linearLayout.addView(line_headBand);
    }

    private void addWireless() {
        linearLayout.addView(wireless);
        linearLayout.addView(line_wirless);
    }

    /**
     * The saved sequence sets both which rows appear and in what order. A device that is missing
     * from it gets no row, and any constant outside the six handled here is skipped. Example: a
     * sequence of PILLOW then PHONE shows the top line, then the pillow and its divider, then the
     * phone and its divider.
     */
    private void refreshEquitSequence() {
        // getMonitorEquitSequence returns an array, which is wrapped as a list only so it can be
        // iterated. If a device appears twice, the second addView throws because the view already
        // has a parent.
        List<ActivateConstant> sequences = java.util.Arrays.asList(SharedPreferencesUtil.getMonitorEquitSequence(context));
        Iterator<ActivateConstant> iterator = sequences.iterator();
        while (iterator.hasNext()) {
            ActivateConstant constant = iterator.next();
            if (constant.equals(ActivateConstant.PHONE)) {
                addPhone();
            } else if (constant.equals(ActivateConstant.PILLOW)) {
                addPillow();
            } else if (constant.equals(ActivateConstant.WIRELESS)) {
                addWireless();
            } else if (constant.equals(ActivateConstant.HEADREST)) {
                addHeadPad();
            } else if (constant.equals(ActivateConstant.MATTRESS)) {
                addMattess();
            } else if (constant.equals(ActivateConstant.HEADBAND)) {
                addHeadBand();
            }
        }
    }
}

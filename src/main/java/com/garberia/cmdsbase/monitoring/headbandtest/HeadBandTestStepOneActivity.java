/*
 * Shows the first screen of the head band test: a title, one instruction line centred under a
 * hidden line, a picture, and a next button that routes on whether a headset is present. onCreate
 * pushes the screen onto the shared activity stack and sets the layout. It then runs the base
 * hooks in a fixed order: init, title bar, handler, view binding and content loading. This lets
 * loadView use the fields that initView fills. The next button opens step three when
 * Constant.HAS_HEADSET is true and step two otherwise, while the back button finishes the screen.
 */
package com.garberia.cmdsbase.monitoring.headbandtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;

public class HeadBandTestStepOneActivity extends BaseActivity {

    private TextView title;

    private TextView content1;

    private TextView content2;

    private ImageView image;

    private Button nextStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getScreenManager().pushActivity(this);
        // 布局
        setContentView(R.layout.activity_headpadtest_stepone);
        init();
        // 界面公共部分
        initTitlebar();
        // 通讯
        initHandler();
        // 绑定控件
        initView();
        // 加载自定义内容
        loadView();
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void initTitlebar() {
        super.initTitlebar();
        TitlebarUtil.setBackgroundTransparent(this);
        TitlebarUtil.showTitleName(HeadBandTestStepOneActivity.this, "");
        TitlebarUtil
                .showIbLeft(HeadBandTestStepOneActivity.this,
                        R.drawable.title_back).setOnClickListener(
                        new View.OnClickListener() {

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
        title = (TextView) findViewById(R.id.headpadtest_stepone_title);
        content1 = (TextView) findViewById(R.id.headpadtest_stepone_content1);
        content2 = (TextView) findViewById(R.id.headpadtest_stepone_content2);
        image = (ImageView) findViewById(R.id.headpadtest_stepone_image);
        nextStep = (Button) findViewById(R.id.headpadtest_stepone_next);
    }

    @Override
    protected void loadView() {
        super.loadView();
        title.setText(R.string.headbandtest_stepone_title);
        // INVISIBLE rather than GONE keeps the empty line's space, so the instruction below stays
        // where the layout places it.
        content1.setVisibility(View.INVISIBLE);
        content2.setText(R.string.headbandtest_stepone_content1);
        // The cast only holds while content2 sits directly inside a LinearLayout; setting gravity
        // in its layout params centres the whole view, not just its text.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) content2.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        content2.setLayoutParams(layoutParams);

        image.setImageResource(R.drawable.image_headbandtest_stepone);

        nextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The flag is read at click time, not when the screen is created, so a headset
                // detected while this screen is open sends the user straight to step three.
                if (Constant.HAS_HEADSET) {
                    intent.setClass(context,
                            HeadBandTestStepThreeActivity.class);
                } else {
                    intent.setClass(context,
                            HeadBandTestStepTwoActivity.class);
                }
                HeadBandTestStepOneActivity.this.startActivity(intent);
                // This screen is not finished, so going back from the next step returns here.
                overridePendingTransition(R.anim.in_righttoleft,
                        R.anim.out_righttoleft);
            }
        });

    }

    @Override
    protected void initHandler() {
        super.initHandler();
    }

}

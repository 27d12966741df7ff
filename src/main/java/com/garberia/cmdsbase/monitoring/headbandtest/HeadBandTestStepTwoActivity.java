/*
 * Shows step two of the head band test, which has only a redo button and a back button. The redo
 * button checks Constant.HAS_HEADSET when pressed. If it is true it opens step three; otherwise it
 * shows the headpadtest_steptwo_content text as a toast and stays here. onCreate pushes the screen
 * onto ActivityStack and then runs init, title bar, handler, view binding and content loading in
 * turn.
 */
package com.garberia.cmdsbase.monitoring.headbandtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.util.other.OMEToast;

public class HeadBandTestStepTwoActivity extends BaseActivity{
    private Button redo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getScreenManager().pushActivity(this);
        // 布局
        setContentView(R.layout.activity_headpadtest_steptwo);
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
        TitlebarUtil.showTitleName(HeadBandTestStepTwoActivity.this, "");
        TitlebarUtil
                .showIbLeft(HeadBandTestStepTwoActivity.this,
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
        redo=(Button)findViewById(R.id.headpadtest_steptwo_redo);
    }

    @Override
    protected void loadView() {
        super.loadView();
        redo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Step three sends the user here through its code 3 message when no headset is
                // present, so the same flag has to turn true before the way forward opens again.
                if(Constant.HAS_HEADSET){
                    Intent intent=new Intent();
                    intent.setClass(context, HeadBandTestStepThreeActivity.class);
                    // This screen is not finished, so backing out of step three returns here.
                    HeadBandTestStepTwoActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.in_righttoleft,
                            R.anim.out_righttoleft);
                }else{
                    OMEToast.show(context, R.string.headpadtest_steptwo_content);
                }
            }
        });
    }

    @Override
    protected void initHandler() {
        super.initHandler();
    }

}

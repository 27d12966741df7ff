/*
 * An Android screen that shows one of several setup guides, chosen by an integer "type" extra, and
 * then opens the next step with that same type when its button is pressed. onCreate runs init,
 * initTitlebar, initHandler, initView and loadView in that order. init must run before loadView so
 * the type is known, and initView must run before loadView so the text views and button are not
 * null. Type 5 leads to CaptureActivity and every other type leads to MonitorActivatePillow.
 */
package com.garberia.cmdsbase.monitoring;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.util.TitlebarUtil;
import com.garberia.cmdsbase.util.myactivity.ActivityStack;
import com.garberia.cmdsbase.util.myactivity.BaseActivity;
import com.garberia.cmdsbase.zxing.CaptureActivity;

public class MonitorGuidePillow extends BaseActivity implements View.OnClickListener {
    private TextView title, content2;
    private Button button;
    /**
     * Starts at 0, so a screen opened without the extra shows the pillow variant.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_guide_pillow);
        // Registers this screen with the shared ActivityStack manager before any setup step runs.
        ActivityStack.getScreenManager().pushActivity(this);
        this.init();
        this.initTitlebar();
        this.initHandler();
        this.initView();
        this.loadView();
    }

    @Override
    protected void init() {
        super.init();
        try {
            if (this.getIntent() != null) {
                // getIntExtra falls back to 0 when the "type" key is absent, which gives the same
                // result as the field default.
                type = this.getIntent().getIntExtra("type", 0);
                Log.e("MonitorGuidePillow", "init: +++++++++++++++++++++ "+type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initTitlebar() {
        super.initTitlebar();
        TitlebarUtil.setBackgroundTransparent(this);
        TitlebarUtil.showTitleName(this, "");
        TitlebarUtil.showIbLeft(this, R.drawable.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the inherited anim field to 2 before finishing, so it is set by the time
                // the activity closes.
                anim = 2;
                MonitorGuidePillow.this.finish();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        title = (TextView) this.findViewById(R.id.activity_monitor_guide_pillow_title);
        content2 = (TextView) this.findViewById(R.id.activity_monitor_guide_pillow_content2);
        button = (Button) this.findViewById(R.id.monitor_guide_pillow_button);
    }

    @Override
    protected void loadView() {
        super.loadView();
        button.setOnClickListener(this);
        // Each of 0 to 5 picks its own title, but types 4 and 5 reuse the headband content text.
        // Any other value changes neither view and leaves the layout's own text.
        switch (type) {
            case 0:
                title.setText(R.string.monitor_guide_pillow_title);
                content2.setText(R.string.monitor_guide_pillow_content2);
                break;
            case 1:
                title.setText(R.string.monitor_guide_headpad_title);
                content2.setText(R.string.monitor_guide_headpad_content2);
                break;
            case 2:
                title.setText(R.string.monitor_guide_mattess_title);
                content2.setText(R.string.monitor_guide_mattess_content2);
                break;
            case 3:
                title.setText(R.string.monitor_guide_headband_title);
                content2.setText(R.string.monitor_guide_headband_content2);
                break;
            case 4:
                title.setText(R.string.monitor_activate_phone_title);
                content2.setText(R.string.monitor_guide_headband_content2);
                break;
            case 5:
                title.setText(R.string.monitor_guide_wireless_title);
                content2.setText(R.string.monitor_guide_headband_content2);
                break;
        }
    }

    @Override
    protected void initHandler() {
        super.initHandler();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.monitor_guide_pillow_button:
                // Only type 5 opens the scanner. For example, type 2 falls through to
                // MonitorActivatePillow with 2 in its extra.
                if (type == 5) {
                    Intent intent = new Intent(context, CaptureActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                } else {
                    Intent intent = new Intent(context, MonitorActivatePillow.class);
                    // Forwards the type unchanged so the next screen can branch the same way this
                    // one did.
                    intent.putExtra("type", type);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
                }
                break;
        }
    }

}

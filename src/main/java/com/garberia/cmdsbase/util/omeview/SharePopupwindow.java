/*
 * Bottom-sheet popup that offers five share targets plus local, edit, delete, copy and download
 * actions, configured per call by a numeric state. Callers get it from newInstance, which keeps
 * one static popup per context, give it data through one of the setShareData overloads, then call
 * show, which first resets every button through regain and then greys out, disables or relabels
 * buttons for the given state. The state stored by show is read again by onClick, postToForum and
 * Share, so the popup keeps behaving according to it until the next show. Share-target taps run
 * Share, which posts the audio list to a web service on a worker thread and reports back through
 * handler; edit, delete, copy and download go to the caller's listener.
 */
package com.garberia.cmdsbase.util.omeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.login.LoginActivity;
import com.garberia.cmdsbase.login.dao.FamilyIfcImpl;
import com.garberia.cmdsbase.util.AppConstant;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dialog.MyProgressBarDialogUtil;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.json.HypnotistWSUtil;
import com.garberia.cmdsbase.util.other.OMEToast;
import com.garberia.cmdsbase.util.thread.MyThread;
import com.garberia.cmdsbase.util.web.WebServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharePopupwindow extends PopupWindow implements OnClickListener {
    /**
     * Root of the inflated popup_more layout; every widget field below is looked up inside it, and
     * newInstance compares its context to decide whether to rebuild.
     */
    private View view;
    /**
     * Icons that take the clicks; onClick tells them apart by view id, not by these references.
     */
    private ImageView wx, wxCircle, qq, qzone, sina, local, edit, delete, copy,
            download;
    /**
     * Labels paired with the icons; show greys a label with bgGray1 when its icon is disabled, and
     * regain sets them back to black37.
     */
    private TextView wx_text, wxCircle_text, qq_text, qzone_text, sina_text,
            local_text, edit_text, delete_text, copy_text, download_text,
            title;
    /**
     * cancle dismisses the popup; edit_layout and download_layout are swapped only by the
     * SHARE_LOCAL_EXIST state, and up_view is hidden once in initView.
     */
    private LinearLayout cancle, up_view, edit_layout, download_layout;
    /**
     * Row hidden in states 3, 5 and 7 and shown again by regain.
     */
    private RelativeLayout control;
    private View control_line;
    /**
     * Activity start used by postToForum; nothing shown here assigns it.
     */
    private Intent intent;
    /**
     * Mode chosen by the last show call, read by onClick, postToForum and Share. 0 also makes
     * Share send a fixed name and empty avatar instead of the stored family's.
     */
    private int state = 0;
    /**
     * Static and replaced on every newInstance call. The popup is rebuilt when the context
     * changes, so its views, toasts, colours and activity starts use the latest one.
     */
    private static Context context;
    /**
     * Receives edit, delete, copy and download taps; may be null, and each dispatch in onClick
     * checks for that.
     */
    private onSharePopupListener listener;
    /**
     * audioName becomes the share title in Share, sleepID keys the state-5 report and record
     * lookup, and URL is what state 7 copies to the clipboard.
     */
    private String audioName, sleepID, URL;
    /**
     * Shared across calls; newInstance replaces it only when the caller's context differs from the
     * one its view was inflated with.
     */
    private static SharePopupwindow instance = null;
    /**
     * Audio entries sent by Share; each map becomes one JSONObject in the audios array, and an
     * empty list yields an empty array rather than an error.
     */
    private ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    /**
     * Platform codes carried in msg.obj (or passed to HypnotistWSUtil) so result handlers know
     * which button started the request; HANDLE_FAILED is the what used for local and network
     * failures.
     */
    private static final int MESSAGE_OBJ_WX = 1, MESSAGE_OBJ_WXCIRCLE = 2,
            MESSAGE_OBJ_QQ = 3, MESSAGE_OBJ_QZONE = 4, MESSAGE_OBJ_SINA = 5,
            MESSAGE_OBJ_COPY = 6, HANDLE_FAILED = 11;
    /**
     * Public state values for show; the other states are passed as bare numbers.
     */
    public static final int SHARE = 4, SHARE_LOCAL_EXIST = 8;


    /**
     * Callbacks for the four actions the popup does not handle itself; onClick calls each only
     * when a listener was given to show.
     */
    public interface onSharePopupListener {
        void onDelete();

        void onEdit();

        void onCopy();

        void onDownload();
    }

    /**
     * Result handler for Share. A no-argument Handler binds to the looper of the thread that
     * builds the popup, so these callbacks run there and may touch the progress dialog and toasts.
     * what is the server err_code or HANDLE_FAILED; only 0 counts as success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Share shows the progress dialog before starting its thread, so every result
                // closes it first.
                MyProgressBarDialogUtil.dismiss();
                final int what = msg.what;
                // Only the success message sets obj; for an empty message the Integer cast throws,
                // and the catch below shows the same retry toast as the default case.
                final int obj = (Integer) msg.obj;
                Log.v("Share", "what::" + what + ",obj::" + obj);
                switch (what) {
                    case 0:
                        // Success just logs the platform code after a 100 ms delay; no share is
                        // launched here.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("Share", "obj::" + obj);
                            }
                        }, 100);
                        break;

                    default:
                        OMEToast.show(context, "分享异常，请重试");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                OMEToast.show(context, "分享异常，请重试");
            }
        }
    };
    /**
     * Result handler for the state-5 report request made in onClick; obj is read as a String and
     * arg1 as the platform code, unlike handler.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                MyProgressBarDialogUtil.dismiss();
                final int what = msg.what;
                final String obj = (String) msg.obj;
                int obj1 = msg.arg1;
                Log.v("share", "what::" + what + ",obj::" + obj);

                switch (what) {
                    case 0:
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("Share", "obj::" + obj);
                            }
                        }, 100);
                        break;

                    default:
                        // A failure whose arg1 is MESSAGE_OBJ_COPY gets the copy-failure toast;
                        // any other code gets the share-failure one.
                        if (obj1 == MESSAGE_OBJ_COPY) {
                            OMEToast.show(context, "复制异常，请重试");
                        } else {
                            OMEToast.show(context, "分享异常，请重试");
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                OMEToast.show(context, "分享异常，请重试");
            }
        }
    };

    /**
     * Calls with the same context return the same popup; a different context builds a new one
     * whose views are inflated from it.
     */
    public static SharePopupwindow newInstance(Context context) {
        SharePopupwindow.context = context;
        // The context field is assigned before this check, so even a reused popup reads resources
        // and starts activities with the caller's latest context.
        if (instance == null || instance.view.getContext() != context) {
            instance = new SharePopupwindow(context);
        }
        return instance;
    }

    /**
     * Builds the view tree once per instance: inflate, set it as content, size and style the
     * window, find the widgets, then attach listeners. The order matters because loadView uses
     * fields that initView fills.
     */
    private SharePopupwindow(Context context) {
        super(context);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.popup_more, null);
        }
        setContentView(view);
        init();
        initView();
        loadView();
    }

    private void init() {
        // Full width and wrap-content height so the panel spans the bottom of the screen when show
        // anchors it there.
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Semi-transparent black backdrop set behind the content view.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    private void initView() {
        title = (TextView) view.findViewById(R.id.share_title);

        wx = (ImageView) view.findViewById(R.id.share_wx);
        wxCircle = (ImageView) view.findViewById(R.id.share_wxcircle);
        qq = (ImageView) view.findViewById(R.id.share_qq);
        qzone = (ImageView) view.findViewById(R.id.share_qzone);
        sina = (ImageView) view.findViewById(R.id.share_sina);
        local = (ImageView) view.findViewById(R.id.share_local);
        edit = (ImageView) view.findViewById(R.id.share_edit);
        delete = (ImageView) view.findViewById(R.id.share_delete);
        copy = (ImageView) view.findViewById(R.id.share_copy);
        cancle = (LinearLayout) view.findViewById(R.id.share_cancle);
        download = (ImageView) view.findViewById(R.id.share_download);

        wx_text = (TextView) view.findViewById(R.id.share_wx_text);
        wxCircle_text = (TextView) view.findViewById(R.id.share_wxcircle_text);
        qq_text = (TextView) view.findViewById(R.id.share_qq_text);
        qzone_text = (TextView) view.findViewById(R.id.share_qzone_text);
        sina_text = (TextView) view.findViewById(R.id.share_sina_text);
        local_text = (TextView) view.findViewById(R.id.share_local_text);
        edit_text = (TextView) view.findViewById(R.id.share_edit_text);
        delete_text = (TextView) view.findViewById(R.id.share_delete_text);
        copy_text = (TextView) view.findViewById(R.id.share_copy_text);
        download_text = (TextView) view.findViewById(R.id.share_download_text);

        control = (RelativeLayout) view.findViewById(R.id.share_control);
        control_line = view.findViewById(R.id.share_control_line);

        up_view = (LinearLayout) view.findViewById(R.id.share_up_view);
        // Hidden here and never shown again by regain or show.
        up_view.setVisibility(View.GONE);

        edit_layout = (LinearLayout) view.findViewById(R.id.share_edit_layout);
        download_layout = (LinearLayout) view
                .findViewById(R.id.share_download_layout);

    }

    /**
     * Routes all icon and cancel taps to this popup's onClick, and installs a touch listener on
     * the root for taps outside the panel.
     */
    private void loadView() {
        wx.setOnClickListener(this);
        wxCircle.setOnClickListener(this);
        qq.setOnClickListener(this);
        qzone.setOnClickListener(this);
        sina.setOnClickListener(this);
        local.setOnClickListener(this);
        edit.setOnClickListener(this);
        delete.setOnClickListener(this);
        copy.setOnClickListener(this);
        cancle.setOnClickListener(this);
        download.setOnClickListener(this);
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // dismiss when the touch is released above the popup panel
                int top = view.findViewById(R.id.share_popup).getTop();
                // getY is relative to the root view and getTop of share_popup is relative to its
                // parent, so the comparison assumes that parent starts at the root's top edge.
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, including those that do not
                // dismiss.
                return true;
            }
        });
    }

    /**
     * Applies a mode and shows the popup anchored to the bottom center of parent's window.
     * Example: show(v, SHARE, l) disables the five share targets, local, copy and edit but leaves
     * delete and download enabled, so only delete reaches l. Unknown states fall to the final
     * else, which disables copy only.
     */
    public void show(View parent, int state, onSharePopupListener listener) {
        this.listener = listener;
        // The instance is reused, so regain must run first; without it buttons disabled by an
        // earlier state would stay disabled.
        regain();
        // Stored before branching so onClick and Share see the mode for this showing.
        this.state = state;
        // State 0 leaves the five share targets active and disables local, edit, delete and copy.
        if (state == 0) {
            local_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            local.setEnabled(false);
            edit.setEnabled(false);
            edit.setImageResource(R.drawable.btn_edit_pressed);
            edit_text
                    .setTextColor(context.getResources().getColor(R.color.bgGray1));
            delete.setEnabled(false);
            delete.setImageResource(R.drawable.btn_edit_pressed);
            delete_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy.setImageResource(R.drawable.btn_copylink_pressed);
            copy_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy.setEnabled(false);
        } else if (state == 1) {
            title.setText(R.string.share_title1);
            copy.setImageResource(R.drawable.btn_copylink_pressed);
            wx_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            wxCircle_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            qq_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            qzone_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            sina_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            local_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy_text.setTextColor(context.getResources().getColor(R.color.bgGray1));

            wx.setEnabled(false);
            wxCircle.setEnabled(false);
            qq.setEnabled(false);
            qzone.setEnabled(false);
            sina.setEnabled(false);
            local.setEnabled(false);
            copy.setEnabled(false);

        } else if (state == 2) {
            title.setText(R.string.share_title3);
            copy.setImageResource(R.drawable.btn_copylink_pressed);
            wx_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            wxCircle_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            qq_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            qzone_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            sina_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            local_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            local_text.setTextColor(context.getResources().getColor(R.color.bgGray1));

            local.setEnabled(false);
            edit.setEnabled(false);
            edit.setImageResource(R.drawable.btn_edit_pressed);
            edit_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy.setImageResource(R.drawable.btn_copylink_pressed);
            copy_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy.setEnabled(false);
            delete.setEnabled(false);
            delete.setImageResource(R.drawable.btn_edit_pressed);
            delete_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
        } else if (state == 3) {
            title.setText(R.string.share_title2);
            control.setVisibility(View.GONE);
            control_line.setVisibility(View.GONE);
            local_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            local.setEnabled(false);

        }else if (state == SHARE) {
            title.setText(R.string.share_title6);
            wx_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            wxCircle_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            qq_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            qzone_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            sina_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            local_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy.setImageResource(R.drawable.btn_copylink_pressed);
            copy_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy.setEnabled(false);
            edit.setEnabled(false);
            edit.setImageResource(R.drawable.btn_edit_pressed);
            edit_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            wx.setEnabled(false);
            wxCircle.setEnabled(false);
            qq.setEnabled(false);
            qzone.setEnabled(false);
            sina.setEnabled(false);
            local.setEnabled(false);
        } else if (state == 5) {
            title.setText(R.string.share_title4);
            control.setVisibility(View.GONE);
            control_line.setVisibility(View.GONE);
            local_text.setText(R.string.share_local);
            local.setImageResource(R.drawable.image_share_copy);
            local_text.setText(R.string.share_copy);
        } else if (state == 6) {
            copy.setImageResource(R.drawable.btn_copylink_pressed);
            copy_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy.setEnabled(false);

        } else if (state == 7) {
            title.setText(R.string.share_title5);
            control.setVisibility(View.GONE);
            control_line.setVisibility(View.GONE);
            local.setImageResource(R.drawable.image_share_copy);
            local_text.setText(R.string.share_copy);
        } else if (state == SHARE_LOCAL_EXIST) { //分享本地已存
            local_text.setText(R.string.share_local);
            title.setText(R.string.share_title6);
            wx_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            wxCircle_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            qq_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            qzone_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            sina_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            local_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy.setImageResource(R.drawable.btn_copylink_pressed);
            copy_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy.setEnabled(false);
            edit.setEnabled(false);
            edit.setImageResource(R.drawable.btn_edit_pressed);
            edit_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            edit_layout.setVisibility(View.GONE);
            download_layout.setVisibility(View.VISIBLE);
            wx.setEnabled(false);
            wxCircle.setEnabled(false);
            qq.setEnabled(false);
            qzone.setEnabled(false);
            sina.setEnabled(false);
            local.setEnabled(false);
            copy.setEnabled(false);
        } else {
            copy.setImageResource(R.drawable.btn_copylink_pressed);
            copy_text.setTextColor(context.getResources().getColor(R.color.bgGray1));
            copy.setEnabled(false);
        }
        // Called after all view changes so the popup appears already configured.
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Puts every icon, label, colour, enabled flag and visibility back to the default layout,
     * undoing any change a previous state made. Any widget that a state branch changes must also
     * be reset here, or it will carry over to the next show.
     */
    private void regain() {
        title.setText(R.string.share_title);
        local_text.setText(R.string.share_local);
        wx.setImageResource(R.drawable.image_share_wx);
        wxCircle.setImageResource(R.drawable.image_share_wxcircle);
        qq.setImageResource(R.drawable.image_share_qq);
        qzone.setImageResource(R.drawable.image_share_qzone);
        sina.setImageResource(R.drawable.image_share_sina);
        local.setImageResource(R.drawable.image_share_local);
        edit.setImageResource(R.drawable.image_share_edit);
        delete.setImageResource(R.drawable.image_share_delete);
        copy.setImageResource(R.drawable.image_share_copy);
        download.setImageResource(R.drawable.image_share_down);

        wx_text.setTextColor(context.getResources().getColor(R.color.black37));
        wxCircle_text.setTextColor(context.getResources().getColor(R.color.black37));
        qq_text.setTextColor(context.getResources().getColor(R.color.black37));
        qzone_text.setTextColor(context.getResources().getColor(R.color.black37));
        sina_text.setTextColor(context.getResources().getColor(R.color.black37));
        local_text.setTextColor(context.getResources().getColor(R.color.black37));
        edit_text.setTextColor(context.getResources().getColor(R.color.black37));
        delete_text.setTextColor(context.getResources().getColor(R.color.black37));
        copy_text.setTextColor(context.getResources().getColor(R.color.black37));
        download_text.setTextColor(context.getResources().getColor(R.color.black37));

        wx.setEnabled(true);
        wxCircle.setEnabled(true);
        qq.setEnabled(true);
        qzone.setEnabled(true);
        sina.setEnabled(true);
        local.setEnabled(true);
        edit.setEnabled(true);
        delete.setEnabled(true);
        copy.setEnabled(true);
        download.setEnabled(true);
        control.setVisibility(View.VISIBLE);
        control_line.setVisibility(View.VISIBLE);
        edit_layout.setVisibility(View.VISIBLE);
        download_layout.setVisibility(View.GONE);
    }


    /**
     * Stores only the fourth argument as URL, which state 7 copies to the clipboard; the other
     * arguments are ignored.
     */
    public void setShareData(String paramString1, String paramString2,
                             int paramInt, String paramString3) {
        this.URL = paramString3;
    }

    public void setShareData2(String title, String paramString1, int paramInt,
                              String paramString2) {
    }

    public void setShareOnActivityResult(int requestCode, int responseCode,
                                         Intent data) {
    }

    /**
     * Supplies the audio list and title used by Share; the list reference itself is kept, so later
     * changes to it by the caller show up in the next share.
     */
    public void setShareData(ArrayList<HashMap<String, Object>> dataSet,
                             String audio_name) {
        this.arrayList = dataSet;
        this.audioName = audio_name;

    }

    public void setShareData3(String paramString1, String paramString2,
                              int paramInt, String paramString3) {
    }

    /**
     * Sets the record id used by the state-5 report request and the state-5 lookup in postToForum.
     */
    public void setShareData(String sleepID) {
        this.sleepID = sleepID;
    }

    /**
     * Requires a logged-in user; otherwise it opens LoginActivity instead. Both paths cast context
     * to Activity for the slide transition, so context must be an Activity.
     */
    public void postToForum() {
        if (SharedPreferencesUtil.isLoginIn(context)) {
            // No forum post screen is part of this app, so intent stays unset and the item does
            // nothing.
            if (intent == null) {
                return;
            }
            // In state 5 the intent carries the sleep record found by sleepID and the current
            // member, plus type 2.
            if (state == 5) {
                MendaleSleepAllIfcImpl mendaleSleepAllIfcImpl = new MendaleSleepAllIfcImpl(context);
                Medix_Pub_Sync_Sleep sleep = mendaleSleepAllIfcImpl.findByID(sleepID, SharedPreferencesUtil.getMemberId(context));
                intent.putExtra("MNT", sleep);
                intent.putExtra("type", 2);
            }
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
        }
    }

    /**
     * Dispatches by view id. Share-target taps start a share, local depends on state, and the four
     * action taps go to the listener; none of them dismiss the popup except cancel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wx:
                Share(MESSAGE_OBJ_WX);
                break;
            case R.id.share_wxcircle:
                Share(MESSAGE_OBJ_WXCIRCLE);
                break;
            case R.id.share_qq:
                Share(MESSAGE_OBJ_QQ);
                break;
            case R.id.share_qzone:
                Share(MESSAGE_OBJ_QZONE);
                break;
            case R.id.share_sina:
                Share(MESSAGE_OBJ_SINA);
                break;
            case R.id.share_local:
                // The local button has three meanings: state 7 copies URL, state 5 fetches a
                // shareable report through handler1, and every other state goes to postToForum.
                if (state == 7) {
                    ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(URL);
                    Toast.makeText(context, "成功复制到粘贴板", Toast.LENGTH_SHORT).show();
                } else if (state == 5) {
                    HypnotistWSUtil.GetHypnotistSleepReportForShare(context, handler1, sleepID, MESSAGE_OBJ_COPY);
                } else {
                    postToForum();
                }

                break;
            case R.id.share_edit:
                if (listener != null) {
                    listener.onEdit();
                }
                break;
            case R.id.share_delete:
                if (listener != null) {
                    listener.onDelete();
                }
                break;
            case R.id.share_copy:
                if (listener != null) {
                    listener.onCopy();
                }
                break;

            case R.id.share_cancle:
                dismiss();
                break;
            case R.id.share_download:
                if (listener != null) {
                    listener.onDownload();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs one share request. The caller must be logged in; otherwise LoginActivity is opened and
     * nothing is sent. obj is the platform code and ends up in msg.obj on success.
     */
    private void Share(final int obj) {
        if (SharedPreferencesUtil.isLoginIn(context)) {
            try {
                // Shown on the calling thread before the worker starts; handler dismisses it for
                // every result message.
                MyProgressBarDialogUtil.show(context,
                        R.string.sharing);
                // Network and database work runs off the calling thread; results come back only as
                // handler messages.
                MyThread.startNewThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: two maps in arrayList give an audios array of two JSON objects
                        // built from those maps' entries.
                        JSONArray arr = new JSONArray();
                        for (int i = 0; i < arrayList.size(); i++) {
                            // This obj is scoped to the loop, so after it the name again means the
                            // int platform code put into msg.obj below.
                            HashMap<String, Object> obj = arrayList.get(i);
                            arr.put(new JSONObject(obj));
                        }
                        // Only the first stored Family is used; it stays null when findAll returns
                        // null or an empty list.
                        Family family = null;
                        try {
                            List<Family> list = new FamilyIfcImpl(context)
                                    .findAll();
                            if (list != null && list.size() > 0) {
                                family = list.get(0);
                            }
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("title", audioName);
                            Log.v("Share", "state =" + state);
                            // State 0 sends a fixed name literal with an empty avatar; any other
                            // state reads avatar and name from the family, and the outer catch
                            // reports HANDLE_FAILED if that fails.
                            if (state == 0) {
                                Log.v("Share", "state == SYSTEM");
                                data.put("avatar", "");
                                data.put("name", "催眠大师");
                            } else {
                                Log.v("Share", "state != SYSTEM");
                                data.put("avatar", family.getAvatar());
                                data.put("name", family.getName());
                            }
                            data.put("content", "");
                            data.put("audios", arr);
                            // Request parameters: app id, member id and client key from stored
                            // preferences, and the payload as a JSON string.
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("appId", AppConstant.APPID);
                            params.put("memberId", String.valueOf(SharedPreferencesUtil
                                    .getMemberId(context)));
                            params.put("clientKey", SharedPreferencesUtil
                                    .getCilenKey(context));
                            // The payload is built from data before url is added, so dataJson has
                            // no url entry.
                            JSONObject jobj = new JSONObject(data);
                            data.put("url", "");
                            params.put("dataJson", jobj.toString());
                            Log.v("Share", "memberId::" + params.get("memberId")
                                    + ",dataJson::" + params.get("dataJson"));
                            String resultStr = "";
                            // url was set to the empty string just above, so the service call runs
                            // on every pass.
                            if (data.get("url").equals("")) {
                                Log.v("Share",
                                        "data::url=" + data.get("url"));
                                resultStr = WebServiceUtils
                                        .callDotNetWS(
                                                "GetMixAudioPreviewForShare",
                                                params);
                            }

                            // A null response is reported as HANDLE_FAILED; an empty string fails
                            // JSON parsing and ends up there too.
                            if (resultStr != null) {
                                Log.v("Share", "resultStr::" + resultStr);
                                try {
                                    JSONObject jsonobj = new JSONObject(
                                            resultStr);
                                    int err_code = jsonobj.getInt("err_code");
                                    // On success the returned url is stored in data, and the
                                    // handler gets what 0 with the platform code; a non-zero
                                    // err_code is forwarded as the message what, so handler shows
                                    // its retry toast.
                                    if (err_code == 0) {
                                        JSONObject jsonObject = jsonobj
                                                .getJSONObject("data");
                                        data.put("url",
                                                jsonObject.getString("url"));
                                        int index = state;
                                        Log.v("Share", "success");
                                        Log.v("Share", "err_code::" + err_code);
                                        Message msg = Message.obtain();
                                        msg.what = err_code;
                                        msg.obj = obj;
                                        handler.sendMessage(msg);
                                    } else {
                                        Log.v("Share", "err_code::" + err_code);
                                        handler.sendEmptyMessage(err_code);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.v("MainActivity", "error");
                                    handler.sendEmptyMessage(HANDLE_FAILED);
                                }
                            } else {
                                Log.v("MainActivity", "error");
                                handler.sendEmptyMessage(HANDLE_FAILED);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.v("MainActivity", "error");
                            handler.sendEmptyMessage(HANDLE_FAILED);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.in_righttoleft, R.anim.out_righttoleft);
        }
    }
}

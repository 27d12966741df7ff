/*
 * Lets the user pick a timer length in minutes from the R.array.timing list and pushes the choice
 * into MainFragment. newInstance returns the shared dialog, and create must then be called with
 * the context to set up preferences, inflate the list and size the window before the dialog is
 * shown. The adapter marks the row that matches MainFragment's current choice. A click saves the
 * minutes under "savetime", updates MainFragment's choice, timer and progress bar, then closes the
 * dialog.
 */
package com.garberia.cmdsbase.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.fragment.MainFragment;

/**
 * One shared dialog for picking the timer length. Later calls with the same context get the same
 * object; a call with a different context makes a new one.
 */
public class TimeSettingDialog extends Dialog{

    private View view;
    private ListView listview;
    /**
     * Row labels, read once in the constructor. Their order lines up with the position cases in
     * loadView and the click handler: row 0 is 15 minutes, row 4 is 9999.
     */
    private String[] listitem ;
    /**
     * Compared by reference in newInstance to decide whether the shared dialog can be reused.
     */
    private Context context;
    private TimeSettingDialogAdapter adapter;
    /**
     * The "setting" preferences file. It holds the first-run flag, the saved minutes under
     * "savetime" and a "save" flag.
     */
    private SharedPreferences setting;
    private static TimeSettingDialog dialog;

    public static TimeSettingDialog newInstance(Context context){
        // A new context replaces the shared instance but does not dismiss the old one.
        if(dialog==null || dialog.context!=context){
            dialog = new TimeSettingDialog(context, R.style.myDialog2);
        }
        return dialog;
    }

    /**
     * Must be called after newInstance and before show. The steps depend on their order: init
     * provides setting for the click handler, and initView provides listview for loadView.
     */
    public void create(Context context){
        this.context=context;
        init();
        initView();
        loadView();
        // Operates on the static dialog rather than this; they are the same object when reached
        // through newInstance.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        double width = dialog.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Example: a display 1080 pixels wide gives a dialog width of 810.
        p.width = (int) (width*0.75); //宽度设置为屏幕宽度的0.75
        dialog.getWindow().setAttributes(p); //设置生效
    }

    private TimeSettingDialog(Context context, int theme) {
        super(context, theme);
        this.context=context;
        listitem = context.getResources().getStringArray(R.array.timing);

    }


    private void init() {
        setting = context.getSharedPreferences("setting", context.MODE_PRIVATE);
        //判断是否为第一次运行定时功能
        boolean isFirstRun1 = setting.getBoolean("isFirstRun1", true);
        SharedPreferences.Editor editor = setting.edit();
        // On the very first call the flag is cleared, and 15 minutes is stored as the default with
        // save set to true. Later calls leave the stored values alone.
        if (isFirstRun1) {
            editor.putBoolean("isFirstRun1", false);
            editor.commit();
            //应用第一次被运行这时默认的定时时间选择15分钟
            setting.edit().putInt("savetime", 15).commit();
            setting.edit().putBoolean("save", true).commit();
        }
    }
    private class ViewHolder {
        private TextView text;
        private ImageView image;
    }
    private class TimeSettingDialogAdapter extends BaseAdapter {
        /**
         * A value of -1 means no row shows the check image.
         */
        private int selectIndex = -1;

        @Override
        public int getCount() {
            return listitem.length;
        }

        @Override
        public Object getItem(int position) {
            return listitem[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setSelectIndex(int i) {
            selectIndex = i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_ltem_style4, parent, false);
                holder.text =(TextView) convertView.findViewById(R.id.dialog_item_style4_text);
                holder.image=(ImageView) convertView.findViewById(R.id.dialog_item_style4_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The label is set for every row, new or recycled.
            holder.text.setText(listitem[position]);
            // Only the selected row shows its image. The else branch also hides the image on
            // recycled rows that were selected before.
            if ((selectIndex != -1) && (selectIndex == position)) {
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
            return convertView;
        }

    }
    private void initView(){
        //初始化各个组件
        view = LayoutInflater.from(context).inflate(R.layout.dialog_time_setting, null);
        dialog.setContentView(view);
        // Touching outside dismisses this dialog, unlike the progress dialog.
        dialog.setCanceledOnTouchOutside(true);
        listview = (ListView) view.findViewById(R.id.dialog_time_listview);
    }
    private void loadView() {
        adapter = new TimeSettingDialogAdapter();
        listview.setAdapter(adapter);
        // Row selection follows MainFragment's current choice field, not the saved preference.
        int choice = MainFragment.newInstance().choice;
        //根据当前的定时时间设置选中项
        switch (choice) {
            case 15:
                adapter.setSelectIndex(0);
                break;
            case 30:
                adapter.setSelectIndex(1);
                break;
            case 45:
                adapter.setSelectIndex(2);
                break;
            case 60:
                adapter.setSelectIndex(3);
                break;
            case 9999:
                adapter.setSelectIndex(4);
                break;
        }
        // Redraws the rows so the check image follows the new index.
        adapter.notifyDataSetChanged();
        //响应点击listview的每项事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                try {
                    adapter.setSelectIndex(position);
                    adapter.notifyDataSetChanged();
                    // Each case runs the same steps with its own minutes: save to preferences, set
                    // choice, call handleStartTime and then handleTime with that choice, then set
                    // the progress bar's maximum in seconds as minutes times 60. For example, 45
                    // gives 2700 and 9999 gives 599940.
                    switch (position) {
                        case 0:
                            setting.edit().putInt("savetime", 15).commit();
                            MainFragment.newInstance().choice=15;
                            MainFragment.newInstance().handleStartTime();
                            MainFragment.newInstance().handleTime(MainFragment.newInstance().choice);
                            MainFragment.newInstance().progressBar.setMax(15*60);
                            break;
                        case 1:
                            setting.edit().putInt("savetime", 30).commit();
                            MainFragment.newInstance().choice=30;
                            MainFragment.newInstance().handleStartTime();
                            MainFragment.newInstance().handleTime(MainFragment.newInstance().choice);
                            MainFragment.newInstance().progressBar.setMax(30*60);
                            break;
                        case 2:
                            setting.edit().putInt("savetime", 45).commit();
                            MainFragment.newInstance().choice=45;
                            MainFragment.newInstance().handleStartTime();
                            MainFragment.newInstance().handleTime(MainFragment.newInstance().choice);
                            MainFragment.newInstance().progressBar.setMax(45*60);
                            break;
                        case 3:
                            setting.edit().putInt("savetime", 60).commit();
                            MainFragment.newInstance().choice=60;
                            MainFragment.newInstance().handleStartTime();
                            MainFragment.newInstance().handleTime(MainFragment.newInstance().choice);
                            MainFragment.newInstance().progressBar.setMax(60*60);
                            break;
                        case 4:
                            setting.edit().putInt("savetime", 9999).commit();
                            MainFragment.newInstance().choice=9999;
                            MainFragment.newInstance().handleStartTime();
                            MainFragment.newInstance().handleTime(MainFragment.newInstance().choice);
                            MainFragment.newInstance().progressBar.setMax(9999*60);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // A failure in any step is only printed. The remaining steps of that case are
                    // skipped, but the dialog still closes below.
                    e.printStackTrace();
                }
                // Closes the dialog after every click, including positions that have no case.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }
}

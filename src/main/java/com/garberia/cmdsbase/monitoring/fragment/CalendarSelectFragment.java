/*
 * Shows one month as a grid of days and reports the day the user picks. The constructor takes a
 * date starting with 'year-month' and a Handler. onCreateView runs init, which asks
 * MendaleSleepAllIfcImpl which days of that month it marks true and has initDay build one DataBean
 * per grid cell. It then runs loadView, which binds the adapter, sizes the grid and listens for
 * taps. The highlighted day comes from the static selectDate, read in onResume. A tap on a day
 * marked true redraws the grid and sends the padded date to the Handler with what 3.
 */
package com.garberia.cmdsbase.monitoring.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberia.cmdsbase.R;
import com.garberia.cmdsbase.fragment.BaseFragment;
import com.garberia.cmdsbase.util.UserUtil;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.data.DensityUtil;
import com.garberia.cmdsbase.util.omeview.MyGirdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarSelectFragment extends BaseFragment {

    private MendaleSleepAllIfcImpl ifc;
    /**
     * Height of one grid row in pixels, 52dp converted for the screen density; set in init before
     * initDay multiplies it into girdviewHeight.
     */
    private int GIRDVIEW_ITEM_HEIGHT;
    /**
     * One entry per grid cell in row order: seven weekday headers, then seven cells for each week
     * row; the adapter and the click listener both index it by grid position.
     */
    private List<DataBean> dataBeans;
    /**
     * Selected day as 'yyyy-MM-dd', static so every instance sees the same value; this class only
     * reads it, in onResume, and null means nothing is highlighted.
     */
    public static String selectDate;
    private CalendarSelectGirdViewAdapter adapter;


    /**
     * Parsed from selectDate in onResume; selectedDay also changes on a tap and is compared with
     * each cell's day when drawing.
     */
    private int selectedYear, selectedMonth, selectedDay;

    private Handler mainHandler;
    /**
     * Month shown by this instance, with thisMonth counted from 1 as in the date string, not from
     * 0 as in Calendar.
     */
    private int thisYear, thisMonth;
    private View rootView;
    private GridView girdView;
    /**
     * Total grid height in pixels, computed by initDay as (week rows + 1 header row) times
     * GIRDVIEW_ITEM_HEIGHT.
     */
    private int girdviewHeight;

    /**
     * Cell kinds: blank padding before day 1 or after the last day, weekday header, day the lookup
     * marks true, and day it doesn't; day cells carry DataBean.TYPE_NORMAL until initDay
     * classifies them.
     */
    private final int DATABEAN_TYPE_UNVISIBLE = -1;
    private final int DATABEAN_TYPE_WEEKSTR = 1;
    private final int DATABEAN_TYPE_CLICKABLE = 2;
    private final int DATABEAN_TYPE_UNCLICKABLE = 3;
    /**
     * True only when the selected date lies in this fragment's month, so the highlight appears on
     * this month's grid and not on grids for other months.
     */
    private boolean isSelectedThis;
    private String TAG = CalendarSelectFragment.class.getSimpleName();
    private String thisDate = null;

    /**
     * Expects the date to start with year and month separated by '-'; if parsing fails the
     * exception is only printed and thisYear and thisMonth stay 0.
     */
    public CalendarSelectFragment(String date, Handler handler) {
        super();
        try {
            this.mainHandler = handler;
            this.thisDate = date;
            String[] dataStr = date.split("-");
            thisYear = Integer.parseInt(dataStr[0]);
            thisMonth = Integer.parseInt(dataStr[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: init builds dataBeans and girdviewHeight, and loadView needs both
        // after initView has found the grid.
        rootView = inflater.inflate(R.layout.fragment_calendar_select, container, false);
        init();
        initHandler();
        initView();
        loadView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: a selectDate with month 3 and day 15 of this fragment's year and month gives
        // isSelectedThis true and selectedDay 15; for any other month the grid shows no selection.
        if (selectDate != null) {
            String[] dataStr = selectDate.split("-");
            selectedYear = Integer.parseInt(dataStr[0]);
            selectedMonth = Integer.parseInt(dataStr[1]);
            selectedDay = Integer.parseInt(dataStr[2]);
            if (selectedYear == thisYear && selectedMonth == thisMonth) {
                isSelectedThis = true;
            } else {
                isSelectedThis = false;
            }
        } else {
            isSelectedThis = false;
        }
    }

    @Override
    protected void init() {
        super.init();


        GIRDVIEW_ITEM_HEIGHT = DensityUtil.dip2px(getActivity(), 52);
        dataBeans = new ArrayList<DataBean>();


        ifc = new MendaleSleepAllIfcImpl(context);
        // Keys are days of the month; a true value makes that day tappable.
        SparseArray<Boolean> data = ifc.findDayByMonth(config.getMemberId(), thisDate);
        Log.v(TAG, "array::" + data.toString());

        initDay(data);

        // The lookup is only needed while initDay classifies cells, so it is emptied afterwards.
        data.clear();
    }


    @Override
    protected void initView() {
        super.initView();
        girdView = (MyGirdView) rootView.findViewById(R.id.fragment_calendar_select_girdview);
    }

    @Override
    protected void loadView() {
        super.loadView();
        adapter = new CalendarSelectGirdViewAdapter();
        girdView.setAdapter(adapter);
        // Must follow init, since it applies the height initDay computed.
        setGridViewHeight();
        girdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataBean bean = dataBeans.get(position);
                // Headers, blank cells and days the lookup didn't mark ignore taps.
                if (bean.type == DATABEAN_TYPE_CLICKABLE) {
                    int day = Integer.parseInt(bean.str);
                    // Tapping the day already highlighted in this month does nothing, so no repeat
                    // message is sent.
                    if (!isSelectedThis || day != selectedDay) {
                        selectedDay = day;
                        isSelectedThis = true;
                        adapter.notifyDataSetChanged();

                        // Month and day are zero-padded, e.g. month 3 and day 7 become '03' and
                        // '07', giving 'year-03-07'.
                        String month = thisMonth < 10 ? ("0" + thisMonth) : String.valueOf(thisMonth);
                        String day1 = day < 10 ? ("0" + day) : String.valueOf(day);
                        String date = thisYear + "-" + month + "-" + day1;

                        // what 3 tells the owner of mainHandler that a day was picked; the date
                        // string travels as the message object.
                        sendMsg2Main(3, date);
                    }
                }
            }
        });
    }


    @Override
    protected void initHandler() {
        super.initHandler();
    }

    private void setGridViewHeight() {

        // The cast requires the grid's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) girdView.getLayoutParams();
        params.height = girdviewHeight;
        girdView.setLayoutParams(params);
    }

    private void sendMsg2Main(int what, Object data) {
        Message message = Message.obtain();
        message.what = what;

        message.obj = data;

        this.mainHandler.sendMessage(message);

    }


    public int getGridViewHeight() {
        return girdviewHeight;
    }

    /**
     * Header text for this month with a two-digit month: 'year年MM月' when UserUtil.isZh is true,
     * otherwise 'year-MM'.
     */
    public String getTitle() {
        if (UserUtil.isZh(context)) {
            return thisYear + "年" + (thisMonth >= 10 ? thisMonth : ("0" + thisMonth)) + "月";
        } else {
            return thisYear + "-" + (thisMonth >= 10 ? thisMonth : ("0" + thisMonth));

        }
    }


    private void initDay(SparseArray<Boolean> datas) {
        // Moves the calendar to day 1 of the shown month; thisMonth - 1 converts to Calendar's
        // 0-based months.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, thisYear);
        calendar.set(Calendar.MONTH, thisMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // With Monday-first weeks and a partial first week counted as a week, the maximum
        // WEEK_OF_MONTH equals the number of week rows the month spans.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(1);
        Log.v(TAG, "月::" + String.valueOf(calendar.get(Calendar.MONTH) + 1));
        Log.v(TAG, "日::" + calendar.get(Calendar.DAY_OF_MONTH));
        Log.v(TAG, "星期总数::" + calendar.getActualMaximum(Calendar.WEEK_OF_MONTH));
        Log.v(TAG, "天数::" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Log.v(TAG, "星期::" + String.valueOf((calendar.get(Calendar.DAY_OF_WEEK) - 1)));

        int weekMax = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        int daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 1 号是星期几：周一为 1，周日为 7
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so minus one gives Monday 1 through
        // Saturday 6 and Sunday 0, which this line turns into 7.
        offset = offset > 0 ? offset : 7;
        int dayNum = 1;

        // 第一行是星期标题，之后每行一周
        int length = (weekMax + 1) * 7;

        // One header label per column, read at indices 0 to 6, so the array needs at least seven
        // entries.
        String[] weekendStrs = getResources().getStringArray(R.array.weekend);

        // Becomes true once day 1 is placed, which separates blank cells before the month from the
        // numbered days that follow.
        boolean isStart = false;
        DataBean dataBean = null;
        Log.v(TAG, "length::" + length);
        for (int i = 0; i < length; i++) {
            dataBean = new DataBean();
            if (i >= 0 && i <= 6) {
                dataBean.type = DATABEAN_TYPE_WEEKSTR;
                dataBean.str = weekendStrs[i];
            } else {

                // Cell i after the header row sits in column i - 7, and day 1 goes to column
                // offset - 1. Example: a month starting on Wednesday has offset 3, so day 1 lands
                // at i = 9, the third column of the first week row, and cells 7 and 8 stay blank.
                if (i - 6 - 1 == offset - 1) {
                    dataBean.str = String.valueOf(dayNum);
                    dayNum++;
                    isStart = true;
                } else {

                    if (isStart) {
                        // Once dayNum passes the last day of the month, the rest of the final row
                        // is filled with blank cells.
                        if (dayNum <= daysOfMonth) {
                            dataBean.str = String.valueOf(dayNum);
                            dayNum++;
                        } else {
                            dataBean.str = null;
                            dataBean.type = DATABEAN_TYPE_UNVISIBLE;
                        }
                    } else {
                        dataBean.str = null;
                        dataBean.type = DATABEAN_TYPE_UNVISIBLE;

                    }
                }


            }
            // Only day cells still have TYPE_NORMAL here, so str is a number; days missing from
            // the lookup default to false and become unclickable.
            if (dataBean.type == DataBean.TYPE_NORMAL) {

                if (datas.get(Integer.parseInt(dataBean.str), false)) {
                    dataBean.type = DATABEAN_TYPE_CLICKABLE;

                } else {
                    dataBean.type = DATABEAN_TYPE_UNCLICKABLE;
                }
            }
            dataBeans.add(dataBean);


            Log.v(TAG, "bean::" + dataBean.toString());
        }

        // One header row plus weekMax week rows; e.g. weekMax 5 gives six rows of
        // GIRDVIEW_ITEM_HEIGHT each.
        girdviewHeight = (weekMax + 1) * GIRDVIEW_ITEM_HEIGHT;

    }


    /**
     * Serves dataBeans to the grid; each branch of getView sets all three views' visibility
     * because a recycled cell keeps the state of the cell it last showed.
     */
    private class CalendarSelectGirdViewAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return dataBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return dataBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;

            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_calendar_select, parent, false);
                holder.image = (ImageView) view.findViewById(R.id.item_calendar_select_image);
                holder.text = (TextView) view.findViewById(R.id.item_calendar_select_text);
                holder.weekText = (TextView) view.findViewById(R.id.item_calendar_select_weektext);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            DataBean dataBean = dataBeans.get(position);

            holder.text.setText(dataBean.str);
            // The selection check runs before the type switch, so a highlighted day overrides its
            // clickable or unclickable look; the type tests keep parseInt away from header and
            // blank cells, whose str is a label or null.
            if (isSelectedThis && dataBean.type != DATABEAN_TYPE_UNVISIBLE && dataBean.type != DATABEAN_TYPE_WEEKSTR && Integer.parseInt(dataBean.str) == selectedDay) {
                holder.setSelected();
            } else {
                switch (dataBean.type) {
                    case DATABEAN_TYPE_WEEKSTR:
                        holder.setWeekTextVisivle();
                        holder.weekText.setText(dataBean.str);
                        break;
                    case DATABEAN_TYPE_UNCLICKABLE:
                        holder.setUnClickable();
                        holder.text.setText(dataBean.str);
                        break;
                    case DATABEAN_TYPE_CLICKABLE:
                        holder.setClickable();
                        holder.text.setText(dataBean.str);
                        break;
                    case DATABEAN_TYPE_UNVISIBLE:
                    default:
                        holder.setUnvisible();
                        break;
                }
            }

            return view;
        }

    }

    /**
     * Holds one cell's three views; each method puts the cell into one display state.
     */
    private class ViewHolder {

        public ImageView image;
        public TextView text, weekText;

        public ViewHolder() {

        }

        /**
         * A day the lookup marked true shows the image with white text.
         */
        public void setClickable() {
            image.setImageResource(R.drawable.image_monitor_calendar_select_unclickable);
            text.setTextColor(getResources().getColor(R.color.white));
            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            weekText.setVisibility(View.GONE);
        }

        /**
         * A day the lookup didn't mark hides the image and dims its text to the white30 color.
         */
        public void setUnClickable() {
            image.setImageResource(R.drawable.image_monitor_calendar_select_unclickable);
            text.setTextColor(getResources().getColor(R.color.white30));
            image.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            weekText.setVisibility(View.GONE);
        }

        public void setSelected() {
            image.setImageResource(R.drawable.image_monitor_calendar_select_selected);
            text.setTextColor(getResources().getColor(R.color.white));
            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            weekText.setVisibility(View.GONE);
        }

        public void setWeekTextVisivle() {
            image.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            weekText.setVisibility(View.VISIBLE);
        }


        public void setUnvisible() {
            image.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            weekText.setVisibility(View.GONE);
        }


    }

    /**
     * Model for one grid cell: type is one of the DATABEAN_TYPE values, or TYPE_NORMAL for a day
     * cell not yet classified; str holds the header label or day number and is null for blank
     * cells.
     */
    private class DataBean {

        private final static int TYPE_NORMAL = 0;

        int type = TYPE_NORMAL;
        String str = null;

        public DataBean() {

        }

        @Override
        public String toString() {
            return "DataBean [type=" + type + ", str=" + str + "]";
        }
    }


}

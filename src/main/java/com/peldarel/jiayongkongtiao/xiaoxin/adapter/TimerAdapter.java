/*
 * Adapter for a ListView that shows either plain timers or temperature timers, chosen by which
 * constructor is used. getView inflates or reuses a row, fills it from the bean at that position,
 * and colours it white or dimmed to match the switch state. Row taps, switch taps and delete taps
 * are passed to the single listener registered through setOnRightItemClickListener. Only the
 * delete handler checks that listener for null, so it must be set before rows are shown.
 */
package com.peldarel.jiayongkongtiao.xiaoxin.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldarel.jiayongkongtiao.xiaoxin.R;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerBean;
import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerTemBean;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;

import java.util.List;

public class TimerAdapter extends BaseAdapter {

    private static final String TAG = "TimerAdapter";

    /**
     * Only one of these lists is filled, depending on the constructor; the other stays null.
     */
    private List<TimerBean> timerBeans = null;
    private List<TimerTemBean> timeTempBeans = null;

    /**
     * Decides which list getCount, getItem and getView read. Passing false to the four-argument
     * constructor leaves timerBeans null, so getCount returns 0.
     */
    private boolean isTemp = false;

    private Context mContext = null;
    /**
     * Holds the theme's custom_switch_on_shape attribute, which supplies the track drawable for
     * switched-on rows.
     */
    private TypedArray typedArray = null;
    private int mRightWidth = 0;

    /**
     * Plain-timer constructor; isTemp keeps its default of false.
     */
    public TimerAdapter(Context context, int rightWidth, List<TimerBean> timerBeans) {
        mContext = context;
        mRightWidth = rightWidth;
        this.timerBeans = timerBeans;
        typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.custom_switch_on_shape});
    }

    public TimerAdapter(Context context, int rightWidth, List<TimerTemBean> timeTempBeans, boolean isTemp) {
        mContext = context;
        mRightWidth = rightWidth;
        this.timeTempBeans = timeTempBeans;
        this.isTemp = isTemp;
        // Same attribute lookup as the other constructor, so the on-track drawable is available in
        // either mode.
        typedArray = mContext.obtainStyledAttributes(new int[]{R.attr.custom_switch_on_shape});
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        if (isTemp) {
            return timeTempBeans == null ? 0 : timeTempBeans.size();
        } else {
            return timerBeans == null ? 0 : timerBeans.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the active list is null; an out-of-range position throws from
        // List.get.
        if (isTemp) {
            return timeTempBeans == null ? null : timeTempBeans.get(position);
        } else {
            return timerBeans == null ? null : timerBeans.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    /**
     * Groups a row's views. getView builds a new one and looks every view up again on each call,
     * even for a recycled row.
     */
    class ViewHolder {
        LinearLayout timerOnlyLL = null;
        CustomTextView tempText = null;
        CustomTextView timeText = null;
        CustomTextView typeText = null;
        CustomTextView frequencyText = null;
        ImageView clockIm = null;

        SwitchCompat timerSwitch = null;

        RelativeLayout timerItemRL = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise inflates the layout without a parent.
        if (convertView == null) {
            //加载列表项布局
            convertView = LayoutInflater.from(mContext).inflate(R.layout.timer_item_layout, null);
        }
        final ViewHolder holder = new ViewHolder();
        holder.timerOnlyLL = convertView.findViewById(R.id.timer_only_ll);
        holder.tempText = convertView.findViewById(R.id.timer_item_temp_text);
        holder.timeText = convertView.findViewById(R.id.timer_item_time_text);
        holder.typeText = convertView.findViewById(R.id.timer_item_type_text);
        holder.frequencyText = convertView.findViewById(R.id.timer_item_type_frequency_text);
        holder.clockIm = convertView.findViewById(R.id.timer_item_clock_image);
        holder.timerSwitch = convertView.findViewById(R.id.timer_item_switch);
        holder.timerItemRL = convertView.findViewById(R.id.timer_item_rl);
        // Temperature rows hide the block used only by plain timers and show the temperature text;
        // plain rows do the reverse.
        if (isTemp) {
            holder.timerOnlyLL.setVisibility(View.GONE);
            holder.tempText.setVisibility(View.VISIBLE);
        } else {
            holder.timerOnlyLL.setVisibility(View.VISIBLE);
            holder.tempText.setVisibility(View.GONE);
        }

        //获取组件
        CustomTextView delete = convertView.findViewById(R.id.timer_item_delete);

        // A tap on the row body reports the position to the listener.
        holder.timerItemRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(v, position);
            }
        });
        // SwitchCompat toggles its checked state before running this click listener. isChecked
        // therefore already reflects any revert made in onCheckedChanged, and the state sent to
        // onSwitchClick is the one shown.
        holder.timerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchCompat switchCompat = (SwitchCompat) v;
                boolean isOpen = switchCompat.isChecked();
                // Applies the same on/off styling as the binding code below, so a tap restyles the
                // row at once.
                if (isOpen) {
                    holder.timerSwitch.setTrackDrawable(typedArray.getDrawable(typedArray.getIndex(0)));

                    holder.tempText.setTextColor(Color.WHITE);
                    holder.timeText.setTextColor(Color.WHITE);
                    holder.typeText.setTextColor(Color.WHITE);
                    holder.frequencyText.setTextColor(Color.WHITE);
                    holder.clockIm.setImageResource(R.drawable.timing_thumb);

                    mListener.onSwitchClick(true, position);

                } else {
                    holder.timerSwitch.setTrackResource(R.drawable.custom_switch_off_shape);

                    holder.tempText.setTextColor(mContext.getResources().getColor(R.color.switch_off_track_color));
                    holder.timeText.setTextColor(mContext.getResources().getColor(R.color.switch_off_track_color));
                    holder.typeText.setTextColor(mContext.getResources().getColor(R.color.switch_off_track_color));
                    holder.frequencyText.setTextColor(mContext.getResources().getColor(R.color.switch_off_track_color));
                    holder.clockIm.setImageResource(R.drawable.timing_thumb_d);

                    mListener.onSwitchClick(false, position);
                }
            }
        });

        // While isRightShow is true for this position, every check change is toggled straight
        // back, so the switch cannot be flipped while the right-side area is shown.
        holder.timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener.isRightShow(position)) {
                    buttonView.toggle();
                }

            }
        });

        // This listener is attached before setChecked runs. Binding a recycled row whose switch
        // state differs therefore fires onCheckedChanged and calls the listener.
        if (isTemp) {
            final TimerTemBean timerTemBean = timeTempBeans.get(position);
            holder.timerSwitch.setChecked(timerTemBean.isOpen());
            holder.tempText.setText(String.valueOf(timerTemBean.getTimerTemTemperature()) + mContext.getString(R.string.temp_symbol));
            // Hour and minute are each formatted by Utils.int2TimeString and joined with a colon.
            holder.timeText.setText(Utils.int2TimeString(timerTemBean.getHour()) + ":" + Utils.int2TimeString(timerTemBean.getMinute()));
        } else {
            final TimerBean timerBean = timerBeans.get(position);
            // A plain timer's switch reflects isValid, while a temperature timer's reflects
            // isOpen.
            holder.timerSwitch.setChecked(timerBean.isValid());
            holder.timeText.setText(Utils.int2TimeString(timerBean.getHour()) + ":" + Utils.int2TimeString(timerBean.getMinute()));
            holder.frequencyText.setText(getTimerFrequency(timerBean));
            // Shows whether the timer turns the unit on or off.
            holder.typeText.setText(timerBean.isPowerOn() ? mContext.getString(R.string.add_timer_time_type_on) : mContext.getString(R.string.add_timer_time_type_off));
        }

        // Styling follows the switch's final state rather than the bean, so any revert made during
        // binding shows. Setting every colour in both branches keeps a recycled row from keeping
        // the previous row's look.
        if (holder.timerSwitch.isChecked()) {
            holder.timerSwitch.setTrackDrawable(typedArray.getDrawable(typedArray.getIndex(0)));
            holder.tempText.setTextColor(Color.WHITE);
            holder.timeText.setTextColor(Color.WHITE);
            holder.typeText.setTextColor(Color.WHITE);
            holder.frequencyText.setTextColor(Color.WHITE);
            holder.clockIm.setImageResource(R.drawable.timing_thumb);

            if (Config.DEBUG_FLAG_D) Log.d(TAG, "holder.timerSwitch.isChecked()");

        } else {

            // The off state uses a fixed drawable resource, not the themed attribute used for the
            // on state.
            holder.timerSwitch.setTrackResource(R.drawable.custom_switch_off_shape);

            holder.tempText.setTextColor(mContext.getResources().getColor(R.color.switch_off_track_color));
            holder.timeText.setTextColor(mContext.getResources().getColor(R.color.switch_off_track_color));
            holder.typeText.setTextColor(mContext.getResources().getColor(R.color.switch_off_track_color));
            holder.frequencyText.setTextColor(mContext.getResources().getColor(R.color.switch_off_track_color));
            holder.clockIm.setImageResource(R.drawable.timing_thumb_d);

            if (Config.DEBUG_FLAG_D) Log.d(TAG, "!!!!!holder.timerSwitch.isChecked()");

        }

        //为删除按钮添加点击事件
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete tap is the only handler here that checks for a missing listener.
                if (null != mListener) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });

        // The holder is stored as the tag, but getView always does fresh lookups and does not read
        // it back.
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * 获取时间循环
     *
     * @param timerBean 定时
     * @return 返回循环周期
     */
    private String getTimerFrequency(TimerBean timerBean) {
        // Builds the repeat text from the seven day flags, from Monday (01) to Sunday (07). For
        // example, Monday to Friday plus both weekend days gives the everyday string, and Monday
        // to Friday with neither weekend day gives the weekday string.
        String frequency = "";
        String separator = " ";
        Resources resources = mContext.getResources();
        if (timerBean.isFrequency()) {
            if (timerBean.isTimerWeek01() && timerBean.isTimerWeek02() && timerBean.isTimerWeek03()
                    && timerBean.isTimerWeek04() && timerBean.isTimerWeek05()) {
                // With all five weekdays set, exactly one weekend day gives six day names joined
                // by spaces. For example, Monday to Saturday gives "Mon Tue Wed Thu Fri Sat" with
                // no trailing space.
                if (timerBean.isTimerWeek06() || timerBean.isTimerWeek07()) {
                    if (timerBean.isTimerWeek06() && timerBean.isTimerWeek07()) {
                        frequency = resources.getString(R.string.add_timer_frequency_everyday_text);
                    } else if (timerBean.isTimerWeek06() && !timerBean.isTimerWeek07()) {
                        frequency += resources.getString(R.string.add_timer_frequency_custom_monday) + separator + resources.getString(R.string.add_timer_frequency_custom_tuesday) + separator
                                + resources.getString(R.string.add_timer_frequency_custom_wednesday) + separator + resources.getString(R.string.add_timer_frequency_custom_thursday) + separator
                                + resources.getString(R.string.add_timer_frequency_custom_friday) + separator + resources.getString(R.string.add_timer_frequency_custom_saturday);
                    } else if (!timerBean.isTimerWeek06() && timerBean.isTimerWeek07()) {
                        frequency += resources.getString(R.string.add_timer_frequency_custom_monday) + separator + resources.getString(R.string.add_timer_frequency_custom_tuesday) + separator
                                + resources.getString(R.string.add_timer_frequency_custom_wednesday) + separator + resources.getString(R.string.add_timer_frequency_custom_thursday) + separator
                                + resources.getString(R.string.add_timer_frequency_custom_friday) + separator + resources.getString(R.string.add_timer_frequency_custom_sunday);
                    }
                } else {
                    frequency = resources.getString(R.string.add_timer_frequency_week);
                }
            } else {
                // Any other set of days is listed in week order, each followed by a space. Monday
                // and Wednesday alone give "Mon Wed " with a trailing space, and with no days set
                // the result stays empty.
                if (timerBean.isTimerWeek01()) {
                    frequency += resources.getString(R.string.add_timer_frequency_custom_monday) + separator;
                }
                if (timerBean.isTimerWeek02()) {
                    frequency += resources.getString(R.string.add_timer_frequency_custom_tuesday) + separator;
                }
                if (timerBean.isTimerWeek03()) {
                    frequency += resources.getString(R.string.add_timer_frequency_custom_wednesday) + separator;
                }
                if (timerBean.isTimerWeek04()) {
                    frequency += resources.getString(R.string.add_timer_frequency_custom_thursday) + separator;
                }
                if (timerBean.isTimerWeek05()) {
                    frequency += resources.getString(R.string.add_timer_frequency_custom_friday) + separator;
                }
                if (timerBean.isTimerWeek06()) {
                    frequency += resources.getString(R.string.add_timer_frequency_custom_saturday) + separator;
                }
                if (timerBean.isTimerWeek07()) {
                    // Sunday is added without the separator, so a list ending in Sunday has no
                    // trailing space.
                    frequency += resources.getString(R.string.add_timer_frequency_custom_sunday);
                }
            }
        } else {
            // A timer that does not repeat shows the "never" string whatever its day flags are.
            frequency = mContext.getResources().getString(R.string.add_timer_frequency_never);
        }
        return frequency;
    }

    /**
     * Replaces any earlier listener; the adapter holds only one.
     */
    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    private onRightItemClickListener mListener = null;

    /**
     * 设置滑动item的接口
     */
    public interface onRightItemClickListener {
        /**
         * True when the row at this position has its right-side area shown; while true, switch
         * changes are undone.
         */
        boolean isRightShow(int position);

        /**
         * Receives the switch state after a tap, possibly after a revert, together with the row
         * position.
         */
        void onSwitchClick(boolean isOpen, int position);

        /**
         * Called when the delete view in a row is tapped.
         */
        void onRightItemClick(View v, int position);

        /**
         * Called when the body of a row is tapped.
         */
        void onItemClick(View v, int position);
    }
}

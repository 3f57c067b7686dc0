/*
 * Edits one TimerBean (its hour, minute, power choice, frequency flag and seven weekday flags) and
 * hands it back to the caller through setResult when the toolbar's right button is pressed. The
 * bean comes from the "ADD_TIMER" extra or a new default; the two cyclic pickers and the
 * open/close tab pairs are set from it. An expandable list with one group offers repeat rows, and
 * the static states map, keyed by row position as a string, records which row's radio is on. Row
 * clicks, onButtonClick and the custom weekday toggles write into the bean. Each change is redrawn
 * by notifying the adapter, whose views read states, timerBean and the shared thirdLL panel.
 */
package com.peldarel.jiayongkongtiao.xiaoxin;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldarel.jiayongkongtiao.xiaoxin.bean.TimerBean;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Config;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Constants;
import com.peldarel.jiayongkongtiao.xiaoxin.util.Utils;
import com.peldarel.jiayongkongtiao.xiaoxin.view.CustomTextView;
import com.peldarel.jiayongkongtiao.xiaoxin.view.LoopView;

import java.util.HashMap;

public class AddTimerActivity extends AppCompatActivity {
    private static final String TAG = "AddTimerActivity";
    /**
     * Maps "0", "1" and "2" to whether that repeat row is chosen; it is static, so values persist
     * across instances until initStates or a click rewrites them.
     */
    private static HashMap<String, Boolean> states = new HashMap<>();
    private ExpandableListView frequencyList = null;
    private FrequencyAdapter frequencyAdapter = null;

    private LoopView hourPv;
    private LoopView minutePv;

    /**
     * Themed values read in onCreate; getIndex(n) gives the nth entry of that attribute array when
     * the theme defines all six.
     */
    private TypedArray typedArray = null;

    private LinearLayout thirdLL = null;

    /**
     * The open and close choices are each two views, a plain one and a selected one, and exactly
     * one view of each pair is shown; the add button reads power from which open view is visible.
     */
    private CustomTextView openTab = null;
    private CustomTextView closeTab = null;
    private CustomTextView openTabSelected = null;
    private CustomTextView closeTabUnselected = null;

    private CustomTextView timerWeek01 = null;
    private CustomTextView timerWeek02 = null;
    private CustomTextView timerWeek03 = null;
    private CustomTextView timerWeek04 = null;
    private CustomTextView timerWeek05 = null;
    private CustomTextView timerWeek06 = null;
    private CustomTextView timerWeek07 = null;

    /**
     * The bean being edited and returned; every handler in this class mutates it in place.
     */
    private TimerBean timerBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setSelectedTheme(this);
        setContentView(R.layout.activity_add_timer);

        typedArray = obtainStyledAttributes(new int[]{
                R.attr.add_timer_frequency_expanded, R.attr.add_timer_customize_expanded,
                R.attr.time_picker_bg_color, R.attr.add_timer_customize_expanded_color,
                R.attr.add_timer_radio_on_btn, R.attr.add_timer_frequency_icon
        });

        // initData must run first because initView reads timerBean to set the tabs and the list.
        initData();
        initView();
    }

    private void initData() {
        timerBean = (TimerBean) getIntent().getSerializableExtra("ADD_TIMER");
        // With no bean passed in, a fresh bean built from fixed constructor defaults is edited
        // instead.
        if (timerBean == null) {
            timerBean = new TimerBean(6, 0, false,
                    false, true);
        }

        hourPv = (LoopView) findViewById(R.id.add_timer_hour_picker);
        hourPv.setCyclic(true);
        hourPv.setArrayList(Utils.dataList(0, 24));
        // The picker position is taken as the hour here and stored back as the hour on submit, so
        // position and value are treated as the same number; the minute picker works the same way.
        hourPv.setCurrentItem(timerBean.getHour());

        minutePv = (LoopView) findViewById(R.id.add_timer_minute_picker);
        minutePv.setCyclic(true);
        minutePv.setArrayList(Utils.dataList(0, 60));
        minutePv.setCurrentItem(timerBean.getMinute());
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
        CustomTextView titleTv = (CustomTextView) findViewById(R.id.toolbar_title_text);
        titleTv.setText(getString(R.string.add_timer_toolbar_title));
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        setSupportActionBar(mToolbar);

        CustomTextView addButton = (CustomTextView) findViewById(R.id.toolbar_right_text);
        addButton.setText(getString(R.string.add_timer_toolbar_right_button));
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the current screen state into the bean only at submit time, so the
                // pickers need no change listeners.
                timerBean.setValid(true);
                // Power follows the visible tab rather than a separate flag, matching what the
                // user sees.
                if (openTabSelected.getVisibility() == View.VISIBLE) {
                    timerBean.setPowerOn(true);
                } else {
                    timerBean.setPowerOn(false);
                }
                if (Config.DEBUG_FLAG_D) Log.d(TAG, "hourPv.getCurrentItem() = " + hourPv.getCurrentItem() + "minutePv.getCurrentItem() = " + minutePv.getCurrentItem());
                timerBean.setHour(hourPv.getCurrentItem());
                timerBean.setMinute(minutePv.getCurrentItem());

                Intent intent = new Intent();
                intent.putExtra("ADD_TIMER_RESULT_KEY", timerBean);
                // The caller receives the bean under "ADD_TIMER_RESULT_KEY" with this custom
                // result code; leaving by back or home sets no result here.
                setResult(Constants.ADD_TIMER_INTENT_RESULT_CODE, intent);
                finish();
            }
        });

        frequencyList = (ExpandableListView) findViewById(R.id.add_timer_expandable_list);

        thirdLL = (LinearLayout) findViewById(R.id.add_timer_third_item_layout);

        frequencyList.addFooterView(new ViewStub(this));

        openTab = (CustomTextView) findViewById(R.id.add_time_tab_open_btn);
        closeTab = (CustomTextView) findViewById(R.id.add_time_tab_close_btn);
        openTabSelected = (CustomTextView) findViewById(R.id.add_time_tab_open_btn_selected);
        closeTabUnselected = (CustomTextView) findViewById(R.id.add_time_tab_close_btn_unselected);
        // Shows the selected open view and the plain-unselected close view when power is on, and
        // the opposite pair when it is off.
        if (timerBean.isPowerOn()) {
            openTab.setVisibility(View.GONE);
            openTabSelected.setVisibility(View.VISIBLE);
            closeTab.setVisibility(View.GONE);
            closeTabUnselected.setVisibility(View.VISIBLE);
        } else {
            openTabSelected.setVisibility(View.GONE);
            openTab.setVisibility(View.VISIBLE);
            closeTabUnselected.setVisibility(View.GONE);
            closeTab.setVisibility(View.VISIBLE);
        }

        timerWeek01 = (CustomTextView) findViewById(R.id.add_timer_third_item_monday);
        timerWeek02 = (CustomTextView) findViewById(R.id.add_timer_third_item_tuesday);
        timerWeek03 = (CustomTextView) findViewById(R.id.add_timer_third_item_wednesday);
        timerWeek04 = (CustomTextView) findViewById(R.id.add_timer_third_item_thursday);
        timerWeek05 = (CustomTextView) findViewById(R.id.add_timer_third_item_friday);
        timerWeek06 = (CustomTextView) findViewById(R.id.add_timer_third_item_saturday);
        timerWeek07 = (CustomTextView) findViewById(R.id.add_timer_third_item_sunday);

        frequencyAdapter = new FrequencyAdapter(AddTimerActivity.this);

        frequencyList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Rebuilds states from the bean each time the group opens, so the chosen row
                // matches the bean's days, not the last click.
                initStates();

                frequencyAdapter.notifyDataSetChanged();
            }
        });

        frequencyList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The radio's selected flag was set by getChildView from states, so it tells
                // whether this row is already chosen; for row 2 the radio is hidden but still
                // carries that flag.
                ImageView radioButton = (ImageView)v.findViewById(R.id.add_timer_second_item_radio);
                if (radioButton.isSelected() == false) {
                    // Clears every row first so only the clicked row stays chosen.
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    radioButton.setSelected(true);
                    states.put(String.valueOf(childPosition), true);
                    // Row 0 means never: the frequency flag and all seven days are cleared.
                    if (childPosition == 0) {
                        timerBean.setFrequency(false);

                        timerBean.setTimerWeek01(false);
                        timerBean.setTimerWeek02(false);
                        timerBean.setTimerWeek03(false);
                        timerBean.setTimerWeek04(false);
                        timerBean.setTimerWeek05(false);
                        timerBean.setTimerWeek06(false);
                        timerBean.setTimerWeek07(false);
                    } else if (childPosition == 1) {
                        timerBean.setFrequency(true);
                        timerBean.setTimerWeek01(true);
                        timerBean.setTimerWeek02(true);
                        timerBean.setTimerWeek03(true);
                        timerBean.setTimerWeek04(true);
                        timerBean.setTimerWeek05(true);
                        timerBean.setTimerWeek06(false);
                        timerBean.setTimerWeek07(false);
                    } else {
                        // The custom row keeps the days already set, as its icon does.
                        checkFrequency();
                    }
                    updateAdapter();
                }
                // Returning false lets the list carry out its own default click handling as well.
                return false;
            }
        });

        frequencyList.setAdapter(frequencyAdapter);
        frequencyAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws every group and child view so they re-read states and timerBean.
     */
    private void updateAdapter() {
        frequencyAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches clicks by view id; the power and custom-icon cases return early, so the selection
     * flip at the end applies only to the seven weekday toggles.
     */
    public void onButtonClick(View view) {
        switch(view.getId()) {
            // Switches to power on and swaps both tab pairs so the selected open view and the
            // plain close view show.
            case R.id.add_time_tab_open_btn:
                if (Config.DEBUG_FLAG_D) Log.d(TAG, "add_time_tab_open_btn :");
                openTab.setVisibility(View.GONE);
                openTabSelected.setVisibility(View.VISIBLE);
                closeTabUnselected.setVisibility(View.VISIBLE);
                closeTab.setVisibility(View.GONE);
                timerBean.setPowerOn(true);
                return;
            // Switches to power off, the mirror of the case above.
            case R.id.add_time_tab_close_btn_unselected:
                if (Config.DEBUG_FLAG_D) Log.d(TAG, "add_time_tab_close_btn_unselected :");
                closeTabUnselected.setVisibility(View.GONE);
                closeTab.setVisibility(View.VISIBLE);
                openTabSelected.setVisibility(View.GONE);
                openTab.setVisibility(View.VISIBLE);
                timerBean.setPowerOn(false);
                return;
            // The custom row's expand icon toggles custom mode: if row 2 is not chosen it becomes
            // chosen and the day panel opens; if it is, the choice falls back to row 0 with every
            // day cleared.
            case R.id.add_timer_second_item_image:
                // Recomputes frequency from the days already set before showing them, so reopening
                // custom keeps earlier days.
                if (states.get("2") == false) {
                    checkFrequency();
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    states.put("2", true);
                    updateAdapter();
                    thirdLL.setVisibility(View.VISIBLE);
                    ((ImageView)view).setImageDrawable(typedArray.getDrawable(typedArray.getIndex(1)));
                    setCustomizeCheck();
                } else {
                    // Leaving custom mode resets the bean to never, the same state row 0 sets.
                    timerBean.setFrequency(false);

                    timerBean.setTimerWeek01(false);
                    timerBean.setTimerWeek02(false);
                    timerBean.setTimerWeek03(false);
                    timerBean.setTimerWeek04(false);
                    timerBean.setTimerWeek05(false);
                    timerBean.setTimerWeek06(false);
                    timerBean.setTimerWeek07(false);

                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    states.put("0", true);
                    updateAdapter();
                    thirdLL.setVisibility(View.GONE);
                    ((ImageView)view).setImageResource(R.drawable.turn_to_next);
                }
                return;
            case R.id.add_timer_third_item_monday:
                // The bean takes the opposite of the view's current selection, which is the state
                // the view flips to at the end; for example an unselected Monday sets Monday true
                // and then becomes selected.
                timerBean.setTimerWeek01(!view.isSelected());
                checkFrequency();
                break;
            case R.id.add_timer_third_item_tuesday:
                timerBean.setTimerWeek02(!view.isSelected());
                checkFrequency();
                break;
            case R.id.add_timer_third_item_wednesday:
                timerBean.setTimerWeek03(!view.isSelected());
                checkFrequency();
                break;
            case R.id.add_timer_third_item_thursday:
                timerBean.setTimerWeek04(!view.isSelected());
                checkFrequency();
                break;
            case R.id.add_timer_third_item_friday:
                timerBean.setTimerWeek05(!view.isSelected());
                checkFrequency();
                break;
            case R.id.add_timer_third_item_saturday:
                timerBean.setTimerWeek06(!view.isSelected());
                checkFrequency();
                break;
            case R.id.add_timer_third_item_sunday:
                timerBean.setTimerWeek07(!view.isSelected());
                checkFrequency();
                break;
        }
        // Keeps the toggle's look in step with the bean after the weekday case updated it, and the
        // redraw refreshes the header summary.
        view.setSelected(!view.isSelected());
        updateAdapter();
    }

    /**
     * Frequency is true when at least one day is set: only Saturday gives true, no days gives
     * false.
     */
    private void checkFrequency() {
        if (timerBean.isTimerWeek01() || timerBean.isTimerWeek02()
                || timerBean.isTimerWeek03() || timerBean.isTimerWeek04()
                || timerBean.isTimerWeek05() || timerBean.isTimerWeek06()
                || timerBean.isTimerWeek07()) {
            timerBean.setFrequency(true);
        } else {
            timerBean.setFrequency(false);
        }
    }

    /**
     * Handles the toolbar's back arrow and reports every menu item as consumed by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // 返回上一级目录
            onBackPressed();
        }

        return true;
    }

    /**
     * Adapter with a single group whose header shows the summary text and whose children are the
     * repeat rows from the string array, in order 0 never, 1 working days, 2 custom.
     */
    class FrequencyAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private String[] frequencyListStr;

        public FrequencyAdapter(Context context) {
            mContext = context;
            frequencyListStr = mContext.getResources().getStringArray(R.array.add_timer_frequency_list_content);
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int parentPosition) {
            // The row count comes from the resource array, while the code assigns meaning only to
            // positions 0, 1 and 2.
            return frequencyListStr.length;
        }

        @Override
        public Object getGroup(int parentPosition) {
            // The group carries no data object; its view is built from timerBean in getGroupView.
            return 0;
        }

        @Override
        public String getChild(int parentPosition, int childPosition) {
            return frequencyListStr[childPosition];
        }

        @Override
        public long getGroupId(int parentPosition) {
            return parentPosition;
        }

        @Override
        public long getChildId(int parentPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses convertView when given, so every field is set on each call rather than only after
         * inflation.
         */
        @Override
        public View getGroupView(final int parentPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.add_timer_first_item_layout, null);
            }

            ImageView upImg = (ImageView) convertView.findViewById(R.id.add_timer_first_item_image);

            CustomTextView frequency = (CustomTextView) convertView.findViewById(R.id.add_timer_first_item_frequency_text);
            // The header text is computed from the bean each time; getChildView may then overwrite
            // it for rows 0 and 1.
            frequency.setText(getCheckedStr());

            // Collapsing shows the collapsed icon and also hides the weekday panel, which sits
            // outside the list.
            if (isExpanded) {
                upImg.setImageDrawable(typedArray.getDrawable(typedArray.getIndex(0)));
            } else {
                upImg.setImageDrawable(typedArray.getDrawable(typedArray.getIndex(5)));
                if (thirdLL.getVisibility() == View.VISIBLE) {
                    thirdLL.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Row 2 shows an expand icon in place of the radio; the row's chosen state comes from
         * states and also drives the weekday panel.
         */
        @Override
        public View getChildView(final int parentPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
            if (null == view) {
                view = LayoutInflater.from(mContext).inflate(R.layout.add_timer_second_item_layout, null);
            }

            ImageView radioButton = (ImageView) view.findViewById(R.id.add_timer_second_item_radio);
            ImageView expandIcon = (ImageView) view.findViewById(R.id.add_timer_second_item_image);
            CustomTextView frequencyTv = (CustomTextView) view.findViewById(R.id.add_timer_second_item_title);
            frequencyTv.setText(frequencyListStr[childPosition]);
            if (childPosition == 2) {
                expandIcon.setVisibility(View.VISIBLE);
                radioButton.setVisibility(View.GONE);
            } else {
                expandIcon.setVisibility(View.GONE);
                radioButton.setVisibility(View.VISIBLE);
            }

            boolean res;
            // A position with no entry yet counts as not chosen and gets a false entry, so later
            // lookups such as states.get("2") find a value.
            if (states.get(String.valueOf(childPosition)) != null) {
                res = states.get(String.valueOf(childPosition));
            } else {
                res = false;
                states.put(String.valueOf(childPosition), false);
            }
            radioButton.setSelected(res);
            if (res) {
                radioButton.setImageDrawable(typedArray.getDrawable(typedArray.getIndex(4)));
            } else {
                radioButton.setImageResource(R.drawable.add_timer_radio_off_btn_selected_theme_0);
            }

            // Looks up the header's summary text through the parent list, which holds the group
            // header view as a sibling of this row.
            if (radioButton.isSelected()) {
                // For rows 0 and 1 the header text becomes the row's own title, replacing the
                // getCheckedStr text.
                CustomTextView typeText = (CustomTextView)viewGroup.findViewById(R.id.add_timer_first_item_frequency_text);
                if (childPosition != 2) {
                    typeText.setText(frequencyListStr[childPosition]);
                    frequencyTv.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    // When row 2 is chosen it takes the themed colour and expanded icon, opens the
                    // panel and copies the bean's days onto the toggles.
                    frequencyTv.setTextColor(typedArray.getColorStateList(typedArray.getIndex(3)));
                    expandIcon.setImageDrawable(typedArray.getDrawable(typedArray.getIndex(1)));
                    thirdLL.setVisibility(View.VISIBLE);
                    setCustomizeCheck();
                }
            } else {
                // An unchosen row 2 restores its collapsed icon and hides the panel, so the panel
                // is shown only while custom is chosen or the icon opens it.
                if (childPosition == 2) {
                    frequencyTv.setTextColor(Color.WHITE);
                    expandIcon.setImageResource(R.drawable.turn_to_next);
                    thirdLL.setVisibility(View.GONE);
                } else {
                    frequencyTv.setTextColor(Color.WHITE);
                }
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }

    /**
     * Copies each weekday flag from the bean onto the matching toggle's selected state; called
     * whenever the panel is shown.
     */
    private void setCustomizeCheck() {
        timerWeek01.setSelected(timerBean.isTimerWeek01());
        timerWeek02.setSelected(timerBean.isTimerWeek02());
        timerWeek03.setSelected(timerBean.isTimerWeek03());
        timerWeek04.setSelected(timerBean.isTimerWeek04());
        timerWeek05.setSelected(timerBean.isTimerWeek05());
        timerWeek06.setSelected(timerBean.isTimerWeek06());
        timerWeek07.setSelected(timerBean.isTimerWeek07());
    }

    /**
     * Builds the header summary from the bean: never when frequency is off, the working-day text
     * for exactly Monday to Friday, the every-day text for all seven, and otherwise a list of
     * chosen days.
     */
    private String getCheckedStr() {
        String dayPrefix = getString(R.string.add_timer_frequency_custom_text);
        String result = "";
        // Frequency off wins even if day flags are still set.
        if (!timerBean.isFrequency()) {
            result = getString(R.string.add_timer_frequency_never);
        } else if (timerBean.isTimerWeek01() && timerBean.isTimerWeek02() && timerBean.isTimerWeek03()
                && timerBean.isTimerWeek04() && timerBean.isTimerWeek05() && !timerBean.isTimerWeek06()
                && !timerBean.isTimerWeek07()) {
            result = getString(R.string.add_timer_frequency_week);
        } else if (timerBean.isTimerWeek01() && timerBean.isTimerWeek02() && timerBean.isTimerWeek03()
                && timerBean.isTimerWeek04() && timerBean.isTimerWeek05() && timerBean.isTimerWeek06()
                && timerBean.isTimerWeek07()) {
            result = getString(R.string.add_timer_frequency_everyday_text);
        } else {
            // Each chosen day adds the prefix and its name in Monday-to-Sunday order; Monday and
            // Wednesday give prefix, Monday, prefix, Wednesday.
            if (timerBean.isTimerWeek01()) {
                result += dayPrefix + getString(R.string.add_timer_frequency_custom_monday);
            }
            if (timerBean.isTimerWeek02()) {
                result += dayPrefix + getString(R.string.add_timer_frequency_custom_tuesday);
            }
            if (timerBean.isTimerWeek03()) {
                result += dayPrefix + getString(R.string.add_timer_frequency_custom_wednesday);
            }
            if (timerBean.isTimerWeek04()) {
                result += dayPrefix + getString(R.string.add_timer_frequency_custom_thursday);
            }
            if (timerBean.isTimerWeek05()) {
                result += dayPrefix + getString(R.string.add_timer_frequency_custom_friday);
            }
            if (timerBean.isTimerWeek06()) {
                result += dayPrefix + getString(R.string.add_timer_frequency_custom_saturday);
            }
            if (timerBean.isTimerWeek07()) {
                result += dayPrefix + getString(R.string.add_timer_frequency_custom_sunday);
            }
            // Frequency on with no days set still reads as never.
            if (!timerBean.isTimerWeek01() && !timerBean.isTimerWeek02() && !timerBean.isTimerWeek03()
                    && !timerBean.isTimerWeek04() && !timerBean.isTimerWeek05() && !timerBean.isTimerWeek06()
                    && !timerBean.isTimerWeek07()) {
                result = getString(R.string.add_timer_frequency_never);
            }
        }

        return result;
    }

    /**
     * Chooses one row from the bean: frequency off selects row 0, exactly Monday to Friday selects
     * row 1, and anything else selects row 2, which also opens the panel and syncs the toggles.
     */
    private void initStates() {
        if (!timerBean.isFrequency()) {
            states.put("0", true);
            states.put("1", false);
            states.put("2", false);
        } else if (timerBean.isTimerWeek01() && timerBean.isTimerWeek02() && timerBean.isTimerWeek03()
                && timerBean.isTimerWeek04() && timerBean.isTimerWeek05() && !timerBean.isTimerWeek06()
                && !timerBean.isTimerWeek07()) {
            states.put("1", true);
            states.put("0", false);
            states.put("2", false);
        } else {
            // This branch also takes a bean with all seven days, so row 2 is chosen while the
            // header reads the every-day text.
            states.put("2", true);
            states.put("0", false);
            states.put("1", false);
            thirdLL.setVisibility(View.VISIBLE);
            setCustomizeCheck();
        }
    }
}

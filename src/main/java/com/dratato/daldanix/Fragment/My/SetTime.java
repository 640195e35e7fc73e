/*
 * Edits a period of the day as a start time and an end time. The host intent supplies
 * "timePeriod", two values joined by a comma, plus the start and end labels "amtime" and "pmtime".
 * Tapping the start or end row opens a 24-hour TimePicker set from that row's HH:mm label. Picker
 * changes update that label and the matching seconds value, time1 or time2. The top-bar Save
 * button accepts the period only when start is earlier than end, and returns it with result code
 * 2222 before finishing the host activity.
 */
package com.dratato.daldanix.Fragment.My;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dratato.daldanix.Activity.BaseActivity;
import com.dratato.daldanix.R;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.utils.ToastUtil;

public class SetTime extends LoadingFragment {


    View root;

    View start;
    View end;
    TimePicker timePicker;
    TextView startTime;
    TextView endTime;
    String timeCurrent;
    String time1;
    String time2;
    /**
     * These two flags record which row has the picker open. At most one of them is true, and both
     * false means the picker is hidden.
     */
    boolean startisSelector = false;    //第一个按钮是否选中
    boolean endisSelector = false;    //第二个按钮是否选中

    private String amtime,pmtime;

    public SetTime() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((BaseActivity) getActivity()).getTopBar().getOperationRightView3("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //以秒为单位比较开始时间和结束时间
                if (Integer.valueOf(time1) < Integer.valueOf(time2)) {
                    // This runs only when start is strictly earlier than end. For example, 08:30
                    // and 17:00 give 30600 and 61200, so the pair is returned. Equal times are
                    // refused with the toast.
                    Intent intent = new Intent();
                    // "time" carries the two seconds values joined by a comma, the same shape read
                    // from timePeriod. amtime and pmtime carry the HH:mm labels.
                    intent.putExtra("time", time1 + "," + time2);
                    intent.putExtra("amtime", startTime.getText().toString());
                    intent.putExtra("pmtime", endTime.getText().toString());
                    getActivity().setResult(2222, intent);
                    getActivity().finish();
                } else {
                    ToastUtil.toast2_bottom(getActivity(), "起始时间必须小于结束时间");
                }
            }
        });
        root = inflater.inflate(R.layout.fragment_settime, container, false);
        start = root.findViewById(R.id.start);
        end = root.findViewById(R.id.end);
        timePicker = (TimePicker) root.findViewById(R.id.timePicker);
        // 24-hour mode keeps hourOfDay within 0 to 23, which matches the HH:mm labels and the
        // seconds formula.
        timePicker.setIs24HourView(true);
        startTime = (TextView) root.findViewById(R.id.startTime);
        endTime = (TextView) root.findViewById(R.id.endTime);
        // These values come from onCreateViewRequestData, so that method must run before this view
        // is built for the labels to show the incoming times.
        startTime.setText(amtime);
        endTime.setText(pmtime);
        initView();
        return root;
    }

    private void initView() {
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tags decide which label onTimeChanged writes to. The selection flags only
                // control whether the picker is shown and which background is used.
                start.setTag(true);
                end.setTag(false);
                // A second tap on the open row hides the picker. A tap while the picker is closed,
                // or while the other row is open, loads this row's time and shows the picker.
                if (startisSelector) {
                    startisSelector = false;
                    endisSelector = false;
                    timePicker.setVisibility(View.GONE);
                    timePicker.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pophidden_anim));
                } else {
                    startisSelector = true;
                    endisSelector = false;
                    String[] time = startTime.getText().toString().split(":");
                    // The label must be HH:mm. For example, "08:30" splits into hour 8 and minute
                    // 30.
                    timePicker.setCurrentHour(Integer.parseInt(time[0]));
                    timePicker.setCurrentMinute(Integer.parseInt(time[1]));
                    timePicker.setVisibility(View.VISIBLE);
                    timePicker.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popshow_anim));
                }
                changeButton();
            }
        });

        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                end.setTag(true);
                start.setTag(false);
                if (endisSelector) {
                    startisSelector = false;
                    endisSelector = false;
                    timePicker.setVisibility(View.GONE);
                    timePicker.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pophidden_anim));
                } else {
                    startisSelector = false;
                    endisSelector = true;
                    String[] time = endTime.getText().toString().split(":");
                    timePicker.setCurrentHour(Integer.parseInt(time[0]));
                    timePicker.setCurrentMinute(Integer.parseInt(time[1]));
                    timePicker.setVisibility(View.VISIBLE);
                    timePicker.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popshow_anim));
                }
                changeButton();
            }
        });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                if ((Boolean) start.getTag()) {
                    startTime.setText(new StringBuilder().append(pad(hourOfDay)).append(":")
                            .append(pad(minute)));
                    // The time is stored as seconds since midnight, in string form. For example,
                    // 17:05 gives (17*60+5)*60 = 61500.
                    time1 = (hourOfDay * 60 + minute) * 60 + "";
                } else if ((Boolean) end.getTag()) {
                    endTime.setText(new StringBuilder().append(pad(hourOfDay)).append(":")
                            .append(pad(minute)));
                    time2 = (hourOfDay * 60 + minute) * 60 + "";
                }
            }
        });
    }

    /**
     * Pads a single digit to two characters: 7 becomes "07" and 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * 根据选中状态更换开始、结束按钮的背景
     */
    public void changeButton() {
        // When both flags are false, as after the picker closes, both backgrounds stay as they
        // were.
        if (startisSelector) {
            start.setBackgroundResource(R.color.gray5);
            end.setBackgroundResource(R.color.gray2);
        } else if (endisSelector) {
            start.setBackgroundResource(R.color.gray2);
            end.setBackgroundResource(R.color.gray5);
        }
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        // timePeriod must contain a comma. For example, "30600,61200" gives time1 30600 and time2
        // 61200, the values the Save button compares.
        String timePeriod = getActivity().getIntent().getStringExtra("timePeriod");
        String[] times = timePeriod.split(",");
        time1 = times[0];
        time2 = times[1];
        amtime = getActivity().getIntent().getStringExtra("amtime");
        pmtime = getActivity().getIntent().getStringExtra("pmtime");
        if (loadingContent()) {

        }
    }
}

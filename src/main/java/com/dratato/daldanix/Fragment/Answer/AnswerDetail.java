/*
 * Shows one quiz question built from its arguments: the question text, the options as a
 * comma-separated string, and the correct answer. The options become radio buttons tagged with
 * their position. Choosing one enables the next and submit buttons and posts the chosen position
 * and the correct answer, both keyed by this page's index, to the "answered" and "okAnswer" tags.
 * Prev and next move the shared pager by one page, and submit posts "submit" for the parent
 * fragment to score.
 */
package com.dratato.daldanix.Fragment.Answer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dratato.daldanix.Activity.BaseActivity;
import com.dratato.daldanix.R;

import org.simple.eventbus.EventBus;

import ppg.com.yanlibrary.fragment.LoadingFragment;

/**
 * The lint suppression allows the extra constructor that takes the pager. The no-argument
 * constructor leaves myViewPager unset.
 */
@SuppressLint("ValidFragment")
public class AnswerDetail extends LoadingFragment{

    View root;
    private TextView question;
    private TextView answerState;
    private Button prev;
    private Button answer;
    private Button next;
    private String text;
    private int count;
    /**
     * The options, split on commas, so an option's text cannot itself contain a comma.
     */
    private String[] questionText;
    private String Okanswer;
    private int index;
    private RadioGroup radioGroup;
    private TextView rightAnswer;
    private MyViewPager myViewPager;

    public AnswerDetail() {
        super(false);
    }

    public AnswerDetail(MyViewPager myViewPager) {
        super(false);
        this.myViewPager = myViewPager;
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        root = inflater.inflate(R.layout.fragment_answer_layout, container, false);
        ((BaseActivity) getActivity()).getTopBar().setTopBarTitle("答题(1/"+count+")");
        question = (TextView) root.findViewById(R.id.question);
        radioGroup = (RadioGroup) root.findViewById(R.id.radioGroup);
        prev = (Button) root.findViewById(R.id.prev);
        answer = (Button) root.findViewById(R.id.answer);
        next = (Button) root.findViewById(R.id.next);
        // Next starts grey and unclickable; the radio listener enables it once an option is
        // chosen.
        next.setBackgroundResource(R.color.gray_cdcdcd);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myViewPager.setCurrentItem(index - 1);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myViewPager.setCurrentItem(index + 1);
            }
        });
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty string is only a payload; the "submit" tag alone triggers scoring in
                // the parent fragment.
                EventBus.getDefault().post("", "submit");
            }
        });
        next.setClickable(false);
        // The first page has nowhere to go back to, so prev is disabled and greyed.
        if (index == 0){
            prev.setClickable(false);
            prev.setBackgroundResource(R.color.gray_cdcdcd);
        } else {
            prev.setClickable(true);
        }
        // Only the last page shows the submit button, and it stays disabled until an option is
        // chosen.
        if (index == count-1){
            answer.setVisibility(View.VISIBLE);
            answer.setClickable(false);
            answer.setBackgroundResource(R.color.gray_cdcdcd);
        }
        question.setText(text);
        initView();
        return root;
    }

    public void initView(){
        for (int i = 0; i < questionText.length; i++) {
            RadioButton tempButton = new RadioButton(getActivity());
            tempButton.setPadding(15, 30, 15, 30);
            tempButton.setText(questionText[i]);
            // The tag is the option's position, and it is posted as the user's answer; for
            // example, options "A,B,C" get tags 0, 1 and 2.
            tempButton.setTag(i);
            radioGroup.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton tempButton = (RadioButton) group.findViewById(checkedId);
                // On the last page next stays grey, since submit takes its place, though it is
                // still made clickable below.
                if (index != count-1) {
                    next.setBackgroundResource(R.color.blue_gps);
                }
                next.setClickable(true);
                answer.setClickable(true);
                answer.setBackgroundResource(R.color.blue_gps);
                // Both beans are posted on every change, so the parent's maps always hold this
                // page's latest choice together with its correct answer.
                AnswerBean answerBean = new AnswerBean("" + index, "" + tempButton.getTag());
                OkAnswerBean okAnswerBean = new OkAnswerBean("" + index, "" + Okanswer);
                EventBus.getDefault().post(answerBean, "answered");
                EventBus.getDefault().post(okAnswerBean, "okAnswer");
            }
        });
    }

    public void setTitle(String text){
        ((BaseActivity)getActivity()).getTopBar().setTopBarTitle("答题(" + text + "/" + count + ")");
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        Bundle args = getArguments();
        text = args != null ? args.getString("text") : "";
        Okanswer = args != null ? args.getString("answer") : "";
        count = args != null ? args.getInt("count") : 1;
        // Splits the options string from the arguments; for example, "A,B,C" gives three options.
        questionText = args.getString("questionText").split(",");
        index = args != null ? args.getInt("index") : 0;
        loadingContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

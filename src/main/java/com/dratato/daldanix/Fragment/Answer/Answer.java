/*
 * Loads a list of quiz questions over HTTP and shows them as one AnswerDetail page each, in a
 * MyViewPager whose swiping is turned off. Pages report each choice through the EventBus tags
 * "answered" and "okAnswer". This fragment keeps those choices in two maps keyed by question
 * index. When a page posts "submit", the maps are compared to count a score. A full score opens a
 * dialog whose confirm button sends the score through examination. Any other score opens
 * DetailActivity with the score and closes the host activity.
 */
package com.dratato.daldanix.Fragment.Answer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.MainActivity;
import com.dratato.daldanix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import ppg.com.yanlibrary.fragment.LoadingFragment;
import ppg.com.yanlibrary.okhttp.OkHttpUtils;
import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.utils.json.JsonBaseBean;
import ppg.com.yanlibrary.utils.net.OkHttpCallBack;
import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;

public class Answer extends LoadingFragment{

    View root;
    /**
     * The user's chosen option per question, keyed by the page index as a decimal string ("0",
     * "1", ...). The value is the chosen option's position as a string. Filled by answered; a
     * later choice on the same page overwrites the earlier one.
     */
    public Map<String, String> Answermap = new HashMap<>();
    /**
     * The correct answer per question, keyed the same way as Answermap and filled by okAnswer.
     * submit compares the two maps entry by entry with equals.
     */
    public Map<String, String> OkAnswermap = new HashMap<>();
    private JsonBaseBean jsonBaseBean;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * The number of questions in the last response. It bounds the scoring loop, and count*10 is
     * the full score.
     */
    private int count;
    private MyViewPager mViewPager;
    /**
     * Built up in submit and set back to 0 after either outcome, so that a later submit starts
     * from zero.
     */
    private int score = 0;

    public Answer() {
        super(false);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers the three @Subscriber methods below; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        root = inflater.inflate(R.layout.fragment_answer, container, false);
        return root;
    }

    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        getData();
    }

    private void initViewPage() {
        mViewPager = (MyViewPager) root.findViewById(R.id.ViewPager);
        initFragment();
    }
    private void initFragment() {
        fragments.clear();
        // One page is built per element of the "data" array; for example, 5 elements give pages
        // with index 0 to 4.
        count = jsonBaseBean.getJsonData().optJSONArray("data").length();
        for (int i = 0; i < count; i++){
            Bundle data = new Bundle();
            // "select" carries the options as one comma-separated string, which AnswerDetail
            // splits into radio buttons.
            data.putString("text", jsonBaseBean.getJsonData().optJSONArray("data").optJSONObject(i).optString("content"));
            data.putString("questionText", jsonBaseBean.getJsonData().optJSONArray("data").optJSONObject(i).optString("select"));
            data.putString("answer", jsonBaseBean.getJsonData().optJSONArray("data").optJSONObject(i).optString("answer"));
            data.putInt("count", count);
            data.putInt("index", i);
            // Each page gets the pager itself so that its prev and next buttons can call
            // setCurrentItem.
            AnswerDetail answerfragment = new AnswerDetail(mViewPager);
            answerfragment.setArguments(data);
            fragments.add(answerfragment);
        }
        PagerAdper mAdapetr = new PagerAdper(fragments, getChildFragmentManager());
        mViewPager.setAdapter(mAdapetr);
        // Swiping is disabled, so pages change only through the buttons on each page;
        // onPageSelected sets it again after every page change.
        mViewPager.setScrollble(false);
        mViewPager.addOnPageChangeListener(pageListener);
        // Keeps every page within the offscreen limit, so no page's views or radio selections are
        // dropped while the user moves back and forth.
        mViewPager.setOffscreenPageLimit(count);
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            ((AnswerDetail)fragments.get(position)).setTitle(""+(position+1));
            mViewPager.setScrollble(false);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Serves the fragments prebuilt in initFragment rather than creating them in getItem. Because
     * getItemPosition returns POSITION_NONE, every page is recreated when the adapter is notified
     * of a change.
     */
    public class PagerAdper extends FragmentStatePagerAdapter {
        private List<Fragment> views;

        public PagerAdper(List<Fragment> views, FragmentManager fm) {
            super(fm);
            this.views = views;
        }

        @Override
        public int getCount() {

            // A null list yields zero pages.
            return views != null ? views.size() : 0;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        @Override
        public Fragment getItem(int position) {

            return views.get(position);

        }

    }

    @Override
    protected void onEmptyPageClick(View view) {
        super.onEmptyPageClick(view);
        getData();
    }

    public void getData() {

        // Fetches the questions with the stored session id attached. On failure the empty page is
        // shown, and a tap on it calls getData again through onEmptyPageClick.
        OkHttpUtils.get()
                .url("http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/questions;jsessionid=" + SessionUtils.extractSession(getActivity()))
                .tag(getActivity())
                .build()
                .execute(getActivity(), new OkHttpCallBack.GetTaskCallBack(getActivity(), "加载中") {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        emptyPageShow();
                    }

                    @Override
                    public void onResponse(final JsonBaseBean response) {
                        // Only ret 0 stores the response and builds the pager, and only when
                        // loadingContent returns true; any other ret leaves the screen unchanged.
                        if (response.getRet() == 0) {
                            jsonBaseBean = response;
                            if (loadingContent()){
                                initViewPage();
                            }
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    @Subscriber(tag = "answered")
    private void answered(AnswerBean answerBean){
        Answermap.put(answerBean.getIndex(), answerBean.getAnswer());
    }

    @Subscriber(tag = "okAnswer")
    private void okAnswer(OkAnswerBean okAnswerBean){
        OkAnswermap.put(okAnswerBean.getIndex(), okAnswerBean.getAnswer());
    }

    /**
     * For example, with count 5 and 4 matching answers, score is 40, which is below 50.
     * DetailActivity then receives score "40" and count "50".
     */
    @Subscriber(tag = "submit")
    private void submit(String string){
        // each correct answer is worth 10 points
        for (int i = 0; i < count; i++){
            String userAnswer = Answermap.get(""+i);
            String answerStr = OkAnswermap.get(""+i);
            // The user's value is the option's position (0, 1, 2, ...), so a match needs the
            // server's "answer" to be that position as a string; for example, "2" matches the
            // third option.
            if (userAnswer.equals(answerStr)) {
                score = score + 10;
            }
        }
        if (score == count*10){
            AnsewrDialog();
            score = 0;
        } else {

            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("fragment_index", DetailActivity.FRAGMENT_REGISTERERROR);
            intent.putExtra("title", "答题失败");
            intent.putExtra("score", "" + score);
            intent.putExtra("count", "" + count*10);
            startActivityForResult(intent, 1);
            getActivity().finish();
            score = 0;
        }
    }

    @Override
    public void emptyDialogShow() {
        super.emptyDialogShow();
        examination();
    }

    private void examination(){
        // Posts the account id and fraction = count*10, the full score; for example, 5 questions
        // send "50".
        OkHttpUtils.post()
                .url("http://app.example/Api/index/secret/YOUR_API_SECRET/Platform/ios/action/examination;jsessionid=" + SessionUtils.extractSession(getActivity()))
                .addParams("accountId", SessionUtils.extractData(getActivity(), "accountId"))
                .addParams("fraction", "" + count * 10)
                .build()
                .execute(getActivity(), new OkHttpCallBack.PostTaskCallBack(getActivity(), "提交中") {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        // Calls the base emptyDialogShow directly instead of this class's
                        // override, so a failed submission does not start another examination.
                        Answer.super.emptyDialogShow();
                    }

                    @Override
                    public void onResponse(final JsonBaseBean response) {
                        if (response.getRet() == 0) {
                            String stusts =  response.getJsonData().optJSONObject("data").optString("login_status");
                            // Only login_status "2" stores the new status, session and account id,
                            // then opens MainActivity and closes this activity. Any other status
                            // leaves the screen as it is.
                            if (stusts.equals("2")) {
                                SessionUtils.storeData(getActivity(), "login_status",stusts);
                                SessionUtils.storeSession(getActivity(), response.getJsonData().optString("sessionId"));
                                SessionUtils.storeData(getActivity(), "accountId", response.getJsonData().optJSONObject("data").optString("accountId"));
                                Log.e("aaa", "examination");
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    }
                }, OkHttpCallBack.CacheMode.ONLY_NETWORK);
    }

    private void AnsewrDialog() {
        final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
        dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.backgroud_theme));
        dialog.setTitleText("答题成功");
        dialog.setContentText("恭喜您答题成功,现在可以进入APP进行认证,认证后才能接单");
        dialog.setConfirmText("提交分数");
        dialog.setCanceledOnTouchOutside(true);
        // Submission happens only when the user confirms; cancelling the dialog sends nothing.
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                examination();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onLoadingCreateView, so events are no longer delivered
        // to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Robolectric tests of the driver quiz for a driver who has not passed it yet. Logging in offers
 * the quiz, DetailActivity hosts it, and answer() fills each question page and submits. One test
 * scores full marks and reaches the main screen. One misses a question and lands on the score
 * page. One recreates the quiz midway and submits while the backend is stopped. Each
 * DetailActivity built through open() is recorded so tearDown can destroy it.
 */
package com.dratato.daldanix.Fragment.Answer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Activity.MainActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ppg.com.yanlibrary.utils.SessionUtils;
import ppg.com.yanlibrary.widget.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnswerTest extends WithBackend {

    private static final String TEL = "13800000003"; // registered, quiz not passed
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // the quiz pages listen on the shared EventBus until their activity is destroyed
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void allRightPassesAndOpensTheMainScreen() {
        // answer() takes its page count from the same list, so after this removal it answers only
        // the remaining questions.
        backend.questions.remove(4); // a quiz of four questions: full marks are 40
        DetailActivity quiz = openQuiz();
        answer(quiz, -1);
        // The submit prompt appears after the last page's answer button; waiting until it is
        // showing avoids clicking a dialog not yet on screen.
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Jobs.clickText(ShadowDialog.getLatestDialog().getWindow(), "提交分数");
        Intent next = Jobs.waitForNext(quiz);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(quiz.isFinishing());
        assertTrue(backend.driver(TEL).optBoolean("passed"));
        // Four right answers at ten points each give the stored score 40.
        assertEquals("40", backend.driver(TEL).optString("fraction"));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("2", SessionUtils.extractData(context, "login_status"));
        assertEquals("3", SessionUtils.extractData(context, "accountId"));
        assertEquals(backend.driver(TEL).optString("token"), SessionUtils.extractData(context, "token"));
        // from now on the driver logs in straight to the main screen
        Jobs.login(TEL, "123456");
    }

    @Test
    public void oneWrongAnswerShowsTheScoreAndOffersTheQuizAgain() {
        DetailActivity quiz = openQuiz();
        // Page 0 answered wrong costs one question's ten points: 50 total minus 10 gives the 40
        // checked below.
        answer(quiz, 0);
        Intent failed = Jobs.waitForNext(quiz);
        // The failed result is a DetailActivity intent for the score page, index 20.
        assertEquals(20, failed.getIntExtra("fragment_index", -1));
        assertTrue(quiz.isFinishing());
        assertFalse(backend.driver(TEL).optBoolean("passed"));

        DetailActivity error = open(failed);
        assertEquals("40分", Jobs.text(error, R.id.score));
        assertEquals("总分为:50分", Jobs.text(error, R.id.tv_count));
        Jobs.click(error, R.id.tv_reansewr_go);
        // Retrying opens index 1 again, the same index that the quiz offer at login opens.
        assertEquals(1, Jobs.waitForNext(error).getIntExtra("fragment_index", -1));
        assertTrue(error.isFinishing());
    }

    @Test
    public void aQuizRecreatedMidwayGoesOnAndAFailedSubmitIsNotRepeated() {
        openQuiz();
        ActivityController<?> controller = opened.get(0);
        // recreate() destroys and rebuilds the activity from its saved state, and controller.get()
        // then returns the new instance.
        controller.recreate();
        DetailActivity quiz = (DetailActivity) controller.get();
        answer(quiz, -1);
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // the pages live in the quiz fragment: none from before the restart stays behind in the screen
        assertEquals(1, quiz.getSupportFragmentManager().getFragments().size());

        // With the backend stopped the submit request fails, so the test can count what the
        // failure shows.
        backend.stop();
        int shown = ShadowDialog.getShownDialogs().size();
        Jobs.clickText(ShadowDialog.getLatestDialog().getWindow(), "提交分数");
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // An extra half second lets a repeated submit show more dialogs, yet the count must grow
        // by exactly two.
        long end = System.currentTimeMillis() + 500;
        Jobs.waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size()); // 提交中, then the failure
        assertFalse(quiz.isFinishing());
    }

    /** Logs the driver in; the login screen offers the quiz, which opens. */
    private DetailActivity openQuiz() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Jobs.type(login, R.id.edit_login_hpone, TEL);
        Jobs.type(login, R.id.edit_login_pwd, "123456");
        Jobs.click(login, R.id.tv_login_login);
        // The quiz offer is a SweetAlertDialog; 前往答题 on it starts the quiz activity, which open()
        // then builds.
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        Jobs.clickText(ShadowDialog.getLatestDialog().getWindow(), "前往答题");
        return open(Jobs.waitForNext(login));
    }

    private DetailActivity open(Intent intent) {
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Answers every page, right except the page `wrong` (-1: none), moving on with 下一题, then submits. */
    private void answer(DetailActivity quiz, int wrong) {
        int count = backend.questions.length();
        AnswerDetail[] pages = new AnswerDetail[count];
        // Pages are child fragments of a host fragment in the activity. Each one counts once its
        // view holds the radio group, and it is filed under its index argument. The wait ends when
        // the last page is found.
        Jobs.waitUntil(() -> {
            for (Fragment host : quiz.getSupportFragmentManager().getFragments()) {
                for (Fragment f : host.getChildFragmentManager().getFragments()) {
                    if (f instanceof AnswerDetail && f.getView() != null && f.getView().findViewById(R.id.radioGroup) != null) {
                        pages[f.getArguments().getInt("index")] = (AnswerDetail) f;
                    }
                }
            }
            return pages[count - 1] != null;
        });
        for (int i = 0; i < count; i++) {
            View page = pages[i].getView();
            int right = Integer.parseInt(backend.questions.optJSONObject(i).optString("answer"));
            RadioGroup options = (RadioGroup) page.findViewById(R.id.radioGroup);
            // Options are tagged with their number; a wrong answer takes the next option, wrapping
            // around, e.g. right 3 of 4 options gives tag 0.
            options.findViewWithTag(i == wrong ? (right + 1) % options.getChildCount() : right).performClick();
            // Every page but the last moves on with next; the last submits with the answer button.
            page.findViewById(i == count - 1 ? R.id.answer : R.id.next).performClick();
        }
    }
}

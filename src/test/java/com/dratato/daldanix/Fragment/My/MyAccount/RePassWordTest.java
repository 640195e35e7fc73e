/*
 * Walks the password reset opened from the login screen. It asks for a code for TEL, types the
 * code the backend recorded and the new password twice, and submits. A fresh LoginActivity then
 * shows that the old password is refused while the new one logs in.
 */
package com.dratato.daldanix.Fragment.My.MyAccount;

import com.dratato.daldanix.Activity.DetailActivity;
import com.dratato.daldanix.Activity.LoginActivity;
import com.dratato.daldanix.Jobs;
import com.dratato.daldanix.R;
import com.dratato.daldanix.WithBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RePassWordTest extends WithBackend {

    private static final String TEL = "13800000001";

    @Test
    public void resetThenOnlyTheNewPasswordLogsIn() {
        DetailActivity reset = Jobs.fromLogin(R.id.tv_login_repassword);
        Jobs.type(reset, R.id.edit_repassword_phone, TEL);
        Jobs.click(reset, R.id.tv_repassword_getcode);
        Jobs.waitForToast("验证码已发送");
        // The code comes from backend.codes, which is filled when the backend answers the getcode
        // tap, so this step must follow the toast wait.
        Jobs.type(reset, R.id.edit_repassword_code, backend.codes.get(TEL));
        Jobs.type(reset, R.id.edit_repassword_newapasswod, "654321");
        Jobs.type(reset, R.id.edit_repassword_newapasswod2, "654321");
        Jobs.click(reset, R.id.tv_repassword_sumit);
        Jobs.waitForToast("密码修改成功");
        assertTrue(reset.isFinishing());

        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Jobs.type(old, R.id.edit_login_hpone, TEL);
        Jobs.type(old, R.id.edit_login_pwd, "123456");
        Jobs.click(old, R.id.tv_login_login);
        Jobs.waitForToast("手机号或密码错误");
        // A refused login starts no activity, so nothing is queued as the next intent.
        assertNull(shadowOf(old).getNextStartedActivity());
        Jobs.login(TEL, "654321");
    }
}

/*
 * Goes through registration, password login, password reset and the input checks of the login,
 * registration and first-password screens against the test server. logIn fills the phone and
 * password fields and taps the login button, while the inherited register, open, next and type
 * helpers drive the other screens. SpUtil.clearAll between registering and logging in drops the
 * stored login on the device, while the server keeps the account.
 */
package com.dorvanex.jiangyou.ui;

import android.app.Activity;
import android.widget.TextView;

import com.dorvanex.jiangyou.AppTestCase;
import com.dorvanex.jiangyou.MainActivity;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.fragment.DailiFragment;
import com.dorvanex.jiangyou.util.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {
    /**
     * Each test that needs an account registers this number first.
     */
    private static final String PHONE = "13800000001";

    private void logIn(Activity login, String password) {
        type(login, R.id.et_login_phone, PHONE);
        type(login, R.id.et_login_mima, password);
        tap(login.findViewById(R.id.bt_login_denglu));
    }

    @Test
    public void registerFromTheStartLogsIn() {
        Activity login = launch();
        // From the launch screen the register link leads to registration; register returns the
        // MainActivity shown at its end.
        tap(login.findViewById(R.id.tv_login_zhuce));
        MainActivity main = register(next(), PHONE, "abc123");
        // The stored token must be one the server issued.
        assertTrue(SpUtil.getString(Constant.TOKEN), server.knowsToken(SpUtil.getString(Constant.TOKEN)));
        tap(main.findViewById(R.id.layout3_main_daili));
        // With a token stored, opening the agent tab must not send the user to login, and
        // DailiFragment, second in the fragment list, must be visible.
        assertNull(shadowOf(app).getNextStartedActivity());
        DailiFragment daili = (DailiFragment) main.getSupportFragmentManager().getFragments().get(1);
        assertFalse(daili.isHidden());
    }

    @Test
    public void loginWithPasswordAndRefusalOfAWrongOne() {
        register(open(ZhuceActivity.class), PHONE, "abc123");
        SpUtil.clearAll();
        Activity login = open(PasswordLoginActivity.class);
        logIn(login, "wrong");
        // A wrong password keeps the screen open and toasts the server's 密码错误 message.
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        logIn(login, "abc123");
        until(login::isFinishing);
        assertTrue(next() instanceof MainActivity);
        assertTrue(server.knowsToken(SpUtil.getString(Constant.TOKEN)));
    }

    @Test
    public void resetCountsDownAndReplacesThePassword() {
        register(open(ZhuceActivity.class), PHONE, "abc123");
        SpUtil.clearAll();
        // The forget-password link leads to the reset screen.
        tap(open(PasswordLoginActivity.class).findViewById(R.id.tv_login_wangjimima));
        Activity reset = next();
        TextView fasong = reset.findViewById(R.id.tv_setting_forgetpassword_fasong);
        type(reset, R.id.et_updatepassword_phone, PHONE);
        fasong.performClick();
        // Once the code is sent the send button shows a countdown from 119s; one more second of
        // main-looper time moves it to 118s.
        until(() -> "119s".contentEquals(fasong.getText()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("118s", fasong.getText().toString());
        // 000000 can never match, since the test server's codes run from 100000 to 999999, so the
        // reset is refused with 验证码错误.
        type(reset, R.id.et_setting_forgetpassword_duanxin, "000000");
        type(reset, R.id.et_settingpassword_mima, "new456");
        type(reset, R.id.et_settingpassword_querenmima, "new456");
        tap(reset.findViewById(R.id.bt_setting_forgetpassword_queren));
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_setting_forgetpassword_duanxin, server.lastCode(PHONE));
        tap(reset.findViewById(R.id.bt_setting_forgetpassword_queren));
        // Success shows either as the 成功 toast or as the next screen starting, and that screen
        // must be MainActivity.
        until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()) || shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(next() instanceof MainActivity);
        Activity login = open(PasswordLoginActivity.class);
        // After the reset the old password is refused and the new one logs in.
        logIn(login, "abc123");
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        logIn(login, "new456");
        until(login::isFinishing);
    }

    @Test
    public void emptyFieldsAndUntickedAgreementSendNothing() {
        Activity login = open(PasswordLoginActivity.class);
        // Each check must stop the request: first an empty phone, then an empty password.
        tap(login.findViewById(R.id.bt_login_denglu));
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phone, PHONE);
        tap(login.findViewById(R.id.bt_login_denglu));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        Activity zhuce = open(ZhuceActivity.class);
        tap(zhuce.findViewById(R.id.tv_zhuce_fasong));
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(zhuce, R.id.et_zhuce_phone, PHONE);
        tap(zhuce.findViewById(R.id.bt_zhuce_xiayibu));
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        Activity first = open(FirstSetingPasswordActivity.class);
        // The agreement tick is checked before the passwords, so with nothing typed the agreement
        // message comes first.
        tap(first.findViewById(R.id.bt_firstsettingpassword_zhuce));
        assertEquals("请同意《示例科技服务协议》", ShadowToast.getTextOfLatestToast());
        tap(first.findViewById(R.id.iv_firstsetting_gouxuan));
        type(first, R.id.et_firstsettingpassword_mima, "a");
        type(first, R.id.et_firstsettingpassword_querenmima, "b");
        tap(first.findViewById(R.id.bt_firstsettingpassword_zhuce));
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // After pending work has run, no code exists for the phone and no screen opened, so none
        // of these taps reached the server.
        settle();
        assertNull(server.lastCode(PHONE));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

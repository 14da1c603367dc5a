/*
 * Checks which screen the splash opens: launch() waits out the one-second splash, and the stored
 * ISLOGIN flag chooses between PasswordLoginActivity and MainActivity.
 */
package com.dorvanex.jiangyou;

import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.ui.PasswordLoginActivity;
import com.dorvanex.jiangyou.util.SpUtil;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartUpTest extends AppTestCase {
    @Test
    public void splashOpensLoginWithoutStoredLogin() {
        assertTrue(launch() instanceof PasswordLoginActivity);
    }

    @Test
    public void splashOpensMainScreenWithStoredLogin() {
        SpUtil.putBoolean(Constant.ISLOGIN, true);
        assertTrue(launch() instanceof MainActivity);
    }
}

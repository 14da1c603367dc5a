/*
 * Checks MainActivity's bottom tabs, its storage permission request and its back-to-exit handling,
 * each on a fresh activity with no stored login. assertTab reads a tab's state from two sides: the
 * resource id that the icon drawable was created from, and the label's current text colour.
 */
package com.dorvanex.jiangyou;

import android.Manifest;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanex.jiangyou.ui.PasswordLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {
    private static void assertTab(MainActivity main, int icon, int label, int mipmap, int colour) {
        assertEquals(mipmap, shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId());
        assertEquals(colour, ((TextView) main.findViewById(label)).getCurrentTextColor());
    }

    @Test
    public void tabsFollowTheSelectionAndNeedLoginForAgentAndCart() {
        MainActivity main = open(MainActivity.class);
        // Per these assertions, the _hei icon with 0xFF2F2F2F is the selected look and the _hui
        // icon with 0xFF8E8E93 is the unselected one.
        assertTab(main, R.id.iv_main_shouye, R.id.tv_main_shouye, R.mipmap.shouye_hei, 0xFF2F2F2F);
        assertTab(main, R.id.iv_main_daili, R.id.tv_main_daili, R.mipmap.daili_hui, 0xFF8E8E93);
        // Without a login, the agent and cart tabs start PasswordLoginActivity instead of
        // switching, so the home tab stays selected.
        tap(main.findViewById(R.id.layout3_main_daili));
        tap(main.findViewById(R.id.layout4_main_gouwuche));
        // Each of the two taps queued one login intent, and both are consumed in order.
        for (int i = 0; i < 2; i++) {
            assertEquals(PasswordLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        assertTab(main, R.id.iv_main_shouye, R.id.tv_main_shouye, R.mipmap.shouye_hei, 0xFF2F2F2F);
        // shouyeFragment and myFragment are read directly, so they must stay accessible from this
        // package.
        assertFalse(main.shouyeFragment.isHidden());
        tap(main.findViewById(R.id.layout_main_my));
        assertTab(main, R.id.iv_main_my, R.id.tv_main_my, R.mipmap.gerenzhongxin_hei, 0xFF2F2F2F);
        assertTab(main, R.id.iv_main_shouye, R.id.tv_main_shouye, R.mipmap.shouye_hui, 0xFF8E8E93);
        assertFalse(main.myFragment.isHidden());
        assertTrue(main.shouyeFragment.isHidden());
    }

    @Test
    public void missingStoragePermissionsAreAskedOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions denied, opening the screen requests both together with request
        // code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(open(MainActivity.class)).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both granted, no request is made. The freshly opened activity has its own record,
        // so it returns null.
        assertNull(shadowOf(open(MainActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity main = open(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // 2.1 s of real sleep takes the press past the two-second window, so the next press shows
        // the toast again instead of exiting.
        Thread.sleep(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // A press right after the second toast falls inside the window and finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}

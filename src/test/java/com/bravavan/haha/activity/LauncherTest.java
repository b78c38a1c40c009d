/*
 * Covers the launcher path and the main tab screen. The two-page guide shows only on the first
 * launch, and any later launch forwards straight to MainActivity. Tab radio buttons decide which
 * fragment is visible. The mine tab first asks for a login and falls back to the previous tab when
 * the login is cancelled. Back has to be pressed twice to leave.
 */
package com.bravavan.haha.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bravavan.haha.R;
import com.bravavan.haha.StandIn;
import com.bravavan.haha.discovery.DiscoveryFragment;
import com.bravavan.haha.home.HomeFragment;
import com.bravavan.haha.mine.MineFragment;
import com.bravavan.haha.tools.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        StandIn.reset();
    }

    @Test
    public void theGuideShowsOnceThenTheTabsFollowAtOnce() {
        ApagerActivity guide = Robolectric.buildActivity(ApagerActivity.class).setup().get();
        assertFalse(guide.isFinishing());
        // Two guide pages.
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        guide.findViewById(R.id.tv_guide_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The second launch in the same test finds the guide already seen, forwards to
        // MainActivity at once and finishes.
        ApagerActivity again = Robolectric.buildActivity(ApagerActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /**
     * The tabs are fragments that get hidden and shown; a tab counts as showing only if its
     * fragment has been added and is not hidden, and one never added yields false.
     */
    private static boolean shows(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return !fragment.isHidden();
            }
        }
        return false;
    }

    @Test
    public void theTabsSwitchAndTheMineTabAsksForLoginFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab loads data when created, so its requests are settled before the first
        // check.
        StandIn.settle();
        assertTrue(shows(main, HomeFragment.class));
        ((RadioButton) main.findViewById(R.id.rb_main_discovory)).setChecked(true);
        StandIn.settle();
        assertTrue(shows(main, DiscoveryFragment.class));
        assertFalse(shows(main, HomeFragment.class));

        ((RadioButton) main.findViewById(R.id.rb_main_mine)).setChecked(true);
        // Without a login, checking mine opens LoginActivity for a result in place of the tab.
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // A result code of 0 is RESULT_CANCELED: the check goes back to discovery, the tab shown
        // before.
        shadowOf(main).receiveResult(toLogin, 0, null);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_discovory)).isChecked());

        ((RadioButton) main.findViewById(R.id.rb_main_mine)).setChecked(true);
        toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        // The login screen is built from the captured intent, so main can match the result to its
        // own request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login_submit).performClick();
        StandIn.settle();
        // Login's own result code, RESULT_OK after the successful login, is passed back; main then
        // shows the mine fragment and keeps its button checked.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        StandIn.settle();
        assertTrue(shows(main, MineFragment.class));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_main_mine)).isChecked());
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only shows a hint and the screen stays; the second press right after it
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}

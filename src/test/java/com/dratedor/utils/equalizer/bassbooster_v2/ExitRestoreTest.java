/*
 * Robolectric tests follow the app across its exit. The home activity is finished and destroyed,
 * the service is checked for whether it stopped itself, and a second AppHost starts as the next
 * launch. Settings changed in the first run must come back in the second, both in the saved
 * preferences and in the effects and pages. The service keeps running while any effect is on and
 * stops itself once all are off.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Leaving the home screen, the service's end and the next start. */
@RunWith(RobolectricTestRunner.class)
public class ExitRestoreTest {
    private final AppHost host = new AppHost();

    private View bassPage(AppHost host) {
        return EffectPagesTest.page(host, R.id.bassBooster);
    }

    @Test
    public void backLeavesThroughExitWithRateAndTheNextStartRestoresTheState() throws Exception {
        HomeActivity activity = host.start();
        // A 60-degree turn of the equalizer dial picks mode 3, with band levels 400, 100, 900, 300
        // and 0, which are the values checked after the restart.
        HomeScreenTest.turn(host, activity.findViewById(R.id.equalizer), 60);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        host.settle();
        // One plus press takes bass to 51%, saved as 510, and the dot press then turns bass off
        // while that level is kept.
        bassPage(host).findViewById(R.id.addBtn).performClick();
        bassPage(host).findViewById(R.id.dotBtn).performClick();
        host.settle();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The activity's lifecycle is run to its end by hand after back.
        host.controller.pause().stop().destroy();
        host.settle();
        // Effects are still on, so the service keeps running until the system ends it.
        assertFalse(shadowOf(host.service).isStoppedBySelf());
        // onDestroy is called directly, as the system would call it when it ends the service.
        host.service.onDestroy();

        // A second host acts as the next launch and must read the saved state back.
        AppHost next = new AppHost();
        next.start();
        assertFalse(next.service.isBassBoostEnable());
        assertTrue(next.service.isEqualizerEnable());
        assertEquals(3, PreferenceUtil.getInstance(next.app).getEqualizerMode());
        assertArrayEquals(new int[]{400, 100, 900, 300, 0}, HomeScreenTest.bandLevels(next));
        assertEquals(510, PreferenceUtil.getInstance(next.app).getBassBoostVal());
        // Bass was off at exit, so its page starts with the shadow shown.
        assertEquals(View.VISIBLE, bassPage(next).findViewById(R.id.closeShadow).getVisibility());
    }

    @Test
    public void leavingWithAllEffectsOffStopsTheService() {
        HomeActivity activity = host.start();
        // All three switches are turned off through the activity before leaving.
        activity.switchBassBoostEnable(false);
        activity.switchEqualizerEnable(false);
        activity.switchVirtualizerEnable(false);
        activity.onBackPressed();
        host.controller.pause().stop().destroy();
        host.settle();
        assertTrue(shadowOf(host.service).isStoppedBySelf());
    }
}

/*
 * Drives the home activity started by AppHost through Robolectric shadows. Menu clicks and the
 * intents recorded as started take the place of real navigation, and the colour picker is built by
 * hand from the intent the home screen asked to start. The tests then read back background
 * colours, text sizes, whether the picker is finishing, the vibrator shadow and the static
 * MusicEffectService.isVibrator flag.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The colour themes and the side menu. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAndMenuTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own AppHost; the
     * first test uses host.controller to tear that home screen down.
     */
    private final AppHost host = new AppHost();

    /**
     * Throws unless the view's background is a ColorDrawable, so it fits only views whose
     * background is a plain colour.
     */
    private static int background(android.view.View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Runs at xhdpi, where dp and pixel sizes differ. Before the tap, row 0 (the theme in use) is
     * expected at the on size and row 3 at the normal size. After tapping row 3, row 0 drops to
     * normal and row 3 grows to 1.5 times normal.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void pickingAThemeReskinsTheHomeScreenAndComesBackOnTheNextStart() {
        HomeActivity activity = host.start();
        shadowOf(activity).clickMenuItem(R.id.paintBtn);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<PickColorActivity> pick = Robolectric.buildActivity(PickColorActivity.class, intent).setup();
        LinearLayout rows = (LinearLayout) pick.get().findViewById(R.id.contentLayout);
        assertEquals(12, rows.getChildCount());
        assertEquals("Blue", ((TextView) rows.getChildAt(3)).getText().toString());
        assertEquals(Color.parseColor("#026da8"), background(rows.getChildAt(3)));
        // Row text takes the sizes in pixels, at any density.
        float normal = pick.get().getResources().getDimensionPixelSize(R.dimen.pick_color_normal_textsize);
        assertEquals(pick.get().getResources().getDimensionPixelSize(R.dimen.pick_color_on_textsize),
                ((TextView) rows.getChildAt(0)).getTextSize(), 0.01f);
        assertEquals(normal, ((TextView) rows.getChildAt(3)).getTextSize(), 0.01f);

        rows.getChildAt(3).performClick();
        host.settle();
        assertTrue(pick.get().isFinishing());
        assertEquals(normal, ((TextView) rows.getChildAt(0)).getTextSize(), 0.01f);
        assertEquals(normal * 1.5f, ((TextView) rows.getChildAt(3)).getTextSize(), 0.01f);
        pick.pause().stop().destroy();
        int blue = Color.parseColor("#026da8");
        assertEquals(blue, background(activity.findViewById(R.id.mDrawerLayout)));
        assertEquals(blue, background(activity.findViewById(R.id.menuLayout)));

        // A fresh AppHost started after the first home screen is destroyed still shows blue, so
        // the chosen theme outlives the activity instance.
        host.controller.pause().stop().destroy();
        HomeActivity next = new AppHost().start();
        assertEquals(blue, background(next.findViewById(R.id.mDrawerLayout)));
    }

    @Test
    public void tappingTheCurrentThemeKeepsTheListOpen() {
        host.start();
        // Unlike the picker in the test above, this one is built without an intent; row 0 is the
        // theme already in use.
        PickColorActivity pick = Robolectric.buildActivity(PickColorActivity.class).setup().get();
        ((LinearLayout) pick.findViewById(R.id.contentLayout)).getChildAt(0).performClick();
        host.settle();
        assertFalse(pick.isFinishing());
    }

    @Test
    public void vibrateSwitchTurnsTheHapticTicksOffAndOnAndRateOpensTheStorePage() {
        HomeActivity activity = host.start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The first tap is asserted to turn the flag off, so vibration must be on after start.
        activity.findViewById(R.id.enableVibrateBtn).performClick();
        assertFalse(MusicEffectService.isVibrator);
        activity.changeEqualizerMode(2);
        assertFalse(shadowOf(vibrator).isVibrating());

        activity.findViewById(R.id.enableVibrateBtn).performClick();
        assertTrue(MusicEffectService.isVibrator);
        activity.changeEqualizerMode(3);
        assertTrue(shadowOf(vibrator).isVibrating());

        activity.findViewById(R.id.rateBtn).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

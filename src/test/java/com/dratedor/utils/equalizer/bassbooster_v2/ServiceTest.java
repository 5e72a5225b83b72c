/*
 * Robolectric tests drive MusicEffectService the way its widgets and notification would, and check
 * the rules that tie the three effects to the total switch. A tap's command reaches the service
 * once deliverStarts runs, and the tests then settle before reading the service's fields, its
 * enable getters, the notification and the widget views. The send helper gives commands straight
 * to onStartCommand instead. The total switch is on while at least one effect is on. A freshly
 * created service starts with every effect on, even when all of them were saved as off.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import static com.dratedor.utils.equalizer.bassbooster_v2.EffectPagesTest.page;
import static com.dratedor.utils.equalizer.bassbooster_v2.EffectPagesTest.text;
import static com.dratedor.utils.equalizer.bassbooster_v2.HomeScreenTest.bandLevels;
import static com.dratedor.utils.equalizer.bassbooster_v2.HomeScreenTest.field;
import static com.dratedor.utils.equalizer.bassbooster_v2.HomeScreenTest.notificationText;
import static com.dratedor.utils.equalizer.bassbooster_v2.HomeScreenTest.notificationView;
import static com.dratedor.utils.equalizer.bassbooster_v2.MusicEffectService.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.widget.Widget2x2;
import com.dratedor.utils.equalizer.bassbooster_v2.widget.Widget4x2;
import com.dratedor.utils.equalizer.bassbooster_v2.widget.WidgetPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** MusicEffectService driven from the notification and the widgets, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final AppHost host = new AppHost();
    /**
     * The widget manager is taken from the host's application when the test is constructed, so
     * widgets created through it share that application with the service.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
    /**
     * Counts the start commands, so each one sent gets a new, increasing start id.
     */
    private int startId;

    private static int switchImage(boolean on) {
        // The switch shows one of two images, so comparing resource ids reads the switch state.
        return on ? R.mipmap.desktop_1and1_button02_on : R.mipmap.desktop_1and1_button02_off;
    }

    private static int imageRes(View view, int id) {
        // Returns the resource id that the ImageView's drawable was created from.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertEffects(boolean on) throws Exception {
        // The three effects are read by their private field names, and each one must match the
        // expected state along with the three getters below.
        for (String name : new String[]{"mBassBoost", "mEqualizer", "mVirtualizer"}) {
            assertEquals(name, on, ((AudioEffect) field(host.service, name)).getEnabled());
        }
        assertEquals(on, host.service.isBassBoostEnable());
        assertEquals(on, host.service.isEqualizerEnable());
        assertEquals(on, host.service.isVirtualizerEnable());
    }

    private void assertPagesShadow(int visibility) {
        // Each page is found by its own arc, which requires all three pages to be built.
        for (int arc : new int[]{R.id.equalizer, R.id.bassBooster, R.id.visualizer}) {
            assertEquals(visibility, page(host, arc).findViewById(R.id.closeShadow).getVisibility());
        }
    }

    /** A start command, as a widget or notification tap gives. */
    private void send(Intent command) {
        host.service.onStartCommand(command.setClass(host.app, MusicEffectService.class), 0, ++startId);
    }

    @Test
    public void notificationSwitchTurnsAllEffectsOffAndOn() throws Exception {
        host.start();
        ViewPager pager = (ViewPager) host.activity.findViewById(R.id.viewPager);
        // Visiting pages 1 and 2 makes the pager build all three pages, so assertPagesShadow can
        // find each one.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        host.settle();
        assertPagesShadow(View.GONE);
        // The notification's single switch acts on all three effects at once.
        notificationView(host).findViewById(R.id.switchBtn).performClick();
        host.deliverStarts();
        host.settle();
        assertEffects(false);
        // With all effects off, every part of both notification texts reads OFF.
        assertEquals("EQ: OFF | Bass: OFF - Virtualizer: OFF", notificationText(host));
        assertPagesShadow(View.VISIBLE);

        notificationView(host).findViewById(R.id.switchBtn).performClick();
        host.deliverStarts();
        host.settle();
        assertEffects(true);
        assertEquals("EQ: Classical | Bass: 50% - Virtualizer: 50%", notificationText(host));
        assertPagesShadow(View.GONE);
    }

    @Test
    public void widgetBassSwitchesTurnBassBoostOffAndOn() {
        host.start();
        // Creating the widgets queues update commands, which are delivered before the first check.
        int wide = widgets.createWidget(Widget4x2.class, R.layout.widget_4x2);
        int small = widgets.createWidget(Widget2x2.class, R.layout.widget_2x2);
        host.deliverStarts();
        host.settle();
        assertBassShown(wide, small, true);

        widgets.getViewFor(wide).findViewById(R.id.bassSwitchBtn).performClick();
        host.deliverStarts();
        host.settle();
        assertFalse(host.service.isBassBoostEnable());
        assertBassShown(wide, small, false);
        assertTrue(notificationText(host).contains("Bass: OFF"));

        // On the small widget, the state text itself acts as the switch.
        widgets.getViewFor(small).findViewById(R.id.bassStateTxt).performClick();
        host.deliverStarts();
        // No settle here: the service state, both widgets and the notification are already updated
        // once the command has been delivered.
        assertTrue(host.service.isBassBoostEnable());
        assertBassShown(wide, small, true);
        assertTrue(notificationText(host).contains("Bass: 50%"));
    }

    private void assertBassShown(int wide, int small, boolean on) {
        assertEquals(switchImage(on), imageRes(widgets.getViewFor(wide), R.id.bassSwitchBtn));
        assertEquals(on ? "Bass: ON" : "Bass: OFF", text(widgets.getViewFor(small), R.id.bassStateTxt));
    }

    @Test
    public void tappingAPresetWidgetRowPicksThePreset() throws Exception {
        // The test works through the service and the widgets alone, without starting the home
        // screen.
        host.createService();
        int id = widgets.createWidget(WidgetPreset.class, R.layout.widget_preset);
        int wide = widgets.createWidget(Widget4x2.class, R.layout.widget_4x2);
        host.deliverStarts();
        host.settle();
        // The equalizer is first turned off from the wide widget so that the preset pick can be
        // seen turning it back on.
        widgets.getViewFor(wide).findViewById(R.id.eqSwitchBtn).performClick();
        host.deliverStarts();
        assertFalse(((AudioEffect) field(host.service, "mEqualizer")).getEnabled());
        // As the launcher: rows via UpdateService's binder (it flags them as collection items).
        Intent intent = new Intent(host.app, UpdateService.class).putExtra("widgetIds", new int[]{id});
        // UpdateService's binder is wrapped as the remote views factory a launcher would use, and
        // row 5 is inflated into a frame.
        IRemoteViewsFactory rows = IRemoteViewsFactory.Stub.asInterface(
                Robolectric.buildService(UpdateService.class, intent).create().get().onBind(intent));
        FrameLayout frame = new FrameLayout(host.app);
        frame.addView(rows.getViewAt(5).apply(host.app, frame));
        ListView list = (ListView) widgets.getViewFor(id).findViewById(R.id.presetList);
        // The list gets an adapter that returns that frame and is then measured and laid out at
        // 400 by 400, so the click at position 5 has an applied row view to act on.
        list.setAdapter(new ArrayAdapter<Object>(host.app, 0, new Object[1]) {
            public View getView(int position, View old, ViewGroup parent) { return frame; }
        });
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        list.performItemClick(frame, 5, 5);
        host.deliverStarts();
        host.settle();
        // Row 5 is the Jazz preset, mode 5, with these levels in millibels, and picking it also
        // turns the equalizer and its widget switch back on.
        assertEquals(5, PreferenceUtil.getInstance(host.app).getEqualizerMode());
        assertTrue(notificationText(host).startsWith("EQ: Jazz"));
        assertArrayEquals(new int[]{400, 200, -200, 200, 500}, bandLevels(host));
        assertTrue(((AudioEffect) field(host.service, "mEqualizer")).getEnabled());
        assertEquals(switchImage(true), imageRes(widgets.getViewFor(wide), R.id.eqSwitchBtn));
    }

    @Test
    public void presetPickOutsideTheRowsFallsBackToCustom() {
        host.createService();
        // Position 12 lies past the preset rows, so the mode falls back to 0, named Custom.
        send(new Intent(WIDGET_PICK_PRESET).putExtra("pos", 12));
        assertEquals(0, PreferenceUtil.getInstance(host.app).getEqualizerMode());
        assertTrue(notificationText(host).startsWith("EQ: Custom"));
    }

    @Test
    public void firstTotalSwitchCommandTurnsEffectsOnEvenIfOn() throws Exception {
        host.createService();
        // On a new service, where all effects start on, the first total switch command leaves them
        // on instead of turning them off.
        send(new Intent(WIDGET_TOTAL_SWITCH_ACTION));
        assertEffects(true);
        assertTrue(host.service.isTotalEffectEnable());
        assertEquals(switchImage(true), imageRes(notificationView(host), R.id.switchBtn));
    }

    @Test
    public void totalFollowsTheEffectsSwitchedOneByOne() throws Exception {
        host.createService();
        // Each single-effect command turns that effect off from its default on.
        send(new Intent(WIDGET_BASS_SWITCH_ACTION));
        send(new Intent(WIDGET_EQUALIZER_SWITCH_ACTION));
        // With only the virtualizer still on, the total stays on.
        assertTrue(host.service.isTotalEffectEnable());
        send(new Intent(WIDGET_VIRTUALIZER_SWITCH_ACTION));
        assertEffects(false);
        assertFalse(host.service.isTotalEffectEnable());
        // When the last effect goes off, the total goes off and the notification switch shows the
        // off image.
        assertEquals(switchImage(false), imageRes(notificationView(host), R.id.switchBtn));

        // Turning any single effect back on brings the total back on.
        send(new Intent(WIDGET_EQUALIZER_SWITCH_ACTION));
        assertTrue(host.service.isTotalEffectEnable());
        assertEquals(switchImage(true), imageRes(notificationView(host), R.id.switchBtn));
    }

    @Test
    public void serviceCreatedAfterSavedTotalOffHasAllEffectsOn() throws Exception {
        PreferenceUtil prefs = PreferenceUtil.getInstance(host.app);
        // Every switch is saved as off before the service exists.
        prefs.saveTotalEnable(false);
        prefs.saveBassBoostEnable(false);
        prefs.saveEqualizerEnable(false);
        prefs.saveVirtualizerEnable(false);
        host.createService();
        assertEffects(true);
        assertTrue(host.service.isTotalEffectEnable());
        // The notification also shows the defaults: Classical, and 50% for both bass and
        // virtualizer.
        assertEquals("EQ: Classical | Bass: 50% - Virtualizer: 50%", notificationText(host));
    }
}

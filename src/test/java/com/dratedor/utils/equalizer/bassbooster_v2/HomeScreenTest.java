/*
 * Robolectric tests cover the home screen's first page: the tabs and service binding at start, the
 * equalizer's dot switch and dial, the custom band editor opened from the menu, and the visualizer
 * drawing. The static helpers here read private service fields by reflection, render the service's
 * notification into real views, read the equalizer's five band levels and turn a dial by a drag.
 * The other test classes reuse these helpers. After start the defaults are equalizer mode 1, shown
 * as Classical, with bass at 50% and virtualizer at 50%.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.media.audiofx.Equalizer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.view.EqulizerSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;

/** The home screen: start, the equalizer page, the custom EQ editor. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final AppHost host = new AppHost();

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found and NoSuchFieldException is thrown, while setAccessible lets
        // private fields be read.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The service's notification, as the status bar shows it. */
    static View notificationView(AppHost host) {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 2 and inflates its RemoteViews into a real view,
        // so its texts can be read and its buttons clicked like ordinary views.
        return shadowOf(manager).getNotification(2).contentView.apply(host.app, null);
    }

    static String notificationText(AppHost host) {
        View view = notificationView(host);
        // The two notification texts are joined by " | ", giving "EQ: Classical | Bass: 50% -
        // Virtualizer: 50%" right after start.
        return ((TextView) view.findViewById(R.id.eqTxt)).getText() + " | "
                + ((TextView) view.findViewById(R.id.effectMsgText)).getText();
    }

    static int[] bandLevels(AppHost host) throws Exception {
        Equalizer equalizer = (Equalizer) field(host.service, "mEqualizer");
        int[] levels = new int[5];
        // Reads bands 0 to 4, whose levels are in millibels, a hundredth of a decibel, so 400
        // means 4 dB.
        for (short band = 0; band < 5; band++) {
            levels[band] = equalizer.getBandLevel(band);
        }
        return levels;
    }

    /** Turns a dial by a drag round its centre. */
    static void turn(AppHost host, View dial, int degrees) {
        // Positive turns raise the value: 60 degrees picks mode 3 on the equalizer dial and puts
        // bass between 60% and 80%, while -60 puts the virtualizer between 20% and 40%.
        host.drag(dial, AppHost.arc(dial.getWidth() / 2f, dial.getHeight() / 2f, 60, 0, degrees));
    }

    @Test
    public void startShowsThreeTitledPagesBindsTheServiceAndPostsTheNotification() {
        HomeActivity activity = host.start();
        // The tab strip's first child holds one view per tab, in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Equalizer", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Bass Boost", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Virtualizer", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertTrue(activity.isServiceConnection());
        assertEquals("EQ: Classical | Bass: 50% - Virtualizer: 50%", notificationText(host));
        // The closeShadow overlay stays hidden while the equalizer is on.
        assertEquals(View.GONE, activity.findViewById(R.id.closeShadow).getVisibility());
        // A tap on a tab shows its page.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void dotButtonSwitchesTheEqualizerOffAndOn() throws Exception {
        HomeActivity activity = host.start();
        RoboMenu menu = new RoboMenu(activity);
        // The options menu is built on a RoboMenu so that the eqBtn item's visibility can be
        // checked after each switch.
        activity.onCreateOptionsMenu(menu);
        activity.findViewById(R.id.dotBtn).performClick();
        host.settle();
        assertFalse(host.service.isEqualizerEnable());
        assertFalse(((Equalizer) field(host.service, "mEqualizer")).getEnabled());
        assertTrue(notificationText(host).startsWith("EQ: OFF"));
        // The editor's menu item is hidden while the equalizer is off.
        assertFalse(menu.findItem(R.id.eqBtn).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closeShadow).getVisibility());

        // A tap on the shadow overlay itself turns the equalizer back on with Classical restored.
        activity.findViewById(R.id.closeShadow).performClick();
        host.settle();
        assertTrue(host.service.isEqualizerEnable());
        assertTrue(notificationText(host).startsWith("EQ: Classical"));
        assertTrue(menu.findItem(R.id.eqBtn).isVisible());
    }

    @Test
    public void draggingTheDialPicksAPresetAndSetsItsBandLevels() throws Exception {
        HomeActivity activity = host.start();
        turn(host, activity.findViewById(R.id.equalizer), 60);
        assertEquals(3, PreferenceUtil.getInstance(activity).getEqualizerMode());
        // Mode 3 is shown as Heavy Metal and sets these five levels, in millibels.
        assertArrayEquals(new int[]{400, 100, 900, 300, 0}, bandLevels(host));
        assertEquals("Heavy Metal", ((TextView) activity.findViewById(R.id.dotTxt)).getText().toString());
        assertTrue(notificationText(host).startsWith("EQ: Heavy Metal"));
    }

    @Test
    public void customEditorSetsBandsSavesThemOnBackAndTurnsTheDialToCustom() throws Exception {
        HomeActivity activity = host.start();
        // The eqBtn menu item opens the custom band editor.
        shadowOf(activity).clickMenuItem(R.id.eqBtn);
        host.settle();
        EqulizerSeekBar bar = (EqulizerSeekBar) activity.findViewById(R.id.bar1);
        // Dragging from half the bar's height up to 0.3 of it moves the thumb upward, which raises
        // band 0 above 0 dB.
        host.drag(bar, new float[][]{{20, bar.getHeight() * 0.5f}, {20, bar.getHeight() * 0.3f}, {20, bar.getHeight() * 0.3f}});
        int db = bar.getDBValue();
        assertTrue(db > 0);
        assertEquals(String.valueOf(db), ((TextView) activity.findViewById(R.id.firstTxt)).getText().toString());
        // The equalizer receives the band at once, converted to millibels, so 3 dB becomes 300.
        assertEquals(db * 100, bandLevels(host)[0]);

        // Back closes the editor rather than the activity, saves the bands and switches to mode 0,
        // shown as Custom.
        activity.onBackPressed();
        host.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.contentLayout).getVisibility());
        assertEquals(db, PreferenceUtil.getInstance(activity).getEqualizerVal()[0]);
        assertEquals(0, PreferenceUtil.getInstance(activity).getEqualizerMode());
        assertEquals("Custom", ((TextView) activity.findViewById(R.id.dotTxt)).getText().toString());
    }

    @Test
    public void leavingTheEditorUnchangedKeepsThePreset() {
        HomeActivity activity = host.start();
        shadowOf(activity).clickMenuItem(R.id.eqBtn);
        host.settle();
        activity.onBackPressed();
        host.settle();
        // With no band moved, back leaves mode 1 in place and does not finish the activity.
        assertEquals(1, PreferenceUtil.getInstance(activity).getEqualizerMode());
        assertFalse(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void visualizerDrawsCapturedAudioWhileMusicPlaysAndTheEffectIsOn() throws Exception {
        HomeActivity activity = host.start();
        // The Visualizer is held by the activity, not by the service.
        Visualizer visualizer = (Visualizer) field(activity, "mVisualizer");
        // The device's largest capture size, which Robolectric's Visualizer does not report.
        visualizer.setCaptureSize(1024);
        // With music reported as active and the equalizer on, settling lets the capture become
        // enabled.
        shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        host.settle();
        assertTrue(visualizer.getEnabled());
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // Each sample is an 8-bit unsigned sine wave centred at 128 with amplitude
                    // 100, so samples run from 28 to 228 and wrap into negative Java bytes above
                    // 127.
                    waveform[i] = (byte) (128 + 100 * Math.sin(i / 8.0));
                }
                return Visualizer.SUCCESS;
            }
        });
        // Triggers one capture so that the page has a wave form to draw.
        shadowOf(visualizer).triggerDataCapture();
        View page = EffectPagesTest.page(host, R.id.equalizer);
        assertTrue(drawnPixels(page.findViewById(R.id.visualView)) > 0);

        // Off, the page clears its view and stops the capture.
        activity.findViewById(R.id.dotBtn).performClick();
        // Once off, nothing is drawn and every pixel stays at 0.
        assertEquals(0, drawnPixels(page.findViewById(R.id.visualView)));
        assertFalse(visualizer.getEnabled());

        // Leaving the home screen releases the visualizer.
        host.controller.pause().stop().destroy();
        // A released Visualizer throws IllegalStateException from getEnabled, which shows that
        // destroy released it.
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
    }

    private static int drawnPixels(View view) {
        // Draws the view into a fresh ARGB bitmap, which starts fully transparent (0), and counts
        // the pixels that changed; a view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        return count;
    }
}

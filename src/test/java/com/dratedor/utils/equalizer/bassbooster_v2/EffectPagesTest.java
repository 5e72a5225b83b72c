/*
 * Robolectric tests drive the bass boost and virtualizer pages of the home screen through their
 * views. After each action they check that three places agree: the label on the page's dot button,
 * the effect object in the service's private field, and the text of the service's notification.
 * Each test starts the app in its own AppHost and moves the pager to one page. The static page and
 * text helpers here are shared with the other test classes. The label reads either a percent or
 * OFF, and the effect's rounded strength is ten times the percent, so 53% means 530.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import static com.dratedor.utils.equalizer.bassbooster_v2.HomeScreenTest.field;
import static com.dratedor.utils.equalizer.bassbooster_v2.HomeScreenTest.notificationText;
import static com.dratedor.utils.equalizer.bassbooster_v2.HomeScreenTest.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bass boost and virtualizer pages: their dot switch, + and - buttons and arc. */
@RunWith(RobolectricTestRunner.class)
public class EffectPagesTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own host.
     */
    private final AppHost host = new AppHost();

    /** The view of the home screen page that holds the given view (the pages share their ids). */
    static View page(AppHost host, int id) {
        // Fragments are searched in the manager's order and the first whose view contains the id
        // wins, so pass an id that only one page has, such as its arc, and then look up shared ids
        // like dotBtn inside the returned page.
        for (Fragment fragment : host.activity.getSupportFragmentManager().getFragments()) {
            // A fragment that has no view yet, such as a page the pager has not built, is skipped
            // rather than dereferenced.
            if (fragment.getView() != null && fragment.getView().findViewById(id) != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page holds " + id);
    }

    static String text(View page, int id) {
        // The dot button is read through this cast too, so its label comes back as plain text such
        // as "53%" or "OFF".
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Starts the app and shows the page (1 bass boost, 2 virtualizer) that holds the arc. */
    private View show(int item, int arc) {
        host.start();
        ((ViewPager) host.activity.findViewById(R.id.viewPager)).setCurrentItem(item);
        // Settling after the pager move gives the selected page a view before page() searches for
        // it.
        host.settle();
        return page(host, arc);
    }

    @Test
    public void bassDotSwitchesBassBoostOffAndOnAtTheSameLevel() throws Exception {
        View page = show(1, R.id.bassBooster);
        BassBoost bass = (BassBoost) field(host.service, "mBassBoost");
        // Three presses take the default 50% to 53%, the value that switching back on must
        // restore.
        for (int i = 0; i < 3; i++) {
            page.findViewById(R.id.addBtn).performClick();
        }
        page.findViewById(R.id.dotBtn).performClick();
        host.settle();
        assertFalse(host.service.isBassBoostEnable());
        assertFalse(bass.getEnabled());
        assertEquals("OFF", text(page, R.id.dotBtn));
        assertEquals(View.VISIBLE, page.findViewById(R.id.closeShadow).getVisibility());
        // The virtualizer part keeps its default 50% while bass is off.
        assertTrue(notificationText(host).endsWith("Bass: OFF - Virtualizer: 50%"));

        // Switching back on must bring back the level from before the switch-off, 53%, not the
        // default.
        page.findViewById(R.id.dotBtn).performClick();
        host.settle();
        assertTrue(host.service.isBassBoostEnable());
        assertTrue(bass.getEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.closeShadow).getVisibility());
        assertTrue(notificationText(host).endsWith("Bass: 53% - Virtualizer: 50%"));
        assertEquals("53%", text(page, R.id.dotBtn));
    }

    @Test
    public void bassPlusAndMinusStepTheStrengthByOnePercent() throws Exception {
        View page = show(1, R.id.bassBooster);
        BassBoost bass = (BassBoost) field(host.service, "mBassBoost");
        // No settle is needed for a step: the label, the strength and the notification are
        // asserted straight after the click.
        page.findViewById(R.id.addBtn).performClick();
        assertEquals("51%", text(page, R.id.dotBtn));
        // 51% gives a rounded strength of 510.
        assertEquals(510, bass.getRoundedStrength());
        assertTrue(notificationText(host).contains("Bass: 51%"));
        // Two presses from 51% go below the 50% start, to 49% and 490.
        page.findViewById(R.id.reduceBtn).performClick();
        page.findViewById(R.id.reduceBtn).performClick();
        assertEquals("49%", text(page, R.id.dotBtn));
        assertEquals(490, bass.getRoundedStrength());
        assertTrue(notificationText(host).contains("Bass: 49%"));
    }

    @Test
    public void draggingTheBassArcSetsThePercentAndStrength() throws Exception {
        View page = show(1, R.id.bassBooster);
        turn(host, page.findViewById(R.id.bassBooster), 60);
        String label = text(page, R.id.dotBtn);
        // The trailing percent sign is cut off, so "73%" parses to 73.
        int percent = Integer.parseInt(label.substring(0, label.length() - 1));
        // A 60-degree turn only has to land between 60% and 80%, not on an exact value.
        assertTrue(label, percent > 60 && percent < 80);
        assertEquals(percent * 10, ((BassBoost) field(host.service, "mBassBoost")).getRoundedStrength());
        assertTrue(notificationText(host).contains("Bass: " + percent + "%"));
    }

    @Test
    public void virtualizerPageSwitchesStepsAndDragsTheVirtualizer() throws Exception {
        // The virtualizer page is found through its arc, whose id is visualizer.
        View page = show(2, R.id.visualizer);
        Virtualizer virtualizer = (Virtualizer) field(host.service, "mVirtualizer");
        assertEquals("50%", text(page, R.id.dotBtn));
        page.findViewById(R.id.addBtn).performClick();
        assertEquals("51%", text(page, R.id.dotBtn));
        assertEquals(510, virtualizer.getRoundedStrength());
        page.findViewById(R.id.reduceBtn).performClick();
        page.findViewById(R.id.reduceBtn).performClick();
        assertEquals(490, virtualizer.getRoundedStrength());
        assertTrue(notificationText(host).endsWith("Virtualizer: 49%"));

        // A negative turn lowers the level, here into the 20% to 40% range.
        turn(host, page.findViewById(R.id.visualizer), -60);
        String label = text(page, R.id.dotBtn);
        int percent = Integer.parseInt(label.substring(0, label.length() - 1));
        assertTrue(label, percent > 20 && percent < 40);
        assertEquals(percent * 10, virtualizer.getRoundedStrength());
        // endsWith works here because the virtualizer part comes last in the notification text.
        assertTrue(notificationText(host).endsWith("Virtualizer: " + label));

        page.findViewById(R.id.dotBtn).performClick();
        host.settle();
        assertFalse(host.service.isVirtualizerEnable());
        assertFalse(virtualizer.getEnabled());
        assertEquals("OFF", text(page, R.id.dotBtn));
        assertTrue(notificationText(host).endsWith("Virtualizer: OFF"));
        page.findViewById(R.id.dotBtn).performClick();
        host.settle();
        assertTrue(host.service.isVirtualizerEnable());
        assertTrue(virtualizer.getEnabled());
        // Switching back on restores the dragged level, both as the label and as the strength.
        assertEquals(label, text(page, R.id.dotBtn));
        assertEquals(percent * 10, virtualizer.getRoundedStrength());
    }

    @Test
    public void plusAtOneHundredPercentDoesNothingMore() throws Exception {
        View page = show(1, R.id.bassBooster);
        // 200 degrees overshoots the top of the arc, so the level stops at 100%.
        turn(host, page.findViewById(R.id.bassBooster), 200);
        assertEquals("100%", text(page, R.id.dotBtn));
        // A plus press at the cap leaves the label at 100% and the strength at 1000.
        page.findViewById(R.id.addBtn).performClick();
        assertEquals("100%", text(page, R.id.dotBtn));
        assertEquals(1000, ((BassBoost) field(host.service, "mBassBoost")).getRoundedStrength());
        assertTrue(notificationText(host).contains("Bass: 100%"));
    }
}

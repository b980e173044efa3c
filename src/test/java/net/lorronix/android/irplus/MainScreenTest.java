/*
 * Robolectric tests of the main screen. Each test starts from the empty store that
 * IrHardware.install leaves, may save devices through DeviceLoader, then launches
 * MainTabbedActivity and inspects its tabs, button pages and drawers. SendingTest and SettingsTest
 * reuse the static helpers device, start, up and settle.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        IrHardware.install();
    }

    /**
     * Every button gets the same raw code, carrier first and then timings, so these tests depend
     * only on labels and rooms.
     */
    static Device device(String name, String room, String... labels) {
        Device d = new Device();
        d.deviceName = name;
        d.roomName = room;
        for (String label : labels) {
            DButton b = new DButton();
            b.buttonLabel = label;
            b.infraredCode = "38000 9000 4500 560 560 560 1690 560 40000";
            d.buttons.add(b);
        }
        return d;
    }

    static MainTabbedActivity start() {
        MainTabbedActivity activity = Robolectric.setupActivity(MainTabbedActivity.class);
        // Runs work posted during setup, such as building the pager pages, before the caller looks
        // at any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the Up arrow of a screen's action bar, after checking that Up leads to the main screen. */
    static void up(AppCompatActivity screen) {
        assertEquals(MainTabbedActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
        // Clicks every ImageButton found in the action bar, not just the first, so any other image
        // button there would be clicked too.
        for (View v : ViewUtils.getAllViews(screen.findViewById(android.support.v7.appcompat.R.id.action_bar))) {
            if (v instanceof ImageButton) {
                v.performClick();
            }
        }
    }

    /** DrawerLayout slides in computeScroll, which Robolectric never draws. */
    static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms advance the clock by about 960 ms, and computeScroll runs after
        // each frame so the drawer steps to its end position.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void firstStartShowsDisclaimerAndEmptyPage() {
        MainTabbedActivity activity = start();
        // The store was cleared in setUp, so the disclaimer has not been accepted and its dialog
        // is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View add = activity.findViewById(R.id.add_device_button);
        // No devices are saved, so the empty page shows its add-device button.
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void savedDevicesShowAsTabsOfTheSelectedRoomWithDrawers() {
        DeviceLoader loader = new DeviceLoader(RuntimeEnvironment.getApplication());
        loader.setDisclaimerAccepted(true);
        loader.saveDevices(Arrays.asList(device("TV", "Living", "Power", "Vol+"), device("Lamp", "Kitchen", "On")));
        MainTabbedActivity activity = start();

        // Tab views are the children of the tab layout's first child; with no room selected yet,
        // devices from both rooms appear as tabs.
        ViewGroup tabs = (ViewGroup) activity.tabLayout.getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("TV", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(0xff212121, ((ColorDrawable) activity.tabLayout.getBackground()).getColor());
        ViewGroup page = activity.findViewById(R.id.buttonScrollView);
        // The scroll view holds a container whose first row holds the button views in label order.
        ViewGroup row = (ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals("Power", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("Vol+", ((TextView) row.getChildAt(1)).getText().toString());

        // Choosing Kitchen and refreshing leaves only the Lamp tab, which becomes the selected
        // device.
        activity.setSelectedRoom("Kitchen");
        activity.refreshPager();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) activity.tabLayout.getChildAt(0)).getChildCount());
        assertEquals("Lamp", activity.getSelectedDevice().deviceName);

        ListView menu = activity.findViewById(R.id.menuDrawerListView);
        // The menu drawer lists ten entries; SettingsTest opens entries 7, 8 and 9 by position.
        assertEquals(10, menu.getAdapter().getCount());
        DrawerLayout drawer = activity.findViewById(R.id.main_tabbed_activity_container);
        activity.findViewById(R.id.main_Menu_Button).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Closes and settles the menu drawer first, so the rooms drawer opens on a screen with no
        // drawer open.
        drawer.closeDrawers();
        settle(drawer);
        activity.findViewById(R.id.main_Rooms_Button).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
    }
}

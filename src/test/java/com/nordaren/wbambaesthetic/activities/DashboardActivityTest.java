/*
 * Clicks each dashboard button on a freshly started dashboard, then checks which screen the
 * started intent targets and which "key" extra it carries.
 */
package com.nordaren.wbambaesthetic.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.ScreenTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardActivityTest extends ScreenTestSupport {

    @Test
    public void eachButtonOpensItsScreen() {
        int[] buttons = {R.id.btnDashAesthetic, R.id.btnDashPilot, R.id.btnDashEmt, R.id.btnDashFuel, R.id.btnDashIncidents};
        Class<?>[] screens = {MainActivity.class, AttendanceActivity.class, AttendanceActivity.class, FuelEntryActivity.class, IncidentActivity.class};
        // The pilot and EMT buttons both open AttendanceActivity and differ only by key "P" or
        // "E". A null entry means the intent carries no "key" extra at all.
        String[] keys = {null, "P", "E", null, null};
        for (int i = 0; i < buttons.length; i++) {
            // Each button gets a new dashboard, so the intent read back comes from that single
            // click.
            DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
            click(dashboard, buttons[i]);
            Intent opened = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(keys[i], opened.getStringExtra("key"));
        }
    }
}

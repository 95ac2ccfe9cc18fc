/*
 * Checks that a screen started with location permission picks up a simulated GPS fix and keeps its
 * coordinates in BaseActivity's static latitudeValue and longitudeValue fields.
 */
package com.nordaren.wbambaesthetic.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.nordaren.wbambaesthetic.ScreenTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseActivityTest extends ScreenTestSupport {

    @Test
    public void keepsTheDevicesLocationOnceGranted() {
        // The permission is granted before the dashboard is set up, and the fix is simulated only
        // after that, so the screen already exists when the fix arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.setupActivity(DashboardActivity.class);

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5726);
        location.setLongitude(88.3639);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the main looper delivers the simulated fix before the static fields are read,
        // which are compared within 1e-9.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(22.5726, BaseActivity.latitudeValue, 1e-9);
        assertEquals(88.3639, BaseActivity.longitudeValue, 1e-9);
    }
}

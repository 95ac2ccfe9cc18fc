/*
 * Drives AttendanceActivity for both roles against the test backend, with vehicle 101 logged in.
 * Each test opens the screen with a key extra. Most then type a staff id, supply a photo through
 * the shadowed camera, press login, and wait for the progress bar to hide. The tests check what
 * the backend recorded, the dialog and snackbar texts, the last-logged-in line kept in
 * preferences, the checks that stop a login early, and how the camera button copes with
 * recreation, storage refusal and a pictures folder that can't be made.
 */
package com.nordaren.wbambaesthetic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.ScreenTestSupport;
import com.nordaren.wbambaesthetic.data.Constants;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class AttendanceActivityTest extends ScreenTestSupport {

    /**
     * Preferences are written before the activity is built, so the screen sees a logged-in vehicle
     * from its first lifecycle call. setup() runs the activity through to resumed.
     */
    private ActivityController<AttendanceActivity> start(String key) {
        loggedIn("101", "WB12A3456", "amb@123");
        Intent intent = new Intent(app, AttendanceActivity.class).putExtra("key", key);
        return Robolectric.buildActivity(AttendanceActivity.class, intent).setup();
    }

    private AttendanceActivity open(String key) {
        return start(key).get();
    }

    /** Types the id, takes the photo and presses the login button; waits for the answer. */
    private static void giveAttendance(AttendanceActivity screen, String staffId) throws IOException {
        enter(screen, R.id.et_staffuser, staffId);
        takePhoto(screen, R.id.btnuserCamera);
        click(screen, R.id.login_btn);
        // waitFor idles the main looper between checks, so Volley's callbacks can run and hide the
        // bar.
        waitFor(() -> screen.findViewById(R.id.aprogressbar).getVisibility() != View.VISIBLE);
    }

    private static String text(AttendanceActivity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    @Test
    public void pilotAttendanceIsPostedWithPhotoAndLocation() throws IOException {
        // setUp grants location, so BaseActivity has registered its listener, and the simulated
        // fix below reaches it through the LocationManager shadow.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5958);
        location.setLongitude(88.2636);
        AttendanceActivity screen = open("P");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pilot Attendance", text(screen, R.id.atitle));

        giveAttendance(screen, "P1001");

        // The success dialog reads as the id, " - ", then the role name.
        assertEquals("P1001 - Pilot", message(latestDialog()));
        Map<String, String> recorded = backend("attendance").get(0);
        assertEquals("101", recorded.get("vehicle_id"));
        assertEquals("P1001", recorded.get("userName"));
        assertEquals("Pilot", recorded.get("role"));
        // The coordinates reach the backend as text and are parsed back, so they are compared with
        // a small tolerance.
        assertEquals(22.5958, Double.parseDouble(recorded.get("latitude")), 1e-9);
        assertEquals(88.2636, Double.parseDouble(recorded.get("longitude")), 1e-9);
        assertTrue(!recorded.get("userImage").isEmpty());
        confirm(latestDialog());
        assertEquals(DashboardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastLoggedInShowsTheLatestAttendanceOfTheRole() throws IOException {
        // Seeded values show before any attendance is given, which proves the line is read from
        // preferences.
        preferences.edit().putString(Constants.LEMT_ID, "E2002").putString(Constants.LEMT_DT, "2026-12-16 07:00:00").commit();
        AttendanceActivity first = open("E");
        assertEquals("Last Logged In \nE2002\n2026-12-16 07:00:00", text(first, R.id.tvLastLoggedIn));

        giveAttendance(first, "E2001");

        // The stored time can't be known in advance, so only its shape is checked; the value is
        // then reused in the expected text.
        String given = preferences.getString(Constants.EMT_DT, "");
        assertTrue(given, given.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("Last Logged In \nE2001\n" + given, text(open("E"), R.id.tvLastLoggedIn));
        // The pilot line stays blank, because the EMT attendance wrote only the EMT entries.
        assertEquals("Last Logged In \n\n", text(open("P"), R.id.tvLastLoggedIn));
    }

    @Test
    public void idOfTheOtherRoleIsRefusedWithTheServersMessage() throws IOException {
        AttendanceActivity screen = open("E");
        // A pilot id given on the EMT screen; the backend refuses it.
        giveAttendance(screen, "P1001");
        // An extra idle lets the snackbar show before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView snackbar = screen.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("P1001 is not a registered EMT.", snackbar.getText().toString());
        // A refusal records nothing and stores no EMT id.
        assertTrue(backend("attendance").isEmpty());
        assertEquals("", preferences.getString(Constants.EMT_ID, ""));
    }

    @Test
    public void loginStopsWithoutIdPhotoOrNetwork() throws IOException {
        AttendanceActivity screen = open("P");
        // The checks fire in order: id first, then photo, then network, each stopping the login
        // before anything is posted.
        click(screen, R.id.login_btn);
        assertEquals("Please Enter Pilot ID", ((EditText) screen.findViewById(R.id.et_staffuser)).getError().toString());

        enter(screen, R.id.et_staffuser, "P1001");
        click(screen, R.id.login_btn);
        assertEquals("User Picture is not Captured. Please take Picture.", message(latestDialog()));

        takePhoto(screen, R.id.btnuserCamera);
        // With no active network, the screen must stop before posting, as the empty backend list
        // confirms.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(screen, R.id.login_btn);
        assertEquals("Network is not available.Please check network and try again later.", message(latestDialog()));
        assertTrue(backend("attendance").isEmpty());
    }

    @Test
    public void cameraCopesWithRecreationARefusalAndNoPicturesFolder() throws IOException {
        // The request code 1 given here must match the code the screen uses for its camera
        // request, or the photo would not be matched to it.
        AttendanceActivity screen = takePhotoAcrossRecreation(start("P"), R.id.btnuserCamera, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.captureuserImage).getVisibility());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.btnuserCamera);
        ShadowActivity.PermissionsRequest first = shadowOf(screen).getLastRequestedPermission();
        // A rationale of true means the user refused without "don't ask again", so the screen asks
        // again, which shows as a new request object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        screen.onRequestPermissionsResult(1, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotSame(first, shadowOf(screen).getLastRequestedPermission());
        // With the rationale false, a refusal must end the asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        assertStorageRefusalEndsTheAsking(screen);

        // Storage is granted again so that the only obstacle left is the pictures folder that
        // can't be made.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertCameraNeedsAPicturesFolder(screen, R.id.btnuserCamera);
    }
}

/*
 * Exercises the vehicle aesthetic report screen, where pilot and EMT ids are looked up to fill
 * their names and five photos and remarks are added. Submit either stores a row in
 * backend("report") and returns to the dashboard, or stops at the first missing part. A refused
 * vehicle password clears the stored session and restarts at login. The id lookups reject an id of
 * the wrong role, an unknown id and swapped ids, and camera handling is checked across recreation,
 * refused storage and a missing pictures folder.
 */
package com.nordaren.wbambaesthetic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.ScreenTestSupport;
import com.nordaren.wbambaesthetic.data.Constants;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ScreenTestSupport {
    /**
     * The five photo buttons pressed by fillReport and by the missing-part test.
     */
    private static final int[] CAMERAS = {R.id.btnDriverCamera, R.id.btnPatientCamera, R.id.btnFrontOutCamera,
            R.id.btnLeftOutCamera, R.id.btnRightOutCamera};

    private MainActivity fillReport() throws IOException {
        MainActivity report = Robolectric.setupActivity(MainActivity.class);
        enter(report, R.id.etpilotid, "P1001");
        enter(report, R.id.etemtid, "E2001");
        // Waiting after both ids lets the name lookups fill the pilot and EMT names before the
        // photos are taken.
        awaitAnswers();
        for (int camera : CAMERAS) {
            takePhoto(report, camera);
        }
        enter(report, R.id.etremarks, "Clean and stocked");
        return report;
    }

    private static String text(MainActivity report, int field) {
        return ((EditText) report.findViewById(field)).getText().toString();
    }

    @Test
    public void reportIsSubmittedWithNamesAndFivePhotos() throws IOException {
        loggedIn("101", "WB12A3456", "amb@123");
        MainActivity report = fillReport();
        assertEquals("Rahul Sen", text(report, R.id.etpilotname));
        assertEquals("Priya Roy", text(report, R.id.etemtname));

        click(report, R.id.btnAAesthetic);
        confirm(latestDialog());
        awaitAnswers();

        Dialog success = latestDialog();
        assertEquals("Vehicle Number :- WB12A3456", message(success));
        Map<String, String> kept = backend("report").get(0);
        // vehicleId "101" comes from the logged-in session, not from a field on the screen.
        assertEquals("101", kept.get("vehicleId"));
        assertEquals("P1001", kept.get("PilotId"));
        assertEquals("E2001", kept.get("EmtId"));
        assertEquals("Clean and stocked", kept.get("remarks"));
        // Each of the five image fields must be non-empty, and the image name is passed so a
        // failure says which one.
        for (String image : new String[]{"driverImage", "patientImage", "frontImage", "leftImage", "rightImage"}) {
            assertFalse(image, kept.get(image).isEmpty());
        }
        confirm(success);
        assertEquals(DashboardActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedVehicleIsLoggedOut() throws IOException {
        // The session holds a password that no longer matches, so the server refuses the submit.
        loggedIn("101", "WB12A3456", "changed");
        MainActivity report = fillReport();
        click(report, R.id.btnAAesthetic);
        confirm(latestDialog());
        awaitAnswers();

        assertEquals("Invalid vehicle or password.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend("report").isEmpty());
        // Defaults opposite to the expected value make a missing key fail: true for the flag and
        // null for the strings, which must be stored as "".
        assertFalse(preferences.getBoolean(Constants.Login, true));
        assertEquals("", preferences.getString(Constants.uID, null));
        assertEquals("", preferences.getString(Constants.UN, null));
        assertEquals("", preferences.getString(Constants.PW, null));
        Intent login = shadowOf(report).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so going back does not return into
        // the refused session.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void nameLookupRefusesTheOtherRoleAndAnUnknownId() {
        loggedIn("101", "WB12A3456", "amb@123");
        MainActivity report = Robolectric.setupActivity(MainActivity.class);
        EditText pilot = report.findViewById(R.id.etpilotid);
        // Focus alone on the empty pilot field must not start a lookup or show a dialog.
        pilot.getOnFocusChangeListener().onFocusChange(pilot, true);
        assertNull("no lookup as the empty field is entered", latestDialog());

        // An EMT id in the pilot field is refused, and the pilot name stays empty.
        enter(report, R.id.etpilotid, "E2001");
        awaitAnswers();
        assertEquals("You have entered EMT Id.Please enter Pilot Id.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(report, R.id.etpilotname));

        // Checks that three repeated lookups raise the live thread count by fewer than five.
        int threads = Thread.activeCount();
        for (int i = 0; i < 3; i++) {
            enter(report, R.id.etpilotid, "P1001");
            awaitAnswers();
        }
        assertTrue("lookups share one request queue", Thread.activeCount() < threads + 5);

        // An id of neither role gets its own message and leaves the name empty.
        enter(report, R.id.etpilotid, "P9999");
        awaitAnswers();
        assertEquals("No Pilot or EMT has the Id P9999.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(report, R.id.etpilotname));
    }

    @Test
    public void swappedIdsAreBothSentBackAndTheLookupsEnd() {
        loggedIn("101", "WB12A3456", "amb@123");
        MainActivity report = Robolectric.setupActivity(MainActivity.class);
        EditText pilot = report.findViewById(R.id.etpilotid);
        EditText emt = report.findViewById(R.id.etemtid);
        // Each field gets focus before its text, as typing would. The pilot field then holds an
        // EMT id and the EMT field a pilot id.
        pilot.requestFocus();
        pilot.setText("E2001");
        emt.requestFocus();
        emt.setText("P1001");
        awaitAnswers();

        // The EMT field's refusal is the latest toast. Both fields are cleared and focus stays on
        // the EMT field.
        assertEquals("You have entered Pilot Id.Please enter EMT Id.", ShadowToast.getTextOfLatestToast());
        assertEquals("", pilot.getText().toString());
        assertEquals("", emt.getText().toString());
        assertTrue(emt.hasFocus());
    }

    @Test
    public void submitStopsAtEachMissingPart() throws IOException {
        loggedIn("101", "WB12A3456", "amb@123");
        MainActivity report = Robolectric.setupActivity(MainActivity.class);
        // On an empty form the pilot id is the first check.
        click(report, R.id.btnAAesthetic);
        assertTrue(ShadowToast.showedToast("Please Enter Pilot Id."));

        enter(report, R.id.etpilotid, "P1001");
        enter(report, R.id.etemtid, "E2001");
        awaitAnswers();
        // With only the driver photo taken, submit stops at the missing patient seat picture.
        takePhoto(report, R.id.btnDriverCamera);
        click(report, R.id.btnAAesthetic);
        assertEquals("Patient Seat Picture is not Captured. Please take Picture.", message(latestDialog()));

        for (int camera : CAMERAS) {
            takePhoto(report, camera);
        }
        click(report, R.id.btnAAesthetic);
        assertTrue(ShadowToast.showedToast("Please Enter Remarks."));

        enter(report, R.id.etremarks, "Clean");
        // A null active network simulates no connection. The network check comes after every field
        // passes, and nothing is stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(report, R.id.btnAAesthetic);
        assertEquals("Network is not available.Please check network and try again later.", message(latestDialog()));
        assertTrue(backend("report").isEmpty());
    }

    @Test
    public void cameraCopesWithRecreationARefusalAndNoPicturesFolder() throws IOException {
        loggedIn("101", "WB12A3456", "amb@123");
        // Recreating the screen between the click and the result must still deliver the driver
        // photo to the new report instance.
        MainActivity report = takePhotoAcrossRecreation(Robolectric.buildActivity(MainActivity.class).setup(), R.id.btnDriverCamera, 1);
        assertEquals(View.VISIBLE, report.findViewById(R.id.captureDriverImage).getVisibility());

        // Denying storage and tapping the patient camera must end the permission asking.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(report, R.id.btnPatientCamera);
        assertStorageRefusalEndsTheAsking(report);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted again, the same camera is checked against a missing pictures
        // folder.
        assertCameraNeedsAPicturesFolder(report, R.id.btnPatientCamera);
    }
}

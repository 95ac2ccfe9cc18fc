/*
 * Walks incident handling from the list screen into PCRDBRIFTActivity: opening a row, taking the
 * required photos or closing the incident. It checks both the screen's captured and not-captured
 * sections and the backend("incident") rows. Each row tap yields an intent that openRow replays
 * into a real activity. Reopening the list afterwards shows how a completed or closed incident is
 * listed.
 */
package com.nordaren.wbambaesthetic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.ScreenTestSupport;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IncidentActivityTest extends ScreenTestSupport {

    private IncidentActivity openList() {
        // Waits for answers so the incident rows are loaded before they are counted.
        IncidentActivity list = Robolectric.setupActivity(IncidentActivity.class);
        awaitAnswers();
        return list;
    }

    private static ListView rows(IncidentActivity list) {
        return list.findViewById(R.id.incidentlist);
    }

    /** Taps a row and opens the incident it starts. */
    private static PCRDBRIFTActivity openRow(IncidentActivity list, int position) {
        // The started intent is captured and fed to a built activity, because Robolectric records
        // the launch instead of starting the next screen.
        rows(list).performItemClick(null, position, position);
        Intent opened = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(PCRDBRIFTActivity.class, opened).setup().get();
    }

    private static int visibility(Activity screen, int section) {
        return screen.findViewById(section).getVisibility();
    }

    /**
     * Finds the stored incident by Callid. An unknown id fails the test with that id as the
     * message.
     */
    private static Map<String, String> incident(String callid) {
        for (Map<String, String> incident : backend("incident")) {
            if (incident.get("Callid").equals(callid)) {
                return incident;
            }
        }
        throw new AssertionError(callid);
    }

    @Test
    public void photosOfAPickupAreUploadedAndShownAsCaptured() throws IOException {
        loggedIn("101", "WB12A3456", "amb@123");
        IncidentActivity list = openList();
        assertEquals(3, rows(list).getAdapter().getCount());
        assertEquals("IncidentDetails [Callid= INC5001, AssignedTime= 2026-12-17 08:15:00, CaseType= Pickup]",
                rows(list).getAdapter().getItem(0).toString());

        PCRDBRIFTActivity pickup = openRow(list, 0);
        String shown = texts(pickup.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Incident Id :- INC5001\nVehicle Number :- WB12A3456\nType :- Pickup\nName :- Mina Paul\n"));
        // Before any upload, the pickup shows the not-captured state for the PCR, and its third
        // image section is hidden.
        assertEquals(View.VISIBLE, visibility(pickup, R.id.notpcrcapt));
        assertEquals(View.GONE, visibility(pickup, R.id.alreadypcrcapt));
        assertEquals(View.GONE, visibility(pickup, R.id.thirdimage));
        takePhoto(pickup, R.id.btnpcrCamera);
        takePhoto(pickup, R.id.btnidentityCamera);
        click(pickup, R.id.btnProofs);
        confirm(latestDialog());
        awaitAnswers();

        Dialog success = latestDialog();
        assertEquals("Incident Id :- INC5001", message(success));
        // After the upload, the row marks the two pictures taken as "1" and the untaken transport
        // picture as "0", and isCompleted becomes "1".
        assertEquals("1", incident("INC5001").get("pcrImage"));
        assertEquals("1", incident("INC5001").get("proofImage"));
        assertEquals("0", incident("INC5001").get("transportImage"));
        assertEquals("1", incident("INC5001").get("isCompleted"));
        confirm(success);
        assertEquals(IncidentActivity.class.getName(), shadowOf(pickup).getNextStartedActivity().getComponent().getClassName());

        // Row 0 is still INC5001 after the upload, so isCompleted "1" keeps it listed. Reopening
        // it shows the PCR and identity pictures captured, while transport stays not captured.
        PCRDBRIFTActivity again = openRow(openList(), 0);
        assertEquals(View.VISIBLE, visibility(again, R.id.alreadypcrcapt));
        assertEquals(View.GONE, visibility(again, R.id.notpcrcapt));
        assertEquals(View.VISIBLE, visibility(again, R.id.alreadyidcapt));
        assertEquals(View.VISIBLE, visibility(again, R.id.nottracapt));
    }

    @Test
    public void anIftWithItsPicturesIsClosedAndLeavesTheList() {
        loggedIn("101", "WB12A3456", "amb@123");
        // Row 2 is INC5003, and closing it first asks for a confirmation naming the incident.
        PCRDBRIFTActivity ift = openRow(openList(), 2);
        click(ift, R.id.btnClose);
        assertEquals("Are you sure you want to close Incident - INC5003 related Details?", message(latestDialog()));
        confirm(latestDialog());
        awaitAnswers();

        assertEquals("Incident Id :- INC5003", message(latestDialog()));
        // Closing sets isCompleted to "2". The reopened list drops INC5003, leaving two rows with
        // INC5002 second.
        assertEquals("2", incident("INC5003").get("isCompleted"));
        IncidentActivity list = openList();
        assertEquals(2, rows(list).getAdapter().getCount());
        assertEquals("IncidentDetails [Callid= INC5002, AssignedTime= 2026-12-17 09:40:00, CaseType= Dropback]",
                rows(list).getAdapter().getItem(1).toString());
    }
}

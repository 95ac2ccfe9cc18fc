/*
 * Robolectric tests for PCRDBRIFTActivity. Each test opens the activity for incident INC5001
 * through the Intent that start builds, then drives its buttons with helpers from
 * ScreenTestSupport. Five "0"/"1" extras say which pictures are already captured. The tests check
 * the toasts and dialogs that the close, submit and camera buttons give for those flags, and what
 * the backend records hold afterwards.
 */
package com.nordaren.wbambaesthetic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.ScreenTestSupport;
import com.nordaren.wbambaesthetic.data.Constants;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PCRDBRIFTActivityTest extends ScreenTestSupport {

    /** Incident INC5001 as the list hands it on, with the given type and image flags. */
    private ActivityController<PCRDBRIFTActivity> start(String type, String pcr, String proof, String confirm, String transport, String optional) {
        loggedIn("101", "WB12A3456", "amb@123");
        Intent intent = new Intent(app, PCRDBRIFTActivity.class).putExtra("value", "INC5001").putExtra("type", type)
                .putExtra("name", "Mina Paul").putExtra("contact", "9830012345").putExtra("location", "Kolkata")
                .putExtra("completd", "1").putExtra("pcr", pcr).putExtra("proof", proof).putExtra("confirm", confirm)
                .putExtra("transport", transport).putExtra("optional", optional);
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked as soon as this returns.
        return Robolectric.buildActivity(PCRDBRIFTActivity.class, intent).setup();
    }

    private PCRDBRIFTActivity open(String type, String pcr, String proof, String confirm, String transport, String optional) {
        return start(type, pcr, proof, confirm, transport, optional).get();
    }

    @Test
    public void closeNeedsTheRequiredPicturesOfEachType() {
        // Each open call starts a fresh activity with one required flag at 0. For Pickup, pcr at 0
        // gives the PCR toast, and pcr at 1 with proof at 0 gives the Identity Proof toast.
        click(open("Pickup", "0", "1", "0", "1", "1"), R.id.btnClose);
        assertEquals("PCR Picture is not Captured.Please take Picture.", ShadowToast.getTextOfLatestToast());
        click(open("Pickup", "1", "0", "0", "1", "1"), R.id.btnClose);
        assertEquals("Identity Proof Picture is not Captured.Please take Picture.", ShadowToast.getTextOfLatestToast());
        // For Dropback, the pcr flag stands for the DBR picture and the confirm flag for the
        // Discharge Letter.
        click(open("Dropback", "0", "1", "1", "1", "1"), R.id.btnClose);
        assertEquals("DBR Picture is not Captured.Please take Picture.", ShadowToast.getTextOfLatestToast());
        click(open("Dropback", "1", "1", "0", "1", "1"), R.id.btnClose);
        assertEquals("Discharge Letter Picture is not Captured.Please take Picture.", ShadowToast.getTextOfLatestToast());
        // For IFT, a missing confirm picture is reported as the Refer Letter.
        click(open("IFT", "1", "1", "0", "1", "1"), R.id.btnClose);
        assertEquals("Refer Letter Picture is not Captured.Please take Picture.", ShadowToast.getTextOfLatestToast());

        // Pickup with confirm and transport at 0 still reaches the close dialog, so neither is
        // required for that type, and the question then mentions the optional images. With every
        // flag at 1, as in the Dropback case next, the plain question appears.
        click(open("Pickup", "1", "1", "0", "0", "1"), R.id.btnClose);
        assertEquals("Are you sure you want to close Incident - INC5001 related Details without optional Images?", message(latestDialog()));
        click(open("Dropback", "1", "1", "1", "1", "1"), R.id.btnClose);
        assertEquals("Are you sure you want to close Incident - INC5001 related Details?", message(latestDialog()));
        // Neither dialog is confirmed, so no incident in the backend may carry isCompleted 2.
        for (Map<String, String> incident : backend("incident")) {
            assertTrue(!incident.get("isCompleted").equals("2"));
        }
    }

    @Test
    public void submitNeedsAPictureAndShowsTheServersRefusal() throws IOException {
        // With every flag at 0, submitting with nothing captured is refused by a dialog.
        PCRDBRIFTActivity pickup = open("Pickup", "0", "0", "0", "0", "0");
        click(pickup, R.id.btnProofs);
        assertEquals("No Picture is Captured to Submit !!", message(latestDialog()));

        takePhoto(pickup, R.id.btntransportCamera);
        // The stored password is replaced after the photo is taken, so the submit reaches the
        // server with a wrong password. The toast then shows the server's refusal, and the
        // incident's transportImage stays 0.
        preferences.edit().putString(Constants.PW, "changed").commit();
        click(pickup, R.id.btnProofs);
        confirm(latestDialog());
        awaitAnswers();
        assertEquals("Invalid vehicle or password.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", backend("incident").get(0).get("transportImage"));
    }

    @Test
    public void cameraCopesWithRecreationARefusalAndNoPicturesFolder() throws IOException {
        // The PCR preview must be visible on the activity that the helper hands back.
        PCRDBRIFTActivity ift = takePhotoAcrossRecreation(start("IFT", "0", "0", "0", "0", "0"), R.id.btnpcrCamera, 1);
        assertEquals(View.VISIBLE, ift.findViewById(R.id.capturepcrImage).getVisibility());

        // The confirm camera button is tried twice: first with the storage permission denied, then
        // granted again with no pictures folder.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(ift, R.id.btnconfirmCamera);
        assertStorageRefusalEndsTheAsking(ift);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertCameraNeedsAPicturesFolder(ift, R.id.btnconfirmCamera);
    }
}

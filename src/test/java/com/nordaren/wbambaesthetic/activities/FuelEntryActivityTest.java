/*
 * Drives the fuel entry screen for a logged-in vehicle against the backend lists the support class
 * exposes. It checks the prefilled fields, the computed amount, the district and bunk suggestions,
 * each submit rule, server refusals, the last-three history dialog and camera handling. A submit
 * goes click, confirm the dialog, then awaitAnswers, after which saved rows are read from
 * backend("fuel") and the result from latestDialog. Vehicle 101 (WB12A3456) is the working
 * vehicle, 102 meets a duplicate bill and 999 is unknown.
 */
package com.nordaren.wbambaesthetic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.ScreenTestSupport;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FuelEntryActivityTest extends ScreenTestSupport {

    /**
     * Logs the vehicle in before the screen is created, then waits for its startup answers. The
     * vehicle number, petro card, date, district and bunk are then filled when the caller asserts
     * on them.
     */
    private FuelEntryActivity open(String vehicleId, String number, String password) {
        loggedIn(vehicleId, number, password);
        FuelEntryActivity screen = Robolectric.setupActivity(FuelEntryActivity.class);
        awaitAnswers();
        return screen;
    }

    /**
     * Returns the last row of backend("fuel"), which is where a successful submit lands.
     */
    private static Map<String, String> lastSaved() {
        return backend("fuel").get(backend("fuel").size() - 1);
    }

    /** A valid entry, but for the bill photo, keeping the pre-selected district and bunk. */
    private static void fill(FuelEntryActivity screen, String odometer, String billNo) {
        enter(screen, R.id.prevodo, odometer);
        enter(screen, R.id.fepilotid, "P1001");
        // Waiting after the pilot id lets the pilot name lookup finish before the remaining fields
        // are typed.
        awaitAnswers();
        enter(screen, R.id.cfeQuantity, "15");
        enter(screen, R.id.cfeUnitPrice, "100");
        enter(screen, R.id.billNo, billNo);
        enter(screen, R.id.cfeRemarks, "Full tank");
    }

    private static String text(FuelEntryActivity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static void submit(FuelEntryActivity screen) {
        click(screen, R.id.btnFuelEntry);
    }

    @Test
    public void entryIsSavedWithAnotherDistrictsBunk() throws IOException {
        FuelEntryActivity screen = open("101", "WB12A3456", "amb@123");
        assertEquals("Vehicle Number :- WB12A3456", text(screen, R.id.vehicleNumber));
        assertEquals("PC100200300", text(screen, R.id.petrocardno));
        // The value is a server time that changes on each run, so only its 19-character yyyy-MM-dd
        // HH:mm:ss shape is checked.
        assertEquals(19, text(screen, R.id.cfeDateTime).length());
        assertEquals("Kolkata", text(screen, R.id.feDistrict));
        assertEquals("Park Street Fuels", text(screen, R.id.febunkname));

        fill(screen, "45350", "B-9001");
        assertEquals("Rahul Sen", text(screen, R.id.fepilotname));
        // Quantity 15 at unit price 100 gives 15 × 100 = 1500, shown to two decimals as 1500.00.
        assertEquals("1500.00", text(screen, R.id.cfeAmount));

        AutoCompleteTextView district = screen.findViewById(R.id.feDistrict);
        district.setText("Howrah");
        // Calls the item listener directly, as a tap on suggestion 1 would. awaitAnswers then lets
        // the two Howrah bunks arrive.
        district.getOnItemClickListener().onItemClick(null, null, 1, 1);
        awaitAnswers();
        AutoCompleteTextView bunk = screen.findViewById(R.id.febunkname);
        ListAdapter suggestions = bunk.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("Howrah Bridge Fuels", suggestions.getItem(0));
        assertEquals("Shibpur Filling Station", suggestions.getItem(1));
        // Losing focus on the changed district clears the bunk field, which still held the Kolkata
        // bunk.
        district.getOnFocusChangeListener().onFocusChange(district, false);
        awaitAnswers();
        assertEquals("", bunk.getText().toString());
        click(screen, R.id.febunkname);
        awaitAnswers();
        assertEquals(2, bunk.getAdapter().getCount());
        bunk.setText("Shibpur Filling Station");
        ((RadioButton) screen.findViewById(R.id.radioCard)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.radioYes)).setChecked(true);
        // Card payment and the yes option are chosen on the lines above. The bill photo is the
        // last missing piece, and without it submit stops at the picture check.
        takePhoto(screen, R.id.btnbillCamera);

        // Submit first shows a confirmation dialog. Confirming it sends the entry, and
        // awaitAnswers waits for the reply.
        submit(screen);
        confirm(latestDialog());
        awaitAnswers();

        Dialog success = latestDialog();
        assertEquals("Your Vehicle Fuel entry details submitted Successfully.\n", message(success));
        assertTrue(texts(success.getWindow().getDecorView()).contains(
                " Fuel Entry Id is  7002.\n kmpl is 10.00.\n benchMarkKmpl is 10.5."));
        // The stored row carries the Howrah bunk typed after the district change, the Card radio
        // choice and the 1500.00 amount.
        Map<String, String> saved = lastSaved();
        assertEquals("WB12A3456", saved.get("vehicle"));
        assertEquals("45350", saved.get("odo"));
        assertEquals("Shibpur Filling Station", saved.get("bunk"));
        assertEquals("Card", saved.get("paymode"));
        assertEquals("1500.00", saved.get("amount"));
        confirm(success);
        // Closing the success dialog returns to the dashboard.
        assertEquals(DashboardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsAtMostTheLastThreeEntries() {
        click(open("101", "WB12A3456", "amb@123"), R.id.btnLast3FuelEntry);
        // With no stored entries, the history button shows a No Data dialog instead of a list.
        assertEquals("No Data available.", message(latestDialog()));

        // Days 11 to 14 add four entries with ids 7011 to 7014 and odometers 45211 to 45214. That
        // is one more entry than the list may show.
        for (int day = 11; day <= 14; day++) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("vehicle", "WB12A3456");
            entry.put("fuelentryid", "70" + day);
            entry.put("billno", "B-" + day);
            entry.put("entrydate", "2026-12-" + day + " 08:00:00");
            entry.put("odo", "452" + day);
            entry.put("paymode", "Cash");
            entry.put("bunk", "Park Street Fuels");
            entry.put("Qty", "20");
            entry.put("price", "100");
            entry.put("amount", "2000.00");
            entry.put("kmpl", "9.50");
            backend("fuel").add(entry);
        }
        // A fresh screen is opened for the second look, now with four rows stored.
        click(open("101", "WB12A3456", "amb@123"), R.id.btnLast3FuelEntry);
        ListView rows = latestDialog().findViewById(R.id.list);
        // Four rows are stored but three are listed, newest first. Row 0 is day 14 with odometer
        // "452" + 14 = 45214, and row 2 is day 12, so day 11 is dropped.
        assertEquals(3, rows.getAdapter().getCount());
        String latest = texts(rows.getAdapter().getView(0, null, rows));
        assertTrue(latest, latest.startsWith("Date :- 2026-12-14 08:00:00\nOdometer :- 45214\nBunk :- Park Street Fuels"));
        assertTrue(texts(rows.getAdapter().getView(2, null, rows)).startsWith("Date :- 2026-12-12"));
    }

    @Test
    public void submitStopsAtEachBrokenRule() throws IOException {
        FuelEntryActivity screen = open("101", "WB12A3456", "amb@123");
        // Kept so a valid date and time can be put back after the future date check.
        String serverTime = text(screen, R.id.cfeDateTime);
        fill(screen, "45350", "B-9001");
        // With every field valid except the missing bill photo, the photo check fires first.
        submit(screen);
        assertEquals("Bill Picture is not Captured. Please take Picture.", message(latestDialog()));
        takePhoto(screen, R.id.btnbillCamera);

        // The allowed odometer range is 45200 to 46000 inclusive. 46001 and 45199 are refused, and
        // 46000 is then kept as a passing boundary value.
        enter(screen, R.id.prevodo, "46001");
        submit(screen);
        assertEquals("Present Odometer should be greater than or equal to 45200 and less than or equal to 46000", message(latestDialog()));
        enter(screen, R.id.prevodo, "45199");
        submit(screen);
        assertEquals("Present Odometer should be greater than or equal to 45200 and less than or equal to 46000", message(latestDialog()));
        enter(screen, R.id.prevodo, "46000");

        ((TextView) screen.findViewById(R.id.feDistrict)).setText("Darjeeling");
        // A district that is not among the suggestions is refused with a toast rather than a
        // dialog. Kolkata is restored before the bunk check.
        submit(screen);
        assertEquals("Please Type District", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.feDistrict)).setText("Kolkata");
        ((TextView) screen.findViewById(R.id.febunkname)).setText("Howrah Bridge Fuels");
        // Howrah Bridge Fuels was offered only for Howrah, not for the Kolkata district now set,
        // so it is refused. Salt Lake Petro is then accepted.
        submit(screen);
        assertEquals("Please Type Bunk Name", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.febunkname)).setText("Salt Lake Petro");

        // The tank capacity of 60.0 is an inclusive ceiling: 60.5 is refused and exactly 60
        // passes.
        enter(screen, R.id.cfeQuantity, "60.5");
        submit(screen);
        assertEquals("Vehicle Tank Capacity is 60.0. Please enter Quantity accordingly.", message(latestDialog()));
        enter(screen, R.id.cfeQuantity, "60");

        // The unit price must lie between 85.0 and 115.0 inclusive. 115.5 and 84 are refused, and
        // the lower bound 85 is kept.
        enter(screen, R.id.cfeUnitPrice, "115.5");
        submit(screen);
        assertEquals("Unit Price should be greater than or equal to 85.0 and less than or equal to 115.0", message(latestDialog()));
        enter(screen, R.id.cfeUnitPrice, "84");
        submit(screen);
        assertEquals("Unit Price should be greater than or equal to 85.0 and less than or equal to 115.0", message(latestDialog()));
        enter(screen, R.id.cfeUnitPrice, "85");

        ((TextView) screen.findViewById(R.id.cfeDateTime)).setText("2099-01-01 10:00:00");
        // A date in 2099 lies in the future, so submit stops with a toast.
        submit(screen);
        assertEquals("Fuel Entry Date and Time Should be less than or equal to Today.", ShadowToast.getTextOfLatestToast());
        // A count of one shows that no refused submit stored anything; the single row was already
        // there.
        assertEquals(1, backend("fuel").size());

        ((TextView) screen.findViewById(R.id.cfeDateTime)).setText(serverTime);
        submit(screen);
        assertEquals("Are you sure you want to submit report?", message(latestDialog()));
    }

    @Test
    public void serverRefusalsAreShown() throws IOException {
        // The unknown vehicle 999 gets the server's Vehicle Not Found dialog as soon as the screen
        // opens.
        open("999", "WB00Z0000", "none");
        assertEquals("Vehicle Not Found", message(latestDialog()));

        // Vehicle 102 passes every local check, but its bill B-5521 is already stored. The refusal
        // therefore comes only after confirming, and nothing new is saved.
        FuelEntryActivity screen = open("102", "WB24B7890", "amb@456");
        fill(screen, "30500", "B-5521");
        takePhoto(screen, R.id.btnbillCamera);
        submit(screen);
        confirm(latestDialog());
        awaitAnswers();
        assertEquals("Bill Number B-5521 is already entered for this vehicle.", message(latestDialog()));
        assertEquals(1, backend("fuel").size());

        enter(screen, R.id.billNo, "B-5522");
        // After serverDown(), a new bill number still reaches the confirm step and ends in a
        // Server Error toast.
        serverDown();
        submit(screen);
        confirm(latestDialog());
        awaitAnswers();
        assertEquals("Server Error.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amountFollowsWhatIsTypedAndMalformedNumbersAreRefused() throws IOException {
        FuelEntryActivity screen = open("101", "WB12A3456", "amb@123");
        fill(screen, "45350", "B-9001");
        EditText quantity = screen.findViewById(R.id.cfeQuantity);
        // Both appends are rejected whole, so the field stays "15". One would add a second decimal
        // point, the other many more digits.
        quantity.getText().append(".5.5");
        quantity.getText().append("123456789");
        assertEquals("15", quantity.getText().toString());

        // An empty quantity leaves the amount blank rather than showing 0.00.
        enter(screen, R.id.cfeQuantity, "");
        assertEquals("", text(screen, R.id.cfeAmount));
        // A lone point is accepted as typed but counts as no quantity at submit.
        enter(screen, R.id.cfeQuantity, ".");
        submit(screen);
        assertEquals("Please Enter Quantity.", ShadowToast.getTextOfLatestToast());

        // Quantity 12.5 at unit price 100 is stored as 12.5 × 100 = 1250.00.
        quantity.setText("12.5");
        takePhoto(screen, R.id.btnbillCamera);
        submit(screen);
        confirm(latestDialog());
        awaitAnswers();
        assertEquals("1250.00", lastSaved().get("amount"));
    }

    @Test
    public void cameraCopesWithRecreationARefusalAndNoPicturesFolder() throws IOException {
        loggedIn("101", "WB12A3456", "amb@123");
        // Built through a controller rather than setupActivity, so the helper can recreate the
        // screen while a photo is being taken.
        ActivityController<FuelEntryActivity> controller = Robolectric.buildActivity(FuelEntryActivity.class).setup();
        awaitAnswers();
        FuelEntryActivity screen = takePhotoAcrossRecreation(controller, R.id.btnbillCamera, 1);
        awaitAnswers();
        // The visible bill image shows that the photo taken before recreation reached the new
        // screen instance.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.capturebillImage).getVisibility());

        // With storage denied, tapping the camera must end the permission asking rather than loop.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.btnbillCamera);
        assertStorageRefusalEndsTheAsking(screen);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted again, the camera is checked against a missing pictures folder.
        assertCameraNeedsAPicturesFolder(screen, R.id.btnbillCamera);
    }
}

package com.nordaren.wbambaesthetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordaren.wbambaesthetic.data.Constants;
import com.nordaren.wbambaesthetic.util.RemoteServer;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Runs the screens against the stand-in backend, on a device that has an id, a camera, and the
 * storage and location permissions granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestSupport {
    private static StandInServer server;
    protected Application app;
    protected SharedPreferences preferences;

    @Before
    public void setUpDeviceAndBackend() throws IOException {
        if (server == null) {
            server = new StandInServer(Paths.get("stubs/server/backend-data.txt"))
                    .start(URI.create(RemoteServer.SERVER_URL).getPort());
        }
        server.reset();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** What the stand-in holds of one kind. */
    protected static List<Map<String, String>> backend(String kind) {
        return server.records(kind);
    }

    /** The backend goes away; the next test starts it again. */
    protected static void serverDown() {
        server.stop();
        server = null;
    }

    /** The vehicle logged in, as LoginActivity leaves it. */
    protected void loggedIn(String vehicleId, String number, String password) {
        preferences.edit().putBoolean(Constants.Login, true).putString(Constants.uID, vehicleId)
                .putString(Constants.UN, number).putString(Constants.PW, password).commit();
    }

    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** Waits until no progress dialog shows: the server's answers have come. */
    protected static void awaitAnswers() {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Types into a field, then leaves it. */
    protected static void enter(Activity screen, int field, String text) {
        EditText editText = screen.findViewById(field);
        editText.setText(text);
        if (editText.getOnFocusChangeListener() != null) {
            editText.getOnFocusChangeListener().onFocusChange(editText, false);
        }
    }

    /** The host's camera: writes a picture where the capture intent points and returns RESULT_OK. */
    protected static void takePhoto(Activity screen, int cameraButton) throws IOException {
        shadowOf(screen).receiveResult(shoot(screen, cameraButton), Activity.RESULT_OK, null);
    }

    private static Intent shoot(Activity screen, int cameraButton) throws IOException {
        screen.findViewById(cameraButton).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return capture;
    }

    /** Android recreates the screen while the camera is open; the photo comes back to the new one. */
    protected static <T extends Activity> T takePhotoAcrossRecreation(ActivityController<T> controller, int cameraButton, int requestCode) throws IOException {
        shoot(controller.get(), cameraButton);
        shadowOf(controller.recreate().get()).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
        return controller.get();
    }

    /** The pictures folder can't be made: a camera button says so and opens no camera. */
    protected static void assertCameraNeedsAPicturesFolder(Activity screen, int cameraButton) throws IOException {
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage");
        Files.createSymbolicLink(storage.resolve("Pictures"), Paths.get("/proc"));
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // earlier permission prompts
        }
        click(screen, cameraButton);
        assertEquals("Sorry! The picture could not be saved on this device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    /**
     * The user refused storage with "don't ask again", or the prompt was interrupted (no results):
     * the screen's request is not sent again.
     */
    protected static void assertStorageRefusalEndsTheAsking(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(asked);
        screen.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every visible text of a view and what it holds, a line each. */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the dialog's positive button (Yes, OK). */
    protected static void confirm(Dialog dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity screen, int button) {
        View view = screen.findViewById(button);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

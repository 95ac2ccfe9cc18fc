/*
 * Records a staff member's attendance for the role chosen by the intent extra "key", where "P" is
 * Pilot and "E" is EMT. A photo is taken with the camera app into a file in the public Pictures
 * folder, then shrunk and Base64-encoded. The photo is posted with the id, role, vehicle id and
 * location as a URL-encoded form on a background task. The click flow checks the id, the photo and
 * the network, then calls loginPEUser, which runs LoginData; its result is parsed as JSON and, on
 * success, stores the id and time for the "Last Logged In" line and returns to the dashboard. The
 * state shared across these steps is afileUri (kept across recreation), aimageTaken and absIm.
 */
package com.nordaren.wbambaesthetic.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.data.Constants;
import com.nordaren.wbambaesthetic.util.RemoteServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult so that only the camera's result is handled.
     */
    private static final int ACAMERA_REQUEST_CODE = 1;
    private static final String AIMAGE_DIRECTORY_NAME = "user images";
    public static final int AMEDIA_TYPE_IMAGE = 1;
    /**
     * Holds the full-size photo for display first, then the downsampled copy that is encoded for
     * upload.
     */
    private Bitmap abp;
    /**
     * The Base64 PNG text sent as the userImage field; it stays null until a photo has been taken.
     */
    private String absIm;
    /**
     * The file the camera app writes into, and the source both decodes read from.
     */
    private Uri afileUri;
    /**
     * Login is refused until this is true; only a RESULT_OK camera return sets it.
     */
    private boolean aimageTaken;
    private Button btnCaptureStaff;
    private Button btnStaffLogin;
    private ImageView imgvwType;
    private CoordinatorLayout mCoordinatorLayout;
    private ProgressBar saProgressbar;
    private TextView tvLastLoggedIn;
    private TextView txtvwHeading;
    private PhotoView userImage;
    private EditText username;
    /**
     * Role key taken from the launch extras; any value other than "P" or "E" keeps the layout's
     * defaults and sends no role field.
     */
    String value = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        this.tvLastLoggedIn = (TextView) findViewById(R.id.tvLastLoggedIn);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.imgvwType = (ImageView) findViewById(R.id.aimage);
        this.txtvwHeading = (TextView) findViewById(R.id.atitle);
        this.username = (EditText) findViewById(R.id.et_staffuser);
        this.userImage = (PhotoView) findViewById(R.id.captureuserImage);
        this.btnCaptureStaff = (Button) findViewById(R.id.btnuserCamera);
        this.btnStaffLogin = (Button) findViewById(R.id.login_btn);
        this.btnCaptureStaff.setOnClickListener(this);
        this.saProgressbar = (ProgressBar) findViewById(R.id.aprogressbar);
        this.mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout1);
        if (savedInstanceState != null) {
            // The camera app may have outlived this screen; its photo is read from the same file.
            this.afileUri = savedInstanceState.getParcelable("afileUri");
        }
        // With no extras, value stays "0", so neither role branch below applies.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.value = extras.getString("key");
        }
        // Each role sets its own icon, heading, colours and hint, and reads its own pair of
        // preference keys for the last login.
        if (this.value.equals("P")) {
            this.imgvwType.setImageDrawable(getResources().getDrawable(R.drawable.drivers));
            this.txtvwHeading.setText(getResources().getText(R.string.pilot_a));
            this.txtvwHeading.setTextColor(getResources().getColor(R.color.purple));
            this.btnStaffLogin.setBackgroundColor(getResources().getColor(R.color.purple));
            this.btnCaptureStaff.setBackgroundColor(getResources().getColor(R.color.button_normal2));
            this.username.setHint("Pilot Id");
            // When no PILOT_ID is kept, LPILOT_ID and LPILOT_DT are shown instead.
            if (TextUtils.isEmpty(sharedPreferences.getString(Constants.PILOT_ID, ""))) {
                this.tvLastLoggedIn.setText("Last Logged In \n" + sharedPreferences.getString(Constants.LPILOT_ID, "") + "\n" + sharedPreferences.getString(Constants.LPILOT_DT, ""));
            } else {
                this.tvLastLoggedIn.setText("Last Logged In \n" + sharedPreferences.getString(Constants.PILOT_ID, "") + "\n" + sharedPreferences.getString(Constants.PILOT_DT, ""));
            }
        } else if (this.value.equals("E")) {
            this.imgvwType.setImageDrawable(getResources().getDrawable(R.drawable.doctor));
            this.txtvwHeading.setText(getResources().getText(R.string.emt_a));
            this.txtvwHeading.setTextColor(getResources().getColor(R.color.button_normal3));
            this.btnStaffLogin.setBackgroundColor(getResources().getColor(R.color.button_normal3));
            this.btnCaptureStaff.setBackgroundColor(getResources().getColor(R.color.button_normal1));
            this.username.setHint("EMT Id");
            if (TextUtils.isEmpty(sharedPreferences.getString(Constants.EMT_ID, ""))) {
                this.tvLastLoggedIn.setText("Last Logged In \n" + sharedPreferences.getString(Constants.LEMT_ID, "") + "\n" + sharedPreferences.getString(Constants.LEMT_DT, ""));
            } else {
                this.tvLastLoggedIn.setText("Last Logged In \n" + sharedPreferences.getString(Constants.EMT_ID, "") + "\n" + sharedPreferences.getString(Constants.EMT_DT, ""));
            }
        }
        // The login listener is attached only after the role setup, so a click always sees the
        // final value of value.
        this.btnStaffLogin.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it, a recreated activity would have a null
        // afileUri when the camera returns.
        outState.putParcelable("afileUri", this.afileUri);
    }

    @Override
    public void onBackPressed() {
        // Starts the dashboard and finishes this screen, so back leads there and not to whatever
        // opened this screen.
        Intent in1 = new Intent(this, DashboardActivity.class);
        startActivity(in1);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The checks run in order: id text, then photo, then network. Only the first failing check
        // is reported.
        if (v.getId() == R.id.login_btn) {
            String usrname = this.username.getText().toString().trim();
            if (usrname.length() == 0) {
                if (this.value.equals("P")) {
                    this.username.setError("Please Enter Pilot ID");
                } else {
                    this.username.setError("Please Enter EMT ID");
                }
            } else if (!isUserImageCaptured()) {
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Error").setMessage("User Picture is not Captured. Please take Picture.").setPositiveButton("OK", null).show();
            } else if (!RemoteServer.isNetworkAvailable(getApplicationContext())) {
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Error").setMessage("Network is not available.Please check network and try again later.").setPositiveButton("OK", null).show();
            } else {
                loginPEUser(usrname);
            }
        } else if (v.getId() == R.id.btnuserCamera && isDeviceSupportCamera() && isStoragePermissionGranted()) {
            openCamera();
        }
    }

    /**
     * Shows a toast as a side effect when it returns false.
     */
    private boolean isDeviceSupportCamera() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        }
        Toast.makeText(this, "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG).show();
        return false;
    }

    public boolean isStoragePermissionGranted() {
        // Below API 23 permissions are granted at install, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Allow file:// URIs to be handed to the camera app
            try {
                // The method is looked up by reflection and runs on every check from API 23 up.
                // Any failure is only printed, and the permission check still runs.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");
                return true;
            }
            Log.v("Permission", "Permission is revoked");
            // Request code 1 is the value onRequestPermissionsResult filters on.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
        Log.v("Permission", "Permission is granted");
        return true;
    }

    private void openCamera() {
        // Reset before every shot, so a cancelled or failed retake blocks login instead of sending
        // an older photo.
        this.aimageTaken = false;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named by the current second, so each tap targets a new file unless two taps
        // fall in the same second.
        this.afileUri = getOutputMediaFileUri(AMEDIA_TYPE_IMAGE);
        if (this.afileUri == null) {
            Toast.makeText(this, "Sorry! The picture could not be saved on this device", Toast.LENGTH_LONG).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.afileUri);
        startActivityForResult(intent, ACAMERA_REQUEST_CODE);
    }

    private void loginPEUser(String uname) {
        // Removing both listeners and disabling the field prevents a second submit while the
        // request runs. It also keeps the id text fixed, because getResponseText reads the field
        // again on the background thread. onPostExecute restores all three.
        this.btnCaptureStaff.setOnClickListener(null);
        this.btnStaffLogin.setOnClickListener(null);
        this.username.setEnabled(false);
        // doInBackground uses only params[0], the URL; the id reaches the request through the
        // field, not through this argument.
        new LoginData().execute(RemoteServer.PILOT_EMT_URL, uname);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns a code other than RESULT_OK, so the state set by openCamera
        // is left untouched.
        if (requestCode == ACAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                // The full-resolution image is shown in the zoomable view before the smaller copy
                // is made for upload.
                this.abp = MediaStore.Images.Media.getBitmap(getContentResolver(), this.afileUri);
                this.userImage.setVisibility(View.VISIBLE);
                this.userImage.setImageBitmap(this.abp);
                this.aimageTaken = true;
                BitmapFactory.Options op = new BitmapFactory.Options();
                // Android's decoder rounds inSampleSize down to a power of two, so 7 acts as 4.
                // For example, a 4000x3000 photo decodes to about 1000x750, which keeps the Base64
                // payload smaller.
                op.inSampleSize = 7;
                this.abp = BitmapFactory.decodeFile(this.afileUri.getPath(), op);
                // If decodeFile returns null, getStringImage yields an empty string, while
                // aimageTaken is already true.
                this.absIm = getStringImage(this.abp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the bitmap as lossless PNG (the quality value 100 has no effect on PNG) and then as
     * Base64. Any exception, including a null bitmap, is printed and gives "".
     */
    public static String getStringImage(Bitmap bmp) {
        String encodedImage = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks; they are percent-encoded when the form is built.
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedImage;
    }

    /**
     * Shows a toast and returns false when no photo has been taken; the caller then also shows an
     * error dialog.
     */
    private boolean isUserImageCaptured() {
        if (!this.aimageTaken) {
            Toast.makeText(this, "User Picture is not Captured. Please take Picture.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Returns null when the picture folder can't be created, which openCamera reports with a
     * toast.
     */
    public Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results array can be empty when the request is interrupted, and the length check
        // keeps index 0 from failing. Code 1 is the code used by isStoragePermissionGranted.
        if (requestCode == 1 && grantResults.length > 0) {
            Log.v("Permission", "Permission: " + permissions[0] + "was " + grantResults[0]);
            // A denial asks once more while Android still shows the prompt, not after "don't ask
            // again"; a grant does not open the camera by itself.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[0])) {
                isStoragePermissionGranted();
            }
        }
    }

    /**
     * Only AMEDIA_TYPE_IMAGE produces a file; any other type returns null even though the folder
     * exists.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AIMAGE_DIRECTORY_NAME);
        // An existing folder is reused. mkdirs also creates the missing parent folders.
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            // This gives names like IMG_User_<yyyyMMdd_HHmmss>.jpg, so names sort by capture time
            // at one-second resolution.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String strImage = "User";
            if (type == AMEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + strImage + "_" + timeStamp + ".jpg");
            }
            return mediaFile;
        }
        Log.d(AIMAGE_DIRECTORY_NAME, "Oops! Failed create " + AIMAGE_DIRECTORY_NAME + " directory");
        return null;
    }

    /**
     * Builds the attendance form from the prefs and fields, posts it, and returns the response
     * body with its lines joined without separators. A non-200 status or any exception gives "",
     * which onPostExecute reports as "Server Error".
     */
    private String getResponseText(String stringUrl) throws IOException {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        StringBuilder response = new StringBuilder();
        URL url = new URL(stringUrl);
        try {
            JSONObject postDataParams = new JSONObject();
            // The vehicle id comes from the Constants.uID preference; an empty string is sent when
            // it is missing.
            postDataParams.put("vehicle_id", sharedPreferences.getString(Constants.uID, ""));
            postDataParams.put("userName", this.username.getText().toString().trim());
            postDataParams.put("password", "0");
            postDataParams.put("userImage", this.absIm);
            // With value "0", no role key is added to the form.
            if (this.value.equals("E")) {
                postDataParams.put("role", "EMT");
            } else if (this.value.equals("P")) {
                postDataParams.put("role", "Pilot");
            }
            // The coordinates are read from static fields of BaseActivity at send time, so they
            // are whatever that class last stored.
            postDataParams.put("latitude", BaseActivity.latitudeValue);
            postDataParams.put("longitude", BaseActivity.longitudeValue);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The connect and read limits are 30 seconds each, so a stalled server can hold the
            // progress bar for up to about a minute.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The body is written before getResponseCode, which sends the request and waits for
            // the status.
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();
            // Only status 200 is read; other statuses leave response empty.
            if (responseCode == 200) {
                BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
                while (true) {
                    String strLine = input.readLine();
                    if (strLine == null) {
                        break;
                    }
                    response.append(strLine);
                }
                input.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return response.toString();
    }

    /**
     * Joins every key and value as key=value pairs separated by "&", in the order given by keys().
     * For example, userName "A B" and role "EMT" become userName=A+B&role=EMT.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // URL encoding turns the Base64 line breaks into %0A and "+" into %2B, so the image
            // text survives form decoding.
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Runs the network call off the UI thread. The UI steps run on the main thread before and
     * after it.
     */
    private class LoginData extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            AttendanceActivity.this.saProgressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                // Any exception here is swallowed, and a null result reaches onPostExecute, where
                // TextUtils.isEmpty treats it like an empty response.
                response = AttendanceActivity.this.getResponseText(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Input is restored before the result is parsed, so every outcome, including errors,
            // re-enables the screen.
            AttendanceActivity.this.saProgressbar.setVisibility(View.INVISIBLE);
            AttendanceActivity.this.username.setEnabled(true);
            AttendanceActivity.this.btnCaptureStaff.setOnClickListener(AttendanceActivity.this);
            AttendanceActivity.this.btnStaffLogin.setOnClickListener(AttendanceActivity.this);
            try {
                // An empty or null body means either no 200 response or a failure in
                // getResponseText.
                if (TextUtils.isEmpty(result)) {
                    Snackbar.make(AttendanceActivity.this.mCoordinatorLayout, "Server Error", Snackbar.LENGTH_LONG).show();
                } else {
                    JSONObject jsonObj = new JSONObject(result);
                    // errorCode is cast to String. A missing key or a non-string value throws, and
                    // the catch below shows "Server Error".
                    if (((String) jsonObj.get("errorCode")).equals("0")) {
                        String trole = "";
                        String staffId = AttendanceActivity.this.username.getText().toString().trim();
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AttendanceActivity.this).edit();
                        // Kept for the "Last Logged In" line of the next visit.
                        if (AttendanceActivity.this.value.equals("E")) {
                            trole = "EMT";
                            editor.putString(Constants.EMT_ID, staffId).putString(Constants.EMT_DT, RemoteServer.getDateTime());
                        } else if (AttendanceActivity.this.value.equals("P")) {
                            trole = "Pilot";
                            editor.putString(Constants.PILOT_ID, staffId).putString(Constants.PILOT_DT, RemoteServer.getDateTime());
                        }
                        // The id and time written here are the values onCreate shows next time
                        // under "Last Logged In".
                        editor.apply();
                        // The title line shows the trimmed id and role, for example "P123 -
                        // Pilot"; with value "0", the role part is empty.
                        AttendanceActivity.this.showAlert(AttendanceActivity.this.username.getText().toString().trim() + " - " + trole, "You have successfully provided 'In Attendance'.");
                    } else {
                        // Any errorCode other than "0" shows the server's errorMessage; a missing
                        // errorMessage throws into the catch instead.
                        Snackbar.make(AttendanceActivity.this.mCoordinatorLayout, jsonObj.getString("errorMessage"), Snackbar.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(AttendanceActivity.this.mCoordinatorLayout, "Server Error", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows message as the dialog text and anothermsg as large red centred text below it. The only
     * way out is OK, which opens the dashboard.
     */
    public void showAlert(String message, String anothermsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.DialogTheme);
        alert.setTitle("Alert!");
        alert.setMessage(message);
        LinearLayout diagLayout = new LinearLayout(this);
        diagLayout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(anothermsg);
        text.setTextColor(Color.RED);
        text.setPadding(10, 10, 10, 10);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20.0f);
        diagLayout.addView(text);
        alert.setView(diagLayout);
        // Neither the back key nor an outside touch can dismiss the dialog, so OK is the only
        // exit.
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Same exit as onBackPressed: the dashboard is started and this screen finished.
                Intent in1 = new Intent(AttendanceActivity.this, DashboardActivity.class);
                AttendanceActivity.this.startActivity(in1);
                AttendanceActivity.this.finish();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}

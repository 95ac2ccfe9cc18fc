/*
 * Runs a form where the user enters a pilot id and an EMT id, takes five photos, types remarks and
 * posts all of it as one report to a server. Leaving either id field starts a server lookup that
 * fills the matching name field or rejects an id of the wrong role. Each camera button hands the
 * camera app a fresh file URI, kept in a per-slot field; onActivityResult reads that file back,
 * shows a subsampled preview, marks the slot as taken and keeps a Base64 copy for upload. The
 * submit button runs the id, photo and remark checks in that order, then the network check and a
 * confirmation dialog, before submitAmbulanceAesthetics sends everything. A report accepted with
 * errorCode "0" clears the form and leads to the dashboard; any other code wipes the stored login
 * and returns to the login screen.
 */
package com.nordaren.wbambaesthetic.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.chrisbanes.photoview.PhotoView;
import com.nordaren.wbambaesthetic.AppController;
import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.data.Constants;
import com.nordaren.wbambaesthetic.util.DeviceIdUtil;
import com.nordaren.wbambaesthetic.util.RemoteServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener: focus changes for the two id fields and clicks for the five
 * camera buttons and the submit button all come back to the methods below, which tell the sources
 * apart by view id.
 */
public class MainActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    /**
     * Subfolder created under the public Pictures directory for the photo files; also used as the
     * log tag when creating it fails.
     */
    private static final String IMAGE_DIRECTORY_NAME = "aesthetic images";
    /**
     * Only pilotId and emtId are typed in for lookup; pilotname and emtname are filled from lookup
     * responses, and all five fields are cleared after a successful submit.
     */
    private EditText pilotId, pilotname, emtId, emtname, remarks;
    private PhotoView driverImage, patientImage, frontosImage, leftosImage, rightosImage;
    private Button btnDriver, btnPatient, btnFrontos, btnLeftos, btnRightos, btnAmbAestic;
    /**
     * Slot N's photo file, set by openCamera just before the camera starts and read in
     * onActivityResult; kept in the saved instance state so the result can still be matched if the
     * screen is recreated meanwhile.
     */
    private Uri fileUri1, fileUri2, fileUri3, fileUri4, fileUri5;
    /**
     * Slot N counts as photographed only while its flag is true; openCamera clears it,
     * onActivityResult sets it after an OK result, and validateImages reads it.
     */
    private boolean imageTaken1, imageTaken2, imageTaken3, imageTaken4, imageTaken5;
    /**
     * Codes 1 to 5 both pick the slot in openCamera and getOutputMediaFile and identify the
     * returning result: 1 is the driver side, 2 the patient side, 3 front, 4 left and 5 right.
     */
    private static final int CAMERA_REQUEST_CODE1 = 1, CAMERA_REQUEST_CODE2 = 2, CAMERA_REQUEST_CODE3 = 3, CAMERA_REQUEST_CODE4 = 4, CAMERA_REQUEST_CODE5 = 5;
    /**
     * getOutputMediaFile makes a file only for this type; any other type gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Hold the subsampled bitmaps shown in the previews, replacing the full-size decode made first
     * in onActivityResult.
     */
    private Bitmap bp1, bp2, bp3, bp4, bp5;
    /**
     * Base64 PNG text of each preview bitmap, sent as the image fields of the report; a slot with
     * no accepted photo stays null and is posted as empty text after checkParams.
     */
    private String bsIm1, bsIm2, bsIm3, bsIm4, bsIm5;

    /**
     * Binds views and wires listeners; only the two id fields get the focus listener, so only they
     * trigger lookups. The final permission check makes the storage prompt appear as soon as the
     * screen opens, and on Android 6 and later it also runs the StrictMode change that lets a file
     * URI be passed to the camera app.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pilotId = (EditText) findViewById(R.id.etpilotid);
        emtId = (EditText) findViewById(R.id.etemtid);
        pilotname = (EditText) findViewById(R.id.etpilotname);
        emtname = (EditText) findViewById(R.id.etemtname);
        remarks = (EditText) findViewById(R.id.etremarks);

        btnAmbAestic = (Button) findViewById(R.id.btnAAesthetic);

        pilotId.setOnFocusChangeListener(this);
        emtId.setOnFocusChangeListener(this);

        driverImage = (PhotoView) findViewById(R.id.captureDriverImage);
        patientImage = (PhotoView) findViewById(R.id.capturePatientImage);
        frontosImage = (PhotoView) findViewById(R.id.captureFrontOutImage);
        leftosImage = (PhotoView) findViewById(R.id.captureLeftOutImage);
        rightosImage = (PhotoView) findViewById(R.id.captureRightOutImage);

        btnDriver = (Button) findViewById(R.id.btnDriverCamera);
        btnPatient = (Button) findViewById(R.id.btnPatientCamera);
        btnFrontos = (Button) findViewById(R.id.btnFrontOutCamera);
        btnLeftos = (Button) findViewById(R.id.btnLeftOutCamera);
        btnRightos = (Button) findViewById(R.id.btnRightOutCamera);

        btnDriver.setOnClickListener(this);
        btnPatient.setOnClickListener(this);
        btnFrontos.setOnClickListener(this);
        btnLeftos.setOnClickListener(this);
        btnRightos.setOnClickListener(this);
        btnAmbAestic.setOnClickListener(this);

        // The keys read here must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // The camera app may have outlived this screen; its photo is read from the same file.
            fileUri1 = savedInstanceState.getParcelable("fileUri1");
            fileUri2 = savedInstanceState.getParcelable("fileUri2");
            fileUri3 = savedInstanceState.getParcelable("fileUri3");
            fileUri4 = savedInstanceState.getParcelable("fileUri4");
            fileUri5 = savedInstanceState.getParcelable("fileUri5");
        }
        isStoragePermissionGranted();
    }

    /**
     * Saving the five URIs lets onActivityResult find the file the camera app wrote even when this
     * activity was destroyed and rebuilt while the camera ran.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri1", fileUri1);
        outState.putParcelable("fileUri2", fileUri2);
        outState.putParcelable("fileUri3", fileUri3);
        outState.putParcelable("fileUri4", fileUri4);
        outState.putParcelable("fileUri5", fileUri5);
    }

    /**
     * The cast to EditText holds because only the two id fields register this listener. Each time
     * a non-blank id field loses focus a new request is sent, even if the id has not changed since
     * the last lookup.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The name is looked up once an id is typed, as the field is left.
        if (hasFocus || isEmpty((EditText) v)) {
            return;
        }
        // The trimmed text is sent, so an id typed with surrounding spaces is looked up without
        // them.
        switch (v.getId()) {
            case R.id.etpilotid:
                getPilotName(pilotId.getText().toString().trim());
                break;
            case R.id.etemtid:
                getEMTName(emtId.getText().toString().trim());
                break;
        }
    }

    /*Validate if Driver Seat Image is captured
             **/
    private boolean isDriverImageCaptured() {
        // Reports the flag set by onActivityResult for request code 1, adding a toast when it is
        // false; since validateImages also shows a dialog for the same slot, a missing photo
        // brings up both.
        boolean image_captured1 = false;
        if (imageTaken1)
            image_captured1 = true;
        else
            Toast.makeText(this, "Driver Side Picture is not Captured. Please take Picture.", Toast.LENGTH_LONG).show();
        return image_captured1;
    }


	/*Validate if Patient Seat Image is captured
             **/

    private boolean isPatientImageCaptured() {
        // Same check for slot 2, the patient side.
        boolean image_captured2 = false;
        if (imageTaken2)
            image_captured2 = true;
        else
            Toast.makeText(this, "Patient Side Picture is not Captured. Please take Picture.", Toast.LENGTH_LONG).show();
        return image_captured2;
    }

    /*Validate if Front OutSide Image is captured
        **/
    private boolean isFrontOSImageCaptured() {
        // Same check for slot 3, the front outside photo.
        boolean image_captured3 = false;
        if (imageTaken3)
            image_captured3 = true;
        else
            Toast.makeText(this, "Front OutSide Picture is not Captured. Please take Picture.", Toast.LENGTH_LONG).show();
        return image_captured3;
    }

    /*Validate if Left OutSide Image is captured
             **/
    private boolean isLeftOSImageCaptured() {
        // Same check for slot 4, the left outside photo.
        boolean image_captured4 = false;
        if (imageTaken4)
            image_captured4 = true;
        else
            Toast.makeText(this, "Left OutSide Picture is not Captured. Please take Picture.", Toast.LENGTH_LONG).show();
        return image_captured4;
    }

    /*Validate if Right OutSide Image is captured
                 **/
    private boolean isRightOSImageCaptured() {
        // Same check for slot 5, the right outside photo.
        boolean image_captured5 = false;
        if (imageTaken5)
            image_captured5 = true;
        else
            Toast.makeText(this, "Right OutSide Picture is not Captured. Please take Picture.", Toast.LENGTH_LONG).show();
        return image_captured5;
    }

    /*Validate if EditText is Empty
                 **/
    private boolean isEmpty(EditText etText) {
        // Trimming makes whitespace-only text count as empty: "  " becomes "" with length 0, so
        // the result is true.
        return etText.getText().toString().trim().length() == 0;
    }

    /*Validate if Pilot and EMT Ids are Entered
          **/
    public boolean validateIds() {
        // Stops at the first blank field, pilot before EMT, and moves focus there; it checks only
        // for non-blank text, not that a name was looked up. Moving focus can blur a filled id
        // field and so start that field's lookup.
        boolean valid = false;
        if (isEmpty(pilotId)) {
            Toast.makeText(this, "Please Enter Pilot Id.", Toast.LENGTH_LONG).show();
            pilotId.requestFocus();
        } else if (isEmpty(emtId)) {
            Toast.makeText(this, "Please Enter EMT Id.", Toast.LENGTH_LONG).show();
            emtId.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }

    /*Validate if Images are Captured
                 **/
    public boolean validateImages() {
        // The else-if chain stops at the first slot without a photo, in the order driver, patient,
        // front, left, right, so at most one dialog shows per tap; with slots 1 and 2 done and 3
        // missing, only the front outside dialog appears.
        boolean valid = false;

        if (!isDriverImageCaptured()) {
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Error")
                    .setMessage("Driver Seat Picture is not Captured. Please take Picture.")
                    .setPositiveButton("OK", null)
                    .show();
        } else if (!isPatientImageCaptured()) {
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Error")
                    .setMessage("Patient Seat Picture is not Captured. Please take Picture.")
                    .setPositiveButton("OK", null)
                    .show();
        } else if (!isFrontOSImageCaptured()) {
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Error")
                    .setMessage("Front OutSide Picture is not Captured. Please take Picture.")
                    .setPositiveButton("OK", null)
                    .show();
        } else if (!isLeftOSImageCaptured()) {
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Error")
                    .setMessage("Left OutSide Picture is not Captured. Please take Picture.")
                    .setPositiveButton("OK", null)
                    .show();
        } else if (!isRightOSImageCaptured()) {
            new AlertDialog.Builder(MainActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Error")
                    .setMessage("Right OutSide Picture is not Captured. Please take Picture.")
                    .setPositiveButton("OK", null)
                    .show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Remarks must have non-blank text; otherwise focus moves to the field and false is returned.
     */
    public boolean validateRemarks() {
        boolean valid = true;
        if (isEmpty(remarks)) {
            Toast.makeText(this, "Please Enter Remarks.", Toast.LENGTH_LONG).show();
            remarks.requestFocus();
            valid = false;
        }
        return valid;
    }

    /*Check the button Click
            **/
    @Override
    public void onClick(View view) {
        // For a camera button the hardware check runs first, then the permission check; if
        // permission is still missing the request is sent and this tap opens nothing, so the user
        // taps again after granting.
        switch (view.getId()) {

            case R.id.btnDriverCamera:
                if (isDeviceSupportCamera()) {
                    if (isStoragePermissionGranted()) {
                        openCamera(CAMERA_REQUEST_CODE1);//Open camera here
                    }
                }
                break;

            case R.id.btnPatientCamera:
                if (isDeviceSupportCamera()) {
                    if (isStoragePermissionGranted()) {
                        openCamera(CAMERA_REQUEST_CODE2);//Open camera here
                    }
                }
                break;

            case R.id.btnFrontOutCamera:
                if (isDeviceSupportCamera()) {
                    if (isStoragePermissionGranted()) {
                        openCamera(CAMERA_REQUEST_CODE3);//Open camera here
                    }
                }
                break;

            case R.id.btnLeftOutCamera:
                if (isDeviceSupportCamera()) {
                    if (isStoragePermissionGranted()) {
                        openCamera(CAMERA_REQUEST_CODE4);//Open camera here
                    }
                }
                break;

            case R.id.btnRightOutCamera:
                if (isDeviceSupportCamera()) {
                    if (isStoragePermissionGranted()) {
                        openCamera(CAMERA_REQUEST_CODE5);//Open camera here
                    }
                }
                break;

            case R.id.btnAAesthetic:
                // The && chain short-circuits, so images are checked only after both ids are
                // filled and remarks only after all five photos are taken; each stage shows its
                // own message and stops there.
                if (validateIds() && validateImages() && validateRemarks()) {
                    // The network check comes before the confirmation, so the Yes button always
                    // leads straight into the request.
                    if (RemoteServer.isNetworkAvailable(MainActivity.this)) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Submitting report")
                                .setMessage("Are you sure you want to submit report?")
                                .setNegativeButton("No", null)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        submitAmbulanceAesthetics();
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Error")
                                .setMessage("Network is not available.Please check network and try again later.")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                }
                break;
        }
    }

    /*Check the Device has the Camera
                 **/
    private boolean isDeviceSupportCamera() {
        // Asks the package manager for the camera feature and shows a toast when it is absent, so
        // on such a device the camera buttons do nothing more.
        boolean device_has_camera = false;
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            device_has_camera = true;
        } else {
            Toast.makeText(this,
                    "Sorry! Your device doesn't support camera",
                    Toast.LENGTH_LONG).show();
            // no camera on this device
        }
        return device_has_camera;
    }

    /*
    *Open Camera to Capture Picture
    * */
    private void openCamera(int image) { // The camera writes the photo to the named file passed as output
        // The URI is made before the slot's state is touched, so when no file can be made the
        // earlier photo and flag for that slot stay as they were. A code outside 1 to 5 gets a
        // file with an empty label but launches nothing.
        Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, image);
        if (fileUri == null) {
            Toast.makeText(this, "Sorry! The picture could not be saved on this device", Toast.LENGTH_LONG).show();
            return;
        }
        // The flag is cleared before launch, so from here until an OK result comes back the slot
        // counts as not taken, even if an earlier photo had been accepted; its preview and Base64
        // text stay until replaced.
        if (image == CAMERA_REQUEST_CODE1) {
            imageTaken1 = false;
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The field is set before the camera starts so that onActivityResult, and
            // onSaveInstanceState if the screen is recreated, see the same file.
            fileUri1 = fileUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri1);
            startActivityForResult(intent, CAMERA_REQUEST_CODE1);
        } else if (image == CAMERA_REQUEST_CODE2) {
            imageTaken2 = false;

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri2 = fileUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri2);
            startActivityForResult(intent, CAMERA_REQUEST_CODE2);
        } else if (image == CAMERA_REQUEST_CODE3) {
            imageTaken3 = false;
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri3 = fileUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri3);
            startActivityForResult(intent, CAMERA_REQUEST_CODE3);
        } else if (image == CAMERA_REQUEST_CODE4) {
            imageTaken4 = false;
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri4 = fileUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri4);
            startActivityForResult(intent, CAMERA_REQUEST_CODE4);
        } else if (image == CAMERA_REQUEST_CODE5) {
            imageTaken5 = false;
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri5 = fileUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri5);
            startActivityForResult(intent, CAMERA_REQUEST_CODE5);
        }
    }

    /*
    *
    * Get the captured image
    *
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block runs only for its own request code with RESULT_OK, so a cancelled capture
        // changes nothing. The contains test checks that the stored URI carries the label
        // getOutputMediaFile gave that slot.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_REQUEST_CODE1
                && resultCode == RESULT_OK) {
            try {
                if (fileUri1.toString().contains("Driver")) {
                    // The full-size read through the content resolver is what can throw the caught
                    // IOException, for example when the file is missing; then the flag is not set
                    // and the preview is not shown.
                    bp1 = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), fileUri1);//Here getting the bitmap of image captured
                    driverImage.setVisibility(View.VISIBLE);
                    imageTaken1 = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The second decode, from the path of the file URI made by Uri.fromFile,
                    // subsamples the image; this small bitmap is the one both shown and encoded,
                    // so the upload carries the reduced size too.
                    options.inSampleSize = 7;
                    bp1 = BitmapFactory.decodeFile(fileUri1.getPath(), options);
                    driverImage.setImageBitmap(bp1);// the downsampled copy, so five photos fit in memory
                    bsIm1 = getStringImage(bp1);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Same handling as slot 1 for the patient side; here the try wraps the whole block,
            // with the same effect.
            if (requestCode == CAMERA_REQUEST_CODE2
                    && resultCode == RESULT_OK) {
                if (fileUri2.toString().contains("Patient")) {
                    bp2 = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), fileUri2);//Here getting the bitmap of image captured
                    patientImage.setVisibility(View.VISIBLE);
                    imageTaken2 = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 7;
                    bp2 = BitmapFactory.decodeFile(fileUri2.getPath(), options);
                    patientImage.setImageBitmap(bp2);// the downsampled copy, so five photos fit in memory
                    bsIm2 = getStringImage(bp2);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Same handling for the front outside photo.
            if (requestCode == CAMERA_REQUEST_CODE3
                    && resultCode == RESULT_OK) {
                if (fileUri3.toString().contains("FrontOutSide")) {
                    bp3 = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), fileUri3);//Here getting the bitmap of image captured
                    frontosImage.setVisibility(View.VISIBLE);
                    imageTaken3 = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 7;
                    bp3 = BitmapFactory.decodeFile(fileUri3.getPath(), options);
                    frontosImage.setImageBitmap(bp3);// the downsampled copy, so five photos fit in memory
                    bsIm3 = getStringImage(bp3);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Same handling for the left outside photo.
            if (requestCode == CAMERA_REQUEST_CODE4
                    && resultCode == RESULT_OK) {
                if (fileUri4.toString().contains("LeftOutSide")) {
                    bp4 = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), fileUri4);//Here getting the bitmap of image captured
                    leftosImage.setVisibility(View.VISIBLE);
                    imageTaken4 = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 7;
                    bp4 = BitmapFactory.decodeFile(fileUri4.getPath(), options);
                    leftosImage.setImageBitmap(bp4);// the downsampled copy, so five photos fit in memory
                    bsIm4 = getStringImage(bp4);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Same handling for the right outside photo.
            if (requestCode == CAMERA_REQUEST_CODE5
                    && resultCode == RESULT_OK) {
                if (fileUri5.toString().contains("RightOutSide")) {
                    bp5 = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), fileUri5);//Here getting the bitmap of image captured
                    rightosImage.setVisibility(View.VISIBLE);
                    imageTaken5 = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 7;
                    bp5 = BitmapFactory.decodeFile(fileUri5.getPath(), options);
                    rightosImage.setImageBitmap(bp5);// the downsampled copy, so five photos fit in memory
                    bsIm5 = getStringImage(bp5);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
        * Returning the Image Uri after Capturing
        * */
    public Uri getOutputMediaFileUri(int type, int image) {
        File file = getOutputMediaFile(type, image);
        return file == null ? null : Uri.fromFile(file);
    }

    public boolean isStoragePermissionGranted() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");
            } else {
                Log.v("Permission", "Permission is revoked");
                // Request code 1 is the one onRequestPermissionsResult checks for.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                granted = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission", "Permission is granted");
        }
        return granted;
    }

    /**
     * Only the first entry is read because only the storage permission is requested under code 1;
     * an empty result array is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            Log.v("Permission", "Permission: " + permissions[0] + "was " + grantResults[0]);
            // Asked once more only while Android still shows the prompt, not after "don't ask again".
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[0])) {
                isStoragePermissionGranted();
            }
        }
    }

    /*
                     * returning image file
                     */
    private static File getOutputMediaFile(int type, int image) {
        // Returns null when the folder is missing and cannot be created, and also for a type other
        // than MEDIA_TYPE_IMAGE. Names follow "IMG_" + label + "_" + yyyyMMdd_HHmmss + ".jpg", so
        // slot 4 gives IMG_LeftOutSide_ followed by eight date digits, an underscore, six time
        // digits and .jpg.
        String strImage = "";
        File file = null;
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);// Here we are using a new folder
                                        // "aesthetic images" for saving our image
                                        // captured
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());

        // The label chosen here is the one onActivityResult looks for with contains. The timestamp
        // has one-second resolution, so two files for the same slot made within the same second
        // get the same name.
        if (image == CAMERA_REQUEST_CODE1) {
            strImage = "Driver";
        } else if (image == CAMERA_REQUEST_CODE2) {
            strImage = "Patient";
        } else if (image == CAMERA_REQUEST_CODE3) {
            strImage = "FrontOutSide";
        } else if (image == CAMERA_REQUEST_CODE4) {
            strImage = "LeftOutSide";
        } else if (image == CAMERA_REQUEST_CODE5) {
            strImage = "RightOutSide";
        }

        if (type == MEDIA_TYPE_IMAGE) {
            file = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + strImage +"_"+ timeStamp + ".jpg");
        }

        return file;
    }

    /**
     * Shows a modal progress dialog that neither back nor an outside touch can close; both
     * listeners dismiss it, so it stays until Volley calls one of them.
     */
    private void submitAmbulanceAesthetics() {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(MainActivity.this, "Submitting Ambulance Aesthetic Details", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RemoteServer.SAVE_DETAILS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        try {
                            // An empty body counts as a server error and leaves the form as it is,
                            // so the user can submit again.
                            if (TextUtils.isEmpty(response)) {
                                Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    // String.valueOf lets a numeric 0 and a string "0" both count
                                    // as success; a missing errorCode key throws JSONException,
                                    // which is reported as Server Error.
                                    if (String.valueOf(jsonObj.get("errorCode")).equals("0")) {
                                        pilotId.setText("");
                                        pilotname.setText("");
                                        emtId.setText("");
                                        emtname.setText("");
                                        remarks.setText("");
                                        patientImage.setVisibility(View.GONE);
                                        driverImage.setVisibility(View.GONE);
                                        frontosImage.setVisibility(View.GONE);
                                        leftosImage.setVisibility(View.GONE);
                                        rightosImage.setVisibility(View.GONE);
                                        // showAlert then shows the value stored under
                                        // Constants.UN, labelled as the vehicle number; its OK
                                        // button opens the dashboard and finishes this screen, so
                                        // the cleared form is not reused.
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                        showAlert("Vehicle Number :- "+sharedPreferences.getString(Constants.UN, ""),"You have submitted Ambulance Aesthetic Details Successfully.");
                                    } else {
                                        Toast.makeText(MainActivity.this, jsonObj.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                                        // Any other error code logs the user out
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // The stored login flag, id, user name and password are
                                        // all blanked, so the next screen needs a fresh sign-in.
                                        editor.putBoolean(Constants.Login, false);
                                        editor.putString(Constants.uID, "");
                                        editor.putString(Constants.UN, "");
                                        editor.putString(Constants.PW, "");
                                        editor.apply();
                                        // These flags clear the task so LoginActivity becomes its
                                        // only screen and back cannot return here; finish also
                                        // ends this activity.
                                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts after the retry and HTTP error statuses end
                        // here; the form keeps its content so the user can submit again.
                        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        error.printStackTrace();
                        Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        Log.e("response Error", "onErrorResponse: " + error.getMessage());
                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postDataParams = new HashMap<String, String>();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                postDataParams.put("vehicleId", sharedPreferences.getString(Constants.uID, ""));
                postDataParams.put("PilotId", pilotId.getText().toString());
                postDataParams.put("EmtId", emtId.getText().toString());
                postDataParams.put("remarks", remarks.getText().toString());
                postDataParams.put("submittedtime", RemoteServer.getDateTime());


                postDataParams.put("driverImage", bsIm1);
                postDataParams.put("patientImage", bsIm2);
                postDataParams.put("frontImage", bsIm3);
                postDataParams.put("leftImage", bsIm4);
                postDataParams.put("rightImage", bsIm5);

                postDataParams.put("application_id", String.valueOf(Constants.APPLICATION_ID));
                postDataParams.put("passwrd", sharedPreferences.getString(Constants.PW, ""));
                postDataParams.put("device_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                postDataParams.put("registration_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                // checkParams turns any null, such as an image slot with no encoded text, into
                // empty text before the map is sent.
                return checkParams(postDataParams);
            }

        };
        // Each attempt may take 60 s, twice the lookups' 30 s. With Volley's default of one retry
        // and backoff multiplier 1, the retry's timeout becomes 60 + 60 × 1 = 120 s, so an error
        // can take up to about 180 s to arrive.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide queue under the same tag as the name lookups.
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    /*
    * Checking for All Possible Null values
    * */
    private Map<String, String> checkParams(Map<String, String> map) {
        // Replacing the value of an existing key is not a structural change to the HashMap, so
        // putting during this entrySet iteration does not upset the iterator. The same map is
        // returned, edited in place.
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /*
    *
    * Image Encoding to Base64 String
    *
    */
    public static String getStringImage(Bitmap bmp) {
        // PNG is lossless, so the quality of 100 has no effect. Base64.DEFAULT output grows by a
        // third and has line breaks: 3,000 PNG bytes become 4,000 characters plus newlines. A null
        // bitmap throws NullPointerException inside the try, so the result is then empty text.
        String encodedImage = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedImage;
    }

    /**
     * Posts the typed id with the stored user id; the reply's errorCode, Type and name decide the
     * outcome. A success with Type "EMT" rejects the id; any other Type fills the pilot name.
     */
    private void getPilotName(final String pilotid) {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(MainActivity.this, "Fetching Pilot Name", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RemoteServer.GET_NAME_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        try {
                            if (TextUtils.isEmpty(response)) {
                                Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    if (String.valueOf(jsonObj.get("errorCode")).equals("0")) {
                                        if (jsonObj.getString("Type").equals("EMT")) {
                                            Toast.makeText(MainActivity.this, "You have entered EMT Id.Please enter Pilot Id.", Toast.LENGTH_LONG).show();
                                            // Cleared, so that leaving it empty looks nothing up: with both ids swapped
                                            // the two fields would otherwise send the focus to each other forever.
                                            pilotId.setText("");
                                            pilotId.requestFocus();
                                            pilotname.setText("");
                                        } else {
                                            pilotname.setText(jsonObj.getString("name"));

                                        }
                                    } else {
                                        // On a server-reported error the pilot name is cleared but
                                        // the id kept, so leaving the field again sends the same
                                        // id once more.
                                        pilotname.setText("");
                                        Toast.makeText(MainActivity.this, jsonObj.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()

                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        error.printStackTrace();
                        Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        Log.e("response Error", "onErrorResponse: " + error.getMessage());
                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postDataParams = new HashMap<String, String>();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                postDataParams.put("user_id", sharedPreferences.getString(Constants.uID, ""));
                postDataParams.put("id", pilotid);
                postDataParams.put("application_id", String.valueOf(Constants.APPLICATION_ID));
                postDataParams.put("device_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                postDataParams.put("registration_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                return postDataParams;
            }

        };
        // 30 s per attempt; with Volley's default single retry doubling the timeout to 60 s, the
        // error listener can run up to about 90 s after the request starts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    /**
     * Mirrors getPilotName for the EMT field: Type "PILOT" rejects the id, any other Type fills
     * the EMT name, and a server error clears the name but keeps the id.
     */
    private void getEMTName(final String emtid) {
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(MainActivity.this, "Fetching EMT Name", "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RemoteServer.GET_NAME_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        try {
                            if (TextUtils.isEmpty(response)) {
                                Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    if (String.valueOf(jsonObj.get("errorCode")).equals("0")) {
                                        if (jsonObj.getString("Type").equals("PILOT")) {
                                            Toast.makeText(MainActivity.this, "You have entered Pilot Id.Please enter EMT Id.", Toast.LENGTH_LONG).show();
                                            // Clearing the field matters as in getPilotName: an
                                            // empty field sends no lookup when it loses focus.
                                            emtId.setText("");
                                            emtId.requestFocus();
                                            emtname.setText("");
                                        } else {
                                            emtname.setText(jsonObj.getString("name"));
                                        }

                                    } else {
                                        emtname.setText("");
                                        Toast.makeText(MainActivity.this, jsonObj.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()

                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        error.printStackTrace();
                        Toast.makeText(MainActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        Log.e("response Error", "onErrorResponse: " + error.getMessage());
                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postDataParams = new HashMap<String, String>();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                postDataParams.put("user_id", sharedPreferences.getString(Constants.uID, ""));
                postDataParams.put("id", emtid);
                postDataParams.put("application_id", String.valueOf(Constants.APPLICATION_ID));
                postDataParams.put("device_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                postDataParams.put("registration_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
                return postDataParams;
            }

        };
        // Same 30 s timeout and default retry as the pilot lookup.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    /**
     * Return to the dashboard
     */
    @Override
    public void onBackPressed() {
        // Instead of the default back step, starts the dashboard and finishes this screen, so
        // entered ids, remarks and photos are discarded.
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The fixed title "Alert!" sits above message, and anothermsg is shown below it in a red,
     * centred TextView. The dialog cannot be closed by back or an outside touch, so OK is the only
     * way out, and it opens the dashboard and finishes this screen.
     */
    public void showAlert(String message,String anothermsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
        alert.setTitle("Alert!");
        alert.setMessage(message);
        LinearLayout diagLayout=new LinearLayout(MainActivity.this);
        diagLayout.setOrientation(LinearLayout.VERTICAL);
        TextView text=new TextView(MainActivity.this);
        text.setText(anothermsg);
        text.setTextColor(Color.RED);
        text.setPadding(10, 10, 10, 10);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(20);
        diagLayout.addView(text);
        alert.setView(diagLayout);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, DashboardActivity.class);
                startActivity(intent);
                finish();

            }
        });
        final AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}

/*
 * Collects up to five camera photos for one incident, shows a downsampled preview of each, and
 * posts them as Base64 text together with typed remarks to the server. Intent extras choose which
 * capture sections appear and which ones count as already on record. A camera button checks
 * hardware and storage permission, builds a fixed file path for its slot, and starts the camera
 * app; onActivityResult then decodes that file, previews it and stores the encoded string in the
 * slot's field. The proofs button submits with completed "1" and the close button with "2", both
 * through submitIncidentDetails, whose success path clears the picture folder and returns to
 * IncidentActivity. The static casetype is set in onCreate and read by the static
 * getOutputMediaFile, so a capture works only after onCreate has run.
 */
package com.nordaren.wbambaesthetic.activities;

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
 * Each of the five picture slots is tied together by its index 1–5: a request code, a file Uri, a
 * bitmap, an encoded string, a taken flag, a camera button and a PhotoView. Slot 1 is the
 * PCR/DBR/IFT sheet, 2 the identity proof, 3 the discharge or refer letter, 4 transport and 5
 * optional.
 */
public class PCRDBRIFTActivity extends BaseActivity implements View.OnClickListener {

    // directory name to store captured images
    private static final String IMAGE_DIRECTORY_NAME = "pcr images";
    private static final String TAG = PCRDBRIFTActivity.class.getSimpleName();
    /**
     * getOutputMediaFile creates a file name only for this type; any other value makes it return
     * null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Static because the static getOutputMediaFile reads it to name slot 1 and slot 3 files. It is
     * expected to hold "Pickup", "Dropback" or "IFT"; any other value leaves every type-dependent
     * label and file-name part empty.
     */
    static String casetype = "";
    TextView tvCallid, tvVehicleId, tvType, tvBName, tvBContact, tvBLocation;
    TextView pcrtv, prooftv, confirmtv, transporttv, optionaltv;
    EditText remarks;
    PhotoView pcrImage, identityimage, confirmimage, transportimage, optionalimage;
    /**
     * These codes serve both as startActivityForResult request codes and as the slot number passed
     * to getOutputMediaFile, so each value must stay distinct and match between the two uses.
     */
    private static final int CAMERA_REQUEST_CODE1 = 1;
    private static final int CAMERA_REQUEST_CODE2 = 2;
    private static final int CAMERA_REQUEST_CODE3 = 3;
    private static final int CAMERA_REQUEST_CODE4 = 4;
    private static final int CAMERA_REQUEST_CODE5 = 5;
    /**
     * Only these Uris survive activity recreation, through onSaveInstanceState and the restore in
     * onCreate; the result handler reads the picture from them.
     */
    private Uri fileUri1, fileUri2, fileUri3, fileUri4, fileUri5; // file url to store image
    /**
     * Hold the downsampled bitmaps shown in the previews and encoded for upload.
     */
    private Bitmap bp1, bp2, bp3, bp4, bp5;
    Button pcrCamera, identityCamera, confirmCamera, transportCamera, optionalCamera, bProofs, bClose;
    LinearLayout llfirst, llsecond, llthird, llnonfirst, llnonsecond, llnonthird, llforth, llfifth,
            llnonforth, llnonfifth;
    /**
     * Base64 text of each slot's picture, sent as the image parameters. An empty string means no
     * usable picture this session, which validateImages checks across all five.
     */
    private String bsIm1 = "", bsIm2 = "", bsIm3 = "", bsIm4 = "", bsIm5 = "";


    /**
     * Filled from intent extras in onCreate. For pcr, proof, confirm, transport and optional, the
     * value "0" is treated as "not captured yet"; any other value counts as already captured.
     */
    String callid = "", name = "", contact = "", location = "", completed = "",
            pcr = "", proof = "", confirm = "", transport = "", optional = "";



    /**
     * Set true only after a successful capture and decode in onActivityResult, and cleared each
     * time openCamera launches the camera for that slot.
     */
    private boolean imageTaken1, imageTaken2, imageTaken3, imageTaken4, imageTaken5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidentdata);

        // Used here only for the vehicle number label; submitIncidentDetails reads its own
        // credentials from the same preferences.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        tvCallid = (TextView) findViewById(R.id.caseid);

        tvVehicleId = (TextView) findViewById(R.id.vehicleid);
        tvType = (TextView) findViewById(R.id.typec);
        tvBName = (TextView) findViewById(R.id.bname);
        tvBContact = (TextView) findViewById(R.id.bcontact);
        tvBLocation = (TextView) findViewById(R.id.location);


        remarks = (EditText) findViewById(R.id.etremarkpcr);

        llthird = (LinearLayout) findViewById(R.id.thirdimage);
        llsecond = (LinearLayout) findViewById(R.id.alreadyidcapt);
        llnonsecond = (LinearLayout) findViewById(R.id.notidcapt);
        llfirst = (LinearLayout) findViewById(R.id.alreadypcrcapt);
        llnonfirst = (LinearLayout) findViewById(R.id.notpcrcapt);
        llnonthird = (LinearLayout) findViewById(R.id.alreadythirdcapt);
        llforth = (LinearLayout) findViewById(R.id.alreadytracapt);
        llnonforth = (LinearLayout) findViewById(R.id.nottracapt);
        llfifth = (LinearLayout) findViewById(R.id.alreadyoptcapt);
        llnonfifth = (LinearLayout) findViewById(R.id.notoptcapt);
        pcrtv = (TextView) findViewById(R.id.pcrimtv);
        prooftv = (TextView) findViewById(R.id.idtv);
        confirmtv = (TextView) findViewById(R.id.thirdtv);
        transporttv = (TextView) findViewById(R.id.transtv);
        optionaltv = (TextView) findViewById(R.id.opttv);

        pcrCamera = (Button) findViewById(R.id.btnpcrCamera);
        identityCamera = (Button) findViewById(R.id.btnidentityCamera);
        confirmCamera = (Button) findViewById(R.id.btnconfirmCamera);
        transportCamera = (Button) findViewById(R.id.btntransportCamera);
        optionalCamera = (Button) findViewById(R.id.btnoptionCamera);
        bProofs = (Button) findViewById(R.id.btnProofs);
        bClose = (Button) findViewById(R.id.btnClose);
        pcrCamera.setOnClickListener(this);
        identityCamera.setOnClickListener(this);
        confirmCamera.setOnClickListener(this);
        transportCamera.setOnClickListener(this);
        optionalCamera.setOnClickListener(this);
        bProofs.setOnClickListener(this);
        bClose.setOnClickListener(this);
        pcrImage = (PhotoView) findViewById(R.id.capturepcrImage);
        identityimage = (PhotoView) findViewById(R.id.captureidentityImage);
        confirmimage = (PhotoView) findViewById(R.id.captureconfirmImage);
        transportimage = (PhotoView) findViewById(R.id.capturetransportImage);
        optionalimage = (PhotoView) findViewById(R.id.captureoptionImage);
        if (savedInstanceState != null) {
            // The camera app may have outlived this screen; its photo is read from the same file.
            fileUri1 = savedInstanceState.getParcelable("fileUri1");
            fileUri2 = savedInstanceState.getParcelable("fileUri2");
            fileUri3 = savedInstanceState.getParcelable("fileUri3");
            fileUri4 = savedInstanceState.getParcelable("fileUri4");
            fileUri5 = savedInstanceState.getParcelable("fileUri5");
        }

        Intent intent = getIntent();
        // The extra keys must match what the launching screen puts; a missing extra leaves the
        // field null.
        callid = intent.getStringExtra("value");

        casetype = intent.getStringExtra("type");
        name = intent.getStringExtra("name");
        contact = intent.getStringExtra("contact");
        location = intent.getStringExtra("location");
        completed = intent.getStringExtra("completd");
        pcr = intent.getStringExtra("pcr");
        proof = intent.getStringExtra("proof");
        confirm = intent.getStringExtra("confirm");
        transport = intent.getStringExtra("transport");
        optional = intent.getStringExtra("optional");

        // Header labels show the incident details; the vehicle line comes from the saved
        // preference under Constants.UN, empty if never saved.
        tvCallid.setText("Incident Id :- " + callid);
        tvType.setText("Type :- " + casetype);
        tvVehicleId.setText("Vehicle Number :- "
                + sharedPreferences.getString(Constants.UN, ""));
        tvBName.setText("Name :- " + name);
        tvBContact.setText("Contact No. :- " + contact);
        tvBLocation.setText("Location :- " + location);


        // Pickup has no third document, so its whole section is hidden and confirm is never looked
        // at; the other two types show it and label it by type.
        if (casetype.equals("Pickup")) {
            llthird.setVisibility(View.GONE);
            pcrCamera.setText("Capture PCR");
            // For each slot, "0" shows the not-captured layout and hides the already-captured one,
            // and any other value does the reverse, so exactly one of the pair is visible.
            if (pcr.equals("0")) {
                llfirst.setVisibility(View.GONE);
                llnonfirst.setVisibility(View.VISIBLE);
            } else {
                llfirst.setVisibility(View.VISIBLE);
                llnonfirst.setVisibility(View.GONE);
                pcrtv.setText(" Captured PCR already !");
            }

            if (proof.equals("0")) {
                llsecond.setVisibility(View.GONE);
                llnonsecond.setVisibility(View.VISIBLE);
            } else {
                llsecond.setVisibility(View.VISIBLE);
                llnonsecond.setVisibility(View.GONE);
            }

            if (transport.equals("0")) {
                llforth.setVisibility(View.GONE);
                llnonforth.setVisibility(View.VISIBLE);
            } else {
                llforth.setVisibility(View.VISIBLE);
                llnonforth.setVisibility(View.GONE);
            }

            if (optional.equals("0")) {
                llfifth.setVisibility(View.GONE);
                llnonfifth.setVisibility(View.VISIBLE);
            } else {
                llfifth.setVisibility(View.VISIBLE);
                llnonfifth.setVisibility(View.GONE);
            }
        } else if (casetype.equals("Dropback")) {
            llthird.setVisibility(View.VISIBLE);
            pcrCamera.setText("Capture DBR");
            confirmCamera.setText("Discharge Letter");

            if (pcr.equals("0")) {
                llfirst.setVisibility(View.GONE);
                llnonfirst.setVisibility(View.VISIBLE);
            } else {
                llfirst.setVisibility(View.VISIBLE);
                llnonfirst.setVisibility(View.GONE);
                pcrtv.setText(" Captured DBR already !");
            }

            if (proof.equals("0")) {
                llsecond.setVisibility(View.GONE);
                llnonsecond.setVisibility(View.VISIBLE);
            } else {
                llsecond.setVisibility(View.VISIBLE);
                llnonsecond.setVisibility(View.GONE);
            }

            // The third slot pairs differently from the others: llthird holds the capture section
            // and llnonthird the already-captured layout, so "0" shows llthird.
            if (confirm.equals("0")) {
                llthird.setVisibility(View.VISIBLE);
                llnonthird.setVisibility(View.GONE);
            } else {
                llthird.setVisibility(View.GONE);
                llnonthird.setVisibility(View.VISIBLE);
            }

            if (transport.equals("0")) {
                llforth.setVisibility(View.GONE);
                llnonforth.setVisibility(View.VISIBLE);
            } else {
                llforth.setVisibility(View.VISIBLE);
                llnonforth.setVisibility(View.GONE);
            }

            if (optional.equals("0")) {
                llfifth.setVisibility(View.GONE);
                llnonfifth.setVisibility(View.VISIBLE);
            } else {
                llfifth.setVisibility(View.VISIBLE);
                llnonfifth.setVisibility(View.GONE);
            }

        } else if (casetype.equals("IFT")) {
            llthird.setVisibility(View.VISIBLE);
            pcrCamera.setText("Capture IFT");
            confirmCamera.setText("Refer Letter");
            if (pcr.equals("0")) {
                llfirst.setVisibility(View.GONE);
                llnonfirst.setVisibility(View.VISIBLE);
            } else {
                llfirst.setVisibility(View.VISIBLE);
                llnonfirst.setVisibility(View.GONE);
                pcrtv.setText(" Captured IFT already !");
            }

            if (proof.equals("0")) {
                llsecond.setVisibility(View.GONE);
                llnonsecond.setVisibility(View.VISIBLE);
            } else {
                llsecond.setVisibility(View.VISIBLE);
                llnonsecond.setVisibility(View.GONE);
            }

            if (confirm.equals("0")) {
                llthird.setVisibility(View.VISIBLE);
                llnonthird.setVisibility(View.GONE);
            } else {
                llthird.setVisibility(View.GONE);
                llnonthird.setVisibility(View.VISIBLE);
            }

            if (transport.equals("0")) {
                llforth.setVisibility(View.GONE);
                llnonforth.setVisibility(View.VISIBLE);
            } else {
                llforth.setVisibility(View.VISIBLE);
                llnonforth.setVisibility(View.GONE);
            }

            if (optional.equals("0")) {
                llfifth.setVisibility(View.GONE);
                llnonfifth.setVisibility(View.VISIBLE);
            } else {
                llfifth.setVisibility(View.VISIBLE);
                llnonfifth.setVisibility(View.GONE);
            }
        }

    }




    @Override
    public void onClick(View v) {
        // Camera buttons differ only in the request code they pass; the proofs and close buttons
        // end in submitIncidentDetails with completed "1" or "2".
        switch (v.getId()) {
            case R.id.btnpcrCamera:
                // Checking camera availability
                if (isDeviceSupportCamera() && isStoragePermissionGranted()) {
                    openCamera(CAMERA_REQUEST_CODE1);
                }
                break;
            case R.id.btnidentityCamera:
                // Checking camera availability
                if (isDeviceSupportCamera() && isStoragePermissionGranted()) {
                    openCamera(CAMERA_REQUEST_CODE2);
                }
                break;
            case R.id.btnconfirmCamera:
                // Checking camera availability
                if (isDeviceSupportCamera() && isStoragePermissionGranted()) {
                    openCamera(CAMERA_REQUEST_CODE3);
                }
                break;
            case R.id.btntransportCamera:
                // Checking camera availability
                if (isDeviceSupportCamera() && isStoragePermissionGranted()) {
                    openCamera(CAMERA_REQUEST_CODE4);
                }
                break;
            case R.id.btnoptionCamera:
                // Checking camera availability
                if (isDeviceSupportCamera() && isStoragePermissionGranted()) {
                    openCamera(CAMERA_REQUEST_CODE5);
                }
                break;
            case R.id.btnProofs:
                // validateImages only needs at least one non-empty encoded picture, and shows its
                // own error dialog otherwise; the network check comes after that.
                if (validateImages()) {
                    if (!RemoteServer.isNetworkAvailable(PCRDBRIFTActivity.this)) {
                        new AlertDialog.Builder(PCRDBRIFTActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Error")
                                .setMessage("Network is not available.Please check network and try again later.")
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        // The label word follows casetype; for an unknown type it stays empty and
                        // the dialog text reads without it.
                        String tmsg = "";
                        if (casetype.equals("Pickup"))
                            tmsg = "PCR";
                        else if (casetype.equals("Dropback"))
                            tmsg = "DBR";
                        else if (casetype.equals("IFT"))
                            tmsg = "IFT";
                        new AlertDialog.Builder(PCRDBRIFTActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Submitting " + tmsg + " Details")
                                .setMessage("Are you sure you want to submit " + tmsg + " related Details?")
                                .setNegativeButton("No", null)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "1" marks a submission of the pictures taken so far,
                                        // without closing the incident.
                                        submitIncidentDetails("1");
                                    }
                                })
                                .show();
                    }
                }
                break;

            case R.id.btnClose:
                // Closing checks the required flags that came with the intent, in order, and stops
                // at the first "0" with a toast; pictures taken in this session do not change
                // these flags.
                if (casetype.equals("Pickup")) {
                    if (pcr.equals("0")) {
                        Toast.makeText(PCRDBRIFTActivity.this, "PCR Picture is not Captured.Please take Picture." , Toast.LENGTH_LONG).show();
                    } else if (proof.equals("0")) {
                        Toast.makeText(PCRDBRIFTActivity.this, "Identity Proof Picture is not Captured.Please take Picture." , Toast.LENGTH_LONG).show();
                    } else {
                        // Transport and optional are not required. When either is still "0", the
                        // same close goes ahead after a confirmation that mentions the missing
                        // optional images.
                        if (!transport.equals("0") && !optional.equals("0")) {
                            new AlertDialog.Builder(PCRDBRIFTActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Closing " + casetype + " Details")
                                    .setMessage("Are you sure you want to close Incident - " + callid + " related Details?")
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // "2" is the completed value that closes the incident.
                                            submitIncidentDetails("2");
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(PCRDBRIFTActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Closing " + casetype + " Details")
                                    .setMessage("Are you sure you want to close Incident - " + callid + " related Details without optional Images?")
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitIncidentDetails("2");
                                        }
                                    })
                                    .show();
                        }
                    }
                } else if (casetype.equals("Dropback")) {
                    // Dropback also requires the third document, the discharge letter, before
                    // closing.
                    if (pcr.equals("0")) {
                        Toast.makeText(PCRDBRIFTActivity.this, "DBR Picture is not Captured.Please take Picture." , Toast.LENGTH_LONG).show();
                    } else if (proof.equals("0")) {
                        Toast.makeText(PCRDBRIFTActivity.this, "Identity Proof Picture is not Captured.Please take Picture." , Toast.LENGTH_LONG).show();
                    } else if (confirm.equals("0")) {
                        Toast.makeText(PCRDBRIFTActivity.this, "Discharge Letter Picture is not Captured.Please take Picture." , Toast.LENGTH_LONG).show();
                    } else {
                        if (!transport.equals("0") && !optional.equals("0")) {
                            new AlertDialog.Builder(PCRDBRIFTActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Closing " + casetype + " Details")
                                    .setMessage("Are you sure you want to close Incident - " + callid + " related Details?")
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitIncidentDetails("2");
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(PCRDBRIFTActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Closing " + casetype + " Details")
                                    .setMessage("Are you sure you want to close Incident - " + callid + " related Details without optional Images?")
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitIncidentDetails("2");
                                        }
                                    })
                                    .show();
                        }
                    }
                } else if (casetype.equals("IFT")) {
                    // IFT requires the refer letter as the third document before closing.
                    if (pcr.equals("0")) {
                        Toast.makeText(PCRDBRIFTActivity.this, "IFT Picture is not Captured.Please take Picture." , Toast.LENGTH_LONG).show();
                    } else if (proof.equals("0")) {
                        Toast.makeText(PCRDBRIFTActivity.this, "Identity Proof Picture is not Captured.Please take Picture." , Toast.LENGTH_LONG).show();
                    } else if (confirm.equals("0")) {
                        Toast.makeText(PCRDBRIFTActivity.this, "Refer Letter Picture is not Captured.Please take Picture." , Toast.LENGTH_LONG).show();
                    } else {
                        if (!transport.equals("0") && !optional.equals("0")) {
                            new AlertDialog.Builder(PCRDBRIFTActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Closing " + casetype + " Details")
                                    .setMessage("Are you sure you want to close Incident - " + callid + " related Details?")
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitIncidentDetails("2");
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(PCRDBRIFTActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Closing " + casetype + " Details")
                                    .setMessage("Are you sure you want to close Incident - " + callid + " related Details without optional Images?")
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitIncidentDetails("2");
                                        }
                                    })
                                    .show();
                        }
                    }
                }
                break;
        }
    }

    // Uploads the captured images for the incident
    private void submitIncidentDetails(final String isCompletedv) {
        // The dialog cannot be cancelled by back or by touch, so the screen stays blocked until
        // one of the two Volley callbacks dismisses it.
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(PCRDBRIFTActivity.this, "Submitting Incident Details",
                "Please wait...", false, false);
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.setCanceledOnTouchOutside(false);
        // The body is form-encoded from getParams. Both callbacks run on the main thread, which
        // lets them touch dialogs and toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RemoteServer.SAVE_INCIDENT_DETAILS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing before parsing makes sure the blocking dialog goes away on
                        // every path, including the error toasts below.
                        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject jsonObj = new JSONObject(response);
                                    // String.valueOf makes a numeric 0 and a string "0" both count
                                    // as success. A missing errorCode key throws JSONException and
                                    // ends in the "Server Error" toast.
                                    if (String.valueOf(jsonObj.get("errorCode")).equals("0")) {
                                        String msg = "";
                                        if (casetype.equals("Pickup"))
                                            msg = "PCR";
                                        else if (casetype.equals("Dropback"))
                                            msg = "DBR";
                                        else if (casetype.equals("IFT"))
                                            msg = "IFT";
                                        // After a successful upload the whole local picture folder
                                        // is deleted, including photos of other incidents stored
                                        // there.
                                        deleteRecursive(new File(Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_PICTURES), PCRDBRIFTActivity.IMAGE_DIRECTORY_NAME));
                                        // showAlert's OK button leaves this screen, so nothing
                                        // after a success depends on this activity staying open.
                                        showAlert("Incident Id :- " + callid, "You have submitted Incident " + msg + " related Details Successfully.");
                                    } else {
                                        // The server's own message is shown; if errorMessage is
                                        // absent, getString throws and the catch shows "Server
                                        // Error".
                                        Toast.makeText(PCRDBRIFTActivity.this, jsonObj.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(PCRDBRIFTActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(PCRDBRIFTActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PCRDBRIFTActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
                            loadingProgressDialog.dismiss();
                        }
                        error.printStackTrace();
                        Toast.makeText(PCRDBRIFTActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        Log.e("response Error", "onErrorResponse: " + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> postDataParams = new HashMap<String, String>();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PCRDBRIFTActivity.this);
                // Credentials come from the default preferences under Constants.uID and
                // Constants.PW; either missing gives an empty string.
                postDataParams.put("vehicleId", sharedPreferences.getString(Constants.uID, ""));
                postDataParams.put("passwrd", sharedPreferences.getString(Constants.PW, ""));
                postDataParams.put("incidentId", callid);
                postDataParams.put("type", casetype);
                postDataParams.put("remarks", remarks.getText().toString());
                postDataParams.put("submittedtime", RemoteServer.getDateTime());
                // All five image keys are always sent; slots without a picture carry an empty
                // string.
                postDataParams.put("pcrImage", bsIm1);
                postDataParams.put("proofImage", bsIm2);
                postDataParams.put("confirmImage", bsIm3);
                postDataParams.put("transportImage", bsIm4);
                postDataParams.put("optionalImage", bsIm5);
                // "1" from the proofs button or "2" from the close button.
                postDataParams.put("completed", isCompletedv);
                // Fields from intents can be null, for example callid; checkParams turns such
                // values into empty strings before encoding.
                return checkParams(postDataParams);
            }
        };
        // A 60 s socket timeout leaves time for a body carrying up to five encoded images;
        // Volley's default retry count and backoff multiplier apply after that.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs on the app-wide queue under the tag "string_req".
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    /**
     * Replaces every null value with "" in place and returns the same map, so each key is sent
     * with some value.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                // put on a key that is already present only replaces its value without changing
                // the map's structure, so the iterator stays valid and no
                // ConcurrentModificationException occurs.
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Depth-first delete: children go first because File.delete removes a directory only when it
     * is empty. A missing path simply makes delete return false.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Reports the slot-1 flag and shows a toast naming the type-specific picture when it is false.
     */
    private boolean isPCRImageCaptured() {
        boolean image_captured1 = false;
        if (imageTaken1) {
            image_captured1 = true;
        } else {
            String msg = "";
            if (casetype.equals("Pickup"))
                msg = "PCR";
            else if (casetype.equals("Dropback"))
                msg = "DBR";
            else if (casetype.equals("IFT"))
                msg = "IFT";
            Toast.makeText(PCRDBRIFTActivity.this, msg + " Picture is not Captured. Please take Picture." , Toast.LENGTH_LONG).show();
        }
        return image_captured1;
    }

    /**
     * Same check as isPCRImageCaptured, for the identity proof in slot 2.
     */
    private boolean isIdentityImageCaptured() {
        boolean image_captured2 = false;
        if (imageTaken2) {
            image_captured2 = true;
        } else {
            Toast.makeText(PCRDBRIFTActivity.this,"Identity Proof Picture is not Captured. Please take Picture." , Toast.LENGTH_LONG).show();
        }
        return image_captured2;
    }

    /**
     * Checks slot 3. The label depends on the passed type, and for Pickup it stays empty.
     */
    private boolean isConfirmImageCaptured(String type) {
        boolean image_captured3 = false;
        if (imageTaken3) {
            image_captured3 = true;
        } else {
            String typemessage = "";
            if (type.equals("Dropback"))
                typemessage = "Discharge Letter";
            else if (type.equals("IFT"))
                typemessage = "Refer Letter";
            Toast.makeText(PCRDBRIFTActivity.this, typemessage + " Picture is not Captured. Please take Picture." , Toast.LENGTH_LONG).show();
        }
        return image_captured3;
    }

    /**
     * Returns true when at least one of the five encoded strings is non-empty. A picture whose
     * encoding failed leaves its string empty and so counts as missing here.
     */
    public boolean validateImages() {
        boolean valid = true;
        if (TextUtils.isEmpty(bsIm1) && TextUtils.isEmpty(bsIm2)
                && TextUtils.isEmpty(bsIm3) && TextUtils.isEmpty(bsIm4) &&
                TextUtils.isEmpty(bsIm5)) {
            valid = false;
            new AlertDialog.Builder(PCRDBRIFTActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Error")
                    .setMessage("No Picture is Captured to Submit !!")
                    .setPositiveButton("OK", null)
                    .show();
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Requirements follow the completed extra: "0" needs the identity proof; "1" needs slot 1 for
     * every known type plus slot 3 for Dropback and IFT; any other value or type passes. For
     * example, completed "1" with a Dropback that has slot 1 taken but not slot 3 shows a toast
     * and then the discharge letter dialog, and returns false.
     */
    public boolean validateImages1() {
        boolean result = false;
        if (completed.equals("0")) {
            if (!isIdentityImageCaptured()) {
                new AlertDialog.Builder(PCRDBRIFTActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Error")
                        .setMessage("Identity Proof Picture is not Captured. Please take Picture.")
                        .setPositiveButton("OK", null)
                        .show();
            } else {
                result = true;
            }
        } else if (completed.equals("1")) {
            if (casetype.equals("Pickup")) {
                if (!isPCRImageCaptured()) {
                    new AlertDialog.Builder(PCRDBRIFTActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Error")
                            .setMessage("PCR Picture is not Captured. Please take Picture.")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    result = true;
                }
            } else if (casetype.equals("Dropback")) {
                if (!isPCRImageCaptured()) {
                    new AlertDialog.Builder(PCRDBRIFTActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Error")
                            .setMessage("DBR Picture is not Captured. Please take Picture.")
                            .setPositiveButton("OK", null)
                            .show();
                } else if (!isConfirmImageCaptured(casetype)) {
                    new AlertDialog.Builder(PCRDBRIFTActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Error")
                            .setMessage("Discharge Letter Picture is not Captured. Please take Picture.")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    result = true;
                }
            } else if (casetype.equals("IFT")) {
                if (!isPCRImageCaptured()) {
                    new AlertDialog.Builder(PCRDBRIFTActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Error")
                            .setMessage("IFT Picture is not Captured. Please take Picture.")
                            .setPositiveButton("OK", null)
                            .show();
                } else if (!isConfirmImageCaptured(casetype)) {
                    new AlertDialog.Builder(PCRDBRIFTActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Error")
                            .setMessage("Refer Letter Picture is not Captured. Please take Picture.")
                            .setPositiveButton("OK", null)
                            .show();
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }


    /**
     * Checking device has camera hardware or not
     */
    private boolean isDeviceSupportCamera() {
        boolean device_has_camera = false;
        // Checks only the system feature flag for a camera; no camera is opened here.
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            device_has_camera = true;
        } else {
            // no camera on this device
            Toast.makeText(PCRDBRIFTActivity.this,
                    "Sorry! Your device doesn't support camera", Toast.LENGTH_LONG)
                    .show();
        }
        return device_has_camera;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the five file Uris are saved. They are needed because the camera app may cause this
        // activity to be recreated before onActivityResult arrives.
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri1", fileUri1);
        outState.putParcelable("fileUri2", fileUri2);
        outState.putParcelable("fileUri3", fileUri3);
        outState.putParcelable("fileUri4", fileUri4);
        outState.putParcelable("fileUri5", fileUri5);
    }

    /*
    * Capturing Camera Image will launch camera app request image capture
    */
    private void openCamera(int image) {
        // The path depends only on casetype, the slot and callid, so taking a slot again
        // overwrites its earlier file.
        Uri fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, image, callid);
        // A null Uri means the picture folder could not be created or the built name fell outside
        // it; nothing is launched then.
        if (fileUri == null) {
            Toast.makeText(PCRDBRIFTActivity.this,
                    "Sorry! The picture could not be saved on this device", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (image == CAMERA_REQUEST_CODE1) {
            // Clearing the flag first means a cancelled or failed capture leaves the slot marked
            // as not taken.
            imageTaken1 = false;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // start the image capture Intent
            fileUri1 = fileUri;
            // With EXTRA_OUTPUT the camera app writes the full picture to this file and returns no
            // image data, so the result handler reads the file rather than the intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri1);
            // The request code comes back in onActivityResult and selects which slot gets the
            // picture.
            startActivityForResult(intent, CAMERA_REQUEST_CODE1);
        } else if (image == CAMERA_REQUEST_CODE2) {
            imageTaken2 = false;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // start the image capture Intent
            fileUri2 = fileUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri2);
            startActivityForResult(intent, CAMERA_REQUEST_CODE2);
        } else if (image == CAMERA_REQUEST_CODE3) {
            imageTaken3 = false;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // start the image capture Intent
            fileUri3 = fileUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri3);
            startActivityForResult(intent, CAMERA_REQUEST_CODE3);
        } else if (image == CAMERA_REQUEST_CODE4) {
            imageTaken4 = false;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // start the image capture Intent
            fileUri4 = fileUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri4);
            startActivityForResult(intent, CAMERA_REQUEST_CODE4);
        } else if (image == CAMERA_REQUEST_CODE5) {
            imageTaken5 = false;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // start the image capture Intent
            fileUri5 = fileUri;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri5);
            startActivityForResult(intent, CAMERA_REQUEST_CODE5);
        }

    }

    /**
     * Receiving activity result method will be called after closing the camera
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each slot is handled on its own; a cancelled capture gives a result code other than
        // RESULT_OK and leaves the slot untouched.
        if (requestCode == CAMERA_REQUEST_CODE1) {
            // if the result is capturing Image
            if (resultCode == RESULT_OK) {
                try {
                    // The check word must match the name part that getOutputMediaFile gave slot 1
                    // for the same casetype.
                    String msg = "";
                    if (casetype.equals("Pickup"))
                        msg = "PCR";
                    else if (casetype.equals("Dropback"))
                        msg = "DBR";
                    else if (casetype.equals("IFT"))
                        msg = "IFT";
                    // For example, callid "123" with casetype "Dropback" gives a Uri ending in
                    // "123_DBR.jpg", which contains "DBR". For an unknown type the word is empty,
                    // and every string contains "".
                    if (fileUri1.toString().contains(msg)) {
                        // Loading through the content resolver throws IOException when the file is
                        // missing or unreadable, which skips the rest of this slot before the flag
                        // is set.
                        bp1 = MediaStore.Images.Media
                                .getBitmap(getContentResolver(), fileUri1);
                        pcrImage.setVisibility(View.VISIBLE);
                        imageTaken1 = true;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The decoder rounds the sample size down to a power of two, so 7 acts as
                        // 4: a 4000×3000 photo decodes to 1000×750, one sixteenth of the pixels.
                        options.inSampleSize = 7;
                        bp1 = BitmapFactory
                                .decodeFile(fileUri1.getPath(), options);
                        // The preview shows the downsampled copy that gets uploaded, so the
                        // full-resolution pictures are not all kept in memory.
                        pcrImage.setImageBitmap(bp1);
                        // If decodeFile returned null, getStringImage gives "", so the slot counts
                        // as empty in validateImages.
                        bsIm1 = getStringImage(bp1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Slots 2, 4 and 5 have fixed name parts, so their checks do not depend on casetype.
        try {
            if (requestCode == CAMERA_REQUEST_CODE2 && resultCode == RESULT_OK) {
                // "Identity" matches the "IdentityProof" part of the slot-2 file name.
                if (fileUri2.toString().contains("Identity")) {
                    bp2 = MediaStore.Images.Media
                            .getBitmap(getContentResolver(), fileUri2);
                    identityimage.setVisibility(View.VISIBLE);
                    imageTaken2 = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 7;
                    bp2 = BitmapFactory
                            .decodeFile(fileUri2.getPath(), options);
                    identityimage.setImageBitmap(bp2);
                    bsIm2 = getStringImage(bp2);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (requestCode == CAMERA_REQUEST_CODE3) {
            // if the result is capturing Image
            if (resultCode == RESULT_OK) {
                try {
                    String msg = "";
                    // Only Dropback and IFT name slot 3; with any other type the word is empty and
                    // the check passes for any Uri.
                    if (casetype.equals("Dropback"))
                        msg = "Discharge";
                    else if (casetype.equals("IFT"))
                        msg = "Refer";
                    if (fileUri3.toString().contains(msg)) {
                        bp3 = MediaStore.Images.Media
                                .getBitmap(getContentResolver(), fileUri3);
                        confirmimage.setVisibility(View.VISIBLE);
                        imageTaken3 = true;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 7;
                        bp3 = BitmapFactory
                                .decodeFile(fileUri3.getPath(), options);
                        confirmimage.setImageBitmap(bp3);
                        bsIm3 = getStringImage(bp3);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (requestCode == CAMERA_REQUEST_CODE4 && resultCode == RESULT_OK) {
                // "Transport" is exactly the slot-4 name part.
                if (fileUri4.toString().contains("Transport")) {
                    bp4 = MediaStore.Images.Media
                            .getBitmap(getContentResolver(), fileUri4);
                    transportimage.setVisibility(View.VISIBLE);
                    imageTaken4 = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 7;
                    bp4 = BitmapFactory
                            .decodeFile(fileUri4.getPath(), options);
                    transportimage.setImageBitmap(bp4);
                    bsIm4 = getStringImage(bp4);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (requestCode == CAMERA_REQUEST_CODE5 && resultCode == RESULT_OK) {
                // "Optional" is exactly the slot-5 name part.
                if (fileUri5.toString().contains("Optional")) {
                    bp5 = MediaStore.Images.Media
                            .getBitmap(getContentResolver(), fileUri5);
                    optionalimage.setVisibility(View.VISIBLE);
                    imageTaken5 = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 7;
                    bp5 = BitmapFactory
                            .decodeFile(fileUri5.getPath(), options);
                    optionalimage.setImageBitmap(bp5);
                    bsIm5 = getStringImage(bp5);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    public Uri getOutputMediaFileUri(int type, int image, String callid) {
        File mediaFile = getOutputMediaFile(type, image, callid);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }



    /**
     * Runtime permission applies only from API 23 on. Returns true when writing to external
     * storage is already allowed; otherwise it starts the request and returns false.
     */
    public boolean isStoragePermissionGranted() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");
                flag = true;
            } else {
                Log.v("Permission", "Permission is revoked");
                // Request code 1 comes back in onRequestPermissionsResult. It is separate from the
                // activity-result codes even though CAMERA_REQUEST_CODE1 is also 1.
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                flag = false;
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission", "Permission is granted");
            flag = true;
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leads to a new request while Android still shows the prompt, that is until the
        // user picks "don't ask again". An interrupted request has no results.
        if (requestCode == 1 && grantResults.length > 0) {
            // Only the first permission is looked at, because exactly one is requested.
            Log.v("Permission", "Permission: " + permissions[0] + "was " + grantResults[0]);
            // ask again while the permission is not granted
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale(permissions[0])) {
                isStoragePermissionGranted();
            }
        }
    }

    /*
   * Creating file to store image
   */
    private static File getOutputMediaFile(int type, int image, String callid) {
        // Returns null when the folder cannot be created, when the type is not MEDIA_TYPE_IMAGE,
        // or when the built name would not land directly inside the folder.
        File mediaFile = null;
        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                PCRDBRIFTActivity.IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            String strImage = "";
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());


            // The name part marks the slot, and onActivityResult later searches for it in the Uri.
            // Slot 3 under Pickup and any unknown type leave it empty.
            if (image == CAMERA_REQUEST_CODE1) {
                if (casetype.equals("Pickup"))
                    strImage = "PCR";
                else if (casetype.equals("Dropback"))
                    strImage = "DBR";
                else if (casetype.equals("IFT"))
                    strImage = "IFT";
            } else if (image == CAMERA_REQUEST_CODE2) {
                strImage = "IdentityProof";
            } else if (image == CAMERA_REQUEST_CODE3) {
                if (casetype.equals("Dropback"))
                    strImage = "DischargeLetter";
                else if (casetype.equals("IFT"))
                    strImage = "ReferLetter";
            } else if (image == CAMERA_REQUEST_CODE4) {
                strImage = "Transport";
            } else if (image == CAMERA_REQUEST_CODE5) {
                strImage = "Optional";
            }
            if (type == MEDIA_TYPE_IMAGE) {
                // For example, callid "123" on slot 2 gives "<Pictures>/pcr
                // images/123_IdentityProof.jpg".
                File candidate = new File(mediaStorageDir.getPath() + File.separator
                        + callid + "_" + strImage + ".jpg");
                // callid comes from the intent, so separators or ".." in it could move the path
                // out of the folder; requiring that the canonical parent equals the folder keeps
                // every file directly inside it.
                if (isDirectChildOf(candidate, mediaStorageDir)) {
                    mediaFile = candidate;
                } else {
                    Log.d(IMAGE_DIRECTORY_NAME, "Invalid image file name for incident " + callid);
                }
            }
        } else {
            Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                    + IMAGE_DIRECTORY_NAME + " directory");
        }

        return mediaFile;
    }

    /**
     * Both sides are made canonical, which resolves "..", "." and symbolic links, before the
     * parents are compared. A file with no parent, or any I/O error, counts as not inside the
     * folder.
     */
    private static boolean isDirectChildOf(File file, File directory) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(directory.getCanonicalFile());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Compresses the bitmap and returns its Base64 text. A null bitmap throws
     * NullPointerException, which is caught, so the result is "" rather than a crash.
     */
    public static String getStringImage(Bitmap bmp) {
        String encodedImage = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect and the size depends only on
            // the decoded pixels.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into the output, so the server must accept
            // wrapped Base64.
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodedImage;
    }

    /**
     * Shows the first text as the dialog message and the second in large red centred type below
     * it. The only way out is OK, which leaves this screen.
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
        text.setTextSize(20);
        diagLayout.addView(text);

        alert.setView(diagLayout);
        // Neither back nor an outside touch can close the dialog, so the user always passes
        // through the OK handler.
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Opens IncidentActivity and finishes this one, so back does not return to the
                // submitted incident.
                Intent intent = new Intent(PCRDBRIFTActivity.this, IncidentActivity.class);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}

/*
 * Runs a fuel entry form for one vehicle: it loads the vehicle's districts, past entries and
 * allowed ranges from the server, lets the user fill in odometer, pilot, bunk, quantity, price and
 * a bill photo, checks them and posts the entry. getandsetAllValues runs on create and caches the
 * odometer, price and tank limits in SharedPreferences, where the validate methods read them back.
 * getBunknamesInDistrict and getPilotName fill the bunk suggestions and the pilot name as the user
 * moves between fields. The bill photo is written by the camera app to a file, shown at full size,
 * and kept as a downsampled Base64 PNG in bsIm for the upload. Submitting runs the validators in
 * order, compares the entry time with RemoteServer.getDateTime(), asks for confirmation and posts,
 * and a successful post clears the cached limits.
 */
package com.nordaren.wbambaesthetic.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.chrisbanes.photoview.PhotoView;
import com.nordaren.wbambaesthetic.AppController;
import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.adapters.FuelEntryAdapter;
import com.nordaren.wbambaesthetic.data.Constants;
import com.nordaren.wbambaesthetic.model.Bunk;
import com.nordaren.wbambaesthetic.model.District;
import com.nordaren.wbambaesthetic.model.FuelEntry;
import com.nordaren.wbambaesthetic.util.DeviceIdUtil;
import com.nordaren.wbambaesthetic.util.RemoteServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class FuelEntryActivity extends BaseActivity implements View.OnFocusChangeListener,View.OnClickListener  {
	private static final String TAG = FuelEntryActivity.class.getSimpleName();
	private TextView vehicleNo;
	/**
	 * Static so that the static DatePickerFragment and TimePickerFragment can write the picked
	 * date and time into it without a reference to the activity.
	 */
	private static EditText fuelEntryDateTime;
	private EditText previousOdometer;
	private EditText pilotId;
	private EditText pilotName;
	private EditText petroCardNo;
	private EditText quantity ;
	private EditText unitPrice;
	private EditText amount;
	private EditText remarks;
	private RadioButton rbCash;
	private RadioButton rbCard;
	private RadioButton rbYes;
	private RadioButton rbNo;
	private EditText billNo;
	private Button btnCaptureBill;
	private Button btnFuelEntrySubmit;
	private Button btnLastFuelEntry;
	private PhotoView billImage;
	private Uri fileUri; // file url to store image
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final String IMAGE_DIRECTORY_NAME = "fuel entry images";
	static String dattim="";
	private AutoCompleteTextView district,bunk;
	/**
	 * districtId and bunkId are rebuilt in the same order as the names given to the district and
	 * bunk adapters, so position i in an adapter and position i here refer to the same entry.
	 */
	private ArrayList<String> districtId = new ArrayList<String>();
	private ArrayList<String> bunkId = new ArrayList<String>();
	SharedPreferences sharedPreferences;
	List<District> districtlist = new ArrayList<>();
	List<Bunk> bunklist=new ArrayList<>();
	/**
	 * Set to null when the server sends the literal "null" for pastentries, otherwise filled in
	 * server order; the history button handles both the null and the empty case.
	 */
	List<FuelEntry> mFuelEntries = new ArrayList<>();
	AlertDialog.Builder alertDialog;
	private RadioGroup rgPaymentMode;
	private RadioGroup rgCardSwipe;
	/**
	 * Base64 text of the downsampled bill photo, sent as encodedImage; it stays null until a
	 * capture has been decoded, and checkParams turns that null into "".
	 */
	private String bsIm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuelentry);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		vehicleNo = (TextView) findViewById(R.id.vehicleNumber);
		fuelEntryDateTime = (EditText) findViewById(R.id.cfeDateTime);
		previousOdometer = (EditText) findViewById(R.id.prevodo);
		pilotId = (EditText) findViewById(R.id.fepilotid);
		pilotName = (EditText) findViewById(R.id.fepilotname);
		petroCardNo = (EditText) findViewById(R.id.petrocardno);
		quantity = (EditText) findViewById(R.id.cfeQuantity);
		// Both fields start at "0" so the amount step in onFocusChange has a number to parse
		// before the user types anything.
		quantity.setText("0");
		unitPrice = (EditText) findViewById(R.id.cfeUnitPrice);
		unitPrice.setText("0");
		amount = (EditText) findViewById(R.id.cfeAmount);
		remarks = (EditText) findViewById(R.id.cfeRemarks);
		billNo = (EditText) findViewById(R.id.billNo);
		// Quantity and unit price accept up to 10 integer digits and 4 decimals; amount, set
		// further down, accepts 2 decimals to match the "%.2f" text it is given.
		quantity.setFilters(new InputFilter[]{ new DecimalDigitsInputFilter(10,4) });
		unitPrice.setFilters(new InputFilter[]{ new DecimalDigitsInputFilter(10,4) });
		district = (AutoCompleteTextView) findViewById(R.id.feDistrict);
		bunk = (AutoCompleteTextView) findViewById(R.id.febunkname);
		if (savedInstanceState != null) {
			// The camera app may have outlived this screen; its photo is read from the same file.
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		// The fetch is asynchronous, so the listeners below are in place long before its response
		// fills the district list, the date field and the cached limits.
		getandsetAllValues();
		district.setOnFocusChangeListener(this);
		bunk.setOnClickListener(this);
		amount.setFilters(new InputFilter[]{ new DecimalDigitsInputFilter(10,2) });
		pilotId.setOnFocusChangeListener(this);
		fuelEntryDateTime.setOnClickListener(this);
		fuelEntryDateTime.setOnFocusChangeListener(this);
		quantity.setOnFocusChangeListener(this);
		unitPrice.setOnFocusChangeListener(this);
		// The date field cannot be typed into, selected or focused; the only way to change it is
		// the click listener, which opens the pickers.
		fuelEntryDateTime.setInputType(InputType.TYPE_NULL);
		fuelEntryDateTime.setLongClickable(false);
		fuelEntryDateTime.setTextIsSelectable(false);
		fuelEntryDateTime.setCursorVisible(false);
		fuelEntryDateTime.setFocusable(false);
		// Returning false from onCreateActionMode keeps the copy and paste bar from ever appearing
		// on the date field.
		fuelEntryDateTime.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			public void onDestroyActionMode(ActionMode mode) {
			}
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
		rgPaymentMode = (RadioGroup)findViewById(R.id.rgpaymode);
		rgCardSwipe = (RadioGroup)findViewById(R.id.rgcardswipe);
		rbCash = (RadioButton)findViewById(R.id.radioCash);
		rbCard = (RadioButton)findViewById(R.id.radioCard);
		rbYes = (RadioButton)findViewById(R.id.radioYes);
		rbNo = (RadioButton)findViewById(R.id.radioNo);
		btnCaptureBill = (Button)findViewById(R.id.btnbillCamera);
		btnFuelEntrySubmit = (Button)findViewById(R.id.btnFuelEntry);
		btnLastFuelEntry = (Button)findViewById(R.id.btnLast3FuelEntry);
		btnLastFuelEntry.setOnClickListener(this);
		billImage = (PhotoView)findViewById(R.id.capturebillImage);
		btnCaptureBill.setOnClickListener(this);
		btnFuelEntrySubmit.setOnClickListener(this);
		// Asks for storage permission as soon as the screen opens; the result is ignored here and
		// checked again when the camera button is pressed.
		isStoragePermissionGranted();
		district.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// A new district invalidates the chosen bunk, so the text is cleared before that
				// district's bunks are requested.
				bunk.setText("");
				getBunknamesInDistrict();
			}
		});
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}
	/**
	 * When this returns false the user sees this toast together with the error dialog that the
	 * submit branch in onClick opens.
	 */
	private boolean isBillImageCaptured() {
		boolean image_captured = false;
		if(imageTaken) {
			image_captured = true;
		}else {
			Toast.makeText(this, "Bill Picture is not Captured. Please take Picture.", Toast.LENGTH_LONG).show();
		}
		return  image_captured;
	}
	private boolean isDeviceSupportCamera() {
		boolean device_has_camera = false;
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			device_has_camera = true;
		}else {
			Toast.makeText(this, "Sorry! Your device doesn't support camera",Toast.LENGTH_LONG).show();
		}
		return device_has_camera;
	}
	/**
	 * Becomes true only after a capture has been decoded in onActivityResult; openCamera resets
	 * it, so a cancelled retake counts as no picture.
	 */
	private boolean imageTaken;
	private void openCamera() {
		imageTaken=false;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The target file is created before the camera starts; when no file can be made, the
		// camera is never opened.
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		if (fileUri == null) {
			Toast.makeText(this, "Sorry! The picture could not be saved on this device",Toast.LENGTH_LONG).show();
			return;
		}
		// With EXTRA_OUTPUT the camera app writes the full image into fileUri instead of returning
		// it in the result intent, which is why onActivityResult reads the file and ignores data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}
	private Bitmap bp;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				try {
					// The full-resolution image is shown in the zoomable view, and imageTaken is
					// only set once this load has succeeded.
					bp = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
					billImage.setVisibility(View.VISIBLE);
					billImage.setImageBitmap(bp);
					imageTaken=true;
					// A second, downsampled decode of the same file with inSampleSize 7 is what
					// gets encoded, so the upload is much smaller than the picture on screen.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 7;
					bp = BitmapFactory.decodeFile(fileUri.getPath(),
							options);
					bsIm= getStringImage(bp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Compresses the bitmap to PNG and Base64-encodes it; any exception, including a null bitmap,
	 * is logged and "" is returned.
	 */
	public static String getStringImage(Bitmap bmp){
		String encodedImage = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT also inserts
			// line breaks into the encoded text.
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
	public Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	public static final int MEDIA_TYPE_IMAGE = 1;
	public  boolean isStoragePermissionGranted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				java.lang.reflect.Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace(); }
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				Log.v("Permission","Permission is granted");
				return true;
			} else {
				Log.v("Permission","Permission is revoked");
				// The request runs asynchronously with request code 1, which
				// onRequestPermissionsResult matches; this call still returns false, so the user
				// has to press the camera button again after granting.
				requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				return false;
			}
		}
		else { //permission is automatically granted on sdk<23 upon installation
			Log.v("Permission","Permission is granted");
			return true;
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1 && grantResults.length > 0) {
			Log.v("Permission","Permission: "+permissions[0]+ "was "+grantResults[0]);
			// A denial triggers another permission request while Android still shows the prompt,
			// that is until the user picks "don't ask again". An interrupted request has no results.
			if(grantResults[0] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[0])) {
				isStoragePermissionGranted();
			}
		}
	}
	/**
	 * Builds a path under the public Pictures folder, in the "fuel entry images" subfolder, of the
	 * form IMG_Bill_<yyyyMMdd_HHmmss>.jpg; it returns null when the folder cannot be created or
	 * the type is not MEDIA_TYPE_IMAGE.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaFile = null;
		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
						+ IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}
		// The timestamp has a resolution of one second, so two captures within the same second are
		// given the same file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		String strImage="";
		if (type == MEDIA_TYPE_IMAGE) {
			strImage="Bill";
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_"+ strImage+"_" + timeStamp + ".jpg");
		}
		return mediaFile;
	}
	/**
	 * Loads the district list, past entries and the vehicle's limits for the vehicle number stored
	 * under Constants.UN. The limits are cached in SharedPreferences, where the validate methods
	 * read them.
	 */
	public void getandsetAllValues(){
		// The dialog cannot be cancelled, so every branch of the response and error handlers has
		// to dismiss it.
		final ProgressDialog loadingProgressDialog = ProgressDialog.show(FuelEntryActivity.this, "Fetching Fuel Entry Details", "Please wait...", false, false);
		loadingProgressDialog.setCancelable(false);
		loadingProgressDialog.setCanceledOnTouchOutside(false);
		String tag_json_obj = "json_obj_req";
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The vehicle number is read from preferences, trimmed and sent as a query parameter; if
		// nothing is stored, an empty number is sent.
		final String vehiclenum = sharedPreferences.getString(Constants.UN,"").trim();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				RemoteServer.GET_FUEL_URL+"?vehicleNumber="+vehiclenum, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, response.toString());
						try {
							if(response.getString("Status").equals("1")){
								// JSONObject.get throws for a missing key rather than returning
								// null, so a response without Districts ends in the JSONException
								// handler and its alert.
								if(response.get("Districts") != null){
									JSONArray array = new JSONArray(response.getJSONArray("Districts").toString());
									for(int i=0;i<array.length();i++){
										JSONObject obj = array.getJSONObject(i);
										District a = new District();
										a.setDistrictid(obj.optString("districtid").trim());
										a.setDistrictname(obj.optString("districtname").trim());
										districtlist.add(a);
									}
								}
								if(response.get("pastentries") != null){
									// The server marks "no history" with a JSON null, which
									// toString renders as "null"; mFuelEntries is then set to null
									// rather than left empty.
									if(response.get("pastentries").toString().equals("null")){
										mFuelEntries = null;
									}else {
										JSONArray array = new JSONArray(response.getJSONArray("pastentries").toString());
										for(int i=0;i<array.length();i++){
											JSONObject obj = array.getJSONObject(i);
											FuelEntry a = new FuelEntry();
											a.setKmpl(obj.optString("kmpl").trim());
											a.setFuelentryid(obj.optString("fuelentryid").trim());
											a.setEntrydate(obj.optString("entrydate").trim());
											a.setOdo(obj.optString("odo").trim());
											a.setPaymode(obj.optString("paymode").trim());
											a.setBunk(obj.optString("bunk").trim());
											a.setQty(obj.optString("Qty").trim());
											a.setPrice(obj.optString("price").trim());
											a.setAmount(obj.optString("amount").trim());
											mFuelEntries.add(a);
										}
									}
								}
								ArrayList<String> arrayData = new ArrayList<String>();
								districtId.clear();
								if(districtlist != null){
									for (District at : districtlist) {
										arrayData.add(at.getDistrictname());
										districtId.add(at.getDistrictid());
									}
									ArrayAdapter adapter = new ArrayAdapter(FuelEntryActivity.this, R.layout.spinner_textview,arrayData);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									district.setAdapter(adapter);
									district.setThreshold(1);
									district.setTextColor(Color.RED);
								}
								// These cached values are what validateOdometerReading,
								// validateQuantity and validateUnitPrice parse later;
								// submitFuelEntryDetails overwrites them with "" after a
								// successful post.
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString(
										Constants.FINAL_CURRENT_TIME,
										response.getString("current_time"));
								editor.putString(
										Constants.MIN_ODO,
										response.getString("minodo"));
								editor.putString(
										Constants.MAX_ODO,
										response.getString("maxodo"));
								editor.putString(
										Constants.FUEL_VEHICLE_ID,
										response.getString("vehicleid"));
								editor.putString(
										Constants.BUNK_NAME,
										response.getString("bunkname"));
								editor.putString(
										Constants.PETRO_CARD_NO,
										response.getString("petrocardnum"));
								editor.putString(
										Constants.TANK_CAPACITY,
										response.getString("tankcapacity"));
								editor.putString(
										Constants.PREVIOUS_ODO,
										response.getString("previousodo"));
								editor.putString(
										Constants.MIN_PRICE,
										response.getString("minprice"));
								editor.putString(
										Constants.MAX_PRICE,
										response.getString("maxprice"));
								editor.apply();
								String vehicleDistrictId = response.getString("vehicleDistrict");
								vehicleNo.setText("Vehicle Number :- " + vehiclenum);
								fuelEntryDateTime.setText(response.getString("current_time"));
								petroCardNo.setText(response.getString("petrocardnum"));
								// Preselects the vehicle's own district and requests its bunks.
								// The bunk text is set right away, but getBunkIndex only
								// recognises it once the bunk response has refilled bunklist.
								if(districtlist != null){
									for(District at : districtlist){
										if(at.getDistrictid().equals(vehicleDistrictId)){
											district.setText(at.getDistrictname().trim());
											getBunknamesInDistrict();
											bunk.setText(response.getString("bunkname"));
											bunk.setTextColor(Color.RED);
											break;
										}
									}

								}
								loadingProgressDialog.dismiss();
							}else if(response.getString("Status").equals("2")){
								loadingProgressDialog.dismiss();
								showAlert("Vehicle Not Found", "Please Contact Acme Fleet IT Team.");
							}else if(response.getString("Message").contains("Exception")){
								loadingProgressDialog.dismiss();
								showAlert(response.getString("Message"), "Please Contact Acme Fleet IT Team.");
							}else{
								loadingProgressDialog.dismiss();
								showAlert("Server Error!", "Please Contact Acme Fleet IT Team.");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingProgressDialog.dismiss();
							showAlert(e.getMessage(), "Please Contact Acme Fleet IT Team.");
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// hide the progress dialog
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				loadingProgressDialog.dismiss();
				showAlert(error.getMessage(), "Please Contact Acme Fleet IT Team.");
			}
		});
		AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
	}
	/**
	 * Returns the position of the first district whose name equals itemName exactly (case and
	 * spaces count), or -1; the same position indexes districtlist in getParams.
	 */
	public int getIndex(String itemName){
		for(int i = 0; i < districtlist.size(); i++) {
			District d = districtlist.get(i);
			if (itemName.equals(d.getDistrictname())) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Same lookup over bunklist; -1 also results while the bunk list is still empty because its
	 * request has not returned.
	 */
	public int getBunkIndex(String itemName){
		for(int i = 0; i < bunklist.size(); i++) {
			Bunk d = bunklist.get(i);
			if (itemName.equals(d.getBunkName())) {
				return i;
			}
		}
		return -1;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// This fires on both gaining and losing focus. The bunk reload and the amount calculation
		// therefore run on entry and on exit; the pilot lookup runs on exit, once an id is typed.
		switch (v.getId()){
		case R.id.cfeDateTime:
			fuelEntryDateTime.setText(dattim);
			break;
		case R.id.fepilotid:
			if (!hasFocus && !isEmpty(pilotId)) {
				getPilotName(pilotId.getText().toString().trim());
			}
			break;
		case R.id.feDistrict:
			bunk.setText("");
			getBunknamesInDistrict();
			break;
		case R.id.cfeQuantity:
			// Double.valueOf throws on empty text or a lone ".". Quantity and unit price start as
			// "0", and a field left that way empties the amount.
			try {
				double q1 = Double.valueOf(quantity.getText().toString().trim());
				double up1 = Double.valueOf(unitPrice.getText().toString().trim());
				double a1 = q1*up1;
				amount.setText(String.format(Locale.US, "%.2f", a1));
			} catch (NumberFormatException e) {
				amount.setText("");
			}
			break;
		case R.id.cfeUnitPrice:
			try {
				double q = Double.valueOf(quantity.getText().toString().trim());
				double up = Double.valueOf(unitPrice.getText().toString().trim());
				double a = q*up;
				// Worked example: 12.5 × 95.4 = 1192.5, shown as "1192.50", in both branches.
				amount.setText(String.format(Locale.US, "%.2f",a));
			} catch (NumberFormatException e) {
				amount.setText("");
			}
			break;
		default:break;
		}
	}
	/**
	 * Posts the typed id with the user id, application id and device id, and fills pilotName from
	 * the reply; an EMT id is refused, and focus is sent back to the id field.
	 */
	private void getPilotName(final String pilotid)
	{
		final ProgressDialog loadingProgressDialog = ProgressDialog.show(FuelEntryActivity.this, "Fetching Pilot Name", "Please wait...", false, false);
		loadingProgressDialog.setCancelable(false);
		loadingProgressDialog.setCanceledOnTouchOutside(false);
		StringRequest stringRequest=new StringRequest(Request.Method.POST, RemoteServer.GET_NAME_URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is dismissed before the body is parsed, so a parse failure leaves
				// only the toast.
				if(loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
					loadingProgressDialog.dismiss();
				}
				try {
					if (TextUtils.isEmpty(response)) {
						Toast.makeText(FuelEntryActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject jsonObj = new JSONObject(response);
							// String.valueOf accepts errorCode either as a JSON number or as a
							// string, since both print as "0".
							if (String.valueOf(jsonObj.get("errorCode")).equals("0")) {
								if(jsonObj.getString("Type").equals("EMT")){
									Toast.makeText(FuelEntryActivity.this, "You have entered EMT Id.Please enter Pilot Id.", Toast.LENGTH_LONG).show();
									pilotId.requestFocus();
									pilotName.setText("");
								}else {
									pilotName.setText(jsonObj.getString("name"));
								}
							} else {
								pilotName.setText("");
								Toast.makeText(FuelEntryActivity.this, jsonObj.getString("errorMessage"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
							Toast.makeText(FuelEntryActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
						}
					}
				}catch (Exception e){
					e.printStackTrace(); Toast.makeText(FuelEntryActivity.this, "Server Error", Toast.LENGTH_SHORT).show();}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(loadingProgressDialog != null && loadingProgressDialog.isShowing()) {
					loadingProgressDialog.dismiss();
				}
				error.printStackTrace(); Toast.makeText(FuelEntryActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
				Log.e("response Error", "onErrorResponse: "+error.getMessage());
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> postDataParams = new HashMap<String, String>();
				postDataParams.put("user_id", PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this).
						getString(Constants.uID,""));
				postDataParams.put("id", pilotid);
				postDataParams.put("application_id", String.valueOf(Constants.APPLICATION_ID));
				postDataParams.put("device_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
				// The same device id is sent under both device_id and registration_id.
				postDataParams.put("registration_id", DeviceIdUtil.getDeviceId(getApplicationContext()));
				return postDataParams;
			}
		};
		// Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
	}
	/**
	 * Text made only of spaces counts as empty, because it is trimmed first.
	 */
	private boolean isEmpty(EditText etText) {
		return etText.getText().toString().trim().length() == 0;
	}
	/**
	 * Accepts the reading only if MIN_ODO ≤ reading ≤ MAX_ODO, both inclusive; with a range of
	 * 1000 to 1500, 1500 passes and 1501 opens the range dialog.
	 */
	public boolean validateOdometerReading() {
		boolean valid = false;
		if(isEmpty(previousOdometer)){
			Toast.makeText(this, "Please Enter Present Odometer Reading.", Toast.LENGTH_LONG).show();
			previousOdometer.requestFocus();
		}else{
			// The limits come from the strings cached by getandsetAllValues and are parsed as
			// whole numbers, so the reading itself must be an integer.
			long minodo = Long.valueOf(sharedPreferences.getString(Constants.MIN_ODO, ""));
			long maxodo = Long.valueOf(sharedPreferences.getString(Constants.MAX_ODO, ""));
			long odo = Long.valueOf(previousOdometer.getText().toString().trim());
			if(minodo > odo){
				showDialog("Present Odometer should be greater than or equal to "+ minodo +" and less than or equal to "+maxodo);
				previousOdometer.requestFocus();
			}else if (maxodo < odo){
				showDialog("Present Odometer should be greater than or equal to "+ minodo +" and less than or equal to "+maxodo);
				previousOdometer.requestFocus();
			}else {
				valid = true;
			}
		}
		return valid;
	}
	/**
	 * Both texts must exactly match a name from the loaded lists; a typed name that is not among
	 * the suggestions fails even if it is close.
	 */
	public boolean validateDistrictBunks() {
		boolean valid = false;
		if (getIndex(district.getText().toString())== -1){
			Toast.makeText(this, "Please Type District", Toast.LENGTH_SHORT).show();
		}else if (getBunkIndex(bunk.getText().toString())==-1){
			Toast.makeText(this, "Please Type Bunk Name", Toast.LENGTH_SHORT).show();
		}else{
			valid = true;
		}
		return valid;
	}
	/**
	 * Checks the date, pilot id, bill number and remarks in that order and reports only the first
	 * one missing, moving focus to that field.
	 */
	public boolean validateId() {
		boolean valid = false;
		if(isEmpty(fuelEntryDateTime)){
			Toast.makeText(this, "Please Select Fuel Entry Date and Time.", Toast.LENGTH_LONG).show();
			fuelEntryDateTime.requestFocus();
		}else if (fuelEntryDateTime.getText().toString().trim().length()!=19){
			showDialog("Please Select Fuel Entry Date and Time.");
			fuelEntryDateTime.requestFocus();
		}else if(isEmpty(pilotId)) {
			Toast.makeText(this, "Please Enter Pilot Id.", Toast.LENGTH_LONG).show();
			pilotId.requestFocus();
		}else if (isEmpty(billNo)) {
			Toast.makeText(this, "Please Enter bill Number.", Toast.LENGTH_LONG).show();
			billNo.requestFocus();
		}else if (isEmpty(remarks)) {
			Toast.makeText(this, "Please Enter Remarks.", Toast.LENGTH_LONG).show();
			remarks.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}
	/**
	 * A lone "." is rejected here because Double.valueOf would throw on it; the quantity may equal
	 * the tank capacity, so with a capacity of 60, 60 passes and 60.5 fails.
	 */
	public boolean validateQuantity() {
		boolean valid = false;
		if(isEmpty(quantity) || quantity.getText().toString().trim().equals(".")){
			Toast.makeText(this, "Please Enter Quantity.", Toast.LENGTH_LONG).show();
			quantity.requestFocus();
		}else {
			Double tankCapacity = Double.valueOf(sharedPreferences.getString(Constants.TANK_CAPACITY, ""));
			Double quntity = Double.valueOf(quantity.getText().toString().trim());

			if(tankCapacity < quntity){
				showDialog("Vehicle Tank Capacity is "+tankCapacity+". Please enter Quantity accordingly.");
			}else {
				valid = true;
			}
		}
		return valid;
	}
	/**
	 * Same inclusive range check as the odometer, but on decimals; with MIN_PRICE 90 and MAX_PRICE
	 * 100, both 90 and 100 pass.
	 */
	public boolean validateUnitPrice() {
		boolean valid = false;
		if(isEmpty(unitPrice) || unitPrice.getText().toString().trim().equals(".")){
			Toast.makeText(this, "Please Enter Unit Price.", Toast.LENGTH_LONG).show();
			unitPrice.requestFocus();
		}else {
			double minp = Double.valueOf(sharedPreferences.getString(Constants.MIN_PRICE, ""));
			double maxp = Double.valueOf(sharedPreferences.getString(Constants.MAX_PRICE, ""));
			double price = Double.valueOf(unitPrice.getText().toString().trim());
			if(minp > price){
				showDialog("Unit Price should be greater than or equal to "+ minp +" and less than or equal to "+maxp);
				unitPrice.requestFocus();
			}else if (maxp < price){
				showDialog("Unit Price should be greater than or equal to "+ minp +" and less than or equal to "+maxp);
				unitPrice.requestFocus();
			}else {
				valid = true;
			}
		}
		return valid;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.btnLast3FuelEntry:
			// A null list (server sent "null") and an empty list both show the same "No Data
			// available." alert.
			if(mFuelEntries != null) {
				if (mFuelEntries.size() > 0) {
					alertDialog = new AlertDialog.Builder(FuelEntryActivity.this);
					LayoutInflater inflater = LayoutInflater.from(FuelEntryActivity.this);
					View convertView = inflater.inflate(R.layout.fuelentry_list, null);
					alertDialog.setView(convertView);
					ListView lv = (ListView) convertView.findViewById(R.id.list);
					Button btnHistory = (Button) convertView.findViewById(R.id.btnOk);
					final AlertDialog alert = alertDialog.create();
					btnHistory.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					alert.setTitle("Last Three Fuel Entry Details");
					List<FuelEntry> list2 = new ArrayList<>();
					// Copies at most the first three entries in the order the server sent them;
					// two entries give a list of two.
					list2.addAll(mFuelEntries.subList(0,Math.min(3, mFuelEntries.size())));
					FuelEntryAdapter myadapter = new FuelEntryAdapter(FuelEntryActivity.this, list2);
					lv.setAdapter(myadapter);
					alert.show();//showing the dialog
					// The title and divider views exist only after show, so the styling has to
					// come after it.
					brandAlertDialog(alert);
				} else {
					new AlertDialog.Builder(FuelEntryActivity.this).setIcon(
							android.R.drawable.ic_dialog_alert).setTitle("Alert")
							.setMessage("No Data available.")
							.setPositiveButton("OK", null).show();
				}
			}else {
				new AlertDialog.Builder(FuelEntryActivity.this).setIcon(
						android.R.drawable.ic_dialog_alert).setTitle("Alert")
						.setMessage("No Data available.")
						.setPositiveButton("OK", null).show();
			}
			break;
		case R.id.cfeDateTime:
			// Both dialogs open at once; the date dialog, opened second, sits on top, so the date
			// is normally set first and the time is then appended to it.
			showTimePickerDialog(view);
			showDatePickerDialog(view);
			break;
		case R.id.febunkname:
			bunk.setText("");
			// Tapping the bunk field clears the choice and reloads the list for the district
			// currently typed.
			bunklist.clear();
			getBunknamesInDistrict();
			break;
		case R.id.btnbillCamera:
			// The && stops at the first false, so the permission is only requested on devices that
			// have a camera.
			if(isDeviceSupportCamera() && isStoragePermissionGranted()) {
				openCamera();
			}
			break;
		case R.id.btnFuelEntry:
			// A tap on the button leaves the focus in the field, so the amount is worked out again
			// from the quantity and unit price as they now stand.
			onFocusChange(unitPrice, false);
			// Each validator shows its own message, and short-circuiting means only the first
			// failing one is shown.
			if ((validateOdometerReading()) && (validateId()) && ( validateDistrictBunks() && validateQuantity() && validateUnitPrice())) {
				if (!isBillImageCaptured()) {
					new AlertDialog.Builder(FuelEntryActivity.this).setIcon(
							android.R.drawable.ic_dialog_alert).setTitle("Error")
							.setMessage("Bill Picture is not Captured. Please take Picture.")
							.setPositiveButton("OK", null).show();
				}else if(checkDates(fuelEntryDateTime.getText().toString().trim(),RemoteServer.getDateTime())){
				Toast.makeText(this, "Fuel Entry Date and Time Should be less than or equal to Today.", Toast.LENGTH_LONG).show();
				fuelEntryDateTime.requestFocus();
			}else if (!RemoteServer.isNetworkAvailable(this)) {
					new AlertDialog.Builder(FuelEntryActivity.this).setIcon(
							android.R.drawable.ic_dialog_alert).setTitle("Error")
							.setMessage("Network is not available.Please check network and try again later.")
							.setPositiveButton("OK", null).show();
			} else {
					new AlertDialog.Builder(FuelEntryActivity.this).setIcon(
							android.R.drawable.ic_dialog_alert).setTitle("Submitting report")
							.setMessage("Are you sure you want to submit report?")
							.setNegativeButton("No", null).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									// Posting happens only after the user confirms; "No" closes
									// the dialog and changes nothing.
									submitFuelEntryDetails();
								}
							}).show();
				}
			}
			break;
			default:break;
		}
	}
	/**
	 * Opens on today's date and writes the chosen date as yyyy-MM-dd into the static date field.
	 */
	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		/**
		 * The month arrives zero-based and is shifted by one. Month 0 with day 5 gives "01" and
		 * "05"; month 9 first becomes "010", which the check below corrects to "10"; month 11
		 * gives "12".
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {
			String day1 ;
			String month1;
			if(String.valueOf(day).length()==1){
				day1="0"+day;
			}else {
				day1=String.valueOf(day);
			}
			if(String.valueOf(month).length()==1){
				month1="0"+(month+1);
			}else {
				month1=String.valueOf(month+1);
			}
			if(String.valueOf(month).equals("9")){
				month1=""+(month+1);
			}
			// setText replaces the whole field, dropping any time written earlier, which is why
			// the time has to be set after the date.
			fuelEntryDateTime.setText(year+"-" + month1 + "-"+ day1);
		}
	}
	/**
	 * Opens on the current time and, once a time is set, appends it to whatever date text the
	 * field already holds.
	 */
	public static class TimePickerFragment extends DialogFragment
			implements TimePickerDialog.OnTimeSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String hour ;
			String minute1;
			if(String.valueOf(hourOfDay).length()==1){
				hour="0"+hourOfDay;
			}else {
				hour=String.valueOf(hourOfDay);
			}
			if(String.valueOf(minute).length()==1){
				minute1="0"+minute;
			}else {
				minute1=String.valueOf(minute);
			}
			// Hour 9 and minute 5 append " 09:05:00"; seconds are always ":00", giving the 19
			// characters that validateId expects after a date.
			fuelEntryDateTime.setText(""+fuelEntryDateTime.getText()+"" +" "+hour+":"+minute1+":00");
		}
	}
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	public void showTimePickerDialog(View v) {
		DialogFragment newFragment = new TimePickerFragment();
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}
	boolean beforedate=false;
	/**
	 * Parses both strings as yyyy-MM-dd HH:mm:ss and sets beforedate to true only when d2 comes
	 * before d1.
	 */
	private boolean checkDates(String d1, String d2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date cd1 = sdf.parse(d1);
			Date cd2 = sdf.parse(d2);
			// compareTo is negative when cd2 is earlier than cd1, and that is the only case that
			// sets beforedate to true.
			int i = cd2.compareTo(cd1);
			if (i == 0) {
				beforedate = false;
			} else if (i < 0) {
				beforedate = true;
			} else {
				beforedate = false;
			}
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
		return beforedate;
	}
	public void submitFuelEntryDetails() {
		final ProgressDialog loadingProgressDialog = ProgressDialog.show(FuelEntryActivity.this, "Submitting Fuel Entry Details", "Please wait...", false, false);
		loadingProgressDialog.setCancelable(false);
		loadingProgressDialog.setCanceledOnTouchOutside(false);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				RemoteServer.SAVE_FUEL_ENTRY_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, response);
						// The dialog is dismissed before parsing; the dismiss in the catch below
						// runs on a dialog that is already closed.
						loadingProgressDialog.dismiss();
						org.json.simple.JSONObject jsonObj = null;
						JSONParser parser = new JSONParser();
						try {
							Object obj = parser.parse(response);
							jsonObj = (org.json.simple.JSONObject) obj;
						}catch (org.json.simple.parser.ParseException ep){
							ep.printStackTrace();
						}
						// An unparseable body leaves jsonObj null, and a missing key also throws
						// here. Both end in the catch below, which reports a server error.
						try {
							// The defaults are replaced only for statuses "1" and "2"; any other
							// status reaches the final toast branch.
							String fuelId="0";String kmpl="0"; String benchmark="0"; String message="0";
							String status = jsonObj.get("Status").toString();
							if(status.equals("1")){
								fuelId = jsonObj.get("fuelentryID").toString();
								kmpl = jsonObj.get("kmpl").toString();
								benchmark = jsonObj.get("benchMarkKmpl").toString();
								message = jsonObj.get("Message").toString();
							}else if(status.equals("2")){
								message = jsonObj.get("Message").toString();
							}
							// Clearing the cached limits after a success means they cannot be
							// reused for a later entry until getandsetAllValues stores fresh ones.
							if(status.equals("1")){
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString(Constants.FINAL_CURRENT_TIME, "");
								editor.putString(Constants.MIN_ODO, "");
								editor.putString(Constants.MAX_ODO, "");
								editor.putString(Constants.FUEL_VEHICLE_ID, "");
								editor.putString(Constants.BUNK_NAME, "");
								editor.putString(Constants.PETRO_CARD_NO,"");
								editor.putString(Constants.TANK_CAPACITY, "");
								editor.putString(Constants.PREVIOUS_ODO, "");
								editor.putString(Constants.MIN_PRICE, "");
								editor.putString(Constants.MAX_PRICE, "");
								editor.apply();
								// Shown through showAlert, so pressing OK on the success message
								// returns to the dashboard.
								showAlert("Your Vehicle Fuel entry details submitted Successfully.\n", " Fuel Entry Id is  " + fuelId + ".\n kmpl is " +
										kmpl+ ".\n benchMarkKmpl is " + benchmark +".");
							}else if(status.equals("2")){
								// A status "2" message uses showDialog, which keeps the form open
								// so the user can correct it and submit again.
								showDialog(message);
							}else{
								Toast.makeText(FuelEntryActivity.this, "Server Error.", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadingProgressDialog.dismiss();
							Toast.makeText(FuelEntryActivity.this, "Server Error.", Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// hide the progress dialog
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				loadingProgressDialog.dismiss();
				Toast.makeText(FuelEntryActivity.this, "Server Error.", Toast.LENGTH_LONG).show();
			}
		}){
			// Volley calls this when it builds the request body, so the fields are read at send
			// time rather than at confirmation time.
			@Override
			public Map<String, String> getParams() {
				Map<String, String> postDataParams = new HashMap<String, String>();
				postDataParams.put("vehicleNumber", PreferenceManager.getDefaultSharedPreferences(FuelEntryActivity.this).getString(Constants.UN, ""));
				postDataParams.put("FeDate", fuelEntryDateTime.getText().toString().trim());
				postDataParams.put("Billno", billNo.getText().toString().trim());
				postDataParams.put("Odo", previousOdometer.getText().toString().trim());
				// Card is sent as "1"; cash, or no choice at all, is sent as "2". Cardstatus below
				// follows the same rule with the Yes button.
				String rbCd = "2";
				if(rbCard.isChecked()){
					rbCd = "1";
				}
				postDataParams.put("Paymode", rbCd);
				postDataParams.put("Qty", quantity.getText().toString().trim());
				postDataParams.put("Petrocardnum", petroCardNo.getText().toString().trim());
				postDataParams.put("unitPrice", unitPrice.getText().toString().trim());
				postDataParams.put("amount", amount.getText().toString().trim());
				postDataParams.put("PilotID", pilotId.getText().toString().trim());
				// When the pilot lookup has not filled a name, the literal "MobileApp" is sent
				// instead.
				if (TextUtils.isEmpty(pilotName.getText().toString().trim())){
					postDataParams.put("PilotName", "MobileApp");
				}else {
					postDataParams.put("PilotName", pilotName.getText().toString().trim());
				}
				String rbCs = "2";
				if(rbYes.isChecked()){
					rbCs = "1";
				}
				postDataParams.put("Cardstatus", rbCs);
				postDataParams.put("Remarks", remarks.getText().toString().trim());
				postDataParams.put("encodedImage", bsIm);
				// The typed names are mapped back to ids through getIndex and getBunkIndex;
				// validateDistrictBunks has already confirmed that both names match.
				postDataParams.put("districtId",districtlist.get(getIndex(district.getText().toString())).getDistrictid());
				postDataParams.put("bunkId",bunklist.get(getBunkIndex(bunk.getText().toString())).getBunkId());
				return checkParams(postDataParams);
			}
		};
		// Adding request to request queue
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
	}
	/**
	 * Replaces every null value with "" so no parameter is posted as null; overwriting the value
	 * of an existing HashMap key does not change the map's structure, so the iteration is not
	 * disturbed.
	 */
	private Map<String, String> checkParams(Map<String, String> map) {
		for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, String> pairs = it.next();
			if (pairs.getValue() == null) {
				map.put(pairs.getKey(), "");
			}
		}
		return map;
	}
	@Override
	public void onBackPressed() {
		// Back always opens the dashboard and closes this screen rather than returning to whatever
		// screen came before.
		Intent intent = new Intent(this, DashboardActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Shows message as the title and anotherMsg in large red text. The dialog cannot be cancelled,
	 * and OK always opens the dashboard and finishes this activity.
	 */
	public void showAlert(String message,String anotherMsg){
		AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.DialogTheme);
		alert.setTitle("Alert!");
		alert.setMessage(message);
		LinearLayout diagLayout = new LinearLayout(this);
		diagLayout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(anotherMsg);
		text.setTextColor(Color.RED);
		text.setPadding(10, 10, 10, 10);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(20);
		diagLayout.addView(text);
		alert.setView(diagLayout);
		alert.setCancelable(false);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Intent intent = new Intent(FuelEntryActivity.this, DashboardActivity.class);
				startActivity(intent);
				finish();
			}
		});
		final AlertDialog dialog = alert.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * Unlike showAlert, OK only closes this dialog, so the user stays on the form; it is used for
	 * validation and server messages.
	 */
	public void showDialog(String messg){
		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Alert!");
		alertDialogBuilder
				.setMessage(messg)
				.setCancelable(false)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
		android.app.AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	/**
	 * Maps the typed district name to its id by exact match and requests that district's bunks,
	 * replacing bunklist and the bunk suggestions when Status is "1".
	 */
	public void getBunknamesInDistrict(){
		final ProgressDialog loadingProgressDialog = ProgressDialog.show(FuelEntryActivity.this, "Fetching Bunk Names", "Please wait...", false, false);
		loadingProgressDialog.setCancelable(false);
		loadingProgressDialog.setCanceledOnTouchOutside(false);
		String tag_json_obj = "json_obj_req";
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String selected=district.getText().toString().trim();
		// When no district name matches, the request is still sent, with districtid "0".
		String districtnum="0";
		for (District d : districtlist){
			if(d.getDistrictname().equals(selected)){
				districtnum=d.getDistrictid();
				break;
			}
		}
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				RemoteServer.GET_BUNKNAMES_URL+"?districtid="+districtnum, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, response.toString());
						try {
							if(response.getString("Status").equals("1")){
								// The old list is cleared only on Status "1", so on any other
								// status the previous district's bunks remain in bunklist.
								bunklist.clear();
								if(response.get("bunkDetails") != null){
									JSONArray array = new JSONArray(response.getJSONArray("bunkDetails").toString());
									for(int i=0;i<array.length();i++){
										JSONObject obj = array.getJSONObject(i);
										Bunk a = new Bunk();
										a.setBunkId(obj.optString("bunkid"));
										a.setBunkName(obj.optString("bunkname"));
										bunklist.add(a);
									}
								}
								// The suggestions are built here, once the district's bunks have come.
								ArrayList<String> arrayData = new ArrayList<>();
								bunkId.clear();
								for (Bunk at : bunklist) {
									arrayData.add(at.getBunkName());
									bunkId.add(at.getBunkId());
								}
								ArrayAdapter adapter = new ArrayAdapter<>(FuelEntryActivity.this, R.layout.spinner_textview,arrayData);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								bunk.setAdapter(adapter);
								bunk.setThreshold(1);
								bunk.setTextColor(Color.RED);
								loadingProgressDialog.dismiss();
							}else{
								Toast.makeText(FuelEntryActivity.this, "Server Error.", Toast.LENGTH_LONG).show();
								loadingProgressDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadingProgressDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// hide the progress dialog
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				// A network error only closes the dialog; the bunk list and suggestions stay as
				// they were, and no message is shown.
				loadingProgressDialog.dismiss();
			}
		});
		AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
	}
	/**
	 * Colours a dialog's title and title divider in the theme colour, looking the views up by
	 * their framework ids "alertTitle" and "titleDivider".
	 */
	public static void brandAlertDialog(AlertDialog dialog) {
		try {
			Resources resources = dialog.getContext().getResources();
			int color = resources.getColor(R.color.themecolor);

			// If either id is not present in the dialog's layout, the lookup yields null, and the
			// exception that follows is caught and logged, leaving the dialog unstyled.
			int alertTitleId = resources.getIdentifier("alertTitle", "id", "android");
			TextView alertTitle = (TextView) dialog.getWindow().getDecorView().findViewById(alertTitleId);
			alertTitle.setTextColor(resources.getColor(R.color.themecolor)); // change title text color
			int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
			View titleDivider = dialog.getWindow().getDecorView().findViewById(titleDividerId);
			titleDivider.setBackgroundColor(color); // change divider color
		}catch (Exception ex){ex.printStackTrace();}
	}

	/**
	 * Rejects any edit that would leave the field outside the pattern built from the digit limits
	 * given to the constructor.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {
		Pattern mPattern;
		public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
			// Worked for (10,4): the pattern becomes "[0-9]{0,10}+((\.[0-9]{0,4})?)||(\.)?", so
			// "1234567890.1234" matches and an eleventh integer digit or a fifth decimal does not.
			// The empty middle alternative lets an empty field match.
			mPattern=Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The text as it would read after the edit is checked, so a paste or a second "."
			// is caught too. Returning "" drops the incoming change, and returning null keeps it.
			Matcher matcher=mPattern.matcher(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
			if(!matcher.matches())
				return "";
			return null; } }
}

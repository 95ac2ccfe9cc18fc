/*
 * Goes straight to the dashboard when preferences hold Login true. Otherwise it shows the form,
 * requires both fields to be non-empty after trimming, and posts them to the login address. On
 * errorCode "0" it stores the login flag, the server's vehicleId, and the typed number and
 * password, which IncidentActivity later reads back for its own request, and then opens the
 * dashboard. Any other outcome leaves the form in place and shows a toast.
 */
package com.nordaren.wbambaesthetic.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nordaren.wbambaesthetic.AppController;
import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.data.Constants;
import com.nordaren.wbambaesthetic.util.RemoteServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: a vehicle logs in with its number and password. A vehicle already logged in goes
 * straight to the dashboard.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText vehicleNumber, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The early return comes before setContentView, so when already logged in the form is
        // never bound and onClick can't fire.
        if (sharedPreferences.getBoolean(Constants.Login, false)) {
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);
        vehicleNumber = (EditText) findViewById(R.id.etvehiclenumber);
        password = (EditText) findViewById(R.id.etpassword);
        findViewById(R.id.btnlogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming makes a field of only spaces count as empty. The trimmed values are the ones
        // sent and later stored.
        String number = vehicleNumber.getText().toString().trim();
        String pass = password.getText().toString().trim();
        // Only the first missing field gets an error: the number is checked before the password.
        if (number.length() == 0) {
            vehicleNumber.setError("Please Enter Vehicle Number");
        } else if (pass.length() == 0) {
            password.setError("Please Enter Password");
        } else {
            login(number, pass);
        }
    }

    private void login(final String number, final String pass) {
        // The dialog can't be cancelled, which blocks a second tap on login until a listener
        // dismisses it.
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(LoginActivity.this, "Logging In", "Please wait...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RemoteServer.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProgressDialog.dismiss();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            if (String.valueOf(jsonObj.get("errorCode")).equals("0")) {
                                // If vehicleId is missing, getString throws before apply(), so
                                // nothing is saved and the catch shows "Server Error". apply()
                                // updates the in-memory preferences at once, so the dashboard
                                // opened next already sees the values.
                                PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                                        .putBoolean(Constants.Login, true)
                                        .putString(Constants.uID, jsonObj.getString("vehicleId"))
                                        .putString(Constants.UN, number)
                                        .putString(Constants.PW, pass)
                                        .apply();
                                openDashboard();
                            } else {
                                // A nonzero errorCode with no errorMessage also ends in the catch.
                                Toast.makeText(LoginActivity.this, jsonObj.getString("errorMessage"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            Toast.makeText(LoginActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingProgressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // number and pass are the final trimmed values captured from login(), the same
                // ones saved on success.
                Map<String, String> postDataParams = new HashMap<String, String>();
                postDataParams.put("vehicleNumber", number);
                postDataParams.put("password", pass);
                return postDataParams;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "login");
    }

    private void openDashboard() {
        // Finishing removes the login screen, so Back from the dashboard can't return to it.
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}

/*
 * Fetches the logged-in vehicle's incidents once, when the screen opens, by posting the stored
 * vehicle id and password, and lists them with a plain ArrayAdapter. Each JSON object becomes an
 * IncidentDetails in the incidents field. The adapter wraps that same list, so a tapped row's
 * position indexes it directly and every field goes on as an extra to PCRDBRIFTActivity. Back
 * opens a new dashboard and finishes this screen.
 */
package com.nordaren.wbambaesthetic.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nordaren.wbambaesthetic.AppController;
import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.data.Constants;
import com.nordaren.wbambaesthetic.model.IncidentDetails;
import com.nordaren.wbambaesthetic.util.RemoteServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vehicle's open incidents. Tapping one opens it in PCRDBRIFTActivity.
 */
public class IncidentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView incidentList;
    /**
     * Filled only by the response handler; row i of the list shows incidents.get(i) because the
     * adapter is built on this list.
     */
    private List<IncidentDetails> incidents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident);
        incidentList = (ListView) findViewById(R.id.incidentlist);
        incidentList.setOnItemClickListener(this);
        getIncidents();
    }

    private void getIncidents() {
        // The dialog can't be cancelled, so it stays up until the response or error listener
        // dismisses it, and both do so first.
        final ProgressDialog loadingProgressDialog = ProgressDialog.show(IncidentActivity.this, "Fetching Incidents", "Please wait...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RemoteServer.GET_INCIDENTS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProgressDialog.dismiss();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // errorCode is compared as text, so a numeric 0 and a string "0" both
                            // count as success.
                            if (String.valueOf(jsonObj.get("errorCode")).equals("0")) {
                                JSONArray array = jsonObj.getJSONArray("incidents");
                                for (int i = 0; i < array.length(); i++) {
                                    // optString gives "" for an absent key, so a missing field
                                    // becomes an empty string instead of failing the parse.
                                    JSONObject obj = array.getJSONObject(i);
                                    IncidentDetails incident = new IncidentDetails();
                                    incident.setCallid(obj.optString("Callid"));
                                    incident.setAssignedTime(obj.optString("AssignedTime"));
                                    incident.setCaseType(obj.optString("CaseType"));
                                    incident.setBName(obj.optString("BName"));
                                    incident.setBContactno(obj.optString("BContactno"));
                                    incident.setBCity(obj.optString("BCity"));
                                    incident.setIsCompleted(obj.optString("isCompleted"));
                                    incident.setPcrImage(obj.optString("pcrImage"));
                                    incident.setProofImage(obj.optString("proofImage"));
                                    incident.setConfirmImage(obj.optString("confirmImage"));
                                    incident.setTransportImage(obj.optString("transportImage"));
                                    incident.setOptionalImage(obj.optString("optionalImage"));
                                    incidents.add(incident);
                                }
                                // With simple_list_item_1, each row shows the IncidentDetails
                                // object's toString().
                                incidentList.setAdapter(new ArrayAdapter<>(IncidentActivity.this, android.R.layout.simple_list_item_1, incidents));
                            } else {
                                // If errorMessage is absent, getString throws, and the catch shows
                                // "Server Error" instead.
                                Toast.makeText(IncidentActivity.this, jsonObj.getString("errorMessage"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ex) {
                            // Reached for a body that isn't JSON, a missing errorCode, or a
                            // missing "incidents" array.
                            ex.printStackTrace();
                            Toast.makeText(IncidentActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingProgressDialog.dismiss();
                        // Volley calls this for network failures and HTTP error statuses, so there
                        // is no body to read.
                        Toast.makeText(IncidentActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postDataParams = new HashMap<String, String>();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(IncidentActivity.this);
                postDataParams.put("vehicleId", sharedPreferences.getString(Constants.uID, ""));
                postDataParams.put("passwrd", sharedPreferences.getString(Constants.PW, ""));
                return postDataParams;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "incidents");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is valid as an index because the adapter shows incidents in list order.
        IncidentDetails incident = incidents.get(position);
        Intent intent = new Intent(this, PCRDBRIFTActivity.class);
        intent.putExtra("value", incident.getCallid());
        intent.putExtra("type", incident.getCaseType());
        intent.putExtra("name", incident.getBName());
        intent.putExtra("contact", incident.getBContactno());
        intent.putExtra("location", incident.getBCity());
        // The key is spelled "completd", so the receiving screen must read it under exactly that
        // name.
        intent.putExtra("completd", incident.getIsCompleted());
        intent.putExtra("pcr", incident.getPcrImage());
        intent.putExtra("proof", incident.getProofImage());
        intent.putExtra("confirm", incident.getConfirmImage());
        intent.putExtra("transport", incident.getTransportImage());
        intent.putExtra("optional", incident.getOptionalImage());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Dashboard finished itself when it opened this screen, so Back starts a fresh one instead
        // of popping the stack.
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}

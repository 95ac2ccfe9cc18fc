/*
 * Shows the hub screen and sends each button to its screen. The pilot and EMT buttons open the
 * same AttendanceActivity and are told apart only by the "key" extra, "P" or "E". After starting
 * the chosen screen the dashboard finishes itself.
 */
package com.nordaren.wbambaesthetic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordaren.wbambaesthetic.R;

/**
 * The hub: one button for each screen. Every screen's Back returns here.
 */
public class DashboardActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        findViewById(R.id.btnDashAesthetic).setOnClickListener(this);
        findViewById(R.id.btnDashPilot).setOnClickListener(this);
        findViewById(R.id.btnDashEmt).setOnClickListener(this);
        findViewById(R.id.btnDashFuel).setOnClickListener(this);
        findViewById(R.id.btnDashIncidents).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnDashAesthetic:
                intent = new Intent(this, MainActivity.class);
                break;
            case R.id.btnDashPilot:
                // The key picks the role: the attendance tests show "P" giving the title Pilot
                // Attendance.
                intent = new Intent(this, AttendanceActivity.class).putExtra("key", "P");
                break;
            case R.id.btnDashEmt:
                intent = new Intent(this, AttendanceActivity.class).putExtra("key", "E");
                break;
            case R.id.btnDashFuel:
                intent = new Intent(this, FuelEntryActivity.class);
                break;
            // Any id not matched above falls here, and of the five buttons wired in onCreate that
            // leaves only btnDashIncidents.
            default:
                intent = new Intent(this, IncidentActivity.class);
                break;
        }
        // The screens come back by starting a new dashboard, so this one leaves the back stack.
        startActivity(intent);
        finish();
    }
}

package com.nordaren.wbambaesthetic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Addresses of the backend and the checks made before talking to it. Every address starts with
 * SERVER_URL, which the system property "wbamb.server" sets; by default it is this machine.
 */
public class RemoteServer {

    public static final String SERVER_URL = System.getProperty("wbamb.server", "http://localhost:8585/");

    public static final String LOGIN_URL = SERVER_URL + "login";
    public static final String GET_NAME_URL = SERVER_URL + "staffname";
    public static final String PILOT_EMT_URL = SERVER_URL + "attendance";
    public static final String SAVE_DETAILS_URL = SERVER_URL + "aesthetics";
    public static final String GET_FUEL_URL = SERVER_URL + "fueldetails";
    public static final String GET_BUNKNAMES_URL = SERVER_URL + "bunks";
    public static final String SAVE_FUEL_ENTRY_URL = SERVER_URL + "fuelentry";
    public static final String GET_INCIDENTS_URL = SERVER_URL + "incidents";
    public static final String SAVE_INCIDENT_DETAILS_URL = SERVER_URL + "incidentdetails";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}

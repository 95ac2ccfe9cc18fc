/*
 * Holds app-wide constants with no state or behaviour of their own. Most are strings that share
 * one dotted prefix and differ only in the last segment, so each value stays distinct. PF names
 * the private preferences file that PreferencesUtil opens, and DEVICE_ID is the key DeviceIdUtil
 * uses inside that file.
 */
package com.nordaren.wbambaesthetic.data;

public class Constants {


    public static final String Login = "login";
    public static final String LastLoggedIn = "LastLogin";
    public static final String lastDate = "lastTime";
    public static final String uID = "UserId";
    public static final int APPLICATION_ID = 10;

    /**
     * Ends with a slash, so a file name appended directly yields a URL under the userimages
     * folder.
     */
    public static final String IMAGE_PATH = "http://images.example:8888/WBAmbulanceAesthetic/userimages/";

    //pillot constants
    public static final String PILOT_ID = "com.nordaren.wbambulanceaesthetic.data.pi";
    public static final String PILOT_DT = "com.nordaren.wbambulanceaesthetic.data.pdt";

    //LPILOT constants
    public static final String LPILOT_ID = "com.nordaren.wbambulanceaesthetic.data.lpi";
    public static final String LPILOT_DT = "com.nordaren.wbambulanceaesthetic.data.lpdt";

    //EMT constants
    public static final String EMT_ID = "com.nordaren.wbambulanceaesthetic.data.ei";
    public static final String EMT_DT = "com.nordaren.wbambulanceaesthetic.data.edt";

    //LEMT constants
    public static final String LEMT_ID = "com.nordaren.wbambulanceaesthetic.data.lei";
    public static final String LEMT_DT = "com.nordaren.wbambulanceaesthetic.data.ledt";

    // SharedPreferences constants
    public static final String PF = "com.nordaren.wbambulanceaesthetic.data.pf";

    // FUEL VEHICLE REG_NO
    public static final String FUEL_VEHICLE_ID = "com.nordaren.wbambulanceaesthetic.data.fvi";

    // FUEL DETAILS
    public static final String PETRO_CARD_NO = "com.nordaren.wbambulanceaesthetic.data.pcn";
    public static final String MIN_PRICE = "com.nordaren.wbambulanceaesthetic.data.mip";
    public static final String MAX_PRICE = "com.nordaren.wbambulanceaesthetic.data.map";
    public static final String MIN_ODO = "com.nordaren.wbambulanceaesthetic.data.mo";
    public static final String MAX_ODO = "com.nordaren.wbambulanceaesthetic.data.mao";
    public static final String TANK_CAPACITY = "com.nordaren.wbambulanceaesthetic.data.tc";
    /**
     * DeviceIdUtil treats an empty or blank value under this key as missing and rewrites it with
     * the system ANDROID_ID, so clearing it forces a fresh lookup on the next call.
     */
    public static final String DEVICE_ID = "com.nordaren.wbambulanceaesthetic.data.di";


    
    public static final String  UN = "com.nordaren.wbambulanceaesthetic.data.un";

    public static final String FINAL_CURRENT_TIME = "com.nordaren.wbambulanceaesthetic.data.fct";
    public static final String PREVIOUS_ODO = "com.nordaren.wbambulanceaesthetic.data.po";
    public static final String BUNK_NAME = "com.nordaren.wbambulanceaesthetic.data.bn";
    public static final String PW = "com.nordaren.wbambulanceaesthetic.data.pw";

}

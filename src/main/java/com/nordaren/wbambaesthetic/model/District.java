package com.nordaren.wbambaesthetic.model;

/**
 * One district offered on the fuel entry screen, as the server lists it.
 */
public class District {
    private String districtid;
    private String districtname;

    public String getDistrictid() {
        return districtid;
    }

    public void setDistrictid(String districtid) {
        this.districtid = districtid;
    }

    public String getDistrictname() {
        return districtname;
    }

    public void setDistrictname(String districtname) {
        this.districtname = districtname;
    }
}

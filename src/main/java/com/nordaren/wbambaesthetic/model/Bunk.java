package com.nordaren.wbambaesthetic.model;

/**
 * One fuel bunk of a district, as the server lists it.
 */
public class Bunk {
    private String bunkId;
    private String bunkName;

    public String getBunkId() {
        return bunkId;
    }

    public void setBunkId(String bunkId) {
        this.bunkId = bunkId;
    }

    public String getBunkName() {
        return bunkName;
    }

    public void setBunkName(String bunkName) {
        this.bunkName = bunkName;
    }
}

/*
 * Carries the details of one incident as plain strings: the B-prefixed contact fields, case type,
 * assigned time, call id, a completion flag and five image fields. A no-argument constructor plus
 * a getter and setter for each field let callers build an instance step by step. It implements
 * Serializable without declaring serialVersionUID, so the runtime derives one from the class
 * shape, and any field change makes instances serialized before that change unreadable.
 */
package com.nordaren.wbambaesthetic.model;

import java.io.Serializable;

public class IncidentDetails  implements Serializable {


    private String BCity;
    private String BContactno;
    private String BName;
    private String CaseType;
    private String AssignedTime;
    private String Callid;
    /**
     * Held as text rather than a boolean, so whatever value a caller sets is kept as given.
     */
    private String isCompleted;
    private String confirmImage;
    private String transportImage;
    private String optionalImage;
    private String proofImage;
    private String pcrImage;

    /**
     * Every field starts as null until its setter runs.
     */
    public IncidentDetails() {
    }

    public String getPcrImage() {
        return pcrImage;
    }

    public void setPcrImage(String pcrImage) {
        this.pcrImage = pcrImage;
    }

    public String getProofImage() {
        return proofImage;
    }

    public void setProofImage(String proofImage) {
        this.proofImage = proofImage;
    }

    public String getOptionalImage() {
        return optionalImage;
    }

    public void setOptionalImage(String optionalImage) {
        this.optionalImage = optionalImage;
    }

    public String getTransportImage() {
        return transportImage;
    }

    public void setTransportImage(String transportImage) {
        this.transportImage = transportImage;
    }

    public String getConfirmImage() {
        return confirmImage;
    }

    public void setConfirmImage(String confirmImage) {
        this.confirmImage = confirmImage;
    }

    public String getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(String isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getCallid() {
        return Callid;
    }

    /**
     * The field name is capitalised, so the lowercase parameter does not shadow it and no this. is
     * needed.
     */
    public void setCallid(String callid) {
        Callid = callid;
    }

    public String getAssignedTime() {
        return AssignedTime;
    }

    public void setAssignedTime(String assignedTime) {
        AssignedTime = assignedTime;
    }

    public String getCaseType() {
        return CaseType;
    }

    public void setCaseType(String caseType) {
        CaseType = caseType;
    }

    public String getBName() {
        return BName;
    }

    public void setBName(String BName) {
        this.BName = BName;
    }

    public String getBContactno() {
        return BContactno;
    }

    public void setBContactno(String BContactno) {
        this.BContactno = BContactno;
    }

    public String getBCity() {
        return BCity;
    }

    public void setBCity(String BCity) {
        this.BCity = BCity;
    }

    @Override
    public String toString() {
        // Only call id, assigned time and case type appear, and unset ones print as null.
        return "IncidentDetails [Callid= " +Callid +", AssignedTime= " +AssignedTime +", CaseType= " +CaseType +"]";
    }
}

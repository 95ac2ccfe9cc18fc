package com.nordaren.wbambaesthetic.model;

/**
 * Plain holder for one fuel entry. Every field, numeric ones included, is kept as a String with no
 * parsing or checks, and each stays null until set.
 */
public class FuelEntry {
 private String Qty;
 private String entrydate;
 private String odo;
 private String bunk;
 private String paymode;
 private String price;
 private String amount;
 private String fuelentryid;
 private String kmpl;
 
 /**
 * @return the kmpl
 */
public String getKmpl() {
	return kmpl;
}
/**
 * @param kmpl the kmpl to set
 */
public void setKmpl(String kmpl) {
	this.kmpl = kmpl;
}
/**
 * @return the fuelentryid
 */
public String getFuelentryid() {
	return fuelentryid;
}
/**
 * @param fuelentryid the fuelentryid to set
 */
public void setFuelentryid(String fuelentryid) {
	this.fuelentryid = fuelentryid;
}
/**
 * @return the entrydate
 */
public String getEntrydate() {
	return entrydate;
}
/**
 * @param entrydate the entrydate to set
 */
public void setEntrydate(String entrydate) {
	this.entrydate = entrydate;
}
/**
 * @return the odo
 */
public String getOdo() {
	return odo;
}
/**
 * @param odo the odo to set
 */
public void setOdo(String odo) {
	this.odo = odo;
}
/**
 * @return the bunk
 */
public String getBunk() {
	return bunk;
}
/**
 * @param bunk the bunk to set
 */
public void setBunk(String bunk) {
	this.bunk = bunk;
}
/**
 * @return the paymode
 */
public String getPaymode() {
	return paymode;
}
/**
 * @param paymode the paymode to set
 */
public void setPaymode(String paymode) {
	this.paymode = paymode;
}
/**
 * @return the qty
 */
public String getQty() {
	return Qty;
}
/**
 * @param qty the qty to set
 */
public void setQty(String qty) {
	// The field is capitalised and the parameter is not, so no "this." is needed. Renaming the
	// parameter to Qty would assign it to itself.
	Qty = qty;
}
/**
 * @return the price
 */
public String getPrice() {
	return price;
}
/**
 * @param price the price to set
 */
public void setPrice(String price) {
	this.price = price;
}
/**
 * @return the amount
 */
public String getAmount() {
	return amount;
}
/**
 * @param amount the amount to set
 */
public void setAmount(String amount) {
	this.amount = amount;
}

 
}

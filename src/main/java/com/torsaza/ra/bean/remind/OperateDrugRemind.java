package com.torsaza.ra.bean.remind;

/**
 * The drug a reminder was answered for, as sent to the server.
 */
public class OperateDrugRemind {
    private String brand;
    private int drugId;
    private String drugName;

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDrugId(int drugId) {
        this.drugId = drugId;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }
}

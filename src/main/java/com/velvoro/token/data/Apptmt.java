/*
 * Holds one booked appointment. The id and shop identity are fixed by the constructor. The slot
 * date, slot time, token number and shop position are set afterwards through setters, so a reader
 * must expect them to be unset until whoever builds the object fills them.
 */
package com.velvoro.token.data;

/**
 * A booked appointment: the shop, the slot and its token number.
 */
public class Apptmt {
    private final int apptmtId;
    private final String shopType;
    private final String shopName;
    private final String shopNr;
    /**
     * Until their setters run, these strings are null and the two coordinates are 0.0.
     */
    private String slotTime;
    private String slotDate;
    private String tokenNumber;
    private double shopLat;
    private double shopLong;

    public Apptmt(int apptmtId, String shopType, String shopName, String shopNr) {
        this.apptmtId = apptmtId;
        this.shopType = shopType;
        this.shopName = shopName;
        this.shopNr = shopNr;
    }

    public int getApptmtId() { return apptmtId; }
    public String getShopName() { return shopName; }
    public String getShopNr() { return shopNr; }

    public String getSlotTime() { return slotTime; }
    public void setSlotTime(String slotTime) { this.slotTime = slotTime; }

    public String getSlotDate() { return slotDate; }
    public void setSlotDate(String slotDate) { this.slotDate = slotDate; }

    public String getTokenNumber() { return tokenNumber; }
    public void setTokenNumber(String tokenNumber) { this.tokenNumber = tokenNumber; }

    public double getShopLat() { return shopLat; }
    public void setShopLat(double shopLat) { this.shopLat = shopLat; }

    public double getShopLong() { return shopLong; }
    public void setShopLong(double shopLong) { this.shopLong = shopLong; }
}

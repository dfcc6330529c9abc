/*
 * A mutable holder for one shop: an integer id, three strings and a map position, all filled
 * through setters. ShopAdapter reads its name and type for the list rows.
 */
package com.velvoro.token.data;

import com.google.android.gms.maps.model.LatLng;

/**
 * A shop as the backend lists it: its id, name, type, number (the owner's phone) and position.
 */
public class Shop {
    private int shopId;
    private String name;
    private String shopType;
    private String shopNumber;
    /**
     * A new Shop has a null position until setLatLng is called.
     */
    private LatLng latLng;

    public int getShopId() { return shopId; }
    public void setShopId(int shopId) { this.shopId = shopId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getShopType() { return shopType; }
    public void setShopType(String shopType) { this.shopType = shopType; }

    public String getShopNumber() { return shopNumber; }
    public void setShopNumber(String shopNumber) { this.shopNumber = shopNumber; }

    public LatLng getLatLng() { return latLng; }
    public void setLatLng(LatLng latLng) { this.latLng = latLng; }
}

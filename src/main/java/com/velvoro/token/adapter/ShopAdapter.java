/*
 * Turns each Shop of the list into one row of the given layout, setting the shop's name and type
 * into the TextViews with ids shopName and dtype.
 */
package com.velvoro.token.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvoro.token.R;
import com.velvoro.token.data.Shop;

import java.util.List;

/**
 * Fills a shoprow with a shop's name and type.
 */
public class ShopAdapter extends ArrayAdapter<Shop> {
    private final int resource;

    public ShopAdapter(Context context, int resource, List<Shop> shops) {
        super(context, resource, shops);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null row is inflated. A recycled row gets both fields overwritten, so no text
        // from an earlier shop stays.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Shop shop = getItem(position);
        ((TextView) convertView.findViewById(R.id.shopName)).setText(shop.getName());
        ((TextView) convertView.findViewById(R.id.dtype)).setText(shop.getShopType());
        return convertView;
    }
}

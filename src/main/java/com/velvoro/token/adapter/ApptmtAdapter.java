/*
 * Turns each Apptmt of the list into one row of the given layout for a ListView. It sets three
 * TextViews by id: the shop name, the slot date and time, and the token number. The layout must
 * contain those three ids.
 */
package com.velvoro.token.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvoro.token.R;
import com.velvoro.token.data.Apptmt;

import java.util.List;

/**
 * Fills an apptmtrow with the shop, the date and time, and the token number.
 */
public class ApptmtAdapter extends ArrayAdapter<Apptmt> {
    private final int resource;

    public ApptmtAdapter(Context context, int resource, List<Apptmt> apptmts) {
        super(context, resource, apptmts);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is used as it is, and only a null one is inflated. All three fields are
        // set again below, so nothing from an earlier item is left.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Apptmt apptmt = getItem(position);
        ((TextView) convertView.findViewById(R.id.shopName)).setText(apptmt.getShopName());
        ((TextView) convertView.findViewById(R.id.dateTime)).setText(apptmt.getSlotDate() + " " + apptmt.getSlotTime());
        ((TextView) convertView.findViewById(R.id.tokenNumber)).setText(apptmt.getTokenNumber());
        return convertView;
    }
}

/*
 * Turns a list of FuelEntry objects into fuelentry_row views. It reuses a recycled row when one is
 * given and fills it with a single multi-line text built from the entry's getters, one labelled
 * line per field.
 */
package com.nordaren.wbambaesthetic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordaren.wbambaesthetic.R;
import com.nordaren.wbambaesthetic.model.FuelEntry;

import java.util.List;

/**
 * Rows of the "Last Three Fuel Entry Details" dialog, one fuel entry each.
 */
public class FuelEntryAdapter extends ArrayAdapter<FuelEntry> {

    public FuelEntryAdapter(Context context, List<FuelEntry> entries) {
        super(context, R.layout.fuelentry_row, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a null convertView is inflated; a recycled one is reused as it is. The cast
            // below needs fuelentry_row's root to be a TextView.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fuelentry_row, parent, false);
        }
        // A getter that returns null shows as the word "null" in the concatenated text.
        FuelEntry entry = getItem(position);
        ((TextView) convertView).setText("Date :- " + entry.getEntrydate()
                + "\nOdometer :- " + entry.getOdo()
                + "\nBunk :- " + entry.getBunk()
                + "\nPay Mode :- " + entry.getPaymode()
                + "\nQuantity :- " + entry.getQty()
                + "\nUnit Price :- " + entry.getPrice()
                + "\nAmount :- " + entry.getAmount()
                + "\nkmpl :- " + entry.getKmpl());
        return convertView;
    }
}

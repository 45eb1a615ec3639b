package com.garlenor.threeclicks.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlenor.threeclicks.daogenerator.model.Note;

import java.util.List;

/**
 * Rows of SearchResultsActivity: one title per note, in the order of the results list, which the
 * click handler indexes directly.
 */
public class SearchResultAdapter extends ArrayAdapter<Note> {

    public SearchResultAdapter(Context context, List<Note> results) {
        super(context, android.R.layout.simple_list_item_1, results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The simple_list_item_1 row is a TextView, so the cast holds. The title replaces the
        // toString() text that ArrayAdapter would show.
        TextView titleView = (TextView) super.getView(position, convertView, parent);
        titleView.setText(getItem(position).getTitle());
        return titleView;
    }
}

/*
 * Lists the live-search elements of one note, filters them by name or field value as the user
 * types, and opens a detail screen for a tapped element. The constructor loads the note's
 * elements, sorted by name, and all their fields once. mData keeps that full list, while
 * mDataToDisplay holds the rows the RecyclerView shows and is refilled from CustomFilter's
 * published results. Rows that matched through a field also show that field's value. A tap gathers
 * every field of the element into parcelables and starts LiveSearchElementActivity with them.
 */
package com.garlenor.threeclicks.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.ThreeClicksApp;
import com.garlenor.threeclicks.activity.LiveSearchElementActivity;
import com.garlenor.threeclicks.daogenerator.model.List_element_field;
import com.garlenor.threeclicks.daogenerator.model.List_element_fieldDao;
import com.garlenor.threeclicks.daogenerator.model.Live_search_list_element;
import com.garlenor.threeclicks.daogenerator.model.Live_search_list_elementDao;
import com.garlenor.threeclicks.utils.ListElementFieldParcelable;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LiveSearchListAdapter extends RecyclerView.Adapter<LiveSearchListAdapter.ViewHolder> implements Filterable {

    /**
     * Intent extra keys for the element's name, the list title and its fields, put by the click
     * listener.
     */
    public static final String NAME_EXTRA = "name_extra";
    public static final String TITLE_EXTRA = "title_extra";
    public static final String FIELDS_EXTRA = "fields_extra";

    private CustomFilter mCustomFilter;
    /**
     * Full, sorted element list; never changed after loadData, so every filter run starts from it.
     */
    private List<Live_search_list_element> mData;
    /**
     * The rows shown; publishResults clears and refills it in place, so binding and click
     * listeners read the current filter result.
     */
    private List<DataToDisplay> mDataToDisplay;
    /**
     * Every field of every loaded element in one flat list, matched to elements by
     * List_element_id.
     */
    private List<List_element_field> mDetailsData;
    private Context mContext;
    private String mTitle;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mContactText;
        public TextView mMatchingFieldValueText;

        public ViewHolder(View itemView) {
            super(itemView);

            mContactText = (TextView) itemView.findViewById(R.id.text);
            mMatchingFieldValueText = (TextView) itemView.findViewById(R.id.matching_field_value_text);
        }
    }

    public LiveSearchListAdapter(long noteId, String title, Context context) {
        mContext = context;
        mTitle = title;

        // Must run before the adapter is used, since getItemCount reads mDataToDisplay, which
        // loadData creates.
        loadData(noteId);
        mCustomFilter = new CustomFilter();
    }

    @Override
    public LiveSearchListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.live_search_list_row, parent, false);

        return new LiveSearchListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LiveSearchListAdapter.ViewHolder holder, int position) {
        holder.mContactText.setText(mDataToDisplay.get(position).getName());

        String matchingFieldValue = mDataToDisplay.get(position).getMatchingFieldValue();
        if (null != matchingFieldValue) {
            holder.mMatchingFieldValueText.setText(matchingFieldValue);
            holder.mMatchingFieldValueText.setVisibility(View.VISIBLE);
        }
        else {
            holder.mMatchingFieldValueText.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new LiveSearchListItemClickListener(position));
    }

    @Override
    public int getItemCount() {
        return mDataToDisplay.size();
    }

    @Override
    public Filter getFilter() {
        return mCustomFilter;
    }

    private void loadData(long noteId) {
        QueryBuilder<Live_search_list_element> queryBuilder = ThreeClicksApp.getDaoSession()
                                                                            .getLive_search_list_elementDao()
                                                                            .queryBuilder();
        mData = queryBuilder.where(Live_search_list_elementDao.Properties.Note_id.eq(noteId))
                            .list();

        // Collator compares by the default locale's rules rather than by raw char code, e.g.
        // "émile" sorts next to "emile" instead of after "z".
        Collections.sort(mData, new Comparator<Live_search_list_element>() {
            @Override
            public int compare(final Live_search_list_element object1, final Live_search_list_element object2) {
                return Collator.getInstance().compare(object1.getName(), object2.getName());
            }
        });

        mDataToDisplay = new ArrayList<>();

        List_element_fieldDao list_element_fieldDao = ThreeClicksApp.getDaoSession()
                                                                    .getList_element_fieldDao();

        List<Long> IDs = new ArrayList<>();
        for (Live_search_list_element element : mData) {
            IDs.add(element.getId());
            mDataToDisplay.add(new DataToDisplay(element));
        }

        mDetailsData = new ArrayList<>();
        // load the details in batches of 500 element ids
        for (int i=0; i<IDs.size(); i+=500) {
            // Each query binds at most 500 ids, below SQLite's usual limit of 999 variables per
            // statement; with 1,200 ids the sublists are [0,500), [500,1000) and [1000,1200), the
            // last end clipped to IDs.size(). An empty note runs no query.
            mDetailsData.addAll(list_element_fieldDao.queryBuilder()
                                                     .where(List_element_fieldDao.Properties.List_element_id.in(
                                                                                                                   IDs.subList(i, ((i+500 > IDs.size()) ? (IDs.size()) : (i+500)))
                                                                                                               ))
                                                     .list());
        }
    }

    public class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<DataToDisplay> filteredData = new ArrayList<>();
            FilterResults results = new FilterResults();

            // An empty query rebuilds every element with no matching value, which restores the
            // full list.
            if (charSequence.length() == 0) {
                for (Live_search_list_element element : mData) {
                    filteredData.add(new DataToDisplay(element));
                }

            }
            else {
                // Only the query is trimmed. Names are lowercased and split on single spaces, so a
                // query with an inner space never prefixes one word; e.g. "a s" fails on "anna
                // smith" and goes on to the field values.
                String pattern = charSequence.toString().toLowerCase().trim();

                for (Live_search_list_element element : mData) {
                    String elementName = element.getName().toLowerCase();
                    boolean elementWasAdded = false;

                    String[] elementNameEls = elementName.split(" ");
                    for (String s : elementNameEls) {
                        // Prefix match on any word: "smi" finds "Anna Smith" through its second
                        // word, while "nna" finds no name match.
                        if (s.startsWith(pattern)) {
                            filteredData.add(new DataToDisplay(element));
                            elementWasAdded = true;
                            break;
                        }
                    }

                    // Field fallback: the first field of this element whose value contains the
                    // query anywhere becomes the row's matching value, and later matches are
                    // ignored. With a break in both loops, each element appears at most once.
                    if ( ! elementWasAdded) {
                        long elementId = element.getId();
                        // Scans every loaded field for each element not matched by name.
                        for (List_element_field detail : mDetailsData) {
                            if (elementId == detail.getList_element_id() &&
                                detail.getValue() != null &&
                                detail.getValue().toLowerCase().contains(pattern)) {

                                filteredData.add(new DataToDisplay(element, detail.getValue()));
                                break;
                            }
                        }
                    }
                }
            }

            results.values = filteredData;
            results.count = filteredData.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            mDataToDisplay.clear();
            // The same list object is refilled, so code holding mDataToDisplay sees the new rows.
            mDataToDisplay.addAll((List<DataToDisplay>) results.values);
            notifyDataSetChanged();
        }
    }

    /**
     * A copy of an element plus the field value that matched the query; null means a name match or
     * an empty query, and the row then hides its second text.
     */
    private class DataToDisplay extends Live_search_list_element {

        private String mMatchingFieldValue;

        public DataToDisplay(Live_search_list_element element) {
            super(element.getId(), element.getName(), element.getNote_id());
            mMatchingFieldValue = null;
        }

        public DataToDisplay(Live_search_list_element element, String matchingFieldValue) {
            super(element.getId(), element.getName(), element.getNote_id());
            mMatchingFieldValue = matchingFieldValue;
        }

        public String getMatchingFieldValue() {
            return mMatchingFieldValue;
        }

        public void setMatchingFieldValue(String matchingFieldValue) {
            mMatchingFieldValue = matchingFieldValue;
        }
    }

    private class LiveSearchListItemClickListener implements View.OnClickListener {

        private int mPosition;

        public LiveSearchListItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // click on one item found in list
            long clickedElementId = mDataToDisplay.get(mPosition).getId();

            // The position was captured at bind time and indexes the current filter result;
            // notifyDataSetChanged rebinds rows after each new result.
            Intent intent = new Intent(mContext, LiveSearchElementActivity.class);
            intent.putExtra(NAME_EXTRA, mDataToDisplay.get(mPosition).getName());
            intent.putExtra(TITLE_EXTRA, mTitle);
            ArrayList<Parcelable> details = new ArrayList<>();

            // Takes every field of the element from mDetailsData, not only the matched one,
            // including null or empty values that LiveSearchElementAdapter later drops.
            for (List_element_field detail : mDetailsData) {
                // equals on the boxed List_element_id with the autoboxed long compares values, not
                // references.
                if (detail.getList_element_id().equals(clickedElementId)) {
                    details.add(new ListElementFieldParcelable(detail.getName(),
                                                               detail.getValue(),
                                                               detail.getType()));
                }
            }
            intent.putParcelableArrayListExtra(FIELDS_EXTRA, details);

            mContext.startActivity(intent);
        }
    }
}

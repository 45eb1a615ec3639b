/*
 * Shows the fields of one live-search element as tappable rows and turns a tap into a system
 * action. The constructor keeps only fields with a non-empty value. onBindViewHolder picks an icon
 * by field type and attaches a listener holding the row's position. That listener builds a dial,
 * SMS, email or map intent from the field's value. An intent is started only when an installed
 * activity resolves it, so a device with no matching app ignores the tap.
 */
package com.garlenor.threeclicks.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.utils.Consts;
import com.garlenor.threeclicks.utils.ListElementFieldParcelable;

import java.util.ArrayList;
import java.util.List;

public class LiveSearchElementAdapter extends RecyclerView.Adapter<LiveSearchElementAdapter.ViewHolder> {

    /**
     * Holds only fields whose value is neither null nor empty; row positions index this list, not
     * the constructor's input.
     */
    private List<ListElementFieldParcelable> mData;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mFieldName;
        public TextView mFieldValue;
        public ImageView mFieldIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            mFieldName = (TextView) itemView.findViewById(R.id.field_name);
            mFieldValue = (TextView) itemView.findViewById(R.id.field_value);
            mFieldIcon = (ImageView) itemView.findViewById(R.id.field_icon);
        }
    }

    /**
     * Every item in data must be a ListElementFieldParcelable, or the cast throws
     * ClassCastException; order is kept, e.g. inputs with values "x", "" and "y" give two rows, at
     * positions 0 and 1.
     */
    public LiveSearchElementAdapter(List<Parcelable> data, Context context) {
        mData = new ArrayList<>();

        for (Parcelable p : data) {
            ListElementFieldParcelable fieldParcelable = (ListElementFieldParcelable) p;
            if ( ! (null == fieldParcelable.getValue() || "".equals(fieldParcelable.getValue()))) {
                mData.add(fieldParcelable);
            }
        }

        mContext = context;
    }

    @Override
    public LiveSearchElementAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.live_search_element_row, parent, false);

        return new LiveSearchElementAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LiveSearchElementAdapter.ViewHolder holder, int position) {
        ListElementFieldParcelable field = mData.get(position);

        holder.mFieldName.setText(field.getName());
        holder.mFieldValue.setText(field.getValue());

        // Rows are recycled, so visibility is restored before the type is checked; without that, a
        // holder last bound to an OTHER field would keep its icon hidden.
        int type = field.getType();
        // Any other type leaves the icon image as the layout or a recycled row set it.
        holder.mFieldIcon.setVisibility(View.VISIBLE);
        if (Consts.LiveSearchElementFieldTypes.PHONE == type) {
            holder.mFieldIcon.setImageResource(R.drawable.ic_contact_phone);
        }
        else if (Consts.LiveSearchElementFieldTypes.ADDRESS == type) {
            holder.mFieldIcon.setImageResource(R.drawable.ic_navigation);
        }
        else if (Consts.LiveSearchElementFieldTypes.EMAIL == type) {
            holder.mFieldIcon.setImageResource(R.drawable.ic_contact_mail);
        }
        else if (Consts.LiveSearchElementFieldTypes.SMS == type) {
            holder.mFieldIcon.setImageResource(R.drawable.ic_sms);
        }
        else if (Consts.LiveSearchElementFieldTypes.OTHER == type) {
            holder.mFieldIcon.setVisibility(View.GONE);
        }

        // The theme color tints every icon, a hidden one included; SRC_ATOP keeps the drawable's
        // shape and replaces its color.
        int color = ContextCompat.getColor(mContext, R.color.three_clicks_theme_color);
        holder.mFieldIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // A new listener per bind captures this position; mData is never changed after
        // construction, so the position stays valid when clicked.
        holder.itemView.setOnClickListener(new LiveSearchElementFieldClickListener(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private class LiveSearchElementFieldClickListener implements View.OnClickListener {

        private int mPosition;

        public LiveSearchElementFieldClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // OTHER and any unknown type match no branch, so tapping such a row does nothing.
            int type = mData.get(mPosition).getType();
            String value = mData.get(mPosition).getValue();

            if (Consts.LiveSearchElementFieldTypes.PHONE == type) {
                // ACTION_DIAL only fills in the dialer and places no call, so no call permission
                // is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + value));
                // resolveActivity returns null when no app handles the intent; starting it anyway
                // would throw ActivityNotFoundException.
                if (callIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(callIntent);
                }
            }
            else if (Consts.LiveSearchElementFieldTypes.SMS == type) {
                // SENDTO with an sms: URI opens a messaging app addressed to the value.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setData(Uri.parse("sms:" + value));
                if (smsIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(smsIntent);
                }
            }
            else if (Consts.LiveSearchElementFieldTypes.EMAIL == type) {
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                // A bare mailto: limits the handlers to email apps; the recipient goes in
                // EXTRA_EMAIL as a one-element array because that extra takes a String array.
                mailIntent.setData(Uri.parse("mailto:"));
                mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {value});

                if (mailIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(mailIntent);
                }
            }
            else if (Consts.LiveSearchElementFieldTypes.ADDRESS == type) {
                Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                // geo:0,0 with a q parameter asks the map app to search for the address text
                // instead of a coordinate; the text is encoded, so a "#" or "&" stays in it.
                mapIntent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(value)));
                if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(mapIntent);
                }
            }
        }
    }
}

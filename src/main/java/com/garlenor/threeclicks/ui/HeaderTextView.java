/*
 * A TextView whose constructors each set the typeface returned by ThreeClicksHelper.getHeaderFont
 * once the super constructor has finished.
 */
package com.garlenor.threeclicks.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class HeaderTextView extends TextView {

    public HeaderTextView(Context context) {
        super(context);

        // Setting it after super replaces any typeface taken from the XML attributes; a null
        // result leaves that typeface in place.
        Typeface face = ThreeClicksHelper.getHeaderFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }

    public HeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface face = ThreeClicksHelper.getHeaderFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }

    public HeaderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface face = ThreeClicksHelper.getHeaderFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }
}

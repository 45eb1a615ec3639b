/*
 * A TextView with the same tile typeface as ThreeClicksTile, set in each constructor from
 * ThreeClicksHelper.getTileFont after super returns.
 */
package com.garlenor.threeclicks.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class ThreeClicksTileText extends TextView {

    public ThreeClicksTileText(Context context) {
        super(context);

        // Applied only when not null; otherwise the typeface from the super constructor, such as
        // one given in XML, stays.
        Typeface face = ThreeClicksHelper.getTileFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }

    public ThreeClicksTileText(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface face = ThreeClicksHelper.getTileFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }

    public ThreeClicksTileText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface face = ThreeClicksHelper.getTileFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }
}

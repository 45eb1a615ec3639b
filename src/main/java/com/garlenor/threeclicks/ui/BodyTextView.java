/*
 * A TextView whose three constructors each apply the typeface from ThreeClicksHelper.getBodyFont
 * after the super constructor, so the font is set whether the view is built in code or inflated
 * from XML.
 */
package com.garlenor.threeclicks.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class BodyTextView extends TextView {

    public BodyTextView(Context context) {
        super(context);

        // A null typeface is skipped, and the view then keeps whatever typeface the super
        // constructor gave it.
        Typeface face = ThreeClicksHelper.getBodyFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }

    public BodyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface face = ThreeClicksHelper.getBodyFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }

    public BodyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface face = ThreeClicksHelper.getBodyFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }
}

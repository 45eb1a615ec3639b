/*
 * A Button whose three constructors each apply the typeface from ThreeClicksHelper.getTileFont
 * after super, for both code and XML creation.
 */
package com.garlenor.threeclicks.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class ThreeClicksTile extends Button {

    public ThreeClicksTile(Context context) {
        super(context);

        // A null typeface is skipped, so the button keeps its default or attribute-given font.
        Typeface face = ThreeClicksHelper.getTileFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }

    public ThreeClicksTile(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface face = ThreeClicksHelper.getTileFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }

    public ThreeClicksTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface face = ThreeClicksHelper.getTileFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }
}

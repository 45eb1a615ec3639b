/*
 * A TextView whose constructors each apply ThreeClicksHelper.getTileFont, the same typeface that
 * ThreeClicksTile and ThreeClicksTileText use.
 */
package com.garlenor.threeclicks.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlenor.threeclicks.utils.ThreeClicksHelper;

public class LibraryItemTextView extends TextView {

    public LibraryItemTextView(Context context) {
        super(context);

        // The font is set only when the helper returns a typeface; on null the view keeps the one
        // the super constructor chose.
        Typeface face = ThreeClicksHelper.getTileFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }

    public LibraryItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Typeface face = ThreeClicksHelper.getTileFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }

    public LibraryItemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Typeface face = ThreeClicksHelper.getTileFont(context);
        if(face != null) {
            this.setTypeface(face);
        }
    }
}

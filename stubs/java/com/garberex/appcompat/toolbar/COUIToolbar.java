// Stand-in for the maker's UI kit toolbar (com.garberex.appcompat.toolbar.COUIToolbar): the
// AppCompat toolbar under the kit's name.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

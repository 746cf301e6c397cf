// Stand-in for the maker's UI kit switch preference: androidx's SwitchPreferenceCompat under the
// kit's name.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class COUISwitchPreference extends SwitchPreferenceCompat {
    public COUISwitchPreference(Context context) {
        super(context);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

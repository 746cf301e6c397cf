// Stand-in for the maker's UI kit load-progress button (com.garberex.appcompat.progressbar.
// COUILoadProgress): a button that shows a download/install state and is tapped to change it.
package com.garberex.appcompat.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class COUILoadProgress extends ProgressBar {
    public static final int DEFAULT_UNDOWNLOAD = 0;

    private int state = DEFAULT_UNDOWNLOAD;

    public COUILoadProgress(Context context) {
        super(context);
    }

    public COUILoadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

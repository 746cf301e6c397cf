// Stand-in for the maker's UI kit preference with an install button (com.garberex.appcompat.
// preference.COUILoadInstallProgressPreference): a row whose button text is set by the caller and
// whose button taps are reported to a listener with the button's state.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.garberex.appcompat.progressbar.COUILoadProgress;

public class COUILoadInstallProgressPreference extends Preference {
    public interface OnStateChangeListener {
        void onStateChange(COUILoadProgress progress, int state);
    }

    private final COUILoadProgress progress;
    private OnStateChangeListener listener;
    private CharSequence buttonText;

    public COUILoadInstallProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new COUILoadProgress(context);
        setOnPreferenceClickListener(preference -> {
            if (listener != null) {
                listener.onStateChange(progress, progress.getState());
            }
            return true;
        });
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setButtonText(CharSequence text) {
        this.buttonText = text;
    }
}

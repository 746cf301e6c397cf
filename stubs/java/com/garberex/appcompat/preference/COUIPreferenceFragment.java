// Stand-in for the maker's UI kit preference screen (a PreferenceFragmentCompat with a toolbar and
// a title): here the title a subclass gives becomes the hosting activity's title.
package com.garberex.appcompat.preference;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.garberex.appcompat.toolbar.COUIToolbar;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
    public COUIToolbar toolbar;

    public COUIToolbar getToolbar() {
        return toolbar;
    }

    public String getTitle() {
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null && getTitle() != null) {
            activity.setTitle(getTitle());
        }
    }
}

/*
 * Preference fragment that owns a presenter: it creates the presenter once through the subclass's
 * createPresenter and attaches itself as the view each time its view is created. It detaches the
 * presenter after the view is destroyed.
 */
package ui.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garberex.appcompat.preference.COUIPreferenceFragment;

import androidx.annotation.NonNull;

public abstract class PresenterPreferenceFragment<T extends PresenterImpl> extends COUIPreferenceFragment implements PresenterView {
    public T presenter;

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter outlives view recreation; only the first onCreateView asks the subclass
        // for one, and later calls reattach that same instance.
        if (this.presenter == null) {
            this.presenter = createPresenter();
        }
        // Attaching happens before the superclass builds the view, so the presenter already holds
        // this fragment while preferences are inflated.
        presenter.attach(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public abstract T createPresenter();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes onCreateView has already created the presenter; otherwise this throws.
        presenter.detach();
    }
}

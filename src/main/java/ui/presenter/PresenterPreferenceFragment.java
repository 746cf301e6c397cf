package ui.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garberex.appcompat.preference.j_2;

import androidx.annotation.NonNull;

public abstract class PresenterPreferenceFragment<T extends PresenterImpl> extends j_2 implements PresenterView {
    public T presenter;

    @Override
    @NonNull
    public View a1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created once and kept when the view is recreated, while attach runs on
        // every view creation.
        if (this.presenter == null) {
            this.presenter = createPresenter();
        }
        presenter.attach(this);
        return super.a1(inflater, container, savedInstanceState);
    }

    public abstract T createPresenter();

    @Override
    public void b1() {
        super.b1();
        // Assumes a1 has already created the presenter; otherwise this throws.
        presenter.detach();
    }
}

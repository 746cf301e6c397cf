/*
 * Minimal presenter that keeps the attached view in a public field until detach sets it back to
 * null.
 */
package ui.presenter;

public class PresenterImpl<T extends PresenterView> implements Presenter<T> {
    public T view;

    @Override
    public void attach(T view) {
        this.view = view;
    }

    @Override
    public void detach() {
        this.view = null;
    }
}

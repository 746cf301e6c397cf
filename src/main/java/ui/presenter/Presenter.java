/*
 * Contract for a presenter that binds to a view and later releases it.
 */
package ui.presenter;

public interface Presenter<V extends PresenterView> {
    void attach(V view);

    void detach();
}

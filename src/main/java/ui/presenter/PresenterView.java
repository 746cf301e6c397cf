package ui.presenter;

/**
 * The view side that a Presenter is attached to.
 */
public interface PresenterView {
}

/*
 * Declares callbacks for scroll and scale gestures, each given two double values.
 */
package app.api;

public interface GestureListener {
    void onScroll(double doubleX,double doubleY);

    void onScale(double doubleX,double doubleY);

}

/*
 * Contract for objects taking an integer level and a release call.
 */
package app.ui;

public interface Levelable {
    void setLevel(int level);

    void release();
}

/*
 * Mutable holder of a count and an enabled flag. setCount returns this so calls can be chained,
 * while setEnabled returns nothing.
 */
package app.push.dispatch2;

public class TaskState {

    public TaskState() {
        //Default empty constructor
    }

    public TaskState(boolean enabled) {
        this.enabled = enabled;
    }

    public int count;
    public boolean enabled;

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public TaskState setCount(int count) {
        this.count = count;
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

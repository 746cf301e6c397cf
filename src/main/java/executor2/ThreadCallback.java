/*
 * A single-method callback that receives a Thread through onThreadCreated.
 */
package executor2;

public interface ThreadCallback {

    public void onThreadCreated(Thread thread);

}

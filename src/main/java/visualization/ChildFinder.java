/*
 * Looks up KvProperties from any number of int ids through one method.
 */
package visualization;

public interface ChildFinder {

    KvProperties findByIds(int... ids);
}

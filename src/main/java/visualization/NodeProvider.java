/*
 * Supplies a name and a KvProperties target through two getters.
 */
package visualization;

public interface NodeProvider {
    String getName();

    KvProperties getTarget();
}

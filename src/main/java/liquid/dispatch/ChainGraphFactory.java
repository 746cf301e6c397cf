/*
 * Maps an integer type to one of two fixed ChainGraph link sets, each assembled through
 * ChainGraph.Builder with the caller's capacity. Any other type gives no graph.
 */
package liquid.dispatch;

import state.ChainGraph;

public class ChainGraphFactory {
    // Builds the link graph for the given type; unknown types yield null.
    public static ChainGraph buildChain(int type, int capacity) {
        if (type == 1) {
            // Each addLinks or addLink call chains on the same builder, and build runs once after
            // the last of them.
            ChainGraph chainGraph = new ChainGraph.Builder(capacity)
                    .addLinks(1, 3, 1, 7, 5, 2, 10, 6, 8)
                    .addLinks(2, 1, 6, 3, 5)
                    .addLinks(3, 1, 6, 9)
                    .addLinks(5, 10, 6, 7, 8)
                    .addLinks(7, 10, 6, 8)
                    .addLinks(10, 6, 9)
                    .addLink(6, 9)
                    .addLink(8, 6)
                    .build();
            return chainGraph;
        } else if (type == 2) {
            // Type 2 makes fewer builder calls than type 1 but builds the graph the same way.
            ChainGraph chainGraph = new ChainGraph.Builder(capacity)
                    .addLinks(1, 3, 1, 5, 2, 10, 6)
                    .addLinks(2, 1, 9, 6, 10, 5, 3)
                    .addLinks(3, 5, 1, 6)
                    .addLink(5, 9)
                    .addLinks(10, 6, 9)
                    .addLink(6, 9)
                    .build();
            return chainGraph;
        }
        return null;
    }

}

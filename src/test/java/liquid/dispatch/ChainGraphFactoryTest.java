/*
 * Checks the state chain built for a download: resolveState moves to the requested state only
 * along a link from the current one and otherwise keeps the current state, and an unknown loading
 * type gives no chain.
 */
package liquid.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import state.ChainGraph;

public class ChainGraphFactoryTest {

    @Test
    public void aDownloadMovesOnlyAlongItsLinks() {
        // Each resolve starts from the state the previous one left, so the sequence goes 5, stays
        // 5 on a request for 3, then moves to 8, 6 and 9.
        ChainGraph chain = ChainGraphFactory.buildChain(1, 1);
        assertEquals(5, chain.resolveState(5));
        // loading (5) has no link to failed (3), so the task stays loading
        assertEquals(5, chain.resolveState(3));
        assertEquals(8, chain.resolveState(8));
        assertEquals(6, chain.resolveState(6));
        assertEquals(9, chain.resolveState(9));
    }

    @Test
    public void anUnknownLoadingTypeHasNoChain() {
        assertNull(ChainGraphFactory.buildChain(3, 1));
    }
}

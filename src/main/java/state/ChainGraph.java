package state;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The states of a liquid card task and the moves allowed between them. A task starts in the
 * builder's state and moves only along a link from its current state.
 */
public class ChainGraph {
    private final Map<Integer, Set<Integer>> links;
    private int currentState;

    ChainGraph(int initialState, Map<Integer, Set<Integer>> links) {
        this.currentState = initialState;
        this.links = links;
    }

    public synchronized int getCurrentState() {
        return currentState;
    }

    /**
     * Moves to newState when a link leads there from the current state, and returns the state the
     * task is in afterwards: newState, or the unchanged current state.
     */
    public synchronized int resolveState(int newState) {
        Set<Integer> next = links.get(currentState);
        if (next != null && next.contains(newState)) {
            currentState = newState;
        }
        return currentState;
    }

    public static class Builder {
        private final int initialState;
        private final Map<Integer, Set<Integer>> links = new HashMap<>();

        public Builder(int initialState) {
            this.initialState = initialState;
        }

        public Builder addLink(int from, int to) {
            Set<Integer> next = links.get(from);
            if (next == null) {
                next = new HashSet<>();
                links.put(from, next);
            }
            next.add(to);
            return this;
        }

        public Builder addLinks(int from, int... to) {
            for (int state : to) {
                addLink(from, state);
            }
            return this;
        }

        public Builder addEdge(int from, int to) {
            return addLink(from, to);
        }

        /**
         * Links each state to every state after it in the chain.
         */
        public Builder setNodes(int... states) {
            for (int i = 0; i + 1 < states.length; i++) {
                addLinks(states[i], Arrays.copyOfRange(states, i + 1, states.length));
            }
            return this;
        }

        public ChainGraph build() {
            return new ChainGraph(initialState, links);
        }
    }
}

/*
 * Maps a strategy name to one of four IntentLauncher implementations, each built with 0; null or
 * unrecognised names get DefaultLauncher.
 */
package app.data;

public class StorageStrategyFactory {
    public static IntentLauncher create(String strategyType) {
        if ("gc".equals(strategyType)) {
            return new DefaultRequestHandler(0);
        }

        if ("mk".equals(strategyType)) {
            return new LaunchHandler(0);
        }

        if ("mk_op".equals(strategyType)) {
            return new MarketLaunchGuard(0);
        }

        return new DefaultLauncher(0);
    }
}

/*
 * Predicate that accepts a LiquidAppInfo when DrasaRelQueryManager.isSceneType reports a scene
 * type; any other argument type throws ClassCastException.
 */
package lantato;

import com.heytap.mcs.liquid.config.LiquidAppInfo;

import java.util.function.Predicate;

public final class ActiveSceneFilter implements Predicate {
    public ActiveSceneFilter() {
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object appInfo) {
        return DrasaRelQueryManager.isSceneType((LiquidAppInfo) appInfo);
    }

    public ActiveSceneFilter(int unusedMarker) {
    }
}

/*
 * Stream predicate that matches a task verifier when that verifier reports support for the
 * business type given at construction.
 */
package liquid.dispatch;

import java.util.function.Predicate;

public final class BizTypeFilter implements Predicate<LiquidTaskVerifier.TaskVerifier> {
    public final int bizType;

    public BizTypeFilter(int bizType) {
        this.bizType = bizType;
    }

    @Override
    public final boolean test(LiquidTaskVerifier.TaskVerifier taskVerifier) {
        int bizType = this.bizType;
        return taskVerifier.supportsBizType(bizType);
    }
}

/*
 * Maps a message to a SendStrategy chain by its runtime type. Seven single filters are built once
 * as shared static instances, each constructed with 0. The nested holder classes wrap fixed,
 * ordered arrays of these filters in a FilterChain. Every non-empty chain starts with the
 * RegionFilter and then the TimezoneFilter. The remaining steps depend on the message type and,
 * for SptDataMessage, on isSilent().
 */
package taldalor.dispatch;

import com.heytap.mcs.taldalor.model.message.BadgeMessage;
import com.heytap.mcs.taldalor.model.message.BaseMessage2;
import com.heytap.mcs.taldalor.model.message.NotificationMessage2;
import com.heytap.mcs.taldalor.model.message.SptDataMessage;

import dispatch.filter.AppInstalledFilter;
import dispatch.filter.FilterChain;
import dispatch.filter.LanguageFilter;
import dispatch.filter.OverdueFilter;
import dispatch.filter.RegionFilter;
import dispatch.filter.SdkVersionFilter;
import dispatch.filter.TimezoneFilter;
import dispatch.filter.TransmitActionFilter;

public class StrategyRouter {
    /**
     * These single instances are shared: every holder chain references these same objects rather
     * than building new filters, so any state they keep is shared across chains and callers.
     */
    public static final SendStrategy plainStrategy = new RegionFilter(0);
    public static final SendStrategy fallbackStrategy = new TimezoneFilter(0);
    public static final SendStrategy pushStrategy = new LanguageFilter(0);
    public static final SendStrategy localStrategy = new AppInstalledFilter(0);
    public static final SendStrategy dispatchStrategy = new OverdueFilter(0);
    public static final SendStrategy retryStrategy = new SdkVersionFilter(0);
    public static final SendStrategy ignoreStrategy = new TransmitActionFilter(0);

    public static SendStrategy getLocalStrategy() {
        return localStrategy;
    }

    public static SendStrategy getPushStrategy() {
        return pushStrategy;
    }

    public static SendStrategy getDispatchStrategy() {
        return dispatchStrategy;
    }

    public static SendStrategy getPlainStrategy() {
        return plainStrategy;
    }

    public static SendStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public static SendStrategy getFallbackStrategy() {
        return fallbackStrategy;
    }

    public static SendStrategy getIgnoreStrategy() {
        return ignoreStrategy;
    }

    /**
     * Types are checked in a fixed order and the first match wins. A null argument fails every
     * instanceof test and gets EmptyStrategy.chain, as does any other BaseMessage2 subtype.
     * Reading a holder's chain field initializes that holder class, so each chain is built only
     * when it is first selected.
     */
    public static SendStrategy selectStrategy(BaseMessage2 baseMessage2) {
        SendStrategy strategy = null;
        if (baseMessage2 instanceof NotificationMessage2) {
            strategy = ThreeStepChain.chain;
        } else if (baseMessage2 instanceof BadgeMessage) {
            strategy = TwoStepChain.chain;
        } else if (baseMessage2 instanceof SptDataMessage) {
            // A silent SptDataMessage gets the six-step chain, which is the four-step chain with
            // the SdkVersionFilter and TransmitActionFilter appended. A non-silent one gets the
            // four-step chain.
            strategy = ((SptDataMessage) baseMessage2).isSilent() ? SixStepChain.chain : FourStepChain.chain;
        } else {
            strategy = EmptyStrategy.chain;
        }
        return strategy;
    }

    /**
     * Holds a FilterChain built with a null array, used for messages that match no branch.
     */
    public static class EmptyStrategy {
        public static final SendStrategy chain = new FilterChain(null);
    }

    /**
     * The array order is the step order, here RegionFilter, TimezoneFilter, LanguageFilter, used
     * for NotificationMessage2.
     */
    public static class ThreeStepChain {
        public static final SendStrategy chain = new FilterChain(new SendStrategy[]{getPlainStrategy(), fallbackStrategy, pushStrategy});
    }

    /**
     * Used for BadgeMessage; it keeps only the two leading filters.
     */
    public static class TwoStepChain {
        public static final SendStrategy chain = new FilterChain(new SendStrategy[]{getPlainStrategy(), fallbackStrategy});
    }

    public static class FourStepChain {
        public static final SendStrategy chain = new FilterChain(new SendStrategy[]{getPlainStrategy(), fallbackStrategy, localStrategy, dispatchStrategy});
    }

    public static class SixStepChain {
        public static final SendStrategy chain = new FilterChain(new SendStrategy[]{getPlainStrategy(), fallbackStrategy, localStrategy, dispatchStrategy, retryStrategy, ignoreStrategy});
    }
}

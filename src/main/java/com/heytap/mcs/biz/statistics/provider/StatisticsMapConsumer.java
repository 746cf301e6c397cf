/*
 * Adapts a Consumer so each accepted object, cast to Map, is passed to
 * McsContentProvider.reportExposeEvent.
 */
package com.heytap.mcs.biz.statistics.provider;

import java.util.Map;
import java.util.function.Consumer;

public final class StatisticsMapConsumer implements Consumer {
    public StatisticsMapConsumer() {}

    @Override
    public final void accept(Object obj) {
        McsContentProvider.reportExposeEvent((Map) obj);
    }

    public StatisticsMapConsumer(int i) {}
}

/*
 * Mapping function for Map.computeIfAbsent during batch grouping. Each new task name gets its own
 * fresh empty list, and the name itself is ignored.
 */
package liquid.dispatch;

import com.heytap.mcs.liquid.model.LiquidTaskInfoModel;

import java.util.List;
import java.util.function.Function;

public final class StringToListFunction implements Function<String, List<LiquidTaskInfoModel>> {
    public StringToListFunction() {
    }

    @Override
    public final List<LiquidTaskInfoModel> apply(String name) {
        return LiquidTaskBatchDispatcher.newTaskList(name);
    }

    public StringToListFunction(int unused) {
    }
}

/*
 * Runs a list of SendStrategy filters in order and returns the first disabled config any of them
 * produces, so earlier filters take precedence. When the list is empty, or every filter lets the
 * message through, the default config is returned.
 */
package dispatch.filter;

import android.content.Context;

import com.heytap.mcs.taldalor.model.message.BaseMessage2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import taldalor.dispatch.MessageConfig;
import taldalor.dispatch.SendStrategy;

public class FilterChain implements SendStrategy {

    public final List<SendStrategy> filters = new ArrayList<>();

    /**
     * A null array leaves the chain empty. Null entries are kept in the list but skipped when the
     * chain runs.
     */
    public FilterChain(SendStrategy[] filters) {
        if (filters != null) {
            this.filters.addAll(Arrays.asList(filters));
        }
    }

    @Override
    public MessageConfig createConfig(Context context, BaseMessage2 message, String messageId) {
        if (filters.isEmpty()) {
            return MessageConfig.createDefault();
        }

        for (SendStrategy filter : filters) {
            if (filter != null) {
                MessageConfig config = filter.createConfig(context, message, messageId);
                if (!config.isEnabled()) {
                    return config;
                }
            }
        }
        return MessageConfig.createDefault();
    }
}

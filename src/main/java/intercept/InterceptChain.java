/*
 * Runs a chain over ChainItem values with a Context, returning one ChainItem.
 */
package intercept;

import android.content.Context;

import java.util.List;

import app.target.ChainItem;

public interface InterceptChain {
    ChainItem runChain(Context context, List<ChainItem> extra);
}

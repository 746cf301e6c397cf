/*
 * Single-method predicate that decides whether a given NetworkType is accepted.
 */
package renlevio;

import com.heytap.common.bean.NetworkType;

public interface NetworkTypeFilter {
    boolean accepts(@mp.d_2 NetworkType type);
}

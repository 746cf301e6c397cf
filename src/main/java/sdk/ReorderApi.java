package sdk;

import android.content.Context;

import com.heytap.msp.opos.sv.interapi.bean.csc.reorder.ReorderRequest;
import com.heytap.msp.opos.sv.interapi.bean.csc.reorder.ReorderResult;

import compat.annotations.k1_2;
import compat.annotations.n0_2;

/**
 * An implementation does the whole reorder in one call and returns the outcome as a ReorderResult.
 */
public interface ReorderApi {
    /**
     * 重排
     */
    @k1_2
    ReorderResult reorder(@n0_2 Context context, @n0_2 ReorderRequest request);

}

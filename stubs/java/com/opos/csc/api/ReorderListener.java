// Stand-in for com.opos.csc.api.ReorderListener of the ad platform's content-reorder SDK: receives
// one reorder outcome: code 0 with the response, or an error code and message.
package com.opos.csc.api;

import com.opos.csc.api.params.ReorderResp;

public interface ReorderListener {
    void onResult(int code, String msg, ReorderResp reorderResp);
}

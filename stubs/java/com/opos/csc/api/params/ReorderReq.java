// Stand-in for com.opos.csc.api.params.ReorderReq of the ad platform's content-reorder SDK: a
// reorder request: the items, the experiment item id and the trigger action (1 is not rate
// limited).
package com.opos.csc.api.params;

import java.util.List;

public class ReorderReq {
    public List<ReqAdEntity> reqAdEntityList;
    public String expItemId;
    public int triggerAction;

    public static class Builder {
        private final ReorderReq req = new ReorderReq();

        public Builder setReqAdEntityList(List<ReqAdEntity> reqAdEntityList) {
            req.reqAdEntityList = reqAdEntityList;
            return this;
        }

        public Builder setExpItemId(String expItemId) {
            req.expItemId = expItemId;
            return this;
        }

        public Builder setTriggerAction(int triggerAction) {
            req.triggerAction = triggerAction;
            return this;
        }

        public ReorderReq build() {
            return req;
        }
    }

    @Override
    public String toString() {
        return "ReorderReq{reqAdEntityList=" + reqAdEntityList + ", expItemId=" + expItemId + ", triggerAction=" + triggerAction + "}";
    }
}

// Stand-in for com.opos.csc.api.params.ReorderResp of the ad platform's content-reorder SDK: a
// reorder response: the scored items and extra information such as reRankId.
package com.opos.csc.api.params;

import java.util.List;
import java.util.Map;

public class ReorderResp {
    public List<RespAdEntity> respAdEntityList;
    public Map<String, String> extInfo;

    public static class Builder {
        private final ReorderResp resp = new ReorderResp();

        public Builder setRespAdEntityList(List<RespAdEntity> respAdEntityList) {
            resp.respAdEntityList = respAdEntityList;
            return this;
        }

        public Builder setExtInfo(Map<String, String> extInfo) {
            resp.extInfo = extInfo;
            return this;
        }

        public ReorderResp build() {
            return resp;
        }
    }

    @Override
    public String toString() {
        return "ReorderResp{respAdEntityList=" + respAdEntityList + ", extInfo=" + extInfo + "}";
    }
}

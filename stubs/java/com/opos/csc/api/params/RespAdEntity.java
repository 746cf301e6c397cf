// Stand-in for com.opos.csc.api.params.RespAdEntity of the ad platform's content-reorder SDK: one
// reordered item: its content id, the score it was given and its business macros.
package com.opos.csc.api.params;

import java.util.Map;

public class RespAdEntity {
    public String contentId;
    public float boostedScore;
    public Map<String, String> bizMacroMap;

    public static class Builder {
        private final RespAdEntity entity = new RespAdEntity();

        public Builder setContentId(String contentId) {
            entity.contentId = contentId;
            return this;
        }

        public Builder setBoostedScore(float boostedScore) {
            entity.boostedScore = boostedScore;
            return this;
        }

        public Builder setBizMacroMap(Map<String, String> bizMacroMap) {
            entity.bizMacroMap = bizMacroMap;
            return this;
        }

        public RespAdEntity build() {
            return entity;
        }
    }

    @Override
    public String toString() {
        return "RespAdEntity{contentId=" + contentId + ", boostedScore=" + boostedScore + ", bizMacroMap=" + bizMacroMap + "}";
    }
}

// Stand-in for com.opos.csc.api.params.ReqAdEntity of the ad platform's content-reorder SDK: one
// item to reorder: its content id and the business bytes that go with it.
package com.opos.csc.api.params;

public class ReqAdEntity {
    public String contentId;
    public byte[] bizExt;

    public static class Builder {
        private final ReqAdEntity entity = new ReqAdEntity();

        public Builder setContentId(String contentId) {
            entity.contentId = contentId;
            return this;
        }

        public Builder setBizExt(byte[] bizExt) {
            entity.bizExt = bizExt;
            return this;
        }

        public ReqAdEntity build() {
            return entity;
        }
    }

    @Override
    public String toString() {
        return "ReqAdEntity{contentId=" + contentId + "}";
    }
}

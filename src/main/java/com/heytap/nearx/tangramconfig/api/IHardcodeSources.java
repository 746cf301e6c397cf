package com.heytap.nearx.tangramconfig.api;

@kotlin.Metadata(d1 = {"\0\u0010\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0012\n\0\bf\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&\u00a8\u0006\u0004"}, d2 = {"Lcom/heytap/nearx/tangramconfig/api/IHardcodeSources;", "", "sourceBytes", "", "com.heytap.nearx.tangramconfig"}, k = 1, mv = {1, 7, 1}, xi = 48)
public interface IHardcodeSources {

    @nullness.NonNull
    byte[] sourceBytes() throws java.io.IOException;
}

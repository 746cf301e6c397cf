package com.heytap.nearx.tangramconfig.api;

public interface IHardcodeSources {

    @nullness.NonNull
    byte[] sourceBytes() throws java.io.IOException;
}

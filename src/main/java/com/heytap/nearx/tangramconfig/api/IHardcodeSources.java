package com.heytap.nearx.tangramconfig.api;

public interface IHardcodeSources {

    @androidx.annotation.NonNull
    byte[] sourceBytes() throws java.io.IOException;
}

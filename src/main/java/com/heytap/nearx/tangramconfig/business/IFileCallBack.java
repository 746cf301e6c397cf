package com.heytap.nearx.tangramconfig.business;

import kotlin.Metadata;

import androidx.annotation.NonNull;

@Metadata(
        d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001J\u0017\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u0002H&\u00a2\u0006\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0007",
        d2 = {"Lcom/heytap/nearx/tangramconfig/business/IFileCallBack;", "", "Lcom/heytap/nearx/tangramconfig/business/ConfigResult;", "result", "Lkotlin/x1;", "onFile", "(Lcom/heytap/nearx/tangramconfig/business/ConfigResult;)V", "com.heytap.nearx.tangramconfig"},
        k = 1,
        mv = {1, 7, 1}
)
public interface IFileCallBack {
    void onFile(@NonNull ConfigResult result);
}

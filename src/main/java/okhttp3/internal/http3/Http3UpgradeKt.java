package okhttp3.internal.http3;

import kotlin.Metadata;

import androidx.annotation.NonNull;

@Metadata(d1 = "\0\b\n\0\n\u0002\u0010\u000e\n\0\"\u000e\u0010\0\u001a\u00020\u0001X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0002", d2 = {"CLEAR", "", "okhttp3_extension_release"}, k = 2, mv = {1, 7, 1}, xi = 48)
public final class Http3UpgradeKt {

    @NonNull
    public static final String CLEAR = "clear";
}

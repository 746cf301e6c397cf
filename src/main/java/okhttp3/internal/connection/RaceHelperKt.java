package okhttp3.internal.connection;

import kotlin.Metadata;

@Metadata(d1 = "\0\n\n\0\n\u0002\u0010\b\n\u0002\b\u0003\"\u000e\u0010\0\u001a\u00020\u0001X\u0082T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0002\u001a\u00020\u0001X\u0082T\u00a2\u0006\u0002\n\0\"\u000e\u0010\u0003\u001a\u00020\u0001X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0004", d2 = {"STATE_EXCEPTION_SECOND", "", "STATE_FINISHED", "STATE_READY", "okhttp3_extension_release"}, k = 2, mv = {1, 7, 1}, xi = 48)
public final class RaceHelperKt {
    private static final int STATE_EXCEPTION_SECOND = 2;
    private static final int STATE_FINISHED = 1;
    private static final int STATE_READY = 0;
}

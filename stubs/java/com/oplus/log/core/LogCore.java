// Stand-in for com.oplus.log.core.LogCore, the native log writer of the maker's logging kit. The
// project names only its callback type.
package com.oplus.log.core;

public class LogCore {
    public interface Callback {
    }
}

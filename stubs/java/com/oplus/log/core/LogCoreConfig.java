// Stand-in for com.oplus.log.core.LogCoreConfig, the settings of the maker's native log writer. The
// project only passes it along.
package com.oplus.log.core;

public class LogCoreConfig {
}

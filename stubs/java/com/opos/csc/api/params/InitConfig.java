// Stand-in for com.opos.csc.api.params.InitConfig of the ad platform's content-reorder SDK: options
// for the SDK's init; the callers pass none.
package com.opos.csc.api.params;

public class InitConfig {
}

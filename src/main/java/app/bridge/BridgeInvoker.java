/*
 * Contract that runs a BridgeCall and reports the outcome as an InterceptResult.
 */
package app.bridge;

public abstract interface BridgeInvoker {
  public abstract InterceptResult invoke(BridgeCall bridgeCall);
}

/*
 * Contract that receives a BridgeCall and returns an InterceptResult for it.
 */
package app.bridge;

public abstract interface Interceptor2 {
  public abstract InterceptResult intercept(BridgeCall bridgeCall);
}

/*
 * Contract that turns a CallInfo into an InterceptResult.
 */
package app.bridge;

public abstract interface BridgeHandler {
  public abstract InterceptResult handle(CallInfo callInfo);
}

/*
 * Marker interface with no methods; implementing types must be Serializable.
 */
package com.heytap.mcs.model.httpresult;

import java.io.Serializable;

public interface IHttpResult extends Serializable {
}

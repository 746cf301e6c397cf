/*
 * Marker interface with no methods; its implementers become Serializable through it.
 */
package com.heytap.welsaria.model.httpresult;

import java.io.Serializable;

public interface IHttpResult extends Serializable {
}

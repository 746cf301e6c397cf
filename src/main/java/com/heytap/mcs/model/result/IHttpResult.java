/*
 * Marker type for HTTP result models; it adds nothing beyond Serializable.
 */
package com.heytap.mcs.model.result;

import java.io.Serializable;

public interface IHttpResult extends Serializable {
}

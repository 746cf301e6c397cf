/*
 * Marks result types as Serializable without adding any methods of its own.
 */
package com.heytap.mcs.taldalor.model.httpresult;

import java.io.Serializable;

public interface IHttpResult extends Serializable {
}

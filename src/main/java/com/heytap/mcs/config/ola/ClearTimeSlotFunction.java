/*
 * Maps a ClearTimeSlotEntity to whatever its parseStartDate call returns; any other input type
 * throws ClassCastException.
 */
package com.heytap.mcs.config.ola;

import app.notification.ClearTimeSlotEntity;

import java.util.function.Function;

public final class ClearTimeSlotFunction implements Function {
	@Override
	public Object apply(Object slot) {
		ClearTimeSlotEntity entity = (ClearTimeSlotEntity) slot;
		return entity.parseStartDate();
	}
}

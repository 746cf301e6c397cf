/*
 * Turns one cursor row into a RowValues holder and hands it to a subclass. mapRow converts the
 * cursor to a map through ProviderQuery, reads an int and a byte array from that map with two
 * separate AltSignatureMapReader instances, stores them in a fresh RowValues, then calls populate.
 */
package app.cursor;

import android.database.Cursor;

import app.data.ProviderQuery;
import app.params.AltSignatureMapReader;

import java.util.Map;

public abstract class CursorMapper implements RowMapper {
	public CursorMapper() {
	}
	
	@Override
	public void mapRow(final Map<String, Object> map, final Cursor cursor) {
		final RowValues rowValues = new RowValues(0);
		Map<String, Object> values = ProviderQuery.cursorToResult(cursor);
		rowValues.setIntValue(new AltSignatureMapReader(values, 0).readInt());
		rowValues.setBlobValue(new AltSignatureMapReader(values, 0).readBytes());
		populate(rowValues);
	}
	
	public abstract void populate(RowValues rowValues);
	
	public CursorMapper(int i) {
	}
	
	/**
	 * Mutable holder filled by mapRow before populate; a field that is never set keeps its default
	 * of 0 or null.
	 */
	public static class RowValues {
		public int intValue;
		public byte [] blobValue;
		
		public RowValues() {
		}
		
		public int getIntValue() {
			return intValue;
		}
		
		public byte[] getBlobValue() {
			return blobValue;
		}
		
		public void setIntValue(int intValue) {
			this.intValue = intValue;
		}
		
		public void setBlobValue(byte[] blobValue) {
			this.blobValue = blobValue;
		}
		
		public RowValues(int i) {
		}
	}
}

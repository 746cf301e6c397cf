/*
 * A CursorMapper whose populate step is empty, so the row values that mapRow extracts are dropped.
 */
package app.cursor;

public class ConcreteCursorMapper extends CursorMapper {
	public ConcreteCursorMapper() {
		super(0);
	}
	
	@Override
	public void populate(final RowValues rowValues) {
	
	}
	
	public ConcreteCursorMapper(int i) {
		super(0);
	}
}

/*
 * Specialises ModelCallback to ItemSelection and adds no members of its own.
 */
package app.sheet;

import callbacks.ModelCallback;

public interface SheetModelListener extends ModelCallback<ItemSelection> {
}

package app.sheet;

import compat.annotations.n0_2;

/**
 * Callback for item selection, added on top of SheetModelListener.
 */
public interface OnItemSelectedListener extends SheetModelListener{
    void onItemSelected(@n0_2 ItemSelection itemSelection);
}

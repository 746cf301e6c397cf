/*
 * Callback that receives an ItemSelection when an item is selected.
 */
package app.sheet;

import androidx.annotation.NonNull;

public interface OnItemSelectedListener extends SheetModelListener{
    void onItemSelected(@NonNull ItemSelection itemSelection);
}

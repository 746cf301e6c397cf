/*
 * Wraps an API 26 AutofillId in a holder whose public field is typed Object. Both wrap and the
 * constructor store the id, and getAutofillId casts it back.
 */
package compat.autofill;

import android.view.autofill.AutofillId;

import androidx.annotation.RequiresApi;
import androidx.annotation.NonNull;

public class AutofillIdCompat {
  
  public final Object autofillId;
  
  @RequiresApi(26)
  public AutofillIdCompat(@NonNull AutofillId id) {
    this.autofillId = id;
  }
  
  @NonNull
  @RequiresApi(26)
  public static AutofillIdCompat wrap(@NonNull AutofillId id) {
    return new AutofillIdCompat(id);
  }
  
  @NonNull
  @RequiresApi(26)
  public AutofillId getAutofillId() {
    return (AutofillId) autofillId;
  }
}

/*
 * Creates the open-params builder that openDatabase fills with flags on newer APIs.
 */
package app.eventdb;

import android.database.sqlite.SQLiteDatabase;

public final class OpenParamsFactory {

    public static SQLiteDatabase.OpenParams.Builder createBuilder() {
        return new SQLiteDatabase.OpenParams.Builder();
    }

}

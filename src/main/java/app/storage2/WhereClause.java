/*
 * Holds a where clause with "?" placeholders and its matching argument array, as built by
 * SqlUtils; both fields stay null until set.
 */
package app.storage2;

/**
 * Where clause and its arguments
 */
public class WhereClause {
    public String whereClause;
    public String[] whereArgs;

    public WhereClause() {
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public void setWhereArgs(String[] whereArgs) {
        this.whereArgs = whereArgs;
    }

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    /**
     * The argument is ignored; this behaves like the no-argument constructor.
     */
    public WhereClause(int ignored) {
    }
}

package app.database;

/**
 * Small holder for a SQL "clause + positional args" pair built from a ContentValues
 * selection.
 */
public class WhereClause {
    public String[] args;
    public String clause;

    public WhereClause() {
    }

    public String[] getArgs() {
        return this.args;
    }

    public String getClause() {
        return this.clause;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    public void setClause(String clause) {
        this.clause = clause;
    }

    // Same as the no-argument constructor; the argument is ignored.
    public WhereClause(int unused) {
    }
}

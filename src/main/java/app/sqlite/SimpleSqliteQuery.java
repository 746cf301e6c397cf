/*
 * Holds a SQL string with optional positional arguments and binds them onto a SqliteProgram.
 * bindTo passes the stored array to bindArgs, which walks it and hands each element to bindArg
 * with a position; bindArg picks the bind method from the value's runtime type.
 */
package app.sqlite;

import androidx.annotation.Nullable;

public final class SimpleSqliteQuery implements SqliteQuery {
    public final String sql;
    @Nullable
    public final Object[] bindArgs;

    public SimpleSqliteQuery(String query, @Nullable Object[] bindArgs) {
        this.sql = query;
        this.bindArgs = bindArgs;
    }

    public SimpleSqliteQuery(String query) {
        this(query, null);
    }

    public static void bindArgs(SqliteProgram program, Object[] bindArgs) {
        if (bindArgs == null) {
            return;
        }

        int argCount = bindArgs.length;
        int i = 0;
        while (i < argCount) {
            Object arg = bindArgs[i];
            // The counter is advanced before binding because parameter positions start at 1, so
            // element 0 binds at index 1.
            i++;
            bindArg(program, i, arg);
        }
    }

    public static void bindArg(SqliteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else if (value instanceof Float) {
            // Float and the integral boxes are widened: a Float binds as a double, and Integer,
            // Short and Byte bind as long.
            program.bindDouble(index, (float) value);
        } else if (value instanceof Double) {
            program.bindDouble(index, (double) value);
        } else if (value instanceof Long) {
            program.bindLong(index, (long) value);
        } else if (value instanceof Integer) {
            program.bindLong(index, (int) value);
        } else if (value instanceof Short) {
            program.bindLong(index, (short) value);
        } else if (value instanceof Byte) {
            program.bindLong(index, (byte) value);
        } else if (value instanceof String) {
            program.bindString(index, (String) value);
        } else if (value instanceof Boolean) {
            // A Boolean is stored as the integer 1 or 0.
            Boolean bool = (Boolean) value;
            program.bindLong(index, bool ? 1 : 0);
        } else {
            // Any other type, such as a Character or a List, stops binding with this exception;
            // arguments bound before it stay bound.
            throw new IllegalArgumentException("Cannot bind " + value + " at index " + index + " Supported " + "types: null, byte[], float, double," + " long, int, short, byte," + " string");
        }
    }

    @Override
    public int getArgCount() {
        // A null array counts as zero arguments, which matches bindArgs binding nothing for null.
        return this.bindArgs == null ? 0 : this.bindArgs.length;
    }

    @Override
    public void bindTo(SqliteProgram program) {
        bindArgs(program, this.bindArgs);
    }

    @Override
    public String getSql() {
        return this.sql;
    }
}

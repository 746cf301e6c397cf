/*
 * Helpers for building SQL where-clauses from ContentValues: merge two value sets, join condition
 * keys with " and " while collecting their values as selection arguments, and flatten the argument
 * list into a log string. The condition builder appends to the caller's argument list in the same
 * loop that writes the keys, so keys and arguments appear in matching order.
 */
package app.callkit;

import android.content.ContentValues;
import android.text.TextUtils;

import app.log.McsLog;
import app.notification.StringLogHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description: Sql语句条件生成器
 */
public class SqlConditionBuilder {


    /**
     * 将两个ContentValues合并
     * 其中overrides优先级高，覆盖base中相同key的值，overrides中key不存在于base，则加入
     */
    public static ContentValues mergeContentValues(ContentValues base, ContentValues overrides) {
        // base is changed in place and returned, not copied. If both arguments are null, the
        // result is null.
        if (null == overrides) {
            return base;
        }
        if (null == base) {
            return overrides;
        }
        if (!overrides.isEmpty()) {
            // For keys present in both, the value from overrides wins.
            base.putAll(overrides);
        }

        return base;
    }

    /**
     * 以 " and " 连接条件中的各个 key，并将非空的值加入参数列表
     */
    public static StringBuilder generateConditionalSQLStringAndArgs(String tag, ContentValues conditional, List<String> args) {

        // An empty builder is returned for null or empty conditions, and args is left untouched.
        if (null == conditional || conditional.isEmpty()) {
            return new StringBuilder();
        }
        StringBuilder whereStringBuilder = new StringBuilder();

        int index = 0;
        Set<Map.Entry<String, Object>> conditionElements = conditional.valueSet();

        if (conditionElements != null) {
            for (Map.Entry<String, Object> element : conditionElements) {
                // Entries with a null or empty key, or a null value, are skipped entirely and do
                // not advance index, so no stray " and " is written.
                if (element == null || TextUtils.isEmpty(element.getKey()) || element.getValue() == null) {
                    continue;
                }
                if (index > 0) {
                    whereStringBuilder.append(" and ");
                }

                String key = element.getKey();
                // Only the key text is appended, with no operator added, e.g. keys "a = ?" and "b
                // = ?" with values 1 and "x" give "a = ? and b = ?" with args ["1", "x"].
                whereStringBuilder.append(key);

                String value = String.valueOf(element.getValue());
                // A value whose string form is empty still has its key appended but adds no
                // argument, so args can end up shorter than the key count. args must be non-null
                // whenever any value is added.
                if (!TextUtils.isEmpty(value)) {
                    args.add(element.getValue() + "");
                }
                index++;
            }
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debugTagged(tag, "generateConditionalSQLStringAndArgs() :" + whereStringBuilder);
            StringLogHelper.logConcatenated("generateConditionalSQLStringAndArgs() : ", joinArgs(args), tag);
        }
        return whereStringBuilder;
    }

    public static String joinArgs(List<String> args) {
        int argsLength = args == null ? 0 : args.size();
        // Null and empty lists both give " empty "; otherwise each item is followed by a space,
        // e.g. ["a", "b"] gives " a b ".
        if (argsLength <= 0) {
            return " empty ";
        }
        StringBuilder argsList = new StringBuilder(" ");
        for (int index = 0; index < argsLength; ++index) {
            argsList.append(args.get(index)).append(" ");
        }
        return argsList.toString();
    }
}

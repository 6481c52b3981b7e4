// Replacement for the maker's SQL library: queries built from @DataTable and the @DataField fields.
package ixririo.commons.sql;

import java.lang.reflect.Field;
import java.util.StringJoiner;

import ixririo.commons.sql.annotations.DataField;
import ixririo.commons.sql.annotations.DataTable;

public class SQLBoilerplate {
    public static String getCreateTableQuery(Class<?> type) {
        StringJoiner columns = new StringJoiner(", ");

        for (Field field : type.getDeclaredFields())
            if (field.isAnnotationPresent(DataField.class))
                columns.add("`" + field.getName() + "` " + field.getAnnotation(DataField.class).sqlType());

        return "CREATE TABLE IF NOT EXISTS `" + type.getAnnotation(DataTable.class).name() + "` (" + columns + ");";
    }

    /** Each value is written as the quoted, escaped text of its String.valueOf. */
    public static String getInsertOrUpdateQuery(Object object) {
        StringJoiner names = new StringJoiner(","), values = new StringJoiner(","), updates = new StringJoiner(",");

        for (Field field : object.getClass().getDeclaredFields()) {
            if (!field.isAnnotationPresent(DataField.class))
                continue;

            String name = "`" + field.getName() + "`";
            field.setAccessible(true);

            try {
                values.add("'" + String.valueOf(field.get(object)).replace("\\", "\\\\").replace("'", "''") + "'");
            }
            catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }

            names.add(name);
            updates.add(name + "=VALUES(" + name + ")");
        }

        return "INSERT INTO `" + object.getClass().getAnnotation(DataTable.class).name() + "` (" + names + ") VALUES ("
                + values + ") ON DUPLICATE KEY UPDATE " + updates + ";";
    }
}

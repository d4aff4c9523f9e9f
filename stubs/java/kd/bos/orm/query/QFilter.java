/*
 * Platform stand-in, query filter: a property compared with "=" or "in"; a referenced
 * record is compared by its primary key, and values are compared as text.
 */
package kd.bos.orm.query;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    // The stand-in's own: whether a record passes the filter.
    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        String text = String.valueOf(actual instanceof DynamicObject ? ((DynamicObject) actual).getPkValue() : actual);
        if ("in".equals(cp)) {
            return ((Collection<?>) value).stream().anyMatch(it -> String.valueOf(it).equals(text));
        }
        return String.valueOf(value).equals(text);
    }
}

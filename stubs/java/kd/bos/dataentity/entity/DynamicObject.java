/*
 * Platform stand-in, record: properties by key, keys ignoring case; the primary key is
 * property "id", given a new number when the record is made. A loaded record may set only the
 * properties that load selected.
 */
package kd.bos.dataentity.entity;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public class DynamicObject extends DataEntityBase {
    private static final AtomicLong NEXT_ID = new AtomicLong();
    private final DynamicObjectType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private Set<String> selected;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        values.put("id", NEXT_ID.incrementAndGet());
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        if (selected != null && !selected.contains(key)) {
            throw new IllegalArgumentException(type.getName() + " has no loaded property " + key);
        }
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.computeIfAbsent(key, k -> new DynamicObjectCollection());
    }

    public ILocaleString getLocaleString(String key) {
        Object value = get(key);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        String text = value.toString();
        return new ILocaleString() {
            @Override
            public String toString() {
                return text;
            }
        };
    }

    // The stand-in's own: a deep copy, rows and referenced records included.
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> copy.values.put(key, copyOf(value)));
        return copy;
    }

    private static Object copyOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (!(value instanceof DynamicObjectCollection)) {
            return value;
        }
        DynamicObjectCollection rows = value instanceof MulBasedataDynamicObjectCollection
                ? new MulBasedataDynamicObjectCollection() : new DynamicObjectCollection();
        for (DynamicObject row : (DynamicObjectCollection) value) {
            rows.add(row.copy());
        }
        return rows;
    }

    // The stand-in's own: marks a loaded copy with the properties that load selected.
    public DynamicObject select(String properties) {
        selected = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        selected.addAll(Arrays.asList(properties.split("\\s*,\\s*")));
        return this;
    }

    // The stand-in's own: whether a property, or a property of a row, holds the record of that
    // entity and primary key.
    public boolean holds(String entityName, Object pk) {
        for (Object value : values.values()) {
            if (value instanceof DynamicObject && entityName.equals(((DynamicObject) value).type.getName())
                    && String.valueOf(pk).equals(String.valueOf(((DynamicObject) value).getPkValue()))) {
                return true;
            }
            if (value instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) value).stream().anyMatch(row -> row.holds(entityName, pk))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}

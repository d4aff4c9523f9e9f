/*
 * Platform stand-in, bill entity type: its name and its field keys.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public MainEntityType(String name, String... fieldKeys) {
        super(name);
        for (String fieldKey : fieldKeys) {
            fields.put(fieldKey, fieldKey);
        }
    }

    public Map<String, String> getAllFields() {
        return fields;
    }
}

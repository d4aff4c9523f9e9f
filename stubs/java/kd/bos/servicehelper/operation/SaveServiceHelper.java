/*
 * Platform stand-in, save service: stores a copy of each record, new or not.
 */
package kd.bos.servicehelper.operation;

import java.util.LinkedHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        update(dataEntities);
    }

    public static void update(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            BusinessDataServiceHelper.STORE
                    .computeIfAbsent(dataEntity.getDynamicObjectType().getName(), name -> new LinkedHashMap<>())
                    .put(String.valueOf(dataEntity.getPkValue()), dataEntity.copy());
        }
    }
}

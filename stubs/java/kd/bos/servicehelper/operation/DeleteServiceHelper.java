/*
 * Platform stand-in, delete service: removes the stored records that pass every filter.
 */
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.Collections;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

    public static void delete(String entityName, QFilter[] filters) {
        BusinessDataServiceHelper.STORE.getOrDefault(entityName, Collections.emptyMap()).values()
                .removeIf(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)));
    }
}

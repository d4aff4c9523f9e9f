/*
 * Platform stand-in, reference lookup: one key for each stored entity one of whose
 * records holds the given record, in a property or in a row.
 */
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseDataRefrenceHelper {

    public static List<BaseDataRefenceKey> getAllRefs(String entityName, Object pk) {
        List<BaseDataRefenceKey> refs = new ArrayList<>();
        BusinessDataServiceHelper.STORE.forEach((refEntityKey, records) -> {
            if (records.values().stream().anyMatch(record -> record.holds(entityName, pk))) {
                refs.add(new BaseDataRefenceKey(refEntityKey));
            }
        });
        return refs;
    }
}

/*
 * Checks borrow bills on submit only. Each bill must have at least one "borrowlistentry" row; save
 * and all other operations pass with no message.
 */
package kd.pmgt.pmdc.opplugin.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class DocBorrowValidator extends AbstractValidator {

    @Override
    public void validate() {
        String operateKey = getOperateKey();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Any key other than submit falls to default and is not checked.
        switch (operateKey) {
            case "submit":
                for (ExtendedDataEntity entity : dataEntities) {
                    DynamicObject bill = entity.getDataEntity();
                    DynamicObjectCollection entries = bill.getDynamicObjectCollection("borrowlistentry");
                    // Each bill with an empty list gets its own error; bills with rows pass.
                    if (entries.isEmpty()) {
                        this.addErrorMessage(entity, ResManager.loadKDString("“借阅清单”应至少有一条记录，请录入相关信息。",
                                "DocBorrowValidator_0", "pmgt-pmdc-opplugin"));
                    }
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Checks collect bills by operation key. Save requires at least one "collectentry" row per bill.
 * Submit first runs a directory check across the whole batch, then checks each bill for repeated
 * file numbers.
 */
package kd.pmgt.pmdc.opplugin.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.pmgt.pmdc.business.doclib.DocLibHelper;

public class CollectManageValidator extends AbstractValidator {

    @Override
    public void validate() {
        String operateKey = getOperateKey();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Any other operation key adds no message.
        switch (operateKey) {
            case "save":
                for (ExtendedDataEntity entity : dataEntities) {
                    DynamicObject bill = entity.getDataEntity();
                    DynamicObjectCollection entries = bill.getDynamicObjectCollection("collectentry");
                    if (entries.isEmpty()) {
                        this.addErrorMessage(entity, ResManager.loadKDString("请添加附件。",
                                "CollectManageValidator_0", "pmgt-pmdc-opplugin"));
                    }
                }
                break;
            case "submit":
                DocLibHelper docLibHelper = new DocLibHelper();
                // The batch check returns one message. A non-empty result is put on every entity,
                // including ones not at fault.
                String tip = docLibHelper.checkRepeatDocDirectory(dataEntities);
                if (StringUtils.isNotEmpty(tip)) {
                    for (ExtendedDataEntity entity : dataEntities) {
                        this.addErrorMessage(entity, tip);
                    }
                    // Leaving the switch here skips the file number check whenever the directory
                    // check fails.
                    break;
                }

                for (ExtendedDataEntity entity : dataEntities) {
                    // An empty builder means no repeated file numbers for this bill.
                    StringBuilder tips = docLibHelper.checkFileNoRepeat(entity);
                    if (StringUtils.isNotEmpty(tips.toString())) {
                        this.addErrorMessage(entity, tips.toString());
                    }
                }

                break;
            default:
                break;
        }
    }
}

/*
 * Checks document apply bills by operation key. Save requires at least one "entryentity" row.
 * Submit checks the batch for repeated applications, then each bill for repeated file numbers.
 * Unaudit asks DocLibHelper twice per bill, once for blocking problems, which become errors, and
 * once for informational ones, which become warnings.
 */
package kd.pmgt.pmdc.opplugin.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.pmgt.pmdc.business.doclib.DocLibHelper;

public class DocApplyValidator extends AbstractValidator {
    private static final String ORIGINAL_DOC_LIB_NUMBER = "originaldoclib";

    @Override
    public void validate() {
        String operateKey = getOperateKey();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Created for every key, though save does not use it.
        DocLibHelper docLibHelper = new DocLibHelper();
        switch (operateKey) {
            case "save":
                for (ExtendedDataEntity entity : dataEntities) {
                    DynamicObject bill = entity.getDataEntity();
                    DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
                    if (entries.isEmpty()) {
                        this.addErrorMessage(entity, ResManager.loadKDString("请添加附件。",
                                "DocApplyValidator_0", "pmgt-pmdc-opplugin"));
                    }
                }
                break;
            case "submit":
                // 检查资料是否重复申请
                String tip = docLibHelper.checkRepeatDocApply(dataEntities);
                // One batch-wide message is attached to every entity, and the break below skips
                // the file number check.
                if (StringUtils.isNotEmpty(tip)) {
                    for (ExtendedDataEntity entity : dataEntities) {
                        this.addErrorMessage(entity, tip);
                    }
                    break;
                }
                // 检查文件编号是否重复
                for (ExtendedDataEntity entity : dataEntities) {
                    StringBuilder tips = docLibHelper.checkDocApplyFileNoRepeat(entity);
                    if (StringUtils.isNotEmpty(tips.toString())) {
                        this.addErrorMessage(entity, tips.toString());
                    }
                }
                break;
            case "unaudit":
                for (ExtendedDataEntity entity : dataEntities) {
                    // 阻断性校验，结果作为错误
                    StringBuilder tips = docLibHelper.checkDocApplyUnAudit(entity, true);
                    if (StringUtils.isNotEmpty(tips.toString())) {
                        this.addErrorMessage(entity, tips.toString());
                    }
                    // 提示性校验，结果作为警告
                    tips = docLibHelper.checkDocApplyUnAudit(entity, false);
                    if (StringUtils.isNotEmpty(tips.toString())) {
                        this.addWarningMessage(entity, tips.toString());
                    }
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Registers the checks and follow-up work for operations on "pmdc_doclibname" records. It requests
 * every field of the bill so the helper sees the full record. On delete, a validator rejects any
 * record that "pmdc_docitem" or "pmdc_collectrecord" data still references. Inside the operation
 * transaction, each record and the operation key go to DocLibHelper.generateDocLibDirectory.
 */
package kd.pmgt.pmdc.opplugin;

import java.util.List;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.pmgt.pmdc.business.doclib.DocLibHelper;

public class DocLibNameOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fields = e.getFieldKeys();
        // Adds every field key of the bill entity, not a chosen list, so any field the validator
        // or DocLibHelper reads is already loaded.
        fields.addAll(this.billEntityType.getAllFields().keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] dataEntities = getDataEntities();
                String operationKey = getOperateKey();
                // 删除操作
                if("delete".equals(operationKey)){
                    for (ExtendedDataEntity dataEntry : dataEntities) {
                        DynamicObject dataEntity = dataEntry.getDataEntity();
                        // 查询资料库名称是否被其它单据引用
                        List<BaseDataRefenceKey> refList = BaseDataRefrenceHelper.getAllRefs("pmdc_doclibname", dataEntity.getPkValue());
                        for (BaseDataRefenceKey baseDataRefenceKey : refList) {
                            String refFormId = baseDataRefenceKey.getRefEntityKey();
                            // Form keys are compared ignoring case; references from any other form
                            // do not block the delete. Each matching reference adds the message,
                            // so a record referenced by both forms gets it more than once.
                            if("pmdc_docitem".equalsIgnoreCase(refFormId)
                            || "pmdc_collectrecord".equalsIgnoreCase(refFormId)){
                                this.addErrorMessage(
                                        dataEntry, ResManager.loadKDString("资料库已经有资料信息，无法删除，请先清除其资料记录后再试。", "DocLibNameOp_0",
                                                "pmgt-pmdc-opplugin"));
                            }
                        }

                    }
                }
            }});
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        // One helper instance serves the whole batch and runs for every operation key bound to
        // this plug-in, delete included.
        DocLibHelper docLibHelper = new DocLibHelper();
        for (DynamicObject dataEntity : dataEntities) {
            docLibHelper.generateDocLibDirectory(dataEntity, operationKey);
        }
    }
}

/*
 * Handles operations on the collect bill. It preloads header fields plus "docitem" and "group",
 * registers CollectManageValidator for save and submit checks, and inside the transaction passes
 * the whole batch with the operation key to DocLibHelper.updateCollectRecords.
 */
package kd.pmgt.pmdc.opplugin.collectmanage;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.pmgt.pmdc.business.doclib.DocLibHelper;
import kd.pmgt.pmdc.opplugin.validate.CollectManageValidator;

public class CollectManageOp extends AbstractOperationServicePlugIn {
    private static final Log log = LogFactory.getLog(CollectManageOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // Only requested field keys are loaded on the entities, so the validator and helper rely
        // on these keys being present.
        e.getFieldKeys().add("fileno");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("createtime");
        e.getFieldKeys().add("modifytime");
        e.getFieldKeys().add("modifier");
        e.getFieldKeys().add("billstatus");

        e.getFieldKeys().add("docitem");
        e.getFieldKeys().add("group");
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new CollectManageValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        // The whole array goes to the helper in one call rather than one entity at a time.
        new DocLibHelper().updateCollectRecords(e.getDataEntities(), e.getOperationKey());
    }
}

/*
 * Plays the platform's part of running an operation (run), and main runs every job of the
 * plug-ins on a few records seeded in the stand-in store.
 */
package kd.pmgt.pmdc.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmdc.opplugin.DocLibNameOp;
import kd.pmgt.pmdc.opplugin.collectmanage.CollectManageOp;
import kd.pmgt.pmdc.opplugin.docapply.DocApplyOp;
import kd.pmgt.pmdc.opplugin.docborrow.DocBorrowOp;

/**
 * Drives one operation plug-in through property preparation, validator registration, validation of
 * the whole batch, status stamping, the transaction hook and then a save or delete. Any validator
 * error stops the run before a status changes or anything is written, while warnings are only
 * passed back. The builders of, stored, rows and applyRow make records from key/value pairs. main
 * chains its jobs on shared records, so each job depends on the store state that earlier jobs
 * leave behind, such as audited apply bills and collect records.
 */
public class OperationExample {
    /**
     * Entity types shared by run and the builders. A record made with of(TYPE, ...) belongs to
     * that entity, and run hands the same type to the plug-in and to the delete call by its name.
     */
    public static final MainEntityType DOC_LIB_NAME = new MainEntityType("pmdc_doclibname", "number", "name");
    public static final MainEntityType COLLECT = new MainEntityType("pmdc_collectmanage");
    public static final MainEntityType APPLY = new MainEntityType("pmdc_docapply");
    public static final MainEntityType BORROW = new MainEntityType("pmdc_docborrow");

    // Runs one operation and returns its messages, each "error: " or "warning: " and the text.
    public static List<String> run(AbstractOperationServicePlugIn plugIn, MainEntityType type, String operationKey,
            DynamicObject... bills) {
        plugIn.setBillEntityType(type);
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorsArgs);
        // Every validator is given the same wrapped array, so checks that span bills, such as the
        // doc item and library pair check, see the whole batch at once.
        ExtendedDataEntity[] dataEntities = Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        List<String> messages = new ArrayList<>();
        boolean refused = false;
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            validator.initialize(dataEntities, operationKey);
            validator.validate();
            // An error from any validator refuses the whole batch, but later validators still run
            // so that all messages are gathered. Warnings never refuse. Example: one error and two
            // warnings return three messages and save nothing.
            refused |= !validator.getErrorMessages().isEmpty();
            validator.getErrorMessages().forEach(message -> messages.add("error: " + message));
            validator.getWarningMessages().forEach(message -> messages.add("warning: " + message));
        }
        if (refused) {
            return messages;
        }
        // The status is stamped before the transaction hook, so the plug-in sees the new state.
        // submit gives B, audit gives C and unaudit gives A, while save and delete keep the bill's
        // status.
        String billStatus = "submit".equals(operationKey) ? "B" : "audit".equals(operationKey) ? "C"
                : "unaudit".equals(operationKey) ? "A" : null;
        if (billStatus != null) {
            Arrays.stream(bills).forEach(bill -> bill.set("billstatus", billStatus));
        }
        plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, bills));
        // A delete removes each bill by primary key under the run's entity name. Every other key,
        // submit and audit included, saves all bills in one call.
        if ("delete".equals(operationKey)) {
            for (DynamicObject bill : bills) {
                DeleteServiceHelper.delete(type.getName(), new QFilter[]{new QFilter("id", "=", bill.getPkValue())});
            }
        } else {
            SaveServiceHelper.save(bills);
        }
        // Reaching here means no errors, though the list may still hold warnings; an empty list
        // means the job passed cleanly.
        return messages;
    }

    // A new record of the type with the given key and value pairs.
    public static DynamicObject of(DynamicObjectType type, Object... properties) {
        DynamicObject record = new DynamicObject(type);
        // Arguments alternate key, then value. An odd count makes properties[i + 1] overrun the
        // array, and a non-String key fails the cast. A pair keyed "id" replaces the primary key
        // that the constructor gave, which applyRow relies on.
        for (int i = 0; i < properties.length; i += 2) {
            record.set((String) properties[i], properties[i + 1]);
        }
        return record;
    }

    // A stored record of the named entity.
    public static DynamicObject stored(String entityName, Object... properties) {
        // Saved at once, so later loads and reference lookups by primary key can find it.
        DynamicObject record = of(new DynamicObjectType(entityName), properties);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * Builds an entry, one row per array, each row made through of. The "attachment" key gets the
     * multi-select collection that getAttachmentName reads. Passing no arrays gives an empty
     * collection.
     */
    public static DynamicObjectCollection rows(String entryKey, Object[]... rows) {
        DynamicObjectCollection collection = "attachment".equals(entryKey) ? new MulBasedataDynamicObjectCollection()
                : new DynamicObjectCollection();
        for (Object[] row : rows) {
            collection.add(of(new DynamicObjectType(entryKey), row));
        }
        return collection;
    }

    // An apply bill row: it shares its doc item's primary key and holds the attachment.
    public static Object[] applyRow(DynamicObject docItem, DynamicObject attachment, String fileNo) {
        // Giving the row its doc item's key lets DocLibHelper treat row keys as doc item keys.
        // checkRepeatDocApply uses this to skip enabled items that the batch itself applies for,
        // and checkDocApplyUnAudit looks up references by it.
        return new Object[]{"id", docItem.getPkValue(), "fileno", fileNo, "attachment",
                rows("attachment", new Object[]{"fbasedataid", attachment, "fbasedataid_id", attachment.getPkValue()})};
    }

    public static void main(String[] args) {
        DynamicObject org = stored("bos_org", "name", "Project Co.");
        DynamicObject project = stored("pmas_project", "name", "Office building");
        DynamicObject plan = stored("bd_attachment", "name", "plan.pdf", "url", "/pmdc/plan.pdf");
        DynamicObject report = stored("bd_attachment", "name", "report.doc", "url", "/pmdc/report.doc");
        // Doc items start with enable "0", not ENABLE's value, so the enabled-item query in
        // checkRepeatDocApply does not match them at first.
        DynamicObject planItem = stored("pmdc_docitem", "doctype", 2, "enable", "0");
        DynamicObject reportItem = stored("pmdc_docitem", "doctype", 2, "enable", "0");
        DocLibNameOp libOp = new DocLibNameOp();
        CollectManageOp collectOp = new CollectManageOp();
        DocApplyOp applyOp = new DocApplyOp();

        DynamicObject library = of(DOC_LIB_NAME, "number", "LIB-01", "name", "Docs");
        // The library is saved and then saved again renamed. Printing the doc items shows whether
        // the rename updated the one directory or added another.
        print("save a doc library name", run(libOp, DOC_LIB_NAME, "save", library), "pmdc_docitem");
        library.set("name", "Archive");
        print("save it renamed", run(libOp, DOC_LIB_NAME, "save", library), "pmdc_docitem");

        print("save an apply bill with no rows", run(applyOp, APPLY, "save", of(APPLY)), null);
        DynamicObject apply = of(APPLY, "billno", "AP-01", "org", org, "project", project, "entryentity",
                rows("entryentity", applyRow(planItem, plan, "F-01"), applyRow(reportItem, report, "F-02")));
        print("submit an apply bill with two rows", run(applyOp, APPLY, "submit", apply), null);
        print("audit it", run(applyOp, APPLY, "audit", apply), "pmdc_docitem");

        print("save a collect bill with no rows", run(collectOp, COLLECT, "save", of(COLLECT)), null);
        Object[] planRow = {"docitem", planItem, "group", library, "fileno", "F-01"};
        // Both rows carry F-01, and the second row has no group, so checkRepeatDocDirectory skips
        // it and only the file number clashes.
        print("submit a collect bill whose rows repeat a file number", run(collectOp, COLLECT, "submit", of(COLLECT,
                "collectentry", rows("collectentry", planRow, new Object[]{"docitem", reportItem, "fileno", "F-01"}))), null);
        DynamicObject collect = of(COLLECT, "billno", "CM-01", "collectentry", rows("collectentry", planRow,
                new Object[]{"docitem", reportItem, "group", library, "fileno", "F-02"}));
        print("submit a collect bill", run(collectOp, COLLECT, "submit", collect), null);
        // Auditing should leave one collect record per row, which the printed records show.
        print("audit it", run(collectOp, COLLECT, "audit", collect), "pmdc_collectrecord");

        // This runs while the collect records from the audit above still exist, before the collect
        // bill is unaudited.
        print("unaudit the apply bill while its documents are collected", run(applyOp, APPLY, "unaudit", apply), null);
        // The library is still named as the group of those collect records.
        print("delete the doc library name that collect records reference", run(libOp, DOC_LIB_NAME, "delete", library), null);
        DynamicObject free = of(DOC_LIB_NAME, "number", "LIB-02", "name", "Free");
        // Its messages are ignored: this save only gives the next delete a library that has a
        // directory but nothing referencing it.
        run(libOp, DOC_LIB_NAME, "save", free);
        print("delete a doc library name that nothing references", run(libOp, DOC_LIB_NAME, "delete", free), "pmdc_doclibname");

        // Unauditing the collect bill first removes its records, so the apply unaudit after it is
        // no longer blocked by collection.
        print("unaudit the collect bill", run(collectOp, COLLECT, "unaudit", collect), "pmdc_collectrecord");
        print("unaudit the apply bill", run(applyOp, APPLY, "unaudit", apply), "pmdc_docitem");

        print("submit a borrow bill with an empty list", run(new DocBorrowOp(), BORROW, "submit", of(BORROW)), null);
        print("submit a borrow bill with a row", run(new DocBorrowOp(), BORROW, "submit",
                of(BORROW, "borrowlistentry", rows("borrowlistentry", new Object[]{"docitem", planItem}))), null);
    }

    /**
     * With a null changedEntity only the messages print; otherwise every stored record of that
     * entity follows, indented.
     */
    private static void print(String job, List<String> messages, String changedEntity) {
        System.out.println("== " + job);
        System.out.println(messages.isEmpty() ? "done" : String.join("\n", messages));
        if (changedEntity != null) {
            BusinessDataServiceHelper.STORE.get(changedEntity).values().forEach(record -> System.out.println("  " + record));
        }
    }
}

/*
 * One test a job of the plug-ins, each run as the platform runs it (OperationExample.run), on
 * records that the test makes in a cleared store.
 */
package kd.pmgt.pmdc;

import static java.util.Collections.emptyList;
import static kd.pmgt.pmdc.example.OperationExample.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmdc.opplugin.DocLibNameOp;
import kd.pmgt.pmdc.opplugin.collectmanage.CollectManageOp;
import kd.pmgt.pmdc.opplugin.docapply.DocApplyOp;
import kd.pmgt.pmdc.opplugin.docborrow.DocBorrowOp;

import org.junit.jupiter.api.Test;

/**
 * Each test runs on a fresh instance under JUnit's default lifecycle, so the store is cleared and
 * one library name, one attachment and one doc item are made anew. Primary keys keep rising across
 * tests because they come from one shared counter. The helpers build collect and apply bills whose
 * every row points at that doc item, and load reads the store by a single property. Assertions
 * check the list that run returns, by size or by text, and what the store holds afterwards.
 */
class OperationJobsTest {
    {
        // This block sits above the field initializers, which run in textual order, so the store
        // is cleared before attachment and docItem are stored.
        BusinessDataServiceHelper.STORE.clear();
    }

    /**
     * Made but not stored; tests save it through run so that its directory is created.
     */
    private final DynamicObject library = of(DOC_LIB_NAME, "number", "LIB-01", "name", "Docs");
    private final DynamicObject attachment = stored("bd_attachment", "name", "plan.pdf", "url", "/pmdc/plan.pdf");
    /**
     * Named like the attachment, so an apply row carrying that attachment names this doc item's
     * file.
     */
    private final DynamicObject docItem = stored("pmdc_docitem", "name", "plan.pdf", "doctype", 2, "enable", "0");

    private static DynamicObject[] load(String entityName, String property, Object value) {
        return BusinessDataServiceHelper.load(entityName, "id", new QFilter[]{new QFilter(property, "=", value)});
    }

    /**
     * Every row shares the doc item and library, so two file numbers always repeat the pair.
     * Calling it with none gives a bill with no rows.
     */
    private DynamicObject collect(String... fileNos) {
        DynamicObject bill = of(COLLECT, "billno", "CM-01");
        for (String fileNo : fileNos) {
            bill.getDynamicObjectCollection("collectentry").addAll(rows("collectentry",
                    new Object[]{"docitem", docItem, "group", library, "fileno", fileNo}));
        }
        return bill;
    }

    /**
     * File numbers stay null, so the file number check never fires. Every row shares the one
     * attachment, so two rows repeat "plan.pdf".
     */
    private DynamicObject apply(DynamicObject... docItems) {
        DynamicObject bill = of(APPLY, "billno", "AP-01");
        for (DynamicObject item : docItems) {
            bill.getDynamicObjectCollection("entryentity").addAll(rows("entryentity", applyRow(item, attachment, null)));
        }
        return bill;
    }

    @Test
    void libraryNameSavedTwiceKeepsOneRenamedDirectory() {
        run(new DocLibNameOp(), DOC_LIB_NAME, "save", library);
        library.set("name", "Archive");
        // The second save, under the new name, must pass without messages.
        assertEquals(emptyList(), run(new DocLibNameOp(), DOC_LIB_NAME, "save", library));
        DynamicObject[] directories = load("pmdc_docitem", "billdataid", library.getPkValue());
        assertEquals(1, directories.length);
        // Exactly one directory must remain, renamed, with doctype 1 and enable "1".
        assertEquals("Archive|1|1", directories[0].getString("name") + "|" + directories[0].get("doctype") + "|" + directories[0].get("enable"));
    }

    @Test
    void referencedLibraryNameCannotBeDeletedAndFreeOneCan() {
        DynamicObject free = of(DOC_LIB_NAME, "number", "LIB-02", "name", "Free");
        // Both libraries are saved in one batch. The stored collect record then names only the
        // first as its group.
        run(new DocLibNameOp(), DOC_LIB_NAME, "save", library, free);
        stored("pmdc_collectrecord", "group", library);
        // One refusal message is expected, and the directory stays, as checked below.
        assertEquals(1, run(new DocLibNameOp(), DOC_LIB_NAME, "delete", library).size());
        assertEquals(emptyList(), run(new DocLibNameOp(), DOC_LIB_NAME, "delete", free));
        assertEquals(1, load("pmdc_docitem", "billdataid", library.getPkValue()).length);
        assertEquals(0, load("pmdc_docitem", "billdataid", free.getPkValue()).length);
    }

    @Test
    void collectBillWithNoRowsCannotBeSaved() {
        assertEquals(1, run(new CollectManageOp(), COLLECT, "save", collect()).size());
    }

    @Test
    void repeatedDocItemOrFileNumberStopsCollectSubmit() {
        // Two rows with the same doc item and library repeat the pair, so the first message names
        // plan.pdf.
        assertTrue(run(new CollectManageOp(), COLLECT, "submit", collect("1", "2")).get(0).contains("【plan.pdf】已收集"));
        DynamicObject bill = collect("1", "1");
        // Swapping in a different doc item removes the pair repeat, leaving only the clash on file
        // number "1".
        bill.getDynamicObjectCollection("collectentry").get(1).set("docitem", stored("pmdc_docitem"));
        assertEquals(1, run(new CollectManageOp(), COLLECT, "submit", bill).size());
        // billdataid 0L matches no bill in the batch, so this record counts as already collected
        // by another bill.
        stored("pmdc_collectrecord", "docitem", docItem, "group", library, "billdataid", 0L);
        assertEquals(1, run(new CollectManageOp(), COLLECT, "submit", collect("1")).size());
    }

    @Test
    void collectAuditWritesRecordsAndUnauditRemovesThem() {
        DynamicObject bill = collect("F-01");
        // The bill is audited directly, without a submit, and its records are then found by the
        // bill's key.
        run(new CollectManageOp(), COLLECT, "audit", bill);
        DynamicObject[] records = load("pmdc_collectrecord", "billdataid", bill.getPkValue());
        assertEquals("F-01", records[0].getString("fileno"));
        assertEquals(docItem.getPkValue(), records[0].getDynamicObject("docitem").getPkValue());
        run(new CollectManageOp(), COLLECT, "unaudit", bill);
        assertEquals(0, load("pmdc_collectrecord", "billdataid", bill.getPkValue()).length);
    }

    @Test
    void applyBillWithNoRowsCannotBeSaved() {
        assertEquals(1, run(new DocApplyOp(), APPLY, "save", apply()).size());
    }

    @Test
    void repeatedDocumentStopsApplySubmit() {
        DynamicObject other = stored("pmdc_docitem");
        // Both rows name plan.pdf, so the bill repeats a file within itself.
        assertEquals(1, run(new DocApplyOp(), APPLY, "submit", apply(docItem, other)).size());
        run(new DocApplyOp(), APPLY, "audit", apply(docItem));
        // The now enabled doc item is excluded by its own row key, so resubmitting it passes.
        assertEquals(emptyList(), run(new DocApplyOp(), APPLY, "submit", apply(docItem)));
        // A different doc item naming the same file hits the enabled plan.pdf.
        assertTrue(run(new DocApplyOp(), APPLY, "submit", apply(other)).get(0).contains("【plan.pdf】已申请"));
    }

    @Test
    void applyAuditFillsDocItems() {
        // This item has no attachment row; the test checks that it ends up enabled yet keeps its
        // old name.
        DynamicObject bare = stored("pmdc_docitem", "name", "old.txt", "enable", "0");
        DynamicObject bill = apply(docItem);
        bill.getDynamicObjectCollection("entryentity").addAll(rows("entryentity",
                new Object[]{"id", bare.getPkValue(), "attachment", rows("attachment")}));
        run(new DocApplyOp(), APPLY, "audit", bill);
        DynamicObject item = load("pmdc_docitem", "id", docItem.getPkValue())[0];
        // Number and name come from the attachment, resourcepath from its url, and the source
        // comes from the bill's entity and number. enable is "1" and status is C, the status that
        // run stamps for audit.
        assertEquals("plan.pdf|plan.pdf|/pmdc/plan.pdf|pmdc_docapply|AP-01|1|C", String.join("|", item.getString("number"),
                item.getString("name"), item.getString("resourcepath"), item.getString("sourcebill"),
                item.getString("sourcebillno"), item.getString("enable"), item.getString("status")));
        assertEquals(bill.getPkValue(), item.get("billdataid"));
        item = load("pmdc_docitem", "id", bare.getPkValue())[0];
        assertEquals("old.txt|1", item.getString("name") + "|" + item.getString("enable"));
    }

    @Test
    void applyUnauditIsRefusedWhileCollectedAndWarnsWhileReferenced() {
        DynamicObject bill = apply(docItem);
        // A collect record referencing the doc item must refuse the unaudit with exactly this
        // error.
        stored("pmdc_collectrecord", "docitem", docItem);
        List<String> messages = run(new DocApplyOp(), APPLY, "unaudit", bill);
        assertEquals("error: 资料【plan.pdf】已收集，不能反审核。", messages.get(0));
        // Removing the whole entity drops every collect record at once.
        BusinessDataServiceHelper.STORE.remove("pmdc_collectrecord");
        stored("pmdc_docborrow", "borrowlistentry", rows("borrowlistentry", new Object[]{"docitem", docItem}));
        messages = run(new DocApplyOp(), APPLY, "unaudit", bill);
        // A borrow bill's list row referencing the doc item gives only a warning, and warnings do
        // not refuse.
        assertEquals("warning: 资料【plan.pdf】已被【pmdc_docborrow】引用。", String.join("", messages));
        // Since only a warning was raised, the unaudit went through, and the doc item's status is
        // A.
        assertEquals("A", load("pmdc_docitem", "id", docItem.getPkValue())[0].getString("status"));
    }

    @Test
    void borrowBillWithEmptyListCannotBeSubmitted() {
        // An empty borrow list gives one message; a single row clears it.
        assertEquals(1, run(new DocBorrowOp(), BORROW, "submit", of(BORROW)).size());
        DynamicObject bill = of(BORROW, "borrowlistentry", rows("borrowlistentry", new Object[]{"docitem", docItem}));
        assertEquals(emptyList(), run(new DocBorrowOp(), BORROW, "submit", bill));
    }
}

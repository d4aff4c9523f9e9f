/*
 * Business logic behind the doc library, collect and apply plug-ins. Each doc library name has one
 * directory, a "pmdc_docitem" of doctype 1 linked by "sourcebill" and "billdataid" alone, so that
 * it never counts as a reference to the library. An audited collect bill leaves one
 * "pmdc_collectrecord" per row. The check methods return an empty text when there is nothing to
 * say.
 */
package kd.pmgt.pmdc.business.doclib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataRefenceKey;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;

/**
 * Holds the checks and store updates used by the doc library name, collect and apply operations.
 * generateDocLibDirectory keeps a library's directory item in step with saves and deletes, and
 * updateCollectRecords writes or removes collect records as collect bills are audited or
 * unaudited. The checks combine the batch's rows with the store: checkRepeatDocDirectory looks at
 * collect records, checkRepeatDocApply at enabled doc items, and checkDocApplyUnAudit at
 * references to each row's doc item. Repeated values are gathered in first-seen order and joined
 * with "、" into a single message.
 */
public class DocLibHelper {
    private static final String DOC_ITEM = "pmdc_docitem";
    private static final String COLLECT_RECORD = "pmdc_collectrecord";
    private static final String DOC_LIB_NAME = "pmdc_doclibname";
    private static final String RES_PROJECT = "pmgt-pmdc-business";

    public void generateDocLibDirectory(DynamicObject docLibName, String operationKey) {
        // The directory is found only by source entity and library key, never by number or name,
        // so a renamed library finds and updates the same directory.
        QFilter[] filters = new QFilter[]{new QFilter("sourcebill", "=", DOC_LIB_NAME),
                new QFilter("billdataid", "=", docLibName.getPkValue())};
        // 删除资料库时删除其目录
        if ("delete".equals(operationKey)) {
            DeleteServiceHelper.delete(DOC_ITEM, filters);
            // Returning here keeps the save below from recreating the directory that was just
            // deleted.
            return;
        }
        // The selected properties must cover every property set below. A loaded record refuses to
        // set an unselected property, so adding a set without extending this list throws
        // IllegalArgumentException whenever the directory already exists.
        DynamicObject[] directories = BusinessDataServiceHelper.load(DOC_ITEM,
                "id, number, name, doctype, enable, sourcebill, billdataid", filters);
        // If several directories match, the first is updated; if none match, a new record is made.
        DynamicObject directory = directories.length > 0 ? directories[0] : BusinessDataServiceHelper.newDynamicObject(DOC_ITEM);
        directory.set("number", docLibName.getString("number"));
        directory.set("name", docLibName.getString("name"));
        // 文档类型：目录
        directory.set("doctype", 1);
        directory.set("enable", EnableEnum.ENABLE.getValue());
        directory.set("sourcebill", DOC_LIB_NAME);
        directory.set("billdataid", docLibName.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{directory});
    }

    public String checkRepeatDocDirectory(ExtendedDataEntity[] bills) {
        // Keys are held as text to match the billdataid read through getString. A batch bill's own
        // records therefore never count against it. A record with no billdataid reads as null,
        // which is never in this set, so it counts as another bill's.
        Set<String> billIds = Arrays.stream(bills).map(bill -> String.valueOf(bill.getDataEntity().getPkValue()))
                .collect(Collectors.toSet());
        Set<String> pairs = new HashSet<>();
        Set<String> repeated = new LinkedHashSet<>();
        for (ExtendedDataEntity bill : bills) {
            for (DynamicObject row : bill.getDataEntity().getDynamicObjectCollection("collectentry")) {
                DynamicObject docItem = row.getDynamicObject("docitem");
                DynamicObject group = row.getDynamicObject("group");
                // Rows lacking a doc item or a library are neither tracked nor reported.
                if (docItem == null || group == null) {
                    continue;
                }
                // 同一资料只能收集到同一资料库一次，本批次之外的单据已收集的也算重复
                boolean collected = Arrays.stream(BusinessDataServiceHelper.load(COLLECT_RECORD, "id, billdataid",
                        new QFilter[]{new QFilter("docitem", "=", docItem.getPkValue()), new QFilter("group", "=", group.getPkValue())}))
                        .anyMatch(record -> !billIds.contains(record.getString("billdataid")));
                // pairs.add runs first, so the pair is recorded even when it is already collected.
                // Example: doc item 7 in library 3 gives key "7/3"; a second such row, in this
                // bill or another of the batch, fails the add and reports the doc item's name.
                if (!pairs.add(docItem.getPkValue() + "/" + group.getPkValue()) || collected) {
                    repeated.add(docItem.getString("name"));
                }
            }
        }
        // Empty text when nothing repeats; otherwise one message lists every repeated name.
        return repeated.isEmpty() ? "" : String.format(ResManager.loadKDString("资料【%s】已收集到该资料库，不能重复收集。",
                "DocLibHelper_0", RES_PROJECT), String.join("、", repeated));
    }

    public StringBuilder checkFileNoRepeat(ExtendedDataEntity bill) {
        return checkRowFileNoRepeat(bill, "collectentry");
    }

    public StringBuilder checkDocApplyFileNoRepeat(ExtendedDataEntity bill) {
        return checkRowFileNoRepeat(bill, "entryentity");
    }

    private StringBuilder checkRowFileNoRepeat(ExtendedDataEntity bill, String entryKey) {
        Set<String> fileNos = new HashSet<>();
        Set<String> repeated = new LinkedHashSet<>();
        for (DynamicObject row : bill.getDataEntity().getDynamicObjectCollection(entryKey)) {
            String fileNo = row.getString("fileno");
            // Null or empty file numbers never clash, and a number seen three times is listed
            // once. Example: F-01, F-01, F-02 reports only F-01.
            if (StringUtils.isNotEmpty(fileNo) && !fileNos.add(fileNo)) {
                repeated.add(fileNo);
            }
        }
        // The builder stays empty when nothing repeats, so callers can test its length.
        StringBuilder tips = new StringBuilder();
        if (!repeated.isEmpty()) {
            tips.append(String.format(ResManager.loadKDString("文件编号【%s】重复，请修改。", "DocLibHelper_1", RES_PROJECT),
                    String.join("、", repeated)));
        }
        return tips;
    }

    public String checkRepeatDocApply(ExtendedDataEntity[] bills) {
        Set<String> rowIds = new HashSet<>();
        Set<String> names = new HashSet<>();
        Set<String> repeated = new LinkedHashSet<>();
        for (ExtendedDataEntity bill : bills) {
            for (DynamicObject row : bill.getDataEntity().getDynamicObjectCollection("entryentity")) {
                // When rows are built as applyRow builds them, row keys equal doc item keys, so
                // this set names the doc items the batch applies for.
                rowIds.add(String.valueOf(row.getPkValue()));
                String name = getAttachmentName(row);
                // Rows with no attachment are skipped. The same attachment name on two rows
                // anywhere in the batch is a repeat.
                if (name != null && !names.add(name)) {
                    repeated.add(name);
                }
            }
        }
        // 已启用的同名资料，本批次申请的资料除外
        DynamicObject[] docItems = BusinessDataServiceHelper.load(DOC_ITEM, "id, number",
                new QFilter[]{new QFilter("enable", "=", EnableEnum.ENABLE.getValue()), new QFilter("doctype", "=", 2),
                        new QFilter("number", "in", names)});
        // An enabled doc item whose number matches an attachment name is a repeat unless the batch
        // itself applies for it. Resubmitting an already audited document therefore passes, while
        // another item naming the same file fails.
        for (DynamicObject docItem : docItems) {
            if (!rowIds.contains(String.valueOf(docItem.getPkValue()))) {
                repeated.add(docItem.getString("number"));
            }
        }
        return repeated.isEmpty() ? "" : String.format(ResManager.loadKDString("资料【%s】已申请，不能重复申请。",
                "DocLibHelper_2", RES_PROJECT), String.join("、", repeated));
    }

    /**
     * blocking selects the mode: true reports only collect-record references, false only all
     * others. A caller wanting both has to run it twice. Each reference appends its own message
     * with no separator.
     */
    public StringBuilder checkDocApplyUnAudit(ExtendedDataEntity bill, boolean blocking) {
        StringBuilder tips = new StringBuilder();
        for (DynamicObject row : bill.getDataEntity().getDynamicObjectCollection("entryentity")) {
            // The row key serves as the doc item key when looking up references.
            for (BaseDataRefenceKey ref : BaseDataRefrenceHelper.getAllRefs(DOC_ITEM, row.getPkValue())) {
                boolean collected = COLLECT_RECORD.equalsIgnoreCase(ref.getRefEntityKey());
                if (blocking && collected) {
                    tips.append(String.format(ResManager.loadKDString("资料【%s】已收集，不能反审核。", "DocLibHelper_3",
                            RES_PROJECT), getAttachmentName(row)));
                } else if (!blocking && !collected) {
                    tips.append(String.format(ResManager.loadKDString("资料【%s】已被【%s】引用。", "DocLibHelper_4",
                            RES_PROJECT), getAttachmentName(row), ref.getRefEntityKey()));
                }
            }
        }
        return tips;
    }

    /**
     * A null operationKey makes the switch throw NullPointerException.
     */
    public void updateCollectRecords(DynamicObject[] bills, String operationKey) {
        switch (operationKey) {
            case "audit":
                // 审核：每条收集分录生成一条收集记录
                List<DynamicObject> records = new ArrayList<>();
                for (DynamicObject bill : bills) {
                    for (DynamicObject row : bill.getDynamicObjectCollection("collectentry")) {
                        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(COLLECT_RECORD);
                        record.set("docitem", row.getDynamicObject("docitem"));
                        record.set("group", row.getDynamicObject("group"));
                        record.set("fileno", row.getString("fileno"));
                        // billdataid ties each record to its bill. Unaudit deletes by it, and
                        // checkRepeatDocDirectory uses it to tell a batch's own records from other
                        // bills'.
                        record.set("billdataid", bill.getPkValue());
                        records.add(record);
                    }
                }
                // Records for all rows of all bills are saved in one call; bills with no rows give
                // an empty array.
                SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
                break;
            case "unaudit":
                // 反审核：删除单据的收集记录
                DeleteServiceHelper.delete(COLLECT_RECORD, new QFilter[]{new QFilter("billdataid", "in",
                        Arrays.stream(bills).map(DataEntityBase::getPkValue).collect(Collectors.toSet()))});
                break;
            // Any other key leaves collect records untouched.
            default:
                break;
        }
    }

    /**
     * Only the first attachment counts. Returns null when the row has no attachment rows, and the
     * checks skip such rows.
     */
    private String getAttachmentName(DynamicObject row) {
        DynamicObjectCollection attachments = row.getDynamicObjectCollection("attachment");
        return attachments.isEmpty() ? null : attachments.get(0).getDynamicObject("fbasedataid").getString("name");
    }
}

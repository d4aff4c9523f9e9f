/*
 * Keeps "pmdc_docitem" records in step with a document apply bill when the bill is audited or
 * unaudited. Each "entryentity" row shares its primary key with a doc item, and matching is done
 * by comparing primary keys as strings. setDocItemStatus loads those items and copies the
 * organization, project, status, source bill data and attachment name onto them.
 * beginOperationTransaction then adds the changes for that operation and saves each bill's items
 * in one update. Any other operation key changes nothing.
 */
package kd.pmgt.pmdc.opplugin.docapply;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmdc.opplugin.validate.DocApplyValidator;

import org.jetbrains.annotations.NotNull;

public class DocApplyOp extends AbstractOperationServicePlugIn {
    private static final Log log = LogFactory.getLog(DocApplyOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // These keys make the header, organization, project and attachment data available to the
        // validator and to the transaction code below.
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("billname");
        e.getFieldKeys().add("project");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("attachment");
        e.getFieldKeys().add("fileno");
        e.getFieldKeys().add("fileno");
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new DocApplyValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        String operateKey = e.getOperationKey();
        DynamicObject[] entities = e.getDataEntities();

        // 更新申请资料的状态
        switch (operateKey) {
            // On unaudit, every loaded item is enabled again, and its status is set once more from
            // the bill's current "billstatus".
            case "unaudit":
                // 反审核：恢复资料状态
                for (DynamicObject entity : entities) {
                    // Runs inside the transaction, so "billstatus" is read as it stands during the
                    // unaudit.
                    DynamicObject[] docItems = setDocItemStatus(entity);
                    // 启用资料并同步单据状态
                    for (DynamicObject docItem : docItems) {
                        docItem.set("enable", EnableEnum.ENABLE.getValue());
                        docItem.set("status", entity.get("billstatus"));
                    }
                    // Saves once per bill, covering all of that bill's items.
                    SaveServiceHelper.update(docItems);
                }
                break;
            case "audit":
                // 审核：更新资料信息
                for (DynamicObject entity : entities) {
                    DynamicObject[] docItems = setDocItemStatus(entity);
                    // 从附件中取资源路径、文件编号和文件名称
                    DynamicObjectCollection docItemCollection = entity.getDynamicObjectCollection("entryentity");
                    for (DynamicObject docItemEntry : docItemCollection) {
                        // Only the first attachment on the row is used; a row with none keeps
                        // the item's path, number and name.
                        MulBasedataDynamicObjectCollection att = (MulBasedataDynamicObjectCollection) docItemEntry.get("attachment");
                        // "fbasedataId_id" holds the attachment's primary key, which is used to
                        // fetch the resource path and file name.
                        AttachmentDto attachmentInfoByAttPk = att.isEmpty() ? null : AttachmentFieldServiceHelper.getAttachmentInfoByAttPk(att.get(0).get("fbasedataId_id"));
                        // Rows with no loaded doc item give null and are skipped.
                        DynamicObject docItem = Arrays.stream(docItems).filter(it -> it.getPkValue().toString().equals(docItemEntry.getPkValue().toString())).findFirst().orElse(null);
                        if (docItem != null) {
                            if (attachmentInfoByAttPk != null) {
                                docItem.set("resourcepath", attachmentInfoByAttPk.getResourcePath());
                                // The file name overwrites the number and name that
                                // setDocItemStatus set from the attachment's locale name.
                                docItem.set("number", attachmentInfoByAttPk.getFilename());
                                docItem.set("name", attachmentInfoByAttPk.getFilename());
                            }
                            // 启用资料
                            docItem.set("enable", EnableEnum.ENABLE.getValue());
                        }
                    }
                    // Saves the bill's items after all rows are applied; items with no matching
                    // row are saved with only the setDocItemStatus changes.
                    SaveServiceHelper.update(docItems);
                }
                break;
            default:
                break;
        }
    }

    @NotNull
    private DynamicObject[] setDocItemStatus(DynamicObject entity) {
        // 将单据状态更新到资料信息
        Object billStatus = entity.get("billstatus");
        // 申请的资料信息
        DynamicObjectCollection docItemCollection = entity.getDynamicObjectCollection("entryentity");
        // Builds an IN filter over the set of row primary keys. Duplicate keys collapse, and keys
        // with no "pmdc_docitem" record simply load nothing.
        QFilter pkFilter = new QFilter("id", "in", docItemCollection.stream().map(DataEntityBase::getPkValue).collect(Collectors.toSet()));
        // Loads only the listed fields of the matching doc items.
        DynamicObject[] docItems = BusinessDataServiceHelper.load("pmdc_docitem",
                "id, number, name, status, enable, doctype, resourcepath, sourcebill, createtime, org, createorg, useorg, project, billdataid, sourcebillno",
                new QFilter[]{pkFilter});

        for (DynamicObject docItem : docItems) {
            // 查找资料对应的分录
            DynamicObject docItemEntry = docItemCollection.stream().filter(it -> it.getPkValue().toString().equals(docItem.getPkValue().toString())).findFirst().orElse(null);
            if (docItemEntry != null) {
                // 取附件的文件名称为文件编号、文档名称
                MulBasedataDynamicObjectCollection att = (MulBasedataDynamicObjectCollection) docItemEntry.get("attachment");
                // With no attachment, number and name keep their loaded values.
                if (!att.isEmpty()) {
                    // Takes the multilingual name of the first attachment's base data, so every
                    // language value is copied.
                    ILocaleString attName = ((DynamicObject) att.get(0).get("fbasedataid")).getLocaleString("name");
                    docItem.set("number", attName);
                    docItem.set("name", attName);
                }

                // The bill's organization fills org, createorg and useorg alike.
                docItem.set("org", entity.getDynamicObject("org"));
                // 创建组织
                docItem.set("createorg", entity.getDynamicObject("org"));
                // 使用组织
                docItem.set("useorg", entity.getDynamicObject("org"));
                // 项目
                if (docItem.get("project") == null) {
                    // An existing project is kept; only an empty one takes the bill's project.
                    docItem.set("project", entity.getDynamicObject("project"));
                }
                // 创建时间
                docItem.set("createtime", new Date());
                // 文档状态
                docItem.set("status", billStatus);
                // 文档类型
                docItem.set("doctype", 2);
                // 来源单据
                docItem.set("sourcebill", entity.getDynamicObjectType().getName());
                // 单据ID
                docItem.set("billdataid", entity.getPkValue());
                // 来源单据编号
                docItem.set("sourcebillno", entity.getString("billno"));
            }
        }
        // Returns every loaded item, including ones that found no row and were left unchanged.
        return docItems;
    }
}

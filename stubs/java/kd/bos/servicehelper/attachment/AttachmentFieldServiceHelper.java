/*
 * Platform stand-in, attachment service: reads the stored "bd_attachment" record, its
 * "name" and "url".
 */
package kd.bos.servicehelper.attachment;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AttachmentFieldServiceHelper {

    public static AttachmentDto getAttachmentInfoByAttPk(Object attPk) {
        DynamicObject attachment = BusinessDataServiceHelper.load("bd_attachment", "name, url",
                new QFilter[]{new QFilter("id", "=", attPk)})[0];
        return new AttachmentDto(attachment.getString("name"), attachment.getString("url"));
    }
}

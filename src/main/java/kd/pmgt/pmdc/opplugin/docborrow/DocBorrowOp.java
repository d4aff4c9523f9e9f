/*
 * Attaches DocBorrowValidator to the borrow bill's operations; no fields are preloaded and no
 * transaction work is done.
 */
package kd.pmgt.pmdc.opplugin.docborrow;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.pmgt.pmdc.opplugin.validate.DocBorrowValidator;

public class DocBorrowOp extends AbstractOperationServicePlugIn {

    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new DocBorrowValidator());
    }

}

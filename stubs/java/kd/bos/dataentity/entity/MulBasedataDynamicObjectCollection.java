/*
 * Platform stand-in, multi-select field: each row holds the chosen record under
 * "fbasedataid" and its primary key under "fbasedataid_id".
 */
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}

/*
 * Platform stand-in, data entity base: all that is asked of it is its primary key.
 */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}

/*
 * The enable state of a record; an enabled record stores ENABLE's value in its "enable" field.
 */
package kd.pmgt.pmbs.common.enums;

public enum EnableEnum {
    ENABLE("1");

    private final String value;

    EnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Platform stand-in, multilingual text; toString() gives the text.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {
}

/*
 * Platform stand-in, logger; nothing in the project writes to it.
 */
package kd.bos.logging;

public interface Log {
}

/*
 * Declares one operation that writes EPC data using pwd, returning a boolean.
 */
package com.milerio.uhf;

public interface IUhfreader {
    boolean writeEPC(byte[] pwd, byte[] data);
}

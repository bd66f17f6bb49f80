/*
 * Implementing types return their JSON value as a byte array.
 */
package com.parse;

public interface JsonValueInterface {
  byte[] getEscapedJsonValue();
}

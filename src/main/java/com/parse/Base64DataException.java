package com.parse;

import java.io.IOException;

/**
 * A class for signaling that Base64 data is invalid.
 */
public class Base64DataException extends IOException {
  /**
   * Extends IOException, so handlers that catch IOException also receive this.
   */
  public Base64DataException(String message) {
    super(message);
  }
}

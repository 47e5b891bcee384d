package com.garrobex.loggerlib;

/**
 * Receiver of every log write once it is set on a Logger with setiLogger.
 */
public interface iLogger {
  void write_log(byte[] data);
}

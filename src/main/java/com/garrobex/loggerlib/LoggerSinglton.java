package com.garrobex.loggerlib;

/**
 * One Logger shared by the SDM parts.
 */
public class LoggerSinglton {
  private static Logger instance;

  public static synchronized Logger getInstance() {
    if (instance == null)
      instance = new Logger();
    return instance;
  }
}

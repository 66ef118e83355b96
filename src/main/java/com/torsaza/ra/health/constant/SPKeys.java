/*
 * Holds the preference key that records whether the user has answered the background-run prompt.
 */
package com.torsaza.ra.health.constant;

public final class SPKeys {

  // 允许后台运行标志
  public static final String Allow_Back_Run = "Allow_Back_Run";
}

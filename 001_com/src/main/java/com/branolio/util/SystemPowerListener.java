/*
 * Event listener with callbacks for system sleeping and powered notifications.
 */
package com.branolio.util;

import java.util.EventListener;

public interface SystemPowerListener extends EventListener {
  void systemSleeping();
  
  void systemPowered();
}

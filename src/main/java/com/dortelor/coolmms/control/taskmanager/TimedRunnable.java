/*
 * Adds an expire() callback to Runnable, for tasks that also handle expiry.
 */
package com.dortelor.coolmms.control.taskmanager;

public interface TimedRunnable extends Runnable {
  void expire();
}

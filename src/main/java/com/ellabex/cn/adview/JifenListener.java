/*
 * Callbacks for added and subtracted points, registered through JifenManager.setListener.
 */
package com.ellabex.cn.adview;

public interface JifenListener {
  public void addPoints(int points);
  
  public void subPoints(int points);
}

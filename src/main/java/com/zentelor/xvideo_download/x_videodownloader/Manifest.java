/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.zentelor.xvideo_download.x_videodownloader;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.zentelor.xvideo_download.x_videodownloader.permission.C2D_MESSAGE";
  }
}

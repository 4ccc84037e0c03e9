/*
 * Tells whether this app's package belongs to a running process with a given importance level. It
 * asks ActivityManager for the running processes and collects the package lists of those whose
 * importance matches exactly. Every query depends on ContextHelper already holding a context,
 * because both the package name and the ActivityManager come from its application context.
 */
package com.bridania.master.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CurrentProcessTaskUtils {

  public static boolean isGarravikRunningInBackground()
  {
      return CurrentProcessTaskUtils.isGarravikRunningIn(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
  }

  public static boolean isGarravikRunningInForeground()
  {
      return CurrentProcessTaskUtils.isGarravikRunningIn(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
  }

  public static boolean isGarravikRunningIn(int state)
  {
      return CurrentProcessTaskUtils.isProccessRunningIn(state,
    		  ContextHelper.getApplicationContext()
                  .getPackageName());
  }

  public static boolean isProccessRunningIn(int stateOfProccess, String packageName)
  {
      String[] activePackages = CurrentProcessTaskUtils.getActivePackages(stateOfProccess);
      return CurrentProcessTaskUtils.doPackagesContainPackageName(activePackages, packageName);
  }

  /**
   * A null array counts as not found.
   */
  private static boolean doPackagesContainPackageName(String[] packages, String packageName)
  {
      if(packages != null) {
          for(String activePackage : packages) {
              if(activePackage.equals(packageName))
                  return true;
          }
      }
      return false;
  }

  /**
   * The match is exact equality, so, for example, a process at IMPORTANCE_VISIBLE counts as
   * neither foreground nor background. The HashSet removes packages shared by several processes.
   */
  private static String[] getActivePackages(int processState)
  {
      final ActivityManager activityManager = (ActivityManager) ContextHelper.getApplicationContext()
              .getSystemService(Context.ACTIVITY_SERVICE);
      Set<String> activePackages = new HashSet<>();
      List<RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
      for(RunningAppProcessInfo processInfo : processInfos) {
          if (processInfo.importance == processState) {
        	  activePackages.addAll(Arrays.asList(processInfo.pkgList));
          }
      }
      return activePackages.toArray(new String[activePackages.size()]);
  }

}

/*
 * Holds fixed version and build strings and prints them from main; the build number, time and date
 * getters replace a literal placeholder token with a fallback word when first read.
 */
package com.calravio.webtop.util;

public class VersionInfo
{
   private static final String s_version = "10.24";
   private static final String s_formGeneratorVersion = "v047";
   /**
    * Not final, because the getters below may overwrite these with a fallback.
    */
   private static String s_buildNumber = "OR0108";
   private static String s_buildTime = "03:20";
   private static String s_buildDate = "16-Jul-2019";

   public static void main(String args[])
   {
      System.out.println("Webtop version          :  " + getVersion());
      System.out.println("Build number            :  " + getBuildNumber());
      System.out.println("Build date              :  " + getBuildDate());
      System.out.println("Build time              :  " + getBuildTime());
      System.out.println("Form Generator Version  :  " + getFormGeneratorVersion());
   }

   public static String getVersion()
   {
      return s_version;
   }

   public static String getBuildNumber()
   {
      // The fallback is written back into the field, so later calls return it directly and the
      // check no longer matches.
      if (s_buildNumber.equals("@build.number@")) s_buildNumber = "unspecified";

      return s_buildNumber;
   }

   public static String getBuildTime()
   {
      // Time and date fall back to "unknown", while the build number uses "unspecified".
      if (s_buildTime.equals("@build.time@")) s_buildTime = "unknown";

      return s_buildTime;
   }

   public static String getBuildDate()
   {
      if (s_buildDate.equals("@build.date@")) s_buildDate = "unknown";
      
      return s_buildDate;
   }

   public static String getFormGeneratorVersion()
   {
      return s_formGeneratorVersion;
   }
}

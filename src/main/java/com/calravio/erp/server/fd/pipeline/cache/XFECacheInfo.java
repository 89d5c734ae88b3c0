package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;

import java.io.File;

/**
 * The layout of the XFE cache: &lt;XFE root&gt;/&lt;host&gt;/&lt;bse&gt; is an environment's
 * folder.
 */
public final class XFECacheInfo
{
   private XFECacheInfo()
   {
   }

   /**
    * @return the folder of the conversion's environment in its XFE root directory
    */
   public static File createBseDirFile(ConversionInfo a_info)
   {
      // For example, XFE root /xfe, host h1 and bse b2 give /xfe/h1/b2.
      return new File(new File(a_info.getXfeRootDir(), a_info.getHostname()), a_info.getBse());
   }
}

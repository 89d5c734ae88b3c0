package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills the XFE cache of an environment from its ERP. For each language of the conversion
 * settings (else each language of the ERP) and each of their package modules (else all of them) it
 * fetches the XFE form dumps of the sessions (ottdllxfe_gen.get.xfe.dumps; the package combination
 * is handed on when the ERP has the new interface) and stores each dump as
 * &lt;environment folder&gt;/[&lt;package combination&gt;/]&lt;language&gt;/&lt;session&gt;.xml,
 * writing its progress to the stream.
 */
public class OnlineFormCacheGenerator
{
   private final ConnectionByEnvironment m_connection;
   private final ConversionInfo m_conversionInfo;
   private final PrintStream m_printStream;

   public OnlineFormCacheGenerator(ConnectionByEnvironment a_connection, ConversionInfo a_conversionInfo, PrintStream a_printStream)
   {
      m_connection = a_connection;
      m_conversionInfo = a_conversionInfo;
      m_printStream = a_printStream;
   }

   public void convert() throws IOException
   {
      File bseDir = XFECacheInfo.createBseDirFile(m_conversionInfo);
      // Only the newgemif interface uses the package combination. Otherwise it stays null, which
      // means no subfolder and "" sent to the ERP.
      String packComb = "newgemif".equals(m_connection.getInterface()) ? m_conversionInfo.getPackComb() : null;
      // {""} gives exactly one call per language, asking for all package modules.
      String[] packageModules = m_conversionInfo.hasPackageModules() ? m_conversionInfo.getPackageModuleArray() : new String[] {""};
      m_printStream.println("Filling the XFE cache of " + m_conversionInfo.getEnvironmentInfo() + " in " + bseDir);
      int count = 0;
      for (String language : getLanguages())
      {
         // For example, package combination "pc" and language "l" give <bse folder>/pc/l; without
         // a combination it is <bse folder>/l.
         File dir = new File(StringUtil.notEmpty(packComb) ? new File(bseDir, packComb) : bseDir, language);
         // The result is ignored. If the folder cannot be made, the Files.write below throws
         // IOException.
         dir.mkdirs();
         for (String packageModule : packageModules)
         {
            // Every child of the answer is cast to Element, so it must hold only ROOT dump
            // elements.
            for (Node dump = getDumps(packComb, packageModule, language).getFirstChild(); dump != null; dump = dump.getNextSibling())
            {
               // The file name is the ID of the first SESSION's first HEADER. A session returned
               // again for another package module overwrites the earlier file, yet it is counted
               // again.
               Element session = (Element)((Element)dump).getElementsByTagName("SESSION").item(0);
               String sessionId = ((Element)session.getElementsByTagName("HEADER").item(0)).getAttribute("ID");
               // Files.write creates or truncates the file. The declared UTF-8 matches the bytes
               // written.
               Files.write(new File(dir, sessionId + ".xml").toPath(),
                  ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + DOMConverter.convertNodeToString(dump)).getBytes(StandardCharsets.UTF_8));
               m_printStream.println(language + " " + sessionId);
               count++;
            }
         }
      }
      // Counts files written, including overwrites.
      m_printStream.println(count + " XFE dumps stored.");
   }

   /**
    * @return the language of the conversion settings, else the codes of the ERP's languages
    */
   private List<String> getLanguages()
   {
      List<String> languages = new ArrayList<String>();
      if (StringUtil.notEmpty(m_conversionInfo.getLanguage()))
      {
         languages.add(m_conversionInfo.getLanguage());
      }
      else
      {
         // Each child of the ERP's language list gives one language, its NAME attribute.
         for (Node language = BaanDLLCallUtil.callLanguagesAsNode(m_connection).getFirstChild(); language != null; language = language.getNextSibling())
         {
            languages.add(((Element)language).getAttribute("NAME"));
         }
      }
      return languages;
   }

   /**
    * @return the node holding the XFE dumps (ROOT elements) of the sessions of the package module
    *         ("" for all) in the language
    */
   private Node getDumps(String a_packComb, String a_packageModule, String a_language)
   {
      Parameter packComb = new Parameter("pacc", "in");
      packComb.setType("string");
      // A null package combination is sent as "", never as a missing value.
      packComb.setValue(a_packComb == null ? "" : a_packComb);
      Parameter packageModule = new Parameter("package.module", "in");
      packageModule.setType("string");
      packageModule.setValue(a_packageModule);
      Parameter language = new Parameter("language", "in");
      language.setType("string");
      language.setValue(a_language);
      BaanDLLCall call = m_connection.createDLLCall("ottdllxfe_gen", "get.xfe.dumps", "node",
         new Parameter[] {packComb, packageModule, language});
      // Nothing is caught here, so a failing call ends convert(). Files already written stay in
      // the cache.
      call.execute();
      return call.getReturnXMLValue();
   }
}

/*
 * Holds one shared cache of compiled XSLT stylesheets, keyed by stylesheet name. getTransformer
 * creates the TransformerFactory lazily and compiles a stylesheet through read on its first
 * request. It stores the resulting Templates and hands out a new Transformer on every call,
 * because a JAXP Transformer is not meant for concurrent use while Templates can be reused. reset
 * drops both the factory and the cache, so every stylesheet is compiled again on its next request.
 */
package com.calravio.eboks.server;

import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class StyleSheetStorage
{
    /* provides access to the style sheets, caching the compiled templates
     * per stylesheet
     */

    /*--------------------------------------------------------------------------*/
    private static StyleSheetStorage s_styleSheetStorage;

    /*--------------------------------------------------------------------------*/
    private Hashtable m_templates;
    /**
     * This is null until the first getTransformer call and again after reset. read depends on it
     * having been set by getTransformer.
     */
    private TransformerFactory m_factory;
    /*--------------------------------------------------------------------------*/
    private StyleSheetStorage()
    {
        m_templates = new Hashtable();
        init();
    }
    /*--------------------------------------------------------------------------*/
    public static synchronized StyleSheetStorage getInstance()
    {
        // The singleton is created lazily; the lock keeps two threads starting together from
        // each building an instance.
        if(s_styleSheetStorage == null)
        {
            s_styleSheetStorage = new StyleSheetStorage();
        }
        return s_styleSheetStorage;
    }
    /*--------------------------------------------------------------------------*/
    private synchronized void init()
    {
    }
    /*--------------------------------------------------------------------------*/
    public synchronized void reset()
    {
        m_factory = null;
        // A fresh table replaces the old one, so transformers handed out earlier keep working from
        // their own Templates.
        m_templates = new Hashtable();
        init();
    }
    /*--------------------------------------------------------------------------*/
    public synchronized Transformer getTransformer(String a_category)
    {
        // Use the TransformerFactory to process the stylesheet Source and
        // generate Templates from it
        if(m_factory == null)
        {
            m_factory = TransformerFactory.newInstance();
        }

        Templates templates = (Templates)m_templates.get(a_category);
        if(templates == null)
        {
            // read stores the compiled Templates under this same name or throws, so the second
            // lookup below sees the new entry.
            read(a_category);
        }

        templates = (Templates)m_templates.get(a_category);
        if(templates == null)
        {
            throw new EBoksException("eboks.error.fatal", "Can not xsl for " + a_category);
        }
        else
        {
            Transformer result = null;
            try
            {
                // Each caller gets its own Transformer, because callers such as
                // NavigationDataSourceCreator set a URIResolver on it.
                result = templates.newTransformer();
                // Use the Templates object to create a Transformer we can use to process our XML Source
            }
            catch(TransformerConfigurationException e)
            {
                throw new EBoksException("eboks.error.fatal", "Couldn't create transformer from template", e);
            }
            return result;
        }
    }
    /*--------------------------------------------------------------------------*/
    private void read(String a_xslFileName)
    {
        String fileName = a_xslFileName;
        // The classpath is tried first. Only when it yields nothing is the file read from the xsl
        // folder of the help directory, for example getHelpDir() + "xsl/GenerateTOC.xsl".
        InputStream is = WebtopUtils.getResourceAsStream(fileName);
        if(is == null)
        {
            try
            {
                is = new FileInputStream(FileUtil.getHelpDir() + "xsl" + File.separator + fileName);
            }
            catch(FileNotFoundException fnfe)
            {
                throw new EBoksException("eboks.error.fatal", "Cannot find xsl file: " + fileName);
            }
        }
        // try-with-resources closes the stream from either source once compilation ends.
        try (InputStream stylesheetStream = is)
        {
            StreamSource stylesheetSource = new StreamSource(stylesheetStream);
            Templates templates = m_factory.newTemplates(stylesheetSource);
            m_templates.put(fileName, templates);
        }
        catch(Throwable e)
        {
            // Any Throwable, including compile errors in the stylesheet, is printed and then
            // wrapped, so nothing is cached for that name.
            e.printStackTrace();
            throw new EBoksException("eboks.error.fatal", "Can not handle xsl file " + fileName, e);
        }
    }
    /*--------------------------------------------------------------------------*/
}

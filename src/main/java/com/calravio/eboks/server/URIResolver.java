/*
 * Resolves hrefs from stylesheets against a fixed base directory given at construction, ignoring
 * the base argument that the XSLT processor passes.
 */
package com.calravio.eboks.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

public class URIResolver implements javax.xml.transform.URIResolver
{
    /*--------------------------------------------------------------------------*/
    private String m_base;
    /*--------------------------------------------------------------------------*/
    public URIResolver(String a_base)
    {
        m_base = a_base;
    }
    /*--------------------------------------------------------------------------*/
    public Source resolve(String href, String base) throws TransformerException
    {
        // Plain concatenation, so m_base must end with a separator; "toc/" and "part.xml" give
        // "toc/part.xml".
        File file = new File(m_base + href);
        if (!file.exists())
        {
            LogUtil.println("File does not exist: " + file.getAbsolutePath());
            // Under JAXP, a null return lets the processor fall back to its own default
            // resolution.
            return null;
        }
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
        }
        catch(IOException e)
        {
            throw new TransformerException("Cannot open " + file.getAbsolutePath(), e);
        }
        // The open stream passes to the processor inside the StreamSource and is not closed here.
        return new StreamSource(fis);
    }
    /*--------------------------------------------------------------------------*/
}

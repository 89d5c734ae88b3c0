/*
 * Resolves localized message texts by caching one Resource per language, built from the core
 * "webtop" properties plus those of every backend that WebtopProperties reports as available.
 * getMessage gets the cached or newly built Resource for the language and returns the message code
 * itself when settings, resource or text are missing. While loading, the Resource calls back into
 * getPropertiesResourceStream with names prefixed by a backend name, which picks the class that
 * serves the "language" folder. clearResourceCache empties the cache, so the next lookup rebuilds
 * it.
 */
package com.calravio.webtop.server.util;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.resource.MultiFileProperties;
import com.calravio.webtop.util.resource.Resource;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

public class ResourceManager implements MultiFileProperties.ResourceStreamProvider 
{

    // ---------------------------------------------
    // MEMBER
    // ---------------------------------------------

    /**
     * Contains the resource informations for each language
     */
    private static Hashtable m_resources = new Hashtable();

    // ---------------------------------------------------------
    // PUBLIC OPERATIONS
    // ---------------------------------------------------------

    /**
     * Return the resource message for the resourceName key
     * @param aLanguage
     * @param aMessageCode
     * @return
     */
	public static final String getMessage(String aLanguage, String aMessageCode, String ...parameters)
    {
        WebtopProperties webtopProperties = WebtopProperties.getInstance();

        // Without settings there are no backends to load, so the raw code is returned.
        if (webtopProperties == null)
            return aMessageCode;
        
        if (aLanguage == null) 
			aLanguage = "default";

        Resource resource = getResource(aLanguage);

        if ( resource == null)
            return aMessageCode;

        String message = null;
        if ( parameters.length > 0 )
            message = resource.getResource(aMessageCode, parameters);
        else
            message = resource.getResource(aMessageCode);

        // A missing or empty text yields the key itself, e.g. an unknown "err.x" returns "err.x".
        if ( StringUtil.notEmpty(message) )
            return message;
        else
            return aMessageCode;
    }

    // ----------------------------------------------------------
    // PRIVATE OPERATIONS
    // ----------------------------------------------------------

    /**
     * This inits the resources for the language.
     * The backends are initialized too.
     *
     * @param a_language
     * @return
     */
    private static Resource getResource(String a_language)
    {
        Resource resource = (Resource) m_resources.get(a_language);

        if (resource == null)
        {
            try
            {
				// This new instance is the stream provider that the Resource uses to open each
				// registered properties file.
				resource = new Resource(new ResourceManager(),false);
                resource.setLocalResources(true);
                resource.setLanguage(a_language);
				resource.setResourceName("webtop", "webtop/");

				// Now init all the backends
				Iterator i = WebtopProperties.getInstance().getAvailableBackends(true).iterator();
		
				while(i.hasNext())
				{
					String backendName = (String)i.next();
					// Each backend name gets the prefix "name/", which getPropertiesResourceStream
					// later splits on.
					resource.setResourceName(backendName, backendName + "/");
				}
				// The resource is cached only after every name is registered, so a failure caches
				// nothing and the next call tries again.
				m_resources.put(a_language, resource);
    
			}
			catch (Exception e)
			{
				if (!a_language.equals("english"))
				{
					// The english result is not stored under the requested language, so each call
					// for that language retries before falling back.
					return getResource("english");
				}
			}

		}
        return resource;
    }

    // ----------------------------------------------------------
    // PUBLIC OPERATIONS
    // ----------------------------------------------------------

	public static void clearResourceCache()
	{
		m_resources.clear();
	}
    /**
     * Returns the stream out of the resource folder
     * @param a_fileName
     * @return
     */
    public InputStream getPropertiesResourceStream(String a_fileName)
    {
		String backendName = "";
		// The name must contain '/': "webtop/x.properties" gives backend "webtop" and path
		// "/x.properties", opened as "language/x.properties".
		int index = a_fileName.indexOf('/');
		backendName = a_fileName.substring(0,index);
		a_fileName = a_fileName.substring(index,a_fileName.length());

		Class clazz = null;
		if (backendName.equals("webtop"))
		{
			// Core files resolve relative to the package of AbstractBackend.
			clazz = AbstractBackend.class;
		}
		else
		{
			AbstractBackend backend = WebtopProperties.getInstance().getBackend(backendName);
			clazz = backend.getClass();
		}
        return clazz.getResourceAsStream("language"+a_fileName);
    }
}

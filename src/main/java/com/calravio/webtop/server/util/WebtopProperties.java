package com.calravio.webtop.server.util;

import Acme.Crypto.SE;

import com.branerix.webui.server.backend.ErpEnvironment;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.Log4jProperties;
import com.calravio.webtop.server.usercontext.UserContextPool;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * The WebtopProperties class allows access to the WebTop application properties.  
 * Properties are stored in categories such as I18N, Servlets, Backends and
 * General.  Access is obtained by first calling getInstance(), which will
 * return a reference to an instance of the WebtopProperties class.  Once
 * that reference is obtained, all other methods can be accessed.
 */
public class WebtopProperties extends XMLReadWriteProperties
{
	private static WebtopProperties s_webtopProperties = null;
	private static Logger LOG;

	private static Collection<String> m_independentBackends;
	private static Collection<String> m_allBackends;
	private static Hashtable<String, AbstractBackend> m_backends;
	private static Hashtable<String, String> m_companyColors;

  /****************************************
   *  Servlet Names as used by the Client *
   ****************************************/
	private static Hashtable<String, String> s_webtopservices;

  /**** Baan Environment Property Constants *****/
 	public static final String HOST			="HOST";
  	public static final String BSE = "BSE";
  	public static final String PROTOCOL = "PROTOCOL";
  	public static final String PORT	= "PORT";
  	public static final String BSHELL = "BSHELL";
  	public static final String COMMAND = "COMMAND";
  	public static final String BAANVERSION = "BAANVERSION";
  	public static final String SYSTEMMESSAGEALLOWED = "SYSTEMMESSAGEALLOWED";
  	public static final String SYSTEMMESSAGEPOLL = "SYSTEMMESSAGEPOLL";
  	public static final String USERNAME = "USERNAME";
  	public static final String PASSWORD = "PASSWORD";
  	public static final String DAEMON_DIRECTORY = "DIRECTORY";
  	
  	public static final String BAANERP = "BaanERP";
  	public static final String BAANIV = "BaanIV";

	private Hashtable<String, String> m_baanEnvironment = new Hashtable<String, String>(); // map environment values

	/**
	 * Construct a WebtopProperties reading/writing properties to the given path
	 * @param a_path The path to read properties from
	 */
	private WebtopProperties(String a_path)
	{
		super(a_path);
		init();
	}

	/**
	 * Initialize this Webtop properties with default entries
	 */
	public final void init()
	{
		addPropertyDefault("ADFS_SSO", "webservice", "http://hostname.domain.com:9680/IFSServices/ConfigurationService.svc");	
		addPropertyDefault("Login","webtoplogin.authenticator", "com.calravio.erp.server.BaanAuthenticator");
		addPropertyDefault("Login","webtoplogin.authorizer", "com.calravio.webtop.server.login.PropertiesAuthorizer");
		addPropertyDefault("Login","webtoplogin.allowmodifyusercontext", "true");
		addPropertyDefault("Login","webtoplogin.allowoverridepassword", "true");
		addPropertyDefault("Login","https.port", "8443");
		addPropertyDefault("Backends", "eboks", "com.calravio.eboks.server.Backend");
		addPropertyDefault("Backends", "erp", "com.calravio.erp.server.Backend");
		addPropertyDefault("Backends", "dem", "com.calravio.dem.server.Backend");
		addPropertyDefault("Backends", "workflow", "com.calravio.workflow.server.Backend");
		addPropertyDefault("Servlets", "host", "localhost");
		addPropertyDefault("Servlets", "port", "80");
		addPropertyDefault("Servlets", "mapping", "/servlet");
		addPropertyDefault("I18N", "zh-tw", "chinesetraditional");
		addPropertyDefault("I18N", "zh-cn", "chinese");
		addPropertyDefault("I18N", "zh-cn", "chinesesimplified");
		addPropertyDefault("I18N", "da", "danish");
		addPropertyDefault("I18N", "nl", "dutch");
		addPropertyDefault("I18N", "en", "english");
		addPropertyDefault("I18N", "fi", "finnish");
		addPropertyDefault("I18N", "fr", "french");
		addPropertyDefault("I18N", "de", "german");
		addPropertyDefault("I18N", "it", "italian");
		addPropertyDefault("I18N", "ja", "japanese");
		addPropertyDefault("I18N", "ko", "korean");
		addPropertyDefault("I18N", "es", "spanish");
		addPropertyDefault("I18N", "sv", "swedish");
		addPropertyDefault("I18N", "pt-br", "portugesebrazilian");
		addPropertyDefault("I18N", "pt", "portugese");
		addPropertyDefault("I18N", "pt", "portugeseeuropean");
		addPropertyDefault("I18N", "ar", "arabic");
		addPropertyDefault("I18N", "ru", "russian");
		addPropertyDefault("I18N", "default", "english");
		addPropertyDefault("General", "webtop.user.context.dir", WebtopUtils.getWebtopConfigPath() + "usercontexts");
		addPropertyDefault("General", "webtop.user.context.suffix", "wuc");
		addPropertyDefault("General", "webtop.user.context.pool.size", "101");
		addPropertyDefault("General", "webtop.skin.ssa", "");
		addPropertyDefault("General", "webtop.skin.ms", "");
		addPropertyDefault("General", "webtop.skin.purple", "");
		addPropertyDefault("General", "webtop.skin.blue", "");
		addPropertyDefault("General", "webtop.logconfiguration", WebtopUtils.getWebtopConfigPath() + "webtoplog.xml");
		addPropertyDefault("Compression", "min.size", "100");

		// servlet class names per service name
		s_webtopservices = new Hashtable<String, String>();
		s_webtopservices.put("NavigationServlet", "com.calravio.webtop.servlet.WebTopNavigationServlet");
		s_webtopservices.put("UserSettingsServlet", "com.calravio.webtop.servlet.login.UserSettingsServlet");
		s_webtopservices.put("WebtopAdminServlet", "com.calravio.webtop.servlet.AdminServlet");
        s_webtopservices.put("WUCServlet", "com.calravio.webtop.servlet.WUCServlet");
        s_webtopservices.put("LoginServlet", "com.calravio.webtop.servlet.login.LoginServlet");
        s_webtopservices.put("FormCacheDisposeServlet", "com.calravio.erp.servlet.FormCacheDisposeServlet");
        s_webtopservices.put("FormServlet", "com.calravio.webtop.servlet.FormServlet");
        s_webtopservices.put("UtilServlet", "com.calravio.webtop.servlet.UtilServlet");
        s_webtopservices.put("OnlineFormGenerationServlet", "com.calravio.erp.servlet.OnlineFormGenerationServlet");
        s_webtopservices.put("OfflineFormGenerationServlet", "com.calravio.erp.servlet.OfflineFormGenerationServlet");
		s_webtopservices.put("FileTransferServlet", "com.calravio.webtop.servlet.FileTransferServlet");
		s_webtopservices.put("JarServlet", "com.calravio.webtop.servlet.JarServlet");
		s_webtopservices.put("AppletBuilderServlet", "com.calravio.webtop.servlet.login.AppletBuilderServlet");
		s_webtopservices.put("JNLPBuilder", "com.calravio.webtop.servlet.login.JNLPBuilderServlet");


		// create the usercontext directory if it does not exist yet
		File dir = new File(getUserContextDirectory());
		// Only the last directory level is created by mkdir, and its result is ignored, so a
		// missing parent directory leaves the user context directory absent without any error.
		if(!dir.isDirectory())
		{
			dir.mkdir();
		}
	}

	/**
	 * Some folders used by webtop might not yet exist. Set them initially to standard locations inside location of new properties file
	 * @param oldPath the path where the Webtop files are located in the file system initially. c:/webtop/
	 * @param newPath the path where the Webtop files should be located in the file system. c:/webtopLocation/
	 */
	public void moveTo(String oldPath, String newPath){
		// These defaults are added only when the property is missing, so values that have already
		// been configured keep pointing at their old locations.
		addPropertyDefault("General", "webtop.user.context.dir", newPath + "usercontexts");
		addPropertyDefault("General", "webtop.logconfiguration", newPath + "webtoplog.xml");
		
		File orgUserContextPath = new File( oldPath + "usercontexts");
		File newUserContextPath = new File( newPath + "usercontexts");
		if( orgUserContextPath.exists()){
			orgUserContextPath.renameTo(newUserContextPath);
		}
		
		
		File newPropFile = new File( newPath + "WebtopProperties.xml");
		// When no properties file exists at the destination the current file is moved there.
		// Otherwise the existing file is loaded, and the backends and company colours are rebuilt
		// from it, because they were derived from the earlier contents.
		if(!newPropFile.exists()){
			m_propertiesfile.renameTo(newPropFile);
			m_propertiesfile = newPropFile;
		}else{
			reloadFromOtherFile(newPath + "WebtopProperties.xml");
			s_webtopProperties.initBackends();
			s_webtopProperties.initCompanyColors();
		}
		
		File oldLogPropFile = new File( oldPath + "webtoplog.xml");
		File newLogPropFile = new File( newPath + "webtoplog.xml");
		// The rename result is ignored, and log4j is re-read from the new location afterwards even
		// if the move failed.
		oldLogPropFile.renameTo(newLogPropFile);
		Log4jProperties.reInitialize();
		UserContextPool.getInstance().reopenStorage();
	}
	
	/**
	 * Set the language
	 * @param a_language The name to use for a new language
	 * @param a_lc The lc to put in WebtopProperties
	 */
	public void addLanguage( String a_language, String a_lc)
	{
		changeProperty("I18N", a_lc, a_language);
	}

	/**
	 * Packs three channels into 0xRRGGBB. Each value is masked to its lowest 8 bits, so 256
	 * becomes 0 and no channel can spill into its neighbour.
	 */
	private static int toInt( int r, int g, int b)
	{
		return   ((r & 0xFF) << 16)
					| ((g & 0xFF) << 8)
					| ((b & 0xFF) << 0);
	}

	private void initCompanyColors() {
		m_companyColors = new Hashtable<String, String>();
		for( Iterator<String> iter = getPropertyNames("CompanyColors").iterator(); iter.hasNext(); )
		{
			String company = iter.next();
			String color = getProperty( "CompanyColors", company);
			// Convert from names to colors
			String newColor = null;
			// Named colours are rewritten as a packed RGB integer in decimal. For example "gray"
			// is toInt(200,200,200) = 200*65536 + 200*256 + 200 = 13158600. Any other value is
			// kept exactly as stored.
			if( "aqua".equals(color))
				newColor = "" + toInt(0, 255, 255);
			else if( "green".equals(color))
				newColor = "" + toInt(0, 255, 0);
			else if( "red".equals(color))
				newColor = "" + toInt(255, 0, 0);
			else if( "blue".equals(color))
				newColor = "" + toInt(0, 0, 255);
			else if( "gray".equals(color))
				newColor = "" + toInt(200, 200, 200);
			else if( "yellow".equals(color))
				newColor = "" + toInt(255, 255, 0);
			else if( "white".equals(color))
				newColor = "" + toInt(255, 255, 255);

			if( newColor != null)
			{
				// Replaces the stored name with the numeric value in the properties file, so the
				// next load finds a number and skips this conversion.
				removeCompanyColor(company);
				addCompanyColor(company, newColor);
				color = newColor;
			}

			m_companyColors.put(company, color);
		}
	}

	private void initBackends() {
		m_backends = new Hashtable<String, AbstractBackend>();
		m_allBackends = new TreeSet<String>();
		m_independentBackends = new Vector<String>();

		// The category is walked in the order getPropertyNames returns. Classes that cannot be
		// loaded are skipped, and the error is logged by instantiateBackend. After the loop,
		// m_allBackends, m_backends and m_independentBackends hold the same targets.
		for( Iterator<String> iter = getPropertyNames("Backends").iterator(); iter.hasNext(); )
		{
			String target = iter.next();
			String backendClassName = getProperty( "Backends", target);
			AbstractBackend backend = instantiateBackend( backendClassName);
			if( backend != null)
			{
				m_backends.put(target, backend);
				m_allBackends.add(target);
				if( !backend.isDependent())
					m_independentBackends.add(target);
	
				AbstractBackend.DefaultProperty[] props = backend.getDefaultProperties();
				if( props != null)
				{
					for( int i = 0; i < props.length; i++)
					{
						// Each loaded backend can add its own property defaults, so those defaults
						// exist only after initBackends has run for that backend.
						addPropertyDefault(props[i].m_category, props[i].m_propertyName, props[i].m_value);
					}
				}
			}
		}
	}

	/**
	* Get a specific backend by name
 	* return the AbstractBackend that represents the backend
	*/
	public AbstractBackend getBackend( String a_backend)
	{
		return m_backends.get(a_backend);
	}

	/**
	* Get specific backend by classname
 	* @param a_backendClassname the backend class name
 	* return the AbstractBackend that represents the backend
	*/
	public AbstractBackend getBackendByClassName(String a_backendClassname)
	{
		Enumeration<AbstractBackend> e = m_backends.elements();
		while (e.hasMoreElements())
		{
			AbstractBackend backend = e.nextElement();
			if (backend.getClass().getName().equals(a_backendClassname))
			{
				return backend;
			}
        }
        return null;
    }

   /**
	* Get name of the log configuration file.
	 */
	public String getLogConfigFile()
	{
		return s_webtopProperties.getProperty("General", "webtop.logconfiguration");
	}

	/**
	 * @return Always returns a WebtopProperties object. On first call, will create object
	 * and return it. On subsequent calls, will return object created by first call.
	 * @throws RuntimeException when WebtopProperties object can not be created.
	 */
	public static synchronized WebtopProperties getInstance()
	{
		// The order matters here: the constructor first creates the instance, then logging is
		// initialised and LOG is set, and only after that do the backends and company colours
		// load. instantiateBackend logs through LOG, so it cannot run before LOG is set.
		if( s_webtopProperties == null)
		{
			File webtopPropertiesFile = new File( new File( WebtopUtils.getWebtopConfigPath() ), "WebtopProperties.xml");
			s_webtopProperties = new WebtopProperties( webtopPropertiesFile.getPath());
			Log4jProperties.initialize();
			// Before this line LOG is null, and getPropertyInt would fail on a non-numeric value
			// if it were called from init during construction.
			LOG = Logger.getLogger(WebtopProperties.class);
			s_webtopProperties.initBackends();
			s_webtopProperties.initCompanyColors();
		}
		return s_webtopProperties;
	}

	/**
	 * Return a property value from a category as an int.
	 * @return the int for the property in the given category.
	 * or -1 if no property in this category or not an integer value.
	 * @param aCategory  String
	 *@param aProperty  String
	 */
	public final int getPropertyInt(String aCategory, String aProperty)
	{
		return getPropertyInt( aCategory, aProperty, -1);
	}

   /**
    * Get a property value as an integer.
    * @return the integer for the property in the given category.
    * or the specified default value if not defined.
    * @param aCategory the category of the property to retrieve
    * @param aProperty the name of the property to retrieve
    * @param aDefault the default value to use
    */
	public final int getPropertyInt(String aCategory, String aProperty, int aDefault)
	{
		String propertyValue = getProperty( aCategory, aProperty );
		if( propertyValue == null)
			return aDefault;

		// A value that is present but not a number returns -1 rather than aDefault, and logs an
		// error. Only a missing property yields aDefault.
		int intValue = -1;
		try
		{
			intValue = Integer.parseInt( propertyValue );
		}
		catch( NumberFormatException e )
		{
			LOG.error("Property " + aProperty + " in category " + aCategory + " can not be converted to an integer!");
		}
		return intValue;
	}

	/**
	 * Get the Physical servlet name configured for a service.
   * Based on the target name (i.e. custom, eboData, eboAdmin etc. ) and
   * the service name (i.e. ServiceObjectsServlet), a physical servlet
   * name (i.e. com.calravio.eboks.server.ServiceObjectServlet) is returned.
	 */
	public String getPhysicalServlet(String aTarget, String aService)
	{
		String servletClass = "";
		// The target "webtop" is matched ignoring case and resolved from the fixed servlet table,
		// where an unknown service gives null. Any other target must be a loaded backend, or the
		// call to getBackend returns null.
		if( aTarget.equalsIgnoreCase("webtop") )
		{
			servletClass = s_webtopservices.get(aService);
		}
		else
		{
        servletClass = getBackend(aTarget).getServiceImplementation(aService).trim();
		}
		
		// Normalises the mapping to have exactly one leading and one trailing slash, so "servlet"
		// and "/servlet" both produce "/servlet/" + class name.
		String mapping = getServletMapping();
		if( !mapping.endsWith("/") )
		{
			mapping += "/";
		}
		
		if( !mapping.startsWith("/") )
		{
			mapping = "/" + mapping;
		}
		return mapping + servletClass;
	}

	/**
	 * Retrieve the available backends.
	 * @param a_includeFramework the include dependent backends or not
   * @return A Collection of Strings identifying the backends.
	 */
	public Collection<String> getAvailableBackends(boolean a_includeFramework)
	{
		// These are the live shared collections, not copies, so callers see any later backend
		// additions and removals.
		if( a_includeFramework)
			return m_allBackends;
		else
			return m_independentBackends;
	}


	/**
	 * Retrieve the possible languages.
   * @return A Enumeration of Strings containing the possible languages.
	 */
	public Enumeration getLanguages()
	{
		return LanguageToLCConverter.getAvailableLanguages();
	}

	/**
	 * Retrieve the skins supported for this platform.
   * @return A Enumeration of Strings identifying the skin names.
	 */
	public Enumeration<String> getSkins()
	{
		Vector<String> skinVector = new Vector<String>();
		String property;
		String skin;
		for( Iterator<String> iter = getPropertyNames("General").iterator(); iter.hasNext(); )
		{
			property = iter.next();
			String prefix = "webtop.skin.";
			if( property.startsWith(prefix) )
			{
				skin = property.substring(prefix.length());		
				if( !skinVector.contains(skin))
					skinVector.addElement(skin);
			}
		}

		return skinVector.elements();
	}

	/**
	 * Get the authenticator that will be used
	 * @return String containing the class name of the authenticator
	 */
	public String getLoginAuthenticator( )
	{
		String loginAuthenticator = getProperty( "Login", "webtoplogin.authenticator" );
		if( loginAuthenticator == null)
			throw WebTopException.createWebtopFatalException( null, "Unable to get webtoplogin.authenticator from " +
					"webtoplogin.properties file", null, false );
		return loginAuthenticator;
	}

	/**
	 * Get the authorizer that will be used.
	 * @return String containing the class name of the class to use.
	 */
	public String getLoginAuthorizer()
	{
		String loginAuthorizer = getProperty( "Login", "webtoplogin.authorizer" );
		if( loginAuthorizer == null)
			throw WebTopException.createWebtopFatalException( null, "Unable to get webtoplogin.authorizer from " +
					"webtoplogin.properties file", null, false );
		return loginAuthorizer;
	}

	/**
	 * Check if we are using the default Baan authentication/authorizartion
	 * @return true if using these, else false
	 */
	public boolean useBaanAuthentication()
	{
		return getLoginAuthenticator().equals( "com.calravio.erp.server.BaanAuthenticator" );
	}

	/**
	 * Check if only one Baan server has been defined.
	 */
	public boolean hasSingleBaanServer()
	{
		int count = 0;
		Iterator<String> baanenvironments = getBaanEnvironments().iterator();
		while (baanenvironments.hasNext())
		{
			// Stops counting as soon as a second environment exists, so the result is true only
			// when exactly one ds.connection entry is present; with zero entries the count stays 0
			// and false is returned.
			if (count==1)
			{
				return false; // we already have at least two servers
			}
			count++;
			baanenvironments.next();
		}
		if (count==1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Check if we have multiple (at least two) servers with just one password combination
	 */
	public boolean hasMultipleBaanServersWithSinglePassword()
	{
		return false;
	}

	/**
	 * Check if we have multiple (at least two) servers with differing passwords, forcing us to ask for a certain environment or portal.
	 */
	public boolean hasMultipleBaanServersWithMultiplePasswords()
	{
		if( getBaanEnvironments().size() > 1 )
			return true;
		else
			return false;
	}

	/**
	 * Get the name of the business component associated with an environment
	 *
	 * @param aEnvironment String containing the environment
	 * @return The name of the business component associated with environment
	 */
	public String getBusComponentName( String aEnvironment )
	{
		String buscomponent = getProperty( BAANERP, "baanerp.environment."+aEnvironment+".buscomponent" );

		return StringUtil.replace(buscomponent, " ", "");
	}

	/**
	 * Get the servlet mapping
	 * @return Mapping for servlets.
	 * Has form such as "/servlet"
	 */
	public String getServletMapping( )
	{
		String mapping = getProperty( "Servlets", "mapping", "/servlet");
		mapping = mapping.trim();
		return mapping;
	}

	/**
	 * Get the servlet mapping without leading "/"
	 * @return Mapping for servlets without leading "/"
	 */
	public String getRelativeServletMapping()
	{
		// This default has no leading slash, unlike getServletMapping. Trimming comes after the
		// slash check, so " /servlet" keeps its slash.
		String mapping = getProperty( "Servlets", "mapping", "servlet");
		if( mapping.startsWith("/") )
			mapping = mapping.substring(1);
		mapping = mapping.trim();
		return mapping;
	}

	/**
	 * Return the directory where recordings should be placed
	 */
	public String getRecordingDirectory()
	{
		return getProperty("General", "recording.dir", System.getProperty("java.io.tmpdir"));
	}

	/**
	 * Return the user context pool size, default is 101
	 */
	public int getUserContextPoolSize()
	{
		return getPropertyInt("General", "webtop.user.context.pool.size", 101);
	}

	/**
	 * Set the user context pool size
	 * @param a_poolsize pool size
	 */
	public void setUserContextPoolSize( String a_poolsize)
	{
		// Ensure the poolsize doesn't go below the default of 101
		int poolsize = Integer.parseInt( a_poolsize);
		// Values below 101 are raised to 101. A non-numeric string throws NumberFormatException
		// before anything is stored.
		if( poolsize < 101)
			poolsize = 101;
		changeProperty("General", "webtop.user.context.pool.size", Integer.toString(poolsize));
	}


	/**
	 * Return the user context pool storage implementation class
	 */
	public String getUserContextPoolStorage()
	{
		return getProperty("General", "webtop.user.context.pool.storage",
			"com.calravio.webtop.server.usercontext.UserContextStorageToFile");

	}

	/**
	 * Return the default user context
	 */
	public String getDefaultUserContext()
	{
		return getProperty("General", "webtop.user.context.pool.defaultWUC", "default");
	}

	/**
	 * Return the directory where the user contexts should be placed/loaded from
	 */
	public String getUserContextDirectory()
	{
		return getProperty("General", "webtop.user.context.dir", System.getProperty("java.io.tmpdir"));
	}

	/**
	 * Set the directory where the user contexts should be placed/loaded from
	 */
	public void setUserContextDirectory( String a_dir)
	{
		changeProperty("General", "webtop.user.context.dir", a_dir);
	}


	/**
	 * Return the directory where the user homepages should be exported to
	 */
	public String getHomepageExportDirectory()
	{
		return getProperty("General", "webtop.homepage.export.dir", "");
	}

	/**
	 * Set the directory where the user homepages should be exported to
	 */
	public void setHomepageExportDirectory( String a_dir)
	{
		changeProperty("General", "webtop.homepage.export.dir", a_dir);
	}

	/**
	 * Return the name of the homepage archive that will contain the user homepages
	 */
	public String getHomepageArchive()
	{
		return getProperty("General", "webtop.homepage.archive", "");
	}

	/**
	 * Set the name of the homepage archive that will contain the user homepages
	 */
	public void setHomepageArchive( String a_archive)
	{
		changeProperty("General", "webtop.homepage.archive", a_archive);
	}

	/**
	 * Return the directory where the user homepages should be imported from
	 */
	public String getHomepageImportDirectory()
	{
		return getProperty("General", "webtop.homepage.import.dir", "");
	}

	/**
	 * Set the directory where the user homepages should be imported from
	 */
	public void setHomepageImportDirectory( String a_dir)
	{
		changeProperty("General", "webtop.homepage.import.dir", a_dir);
	}


	/**
	 * Return the suffix to use for usercontexts, default is wuc
	 */
	public String getUserContextSuffix()
	{
		return getProperty("General", "webtop.user.context.suffix", "wuc");
	}

	/**
	 * Get the language name for the specified language code
	 */
	public String getLanguageName(String a_languageCode)
	{
		return getProperty( "I18N", a_languageCode );
	}


	/**
	 * Add a baan backend
	 */
	public boolean addBackend(String a_backendImplementation)
	{
		// First ensure the backend is not yet configured
		if( getBackendByClassName( a_backendImplementation) != null)
			return true;   // already configured

		// Instantiate the backend
		AbstractBackend backendImpl = instantiateBackend( a_backendImplementation);
		if( backendImpl != null)
		{
			// Add the backend to our internal list
			m_backends.put(backendImpl.getIdentifier(), backendImpl);
			m_allBackends.add(backendImpl.getIdentifier());
			if( !backendImpl.isDependent() )
				m_independentBackends.add(backendImpl.getIdentifier());

			// Add all dependent backends
			Enumeration<String> dependentBackends = backendImpl.getDependentBackends();
			while( dependentBackends.hasMoreElements() )
			{
				String depBackendClassname = dependentBackends.nextElement();
				// Dependent backends are added recursively. A dependency cycle ends because every
				// class is already present by the time it comes round again.
				addBackend(depBackendClassname);
			}

			// Store the backend in the WebtopProperties
			for (String backend : m_allBackends)
			{
				String className = (m_backends.get(backend)).getClass().getName();
				changeProperty("Backends", backend, className);

			}
			return true;
		}
		else
			return false;
	}

	/**
	 * Remove a particular backend
	 */
	public void removeBackend( String a_backend)
	{
		// remove all dependent backends first.
		AbstractBackend backendImpl = getBackend(a_backend);
		// Dependents are removed before the backend itself. An unknown name gives null from
		// getBackend and fails on this line.
		Enumeration<String> dependentBackends = backendImpl.getDependentBackends();
		while( dependentBackends.hasMoreElements() )
		{
			String depBackendClassname = dependentBackends.nextElement();
			AbstractBackend depBackend = getBackendByClassName(depBackendClassname);
			if( depBackend != null)
			{
				removeBackend(depBackend.getIdentifier() );
			}
		}
	
		m_backends.remove(a_backend);
		m_allBackends.remove(a_backend);
		m_independentBackends.remove(a_backend);

		// Store all remaining backends again
		for (Iterator<String> iter = m_allBackends.iterator(); iter.hasNext(); )
		{
			String backend = iter.next();
			String className = (m_backends.get(backend)).getClass().getName();
			changeProperty("Backends", backend, className);
		}
		// The removed name is deleted explicitly, because the rewrite loop above only covers the
		// backends that remain.
		deleteProperty("Backends", a_backend);
	}

	/**
	 * Get the environment settings
	 */
	public Collection<String> getBaanEnvironments()
	{
		Collection<String> environments = new TreeSet<String>();

		// Get all baan names
		Iterator<String> iter = getPropertiesStartingWith(BAANERP, "ds.connection.").iterator();
		while (iter.hasNext())
		{
            String environmentName = iter.next();

        	environmentName = environmentName.substring("ds.connection.".length());
        	environments.add(environmentName);
    	}
    	return environments;
	}

	/**
	 * Get the environment settings which have the given protocol
	 */
	public Collection<String> getBaanEnvironments( String protocol)
	{
		Collection<String> allEnvironments = getBaanEnvironments();
		Collection<String> environments = new TreeSet<String>();
		for( String env : allEnvironments)
		{
			if( protocol.equals( getBaanEnvironmentParam( env, "PROTOCOL")))
			{
				environments.add( env);
			}
		}
		return environments;
	}

	/**
	 * Get the environment settings, which are non-SSO protocol
	 */
	public Collection<String> getNonSSOEnvironments()
	{
		Collection<String> allEnvironments = getBaanEnvironments();
		Collection<String> environments = new TreeSet<String>();
		for( String env : allEnvironments)
		{
			String protocol = getBaanEnvironmentParam( env, "PROTOCOL");
			// The PROTOCOL value is never null here because getBaanEnvironmentParam returns an
			// empty string for a missing value; an unknown display name throws instead.
			if( !protocol.equals( "jca.baanlogin.sso") && !protocol.equals( "jca.baanlogin.ssl")) {
				environments.add( env);
			}
		}
		return environments;
	}
	
	/** 
	 * Adds an environment to the webtop properties given the display
	 * name and environment properties.
	 * @param a_displayName the display name for the environment
	 * @param a_environment the environment property string
	 * @return true if environment was added.
	 */
	public boolean addBaanEnvironment( String a_displayName, String a_environment)
	{
		// Delete property if the display name is the same ignoring the case
		for( String displayname : getBaanEnvironments() )
		{
			if( displayname.equalsIgnoreCase( a_displayName))
				deleteProperty( BAANERP, getFullNameBaanEnvironment( a_displayName));
		}

    changeProperty(BAANERP, getFullNameBaanEnvironment(a_displayName), a_environment);
		return true;
	}

	/**
	 * Get a specific baan environment setting parameter
	 */
	public synchronized String getBaanEnvironmentParam( String a_displayName, String a_paramKey)
	{
		String env = getProperty( BAANERP, getFullNameBaanEnvironment(a_displayName));
		// An unknown display name throws a fatal exception instead of returning an empty value.
		if (env == null)
		{
			throw WebTopException.createWebtopFatalException( "Cannot find Baan environment for " + a_displayName,  null, null, false );
		}
		loadBaanEnvironment( env);
		String paramValue = m_baanEnvironment.get(a_paramKey);

		return paramValue!=null ? paramValue.trim() : "";
	}

	/**
	 * Gets a Hashtable containing the Baan Environment Parameters.
	 */
	public synchronized Hashtable<String, String> getBaanEnvironmentParams( String a_displayName)
	{
		String env = getProperty(BAANERP, getFullNameBaanEnvironment(a_displayName));
		loadBaanEnvironment(env);
		// A copy, so that loading another environment does not change what this caller holds.
		return new Hashtable<String, String>(m_baanEnvironment);
	}

	/**
	 * Build an ErpEnvironment for the given name, using the configured parameters if present.
	 */
	public ErpEnvironment getBaanEnvironment( String environmentName)
	{
		ErpEnvironment environment;
		// Configured parameters are used only when the ds.connection entry is non-empty; otherwise
		// the environment is built from its name alone.
		if( StringUtil.notEmpty( getProperty( BAANERP, getFullNameBaanEnvironment( environmentName))))
		{
			environment = ErpEnvironment.build( environmentName, getBaanEnvironmentParams( environmentName));
		}
		else
		{
			environment = ErpEnvironment.build( environmentName);
		}
		return environment;
	}

	/**
	 * Joins the parameters into the comma form that loadBaanEnvironment parses, with a trailing
	 * comma after the last one. For example {"h","b","p"," ",...} becomes "h,b,p, ,...,". Empty
	 * entries are replaced by a single space in the caller's array, so field positions keep their
	 * place.
	 */
	public synchronized String setBaanEnvironmentParams( String[] a_params)
	{
        // Fewer than nine values are rejected with an empty string, which matches the nine fields
        // (0 to 8) the parsed form fills before the user and password fields.
        if ( a_params.length < 9)
		{
			LOG.fatal("SetBaanEnvironmentParams needs array of at least nine elements");
			return "";
		}
		StringBuffer env = new StringBuffer();
		for (int i=0; i<a_params.length; i++)
		{
            if ( StringUtil.isEmpty( a_params[i] ) )
			{
				a_params[i] = " "; // placeholder for empty values
			}
			env.append(a_params[i]).append(',');
		}
		// Parsing the built string throws a session fatal exception when it is malformed, so an
		// invalid environment is never returned to the caller.
		loadBaanEnvironment(env.toString()); // sanity check
		return env.toString();
	}

	/**
	 * Allows a particular servers properties to be removed
	 */
	public void removeBaanEnvironment( String a_displayName )
	{
		deleteProperty( BAANERP, getFullNameBaanEnvironment( a_displayName ) );
	}

	/**
	 * Get the full property name for the given environment display name
	 */
	public String getFullNameBaanEnvironment( String a_displayName )
	{
		return "ds.connection." + a_displayName;
	}


	/**
	 * Internal helper routine to break the environment description into
   	 * its contituent pieces.
	 */
	private void loadBaanEnvironment( String a_allParams )
	{
		try
		{
			// Fields 0 to 5 are required and are read with elementAt, so fewer than six
			// comma-separated parts throws and is rethrown as a session fatal exception. Fields 6
			// to 11 are optional and fall back to defaults.
			Vector<String> params = StringUtil.split( a_allParams, ',' );
			// m_baanEnvironment is one shared table that is refilled on every call and never
			// cleared; its callers fill and read it holding this object's lock, and
			// getBaanEnvironmentParams hands out copies of it.
			m_baanEnvironment.put(HOST,params.elementAt(0).trim());
			m_baanEnvironment.put( BSE,params.elementAt( 1 ).trim() );
			m_baanEnvironment.put( PROTOCOL,params.elementAt( 2 ).trim() );
			m_baanEnvironment.put( PORT,params.elementAt( 3 ).trim() );
			m_baanEnvironment.put( BSHELL, params.elementAt( 4 ).trim() );
			m_baanEnvironment.put( COMMAND, params.elementAt( 5 ).trim() );

			// Fill additional params, but be aware that param 6 onwards may not be present...
			m_baanEnvironment.put( BAANVERSION, getElementIfPresent( params, 6, BAANERP ) );
			m_baanEnvironment.put( SYSTEMMESSAGEALLOWED, getElementIfPresent( params, 7, "true" ) );
			m_baanEnvironment.put( SYSTEMMESSAGEPOLL, getElementIfPresent( params, 8, "60" ) );
			
			String defaultUsername =  getProperty( "ADFS_SSO", "username", "");
			m_baanEnvironment.put( USERNAME, getElementIfPresent( params, 9, defaultUsername ) );
			
			// get the default password from WebtopProperties.xml
			String password = getElementIfPresent( params, 10, getProperty( "ADFS_SSO", "password", "") );
			if (StringUtil.notEmpty(password)) {
				// Base64-encode the password
				password = Base64.encodeBase64String(password.getBytes());
			}
			// use the given password if present, else the encoded one
			m_baanEnvironment.put( PASSWORD, getElementIfPresent( params, 10, password ) );
			
			// get the default directory from WebtopProperties.xml
			String defaultDirectory = getProperty( "ADFS_SSO", "baanLoginDirectory", "");
			// overwrite the directory with the value which was sent up
			m_baanEnvironment.put( DAEMON_DIRECTORY, getElementIfPresent( params, 11, defaultDirectory ) );
		}
		catch (Exception e)
		{
			throw WebTopException.createSessionFatalException( null, "Baan Environment string in WebtopProperties.xml not valid", e, false );
		}
	}

	private static String getElementIfPresent( Vector<String> params, int a_index, String a_default )
	{
		String value = a_default;
		if( params.size() > a_index )
		{
			value = params.elementAt( a_index ).trim();
		}
		return value;
	}

	public String getCompanyColor( String a_company )
	{
		return m_companyColors.get( a_company );
	}

	public void addCompanyColor( String a_company, String a_color )
	{
		// Removes the old entry and then adds the new one, so the map and the CompanyColors
		// category always hold the same single value for a company.
		removeCompanyColor(a_company);
		m_companyColors.put(a_company, a_color);
		changeProperty("CompanyColors", a_company, a_color);
	}

	public void removeCompanyColor( String a_company )
	{
		m_companyColors.remove( a_company );
		deleteProperty( "CompanyColors", a_company);
	}

	public Enumeration<String> getCompanyColors()
	{
		return m_companyColors.keys();
	}

	public int getMinimumSize4Compression()
	{
		return getPropertyInt( "Compression", "min.size", 0 );
	}

	public void setMinimumSize4Compression( String minsize )
	{
		changeProperty( "Compression", "min.size", minsize );
	}

	public String getHeapSpaceSize()
	{
		return getProperty( "HeapSpace", "heap.size" );
	}

	public void setHeapSpaceSize( String heapSize )
	{
		changeProperty( "HeapSpace", "heap.size", heapSize );
	}

	private AbstractBackend instantiateBackend( String a_backendImplementation)
	{
		try {
			Class<?> backendClass = Class.forName(a_backendImplementation);
			// newInstance needs a public no-argument constructor. Any failure listed below is
			// logged and yields null instead of propagating.
			return (AbstractBackend) backendClass.newInstance();
		} catch (NoClassDefFoundError ex) {
			LOG.error("Can't find backend class: " + a_backendImplementation, ex);
		} catch (ClassNotFoundException ex) {
			LOG.error("Can't find backend class: " + a_backendImplementation, ex);
		} catch (InstantiationException ex) {
			LOG.error("Can't instantiate backend class: " + a_backendImplementation, ex);
		} catch (IllegalAccessException ex) {
			LOG.error("Trouble in backend class.", ex);
		} catch (ClassCastException ex) {
			LOG.error("This class ("+a_backendImplementation+") does not extend the AbstractBackend class.", ex);
		}
		return null;
	}

	public void setShowCompanyLogoOnReport( boolean a_showCompanyLogo )
	{
		// Each report flag is stored inverted, as the presence of a no.* marker property. Absence
		// means show, whatever value the marker holds.
		if( a_showCompanyLogo )
			deleteProperty( "General" , "no.companylogo.on.report" );
		else
			changeProperty( "General" , "no.companylogo.on.report", "" );
	}

	public void setShowNavigationOnReport( boolean a_showNavigation )
	{
		if( a_showNavigation )
			deleteProperty( "General" , "no.navigation.on.report" );
		else
			changeProperty( "General" , "no.navigation.on.report", "" );
	}

	public boolean getShowCompanyLogoOnReport( )
	{
		String result = s_webtopProperties.getProperty( "General" , "no.companylogo.on.report" );
		if( result == null)
			return true;
		else
			return false;
	}

	public boolean getShowNavigationOnReport( )
	{
		String result = s_webtopProperties.getProperty( "General" , "no.navigation.on.report" );
		if( result == null)
			return true;
		else
			return false;
	}

	public void setWorkflowServer( String a_server )
	{
		// Null or empty removes the entry, so getWorkflowServer returns its placeholder default
		// again.
		if( (a_server == null) || ("".equals(a_server)) )
			deleteProperty( "workflow", "server");
		else
			changeProperty( "workflow", "server" , a_server);
	}

	public void setWorkflowVersion( String a_version )
	{
		changeProperty( "workflow", "version" , a_version);
	}

	public String getWorkflowServer( )
	{
		return  s_webtopProperties.getProperty( "workflow", "server", "provide server");
	}

	public String getWorkflowVersion()
	{
		// Default version is workflow server 7.4
		return  s_webtopProperties.getProperty( "workflow", "version", "7.4");
	}

	public float getWorkflowVersionAsFloat()
	{
		try
		{
			// A stored version that is not numeric falls back to 7.4, the same as the string
			// default.
			return Float.parseFloat( getWorkflowVersion() );
		}
		catch( NumberFormatException e )
		{
			// just in case
			return (float)7.4;
		}
	}

	public void setAutoRefresh( String a_autoRefresh )
	{
		// Anything other than exactly "on", including null or "ON", is stored as "off".
		if( !"on".equals(a_autoRefresh))
			a_autoRefresh = "off";
		changeProperty( "workflow", "auto.refresh", a_autoRefresh);
	}

	public String getAutoRefresh( )
	{
		return  s_webtopProperties.getProperty( "workflow", "auto.refresh" , "off");
	}
	
	public void setAutoRefreshWorklist( String a_autoRefresh )
	{
		if( !"on".equals(a_autoRefresh))
			a_autoRefresh = "off";
		changeProperty( "workflow", "auto.refresh.worklist", a_autoRefresh);
	}
	
	public String getAutoRefreshWorklist( )
	{
		return  s_webtopProperties.getProperty( "workflow", "auto.refresh.worklist" , "off");
	}
	
	public void setAutoRefreshInterval( String a_interval )
	{
		// Only null falls back to 300; an empty or non-numeric string is stored as given.
		if( a_interval == null)
			a_interval = "300";
		changeProperty( "workflow", "refresh.interval", a_interval);
	}
	
	public String getAdminPassword( )
	{

		String encryptedPassword = getProperty("General" , "webtop.admin.password" );
		if (encryptedPassword != null && !"".equals(encryptedPassword) )
		{		
			// A non-empty stored value is run through SE's ds before being returned; an empty or
			// absent value falls back to the WebtopAdminPassword init parameter, so deleting or
			// blanking the property silently switches to that parameter.
			return SE.getInstance().ds(encryptedPassword);
		}		
		//If password is not set in the properties file. Get it from the web.xml
		return WebtopUtils.getInitParameter("WebtopAdminPassword");
		
	}	

	public void setAdminPassword( String newPassword )
	{
		// Null or empty input leaves the stored value untouched, so this method can never clear
		// the admin password; getAdminPassword then keeps returning the old one.
		if (newPassword != null && !"".equals(newPassword))
		{
			String encryptedPassword = SE.getInstance().es(newPassword);
			changeProperty( "General", "webtop.admin.password" , encryptedPassword);
		}
	}
	
	public String getAutoRefreshInterval( )
	{
		return  s_webtopProperties.getProperty( "workflow", "refresh.interval" , "300");
	}

	public String getAllowSavePassword( )
	{
		return  s_webtopProperties.getProperty( "workflow", "wf.allow.save.password", "on");
	}

	public void setAllowSavePassword( String a_allow )
	{
		if( !"on".equals(a_allow))
			a_allow = "off";
		changeProperty( "workflow", "wf.allow.save.password", a_allow);
	}

	public boolean getAutoComplete()
	{
		return "yes".equals( getProperty( "autocomplete", "enabled", "yes" ) );
	}

	public void setAutoComplete( boolean state )
	{
		String enabled = state?"yes":"no";
		changeProperty( "autocomplete", "enabled", enabled );
	}

	public int getAutoCompleteEntries()
	{
		return getPropertyInt( "autocomplete", "max.entries", 5 );
	}
	
	public void setAutoCompleteEntries( int noEntries)
	{
		// Stored as a decimal string, which getPropertyInt parses back, falling back to 5 when
		// missing.
		changeProperty( "autocomplete", "max.entries", new Integer(noEntries).toString() );
	}
	
	public int getAutoCompleteTimer() {
		return getPropertyInt("autocomplete", "interval1", 500);
	}
	
	public void setAutoCompleteTimer(int millisecs) {
		changeProperty("autocomplete", "interval1", new Integer(millisecs).toString());
	}
	 
	
	
	public String getLocalReportviewer()
	{
		return getProperty( "report", "localhost.viewerApp", "reportviewer" );
	}

	public void setLocalReportviewer( String a_virtualDir )
	{
		if( (a_virtualDir == null) || (a_virtualDir.length() == 0) )
			deleteProperty( "report", "localhost.viewerApp" );
		else
			changeProperty( "report", "localhost.viewerApp" , a_virtualDir);
	}

	public String getReportviewerHost(String a_default)
	{
		return getProperty( "report", "reportviewer.host", a_default );
	}

	public void setReportviewerHost( String a_host )
	{
		if( (a_host == null) || (a_host.length() == 0) )
			deleteProperty( "report", "reportviewer.host" );
		else
			changeProperty( "report", "reportviewer.host" , a_host);
	}

	public String getReportviewerPort(String a_default)
        {
    		return getProperty( "report", "reportviewer.port", a_default );
        }

        public String getReportviewerHttpsPort(String a_default)
        {
                return getProperty( "report", "reportviewer.https.port", a_default );
        }

	public void setReportviewerPort( String a_port )
	{
		if( (a_port == null) || (a_port.length() == 0) )
			deleteProperty( "report", "reportviewer.port" );
		else
			changeProperty( "report", "reportviewer.port" , a_port);
	}

	public void setReportviewerHttpsPort( String a_port )
        {
                if( (a_port == null) || (a_port.length() == 0) )
                        deleteProperty( "report", "reportviewer.https.port" );
                else
                        changeProperty( "report", "reportviewer.https.port" , a_port);
        }


	public String getReportviewerSecure()
	{
		return getProperty( "report", "reportviewer.secure", "false" );
	}

	public void setReportviewerSecure( String a_secure )
	{
		if( (a_secure == null) || (a_secure.length() == 0) )
			deleteProperty( "report", "reportviewer.secure" );
		else
			changeProperty( "report", "reportviewer.secure" , a_secure);
	}

	public String getReportviewerURL(String a_baanEnvironment)
	{
		return getProperty( "report", "viewerUrl." + a_baanEnvironment );
	}

	public void setReportviewerURL( String a_baanEnvironment, String a_viewerURL )
	{
		if( a_viewerURL == null )
			deleteProperty( "report", "viewerUrl." + a_baanEnvironment );
		else
		{
			// Strip trailing /
			if( a_viewerURL.endsWith("/") )
				a_viewerURL = a_viewerURL.substring( 0, a_viewerURL.length() - 1 );
			changeProperty( "report", "viewerUrl." + a_baanEnvironment, a_viewerURL);
		}
	}

	// Logical Id mapping
	public boolean addLogicalIdMapping( String a_logicalId, String a_baanEnvironment )
	{
		Collection<String> m = getLogicalIdMappings();

		for (Iterator<String> iter = m.iterator(); iter.hasNext(); )
		{
			String logicalId = iter.next();

			// Delete property if the logical id is the same ignoring the case
			if( logicalId.equalsIgnoreCase( a_logicalId))
				deleteProperty( "LogicalIdMapping", a_logicalId);
		}

		// Save the logicalId mapping in the WebtopProperties
		changeProperty("LogicalIdMapping", a_logicalId, a_baanEnvironment);
		return true;
	}

	public void removeLogicalIdMapping( String a_logicalId )
	{
		deleteProperty( "LogicalIdMapping", a_logicalId);
	}

	public Collection<String> getLogicalIdMappings() {
		return new TreeSet<String>(getPropertyNames("LogicalIdMapping"));
	}

	public String getLogicalIdMapping( String a_logicalId ) {
		return getProperty("LogicalIdMapping", a_logicalId);
	}

	private String getSynchronizerCategory()
	{
		return "synchronizer";
	}

	public void setSynchronizerParams( String a_environment, String a_company,
			String a_username, String a_password )
	{
		changeProperty( getSynchronizerCategory(), "environment", a_environment);
		changeProperty( getSynchronizerCategory(), "company", a_company);
		changeProperty( getSynchronizerCategory(), "username", a_username);
		changeProperty( getSynchronizerCategory(), "password", a_password);
	}

	public Hashtable<String, String> getSynchronizerParams()
	{
		Hashtable<String, String> params = new Hashtable<String, String>();

		addSynchronizerParam( params, "environment", "" );
		addSynchronizerParam( params, "company", "" );
		addSynchronizerParam( params, "username", "" );
		addSynchronizerParam( params, "password", "" );
		return params;
	}

	private void addSynchronizerParam( Hashtable<String, String> a_params, String a_key, String a_default)
	{
		a_params.put( a_key, getProperty( getSynchronizerCategory(), a_key, a_default ) );
	}

}

package com.branerix.webui.server.sso.faa;

import com.branerix.fis.configuration.WebUIConfigurationServiceProvider;
import com.branerix.fis.configuration.WebserviceException;
import com.branerix.webui.server.security.KeystoreException;
import com.branerix.webui.server.security.KeystoreFactory;
import com.branerix.webui.server.security.Store;
import com.branerix.webui.server.security.TomcatHttpsConfig;
import com.branerix.webui.server.sso.SsoConfigurationException;
import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;

import org.apache.log4j.Logger;

/**
 * Configure the SSO Federation Authentication Application (FAA).
 *
 */
public final class SsoIfsConfigBuilder {

    /**
     * One shared instance holds the state of the last configure() call; concurrent calls would
     * overwrite each other's fields.
     */
    private static final SsoIfsConfigBuilder INSTANCE = new SsoIfsConfigBuilder();

    private static final Logger LOG = Logger.getLogger(SsoIfsConfigBuilder.class);


    private String relyingPartyIdentifier;
    private String httpsUrl;
    private String keystoreLocation;
    private String keystorePassword;
    private String keypairAlias;

    /**
     * Wraps System.out by default; setPrintStream replaces it and must not be given null, since
     * every failure path prints to it.
     */
    private PrintStream printStream = new PrintStream(System.out);
    private String contextPath;
    
    public static SsoIfsConfigBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * Gets the Relying Party identifier associated with the Web UI URL
     *
     * @return the relying party identifier
     */
    public String getRelyingPartyID() {
        return relyingPartyIdentifier;
    }

    /**
     * Sets the print stream used in logging/feedback. Optional, defaults to System.out
     *
     * @param printStream
     *            the print stream to log to
     */
    public void setPrintStream(final PrintStream printStream) {
        this.printStream = printStream;
    }

    /**
     * Configure the FAA
     *
     * @param webservice
     *            the URL to the configuration web service
     * @param httpsPort
     *            the tomcat https port
     */
    public void configure(final String webservice, final String httpsPort) {

        // The order matters: the URL must exist before the relying party is created for it, and
        // saveConfiguration reads every field set above it.
        try {
            httpsUrl = buildWebUiUrl(httpsPort);

            // getFilenameAndPassword must run before the keystore filename and password getters
            // are read.
            final TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(null);
            tomcatConfig.getFilenameAndPassword();

            final Store store = KeystoreFactory.getTomcatKeystore(tomcatConfig.getKeystoreFilename(),
                    tomcatConfig.getKeystorePassword());
            keystoreLocation = store.getPath();
            keystorePassword = store.getPassword();
            keypairAlias = store.getAlias();

            final WebUIConfigurationServiceProvider provider = new WebUIConfigurationServiceProvider(webservice);

            // Get the IDP and store it on the filesystem
            saveIdpXmlFile(provider.getIDP());

            relyingPartyIdentifier = buildRelyingPartyID(provider);

            saveConfiguration();
        } catch (final WebserviceException exRpi) {
            LOG.error("configure(): exception " + exRpi.getMessage());
            printStream.println("\nFailure to configure Federation Services\n");
            exRpi.printStackTrace(printStream);
        } catch (final SsoConfigurationException ex) {
            LOG.error("configure(): exception " + ex.getMessage());
            printStream.println("\nFailure to configure Federation Services\n");
            ex.printStackTrace(printStream);
        } catch (final KeystoreException ex) {
	        LOG.error("configure(): exception " + ex.getMessage());
	        printStream.println("\nFailure to configure Federation Services\n");
	        ex.printStackTrace(printStream);
        }

    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    /**
     * Creates the URL to the Web UI. This is pretty much constructed as we expect it'll look (eg, no proxy)
     *
     * @param httpsPort
     *            the https port
     * @return the URL to the Web UI
     */
    private String buildWebUiUrl(final String httpsPort) {
        String webUiUrl = "";

        webUiUrl = "https://" + HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()) + ":" + httpsPort +
        		contextPath;

        LOG.info("buildWebUiUrl(): URL: " + webUiUrl);
        return webUiUrl;
    }

    /**
     * Build the Relying Party ID
     *
     * @param provider
     *            the provider
     * @return the Relying Party ID
     * @throws SsoConfigurationException
     *             on failure
     */
    private String buildRelyingPartyID(final WebUIConfigurationServiceProvider provider) throws SsoConfigurationException {

        String relyingPartyID = "";

        boolean workToDo = true;
        boolean isCreated = false;

        // Loops at most twice: one try creating the application, then, if it already exists, one
        // more pass that only looks up the identifier.
        while (workToDo) {
            try {

                if (!isCreated) {
                    // Skipped on the retry so that an existing application is not created a second
                    // time.
                    provider.createApplication(httpsUrl);
                }

                relyingPartyID = provider.getRelyingPartyIdByUrl(httpsUrl);
                printStream.println("Relying Party Identifier: " + relyingPartyID);

                // Persists the identifier under category ADFS_SSO, key rpid, before the builder's
                // own field is set by the caller.
                WebtopProperties.getInstance().changeProperty("ADFS_SSO", "rpid", relyingPartyID);

                workToDo = false;

                LOG.info("buildRelyingPartyID(): Relying Party ID set to <" + relyingPartyID + "> for URL " + httpsUrl);
            } catch (final MalformedURLException mue) {
                LOG.error("buildRelyingPartyID(): exception " + mue.getMessage());
                throw new SsoConfigurationException(mue);
            } catch (final Exception ex) {

                // An existing active application is the only error taken as success; any other
                // message, or a null message, aborts configuration.
                if (ex.getMessage() != null && ex.getMessage().contains("exists and is active")) {
                    printStream.println("   " + ex.getMessage());
                    isCreated = true;
                } else {
                    LOG.error("buildRelyingPartyID(): exception " + ex.getMessage());
                    throw new SsoConfigurationException(ex);
                }
            }
        }
        return relyingPartyID;

    }

    /**
     * Stores the IDP xml file given to it. Note that over write is allowed.
     *
     * @param sourceIdpXml
     *            the idp xml file
     * @throws SsoConfigurationException
     *             on failure
     */
    private void saveIdpXmlFile(final String sourceIdpXml) throws SsoConfigurationException {

        final File fedletConfigPath = new File(WebtopUtils.getFedletConfigPath());
        // The result is ignored; if the directory cannot be created, opening the file below fails
        // and is reported as an IOException.
        fedletConfigPath.mkdirs();

        final File targetIdpXmlFile = new File(WebtopUtils.getFedletConfigPath() + File.separator +
                "idp.xml");

        try {
            // Truncates any existing idp.xml. If write throws, the stream is not closed.
            FileOutputStream stream = new FileOutputStream(targetIdpXmlFile);
            // A null IDP string would throw NullPointerException here, which is not caught as an
            // IOException.
            stream.write(sourceIdpXml.getBytes("UTF8"));
            stream.flush();
            stream.close();
            LOG.info("saveIdpXmlFile(): IDP XML file done: " + targetIdpXmlFile.getAbsolutePath());
        } catch (IOException e) {
            LOG.error("saveIdpXmlFile(): exception " + e.getMessage());
            throw new SsoConfigurationException(e);
        }
    }

    private void saveConfiguration() {
	    final ConfigParams cfgParams = new ConfigParams();
	    cfgParams.setRelyingPartyId(relyingPartyIdentifier);
	    cfgParams.setWebUIBaseUrl(httpsUrl);
	    cfgParams.setKeystorePath(keystoreLocation);
	    cfgParams.setKeystorePassword(keystorePassword);
	    cfgParams.setKeystoreAlias(keypairAlias);

	    // Saves the values collected by configure(); call only after every field has been set.
	    FAASSOConfig.save(cfgParams);
        LOG.info("saveConfiguration(): done");

    }

    /**
     * private constructor to enforce the singleton pattern
     */
    private SsoIfsConfigBuilder() {
    }
}

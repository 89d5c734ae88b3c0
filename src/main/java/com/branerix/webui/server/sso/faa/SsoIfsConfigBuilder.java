/*
 * Registers this web UI with the IFS web service as a relying party and writes the resulting
 * federation settings to disk. One shared instance is used: setPrintStream and setContextPath set
 * state that configure later reads, so the context path must be set first. configure runs its
 * steps in order: build the HTTPS URL, read the Tomcat keystore details, save the IDP metadata as
 * idp.xml, create or look up the relying party ID, save ConfigParams, then prompt for a restart.
 * configure catches, logs and prints every failure, so nothing is thrown to its caller.
 */
package com.branerix.webui.server.sso.faa;

import com.branerix.fis.configuration.WebUIConfigurationServiceProvider;
import com.branerix.fis.configuration.WebserviceException;
import com.branerix.webui.server.security.KeystoreException;
import com.branerix.webui.server.security.KeystoreFactory;
import com.branerix.webui.server.security.Store;
import com.branerix.webui.server.security.TomcatHttpsConfig;
import com.branerix.webui.server.sso.SsoConfigurationException;
import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Federated access configuration builder
 *
 */
public final class SsoIfsConfigBuilder {

    //Singleton
    private static final SsoIfsConfigBuilder INSTANCE = new SsoIfsConfigBuilder();
    private static final Logger LOG = Logger.getLogger(SsoIfsConfigBuilder.class);

    /**
     * Set by buildRelyingPartyID from the web service's answer for httpsUrl, then written out by
     * saveConfiguration.
     */
    private String relyingPartyIdentifier; // Application ID
    private String httpsUrl; // web UI URL
    /**
     * These three values are copied from the Tomcat keystore in configure and passed unchanged
     * into ConfigParams.
     */
    private String keystoreLocation;
    private String keystorePassword;
    private String keypairAlias;

    //Text output
    private PrintStream printStream = new PrintStream(System.out);
    /**
     * Appended directly after the port in buildWebUiUrl, so it should begin with a slash; it is
     * null until setContextPath is called.
     */
    private String contextPath;

    private SsoIfsConfigBuilder() {
    }

    /**
     * Get SsoIfsConfigBuilder single instance.
     *
     * @return SsoIfsConfigBuilder
     */
    public static SsoIfsConfigBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * Get the application id from the IFS registration
     *
     * @return String
     */
    public String getRelyingPartyID() {
        return this.relyingPartyIdentifier;
    }

    /**
     * Set the print stream
     *
     * @param printStream
     */
    public void setPrintStream(PrintStream printStream) {
        this.printStream = printStream;
    }

    /**
     * Configure SSO
     *
     * @param wsUrl
     * @param httpsPort
     */
    public void configure(String wsUrl, String httpsPort) {
        try {
            this.printStream.println("Calling IFS webservice\n");

            // buildRelyingPartyID creates and looks up the relying party by this exact string, so
            // it must be built before that call.
            this.httpsUrl = buildWebUiUrl(httpsPort); // App ID

            // The constructor locates Tomcat's server.xml and reads the keystore settings; a
            // missing server.xml raises a RuntimeException, which ends up in the generic catch
            // below.
            TomcatHttpsConfig tomcatx = new TomcatHttpsConfig();
            Store keyStore = KeystoreFactory.getTomcatKeystore(tomcatx.getKeystoreFilename(), tomcatx.getKeystorePassword());
            this.keystoreLocation = keyStore.getPath();
            this.keystorePassword = keyStore.getPassword();
            this.keypairAlias = keyStore.getAlias();

            // create IFS WS client with alternate WS URL
            WebUIConfigurationServiceProvider ifs = new WebUIConfigurationServiceProvider(wsUrl);

            // get the IDP metadata for retrieving RP.id
            saveIdpXmlFile(ifs.getIDP());
            // True means creation was refused because the application already existed; false means
            // it was just created. In both cases relyingPartyIdentifier is set.
            boolean relyingPartyExists = buildRelyingPartyID(ifs);
            this.printStream.println("The IFS application with Relying Party ID <" + this.relyingPartyIdentifier + ">:");
            if( relyingPartyExists ) {
                this.printStream.println(" ==> already exists and is active\n");
            }
            else {
                this.printStream.println(" ==> must be activated using the IFS Application at " + getIfsHost(wsUrl) + "\n");
            }

            // Runs last because it needs the relying party ID and the keystore fields from the
            // earlier steps.
            saveConfiguration();

            HostUtil.promptRestart(this.printStream);
        }
        catch( WebTopException e ) {
            // WebTopException carries a user-facing detail message, which is printed instead of a
            // stack trace; this catch must stay ahead of the generic Exception catch.
            LOG.error("configure fails: ", e);
            this.printStream.println("\nFailure to configure Federation Services\n");
            this.printStream.println(e.getDetailsMessage()); //user detail message
        }
        catch( WebserviceException | SsoConfigurationException | KeystoreException e ) {
            LOG.error("configure(): exception " + e.getMessage());
            this.printStream.println("\nFailure to configure Federation Services\n");
            e.printStackTrace(this.printStream);
        }
        catch( Exception e ) {
            LOG.error("configure fails: ", e);
            this.printStream.println("\nFailure to configure Federation Services\n");
            e.printStackTrace(this.printStream);
        }
    }

    /**
     * Returns only the host part of the web service URL for the activation hint; a string that is
     * not a valid URL is returned whole.
     */
    private String getIfsHost(String wsUrl) {
        StringBuffer text = new StringBuffer();
        try {
            text.append(new URL(wsUrl).getHost());
        }
        catch( MalformedURLException e ) {
            text.append(wsUrl);
        }
        return text.toString();
    }

    /**
     * Set the context path
     *
     * @param contextPath
     */
    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    /**
     * Build the web UI URL
     *
     * @param httpsPort
     * @return String
     */
    private String buildWebUiUrl(String httpsPort) {
        String webUiUrl = "";
        webUiUrl = "https://" + //
        HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()) + //
        ":" + httpsPort + this.contextPath;
        LOG.info("buildWebUiUrl(): URL: " + webUiUrl);
        return webUiUrl;
    }

    /**
     * Build the Relying Party ID
     *
     * @param ifs
     * @return boolean
     * @throws SsoConfigurationException
     */
    private boolean buildRelyingPartyID(WebUIConfigurationServiceProvider ifs) throws SsoConfigurationException {
        boolean workToDo = true;
        boolean relyingPartyExists = false;
        // In the normal flow the loop runs at most twice. The first pass tries to create the
        // application. If the service replies that it already exists, relyingPartyExists is set,
        // and the second pass skips creation and only looks up the ID.
        while( workToDo ) {
            try {
                // create new IFS Application ID according to httpsUrl
                if( !relyingPartyExists ) {
                    ifs.createApplication(this.httpsUrl);
                }
                this.relyingPartyIdentifier = ifs.getRelyingPartyIdByUrl(this.httpsUrl);
                // Runs only after the lookup succeeds, so a failed lookup leaves the rpid property
                // unchanged.
                WebtopProperties.getInstance().changeProperty("ADFS_SSO", "rpid", this.relyingPartyIdentifier);
                workToDo = false;
                LOG.info("buildRelyingPartyID(): Relying Party ID set to <" + this.relyingPartyIdentifier + "> for URL " + this.httpsUrl);
            }
            catch( MalformedURLException e ) {
                // Retrying cannot fix a malformed URL, so it is wrapped and ends the loop at once.
                throw new SsoConfigurationException(e);
            }
            catch( Exception e ) { // all Webservice exceptions are mapped here
                // Matching on message text is the only way an existing application is detected; a
                // null message is a generic failure.
                if( e.getMessage() != null && e.getMessage().contains("exists and is active") ) {
                    LOG.info("buildRelyingPartyID(): " + e);
                    relyingPartyExists = true;
                }
                else
                    throw new SsoConfigurationException(e);
            }
        }
        return relyingPartyExists;
    }

    /**
     * Save the IDP XML file
     *
     * @param sourceIdpXml
     * @throws SsoConfigurationException
     */
    private void saveIdpXmlFile(String sourceIdpXml) throws SsoConfigurationException {
        // Refresh IDP XML File
        File fedletConfigPath = new File(WebtopUtils.getFedletConfigPath());
        // The return value of mkdirs is not checked; a folder that cannot be created shows up as
        // an IOException when the file is opened.
        fedletConfigPath.mkdirs(); // ensure path exists
        File targetIdpXmlFile = new File(WebtopUtils.getFedletConfigPath() + File.separator + "idp.xml");
        // Overwrites any existing idp.xml with the metadata encoded as UTF-8; any write error,
        // including an unknown charset name, becomes SsoConfigurationException.
        try (FileOutputStream fos = new FileOutputStream(targetIdpXmlFile)) {
            fos.write(sourceIdpXml.getBytes("UTF8"));
            fos.flush();
            LOG.info("saveIdpXmlFile(): IDP XML file done: " + targetIdpXmlFile.getAbsolutePath());
        }
        catch( IOException e ) {
            LOG.error("saveIdpXmlFile(): " + e);
            throw new SsoConfigurationException(e);
        }
    }

    /**
     * Save the configuration
     */
    private void saveConfiguration() {
        ConfigParams config = new ConfigParams();
        config.setRelyingPartyId(relyingPartyIdentifier);
        config.setWebUIBaseUrl(this.httpsUrl);
        config.setKeystorePath(this.keystoreLocation);
        config.setKeystorePassword(this.keystorePassword);
        config.setKeystoreAlias(this.keypairAlias);
        FAASSOConfig.save(config);
        LOG.info("saveConfiguration(): done");
    }
}

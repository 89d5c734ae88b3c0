package com.branerix.erp.server;

import com.branerix.webui.server.backend.ErpEnvironment;
import com.branerix.webui.server.security.KeystoreException;
import com.branerix.webui.server.security.KeystoreFactory;
import com.branerix.webui.server.security.KeystoreInterface;
import com.branerix.webui.server.security.Store;
import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.FileTransferServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Configures mutual TLS trust between the Web UI and an ERP LN backend: it fetches the backend
 * keystore, makes each keystore hold the other's certificate, and writes the backend keystore
 * back.
 */
public class BackendSslSecurityBuilder
{
  private static final Logger LOG = Logger.getLogger(BackendSslSecurityBuilder.class);

  private PrintStream printStream = new PrintStream(System.out);
  
  private Connection connection;
  private ErpEnvironment environment;
  private Credentials credentials;
  private KeystoreInterface erplnKeystore;
  private KeystoreInterface webuiKeystore;

  /**
   * 
   * @return	A new {@link BackendSslSecurityBuilder}
   */
  public static BackendSslSecurityBuilder getInstance()
  {
    return new BackendSslSecurityBuilder();
  }
  /**
   * Assign an output stream for progress messages.
   * The builder will also include exceptions' {@code printStackTrace()} 
   * output however that would be sent. 
   * @param printStream		PrintStream to use for output
   */
  public void setPrintStream(PrintStream printStream)
  {
    this.printStream = printStream;
  }  
  
  /**
   * Runs every step in a fixed order, and any failure stops the later steps. Errors are logged and
   * printed rather than rethrown, so callers cannot tell success from failure by an exception. The
   * connection is closed in every case once it was opened.
   */
  public void configure(ErpEnvironment environment)
  {
    String hostname = environment.get(ErpEnvironment.HOST);
    this.environment = environment;
    this.credentials = new Credentials(
        environment.get(ErpEnvironment.USERNAME), 
        new String(Base64.decodeBase64(environment.get(ErpEnvironment.PASSWORD))));

    erplnKeystore = KeystoreFactory.getRemoteKeystore(hostname);
    // Both keystores take a port as suffix, the backend port for the remote copy and the Web UI
    // https port for the local one, so each host/port pair gets its own keystore file.
    erplnKeystore.setSuffix(environment.get(ErpEnvironment.PORT));
    erplnKeystore.setPrintStream(printStream);
    
    webuiKeystore = KeystoreFactory.getLocalKeystore();
    webuiKeystore.setPrintStream(printStream);
    webuiKeystore.setSuffix(WebtopProperties.getInstance().getProperty("Login", "https.port"));
        
    try
    {
      // Open a connection to the ERP LN backend and
      // check whether we have sufficient permissions
      
      this.connection = getConnection();
      checkPermissions();

     // Get remote keystore, local keystore, compare certificates
      // and send the latest keystore to the ERP LN backend
      
      String remoteKeystore = retrieveRemoteKeystore();
      // The certificate check needs both keystores loaded, so both retrieve steps must come before
      // it.
      retrieveLocalKeystore();
      checkCertificates();      
      // This is the password reported by the backend, or the default when none was returned.
      // Sending must follow checkCertificates so the added Web UI certificate is included.
      sendKeystore(remoteKeystore,erplnKeystore.getPassword());
      printStream.println(
    		  "*********************************************************************************************************************");
      printStream.println(
    		  "IMPORTANT! Restart the 'BaanLogin' daemon on " + hostname + " to activate the changed keystore!");
      printStream.println(
    		  "*********************************************************************************************************************");
  }
  catch(Exception e)
  {
    LOG.error("configure() fails: " + e);
    printStream.println("\n - Failure to configure key/truststores for backend " + hostname);
    e.printStackTrace(printStream);
  }
    finally
    {
      // Null when getConnection threw, because the field is only assigned on success.
      if(this.connection != null) 
      {
        printStream.println(" - Closing ERP LN connection.");
        this.connection.close();
        printStream.println("   OK\n");
      }
    }
  }
  
  private Connection getConnection() throws Exception
  {
    Connection connection = null;

    try
    {
      printStream.println(" - Creating Baan connection with backend " + environment.get(ErpEnvironment.HOST));

      connection = ConnectionManager.createConnection(ConnectionMethod.BAANLOGIN);
      connection.setBSE(environment.get(ErpEnvironment.BSE));
      connection.setBshellName(environment.get(ErpEnvironment.BSHELL));
      connection.setCommand(environment.get(ErpEnvironment.COMMAND));
      connection.setBackend(environment.get(ErpEnvironment.HOST));
      // A missing or non-numeric PORT throws NumberFormatException here. The general catch below
      // reports it.
      connection.setPort(Integer.parseInt(environment.get(ErpEnvironment.PORT)));
      connection.setUser(credentials.getUsername());
      connection.setPassword(credentials.getPassword());
      connection.setBaanIV(false);

      connection.connect();
      
      printStream.println("   OK\n");
      LOG.info("getConnection() done for " + environment.getName());
    }
    catch (BaanConnectionException bce)
    {
      // Connection failures become a RuntimeException carrying only a user-facing message, and the
      // original exception and its stack trace are dropped.
      String msg = "Error. Connection to the environment could not be established.\n";
      // Reason 2: invalid user name or password
      if (bce.getReason() == BaanConnectionException.WRONG_USER_OR_PASSWORD)
        msg += "Wrong username or password.";
      else
        msg += "Use diagnostics to test Baan environment settings.";
      // BaanConnectionException is caught before the generic handler, so this exception does not
      // pass through it.
      throw new RuntimeException(msg);
    }
    catch (Exception e)
    {
      LOG.error("getConnection() for " + environment.getName() + " : " + e);
      e.printStackTrace(printStream);
      throw e;
    }
    return connection;

  }
  /**
   * Check that all permissions exist to get or set/change ERP LN keystore files.
   * 
   * @throws Exception		if one of the permissions is lacking
   */
  private void checkPermissions() throws Exception
  {
    new DllCallInvoker()
    {
      @Override
      public BaanDLLCall createDllCall(Parameter errorMesg)
      {
        printStream.println(" - Check permissions on ERP LN system");
        Parameter loginDaemonDir = new Parameter("loginDaemonDir","in");
        loginDaemonDir.setValue(environment.get(ErpEnvironment.DAEMON_DIRECTORY));
        loginDaemonDir.setType("string");
        loginDaemonDir.setStringLength(256);
        
        // The impersonation fields are "inout", so the call may change their values, and those
        // changes are not read back.
        Parameter impersUser = new Parameter("impersUser","inout");
        impersUser.setType("string");
        impersUser.setValue(credentials.getUsername());
        impersUser.setStringLength(256);
  
        Parameter impersDomain = new Parameter("impersDomain","inout");
        impersDomain.setType("string");
        // This is empty when the username had no domain part.
        impersDomain.setValue(credentials.getDomain());
        impersDomain.setStringLength(256);
  
        Parameter impersPw = new Parameter("impersPw","inout");
        impersPw.setType("string");
        impersPw.setValue(credentials.getPassword());
        impersPw.setStringLength(256);
  
        LOG.info("createDllCall(): checkPermissions");
        return connection.createDLLCall("ottdlladfs", "checkPermissions", "void", 
           new Parameter[] {loginDaemonDir,errorMesg,impersUser,impersDomain,impersPw});
      }
    }.invokeDllCall(printStream);
  }
  /**
   * Get the filename and password for the ERP LN backend in the connection.
   * Then open that file in the ERP LN backend and copy the contents to
   * the temporary keystore on this machine.
   * 
   * @return			filename on ERP LN backend from which the keystore
   * 					was copied.
   * @throws Exception
   */
  private String retrieveRemoteKeystore() throws Exception
  {
    printStream.println(" - Getting ERP LN keystore from the ERP LN system.");
    // Get keystore filename and password
    Parameter fileName = new Parameter("filename", "out");
    fileName.setType("string");
    fileName.setStringLength(256);
    
    Parameter keyStorePwd = new Parameter("keyStorePwd", "out");
    keyStorePwd.setType("string");
    keyStorePwd.setStringLength(256);
    
    new DllCallInvoker()
    {
      @Override
      public BaanDLLCall createDllCall(Parameter errorMesg)
      {
        Parameter loginDaemonDir = new Parameter("loginDaemonDir","in");
        loginDaemonDir.setValue(environment.get(ErpEnvironment.DAEMON_DIRECTORY));
        loginDaemonDir.setType("string");
        loginDaemonDir.setStringLength(256);
        
        LOG.info("createDllCall(): getCurrentKeyStore");
        return connection.createDLLCall("ottdlladfs", "getCurrentKeyStore", "void", 
                         new Parameter[] {loginDaemonDir,fileName,keyStorePwd,errorMesg});
      }
    }.invokeDllCall(printStream);
    
    // Out parameters can only be read after invokeDllCall has executed the call, which happens
    // before this point.
    String remoteKeystore = fileName.getStringValue();
    String password = keyStorePwd.getStringValue();
    // An empty or absent password falls back to the default.
    if(StringUtil.isEmpty(password))
    {
      // No password returned, so the keystore uses the default
      password = "changeit";
      LOG.info("retrieveRemoteKeystore: password set to default");
    }
    else
      LOG.info("retrieveRemoteKeystore: password retrieved");

    erplnKeystore.setPassword(password);

    // Copy remote keystore to local temp dir

    long nBytes = FileTransferServlet.read(connection.openForRead(remoteKeystore,false),
        new FileOutputStream(new File(erplnKeystore.getPath())));
    
    // A zero-byte copy, or no local file afterwards, means the backend had no usable keystore. A
    // fresh one is built locally and still sent back to the same remote filename.
    if(nBytes == 0 || ! erplnKeystore.exists())
    {
      // Keystore file doesn't exist on ERP LN system
      erplnKeystore.build();
      LOG.info("retrieveRemoteKeystore(): keystore not found or empty; created new one");
    }
    
    return remoteKeystore;
  }
  /**
   * Get the local, WebUI keystore or create one if we don't have it yet.
   * @throws KeystoreException
   */
  private void retrieveLocalKeystore() throws KeystoreException
  {
    printStream.println(" - Getting Web UI keystore.");
    // The local keystore is only rebuilt when it is not valid, so an existing key and its
    // certificates stay in place.
    if(! webuiKeystore.isValid()) 
      webuiKeystore.build();
    printStream.println("   OK\n");
  }
  /**
   * Ensure that the local keystore (={@code webuiKeystore}) and 
   * the remote keystore (={@code erplnKeystore}) each contain the 
   * certificate of the other keystore so they will accept each other's
   * signature. 
   * @throws KeystoreException
   */
  private void checkCertificates() throws KeystoreException 
  {
    printStream.println(" - Checking self-signed certificates in keystores.");
    Store.EntryDetail erplnKey = erplnKeystore.readKey();
    Store.EntryDetail webuiKey = webuiKeystore.readKey();
    
    // Check if the certificates match, if not the certificate entry will be replaced
    if(! erplnKeystore.hasCertificate(webuiKey)) erplnKeystore.setCertificateEntry(webuiKey);
    if(! webuiKeystore.hasCertificate(erplnKey)) webuiKeystore.setCertificateEntry(erplnKey);
    printStream.println("   OK\n");
  }
  /**
   * Copy the new keystore to the remote keystore location and tell
   * the ERP LN system to use it.
   * @param remoteFilename      Location where to copy the keystore 
   * @param remotePassword
   * @throws Exception
   */
  private void sendKeystore(final String remoteFilename, final String remotePassword) throws Exception
  {
    new DllCallInvoker()
    {
      @Override
      public BaanDLLCall createDllCall(Parameter errorMesg) throws IOException
      {
        printStream.println(" - Sending ERP LN keystore to the ERP LN system.");
        // The keystore file is copied to the backend before setCurrentKeyStore runs, so the
        // backend is told about a file already in place.
        OutputStream os = connection.openForWrite(remoteFilename, false);
        FileInputStream fis = new FileInputStream(new File(erplnKeystore.getPath()));
        FileTransferServlet.read(fis, os);
  
        Parameter loginDaemonDir = new Parameter("loginDaemonDir","in");
        loginDaemonDir.setValue(environment.get(ErpEnvironment.DAEMON_DIRECTORY));
        loginDaemonDir.setType("string");
        loginDaemonDir.setStringLength(256);

        Parameter fileName = new Parameter("filename","in");
        fileName.setType("string");
        fileName.setStringLength(256);
        fileName.setValue(remoteFilename);

        Parameter keyStorePwd = new Parameter("keyStorePwd","in");
        keyStorePwd.setType("string");
        keyStorePwd.setStringLength(256);
        keyStorePwd.setValue(remotePassword);

        LOG.info("createDllCall(): setCurrentKeyStore");
        return connection.createDLLCall("ottdlladfs", "setCurrentKeyStore", "void", 
                                        new Parameter[] {loginDaemonDir,fileName,keyStorePwd,errorMesg});
      }
    }.invokeDllCall(printStream);
  }
  /**
   * Encapsulating of the metadata for new (dll) call followed 
   * by an invocation of that (dll) call.
   */
  private static abstract class DllCallInvoker
  {
    private final Parameter errorMesg;

    DllCallInvoker()
    {
      errorMesg = new Parameter("errorMesg","out");
    }
    /**
     * 
     * @param errorMesg		"out" parameter assigned to the BaanDLLCall for
     * 						an error message in case anything goes wrong.
     * @throws IOException
     */
    abstract public BaanDLLCall createDllCall(Parameter errorMesg) throws IOException;

    public void invokeDllCall(PrintStream printStream) throws Exception
    {
      try
      {
        // The type and length are set before createDllCall, so the parameter is fully described
        // when it is put into the call.
        errorMesg.setType("string");
        errorMesg.setStringLength(256);

        BaanDLLCall dllCall = createDllCall(errorMesg);
        dllCall.execute();
        printStream.println("   OK\n");
      }
      catch(Exception e)
      {
        LOG.error("invokeDllCall(): " + e);
        // On an exception, any backend message is printed and the original exception is rethrown
        // unchanged.
        String errorText = errorMesg.getStringValue();
        if(StringUtil.notEmpty(errorText)) printStream.println(errorText);
        throw e;
      }
      String errorText = errorMesg.getStringValue();
      if(StringUtil.notEmpty(errorText)) throw new RuntimeException(errorText);
    }
  }
  /**
   * Encapsulates aspects of the user's credentials.
   */
  private static class Credentials
  {
    private final String domain;
    private final String username;
    private final String password;
    
    public Credentials(String username,String password)
    {
      int separatorPosition = username.indexOf('\\');
      if(separatorPosition >= 0)
      {
        this.domain = username.substring(0, separatorPosition);
        this.username = username.substring(separatorPosition + 1);
      }
      else
      {
        this.domain = "";
        this.username = username;
      }
      this.password = password;
    }
    
    String getUsername()
    {
      return username;
    }
    
    String getPassword()
    {
      return password;
    }
    
    String getDomain()
    {
      return domain;
    }
  }
 }

package com.branerix.webui.server.backend;

import com.calravio.webtop.server.util.WebtopProperties;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Represents parameters for an ERP LN backend system
 * that cause it to be considered as an environment by the WebUI.
 */
public final class ErpEnvironment 
{
  private static final Logger LOG = Logger.getLogger(ErpEnvironment.class);
  
  public static final String BSE = "BSE";
  public static final String BSHELL = "BSHELL";
  public static final String COMMAND = "COMMAND";
  public static final String PROTOCOL = "PROTOCOL";
  public static final String BAANVERSION = "BAANVERSION";
  public static final String SYSTEMMESSAGEALLOWED = "SYSTEMMESSAGEALLOWED";
  public static final String SYSTEMMESSAGEPOLL = "SYSTEMMESSAGEPOLL";
  public static final String HOST = "HOST";
  public static final String PORT = "PORT";
  public static final String USERNAME = "USERNAME";
  public static final String PASSWORD = "PASSWORD";
  /**
   * The key is "DIRECTORY", not "DAEMON_DIRECTORY", and it must match the persisted parameter
   * name.
   */
  public static final String DAEMON_DIRECTORY = "DIRECTORY";
  
  private final Hashtable<String,String> parameters;
  private final String name;
  /**
   * 
   * @param name			The name of the environment
   * @param baanEnvironmentParams
   * 						Configuration parameters of an existing environment. Must not be {@code null}.
   */
  public static ErpEnvironment build(String name, Hashtable<String,String> baanEnvironmentParams)
  {
    LOG.info("Environment " + name + " created (existing)");
    return new ErpEnvironment(name, baanEnvironmentParams);
  }

  public static ErpEnvironment build(String name)
  {
    LOG.info("Environment " + name + " created (empty)");
    // An empty environment returns null from get() for every key until values are set.
    return new ErpEnvironment(name, new Hashtable<String, String>());
  }

  public String get(String key)
  {
    return parameters.get(key);
  }
  /**
   *  Create a WebUI backend environment, given the configuration parameters
   *  in the Hashtable. The parameters include host, port, username, etc.
   *  An environment does not automatically login upon construction! 
   */
  private ErpEnvironment(String name, Hashtable<String,String> baanEnvironmentParams)
  {
    this.name = name;
    this.parameters = baanEnvironmentParams;
  }

  public void set(String key, String value)
  {
    // The PASSWORD value (Base64 only) is masked in the log.
    LOG.info("Environment " + name + ": " + key + " set to " + (PASSWORD.equals(key) ? "********" : value));
    parameters.put(key,value);
  }

  /**
   * Expects at least nine entries in a fixed order: host, BSE, protocol, port, bshell, command,
   * Baan version, system message allowed, system message poll. A shorter array throws
   * ArrayIndexOutOfBoundsException. USERNAME, PASSWORD and DIRECTORY are left unchanged.
   */
  public void update(String[] parameterList)
  {
    parameters.put(HOST, parameterList[0]);
    parameters.put(BSE, parameterList[1]);
    parameters.put(PROTOCOL, parameterList[2]);
    parameters.put(PORT, parameterList[3]);
    parameters.put(BSHELL, parameterList[4]);
    parameters.put(COMMAND, parameterList[5]);
    parameters.put(BAANVERSION, parameterList[6]);
    parameters.put(SYSTEMMESSAGEALLOWED, parameterList[7]);
    parameters.put(SYSTEMMESSAGEPOLL, parameterList[8]);
  }
  /**
   * Saves the env config to the webtop properties object for persistence
   */
  public void save()
  {
    WebtopProperties properties = WebtopProperties.getInstance();
    // There are twelve slots in a fixed order: the nine from update(), then username, password and
    // daemon directory. Absent keys are stored as null.
    String[] result = new String[12];
    result[0] = parameters.get(HOST);
    result[1] = parameters.get(BSE);
    result[2] = parameters.get(PROTOCOL);
    result[3] = parameters.get(PORT);
    result[4] = parameters.get(BSHELL);
    result[5] = parameters.get(COMMAND);
    result[6] = parameters.get(BAANVERSION);
    result[7] = parameters.get(SYSTEMMESSAGEALLOWED);
    result[8] = parameters.get(SYSTEMMESSAGEPOLL);
    result[9] = parameters.get(USERNAME);
    result[10] = parameters.get(PASSWORD);
    result[11] = parameters.get(DAEMON_DIRECTORY);
    LOG.info("Environment " + name + " saved");
    properties.addBaanEnvironment(name, properties.setBaanEnvironmentParams(result));
  }
  /**
   * @return
   * 		The name of the environment
   */
  public String getName()
  {
    return this.name;
  }
}

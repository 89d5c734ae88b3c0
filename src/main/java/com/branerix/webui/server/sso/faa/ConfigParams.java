package com.branerix.webui.server.sso.faa;

/**
 * The settings of the fedlet configuration that {@link FAASSOConfig} writes: the relying party,
 * this web UI's base URL and the keystore that signs.
 */
public class ConfigParams
{
	private String m_relyingPartyId;
	private String m_webUIBaseUrl;
	private String m_keystorePath;
	/**
	 * Also written as plain text to .keypass and .storepass by FAASSOConfig.
	 */
	private String m_keystorePassword;
	private String m_keystoreAlias;
	/** 0 error, 1 warning, 2 message */
	private int m_debugLevel;

	/**
	 * Becomes the SP entity ID and the second trusted provider in fedlet.cot.
	 */
	public String getRelyingPartyId()
	{
		return m_relyingPartyId;
	}

	public void setRelyingPartyId(String a_relyingPartyId)
	{
		m_relyingPartyId = a_relyingPartyId;
	}

	public String getWebUIBaseUrl()
	{
		return m_webUIBaseUrl;
	}

	public void setWebUIBaseUrl(String a_webUIBaseUrl)
	{
		m_webUIBaseUrl = a_webUIBaseUrl;
	}

	public String getKeystorePath()
	{
		return m_keystorePath;
	}

	public void setKeystorePath(String a_keystorePath)
	{
		m_keystorePath = a_keystorePath;
	}

	public String getKeystorePassword()
	{
		return m_keystorePassword;
	}

	public void setKeystorePassword(String a_keystorePassword)
	{
		m_keystorePassword = a_keystorePassword;
	}

	public String getKeystoreAlias()
	{
		return m_keystoreAlias;
	}

	public void setKeystoreAlias(String a_keystoreAlias)
	{
		m_keystoreAlias = a_keystoreAlias;
	}

	public int getDebugLevel()
	{
		return m_debugLevel;
	}
}

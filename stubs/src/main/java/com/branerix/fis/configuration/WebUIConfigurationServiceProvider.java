package com.branerix.fis.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * STAND-IN for the client of the federation services' configuration web service (a sign-in
 * service, which can't be had). The service URL given is a file: URL of the stand-in's folder
 * (see stubs/ifs-data): its idp.xml is the identity provider's metadata that {@link #getIDP()}
 * serves, and its relyingparties.properties keeps the registered applications (application URL =
 * relying party id), written by {@link #createApplication(String)}.
 */
public class WebUIConfigurationServiceProvider
{
	private static final String REGISTRATIONS = "relyingparties.properties";

	private final File m_folder;

	/**
	 * @throws WebserviceException when the service cannot be reached
	 */
	public WebUIConfigurationServiceProvider(String a_url) throws WebserviceException
	{
		try
		{
			m_folder = new File(new URL(a_url).toURI());
		}
		catch (Exception e)
		{
			throw new WebserviceException("Cannot reach the configuration service at " + a_url, e);
		}
		if (!new File(m_folder, "idp.xml").isFile())
		{
			throw new WebserviceException("Cannot reach the configuration service at " + a_url);
		}
	}

	/**
	 * @return the identity provider's metadata (XML)
	 */
	public String getIDP() throws WebserviceException
	{
		try
		{
			return new String(Files.readAllBytes(new File(m_folder, "idp.xml").toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new WebserviceException("Cannot read the identity provider's metadata", e);
		}
	}

	/**
	 * Registers the application at the URL as a relying party.
	 *
	 * @return the new relying party's id
	 * @throws WebserviceException "... exists and is active" when the URL is registered already
	 * @throws MalformedURLException when the application's URL is no URL
	 */
	public String createApplication(String a_url) throws WebserviceException, MalformedURLException
	{
		new URL(a_url);
		Properties registrations = registrations();
		if (registrations.containsKey(a_url))
		{
			throw new WebserviceException("The application " + a_url + " exists and is active");
		}
		String id = "urn:relyingparty:" + (registrations.size() + 1);
		registrations.setProperty(a_url, id);
		try (OutputStream out = new FileOutputStream(new File(m_folder, REGISTRATIONS)))
		{
			registrations.store(out, "relying parties: application URL = id");
		}
		catch (IOException e)
		{
			throw new WebserviceException("Cannot register " + a_url, e);
		}
		return id;
	}

	/**
	 * @return the id of the relying party registered for the application URL
	 */
	public String getRelyingPartyIdByUrl(String a_url) throws WebserviceException
	{
		String id = registrations().getProperty(a_url);
		if (id == null)
		{
			throw new WebserviceException("No application is registered for " + a_url);
		}
		return id;
	}

	private Properties registrations() throws WebserviceException
	{
		Properties registrations = new Properties();
		File file = new File(m_folder, REGISTRATIONS);
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				registrations.load(in);
			}
			catch (IOException e)
			{
				throw new WebserviceException("Cannot read the registrations", e);
			}
		}
		return registrations;
	}
}

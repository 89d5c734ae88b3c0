package com.calravio.dem.server.navigation;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.server.util.WebTopException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The DEM model tree of a dataset (the connection data's "dem.dataset", e.g.
 * &lt;dataset company="100" version="2" model="BASE" language="2"/&gt;). The model is read from
 * the ERP with otgintwebtop.getmodel(dataset, output.node.id, error.mess) and kept per dataset
 * until {@link #deleteCache(Connection)}. Its answer holds the tree as NODE elements (ID, TYPE,
 * DESCRIPTION, ...) and the PARAMETERs of the central parameter repository (e.g.
 * "central.modeling.company.1"), which the root read copies into the connection data.
 * <p>
 * A node is answered as its XML element without its children. The instance is shared, so its
 * reads of the cached models take turns.
 */
public class NavigationDataSource
{
	private static final Logger LOG = Logger.getLogger(NavigationDataSource.class);

	/**
	 * Created once at class load, and the private constructor keeps it the only instance, so every
	 * servlet shares its model cache and user context.
	 */
	private static final NavigationDataSource s_instance = new NavigationDataSource();

	/** Dataset to its model as the ERP answered it. */
	private final Hashtable<String, Element> m_models = new Hashtable<String, Element>();

	/** The user context of the latest read. */
	private UserContext m_userContext;

	private NavigationDataSource()
	{
	}

	public static NavigationDataSource getInstance()
	{
		return s_instance;
	}

	/**
	 * @return the top nodes of the connection's dataset; the model's parameters are put into the
	 *         connection data
	 */
	public synchronized Enumeration getRootNodes(Connection a_connection, UserContext a_userContext)
	{
		// Stored while this method holds the lock, before the model read that follows.
		setUserContext(a_userContext);
		Element model = getModel(a_connection);
		ConnectionData connectionData = a_connection.getConnectionData();
		// Only direct PARAMETER children are copied, and this happens on every root read,
		// including when the model comes from the cache.
		for (Node node = model.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeName().equals("PARAMETER"))
			{
				connectionData.putString(((Element)node).getAttribute("NAME"), node.getTextContent());
			}
		}
		// The root nodes are the model's direct NODE children.
		return getNodes(model);
	}

	public void setUserContext(UserContext a_userContext)
	{
		m_userContext = a_userContext;
	}

	/**
	 * @return the children of the node with the ID in the connection's dataset, none when the
	 *         model has no such node
	 */
	public synchronized Enumeration getChildNodes(String a_id, Connection a_connection)
	{
		return getNodes(findNode(getModel(a_connection), a_id));
	}

	/**
	 * Forgets the model of the connection's dataset, so that it is read again.
	 */
	public synchronized void deleteCache(Connection a_connection)
	{
		String dataset = a_connection.getConnectionData().getString("dem.dataset");
		if (dataset != null)
		{
			m_models.remove(dataset);
		}
	}

	private Element getModel(Connection a_connection)
	{
		String dataset = a_connection.getConnectionData().getString("dem.dataset");
		// Hashtable accepts no null key, so without a dataset the lookup is skipped and the model
		// is read from the ERP every time and never kept.
		Element model = dataset == null ? null : m_models.get(dataset);
		if (model == null)
		{
			model = readModel(a_connection, dataset);
			if (dataset != null)
			{
				m_models.put(dataset, model);
			}
		}
		return model;
	}

	private static Element readModel(Connection a_connection, String a_dataset)
	{
		Parameter datasetParam = new Parameter("dataset", "in");
		datasetParam.setXMLValue(a_dataset);
		Parameter outNodeParam = new Parameter("output.node.id", "out");
		outNodeParam.setType("node");
		Parameter errParam = new Parameter("error.mess", "inout");
		errParam.setValue("");
		// The error text is limited to 132 characters.
		errParam.setStringLength(132);
		BaanDLLCall dllCall = a_connection.createDLLCall("otgintwebtop", "getmodel", "i8", new Parameter[] { datasetParam, outNodeParam, errParam });
		try
		{
			dllCall.execute();
		}
		catch (BaanDLLCallException e)
		{
			throw WebTopException.createGeneralException(null, "Could not read the DEM model: " + dllCall.getErrorsAsString(), e, false);
		}
		// A negative return signals failure, and the error text becomes the exception key.
		if (dllCall.getReturnLongValue() < 0)
		{
			throw WebTopException.createGeneralException(errParam.getStringValue(), "Call to otgintwebtop.getmodel returned error.", null, false);
		}
		LOG.info("Read the DEM model of " + a_dataset);
		return (Element)outNodeParam.getXMLValue();
	}

	private static Element findNode(Element a_parent, String a_id)
	{
		for (Node node = a_parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeName().equals("NODE"))
			{
				// The search is depth-first in document order: a node's own ID is tested before
				// its descendants, and the first match wins, so a repeated ID resolves to the
				// earliest one.
				Element found = a_id.equals(((Element)node).getAttribute("ID")) ? (Element)node : findNode((Element)node, a_id);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return the XML of the NODE children, each without its own children
	 */
	private static Enumeration getNodes(Element a_parent)
	{
		Vector<String> nodes = new Vector<String>();
		// A null parent, as for an unknown ID, gives an empty enumeration rather than an
		// exception.
		for (Node node = a_parent == null ? null : a_parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeName().equals("NODE"))
			{
				// A shallow clone keeps the element's attributes but drops its children, so each
				// entry is the XML of one node.
				nodes.add(DOMConverter.convertNodeToString(node.cloneNode(false)));
			}
		}
		return nodes.elements();
	}
}

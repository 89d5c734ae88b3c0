package erpstandin;

import erpstandin.ErpStandIn.Call;

import java.time.Instant;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN functions of the ERP's DEM DLL otgintwebtop (see {@link ErpStandIn}), computed from the
 * DEM model in dem/model.xml of the data folder (its comment describes it). The functions that
 * answer in output.node.id take the dataset as XML (its attributes pick the DATASET) and return 0,
 * or -1 with a text in error.mess when the dataset or the node asked for is not in the model:
 * <ul>
 * <li>getmodel: MODEL with the PARAMETERs and the dataset's NODE tree (ID, TYPE, DESCRIPTION);</li>
 * <li>getRoles, getProperties (nodeID &lt;NODE ID=".."/&gt;): ROLES or PROPERTIES of the node that
 * the user holds;</li>
 * <li>getlastmodified, getprocessdiagram (process &lt;PROCESS ID=".."/&gt;): PROCESSES with the
 * process's change.date in milliseconds, or DIAGRAM with its BPD.</li>
 * </ul>
 * Is.eval.static.enabled answers STATIC.CONDITIONS; user.allowed.to.change.company (user and
 * cmcomp) answers 1 when the COMPANY lists the user, and fails for a company that is not there.
 */
final class DemFunctions
{
	/** Computes the answer of a model function from the dataset and the node asked for. */
	private interface ModelFunction
	{
		Element answer(Element a_dataset, Element a_node, Call a_call) throws Exception;
	}

	private DemFunctions()
	{
	}

	static void register(ErpStandIn a_standIn)
	{
		a_standIn.register("otgintwebtop", "Is.eval.static.enabled", c -> c.answer(dem(c).getAttribute("STATIC.CONDITIONS")));
		a_standIn.register("otgintwebtop", "user.allowed.to.change.company", c ->
		{
			Element company = child(dem(c), "COMPANY", "NUMBER", c.in("cmcomp"));
			if (company == null)
			{
				c.fail("Unknown company " + c.in("cmcomp"));
				return;
			}
			c.answer(holds(company, c.in("user")) ? 1 : 0);
		});
		a_standIn.register("otgintwebtop", "getmodel", model(null, (dataset, node, c) ->
		{
			Element model = dataset.getOwnerDocument().createElement("MODEL");
			for (Node parameter = dataset.getParentNode().getFirstChild(); parameter != null; parameter = parameter.getNextSibling())
			{
				if (parameter.getNodeName().equals("PARAMETER"))
				{
					model.appendChild(parameter.cloneNode(true));
				}
			}
			return tree(dataset, model);
		}));
		a_standIn.register("otgintwebtop", "getRoles", model("nodeID", (dataset, node, c) -> held(dataset, node, "ROLE", "ROLES", c)));
		a_standIn.register("otgintwebtop", "getProperties", model("nodeID", (dataset, node, c) -> held(dataset, node, "PROPERTY", "PROPERTIES", c)));
		a_standIn.register("otgintwebtop", "getlastmodified", model("process", (dataset, node, c) ->
		{
			Element processes = element(dataset, "PROCESSES");
			Element process = (Element)processes.appendChild(element(dataset, "PROCESS"));
			process.setAttribute("ID", node.getAttribute("ID"));
			process.setAttribute("change.date", String.valueOf(Instant.parse(node.getAttribute("CHANGED")).toEpochMilli()));
			return processes;
		}));
		a_standIn.register("otgintwebtop", "getprocessdiagram", model("process", (dataset, node, c) ->
		{
			Element diagram = element(dataset, "DIAGRAM");
			diagram.appendChild(node.getElementsByTagName("BPD").item(0));
			return diagram;
		}));
	}

	/**
	 * @return a function answering in output.node.id, or -1 and error.mess when the dataset or the
	 *         node named in the parameter a_nodeParameter (if any) is not in the model
	 */
	private static ErpStandIn.Function model(String a_nodeParameter, ModelFunction a_function)
	{
		return c ->
		{
			Element dataset = null;
			String datasetXML = c.in("dataset");
			if (datasetXML != null && !datasetXML.isEmpty())
			{
				Element asked = ErpStandIn.parse(datasetXML);
				for (Node node = dem(c).getFirstChild(); node != null && dataset == null; node = node.getNextSibling())
				{
					if (node.getNodeName().equals("DATASET") && matches(asked, (Element)node))
					{
						dataset = (Element)node;
					}
				}
			}
			String id = a_nodeParameter == null ? null : ErpStandIn.parse(c.in(a_nodeParameter)).getAttribute("ID");
			Element node = dataset == null || id == null ? null : find(dataset, id);
			if (dataset == null || (id != null && node == null))
			{
				c.out("error.mess", dataset == null ? "Unknown dataset " + datasetXML : "Unknown node " + id);
				c.answer(-1);
				return;
			}
			c.out("output.node.id", a_function.answer(dataset, node, c));
			c.answer(0);
		};
	}

	private static Element dem(Call a_call) throws Exception
	{
		return a_call.standIn().xml("dem/model.xml");
	}

	/**
	 * @return true when every attribute of the dataset asked for has the same value in the model's
	 */
	private static boolean matches(Element a_asked, Element a_dataset)
	{
		for (int i = 0; i < a_asked.getAttributes().getLength(); i++)
		{
			Node attribute = a_asked.getAttributes().item(i);
			if (!attribute.getNodeValue().equals(a_dataset.getAttribute(attribute.getNodeName())))
			{
				return false;
			}
		}
		return true;
	}

	private static Element find(Element a_parent, String a_id)
	{
		for (Node node = a_parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeName().equals("NODE"))
			{
				Element found = a_id.equals(((Element)node).getAttribute("ID")) ? (Element)node : find((Element)node, a_id);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Copies the NODE tree below a_parent into a_copy, each node with its ID, TYPE and DESCRIPTION.
	 */
	private static Element tree(Element a_parent, Element a_copy)
	{
		for (Node node = a_parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeName().equals("NODE"))
			{
				Element copy = element(a_copy, "NODE");
				for (String attribute : new String[] { "ID", "TYPE", "DESCRIPTION" })
				{
					copy.setAttribute(attribute, ((Element)node).getAttribute(attribute));
				}
				a_copy.appendChild(tree((Element)node, copy));
			}
		}
		return a_copy;
	}

	/**
	 * @return the a_tag elements (ID, DESCRIPTION) that the node lists in a_list and the user holds
	 */
	private static Element held(Element a_dataset, Element a_node, String a_tag, String a_list, Call a_call)
	{
		Element answer = element(a_dataset, a_list);
		for (String id : a_node.getAttribute(a_list).split(" "))
		{
			Element held = child(a_dataset, a_tag, "ID", id);
			if (held != null && holds(held, a_call.getUser()))
			{
				Element copy = (Element)answer.appendChild(element(a_dataset, a_tag));
				copy.setAttribute("ID", id);
				copy.setAttribute("DESCRIPTION", held.getAttribute("DESCRIPTION"));
			}
		}
		return answer;
	}

	private static boolean holds(Element a_element, String a_user)
	{
		return (" " + a_element.getAttribute("USERS") + " ").contains(" " + a_user + " ");
	}

	private static Element child(Element a_parent, String a_tag, String a_attribute, String a_value)
	{
		for (Node node = a_parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node.getNodeName().equals(a_tag) && ((Element)node).getAttribute(a_attribute).equals(a_value))
			{
				return (Element)node;
			}
		}
		return null;
	}

	private static Element element(Node a_node, String a_name)
	{
		return a_node.getOwnerDocument().createElement(a_name);
	}
}

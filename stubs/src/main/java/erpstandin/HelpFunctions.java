package erpstandin;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN function of the ERP's help DLL (see {@link ErpStandIn}) that serves the help of a Baan
 * IV backend from the data folder's help/help.xml (HELP VERSION LANGUAGE, with PACKAGE NAME
 * DESCRIPTION elements holding TOPIC FILE TITLE elements with their page).
 */
final class HelpFunctions
{
	private HelpFunctions()
	{
	}

	static void register(ErpStandIn a_standIn)
	{
		// pack.from, pack.to: the packages whose help is answered
		a_standIn.register("ottdllextint", "get.help.content", c ->
		{
			Element help = c.standIn().xml("help/help.xml");
			for (Node pack = help.getFirstChild(); pack != null;)
			{
				Node next = pack.getNextSibling();
				String name = ((Element)pack).getAttribute("NAME");
				if (name.compareTo(c.in("pack.from")) < 0 || name.compareTo(c.in("pack.to")) > 0)
				{
					help.removeChild(pack);
				}
				pack = next;
			}
			c.answer(help);
		});
	}
}

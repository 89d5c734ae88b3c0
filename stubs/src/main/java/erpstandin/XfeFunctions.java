package erpstandin;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN function of the ERP's XFE generator DLL (see {@link ErpStandIn}): ottdllxfe_gen.get.xfe.dumps
 * answers the XFE form dumps of the ERP's sessions, which are the files xfe/&lt;session&gt;.xml
 * of the data folder. In: pacc (a package combination of packages.xml, "" for all), package.module
 * (the start of the session codes, "" for all) and language (a code of languages.xml). Answer:
 * &lt;NODE NAME="xfe"&gt; with the sessions' ROOT elements.
 */
final class XfeFunctions
{
	private XfeFunctions()
	{
	}

	static void register(ErpStandIn a_standIn, File a_data)
	{
		a_standIn.register("ottdllxfe_gen", "get.xfe.dumps", c ->
		{
			if (NavigationFunctions.child(c.standIn().xml("languages.xml"), c.in("language")) == null)
			{
				c.fail("Unknown language " + c.in("language"));
				return;
			}
			// the package modules of the package combination, e.g. "tfgld"
			Set<String> modules = null;
			if (!c.in("pacc").isEmpty())
			{
				Element combination = NavigationFunctions.child(c.standIn().xml("packages.xml"), c.in("pacc"));
				if (combination == null)
				{
					c.fail("Unknown package combination " + c.in("pacc"));
					return;
				}
				modules = new HashSet<String>();
				for (Node pack = combination.getFirstChild(); pack != null; pack = pack.getNextSibling())
				{
					for (Node module = pack.getFirstChild(); module != null; module = module.getNextSibling())
					{
						modules.add(((Element)pack).getAttribute("NAME") + ((Element)module).getAttribute("NAME"));
					}
				}
			}
			Element dumps = ErpStandIn.parse("<NODE NAME=\"xfe\"/>");
			String[] files = new File(a_data, "xfe").list();
			Arrays.sort(files);
			for (String file : files)
			{
				String session = file.replaceFirst("\\.xml$", "");
				if (session.startsWith(c.in("package.module")) && (modules == null || modules.contains(session.substring(0, 5))))
				{
					dumps.appendChild(dumps.getOwnerDocument().importNode(c.standIn().xml("xfe/" + file), true));
				}
			}
			c.answer(dumps);
		});
	}
}

package erpstandin;

import erpstandin.ErpStandIn.Call;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * STAND-IN functions of the ERP's menu, user, help, language and package DLLs (see
 * {@link ErpStandIn}), computed from the data folder:
 * <ul>
 * <li>users.properties: &lt;user&gt;.password, .name (full name), .menu (start menu code),
 * .language (ERP language code);</li>
 * <li>bse.properties: &lt;bse&gt;.version, .unknown (the functions that backend lacks),
 * .help.&lt;package&gt; (help directory);</li>
 * <li>menus.xml: the menu tree (MENU, SESSION, QUERY, SHELL with CODE, DESCRIPTION, ARGUMENT);</li>
 * <li>languages.xml (NODE NAME=code DESCRIPTION ISO) and packages.xml (package combinations with
 * their packages and modules, SESSIONCOUNT).</li>
 * </ul>
 */
final class NavigationFunctions
{
	private NavigationFunctions()
	{
	}

	static void register(ErpStandIn a_standIn)
	{
		a_standIn.register("ottdllreadmenu", "getbackendversion", c -> c.answer(c.bse("version")));
		// the start menu with its children
		a_standIn.register("ottdllreadmenu", "getstartupmenunode", c -> c.answer(menu(c, user(c, "menu"), 1)));
		// the start menu's code, ended by a line end
		a_standIn.register("ottdllreadmenu", "getstartupmenu", c -> c.answer(user(c, "menu") + "\n"));
		ErpStandIn.Function menuData = c ->
		{
			Element menu = menu(c, c.in("menu.code"), Integer.parseInt(c.in("no.levels")));
			c.out("errno", menu == null ? 1 : 0);
			if (menu != null)
			{
				c.answer(menu);
			}
		};
		a_standIn.register("ottdllreadmenu", "getmenudatawebtop", menuData);
		a_standIn.register("ottdllreadmenu", "getmenudata", menuData);
		// CALLINFO <USER LEVELS='n'/>: the user's start menu n levels deep
		a_standIn.register("ottdllreadmenu", "getmenunode", c ->
		{
			Element user = (Element)ErpStandIn.parse(c.in("CALLINFO")).getElementsByTagName("USER").item(0);
			c.out("callResult", menu(c, user(c, "menu"), Integer.parseInt(user.getAttribute("LEVELS"))));
		});
		a_standIn.register("ottdllreadmenu", "getusername", c ->
		{
			String name = users(c).getProperty(c.in("usercode") + ".name");
			if (name == null)
			{
				c.fail("Unknown user " + c.in("usercode"));
			}
			c.answer(name);
		});
		a_standIn.register("ottstptcintdll", "tc.get.logname", c -> c.answer(c.getUser()));
		a_standIn.register("ottdllextint", "get.helpfile.paths", c ->
		{
			String directory = c.bse("help." + c.in("cpac"));
			c.out("dirname", directory);
			for (String file : new String[] { "file.context", "file.glossary", "file.contents", "file.dem" })
			{
				c.out(file, "");
			}
			c.answer(directory.isEmpty() ? 1 : 0);
		});
		// i.clan: an ERP language code, empty for the user's language; o.ilan: its ISO code
		a_standIn.register("ottdllrpt.com", "ttdllrpt.com.get.iso.language.code", c ->
		{
			String code = c.in("i.clan").isEmpty() ? user(c, "language") : c.in("i.clan");
			Element language = child(c.standIn().xml("languages.xml"), code);
			c.out("o.ilan", language == null ? "" : language.getAttribute("ISO"));
			c.answer(language != null);
		});
		a_standIn.register("ottdllxfe_gen", "get.available.languages", c -> c.answer(c.standIn().xml("languages.xml")));
		a_standIn.register("ottdllxfe_gen", "get.available.package.combinations", c ->
		{
			Element combinations = c.standIn().xml("packages.xml");
			for (Node combination = combinations.getFirstChild(); combination != null; combination = combination.getNextSibling())
			{
				cut(combination, 0);
			}
			c.answer(combinations);
		});
		// pacc: a package combination (without it, all); include.sessioncount 0 leaves SESSIONCOUNT out
		a_standIn.register("ottdllxfe_gen", "get.package.module.info.for.pkg.comb", c ->
		{
			Element packages = c.standIn().xml("packages.xml");
			if (c.in("pacc") != null)
			{
				packages = child(packages, c.in("pacc"));
			}
			if (packages == null)
			{
				c.fail("Unknown package combination " + c.in("pacc"));
				return;
			}
			if (!"1".equals(c.in("include.sessioncount")))
			{
				NodeList modules = packages.getElementsByTagName("NODE");
				for (int i = 0; i < modules.getLength(); i++)
				{
					((Element)modules.item(i)).removeAttribute("SESSIONCOUNT");
				}
			}
			c.answer(packages);
		});
	}

	private static Properties users(Call a_call) throws Exception
	{
		return a_call.standIn().properties("users.properties");
	}

	/**
	 * @return the setting of the logged-in user in users.properties, or ""
	 */
	private static String user(Call a_call, String a_key) throws Exception
	{
		return users(a_call).getProperty(a_call.getUser() + "." + a_key, "");
	}

	/**
	 * @return the menu with the code and a_levels levels of its children, or null when no menu
	 *         has the code
	 */
	private static Element menu(Call a_call, String a_code, int a_levels) throws Exception
	{
		NodeList menus = a_call.standIn().xml("menus.xml").getElementsByTagName("MENU");
		for (int i = 0; i < menus.getLength(); i++)
		{
			Element menu = (Element)menus.item(i);
			if (menu.getAttribute("CODE").equals(a_code))
			{
				cut(menu, a_levels);
				return menu;
			}
		}
		return null;
	}

	/**
	 * Removes what lies deeper than a_levels below the node.
	 */
	private static void cut(Node a_node, int a_levels)
	{
		for (Node child = a_node.getFirstChild(); child != null;)
		{
			Node next = child.getNextSibling();
			if (a_levels <= 0)
			{
				a_node.removeChild(child);
			}
			else
			{
				cut(child, a_levels - 1);
			}
			child = next;
		}
	}

	/**
	 * @return the child element with the NAME, or null
	 */
	static Element child(Element a_parent, String a_name)
	{
		for (Node child = a_parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (a_name.equals(((Element)child).getAttribute("NAME")))
			{
				return (Element)child;
			}
		}
		return null;
	}
}

package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.webtopform.WFBackend;
import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFCommand;
import com.calravio.webtop.server.webtopform.WFCommandArea;
import com.calravio.webtop.server.webtopform.WFCommandGroup;
import com.calravio.webtop.server.webtopform.WFForm;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One session parsed from its XFE dump, and the factory of its parts. A dump is
 * ROOT/SESSION (HEADER, MENU) and ROOT/FORMS (COMMON_FORM_COMMANDS, FORM). A session is dynamic
 * (form groups, fields in chains of next and child fields) or static (fields, group boxes and
 * static texts at screen positions); {@link #build(Representation)} generates its WebtopForm in
 * one representation and gives the FOM form.
 */
public abstract class SessionDefinition extends InfoObject
{
    private static final String[] ROOT_SESSION_HEADER_PATH = {"ROOT", "SESSION", "HEADER"};
    private static final String[] ROOT_FORMS_PATH = {"ROOT", "FORMS"};
    private static final String COMMON_FORM_COMMANDS_TAG = "COMMON_FORM_COMMANDS";
    private static final String DYNAMIC_TAG = "DYNAMIC";
    private static final String SEQUENCE_TAG = "SEQUENCE";
    private static final String MENU_TAG = "MENU";
    private static final String ID_ATTR = "ID";
    private static final String LABEL_TAG = "LABEL";
    private static final String DESCRIPTION_CONTEXT = "description";

    private final SessionInfo m_sessionInfo;
    private final CommandCollection m_commandCollection;
    private final FormCollection m_formCollection;
    private final GroupCollection m_groupCollection = new GroupCollection();
    private final Map<Element, MenuCollection> m_menus = new LinkedHashMap<Element, MenuCollection>();
    private Representation m_currentRepresentation;
    private int m_nextSeqMode;

    SessionDefinition(Element a_rootElement, Element a_headerElement) throws FormParseException
    {
        // Each InfoObject part holds the session it belongs to, and the session is its own
        // reference.
        setSessDefReference(this);
        m_sessionInfo = new SessionInfo(this, a_headerElement);
        NodeList sequences = a_rootElement.getElementsByTagName(SEQUENCE_TAG);
        for (int i = 0; i < sequences.getLength(); i++)
        {
            // Every SEQUENCE anywhere below the root counts. Text that is not an integer throws
            // NumberFormatException out of the constructor.
            m_nextSeqMode = Math.max(m_nextSeqMode, Integer.parseInt(sequences.item(i).getTextContent().trim()));
        }
        // One past the highest number, e.g. sequences 3, 7 and 5 give 8. Without any SEQUENCE the
        // count starts at 1.
        m_nextSeqMode++;
        // Util.matchPath needs the root element itself to be named ROOT; FORMS may sit at any
        // depth below it.
        Element formsElement = (Element) Util.matchPath(a_rootElement, ROOT_FORMS_PATH);
        if (formsElement == null)
        {
            throw new FormParseException("BaanERP session should have a FORMS tag");
        }
        // Only a direct child of FORMS counts. Without one, null is passed on.
        m_commandCollection = createCommandCollection((Element) Util.getChildNode(formsElement, COMMON_FORM_COMMANDS_TAG));
        // This abstract factory is called from the constructor, so a subclass override runs before
        // the subclass constructor body and must not rely on subclass fields.
        m_formCollection = newFormCollection();
        m_formCollection.initialize(formsElement);
        // build and getFirstFormInfo rely on there being at least one form.
        if (m_formCollection.getFormInfo().isEmpty())
        {
            throw new FormParseException("BaanERP session should have a FORM");
        }
        m_groupCollection.initialize(this, a_rootElement);
        // Every MENU element anywhere below the root is read. The LinkedHashMap keeps document
        // order, so build creates the menus in that order.
        NodeList menus = a_rootElement.getElementsByTagName(MENU_TAG);
        for (int i = 0; i < menus.getLength(); i++)
        {
            MenuCollection menuCollection = new MenuCollection(this);
            menuCollection.initialize(menus.item(i));
            m_menus.put((Element) menus.item(i), menuCollection);
        }
    }

    /**
     * Parses the session of an XFE dump, dynamic when its SESSION/HEADER says so.
     */
    public static SessionDefinition create(XFEDocument a_xfeDocument) throws FormParseException
    {
        Element root = (Element) a_xfeDocument.getRootNode();
        // The root must be named ROOT; HEADER is the first one found below the first SESSION.
        Element header = (Element) Util.matchPath(root, ROOT_SESSION_HEADER_PATH);
        if (header == null)
        {
            throw new FormParseException("BaanERP session should have a SESSION/HEADER tag");
        }
        // A missing DYNAMIC, or any value other than "true" in any case, gives a static session.
        if (Util.getERPEngineBoolean(header, DYNAMIC_TAG))
        {
            return new DynSessionDefinition(root, header);
        }
        return new StaticSessionDefinition(root, header);
    }

    //============================================================================
    // Generation
    //============================================================================

    /**
     * Builds the WebtopForm of the session in a representation: a canvas of that mode ("overview",
     * "detail", "zoom", "satellite") titled after the first form, holding the forms, the group
     * structure, the standard and form commands with the default button, and the menus.
     *
     * @return the FOM form
     */
    public final Form build(Representation a_representation)
    {
        // Stored before the forms are built so parts can read it through getCurrentRepresentation.
        m_currentRepresentation = a_representation;
        // WFMap is one shared instance. Clearing it means fields are tied only to controls built
        // for this form.
        WFMap.getInstance().clear();
        WFForm wfForm = WFForm.createInstance(isStatic());
        FormInfo firstForm = getFirstFormInfo();
        // The mode is the lower-cased constant name, e.g. DETAIL gives "detail".
        WFCanvas wfCanvas = wfForm.creaddWFCanvas(firstForm.getTitle(), a_representation.name().toLowerCase());
        wfCanvas.setGroupStructure(m_groupCollection);
        buildForms(wfCanvas);

        // The first form's default action decides the default button among the standard and common
        // commands.
        String defaultAction = firstForm.getDefaultAction(new TabInfo(firstForm));
        for (String command : firstForm.getStandardCommandCollection().getStandardCommands())
        {
            wfCanvas.creaddWFCommandArea(WFCommandArea.AreaType.STANDARD).creaddWFCommand(new String[] {command}, command,
                command.equals(defaultAction) ? WFCommand.ButtonMode.DEFAULT_BUTTON : WFCommand.ButtonMode.NO_BUTTON, true);
        }
        // Common form commands take the first form's default action; each form's own commands
        // below take that form's.
        buildCommands(m_commandCollection.getCommandInfo(), defaultAction, wfCanvas);
        for (FormInfo formInfo : m_formCollection.getFormInfo())
        {
            buildCommands(formInfo.getFormCommandCollection().getCommandInfo(), formInfo.getDefaultAction(new TabInfo(formInfo)), wfCanvas);
        }
        for (Map.Entry<Element, MenuCollection> menu : m_menus.entrySet())
        {
            // The menu label is the "description" context of its LABEL. A MENU without ID gets ""
            // as its id.
            WFCommandGroup wfMenu = wfCanvas.creaddWFCommandArea(WFCommandArea.AreaType.SESSION).creaddWFCommandGroup(
                Util.readLabelWithContext(menu.getKey(), LABEL_TAG, DESCRIPTION_CONTEXT), menu.getKey().getAttribute(ID_ATTR), true);
            for (Object menuInfo : menu.getValue().getMenuInfo())
            {
                wfMenu.creaddWFCommand(((MenuInfo) menuInfo).getLabelArray(), ((MenuInfo) menuInfo).getSessionCode(), true);
            }
        }
        wfForm.setWFBackend(new WFBackend(m_sessionInfo.getShortName(), true));
        return wfForm.getForm();
    }

    /**
     * Commands go to the print area or the session area; the one starting the default action is
     * the default button.
     */
    private void buildCommands(Collection<CommandInfo> a_commandInfos, String a_defaultAction, WFCanvas a_wfCanvas)
    {
        for (CommandInfo commandInfo : a_commandInfos)
        {
            if (isShown(commandInfo))
            {
                BindType bindType = commandInfo.getBindType();
                // PRINT and PRINT_GROUP bindings go to the print area, and every other shown
                // binding goes to the session area.
                WFCommandArea.AreaType area = BindType.PRINT.equals(bindType) || BindType.PRINT_GROUP.equals(bindType)
                    ? WFCommandArea.AreaType.PRINT : WFCommandArea.AreaType.SESSION;
                // Matching the default action wins over showAsButtonConditional.
                WFCommand.ButtonMode buttonMode = commandInfo.getAction().equals(a_defaultAction) ? WFCommand.ButtonMode.DEFAULT_BUTTON
                    : commandInfo.showAsButtonConditional() ? WFCommand.ButtonMode.BUTTON : WFCommand.ButtonMode.NO_BUTTON;
                a_wfCanvas.creaddWFCommandArea(area).creaddWFCommand(commandInfo.getLabels(), commandInfo.getAction(), buttonMode,
                    showOnDetails(commandInfo));
            }
        }
    }

    /**
     * Builds the forms of the session into the canvas.
     */
    abstract void buildForms(WFCanvas a_wfCanvas);

    /**
     * @return true when the command goes to a command area; commands bound to a field do not
     */
    boolean isShown(CommandInfo a_commandInfo)
    {
        return !BindType.FIELD.equals(a_commandInfo.getBindType());
    }

    /**
     * Here every shown command also appears on the details. Subclasses may narrow this.
     */
    boolean showOnDetails(CommandInfo a_commandInfo)
    {
        return true;
    }

    //============================================================================
    // Factory of the parts
    //============================================================================

    abstract FormCollection newFormCollection();

    abstract CommandInfo createCommandInfo();

    final FieldCollection createFieldCollection(FormInfo a_formInfo, Element a_formElement) throws FormParseException
    {
        return new FieldCollection(this, a_formInfo, a_formElement);
    }

    final StandardCommandCollection createStandardCommandCollection(Element an_optionActiveElement)
    {
        return new StandardCommandCollection(an_optionActiveElement);
    }

    final CommandCollection createCommandCollection(Element a_commandsElement)
    {
        return new CommandCollection(this, a_commandsElement);
    }

    /**
     * Throws ClassCastException on a static session; asStatic does the same on a dynamic one.
     */
    final DynSessionDefinition asDynamic()
    {
        return (DynSessionDefinition) this;
    }

    final StaticSessionDefinition asStatic()
    {
        return (StaticSessionDefinition) this;
    }

    //============================================================================
    // Queries
    //============================================================================

    abstract boolean sessionIsDynamic();

    final SessionInfo getSessionInfo()
    {
        return m_sessionInfo;
    }

    final Representation getCurrentRepresentation()
    {
        return m_currentRepresentation;
    }

    @Override
    final boolean hasRichView()
    {
        return m_sessionInfo.hasRichView();
    }

    @Override
    final boolean hasRepeatingGroup()
    {
        return m_sessionInfo.hasRepeatingGroup();
    }

    /**
     * @return the common form commands of the session
     */
    final CommandCollection getCommandCollection()
    {
        return m_commandCollection;
    }

    /**
     * Never empty after construction, since the constructor rejects a session without a FORM.
     */
    final FormInfo getFirstFormInfo()
    {
        return m_formCollection.getFormInfo().get(0);
    }

    final List<FormInfo> getFormInfos()
    {
        return m_formCollection.getFormInfo();
    }

    final Collection<DynFieldInfo> getFieldInfoOnFirstForm()
    {
        return getFirstFormInfo().getFieldCollection().getFieldInfo();
    }

    final GroupCollection getGroupCollection()
    {
        return m_groupCollection;
    }

    /**
     * @param a_bindObject the id of a group
     * @return the group, or null
     */
    final GroupInfo getGroupInfo(String a_bindObject)
    {
        // A bind object that is not an integer throws NumberFormatException.
        return m_groupCollection.getGroupInfo(Integer.parseInt(a_bindObject));
    }

    /**
     * @return a sequence number no field of the session has yet
     */
    final int getNextAvailableSeqMode()
    {
        // Each call hands out one number and moves on, e.g. 8 then 9 after a highest sequence of
        // 7. build does not reset the count.
        return m_nextSeqMode++;
    }
}

package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.WFGroup;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

//==============================================================
// Class: DynCommandInfo
//==============================================================
class DynCommandInfo extends CommandInfo
{
	private static final String SHOW_ON_DETAIL_MENU_BAR_TAG = "SHOW_ON_DETAIL_MENU_BAR";
	private static final String REVISION_TAG = "ZA_VERS";

	// Session code of the filter session
	private static final String FILTERSESSION_ID = "ttadv9593m000";

	// Revision of the command in the forms file; 0 selects the computed defaults
	private int m_revision = 0;
	
	private boolean m_showOnMenubarOfDetails = false;

	//--------------------------------------
	// Constructor
	//--------------------------------------
	DynCommandInfo(SessionDefinition a_sessDef)
	{
		super (a_sessDef);
	}

	//--------------------------------------
	// Read one command info instance
	//--------------------------------------
	void readOneCommandInfo (Node a_node)
	{
		super.readOneCommandInfo (a_node);

		m_showOnMenubarOfDetails = Util.getERPEngineBoolean ((Element) a_node, SHOW_ON_DETAIL_MENU_BAR_TAG);
		try
		{
			// A missing or non-numeric ZA_VERS counts as revision 0.
			m_revision = Integer.parseInt (Util.getDataValueOf ((Element) a_node, REVISION_TAG));
		}
		catch (NumberFormatException ex)
		{
			// revision 0 selects the computed defaults
			m_revision = 0;
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	// Determine if command node is valid for the current bind type.
	// PRINT and FORM are, GROUP and PRINT_GROUP when bound to a group matching the representation,
	// FIELD is **never**.
	//----------------------------------------------------------------------------------------------------------------
	final boolean validForCurrentBindType()
	{
		BindType bindType = this.getBindType();
		// FIELD binding is excluded; GROUP and PRINT_GROUP also need the bound group to match the
		// representation.
		return (BindType.PRINT.equals (bindType) || BindType.FORM.equals (bindType) ||				
				((BindType.GROUP.equals (bindType) || BindType.PRINT_GROUP.equals (bindType)) &&
				this.groupMatchesRepresentation())); 
	}

	//--------------------------------------
	// Determine if command node is valid for the current
	// window type.  Context is determined by the bindType
	//--------------------------------------
	final boolean validForCurrentRepresentation()
	{
		WindowType windowType = this.getWindowType();
		if (this.inDetail())
		{
			// A command flagged for the details menu bar appears regardless of window type.
			if (this.showCommandOnMenubarOfDetails())
			{
				return true;
			}
			else
			{
				return (WindowType.MODAL_DIALOG.equals(windowType) || WindowType.MMT.equals(windowType));
			}
		}
		else
		{
			// SYNCHRONIZED windows are not listed, so outside detail context they never qualify.
			return (WindowType.MODELESS.equals(windowType) || 
					WindowType.MODAL_CHILD.equals(windowType) || 
					WindowType.LIST_WINDOW.equals(windowType) || 
					WindowType.MODAL_DIALOG.equals(windowType) || 
					WindowType.MMT.equals(windowType));
		}
	}

    //----------------------------------------------------------------------------------------------------------------
    // Check in the GroupInfo arraylist to see if the bound group (the one matching the bind object of the command)
    // matches the representation
    //----------------------------------------------------------------------------------------------------------------
	private boolean groupMatchesRepresentation()
	{
		GroupInfo gi;

		// An unknown bind object yields no GroupInfo, which counts as no match.
		gi = this.getSessDefReference().getGroupInfo(this.getBindObject());
		if (gi != null)
		{
			if (gi.matchesRepresentationRecursive())
			{
				return true;
			}
		}
		
		return false;
	}

	//--------------------------------------
	// Field commands are not built for
	// dynamic commands
	//--------------------------------------
	void buildFieldCommandUnder (WFGroup a_wfGroup, int a_formOffset, String a_bindObject)
	{
		// Deliberately empty so that no field commands are generated for dynamic commands.
		return;
	}

	//--------------------------------------
	// Get whether or not the command is shown
	// on the menu bar when the user is in
	// detail context; computed unless the
	// command has a revision (ZA_VERS)
	//--------------------------------------
	final boolean showCommandOnMenubarOfDetails()
	{
		boolean result = false;
		
		// Revision 0 means the forms file value is not trusted and the button rule decides
		// instead.
		if (m_revision == 0)
		{
			// Do compute
			result = this.showAsButton();
		}
		else
		{
			// Use forms value
			result = m_showOnMenubarOfDetails;
		}
		
		return result;
	}

	//--------------------------------------
	// Determine whether the command is shown
	// as a button in the current context
	//--------------------------------------
	final boolean showAsButtonConditional()
	{
		BindType bindType = this.getBindType();
		// Overview and satellite checks come first, so a context that is both overview and detail
		// follows the overview rule.
		if (this.inOverview() || this.inSatellite())
		{
			// Only the filter session shows buttons here
			return FILTERSESSION_ID.equals(this.getSessDefReference().getSessionInfo().getShortName());
		}
		else if (this.inZoom())
		{
			return (BindType.PRINT.equals (bindType) || this.showAsButton());
		}
		else if (this.inDetail())
		{
			// Update sessions show every command as a button in detail context, even field-bound
			// ones.
			if (SessionType.UPDATE.equals (this.getSessionType()))
			{
				return true;
			}
			else if (!BindType.FIELD.equals (bindType))
			{
				return (BindType.PRINT.equals (bindType) || this.showAsButton());
			}
		}

		return false;
	}

	//----------------------------------------------------------------------------------------------------
	// Determines if the window type can have a button
	//----------------------------------------------------------------------------------------------------
	private boolean isButtonCandidate()
	{
		WindowType winType = this.getWindowType();
		return (WindowType.SYNCHRONIZED.equals (winType) || WindowType.MODELESS.equals (winType) || WindowType.LIST_WINDOW.equals (winType));
	}

	//----------------------------------------------------------------------------------------------------
	// Determines if the window type must have a button
	//----------------------------------------------------------------------------------------------------
	private boolean mustHaveButton()
	{
		WindowType winType = this.getWindowType();
		// With a revision set, MODELESS windows no longer require a button.
		if (m_revision == 0)
		{
			return (WindowType.MODELESS.equals (winType) || WindowType.MODAL_CHILD.equals (winType) || WindowType.MODAL_DIALOG.equals (winType));
		}
		else
		{
			return (WindowType.MODAL_CHILD.equals (winType) || WindowType.MODAL_DIALOG.equals (winType));
		}
	}
}

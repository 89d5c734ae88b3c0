package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.AMPMFormatType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFSize;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to construct the various Dates/Timestamps
 * fields representations.  It has to support different date and
 * time orderings and a primary/dependent ordering on the timestamp field.
 * For some of the fields the date and time elements are reordered.
 */
class DynDateFieldInfo extends DynFieldInfo implements IFieldInfo {
	private static final String EMPTY_STRING = "";//$NON-NLS-1$

	/**
	 * Holds the source id for the element being built; the add and build helpers overwrite it
	 * before each edit or column is created, so getSourceId() returns the id of the most recent
	 * element.
	 */
	private String m_sourceId;
	
	/**
	 * The only constructor to build the class.
	 * 
	 * @param a_sessDef - The current session definition
	 */
	DynDateFieldInfo(SessionDefinition a_sessDef) {
		super(a_sessDef);
	}
	
	//============================================================================*
	// Interface implementors
	//============================================================================*
	
	/**
	 * This method builds the detail items associated with
	 * a date/time field.
	 * 
	 * For a UTC field the first element (date or time, depending on the
	 * ordering of the domain) is built; when the domain has both date and
	 * time, a second element is built that depends on the first one.
	 * For date only details this method just calls addDateBlockForField().
	 * A field command is added behind the last element built.
	 * @see com.calravio.erp.server.formgen.baanerp.DynFieldInfo#buildOneDetailField(IWFControlFactory)
	 */
	public final IWFControlFactory buildOneDetailField( 
        IWFControlFactory a_wfControlFactory) {
		
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;

		// A field that does not match the current representation adds nothing, and the factory
		// passed in is returned unchanged.
		if (matchesRepresentation()) {
			if ( isLabelOnly() ) {
				String label = EMPTY_STRING;
				// When a child field without its own label follows, the label uses the edit form
				// so it covers the child field as well.
				if (hasChildFieldWithoutLabel()) {
					label = getDetailLabelForEdit();
				} else {
					label = getDetailLabel() == null ? EMPTY_STRING : getDetailLabel();
				}
				lastWFControlFactory = addLabel(label, a_wfControlFactory);
			} else {
				WFEdit firstWFEdit = null;
				WFEdit secondWFEdit = null;

				//---------------------------------------------------------
				if ( isUTC()) {
					firstWFEdit = buildFirstDateTimeElement(a_wfControlFactory);		
					if (firstWFEdit != null) {
						firstWFEdit.setLabel(
								getDetailLabelForEdit(),
								getLabelPosition().toString() );     
						lastWFControlFactory = firstWFEdit;
					}
					
					// Build the second edit object if we need to
					if (getDomainInfo().bothDateAndTime() ) {
						// The first edit is marked as having a child field behind it, so the
						// second element is placed after it and carries no label of its own.
						firstWFEdit.setChildFieldBehind( true );
						secondWFEdit = buildSecondDateTimeElement(firstWFEdit);		
						if (secondWFEdit != null) {
							secondWFEdit.setLabel(null,
								getLabelPosition().toString() );     
							// Linking the second edit to this field's serial number and to the
							// first edit keeps the date and time parts tied together as one value.
							secondWFEdit.setParentDependency(getSerialNumber());
							secondWFEdit.setDependsOn(firstWFEdit);
							
							lastWFControlFactory = secondWFEdit;
						}
					}
					
				}else if (isDate()){
					firstWFEdit = addDateBlockForField(a_wfControlFactory);
					firstWFEdit.setLabel(getDetailLabelForEdit(), getLabelPosition().toString());		
					lastWFControlFactory = firstWFEdit;
				}else{
					Contract.unreachable("Unspecified Date type");
				}
				// Only one field command is added, and it goes behind the last element built: the
				// second edit if there is one, otherwise the first.
				if ( secondWFEdit != null) {
					IWFControlFactory fieldCommand = addFieldCommand(secondWFEdit);
					if (fieldCommand != null) {
						lastWFControlFactory = fieldCommand;
					}
				}else{
					if ( firstWFEdit != null) {
						IWFControlFactory fieldCommand = addFieldCommand(firstWFEdit);
						if (fieldCommand != null) {
							lastWFControlFactory = fieldCommand;
						}
					}
				}
				// Only the first edit is registered, so fields that depend on this date find its
				// leading element.
				if ( firstWFEdit != null) {
					// this is used when we have dependent dates
					WFMap.getInstance().put( this, firstWFEdit );
				}
			}
		}
		
		return lastWFControlFactory;
	}
	
	/**
	 * Builds the same elements as the detail field, but read-only and
	 * without browsing and without a field command.
	 * @param a_wfControlFactory The current state of the page.
	 * @see com.calravio.erp.server.formgen.baanerp.DynFieldInfo#buildOneDetailInZoomField(IWFControlFactory)
	 */ 
	public final IWFControlFactory buildOneDetailInZoomField( IWFControlFactory a_wfControlFactory ) {
		
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		
		if (matchesRepresentation()) {
			if ( isLabelOnly() ) {
				String label = EMPTY_STRING;
				if (hasChildFieldWithoutLabel()) {
					label = getDetailLabelForEdit();
				} else {
					label = getDetailLabel() == null ? EMPTY_STRING : getDetailLabel();
				}
				lastWFControlFactory = addLabel(label, a_wfControlFactory);
			} else {
				WFEdit firstWFEdit = null;
				WFEdit secondWFEdit = null;

				// Same layout as the detail field, except both elements are read-only, cannot be
				// browsed and get no field command.
				if ( isUTC()) {
					firstWFEdit = buildFirstDateTimeElement(a_wfControlFactory);		
					if (firstWFEdit != null) {
						firstWFEdit.setLabel(getDetailLabelForEdit(), getLabelPosition().toString() );          
						firstWFEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
						firstWFEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
						lastWFControlFactory = firstWFEdit;
					}
	
						// Build the second edit object if we need to
					if (getDomainInfo().bothDateAndTime() ) {
						firstWFEdit.setChildFieldBehind( true );
						secondWFEdit = buildSecondDateTimeElement(firstWFEdit);		
						if (secondWFEdit != null) {
							// The second element has its label reset so that only the first
							// element shows the field label.
							secondWFEdit.resetLabel();
							secondWFEdit.setParentDependency(getSerialNumber());
							secondWFEdit.setDependsOn(firstWFEdit);
							
							secondWFEdit.setInputMode( WFEdit.InputMode.READ_ONLY );
							secondWFEdit
									.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
							lastWFControlFactory = secondWFEdit;							
						}
					}					
				} else if (isDate()) {
					firstWFEdit = addDateBlockForField(a_wfControlFactory);
					firstWFEdit.setLabel(getDetailLabelForEdit(), getLabelPosition().toString() );
					firstWFEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
					firstWFEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);	 
					lastWFControlFactory = firstWFEdit;
				} else  {
					Contract.unreachable("Unspecified Date type");
				}
								
				if ( firstWFEdit != null) {
					// this is used when we have dependent dates
					WFMap.getInstance().put( this, firstWFEdit );
				}				
				
			}
		}
		
		return lastWFControlFactory;
	}

	/**
	 * This method builds all the grid columns associated with
	 * a date/time field.  Either a single date column is built or
	 * the date and/or time columns of the datetime field, depending
	 * on the type of date field.
	 * @param a_wfControlFactory The current state of the page.
	 * @see com.calravio.erp.server.formgen.baanerp.DynFieldInfo#buildOneOverviewField(IWFControlFactory)
	 */
	public final IWFControlFactory buildOneOverviewField(
			IWFControlFactory a_wfControlFactory) {
		
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		
		if (matchesRepresentation()) {
			if (isLabelOnly()) {
				String label = getDetailLabel() == null ? EMPTY_STRING
						: getDetailLabel();
				lastWFControlFactory = addLabel(label, a_wfControlFactory);
			} else {
				WFEdit wfEdit = null;

				// In a grid the date and time parts become separate columns; only the first column
				// keeps the overview label.
				if (isUTC()) {
					// Build the date and/or time columns of the datetime
					List<WFEdit> dateTimeEdits = buildDateTimeFieldsForGrid(a_wfControlFactory);
					if (dateTimeEdits != null) {
						wfEdit = null;
						int size = dateTimeEdits.size();
						for (int i = 0; i < size; i++) {
							wfEdit = dateTimeEdits.get(i);
							wfEdit.setLabel(getOverviewLabel(), getLabelPosition().toString() );

							// Every column is given the overview label first, then every column
							// after the first has it reset, so the label appears once.
							if (i > 0) {
								wfEdit.resetLabel();
							}

							//create the myxx field with the same size and label as the visible field in session information view
							addHiddenForColumnsInView(wfEdit);
							// Input mode follows the session type; the zoom variant instead forces
							// every column to read-only.
							setWFInputModeForSessionType(wfEdit);
							lastWFControlFactory = wfEdit;
						}
					}
				} else if (isDate()) {
					// Build date columns
					wfEdit = addDateBlockForColumn(a_wfControlFactory);
					wfEdit.setLabel(getOverviewLabel(), getLabelPosition().toString());
					//create the myxx field with the same size and label as the visible field in session information view
					addHiddenForColumnsInView(wfEdit);
					setWFInputModeForSessionType(wfEdit);
					lastWFControlFactory = wfEdit;
				} else {
					Contract.unreachable("Unspecified Date type");
				}
			}
		}

		return lastWFControlFactory;
	}
	
	/**
	 * This method builds all the zoom columns associated with
	 * a date/time field.  Either a single date column is built or
	 * the date and/or time columns of the datetime field, all read-only.
	 * 
	 * @return The last IWFControlFactory we built
	 */
	public final IWFControlFactory buildOneZoomField(IWFControlFactory a_wfControlFactory) {
		
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;

		if (matchesRepresentation()) {
			if ( isLabelOnly() ) {
				// Just build a label
				String label = getDetailLabel() == null ? EMPTY_STRING : getDetailLabel();
				lastWFControlFactory = addLabel(label, a_wfControlFactory);
			} else {
				WFEdit wfEdit = null;	
				if ( isUTC()) {
					// Build the date and/or time columns of the datetime
					List<WFEdit> dateTimeEdits = buildDateTimeFieldsForGrid( a_wfControlFactory );
					if ( dateTimeEdits != null ) {
						wfEdit = null;
						int size = dateTimeEdits.size();
						for ( int i = 0; i < size; i++ ) {
							wfEdit = dateTimeEdits.get(i);
							wfEdit.setLabel(getOverviewLabel(), 
									        getLabelPosition().toString() );
				     
							wfEdit.setInputMode( WFEdit.InputMode.READ_ONLY );
							wfEdit.setBrowseMode( WFEdit.BrowseMode.NOBROWSE );
							if ( i > 0 ) {
								wfEdit.resetLabel();
							}
				
							//create the myxx field with the same size and label as the visible field in session information view
							addHiddenForColumnsInView(wfEdit);
							lastWFControlFactory = wfEdit;
						} 
					}
				} else if ( isDate() ){
					// Build date columns
					wfEdit = addDateBlockForColumn(a_wfControlFactory);
					wfEdit.setLabel(getOverviewLabel(), getLabelPosition().toString()  );
								
					wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
					wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);	 

					//create the myxx field with the same size and label as the visible field in session information view
					addHiddenForColumnsInView(wfEdit);
					lastWFControlFactory = wfEdit;
				}else  {
					Contract.unreachable("Unspecified Date type");
				}
			}
		}
		
		return lastWFControlFactory;
		
	}

	//============================================================================*
	// private utilities
	//============================================================================*

	/**
	 * Builds the date and/or time columns to be used by the grid, in the
	 * order given by the domain.
	 * @param a_wfControlFactory The state of the WebTop page
	 * @return A list of the edits items built, or null if none was built.
	 */
	private List<WFEdit> buildDateTimeFieldsForGrid(
			IWFControlFactory a_wfControlFactory)
	{
		// Both builders run before the order is checked, so m_sourceId ends up holding the time id
		// whenever a time column was built.
		List<WFEdit> list = null;
		WFEdit wfDateEdit = buildDateColumn(a_wfControlFactory);
		WFEdit wfTimeEdit = buildTimeColumn(a_wfControlFactory);
		// Returns null rather than an empty list when the domain displays neither date nor time;
		// callers check for null.
		if (wfDateEdit != null || wfTimeEdit != null) {
			list = new ArrayList<WFEdit>(2);
			if (getDomainInfo().orderIsDateTime() ) {
				if (wfDateEdit != null) {
					list.add(wfDateEdit);
				}
				if (wfTimeEdit != null) {
					list.add(wfTimeEdit);
				}
			} else {
				// ordering is time/date, which means that we have to reverse the order
				// of the datetime fields.
				if (wfTimeEdit != null) {
					list.add(wfTimeEdit);
				}
				if (wfDateEdit != null) {
					list.add(wfDateEdit);
				}
			}
		}
		
		return list;
		
	}
	
	/**
	 * This method is used to create a datebox entry field.
	 * @param a_wfControlFactory The parent object for the returned component
	 * @return A fully qualified datebox component
	 */
	private WFEdit addDateBlockForField(IWFControlFactory a_wfControlFactory) {
		// A plain date field uses its name as the source id; date-time parts use the suffixed ids
		// from setSourceIdForDate() and setSourceIdForTime().
		m_sourceId = getName();
		WFEdit wfEdit = addEdit(a_wfControlFactory);
		addDateProperties(wfEdit);
		return wfEdit;
	}
	
	/**
	 * This method is used to create a datebox entry column.
	 * @param a_wfControlFactory The parent object for the returned component
	 * @return A fully qualified datebox column component
	 */
	private WFEdit addDateBlockForColumn(IWFControlFactory a_wfControlFactory) {
		m_sourceId = getName();
		WFEdit wfEdit = addColumn(a_wfControlFactory);
		addDateProperties(wfEdit);
		return wfEdit;
	}
		
	/**
	 * This method is used to build the date-entry element for input or verification 
	 * purposes.
	 * @param a_wfControlFactory The parent to build the datebox element on
	 * @return A datebox edit object
	 */
	private WFEdit buildDateField(IWFControlFactory a_wfControlFactory) {
		WFEdit wfEdit = null;

		if (getDomainInfo().hasDateDisplay()) {
			setSourceIdForDate();
			wfEdit = addEdit(a_wfControlFactory);
			addDateProperties(wfEdit);
		}

		return wfEdit;
	}

	/**
	 * This method is used to construct a datebox column from the date 
	 * part of a datetime object.
	 * @param a_wfControlFactory The object to build the datebox column on
	 * @return The new datebox column
	 */
	private WFEdit buildDateColumn(IWFControlFactory a_wfControlFactory) {
		WFEdit wfEdit = null;
		if (getDomainInfo().hasDateDisplay()) {
			setSourceIdForDate();
			wfEdit = addColumn(a_wfControlFactory);
			addDateProperties(wfEdit);
		}

		return wfEdit;
	}

	/**
	 * Sets all the common properties of a date/datetime object onto the
	 * passed in WFEdit component.
	 * 
	 * @param a_wfEdit
	 */
	private void addDateProperties(WFEdit a_wfEdit) {
		a_wfEdit.setType(WFEdit.Type.DATEBOX);
		// The display size and the maximum input length both come from the domain's date length,
		// so the box holds exactly one formatted date.
		a_wfEdit.setSize(new WFSize(getDomainInfo().getDateLength()));
		a_wfEdit.setMaxLength(getDomainInfo().getDateLength());
		//TODO deal with defaults, "from" details, readonly's, etc.
		//TODO deal with formats from preferences
		//TODO deal with usability properties
	}

	/**
	 * This method is used to build the time-entry element for
	 * input or verification purposes.
	 * @param a_wfControlFactory The object to build on
	 * @return The new time entry element
	 */
	private WFEdit buildTimeField(IWFControlFactory a_wfControlFactory) {
		WFEdit result = null;
	
		if (getDomainInfo().hasTimeDisplay() ) {
			setSourceIdForTime();
			result = addEdit(a_wfControlFactory);
			addTimeProperties(result);
		}
		
		return result;
	}

	/**
	 * This method is used to construct a time column from the time 
	 * part of a datetime object.
	 * @param a_wfControlFactory The object to build on
	 * @return The new time entry element
	 */
	private WFEdit buildTimeColumn(IWFControlFactory a_wfControlFactory) {
		WFEdit result = null;
		if (getDomainInfo().hasTimeDisplay() ) {
			setSourceIdForTime();
			result = addColumn(a_wfControlFactory);
			addTimeProperties(result);
		}
		
		return result;
	}
	
	/**
	 * This method is used to add the common properties of a time field
	 * to a timebox.
	 * 
	 * @param a_wfEdit The edit object that is a timebox
	 */
	private void addTimeProperties(WFEdit a_wfEdit) {
		// The Corelli backend keeps the default edit type instead of a TIMEBOX; size, length and
		// clock settings still apply.
		if (!(getSessDefReference().getSessionInfo().isBackendCorelli()) ) {
			a_wfEdit.setType(WFEdit.Type.TIMEBOX);
		}
		
		BaanDomainInfo domainInfo = getDomainInfo();
		a_wfEdit.setSize(new WFSize(domainInfo.getTimeLength()) );
		a_wfEdit.setMaxLength(domainInfo.getTimeLength());
	
		
        //The ampm format is either 12 hour clock or 24 hour clock
		AMPMFormatType timeFormat = domainInfo.getAMPMFormat(); 
		// A domain with AMPM format NO leaves the clock unset; any other format is mapped to the
		// WFEdit clock type that has the same name.
		if (AMPMFormatType.NO != timeFormat) {
			a_wfEdit.setClock((WFEdit.WFClockType)WFEdit.WFClockType.info.value(timeFormat.toString()));
		}
	    
		// Use the long time format if the domain has one
		a_wfEdit.setLongTimeFormat(domainInfo.hasLongTimeFormat());
		
		//TODO deal with all the rest of properties
	}

	/**
	 * This method overrides the default getSourceId of the DynFieldInfo 
	 * object.
	 * @return the SourceId associated with the date/time object.
	 */
	final String getSourceId() {
		// The source id falls back to the inherited one the first time it is asked for before any
		// element has been built.
		if (m_sourceId == null) {
			m_sourceId = super.getSourceId();
		}
		// The check only has an effect while contracts are switched on, and it fails only when the
		// source id is still null.
		Contract.require(
				!Contract.isOff() &&
				m_sourceId == null ? "SourceId should be set" : null) ;
		return m_sourceId;
	}

	/**
	 * This method builds the date element or the time element for
	 * input or verification purposes based on their ordering.
	 * If the preferred element is not displayed, the other one is built.
	 */
	private WFEdit buildFirstDateTimeElement(IWFControlFactory a_wfControlFactory) {
		WFEdit result = null;
			
		// If the domain's preferred first part is not displayed, the other part is built instead,
		// so the first element is null only when neither part is displayed.
		if (getDomainInfo().orderIsDateTime()) {
			result = buildDateField(a_wfControlFactory);
			if (result == null) {
				result = buildTimeField(a_wfControlFactory);
			}
		} else {
			result = buildTimeField(a_wfControlFactory);
			if (result == null) {
				result = buildDateField(a_wfControlFactory);
			}
		}
		
		return result;
	}
	
	/**
	 * This method builds the time element or the date element for
	 * input or verification purposes.
	 * 
	 * If domain orderIsDateTime is true, we built the time element
	 * else we will build the date element.
	 * 
	 * @return the second element built, or null
	 */
	private WFEdit buildSecondDateTimeElement(IWFControlFactory a_wfControlFactory) {
		WFEdit result = null;
			
		if (getDomainInfo().orderIsDateTime() ) {
			result = buildTimeField(a_wfControlFactory);
		} else {
			result = buildDateField(a_wfControlFactory);
		}
		return result;
	}

	private void setSourceIdForDate() {
		m_sourceId = super.getSourceId();
		// The ".date" suffix is added only for UTC fields on Corelli, so a date-only field keeps
		// its plain id.
		if (isUTC() && isCorelli()) {
		 	m_sourceId = Util.addExtentionToSourceId(m_sourceId, ".date");
		}
	}

	private void setSourceIdForTime() {
		m_sourceId = super.getSourceId();
		// The ".time" suffix is added for UTC fields on Corelli, and also for any UTC domain that
		// holds both date and time, so the two parts get separate ids.
		if (isUTC() && (isCorelli() || getDomainInfo().bothDateAndTime())) {
			m_sourceId = Util.addExtentionToSourceId(m_sourceId, ".time");
		}
	}
}

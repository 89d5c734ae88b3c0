package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFSize;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Segmented Dynamic Field represents a field (which is not an array) which has at least one segment.
 */
class DynSegFieldInfo extends DynFieldInfo implements IFieldInfo	
{
	DynSegFieldInfo (SessionDefinition a_sessDef)
	{
		super(a_sessDef);
	}

	/**
	 * Read in all dynamic information for this field (segment domain information)
	 */
	@Override
	final void readAllFieldInfo (Node a_fieldNode, Node a_fieldDynamicNode) throws FormParseException
	{
		// A segmented field is still a field.
		super.readAllFieldInfo(a_fieldNode, a_fieldDynamicNode);
	
		// Read in all the segment information.
		final Element segmentsElement = (Element)Util.matchPath(a_fieldNode, FIELDS_FIELD_NAME_DOMAIN_SEGMENTS_PATH);
		// A segmented field must have a segments element. When contracts are off this check is
		// skipped and a missing element fails on the next line.
		Contract.require(!Contract.isOff() && segmentsElement == null ? "Couldn't find \\FIELD_NAME\\DOMAIN_SEGMENTS" : null);

		NodeList segmentList = segmentsElement.getElementsByTagName(SEGMENT_TAG);
		
		// Segments are kept in the document order of the SEGMENT elements, and that order is the
		// order in which they are built.
		final int length = segmentList.getLength();
		for (int i = 0; i < length; i++) {
			m_segments.addElement(new SegDomainInfo(segmentList.item(i)));
		}
		
	}
	
	/**
	 * Build the segment fields of this field behind the given control factory.
	 * Returns the last WebTop Control that was added.
	 */
	@Override
	public final IWFControlFactory buildOneDetailField(IWFControlFactory a_wfControlFactory)
	{
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		// Segmenting is only valid for a String domain. Contract.require fails when given a
		// non-null message.
		Contract.require(!Contract.isOff() && !DomainType.DT_STRING.equals(getDomainInfo()._domainType) ? "only a domain of type String can be segmented" : null);
		
		// Fields that do not match the representation, or are not shown in this view, are skipped
		// and the given factory is returned unchanged.
		if (!matchesRepresentation()) {
			return lastWFControlFactory;
		}
		if (!isDetailField() && !isViewFieldOrDependsOnOne() && !isIndexViewFieldOrDependsOnOne()) {
			return lastWFControlFactory;
		}
		
		// Make a new set of fields based on the segments.
		lastWFControlFactory = buildAllSegmentsForDetail(a_wfControlFactory);	
		
		// Only the detail build adds the field command, and it goes behind the last segment. When
		// a command is added, it becomes the returned control.
		IWFControlFactory fieldCommand = addFieldCommand(lastWFControlFactory);
		if (fieldCommand != null) {
			lastWFControlFactory = fieldCommand;
		}
				
		return lastWFControlFactory;
	}
	
	@Override
	public final IWFControlFactory buildOneDetailInZoomField(IWFControlFactory a_wfControlFactory)
	{
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		Contract.require(!Contract.isOff() && !DomainType.DT_STRING.equals(getDomainInfo()._domainType) ? "only a domain of type String can be segmented" : null);
		
		if (!matchesRepresentation()) {
			return lastWFControlFactory;
		}
		if (!isDetailField() && !isViewFieldOrDependsOnOne()) {
			return lastWFControlFactory;
		}
		
		// Make a new set of fields based on the segments.
		lastWFControlFactory = buildAllSegmentsForDetail(a_wfControlFactory);	
				
		return lastWFControlFactory;
	}
	
	@Override
	public final IWFControlFactory buildOneOverviewField(IWFControlFactory a_wfControlFactory)
	{
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		Contract.require(!Contract.isOff() && !DomainType.DT_STRING.equals(getDomainInfo()._domainType) ? "only a domain of type String can be segmented" : null);
		
		if (!matchesRepresentation()) {
			return lastWFControlFactory;
		}
		// Overview and zoom builds accept the same kinds of fields and both produce columns.
		if (!isOverviewField() && !isZoomField()) {
			return lastWFControlFactory;
		}
		
		// Make a new set of fields based on the segments.
		lastWFControlFactory = buildAllSegmentsForOverview(a_wfControlFactory);	
				
		return lastWFControlFactory;
	}

	@Override
	public final IWFControlFactory buildOneZoomField(IWFControlFactory a_wfControlFactory)
	{
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		Contract.require(!Contract.isOff() && !DomainType.DT_STRING.equals(getDomainInfo()._domainType) ? "only a domain of type String can be segmented" : null);
		
		if (!matchesRepresentation()) {
			return lastWFControlFactory;
		}
		if (!isOverviewField() && !isZoomField()) {
			return lastWFControlFactory;
		}
		
		// Make a new set of fields based on the segments.
		lastWFControlFactory = buildAllSegmentsForOverview(a_wfControlFactory);	
				
		return lastWFControlFactory;
	}

	
	private WFEdit buildOneSegmentField(IWFControlFactory a_wfControlFactory, SegDomainInfo a_segment)
	{
		setSourceId(a_segment);
		final WFEdit wfEdit = addEdit(a_wfControlFactory);
		addSegmentProperties(a_segment, wfEdit);
		return wfEdit;
	}
	
	private WFEdit buildOneSegmentColumn(IWFControlFactory a_wfControlFactory, SegDomainInfo a_segment)
	{
		setSourceId(a_segment);
		final WFEdit wfEdit = addColumn(a_wfControlFactory);
		addSegmentProperties(a_segment, wfEdit);
		return wfEdit;
	}
	
	/**
	 * Display size and maximum input length both equal the segment length. Inside a zoom the input
	 * mode is always read-only. Browsing is offered only for read-write input.
	 */
	private void addSegmentProperties(SegDomainInfo a_segment, WFEdit wfEdit)
	{
		wfEdit.setSize(new WFSize(a_segment.getLength()));				
		wfEdit.setMaxLength(a_segment.getLength());
		WFEdit.InputMode inputMode = getWFInputMode();
		if (inZoom()) {
			inputMode = WFEdit.InputMode.READ_ONLY;
		}
		wfEdit.setInputMode(inputMode);
		if (WFEdit.InputMode.READ_WRITE.equals(inputMode)) {
			wfEdit.setBrowseMode(WFEdit.BrowseMode.BROWSE);
		} else {
			wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
		}
	}
	
	/**
	 * Detail segments are chained: each edit is built behind the previous one, so the returned
	 * factory is the last segment. There must be at least one segment, because wfEdit is used
	 * after the loop.
	 */
	private IWFControlFactory buildAllSegmentsForDetail(IWFControlFactory a_wfControlFactory)
	{
		final int segmentCount = m_segments.size();
		IWFControlFactory currentWFControlFactory = a_wfControlFactory;
		WFEdit firstWFEdit = null;
		WFEdit wfEdit = null;
		
		for (int i = 0; i < segmentCount; i++) {
			
			SegDomainInfo segment = (SegDomainInfo)m_segments.elementAt(i);
			
			final WFEdit previousSegment = wfEdit;
			
			wfEdit = buildOneSegmentField(currentWFControlFactory, segment);
			if (i == 0) {
				// If the field has a label it will be on the first field.
				
				wfEdit.setLabel(getDetailLabelForEdit(), getLabelPosition().toString());
				firstWFEdit = wfEdit;
			} else {
				// If not the first field, determine the parent relationship
				wfEdit.resetLabel();
				// Later segments carry no label and are tied to this field through its serial
				// number.
				wfEdit.setParentDependency(getSerialNumber());
			}
			
			// Every segment but the last stacks its successor behind it. The last one takes the
			// value of childFieldsBehind() after the loop, so the field as a whole behaves like an
			// unsegmented one towards what follows.
			if (i < segmentCount - 1) {
				// Handle stacking for all fields except the last by setting the "childFieldBehind" flag to true.
				wfEdit.setChildFieldBehind(true);
			}

			// Each segment after the first depends on its direct predecessor, so three segments
			// give the chain 2→1 and 3→2.
			if (previousSegment != null) {
				// If a previous field, set up the "dependsOn" between the new field and it.
				wfEdit.setDependsOn(previousSegment);
			}
			currentWFControlFactory = wfEdit;
		}
		
		
		
		// The last field to be built gets "ChildFieldBehind" as given by childFieldsBehind().
		wfEdit.setChildFieldBehind(childFieldsBehind());
		// The map records the first segment, the one with the label, as the control that stands
		// for this field.
		WFMap.getInstance().put(this, firstWFEdit);
		
		return currentWFControlFactory;

	}
	
	/**
	 * Unlike the detail build, every column is added to the same given factory rather than behind
	 * the previous one. The return value is the last column, or the given factory when there are
	 * no segments.
	 */
	private IWFControlFactory buildAllSegmentsForOverview(IWFControlFactory a_wfControlFactory)
	{
		/* The segments are built as separate columns on the given control factory.
		 */
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		final int segmentCount = m_segments.size();
		WFEdit firstWFEdit = null;
		
		for (int i = 0; i < segmentCount; i++) {
			
			SegDomainInfo segment = (SegDomainInfo)m_segments.elementAt(i);
			
			final WFEdit wfEdit = buildOneSegmentColumn(a_wfControlFactory, segment);
			
			if (i == 0) {
				// If the field has a label it will be on the first field.
				wfEdit.setLabel(getOverviewLabel(), getLabelPosition().toString());
				firstWFEdit = wfEdit;
			} else {
				// If not the first field, determine the parent relationship
				wfEdit.resetLabel();
				wfEdit.setParentDependency(getSerialNumber());
			}
			addHiddenForColumnsInView(wfEdit);
			setWFInputModeForSessionType(wfEdit);
			setWFInputModeForSessionType(wfEdit);
			
			lastWFControlFactory = wfEdit;
		}
		
		
		
		WFMap.getInstance().put(this, firstWFEdit);
		
		return lastWFControlFactory;
	}

	/**
	 * Called before every segment control is added so that m_sourceId names the segment being
	 * built. Any getSourceId call made while that control is added then sees the field name
	 * extended with this segment's name, plus the element extension when present.
	 */
	private void setSourceId(SegDomainInfo a_segment)
	{
		m_sourceId = Util.addExtentionToSourceId(getName(), a_segment.getName());
		if (hasElementExtension()) {
			m_sourceId = Util.addExtentionToSourceId(m_sourceId, getElementExtension());
		}
 	}
 	
	
	/**
     * The unique Id of the field in the WebTop Form.
     * This is the field name extended with the segment name (and the element extension, if any).
     */
	@Override
	final String getSourceId()
	{
		// Valid only after setSourceId has run for a segment. Before any segment is built
		// m_sourceId is null and the contract fails. After the build it still holds the last
		// segment's id.
		Contract.require(!Contract.isOff() && m_sourceId == null ? "SourceId should be set" : null);
		return m_sourceId;				
	}
	
	
	
	private static final String SEGMENT_TAG = "SEGMENT";
	private String m_sourceId;
	private Vector m_segments = new Vector();
}

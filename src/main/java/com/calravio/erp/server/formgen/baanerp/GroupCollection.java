package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFGroupStructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collection of information about the hierarchical structure of FormGroups for one single Form. 
 * 
 */
class GroupCollection extends InfoObject implements IWFGroupStructure {
	// xmldoc structure
	private static final String FIELDS_TAG		= "FIELDS";
	private static final String ROOT_TAG		= "ROOT";
	private static final String FORMS_TAG		= "FORMS";
	private static final String FORM_TAG		= "FORM";
	private static final String CHILDREN_TAG	= "CHILDREN";
	private static final String FORM_GROUPS_TAG	= "FORM_GROUPS";

	private static final String[] ROOT_FORMS_FORM_CHILDREN_FORM_GROUPS_PATH = {ROOT_TAG, FORMS_TAG, FORM_TAG, CHILDREN_TAG, FORM_GROUPS_TAG};
	/** Mapping ID to GroupInfo. */
	private final Map<String, GroupInfo> m_groupInfos = new HashMap<String, GroupInfo>();
	/** Map a ID of a group to ids of their childs/subgroups; empty while no group was read. */
	private Map<String, List<String>> m_structureMap = Collections.emptyMap();
	/** Cached flag for the FormGroups on New Tab setting in detail area. */
	private boolean m_subGroupsOnNewTabDetail = false;
	/** Cached flag for the FormGroups on New Tab setting in overview area. */
	private boolean m_subGroupsOnNewTabOverview = false;

	final void initialize(SessionDefinition a_sessDef, Node a_inDoc) throws FormParseException {
		setSessDefReference(a_sessDef);
		if (a_sessDef.isDynamic()) {
			// The order matters: group infos must be read before the new-tab flags are taken from
			// the root group and before dependent fields are processed. Non-dynamic session
			// definitions keep an empty collection and both flags false.
			readAllGroupInfo(a_inDoc);
			setSubGroupsOnNewTab();
			processDependentOnParent();
		}
	}

	private void readAllGroupInfo(Node a_inDoc) throws FormParseException {
		// Groups are read only from ROOT/FORMS/FORM/CHILDREN/FORM_GROUPS.
		final Element groupsElement = (Element)Util.matchPath(a_inDoc, ROOT_FORMS_FORM_CHILDREN_FORM_GROUPS_PATH);
		Contract.require(!Contract.isOff() && groupsElement == null ? "FORM_GROUPS tag may occur only once" : null);
		
		// Each FIELDS element under FORM_GROUPS becomes one GroupInfo, keyed by its id as a
		// string. A later element with the same id replaces the earlier one.
		final NodeList groupnList = groupsElement.getElementsByTagName(FIELDS_TAG);
		for (int i = 0; i<groupnList.getLength(); i++ ) {
			final GroupInfo groupInfo = newGroupInfo(groupnList.item(i));
			m_groupInfos.put(String.valueOf(groupInfo.getId()), groupInfo); 
		}

		//correct structure in memory
		if (!m_groupInfos.isEmpty()) {
			// The structure map is built only when at least one group was read. With no groups,
			// m_structureMap stays empty.
			initializeGroupStructureMap();
		}
	}

	/**
	 * Fills a Map, which maps the id of the parent Group to a List of ids of their childs/subgroups.
	 * The Map is encapsulated within an immutable Map.<br>
	 * Example: Map{ m[1] = (2), m[2] = (3, 4, 7), m[4] = (5, 6) } <br>
	 * This means, that Group with ID 1 has only one Child. Group with ID 3 has no childs at all.
	 * ID 4 has two childs, etc.
	 *
	 */
	private void initializeGroupStructureMap() {
		final Map<String, List<String>> structureMap = new HashMap<String, List<String>>(); // will be encapsulated as UnmodifiableMap and available from outside.
		// Starting with root node (with ID = 1)
		fillStructure(1, structureMap);
		// Make all values of the map immutable...
		for (Map.Entry<String, List<String>> entry: structureMap.entrySet()) {
			final List<String> list = entry.getValue(); 
			if (list != null) {
				// Replacing the value of an existing key is not a structural change, so this put
				// does not disturb iteration over the entry set.
				structureMap.put(entry.getKey(), Collections.unmodifiableList(list));
			}
		}
		// ...and at last make the hole Map immutable.
		m_structureMap = Collections.unmodifiableMap(structureMap); 
	}
	
	/**
	 * Recursive fills a Map, which maps the id of the parent Group to a List of ids of their childs/subgroups.
	 * @param a_id
	 * @param a_structureMap
	 */
	private void fillStructure(int a_id, Map<String, List<String>> a_structureMap) {
		// Prepare the list of childs to be able to add it to the Map
		if (!a_structureMap.containsKey(String.valueOf(a_id))) {
			// Every visited id gets an entry, even a leaf, so a leaf group maps to an empty list
			// rather than being absent.
			a_structureMap.put(String.valueOf(a_id), new ArrayList<String>());
		}
		// Add all childs, while traversing 
		final GroupInfo groupInfo = getGroupInfo(a_id);
		if (groupInfo != null) {
			final int firstChild = groupInfo.getChildGroup(); 
			// A positive id marks a first child; zero or a negative value means the group has no
			// children, so its list stays empty.
			if (firstChild > 0) { // if there is a child ...
				// at first, add first child
				final List<String> childList = a_structureMap.get(String.valueOf(a_id));
				childList.add(String.valueOf(firstChild));
				final GroupInfo firstChildGroupInfo = getGroupInfo(firstChild);
				// from now on, the first child is the parent and the current "to traverse"-node
				// traverse to the childs of the first child
				fillStructure(firstChild, a_structureMap);
				// Siblings are chained through getNextGroup starting at the first child, so a
				// parent's list holds every sibling in chain order. Example: 2 has child 3, 3
				// points to 4, 4 points to 7, giving m[2] = (3, 4, 7).
				// A first child without a GroupInfo in the map ends the chain at once.
				int nextGroup = firstChildGroupInfo != null ? firstChildGroupInfo.getNextGroup() : 0;
				// traverse through the current level of siblings. Childs of a sibling will be traversed immediately.
				while (nextGroup > 0) {
					childList.add(String.valueOf(nextGroup));
					// traverse to the child of the sibling
					fillStructure(nextGroup, a_structureMap);
					// traverse the list of siblings
					final GroupInfo nextGroupInfo = getGroupInfo(nextGroup);
					// The sibling chain ends when an id has no GroupInfo in the map as well as
					// when the next id is not positive.
					if (nextGroupInfo != null) {
						nextGroup = nextGroupInfo.getNextGroup();
					} else {
						nextGroup = 0; // stop processing of this group collection.
					}
				}
			}
		}
	}
	
	/**
	 * Factory method. <br>
	 * Creates the <code>GroupInfo</code> object through the dynamic <code>SessionDefinition</code>.
	 * 
	 * @param a_node
	 * 
	 * @return	gives back an instance of <code>GroupInfo</code>.
	 * @throws FormParseException
	 */
	final GroupInfo newGroupInfo(Node a_node) throws FormParseException {
		return getSessDefReference().asDynamic().createGroupInfo(a_node);
	}
	
	/**
	 * @return returns a <code>Collection</code> of the groupInfos belonging to the current <code>SessionDefinition</code>.   
	 */
	final Collection<GroupInfo> getGroupInfo() {
		return m_groupInfos.values();
	}

	/**
	 * From all information about FormGroups, this method selects
	 * the root GroupInfo, which is the group with the ID 1.
	 * 
	 * @return returns the root group
	 */
	final GroupInfo getRootGroupInfo() {
		return getGroupInfo(1);
	}
	
	final GroupInfo getGroupInfo(int a_id) {
		return m_groupInfos.get(String.valueOf(a_id));
	}
	
	/**
	 * @return flag, if the subgroups open into a new tab in the current area (detail or overview).
	 */
	final boolean subGroupsOnNewTab() {
		boolean result = false;
		// inDetail decides which of the two cached flags applies.
		if (inDetail()) result = m_subGroupsOnNewTabDetail;
		else result = m_subGroupsOnNewTabOverview;
		return result;
	}

	/**
	 * @return flag, if the subgroups open into a new tab in the detail area.
	 */
	final boolean subGroupsOnNewTabDetail() {
		return m_subGroupsOnNewTabDetail;
	}

	/**
	 * @return flag, if the subgroups open into a new tab in the overview area.
	 */
	final boolean subGroupsOnNewTabOverview() {
		return m_subGroupsOnNewTabOverview;
	}

	/**
	 * Because the setting whether the detail area itself opens into a new tab is the same for all GroupInfo objects,
	 * the setting will be requested initially from the root-GroupInfo.
	 * This initial setting will be cached in the GroupCollection object.
	 */
	private void setSubGroupsOnNewTab() {
		// Group id 1 is the root. Without it, both flags keep their default of false.
		final GroupInfo groupInfo = getRootGroupInfo();
		if (groupInfo != null) {
			m_subGroupsOnNewTabDetail = groupInfo.subGroupsOnNewTabDetail();
			m_subGroupsOnNewTabOverview = groupInfo.subGroupsOnNewTabOverview();
		}
	}
	
	/**
	 * After having created the FieldInfo and GroupInfo Objects belonging to
	 * one form, these objects have to be postprocessed in order to deal with
	 * Input Fields that are dependent on their parent fields. An example
	 * for such a field is a popup. Its parent could be a textfield. Having
	 * the cursor in the parent field should be enough to use this
	 * dependent field.
	 * <p>In order to cope with this kind of fields, dependent fields have to
	 * be modified in their buildArea to be VIEW instead of EDIT even if they
	 * belong to an overview. 
	 */
	private void processDependentOnParent() {
		Iterator groups = getGroupInfo().iterator();
		while(groups.hasNext()) {
			GroupInfo group = (GroupInfo) groups.next();
			// Each group's field chain starts at the field whose sequence number equals the
			// group's first field.
			DynFieldInfo field = (DynFieldInfo) this.getFieldInfoOnSeqNo(group.getFirstField());
			if (field != null) {
				processDependentNextFields(field);
			}
		}
	}

	/**
	 * Real worker, which actually processes the modification of the
	 * buildArea.
	 * 
	 * @param a_field
	 * @see #processDependentOnParent()
	 */
	private void processDependentNextFields(DynFieldInfo a_field) {
		if (a_field != null) {
			processDependentChildFields(a_field);

			// Now go for next fields.
			int nextFieldId = 0;
			// A next field of 0 ends the chain. Each field in the chain also has its own child
			// chain processed.
			if ((nextFieldId = a_field.getNextField()) != 0) {
				processDependentNextFields((DynFieldInfo) this.getFieldInfoOnSeqNo(nextFieldId));
			}
		}
	}

	/**
	 * Helper method for handling of child nodes of fields.
	 * 
	 * @param a_field
	 * @see #processDependentOnParent()
	 */
	private void processDependentChildFields(DynFieldInfo a_field) {
		// now let's see if there are children.
		int childFieldId = 0;
		// A child field id of 0, or one not found among the first form's fields, means there is
		// no child and ends the recursion.
		if ((childFieldId = a_field.getChildField()) != 0 && this.getFieldInfoOnSeqNo(childFieldId) != null) {
			final DynFieldInfo childFieldInfo = (DynFieldInfo)this.getFieldInfoOnSeqNo(childFieldId);
			// if parent-field (or the parent more above in hierarchy) is a view-field and current child-field is dependent on its parent or previous field,
			// correct the childFields buildarea.
			if (a_field.isViewFieldOrDependsOnOne() && childFieldInfo.isDependentOnParentOrPrevious()) {
				childFieldInfo.setBuildArea(BuildArea.VIEW);
			}
			processDependentChildFields(childFieldInfo);
		}
	}
	
	/**
	 * Helper method to get the fieldInfo for a given sequenceNumber.
	 * @param a_seqNo is the number to be searched for.
	 * @return Returns the fieldInfo object according to the given sequence number.
	 */
	final FieldInfo getFieldInfoOnSeqNo(int a_seqNo) {
		FieldInfo result = null;
		Iterator allFields = getSessDefReference().getFieldInfoOnFirstForm().iterator();
		while(allFields.hasNext()) {
			FieldInfo fieldInfo = (FieldInfo) allFields.next();
			// This is a linear scan of the first form's fields that returns the first match on
			// sequence mode. It returns null when nothing matches.
			if (fieldInfo.getSequenceMode() == a_seqNo) {
				result = fieldInfo;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Implementation of IWFGroupStructure interface to return all ids of the groups, which includes this GroupCollection.
	 * @return returns an array with all ids of contained groups.
	 */
	@Override
	public String[] getIds() {
		final Set<String> idSet = m_groupInfos.keySet();
		// The ids come from HashMap keys, so their order is not defined.
		return idSet.toArray(new String[idSet.size()]);
	}

	/**
	 * Clones the m_structureMap by shallow-cloning the hole Map and the inner Lists.
	 * This is needed, because the hole structureMap has to stay immutable between the calls.
	 * @return returns a new cloned structureMap, which is mutable.
	 */
	private Map<String, List<String>> cloneStructureMap() {
		// The copy must be mutable so callers can change it without touching the cached structure.
		// The inner lists are also copied because the cached ones are unmodifiable.
		final Map<String, List<String>> clonedMap = new HashMap<String, List<String>>(m_structureMap);
		// shallow clone of all lists
		for (Map.Entry<String, List<String>> entry: clonedMap.entrySet()) {
			final List<String> list = entry.getValue(); 
			// Every value is non-null here, because fillStructure always stores an ArrayList for
			// each visited id.
			clonedMap.put(entry.getKey(), new ArrayList<String>(list));
		}
		return clonedMap;
	}
	
	/**
	 * Implementation of IWFGroupStructure interface to return a Map, which maps the id of the parent Group to a List of ids of their childs/subgroups.
	 * @return a new cloned structureMap, which is mutable.
	 */
	@Override
	public Map<String, List<String>> getStructure() {
		// Each call returns a fresh mutable copy, so changes made by one caller are never seen by
		// another.
		return cloneStructureMap(); // Clone structuremap, because the hole structureMap has to stay immutable between the calls.
	}
}

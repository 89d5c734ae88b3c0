package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collects the information of all indices.
 */
class IndexCollection {

    // the list of all indices
    private List<Index> m_allIndices;

    /**
     * Holds the same Index objects as the main list, reordered and tagged with a sort ID; it stays
     * null until the first index is added for sort.
     */
    private IndexCollection m_indexCollectionForSort;

    // TAGS
    private final static String NR_OF_FIELDS_IN_VIEW_TAG = "NR_OF_FIELDS_IN_VIEW";
    /**
     * A value of "0" in the comma-separated SORT and NR_OF_FIELDS_IN_VIEW lists means that
     * position has no index.
     */
    static final String ZERO = "0";
    private static final String SORT_TAG = "SORT";
    private static final String HEADER_TAG = "HEADER";
    private static final String FILE_NUMBER_OF_MAIN_TAB_TAG = "FILE_NUMBER_OF_MAIN_TAB";
    private static final String MAIN_TABLE_INDICES_TAG = "MAIN_TABLE_INDICES";

    // convenient XPath
    private static final String[] HEADER_FILE_NUMBER_OF_MAIN_TAB_MAIN_TABLE_INDICES_PATH 
        = { HEADER_TAG,FILE_NUMBER_OF_MAIN_TAB_TAG, MAIN_TABLE_INDICES_TAG };

    // member variables
    private final SessionInfo m_sessionInfo;

    /**
     * Constructor.
     */
    IndexCollection(SessionInfo a_sessionInfo) {
        // Used only for the sort sub-collection, which has no header to read and starts with an
        // empty index list.
        m_sessionInfo = a_sessionInfo;
    }

    /**
     * Constructor.
     * @param a_headerNode Node of the HEADER XML tag
     */
    IndexCollection(SessionInfo a_sessionInfo, Node a_headerNode) {
        // Order matters: indices must be read before the sort collection is built, and fields in
        // view are set only on indices already in the sort collection.
        m_sessionInfo = a_sessionInfo;
        //read indexes
        readAllIndexes(a_headerNode);
        //create IndexCollection for sort
        createIndexCollectionForSort(a_headerNode);
        //if we have indices already
        if(hasIndicesInSort()) {
            //read fields
            setFieldsInView(a_headerNode);
        }
    }

    /**
     * Reads all indexes from the XML file.
     */
    private void readAllIndexes(Node a_headerNode) {
        // get the "MAIN_TABLE_INDICES" node
        Node indicesNode = Util.matchPath(a_headerNode, HEADER_FILE_NUMBER_OF_MAIN_TAB_MAIN_TABLE_INDICES_PATH);
        // A missing MAIN_TABLE_INDICES node leaves m_allIndices null rather than empty, so callers
        // must check for null.
        if (indicesNode != null) {
            NodeList indices = indicesNode.getChildNodes();
            int indicesSize = indices.getLength();
            if (indicesSize > 0) {
                // Presized to the child node count, which also counts text nodes, so the capacity
                // can be more than the number of indices.
                m_allIndices = new ArrayList<Index>(indicesSize);
                for (int i = 0; i < indicesSize; i ++) {
                    // Skips whitespace and other non-element children.
                    if (indices.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        addIndex(new Index(indices.item(i), this.getSessionInfo().getSessDefReference()));
                    }
                }
            }
        }
    }

    /**
     * create indexCollection for Sort
    */
    private void createIndexCollectionForSort(Node a_headerNode) {
        //create IndexCollection for Sort
        List<String> sortOrder = StringUtil.split(Util.getDataValueOf((Element)a_headerNode, SORT_TAG), ',');
        // With no indices read, no sort collection is created and hasIndicesInSort() stays false.
        List<Index> allIndices = getAllIndices();
        if(allIndices != null) {
            //add all indices in sort order
            int size = sortOrder.size();
            // Position i in SORT refers to index ID i+1; its value becomes the sort ID. For
            // example, SORT "2,0,1" gives index 1 sort ID "2", skips index 2 and gives index 3
            // sort ID "1".
            for(int i = 0; i < size; i++) {
                String sortID = sortOrder.get(i);
                if(! ZERO.equals(sortID)) { //0 means no index
                    //IDs starting with 1
                    String indexID = Integer.toString(i+1);
                    // Positions beyond the last index, or with no matching ID, are silently
                    // ignored.
                    Index sortIndex = getIndexById(indexID);
                    if(sortIndex != null) {
                        addIndexForSort(sortID, sortIndex);
                    }
                } 
            }

            //if we don't have any index from the sort order, use all indices
            if(m_indexCollectionForSort == null) {
                // Fallback: each index is added with its own ID as sort ID, in read order.
                for(Iterator i = allIndices.iterator(); i.hasNext();) {
                    Index sortIndex = (Index)i.next();
                    addIndexForSort(sortIndex.getId(), sortIndex);
                }
            }
        }
    }

    /**
     * Sets the fields in view based on the NR_OF_FIELDS_IN_VIEW
     */
    private void setFieldsInView(Node a_headerNode) {
        //only dynamic sessions have "number of fields in view"
        if(getSessionInfo().isDynamic()) {
            // Position i again refers to index ID i+1, and the value is the count of leading
            // fields to mark as view fields; the value must parse as an int, or parseInt throws.
            List<String> fieldsInView = StringUtil.split(Util.getDataValueOf((Element)a_headerNode, NR_OF_FIELDS_IN_VIEW_TAG), ',');
            int size = fieldsInView.size();
            for(int i = 0; i < size; i++) {
                String currentFieldsInView = fieldsInView.get(i);
                if(! ZERO.equals(currentFieldsInView)) { //0 means no index
                    //IDs starting with 1
                    String indexID = Integer.toString(i+1);
                    // Only indices in the sort collection are looked at, so an index skipped by
                    // SORT gets no view fields.
                    Index index = getIndexById(m_indexCollectionForSort.getAllIndices(), indexID);
                    if(index != null) {
                        setFieldsInViewForIndex(index, Integer.parseInt(currentFieldsInView));
                    }
                }
            }
        }
    }

// get Methods
    private SessionInfo getSessionInfo() {
        return m_sessionInfo;
    }

    private List<Index> getAllIndices() {
        return m_allIndices;
    }
// Index related methods
    /**
     * Adds an index to the collection of all indexes.
     */
    private void addIndex(Index a_index) {
        if (m_allIndices == null) {
            m_allIndices = new ArrayList<Index>();
        }
        m_allIndices.add(a_index);
    }

    /**
     * Return true if there is an index with ID <code>a_id</code>.
     */
    public boolean hasIndexById(String a_id) {
        return getIndexById(a_id) != null;
    }

    /**
    * Returns the index with ID = <code>a_id</code>.
    *
    * If an index with ID <code>a_id</code> does not exist, this method
    * returns <code>null</code> instead.
    */
    public Index getIndexById(String a_id) {
        // The null check runs only while contracts are on; a null ID would otherwise fail in the
        // equals call below.
        Contract.require(!Contract.isOff()&&(a_id == null) ? "Index ID should not be null" : null);
        Index result = null;
        if(m_allIndices != null) {
            result = getIndexById(m_allIndices, a_id);
        }
        return result;
    }

    /**
     *
     * @param a_indexList
     * @param a_id
     * @return <code>Index</code> with ID <code>a_id</code>.
     * <code>null</code>, if no index with ID <code>a_id</code> is found in <code>a_indexList</code>.
     */
    private Index getIndexById(Collection<Index> a_indexList, String a_id) {
        // Linear search; with duplicate IDs the first match wins.
        for (Iterator i = a_indexList.iterator(); i.hasNext();) {
            Index index = (Index) i.next();
            if (a_id.equals(index.getId())) {
                return index;
            }
        }
        return null;
    }

    /**
     * Marks the first <code>a_fieldCount</code> fields of <code>a_index</code> as view fields.
     */
    private void setFieldsInViewForIndex(Index a_index, int a_fieldCount) {
        List<Index.IndexFieldInfo> indexFields = a_index.getFields();
        int size = indexFields.size();
        // The count is capped at the field list size, so a count larger than the field list is
        // harmless.
        for (int i = 0; (i < a_fieldCount && i < size); i++) {
            a_index.setAsIndexViewField(indexFields.get(i));
        }
    }

    /**
     * Returns <code>true</code> if <code>a_fieldName</code> is in the index with ID <code>a_indexID</code>.
     * Returns <code>false</code> if <code>a_fieldName</code> is not in the index with ID <code>a_indexID</code>.
     */
    final boolean isFieldInIndex(String a_indexID, String a_fieldName) {
        // Looks the ID up twice; a missing index gives false, not an exception.
        if (hasIndexById(a_indexID)) {
            return getIndexById(a_indexID).hasFieldByName(a_fieldName);
        } else {
            return false;
        }
    }

    /**
     * Add a_sortIndex to m_indexCollectionForSort
     */
    private void addIndexForSort(String a_sortId, Index a_sortIndex) {
        //if indexCollection for sort hasn't been initialized yet
        if(m_indexCollectionForSort == null) {
            m_indexCollectionForSort = new IndexCollection(m_sessionInfo);
        }
        // Changes the shared Index object, so the index in the main list carries the same sort ID.
        a_sortIndex.setSortId(a_sortId);
        m_indexCollectionForSort.addIndex(a_sortIndex);
    }

    /**
     * Return true if there is at least one index in sort order
     */
    final boolean hasIndicesInSort() {
        if(m_indexCollectionForSort != null) {
            List<Index> allSortedIndices = m_indexCollectionForSort.getAllIndices();
            return allSortedIndices != null && allSortedIndices.size() > 0;
        }

        return false;
    }
   /**
     * Returns indices in sort order
     */
    final Collection<Index> getIndicesInSort() {
        if(m_indexCollectionForSort != null) {
            List<Index> allIndices = m_indexCollectionForSort.getAllIndices();
            if(allIndices != null) {
                return allIndices;
            }
        }

        // Returns null rather than an empty collection when no index is in sort.
        return null;
    }

   /**
     * Returns the first index in sort order
     */
    final Index getFirstSortedIndex() {
        Index result = null;

        if(m_indexCollectionForSort != null) {
            List<Index> allIndicesInSort = m_indexCollectionForSort.getAllIndices();
            if(allIndicesInSort != null) {
                // Keyed by the numeric sort ID so "10" sorts after "2"; equal sort IDs overwrite,
                // leaving the last one.
                SortedMap<Integer, Index> sortedIndices = new TreeMap<Integer, Index>();
                for (Iterator i = allIndicesInSort.iterator(); i.hasNext();) {
                    Index index = (Index) i.next();
                    // getSortId() must parse as an integer, or NumberFormatException is thrown.
                    sortedIndices.put(new Integer(index.getSortId()), index);
                }

                // The sort list is never empty once created, so firstKey() does not throw here.
                result = sortedIndices.get(sortedIndices.firstKey());
            }
        }
        return result;
    }


} /* class IndexCollection */

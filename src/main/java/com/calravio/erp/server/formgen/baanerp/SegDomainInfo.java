package com.calravio.erp.server.formgen.baanerp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds all the information for one segment.
 *
 */
class SegDomainInfo {

    // Defines the alignment of a field.

    // CHECKSTYLE IGNORE CONSTANT FOR NEXT 3 LINES
    /** Undefined alignment. */
    public static final int AL_NONE = 1;
    /** Left alignment. */
    public static final int AL_LEFT = 2;
    /** Right alignment. */
    public static final int AL_RIGHT = 3;
    /** Center alignment. */
    public static final int AL_CENTER = 4;

    // Defines the upper/lower case of a field.
    // CHECKSTYLE IGNORE CONSTANT FOR NEXT 2 LINES
    /** No change in case. */
    public static final int CV_NONE = 1;
    /** Must be lowercase. */
    public static final int CV_LOWER = 2;
    /** Must be uppercase. */
    public static final int CV_UPPER = 3;


    private String m_segmentName;
    private String m_segmentId;
    private int m_startPos;
    private int m_length;

    /** Creates a SegDomainInfo object. */
    SegDomainInfo(Node a_segmentNode) {
        // The node must be an Element with numeric START_POS_OF_SEGMENT and LENGTH_OF_SEGMENT
        // values, or construction fails.
        this.readOneSegment(a_segmentNode);
    }

    /** Reads one segment. */
    private void readOneSegment(Node a_segmentNode) {
        m_segmentId = ((Element) a_segmentNode).getAttribute("ID");
        // The name comes from the ID, for example ID "2" gives ".segment.2"; a missing ID
        // attribute gives ".segment.".
        m_segmentName = ".segment." + m_segmentId;
        // parseInt throws NumberFormatException if the value is missing or not a number.
        m_startPos = Integer.parseInt(Util.getDataValueOf((Element) a_segmentNode, "START_POS_OF_SEGMENT"));
        m_length = Integer.parseInt(Util.getDataValueOf((Element) a_segmentNode, "LENGTH_OF_SEGMENT"));
    }

    /** Get Method to return the ID of the segment. */
    final String getId() {
        return m_segmentId;
    }

    /** Get Method to return the name of the segment. */
    final String getName() {
        return m_segmentName;
    }

    /** Get method to return the length of the segment. */
    final int getLength() {
        return m_length;
    }

    /** Get method to return the startposition of the segment. */
    final int getStartPosition() {
        return m_startPos;
    }
}

package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents the base class for objects. Contains gneral functions
 * for retrieving info about current representation of the form or radio etc.
 *
 */
public abstract class InfoObject {

    // debug ID
    private static int m_debugID = 0;

    /**
     * <code>true</code> if the DEBUG_ID attribute should be added for
     * all the elements.
     */
    private static boolean m_debugIsOn = false;

    /**
     * Must be set through setSessDefReference before any session or representation query, or those
     * queries fail.
     */
    private SessionDefinition m_sessionDefinition = null;

    /**
     * This method will set the reference to the {@link SessionDefinition} for
     * this InfoObject.
     *
     * @param a_sessDef the {@link SessionDefinition} that will be assigned to
     * the InfoObject
     */
    final void setSessDefReference(SessionDefinition a_sessDef) {
        // Null is rejected only while contracts are on; with contracts off a null is stored.
        Contract.require(!Contract.isOff() && (a_sessDef == null)
                ? "setSessDefReference got a null pointer instead of a SessionDefinitionReference" : null);

        m_sessionDefinition = a_sessDef;
    }

    /**
     * Return the current reference to the related SessionDefinition.
     */
    final SessionDefinition getSessDefReference() {
        // With contracts off a missing reference is returned as null, and the callers below then
        // throw NullPointerException.
        Contract.require(!Contract.isOff() && m_sessionDefinition == null
                ? "SessionDefinitionReference not set" : null);
        return m_sessionDefinition;
    }

    /**
     * Utility method to get the Session Type.
     */
    SessionType getSessionType() {
        return getSessDefReference().getSessionInfo().getSessionType();
    }

    /**
     * Utility method to determine if the current session is classified as a
     * "dynamic" session.
     */
    public final boolean isDynamic() {
        // Every query below reads from the session definition each time, so the answers follow the
        // current state rather than a cached copy.
        return getSessDefReference().sessionIsDynamic();
    }

    /**
     * Utility method to determine if the current session is static
     */
    public final boolean isStatic() {
        return !isDynamic();
    }

    /**
     * Utility method to determine if the current session is of type Corelli.
     */
    public final boolean isCorelli() {
        return getSessDefReference().getSessionInfo().isBackendCorelli();
    }

    /**
     * Utility method to determine if the current session is of type BaanIV.
     */
    public final boolean isBaanIV() {
        return getSessDefReference().getSessionInfo().isBackendBaanIV();
    }

    /**
     * Utility method to determine if the current session is of type Corelli or
     * BaanIV.
     */
    public final boolean isCorelliOrBaanIV() {
        return isCorelli() || isBaanIV();
    }

    /** Tests if the form is in overview representation. */
    final boolean inOverview() {
        // Compares by identity, so Representation values are expected to be shared constants.
        return (getSessDefReference().getCurrentRepresentation() == Representation.OVERVIEW);
    }

    /** Tests whether the session has rich view activated. */
    boolean hasRichView() {
        return getSessDefReference().hasRichView();
    }

    boolean hasRepeatingGroup() {
        return getSessDefReference().hasRepeatingGroup();
    }

    boolean hasDynamicIndexSwitching() {
        return getSessDefReference().getSessionInfo().hasDynamicIndexSwitching();
    }

    /** Tests if the form is in detail representation. */
    final boolean inDetail() {
        return (getSessDefReference().getCurrentRepresentation() == Representation.DETAIL);
    }

    /** Tests if the form is in zoom representation. */
    final boolean inZoom() {
        return (getSessDefReference().getCurrentRepresentation() == Representation.ZOOM);
    }

    /** Tests if the form is in satellite representation. */
    final boolean inSatellite() {
        return (getSessDefReference().getCurrentRepresentation() == Representation.SATELLITE);
    }

    /**
     * @return <code>true</code> if the DEBUG_ID attribute should be added for
     * all the elements.
     */
    private boolean debugIsOn() {
        // Static, so the setting and the counter apply to every InfoObject in the JVM.
        return m_debugIsOn;
    }

    /**
     * Set 'DEBUG_ID' attribute to an ascending ids for <code>a_node</code>.
     * @param a_node the DOM node for which the DEBUG_ID attribute should be
     * added
     */
    final void addDebugID(Node a_node) {
        // The ID counter is static and not synchronized, so IDs increase across all objects and
        // builds without being reset.
        if (a_node != null && debugIsOn()) {
            if (a_node instanceof Element) {
                ((Element) a_node).setAttribute("DEBUG_ID", String.valueOf(m_debugID++));
            }
        }
    }

    /**
     * Filters the <code>FieldInfo</code> objects in <code>a_setOfFieldInfos</code>
     * according to their matching on the current representation and their
     * <code>GroupInfo</code> matching.
     * @param a_setOfFieldInfos - a <code>List</code> of <code>FieldInfo</code>
     * objects
     * @return a <code>List</code> of <code>FieldInfo</code> objects without the
     * ones that should not be build. This includes <code>FieldInfo</code> objects
     * without matching on the current representation or
     * <code>GroupInfo</code> objects with no matching on the current representation
     * (including all nested Group objects).
     */
    protected final List<DynFieldInfo> filterFieldsWithCurrentRepresenation(Collection a_setOfFieldInfos) {
        List<DynFieldInfo> filteredSet = new ArrayList<DynFieldInfo>();
        // nothing to filter
        if (a_setOfFieldInfos != null) {
                // Every element must be a DynFieldInfo or the cast fails; an untyped Collection is
                // accepted.
                Iterator<DynFieldInfo> i = a_setOfFieldInfos.iterator();

                while (i.hasNext()) {
                DynFieldInfo fieldInfo = i.next();

                // only add objects that match current representation
                if (fieldInfo.matchesRepresentation()) {
                    // only add objects which group is matching
                    GroupInfo groupInfo = fieldInfo.getGroupInfo();

                    // A field is kept only if its own representation matches and so does its whole
                    // group chain; getGroupInfo() must not return null here.
                    if (groupInfo.matchesRepresentationRecursive()) {
                        filteredSet.add(fieldInfo);
                    }
                }
            }
        }
        return filteredSet;
    } /* filterFieldsWithCurrentRepresenation(List) */
    
    /**
     * @return <code>true</code> if fields of the first tab should be repeated in subsequent tabs; <code>false</code> otherwise.
     */
    protected boolean repeatViewFieldsOfFirstTab() {
        // Repeat first-tab view fields unless rich view is on, and always when dynamic index
        // switching is on.
        return !hasRichView() || this.hasDynamicIndexSwitching();
    }
}

package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Form;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The form being built: it owns the FOM Form, with one canvas per mode, and registers the data
 * sources of the form under its backend. There is one form at a time; createInstance starts the
 * next one and fixes whether its controls are placed by absolute (character) positions or
 * relative to each other.
 */
public final class WFForm
{
    /**
     * Replaced by each createInstance; the static positioning checks read it.
     */
    private static WFForm s_instance;

    private final Form m_form = new Form();
    private final boolean m_absolutePositioning;
    /**
     * Insertion-ordered without duplicates, so a data source added twice depends on the backend
     * once.
     */
    private final Set<WFDataSource> m_wfDataSources = new LinkedHashSet<WFDataSource>();
    private WFBackend m_wfBackend;

    private WFForm(boolean a_absolutePositioning)
    {
        m_absolutePositioning = a_absolutePositioning;
    }

    /**
     * Starts a new form, which becomes the instance the builder registers into.
     */
    public static WFForm createInstance(boolean a_absolutePositioning)
    {
        s_instance = new WFForm(a_absolutePositioning);
        return s_instance;
    }

    /**
     * @return the form being built, or null before the first createInstance
     */
    public static WFForm getInstance()
    {
        return s_instance;
    }

    /**
     * @return true once a form, and with it its positioning, has been started
     */
    public static boolean hasPositioning()
    {
        return s_instance != null;
    }

    public static boolean usesAbsolutePositioning()
    {
        // False before any form exists, so "no form" and "relative form" look alike here.
        return s_instance != null && s_instance.m_absolutePositioning;
    }

    public Form getForm()
    {
        return m_form;
    }

    /**
     * Creates the canvas of one mode ("add", "edit", "details") and adds its controls to the form.
     */
    public WFCanvas creaddWFCanvas(String a_title, String a_mode)
    {
        WFCanvas wfCanvas = new WFCanvas(null, a_title, a_mode);
        m_form.addControls(wfCanvas.getControls());
        return wfCanvas;
    }

    /**
     * Sets the backend whose storage the form's data sources depend on, those registered so far
     * included.
     */
    public void setWFBackend(WFBackend a_wfBackend)
    {
        m_wfBackend = a_wfBackend;
        // Makes the data sources registered so far dependent; later ones are handled in
        // addWFDataSource. With none registered, a null backend is stored without error.
        for (WFDataSource wfDataSource : m_wfDataSources)
        {
            a_wfBackend.getBackendStorage().addDependent(wfDataSource.getPropertyView());
        }
    }

    /**
     * Registers a data source once; it then depends on the backend's storage, if there is one.
     */
    public void addWFDataSource(WFDataSource a_wfDataSource)
    {
        // add is false for a source already registered, so it is not made dependent twice.
        if (m_wfDataSources.add(a_wfDataSource) && m_wfBackend != null)
        {
            m_wfBackend.getBackendStorage().addDependent(a_wfDataSource.getPropertyView());
        }
    }
}

/*
 * Declares factory calls for leaf controls: lines, labels, buttons, dashboard buttons and edits.
 * Position, size and data source are passed in at creation, and an optional WFDataSource binds the
 * control to its data.
 */
package com.calravio.webtop.server.webtopform;

public interface IWFControlFactory
{
    WFLine creaddWFLine(String text, WFSize size, WFPosition position, boolean vertical);
    WFLabel creaddWFLabel(String text, WFSize size, WFPosition position);
    WFLabel creaddWFLabel(String text);

    WFButton creaddWFButton(String[] labels, String actionId);

    WFDashboardButton creaddWFDashboardButton(String[] labels, String actionId);


    /**
     * Takes no position and so suits relatively laid-out forms, while the overload below also
     * takes a WFPosition.
     */
    WFEdit creaddWFEdit(WFEdit.Type a_type, WFSize a_size, int a_maxLength, WFDataSource a_wfDataSource);

    WFDashboardButton creaddWFDashboardButton(String[] labels, String actionId, WFDataSource a_property);

    WFEdit creaddWFEdit(WFEdit.Type a_type, WFPosition a_position, WFSize a_size, int a_maxLength, WFDataSource a_wfDataSource);

    String getId();
}

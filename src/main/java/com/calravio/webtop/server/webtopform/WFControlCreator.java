/*
 * Creates edits, labels, lines, buttons and dashboard buttons on behalf of a delegating form
 * element, placing each new control in that element's container. Every public creadd method
 * follows the same path. It first asks getColumns which columns to expose, using the delegator's
 * state. It then builds the control in m_delegator.getContainer(), with or without a position, and
 * applies label, size or other settings. Finally it calls exposeColumns on the new control's
 * ControlOrGroup. Columns are computed before the new control is constructed, so the delegator's
 * hasNextInContainer check sees the container before the new control is created.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.type.GroupAlignment;

/**
 * This class provides a mechanism for controls to create other controls.
 * Controls must instantiate an instance of this so that they can get
 * control creation delegation. In other words, this class works for
 * any WFVisibleControl-derived class.
 * 
 *
 */
class WFControlCreator
{
  /**
   * The element whose container receives every created control and whose type and position decide
   * the exposed columns; it is fixed for the life of this creator.
   */
  private final WFBasicFormElement m_delegator;





  WFControlCreator(WFBasicFormElement a_delegator)
  {
    m_delegator = a_delegator; 
  }





  WFEdit creaddWFEdit(final WFEdit.Type an_editType,
                      final WFSize      a_size, 
                      final int         a_maxLength,
                      final WFDataSource  a_dataSource)
  {
    // Passes a null position, which newWFEdit turns into the unpositioned WFEdit constructor.
    return creaddWFEdit(an_editType, null, a_size, a_maxLength, a_dataSource);
  }





  WFEdit creaddWFEdit(           final WFEdit.Type an_editType, 
                                 final WFPosition  a_position,
                                 final WFSize      a_size, 
                                 final int         a_maxLength,
                                 final WFDataSource  a_dataSource)
  {
    ControlOrGroup.Columns columns     = getColumns();
    final WFEdit           wfEdit      = newWFEdit(an_editType, a_position, a_size, a_maxLength, a_dataSource);
    final ControlOrGroup   controlOrGroup = wfEdit.getControlOrGroup();
    
    controlOrGroup.exposeColumns(columns);
    
    return wfEdit;
  }





  private WFEdit newWFEdit(           final WFEdit.Type an_editType, 
                                      final WFPosition  a_position,
                                      final WFSize      a_size, 
                                      final int         a_maxLength,
                                      final WFDataSource  a_dataSource)
  {
    final WFEdit wfEdit;
    
    // A null position must not reach the positioned constructor, since that one calls
    // a_wfPosition.getPosition() and would throw a NullPointerException.
    if (a_position == null)
      wfEdit = new WFEdit(m_delegator.getContainer(), an_editType, a_size, a_maxLength, a_dataSource);
    else
      wfEdit = new WFEdit(m_delegator.getContainer(), an_editType, a_position, a_size, a_maxLength, a_dataSource);
    
    return wfEdit;
  }





  WFLabel creaddWFLabel(String a_label)
  {
    // The default width is the label's character count, for example "Name" gives new WFSize(4); a
    // null label throws from length() before anything is created.
    return creaddWFLabel(a_label, new WFSize(a_label.length()), null);
  }





  WFLabel creaddWFLabel(String a_label, WFSize a_size, WFPosition a_position)
  {
    ControlOrGroup.Columns columns        = getColumns();
    final WFLabel          wfLabel        = newWFLabel(a_position);
    final ControlOrGroup   controlOrGroup = wfLabel.getControlOrGroup();
    
    wfLabel.setLabel(a_label);
    wfLabel.setSize(a_size);
    controlOrGroup.exposeColumns(columns);
    
    return wfLabel;
  }





  private WFLabel newWFLabel(WFPosition a_position)
  {
    final WFLabel wfLabel;
    
    // Same position rule as for edits: non-null uses the positioned constructor, null the plain
    // one.
    if (a_position != null)
      wfLabel = new WFLabel(m_delegator.getContainer(), a_position);
    else
      wfLabel = new WFLabel(m_delegator.getContainer());
    
    return wfLabel;
  }





  WFLine creaddWFLine(String a_label, WFSize a_size, WFPosition a_position, boolean isVertical)
  {
    ControlOrGroup.Columns columns        = getColumns();
    final WFLine           wfLine         = newWFLine(a_position);
    final ControlOrGroup   controlOrGroup = wfLine.getControlOrGroup();
    
    wfLine.setLabel(a_label);
    wfLine.setSize(a_size);
    controlOrGroup.exposeColumns(columns);
    // Orientation is the last setting applied, after columns are exposed.
    wfLine.setVertical( isVertical );
    
    return wfLine;
  }





  private WFLine newWFLine(WFPosition a_position)
  {
    final WFLine wfLine;
    
    if (a_position != null)
      wfLine = new WFLine(m_delegator.getContainer(), a_position);
    else
      wfLine = new WFLine(m_delegator.getContainer());
    
    return wfLine;
  }





  WFButton creaddWFButton(final String[] a_labelSet, final String a_action)
  {
    WFButton                   wfButton        = null;
    IControlOrGroupContainer container       = m_delegator.getContainer();
    ControlOrGroup             controlOrGroup = null;
    
    // Buttons set FIRST group alignment on the shared container, which also holds the delegator,
    // before columns are read and the button is built.
    container.setGroupAlignment(GroupAlignment.FIRST);
    
    ControlOrGroup.Columns     columns        = getColumns();
    
    wfButton = new WFButton(container, a_labelSet, a_action);
    // Binds the button to the delegator's ControlOrGroup; dashboard buttons below skip both this
    // binding and the alignment change.
    wfButton.setBindObject(m_delegator.getControlOrGroup());
    
    controlOrGroup = wfButton.getControlOrGroup();
    controlOrGroup.exposeColumns(columns);
    
    return wfButton;
  }





  WFDashboardButton creaddWFDashBoardButton(final String[] a_labelSet, 
                                            final String a_action,
                                            final WFDataSource a_dataSource)
  {
    WFDashboardButton          wfDashboardButton = null;
    IControlOrGroupContainer container          = m_delegator.getContainer();
    ControlOrGroup             controlOrGroup   = null;
    ControlOrGroup.Columns     columns          = getColumns();
    
    wfDashboardButton = new WFDashboardButton(container, a_labelSet, a_action, a_dataSource);
    
    controlOrGroup = wfDashboardButton.getControlOrGroup();
    controlOrGroup.exposeColumns(columns);
    
    return wfDashboardButton;
  }





  private ControlOrGroup.Columns getColumns()
  {
    // Defaults to ALL. It switches to CFB only when all three hold: the delegator is a
    // WFVisibleControl, its childFieldBehind() is true, and it is the last entry in its container.
    // If another entry follows the delegator, ALL is kept.
    ControlOrGroup.Columns columns = ControlOrGroup.Columns.ALL;
    
    if (    m_delegator instanceof WFVisibleControl
         && ((WFVisibleControl)m_delegator).childFieldBehind()
         && !m_delegator.getControlOrGroup().hasNextInContainer()
       )
      columns = ControlOrGroup.Columns.CFB;
    
    return columns;
  }
}

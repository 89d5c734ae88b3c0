/*
 * Dashboard command that refers to a data source and has a kind. accept is the visitor hook: it
 * calls visitDashboardButton, so a visitor handles this button apart from other commands. toXML
 * writes the kind on top of the command's element.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.EnumeratedType;

import org.jdom.Element;

/**
 * A button of a dashboard that shows a chart, a document or a report of its data source.
 */
public class DashboardButton extends BaseCommand implements IDataSourceRef
{
	/**
	 * The kind of dashboard button.
	 */
	public static class Type extends EnumeratedType
	{
		/**
		 * Kinds are compared by identity, like ControlType's constants.
		 */
		public static final Type CHART = new Type("chart");
		public static final Type DOCUMENT = new Type("document");
		public static final Type REPORT = new Type("report");

		public static final EnumeratedType.Info info = new EnumeratedType.Info(Type.class);

		private Type(String a_constantName)
		{
			super(a_constantName);
		}
	}

	/**
	 * Null until setType; the TYPE attribute is then left out.
	 */
	private Type m_type;
	private DataSource m_dataSource;

	public DashboardButton(String[] a_labels, String a_actionID)
	{
		super(a_actionID, true);
		setLabels(a_labels);
	}

	public void accept(IButtonVisitor a_visitor)
	{
		a_visitor.visitDashboardButton(this);
	}

	public void setType(Type a_type)
	{
		m_type = a_type;
	}

	public DataSource getDataSource()
	{
		return m_dataSource;
	}

	public void setDataSource(DataSource a_dataSource)
	{
		m_dataSource = a_dataSource;
	}

	Element toXML()
	{
		final Element element = super.toXML();
		if (m_type != null)
		{
			// The kind's string form becomes the TYPE attribute, e.g. TYPE="chart".
			element.setAttribute("TYPE", m_type.toString());
		}
		return element;
	}
}

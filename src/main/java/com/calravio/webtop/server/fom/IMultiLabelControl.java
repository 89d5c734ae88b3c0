package com.calravio.webtop.server.fom;

/**
 * A control with several labels, the first of which is its label.
 */
public interface IMultiLabelControl
{
	String[] getLabels();

	/**
	 * DashboardButton calls this from its constructor with its a_labels.
	 */
	void setLabels(String[] a_labels);

	void resetLabels();
}

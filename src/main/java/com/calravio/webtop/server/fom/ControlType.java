/*
 * Fixed set of widget kinds for an edit, each constant carrying its name. Edit.setControlType
 * turns a name into its constant through info.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.EnumeratedType;

/**
 * The widget an edit is shown as; the names are those of the builder's edit types.
 */
public class ControlType extends EnumeratedType
{
	public static final ControlType EDITBOX = new ControlType("editbox");
	public static final ControlType TEXTAREA = new ControlType("textarea");
	public static final ControlType DATEBOX = new ControlType("datebox");
	public static final ControlType TIMEBOX = new ControlType("timebox");
	public static final ControlType LISTBOX = new ControlType("listbox");
	public static final ControlType LISTBOX_STRING = new ControlType("listbox_string");
	public static final ControlType CHECKBOX = new ControlType("checkbox");
	public static final ControlType LABEL_ONLY = new ControlType("label_only");
	public static final ControlType RADIOBUTTON = new ControlType("radiobutton");
	public static final ControlType COMBOBOX = new ControlType("combobox");
	public static final ControlType PICTURE = new ControlType("picture");

	/**
	 * Edit.setControlType looks up a name such as "combobox" through this info and casts the
	 * result to ControlType.
	 */
	public static final EnumeratedType.Info info = new EnumeratedType.Info(ControlType.class);

	/**
	 * Private, so the eleven constants above are the only instances code outside this class can
	 * use.
	 */
	private ControlType(String a_constantName)
	{
		super(a_constantName);
	}
}

/*
 * Prints a FormPage to a PrintWriter and may throw WidgetException.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.compiler.widget.FormPage;
import com.calravio.webtop.server.fom.compiler.widget.WidgetException;

import java.io.PrintWriter;

public interface IFormWriter
{
	public void printForm(FormPage a_page, PrintWriter pw) throws WidgetException;
}

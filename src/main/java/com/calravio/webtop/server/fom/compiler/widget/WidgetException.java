package com.calravio.webtop.server.fom.compiler.widget;

/**
 * Raised when a page cannot be built or written.
 */
public class WidgetException extends Exception
{
	/**
	 * Fixed serial version for a class that adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;
}

package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A widget or command that handles a command: a button, a menu command or a grid.
 */
public interface ICommandHandler
{
	/**
	 * Command forwards this to its CommandHandler.
	 */
	String getActionID();
}

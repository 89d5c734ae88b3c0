package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A node of a menu: a command or a separator.
 */
public abstract class CommandTree
{
	public CommandTree()
	{
	}

	/**
	 * Each subclass calls the visitor method for its own type.
	 */
	public abstract void accept(ICommandTreeVisitor a_visitor);
}

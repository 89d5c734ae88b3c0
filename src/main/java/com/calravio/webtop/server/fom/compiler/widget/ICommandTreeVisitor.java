package com.calravio.webtop.server.fom.compiler.widget;

/**
 * Visits the nodes of a menu.
 */
public interface ICommandTreeVisitor
{
	/**
	 * There is one method per node type, so a new CommandTree subclass needs its own method here.
	 */
	void visitCommand(Command a_command);

	void visitCommandSeparator(CommandSeparator a_separator);
}

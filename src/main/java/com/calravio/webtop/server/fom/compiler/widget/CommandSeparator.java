package com.calravio.webtop.server.fom.compiler.widget;

/**
 * Class          :	CommandSeparator
 * 
 * Description    : This class represents a separator of commands.
 */
public class CommandSeparator extends CommandTree
{
	/**
	 * Constructor
	 */
	public CommandSeparator()
	{
		super();
	}

	/**
	 * Double dispatch lets visitors handle separators apart from other command tree nodes.
	 */
	public void accept(ICommandTreeVisitor a_visitor) 
	{
		a_visitor.visitCommandSeparator(this);
	}
}

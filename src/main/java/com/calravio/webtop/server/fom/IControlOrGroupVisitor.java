package com.calravio.webtop.server.fom;

/**
 * Visits the groups and buttons of the form object model.
 */
public interface IControlOrGroupVisitor
{
	/**
	 * MultiGroup inherits Group.accept, so it is visited here as a Group.
	 */
	void visitGroup(Group a_group);

	void visitCommandGroup(CommandGroup a_commandGroup);

	void visitButton(Button a_button);
}

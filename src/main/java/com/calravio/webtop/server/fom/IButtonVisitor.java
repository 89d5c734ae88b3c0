package com.calravio.webtop.server.fom;

/**
 * Visits the commands of the form object model, each by its own kind.
 */
public interface IButtonVisitor
{
	/**
	 * Each command's accept calls exactly one of these; DashboardButton, for example, calls
	 * visitDashboardButton.
	 */
	void visitButton(Button a_button);

	void visitMenuCommand(MenuCommand a_menuCommand);

	void visitDashboardButton(DashboardButton a_dashboardButton);
}

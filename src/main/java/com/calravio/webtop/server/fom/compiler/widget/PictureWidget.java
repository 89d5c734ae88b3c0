package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A picture held in a field of the data source.
 */
public class PictureWidget extends SimpleDataWidget
{
	/**
	 * Double dispatch: the visitor receives this object as a picture.
	 */
	public void acceptEditCompiler(IDataWidgetVisitor a_visitor)
	{
		a_visitor.visitPicture(this);
	}
}

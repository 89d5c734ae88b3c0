package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A static text on a page.
 */
public class LabelWidget extends BaseWidget
{
}

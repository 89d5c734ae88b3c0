package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A line drawn on a page.
 */
public class LineWidget extends BaseWidget
{
}

package com.calravio.webtop.server.fom.compiler.widget;

/**
 * The root of a compiled page, as handed to the form builder and the form writer.
 */
public class FormPage
{
}

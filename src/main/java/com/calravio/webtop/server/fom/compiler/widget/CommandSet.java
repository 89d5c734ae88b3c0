package com.calravio.webtop.server.fom.compiler.widget;

/**
 * The commands of a command area or a command group, as handed to the form builder.
 */
public class CommandSet
{
}

package com.calravio.webtop.server.util;

/**
 * The request or command a page is built for, handed to the form builder by its caller.
 */
public interface ICommand
{
}

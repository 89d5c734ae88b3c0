package com.calravio.webtop.server.fom;

/**
 * A group laid out as one leaf, such as a grid whose edits are its columns.
 */
public class MultiGroup extends Group
{
}

/*
 * Gives access to an IFormBuilder and a close operation.
 */
package com.calravio.webtop.server.fom.compiler;

public interface IFormBuilderTarget {
    public IFormBuilder getBuilder();

    public void close();
}

/*
 * Declares one method, build, which takes no arguments and returns a String.
 */
package com.calravio.webtop.server.fd.pipeline.document;

public interface IClassNameBuilder
{

    String build();

}

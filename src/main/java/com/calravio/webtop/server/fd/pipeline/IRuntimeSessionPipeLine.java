/*
 * Declares two operations over session properties: a check whether their output is up to date, and
 * a conversion.
 */
package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;

public interface IRuntimeSessionPipeLine
{
    boolean isUpToDate(ISessionProperties formProperties);

    void convert(ISessionProperties formProperties);
}

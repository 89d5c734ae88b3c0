/*
 * Contract for form elements that expose an id and can be assigned to a group by group id.
 */
package com.calravio.webtop.server.webtopform;

public interface IWFControl
{
    String getId();
    void setGroupId(String a_groupId);
}

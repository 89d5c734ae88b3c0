/*
 * Supplies a group layout as a map from keys to lists of ids, plus the full id array.
 */
package com.calravio.webtop.server.webtopform;

import java.util.List;
import java.util.Map;

public interface IWFGroupStructure
{
    /**
     * WFCanvas.setGroupStructure passes this map straight to its Controls object.
     */
    Map<String, List<String>> getStructure();
    String[] getIds();
}

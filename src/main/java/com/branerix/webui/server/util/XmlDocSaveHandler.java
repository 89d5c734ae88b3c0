/*
 * Chooses the transformer output properties that XmlDoc.save applies instead of its defaults.
 */
package com.branerix.webui.server.util;

import javax.xml.transform.Transformer;

public interface XmlDocSaveHandler {

    void setOutputProperties(Transformer transformer);
}

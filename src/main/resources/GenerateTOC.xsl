<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the table of contents of a help language folder (toc/backendTOC.xml: PACKAGE elements
     with their TOPIC FILE TITLE elements) into its navigation menu ohmenu.xml: a MENU with a NODE
     per package, holding a NODE TITLE HREF per topic. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/BACKENDTOC">
    <MENU VERSION="{@VERSION}" LANGUAGE="{@LANGUAGE}">
      <xsl:for-each select="PACKAGE">
        <NODE TITLE="{@DESCRIPTION}">
          <xsl:for-each select="TOPIC">
            <NODE TITLE="{@TITLE}" HREF="{@FILE}"/>
          </xsl:for-each>
        </NODE>
      </xsl:for-each>
    </MENU>
  </xsl:template>
</xsl:stylesheet>

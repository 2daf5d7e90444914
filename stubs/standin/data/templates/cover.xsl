<?xml version="1.0" encoding="UTF-8"?>
<!-- Cover template: the HTML overlay of the cover screen, which starts the page's looping video
     (its path from getPathVideo()). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>
	<xsl:template match="/page">
		<html>
			<head>
				<meta name="viewport" content="width=device-width, initial-scale=1"/>
				<title><xsl:value-of select="title"/></title>
				<link rel="stylesheet" href="themes/style.css"/>
				<script>function getPathVideo() { return '<xsl:value-of select="video/@src"/>'; }</script>
			</head>
			<body style="background: transparent">
				<xsl:if test="video">
					<xsl:attribute name="onload">location.href = 'platformde://video/loop'</xsl:attribute>
				</xsl:if>
				<h1 class="cover"><xsl:value-of select="title"/></h1>
				<xsl:if test="image">
					<img src="{image/@src}" alt="{title}"/>
				</xsl:if>
				<xsl:for-each select="paragraph">
					<p><xsl:value-of select="."/></p>
				</xsl:for-each>
				<xsl:for-each select="link">
					<p><a href="{@href}"><xsl:value-of select="."/></a></p>
				</xsl:for-each>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>

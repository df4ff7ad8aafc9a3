<?xml version="1.0" encoding="UTF-8"?>
<!-- validation/validationResult to one errorLine per validationItem, with the entity in error. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/validation">
		<errorDetails>
			<xsl:for-each select="validationResult/validationItem">
				<errorLine ErrorCode="{code}" ErrorDescription="{message}">
					<errorItems EntityType="{entityType}" EntityID="{entityId}"/>
				</errorLine>
			</xsl:for-each>
		</errorDetails>
	</xsl:template>
</xsl:stylesheet>

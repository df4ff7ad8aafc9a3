<?xml version="1.0" encoding="UTF-8"?>
<!-- customerOrder to the validation request of the rules service. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/customerOrder">
		<IBMOMValidationRequest>
			<inVReq>
				<inVReq>
					<xsl:copy-of select="."/>
				</inVReq>
			</inVReq>
		</IBMOMValidationRequest>
	</xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!-- MergedDoc (customerOrder and productSpecifications) to the decomposition request. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/MergedDoc">
		<IBMOMDecompositionRequest>
			<dcReq>
				<dcReq>
					<xsl:copy-of select="customerOrder"/>
					<xsl:copy-of select="productSpecifications"/>
				</dcReq>
			</dcReq>
		</IBMOMDecompositionRequest>
	</xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!-- OrderLines (one root line and its child lines) to a productOrderItem of the decomposition
	request: the root line's offer and product specification, a componentProduct per child line. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/OrderLines">
		<productOrderItems>
			<xsl:for-each select="OrderLine[@PrimeLineNo = Extn/@ExtnParentLineSeqNo][1]">
				<productOrderItem>
					<xsl:call-template name="product"/>
					<quantity><xsl:value-of select="@OrderedQty"/></quantity>
					<xsl:for-each select="../OrderLine[not(@PrimeLineNo = Extn/@ExtnParentLineSeqNo)]">
						<componentProduct>
							<xsl:call-template name="product"/>
						</componentProduct>
					</xsl:for-each>
				</productOrderItem>
			</xsl:for-each>
		</productOrderItems>
	</xsl:template>
	<xsl:template name="product">
		<id><xsl:value-of select="@CustomerPONo"/></id>
		<lineNo><xsl:value-of select="@PrimeLineNo"/></lineNo>
		<productOfferingId><xsl:value-of select="Item/@ItemID"/></productOfferingId>
		<productSpecificationRefId>
			<xsl:value-of select="ItemDetails/ItemAliasList/ItemAlias[@AliasName='ProductSpec']/@AliasValue"/>
		</productSpecificationRefId>
	</xsl:template>
</xsl:stylesheet>

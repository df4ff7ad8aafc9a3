<?xml version="1.0" encoding="UTF-8"?>
<!-- Nested Order (OrderLines/OrderLine/ChildOrderLines) to the customerOrder of the rules service. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/Order">
		<customerOrder>
			<customerOrderId><xsl:value-of select="@OrderNo"/></customerOrderId>
			<enterpriseCode><xsl:value-of select="@EnterpriseCode"/></enterpriseCode>
			<xsl:apply-templates select="OrderLines/OrderLine"/>
		</customerOrder>
	</xsl:template>
	<xsl:template match="OrderLine">
		<orderLine>
			<id><xsl:value-of select="@CustomerPONo"/></id>
			<lineNo><xsl:value-of select="@PrimeLineNo"/></lineNo>
			<itemId><xsl:value-of select="Item/@ItemID"/></itemId>
			<quantity><xsl:value-of select="@OrderedQty"/></quantity>
			<productSpecificationRefId>
				<xsl:value-of select="ItemDetails/ItemAliasList/ItemAlias[@AliasName='ProductSpec']/@AliasValue"/>
			</productSpecificationRefId>
			<xsl:apply-templates select="ChildOrderLines/OrderLine"/>
		</orderLine>
	</xsl:template>
</xsl:stylesheet>

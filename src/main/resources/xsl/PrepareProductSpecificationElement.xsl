<?xml version="1.0" encoding="UTF-8"?>
<!-- RussianDollItemHierarchy of a product spec item to its productSpecifications: a
	serviceSpecification per ServiceSpec alias below it, a resourceSpecification per
	ResourceServiceSpec alias below that. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/RussianDollItemHierarchy">
		<productSpecificationsList>
			<xsl:for-each select="Item[1]">
				<productSpecifications>
					<id><xsl:value-of select="@ItemID"/></id>
					<name><xsl:value-of select="PrimaryInformation/@Description"/></name>
					<xsl:for-each select=".//Item[ItemAliasList/ItemAlias/@AliasName='ServiceSpec']">
						<serviceSpecification>
							<id><xsl:value-of select="ItemAliasList/ItemAlias[@AliasName='ServiceSpec']/@AliasValue"/></id>
							<xsl:for-each select=".//Item[ItemAliasList/ItemAlias/@AliasName='ResourceServiceSpec']">
								<resourceSpecification>
									<id><xsl:value-of select="ItemAliasList/ItemAlias[@AliasName='ResourceServiceSpec']/@AliasValue"/></id>
								</resourceSpecification>
							</xsl:for-each>
						</serviceSpecification>
					</xsl:for-each>
				</productSpecifications>
			</xsl:for-each>
		</productSpecificationsList>
	</xsl:template>
</xsl:stylesheet>

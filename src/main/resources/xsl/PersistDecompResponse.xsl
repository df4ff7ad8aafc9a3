<?xml version="1.0" encoding="UTF-8"?>
<!-- Decomposition answer to a MultiApi that creates one order per product, service and resource
	order: OrderNo <customer order no>.<id>, with a PARENT link to the order above it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:variable name="root" select="/IBMOMDecompositionResponse"/>
	<xsl:variable name="custNo" select="$root/dcResp/dcResp/decomposition/customerOrderId"/>
	<xsl:template match="/">
		<MultiApi>
			<xsl:for-each select="$root/dcResp/dcResp/decomposition/productOrder">
				<xsl:call-template name="order">
					<xsl:with-param name="type" select="'ProductOrder'"/>
					<xsl:with-param name="parentNo" select="$custNo"/>
					<xsl:with-param name="parentType" select="'CustomerOrder'"/>
				</xsl:call-template>
				<xsl:for-each select="serviceOrder">
					<xsl:call-template name="order">
						<xsl:with-param name="type" select="'ServiceOrder'"/>
						<xsl:with-param name="parentNo" select="concat($custNo, '.', ../id)"/>
						<xsl:with-param name="parentType" select="'ProductOrder'"/>
					</xsl:call-template>
					<xsl:for-each select="resourceOrder">
						<xsl:call-template name="order">
							<xsl:with-param name="type" select="'ResourceOrder'"/>
							<xsl:with-param name="parentNo" select="concat($custNo, '.', ../id)"/>
							<xsl:with-param name="parentType" select="'ServiceOrder'"/>
						</xsl:call-template>
					</xsl:for-each>
				</xsl:for-each>
			</xsl:for-each>
		</MultiApi>
	</xsl:template>
	<xsl:template name="order">
		<xsl:param name="type"/>
		<xsl:param name="parentNo"/>
		<xsl:param name="parentType"/>
		<API Name="createOrder">
			<Input>
				<Order OrderNo="{concat($custNo, '.', id)}" EnterpriseCode="{$root/@EnterpriseCode}" DocumentType="0001"
					OrderType="{$type}" BillToID="{$root/@BillToID}">
					<Extn ExtnCustomerOrderNo="{$custNo}">
						<EXTNOrderHeaderLinksList>
							<EXTNOrderHeaderLinks LinkageType="PARENT" LinkedOrderNo="{$parentNo}" LinkedOrderType="{$parentType}"/>
						</EXTNOrderHeaderLinksList>
					</Extn>
					<OrderLines>
						<OrderLine PrimeLineNo="1" SubLineNo="1" OrderedQty="1" CustomerPONo="{id}">
							<Item ItemID="{catalogId}"/>
						</OrderLine>
					</OrderLines>
				</Order>
			</Input>
		</API>
	</xsl:template>
</xsl:stylesheet>

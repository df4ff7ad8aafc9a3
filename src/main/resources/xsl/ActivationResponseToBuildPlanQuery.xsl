<?xml version="1.0" encoding="UTF-8"?>
<!-- getOrderList input for the BuildPlan order of the activated job's customer order. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/Order">
		<Order OrderType="BuildPlan" EnterpriseCode="{@EnterpriseCode}">
			<Extn ExtnCustomerOrderNo="{Extn/@ExtnCustomerOrderNo}"/>
		</Order>
	</xsl:template>
</xsl:stylesheet>

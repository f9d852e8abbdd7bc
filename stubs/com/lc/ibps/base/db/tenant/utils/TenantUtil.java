/*
 * Stand-in for the platform's tenant utilities: which data-source provider serves tenants (the
 * setting "tenant.provider", default "schema") and the alias of a tenant's data source under it.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

import org.apache.commons.lang3.StringUtils;

public class TenantUtil {

	public static String getProviderId() {
		return AppUtil.getProperty("tenant.provider", "schema");
	}

	public static class TenantSchemaUtil {

		/** The alias "provider_tenant" of the tenant's data source; null without a tenant (the default data source). */
		public static String getRealDsAlias(String tenantId, String providerId) {
			if (StringUtils.isBlank(tenantId)) {
				return null;
			}
			return providerId + "_" + tenantId.trim();
		}
	}
}

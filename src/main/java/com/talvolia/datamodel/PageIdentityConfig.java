package com.talvolia.datamodel;

/**
 * The answer to GET v1/me/identity-field-config: the extra identity fields, in display order.
 */
public class PageIdentityConfig extends PageResult<IdentityConfig>
{
}

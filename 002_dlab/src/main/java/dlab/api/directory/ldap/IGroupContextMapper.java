package dlab.api.directory.ldap;

import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;

/**
 * LDAP group context mapper mapping between LDAP group and Spring Beans DirContextAdapter - interface.
 */
public interface IGroupContextMapper extends ContextMapper {
	/**
	 * Default 'CN' (common name) search pattern.
	 */
	public static final String CN_PATTERN = "{cn}";

	/**
	 * Default common name attribute.
	 */
	public static final String DEFAULT_COMMONNAME_ATTRIBUTE = "cn";

	/**
	 * Default object classes to be used for group binding.
	 */
	public static final String[] DEFAULT_GROUP_BIND_OBJECTCLASSES = new String[] {"top", "groupOfUniqueNames"};

	/**
	 * Default group binding pattern.
	 */
	public static final String DEFAULT_GROUP_BIND_PATTERN = CN_PATTERN+",ou=groups";

	/**
	 * Default object classes to be used for group search.
	 */
	public static final String[] DEFAULT_GROUP_SEARCH_OBJECTCLASSES = new String[] {"top", "groupOfUniqueNames"};

	/**
	 * Default member attribute.
	 */
	public static final String DEFAULT_MEMBER_ATTRIBUTE = "uniqueMember";

	/**
	 * Build the bind context for binding a new group.
	 * @param context the directory context operations object.
	 * @param group the new group bean.
	 */
	public void bindMapping(DirContextAdapter context, ILdapGroup group);

	/**
	 * Creates a group relative distinguished name - DN (rdn) from the specified {@link ILdapGroup group}. The DN name will be built from the {@link #getBindPattern() bindPattern}
	 * property.
	 * @param group the group.
	 * @return the RDN, or <code>null</code> if 'group' is <code>null</code>.
	 */
	public String createBindRdn(ILdapGroup group);

	/**
	 * Gets the group object classes to be used for binding a new group.
	 * @return the object classes.
	 */
	public String[] getBindObjectClasses();

	/**
	 * Gets the DN bind pattern. Bind pattern is used together with object classes to build the DN for a new group. Default group bind pattern is {@link
	 * #DEFAULT_GROUP_BIND_PATTERN}.
	 * @return the bind pattern as compound DN prefix with one more search patterns in the form: {attribute}<br>
	 *         Example: {cn},ou=groups
	 */
	public String getBindPattern();

	/**
	 * Gets the common name attribute. Default attribute is {@link IGroupContextMapper#DEFAULT_COMMONNAME_ATTRIBUTE cn}.
	 * @return the common name.
	 */
	public String getCommonNameAttribute();

	/**
	 * Gets the member attribute. Default attribute is {@link IGroupContextMapper#DEFAULT_MEMBER_ATTRIBUTE uniqueMember}.
	 * @return the member attribute.
	 */
	public String getMemberAttribute();

	/**
	 * Gets the group object classes to be used for group search.
	 * @return the object classes.
	 * @see #setSearchObjectClasses(String[])
	 */
	public String[] getSearchObjectClasses();

	/**
	 * Returns the group instantiator. Default instantiator is {@link dlab.directory.ldap.GroupInstantiator GroupInstantiator}.
	 * @return the group instantiator (<em>never</em> returns <code>null</code>).
	 */
	public IGroupInstantiator getGroupInstantiator();

	/**
	 * Returns the group by instantiating a new instance.
	 * @return the new group instance.
	 * @see #getGroupInstantiator()
	 */
	public ILdapGroup instantiateGroup();

	/**
	 * Sets the group object classes to be used for binding a new group. Default group bind object classes are {@link #DEFAULT_GROUP_BIND_OBJECTCLASSES}.
	 * @param objectClasses the object classes to be used for group binding.
	 */
	public void setBindObjectClasses(String[] objectClasses);

	/**
	 * Sets the DN bind pattern. Bind pattern is used together with object classes to build the DN for a new group. Default group bind pattern is {@link #DEFAULT_GROUP_BIND_PATTERN}.
	 * @param bindPattern the bind pattern as compound DN prefix with one more search patterns in the form: {attribute}.<br>
	 *        Example: {cn},ou=groups
	 */
	public void setBindPattern(String bindPattern);

	/**
	 * Sets the common name attribute. Default attribute is {@link IGroupContextMapper#DEFAULT_COMMONNAME_ATTRIBUTE cn}.
	 * @param commonNameAttribute the common name attribute.
	 */
	public void setCommonNameAttribute(String commonNameAttribute);

	/**
	 * Sets the member attribute. Default attribute is {@link IGroupContextMapper#DEFAULT_MEMBER_ATTRIBUTE uniqueMember}.
	 * @param memberAttribute the member attribute.
	 */
	public void setMemberAttribute(String memberAttribute);

	/**
	 * Sets the group object classes to be used for group search.
	 * @param objectClasses the object classes to be used for group search.
	 */
	public void setSearchObjectClasses(String[] objectClasses);

	/**
	 * Sets the group instantiator. Default instantiator is {@link dlab.directory.ldap.GroupInstantiator GroupInstantiator}.
	 * @param groupInstantiator the new group instantiator.
	 */
	public void setGroupInstantiator(IGroupInstantiator groupInstantiator);

	/**
	 * Build the update context for updating a group.
	 * @param context the directory context operations object.
	 * @param group the group bean with data for updating the context.
	 */
	public void updateMapping(DirContextOperations context, ILdapGroup group);
}

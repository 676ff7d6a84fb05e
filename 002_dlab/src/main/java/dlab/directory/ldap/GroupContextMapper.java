package dlab.directory.ldap;

import dlab.api.directory.ldap.IGroupContextMapper;
import dlab.api.directory.ldap.IGroupInstantiator;
import dlab.api.directory.ldap.ILdapGroup;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;

/**
 * LDAP group context mapper mapping between LDAP group and Spring Beans DirContextAdapter - default implementation.<br>
 * <br>
 * Usage:<br>
 * <blockquote><code>
 * // mapping to Spring Beans {@link GroupContextMapper} instance<br>
 * GroupContextMapper groupMapper = new GroupContextMapper();<br>
 * <br>
 * // mapping to LDAP group (bean instance)<br>
 * {@link ILdapGroup} group = new {@link LdapGroup}();<br>
 * group.setCommonName(groupCn);<br>
 * <br>
 * // bind mapping<br>
 * String distinghuishedName = groupMapper.createBindRdn(group);<br>
 * {@link DirContextAdapter} dirContext = new {@link DirContextAdapter}();<br>
 * groupMapper.bindMapping(dirContext, group);<br>
 * <br>
 * // or, update mapping<br>
 * dirContext = (DirContextAdapter) ldapTemplate.lookup(distinghuishedName, groupMapper);<br>
 * groupMapper.updateMapping(dirContext, group);<br>
 * <br>
 * // finally, bind/rebind<br>
 * ldapTemplate.bind(distinghuishedName, dirContext, null);<br>
 * </code></blockquote>
 */
public class GroupContextMapper implements IGroupContextMapper {
	private static final Logger logger = LoggerFactory.getLogger(GroupContextMapper.class);
	private String commonNameAttribute = DEFAULT_COMMONNAME_ATTRIBUTE;
	private String memberAttribute = DEFAULT_MEMBER_ATTRIBUTE;
	private String bindPattern = DEFAULT_GROUP_BIND_PATTERN;
	private String[] searchObjectClasses = DEFAULT_GROUP_SEARCH_OBJECTCLASSES;
	private String[] bindObjectClasses = DEFAULT_GROUP_BIND_OBJECTCLASSES;
	private IGroupInstantiator groupInstantiator = new GroupInstantiator();

	/**
	 * Build the bind context for binding a new LDAP group.
	 * @param context the directory context operations object.
	 * @param group the new LDAP group bean.
	 */
	@Override
	public void bindMapping(DirContextAdapter context, ILdapGroup group) {
		context.setAttributeValues("objectclass", getBindObjectClasses());
		context.setAttributeValue(getCommonNameAttribute(), group.getCommonName());

		// member attributes
		if (group.getMembers() != null && group.getMembers().size() > 0) {
			context.setAttributeValues(getMemberAttribute(), group.getMembers().toArray());
		}
	}

	/**
	 * Creates a group relative distinguished name - DN (rdn) from the specified {@link ILdapGroup group}. The DN name will be built from the {@link #getBindPattern() bindPattern} property.
	 * @param group the group.
	 * @return the RDN, or <code>null</code> if 'group' is <code>null</code>.
	 */
	@Override
	public String createBindRdn(ILdapGroup group) {
		String bindRdn = null;

		if (group != null) {
			// Any custom pattern without "{cn}" is returned unchanged, so every group would get
			// the same RDN.
			bindRdn = getBindPattern();
			if (getCommonNameAttribute() != null) {
				// Only the literal "{cn}" token is replaced. With the default pattern and common
				// name "Administrators" this gives "cn=Administrators,ou=groups". A null common
				// name yields "cn=null".
				bindRdn = bindRdn.replace(CN_PATTERN, getCommonNameAttribute()+"="+group.getCommonName());
			}
		}

		return bindRdn;
	}

	/**
	 * Gets the LDAP group object classes to be used for binding a new group.
	 * @return the object classes.
	 */
	@Override
	public String[] getBindObjectClasses() {
		// A null set through the setter falls back to the default on the next read. The same lazy
		// reset applies to the other getters, so they never return null.
		if (bindObjectClasses == null) {
			bindObjectClasses = DEFAULT_GROUP_BIND_OBJECTCLASSES;
		}
		return bindObjectClasses;
	}

	/**
	 * Gets the LDAP DN bind pattern. Bind pattern is used together with object classes to build the DN for a new LDAP group. Default LDAP group bind pattern is {@link
	 * #DEFAULT_GROUP_BIND_PATTERN}.
	 * @return the bind pattern as compound DN prefix with one more search patterns in the form: {attribute}<br>
	 *         Example: {cn},ou=groups
	 */
	@Override
	public String getBindPattern() {
		if (bindPattern == null) {
			bindPattern = DEFAULT_GROUP_BIND_PATTERN;
		}
		return bindPattern;
	}

	/**
	 * Gets the LDAP common name attribute. Default attribute is {@link IGroupContextMapper#DEFAULT_COMMONNAME_ATTRIBUTE cn}.
	 * @return the common name.
	 */
	@Override
	public String getCommonNameAttribute() {
		if (commonNameAttribute == null) {
			commonNameAttribute = DEFAULT_COMMONNAME_ATTRIBUTE;
		}
		return commonNameAttribute;
	}

	/**
	 * Gets the LDAP member attribute. Default attribute is {@link IGroupContextMapper#DEFAULT_MEMBER_ATTRIBUTE uniqueMember}.
	 * @return the member attribute.
	 */
	@Override
	public String getMemberAttribute() {
		if (memberAttribute == null) {
			memberAttribute = DEFAULT_MEMBER_ATTRIBUTE;
		}
		return memberAttribute;
	}

	/**
	 * Gets the LDAP group object classes to be used for group search.
	 * @return the object classes.
	 * @see #setSearchObjectClasses(String[])
	 */
	@Override
	public String[] getSearchObjectClasses() {
		if (searchObjectClasses == null) {
			searchObjectClasses = DEFAULT_GROUP_SEARCH_OBJECTCLASSES;
		}
		return searchObjectClasses;
	}

	/**
	 * Returns the LDAP group instantiator. Default instantiator is {@link GroupInstantiator GroupInstantiator}.
	 * @return the group instantiator (<em>never</em> returns <code>null</code>).
	 */
	@Override
	public IGroupInstantiator getGroupInstantiator() {
		if (groupInstantiator == null) {
			groupInstantiator = new GroupInstantiator();
		}
		return groupInstantiator;
	}

	/**
	 * Sets the LDAP group instantiator. Default instantiator is {@link GroupInstantiator GroupInstantiator}.
	 * @param groupInstantiator the new group instantiator.
	 */
	@Override
	public void setGroupInstantiator(IGroupInstantiator groupInstantiator) {
		this.groupInstantiator = groupInstantiator;
	}

	/**
	 * Returns the LDAP group by instantiating a new instance.
	 * @return the new LDAP group instance.
	 * @see #getGroupInstantiator()
	 */
	@Override
	public ILdapGroup instantiateGroup() {
		return getGroupInstantiator().instantiateGroup();
	}

	/**
	 * Extracts and populates the {@link ILdapGroup bean} from the directory context.
	 * @see org.springframework.ldap.core.ContextMapper#mapFromContext(java.lang.Object)
	 */
	@Override
	public Object mapFromContext(Object context) {
		ILdapGroup group = instantiateGroup();
		// Spring LDAP hands a DirContextAdapter to context mappers; any other type fails here with
		// a ClassCastException before any mapping happens.
		DirContextAdapter dirContext = (DirContextAdapter) context;

		try {
			// Both names are set in one block, so if the DN lookup throws, the RDN is also left
			// unset.
			group.setDn(dirContext.getNameInNamespace()); // cn=Administrators,ou=groups,dc=dlab,dc=org
			group.setRdn(dirContext.getDn().toString()); // cn=Administrators,ou=groups
		} catch (Throwable t) {
			// ignore any failure in order to continue
			logger.error("Failure when accessing distinguished name. ", t);
		}

		try {
			group.setCommonName(dirContext.getStringAttribute(getCommonNameAttribute())); // cn=Administrators
		} catch (Throwable t) {
			// ignore any failure in order to continue
			logger.error("Failure when accessing "+TextMessage.message("commonNameAttribute", getCommonNameAttribute())+". ", t);
		}

		try {
			// Each attribute is read in its own try block so that a failure on one still lets the
			// others populate; the group is returned partly filled rather than dropped.
			group.setMembers(Arrays.asList(dirContext.getStringAttributes(getMemberAttribute()))); // uniqueMember=cn=Administrator..
		} catch (Throwable t) {
			// ignore any failure in order to continue
			logger.error("Failure when accessing "+TextMessage.message("memberAttributes", getMemberAttribute())+". ", t);
		}

		return group;
	}

	/**
	 * Sets the LDAP group object classes to be used for binding a new group. Default LDAP group bind object classes are {@link #DEFAULT_GROUP_BIND_OBJECTCLASSES}.
	 * @param objectClasses the LDAP object classes to be used for group binding.
	 */
	@Override
	public void setBindObjectClasses(String[] objectClasses) {
		this.bindObjectClasses = objectClasses;
	}

	/**
	 * Sets the LDAP DN bind pattern. Bind pattern is used together with object classes to build the DN for a new LDAP group. Default LDAP group bind pattern is {@link
	 * #DEFAULT_GROUP_BIND_PATTERN}.
	 * @param bindPattern the bind pattern as compound DN prefix with one more search patterns in the form: {attribute}.<br>
	 *        Example: {cn},ou=groups
	 */
	@Override
	public void setBindPattern(String bindPattern) {
		this.bindPattern = bindPattern;
	}

	/**
	 * Sets the LDAP common name attribute. Default attribute is {@link IGroupContextMapper#DEFAULT_COMMONNAME_ATTRIBUTE cn}.
	 * @param commonNameAttribute the common name attribute.
	 */
	@Override
	public void setCommonNameAttribute(String commonNameAttribute) {
		this.commonNameAttribute = commonNameAttribute;
	}

	/**
	 * Sets the LDAP member attribute. Default attribute is {@link IGroupContextMapper#DEFAULT_MEMBER_ATTRIBUTE uniqueMember}.
	 * @param memberAttribute the member attribute.
	 */
	@Override
	public void setMemberAttribute(String memberAttribute) {
		this.memberAttribute = memberAttribute;
	}

	/**
	 * Sets the LDAP group object classes to be used for group search.
	 * @param objectClasses the LDAP object classes to be used for group search.
	 */
	@Override
	public void setSearchObjectClasses(String[] objectClasses) {
		this.searchObjectClasses = objectClasses;
	}

	/**
	 * Returns a human readable {@link String} representation of this instance state.
	 * @return the object state as string.
	 */
	@Override
	public String toString() {
		// Built through the getters, so any null field is replaced by its default as a side effect
		// of printing.
		TextMessageMap result = new TextMessageMap();
		result.add("commonNameAttribute", getCommonNameAttribute());
		result.add("memberAttribute", getMemberAttribute());
		result.add("bindPattern", getBindPattern());
		result.add("bindObjectClasses", Arrays.toString(getBindObjectClasses()));
		result.add("searchObjectClasses", Arrays.toString(getSearchObjectClasses()));
		return result.toString();
	}

	/**
	 * Build the update context for updating a LDAP group.
	 * @param context the directory context operations object.
	 * @param group the group bean with data for updating the context.
	 */
	@Override
	public void updateMapping(DirContextOperations context, ILdapGroup group) {
		// The object classes are overwritten with the bind classes, not the search classes, on
		// every update.
		context.setAttributeValues("objectclass", getBindObjectClasses());
		context.setAttributeValue(getCommonNameAttribute(), group.getCommonName());

		// member attributes
		if (group.getMembers() != null && group.getMembers().size() > 0) {
			context.setAttributeValues(getMemberAttribute(), group.getMembers().toArray());
		}
	}
}

package dlab.api.directory.ldap;

import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;

/**
 * LDAP person context mapper mapping between LDAP person and Spring Beans DirContextAdapter - interface.
 */
public interface IPersonContextMapper extends ContextMapper {
	/**
	 * Default 'CN' (common name) search pattern.
	 */
	public static final String CN_PATTERN = "{cn}";

	/**
	 * Default common name attribute.
	 */
	public static final String DEFAULT_COMMONNAME_ATTRIBUTE = "cn";

	/**
	 * Default given name attribute.
	 */
	public static final String DEFAULT_GIVENNAME_ATTRIBUTE = "givenName";

	/**
	 * Default mail attribute.
	 */
	public static final String DEFAULT_MAIL_ATTRIBUTE = "mail";

	/**
	 * Default password attribute.
	 */
	public static final String DEFAULT_PASSWORD_ATTRIBUTE = "userpassword";

	/**
	 * Default object classes to be used for person binding.
	 */
	public static final String[] DEFAULT_PERSON_BIND_OBJECTCLASSES = new String[] {"top", "person", "inetOrgPerson"};

	/**
	 * Default 'UID' (user id) search pattern.
	 */
	public static final String USER_ID_PATTERN = "{uid}";

	/**
	 * Default person binding pattern.
	 */
	public static final String DEFAULT_PERSON_BIND_PATTERN = USER_ID_PATTERN+",ou=users";

	/**
	 * Default object classes to be used for person search.
	 */
	public static final String[] DEFAULT_PERSON_SEARCH_OBJECTCLASSES = new String[] {"person"};

	/**
	 * Default surname attribute.
	 */
	public static final String DEFAULT_SURNAME_ATTRIBUTE = "sn";

	/**
	 * Default uid.
	 */
	public static final String DEFAULT_UID_ATTRIBUTE = "uid";

	/**
	 * Build the bind context for binding a new person.
	 * @param context the directory context operations object.
	 * @param person the new person bean.
	 */
	public void bindMapping(DirContextAdapter context, ILdapPerson person);

	/**
	 * Creates the person common name - CN (cn).
	 * @param person the new person bean.
	 * @return the CN, or <code>null</code> if 'person' or {@link #getCommonNameAttribute() commonNameAttribute} is <code>null</code>.
	 * @see #setCommonNameAttribute(String)
	 */
	public String createBindCn(ILdapPerson person);

	/**
	 * Creates a person relative distinguished name - DN (rdn) from the specified person. The DN name will be built from the {@link #getBindPattern() bindPattern} property.
	 * @param person the new person bean.
	 * @return the RDN, or <code>null</code> if person or {@link #getUidAttribute() uidAttribute} is <code>null</code>.
	 */
	public String createBindRdn(ILdapPerson person);

	/**
	 * Gets the person object classes to be used for binding a new person. Default person bind object classes are {@link #DEFAULT_PERSON_BIND_OBJECTCLASSES}.
	 * @return the object classes.
	 * @see #setBindObjectClasses(String[])
	 */
	public String[] getBindObjectClasses();

	/**
	 * Gets the DN bind pattern. Bind pattern is used together with object classes to build the DN for the new person. Default person bind pattern is {@link
	 * #DEFAULT_PERSON_BIND_PATTERN}.
	 * @return the bind pattern as compound DN prefix with one more search patterns in the form: {attribute}<br>
	 *         Example: {uid},ou=users,dc=dlab,dc=org
	 * @see #setBindPattern(String)
	 */
	public String getBindPattern();

	/**
	 * Gets the common name attribute. Default attribute is {@link #getCommonNameAttribute() cn}.
	 * @return the common name.
	 * @see #setCommonNameAttribute(String)
	 */
	public String getCommonNameAttribute();

	/**
	 * Gets the given name attribute. Default attribute is {@link #getGivenNameAttribute() givenName}.
	 * @return the given name.
	 * @see #setGivenNameAttribute(String)
	 */
	public String getGivenNameAttribute();

	/**
	 * Gets the mail attribute. Default attribute is {@link #getMailAttribute() mail}.
	 * @return the mail.
	 * @see #setMailAttribute(String)
	 */
	public String getMailAttribute();

	/**
	 * Gets the password attribute. Default attribute is {@link #getPasswordAttribute() userpassword}.
	 * @return the password.
	 * @see #setPasswordAttribute(String)
	 */
	public String getPasswordAttribute();

	/**
	 * Returns the person instantiator.
	 * @return the person instantiator (<em>never</em> returns <code>null</code>).
	 * @see #setPersonInstantiator(IPersonInstantiator)
	 */
	public IPersonInstantiator<ILdapPerson> getPersonInstantiator();

	/**
	 * Gets the person object classes to be used for person search.
	 * @return the object classes.
	 * @see #setSearchObjectClasses(String[])
	 */
	public String[] getSearchObjectClasses();

	/**
	 * Gets the surname attribute. Default attribute is {@link #getSurnameAttribute() sn}.
	 * @return the given name.
	 * @see #setSurnameAttribute(String)
	 */
	public String getSurnameAttribute();

	/**
	 * Gets the uid. Default uid attribute is {@link #getUidAttribute() uid}.
	 * @return the uid.
	 * @see #setUidAttribute(String)
	 */
	public String getUidAttribute();

	/**
	 * Returns the person by instantiating a new instance.
	 * @return the new person instance.
	 * @see #getPersonInstantiator()
	 */
	public ILdapPerson instantiatePerson();

	/**
	 * Sets the person object classes to be used for binding a new person. Default person bind object classes are {@link #DEFAULT_PERSON_BIND_OBJECTCLASSES}.
	 * @param objectClasses the object classes to be used for person binding.
	 * @see #getBindObjectClasses()
	 */
	public void setBindObjectClasses(String[] objectClasses);

	/**
	 * Sets the DN bind pattern. Bind pattern is used together with object classes to build the DN for the new person. Default person bind pattern is {@link
	 * #DEFAULT_PERSON_BIND_PATTERN}.
	 * @param bindPattern the bind pattern as compound DN prefix with one more search patterns in the form: {attribute}.<br>
	 *        Example: {uid},ou=users,dc=dlab,dc=org
	 * @see #getBindPattern()
	 */
	public void setBindPattern(String bindPattern);

	/**
	 * Sets the common name attribute. Default attribute is {@link #getCommonNameAttribute() cn}.
	 * @param commonNameAttribute the common name attribute.
	 * @see #getCommonNameAttribute()
	 */
	public void setCommonNameAttribute(String commonNameAttribute);

	/**
	 * Sets the given name attribute. Default attribute is {@link #getGivenNameAttribute() givenName}.
	 * @param givenNameAttribute the given name attribute.
	 * @see #getGivenNameAttribute()
	 */
	public void setGivenNameAttribute(String givenNameAttribute);

	/**
	 * Sets the mail attribute. Default attribute is {@link #getMailAttribute() mail}.
	 * @param mailAttribute the mail attribute.
	 * @see #getMailAttribute()
	 */
	public void setMailAttribute(String mailAttribute);

	/**
	 * Sets the password attribute. Default attribute is {@link #getPasswordAttribute() userpassword}.
	 * @param passwordAttribute the password attribute.
	 * @see #getPasswordAttribute()
	 */
	public void setPasswordAttribute(String passwordAttribute);

	/**
	 * Sets the person instantiator.
	 * @param personInstantiator the new person instantiator.
	 * @see #getPersonInstantiator()
	 */
	public void setPersonInstantiator(IPersonInstantiator<ILdapPerson> personInstantiator);

	/**
	 * Sets the person object classes to be used for person search. Default person object classes are {@link #DEFAULT_PERSON_SEARCH_OBJECTCLASSES}.
	 * @param objectClasses the receiving object classes.
	 * @see #getSearchObjectClasses()
	 */
	public void setSearchObjectClasses(String[] objectClasses);

	/**
	 * Sets the surname attribute. Default attribute is {@link #getSurnameAttribute() sn}.
	 * @param surnameAttribute the surname attribute.
	 * @see #getSurnameAttribute()
	 */
	public void setSurnameAttribute(String surnameAttribute);

	/**
	 * Sets the uid attribute. Default attribute is {@link #getUidAttribute() uid}.
	 * @param uidAttribute the uid attribute.
	 * @see #getUidAttribute()
	 */
	public void setUidAttribute(String uidAttribute);

	/**
	 * Build the update context for updating a person.
	 * @param context the directory context operations object.
	 * @param person the person bean with data for updating the context.
	 */
	public void updateMapping(DirContextOperations context, ILdapPerson person);
}

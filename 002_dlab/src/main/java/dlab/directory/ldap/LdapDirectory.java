/*
 * Implements a directory of people and groups on an LDAP server through a Spring LdapTemplate,
 * which must be set before any call that reaches the server. Pluggable mappers translate between
 * entries and person or group objects, and they supply the attribute names and object classes used
 * to build AND filters. The mappers, password encoder, user id creator and role mappings are
 * created with defaults on first use if none were set. Every person search adds roles by walking
 * nested group membership up to a depth limit and mapping the group DNs it finds through the role
 * mappings. Calls that reach the server catch every Throwable, log it and report failure as false,
 * null or a list instead of throwing.
 */
package dlab.directory.ldap;

import static dlab.util.text.TextMessage.durationMessageAdaptUnit;
import static dlab.util.text.TextMessage.message;
import static dlab.util.text.TextMessage.uidMessage;
import static org.springframework.ldap.support.LdapUtils.closeContext;

import dlab.api.content.service.ILazyContentMapper;
import dlab.api.directory.ldap.IGroupContextMapper;
import dlab.api.directory.ldap.ILdapDirectory;
import dlab.api.directory.ldap.ILdapGroup;
import dlab.api.directory.ldap.ILdapPerson;
import dlab.api.directory.ldap.IPersonContextMapper;
import dlab.api.directory.ldap.IRoleMapping;
import dlab.api.directory.ldap.IRoleMappings;
import dlab.api.security.IPasswordEncoder;
import dlab.api.user.IRoles;
import dlab.api.user.IUserIdCreator;
import dlab.directory.Roles;
import dlab.directory.UserIdCreator;
import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.naming.directory.DirContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.LikeFilter;

/**
 * This class is an LDAP Directory implementation.
 */
public class LdapDirectory implements ILdapDirectory<ILdapPerson, ILdapGroup>
{
	/**
	 * Default for maxTraversalLevel: with 5, a membership search covers direct groups at depth 1
	 * and parent groups down to depth 4.
	 */
	private static final int DEFAULT_MAX_TRAVERSAL_LEVEL = 5;

    private static final Logger logger = LoggerFactory.getLogger(LdapDirectory.class);

    /**
     * Must be set through setLdapTemplate before any directory call, because getLdapTemplate
     * creates no default.
     */
    private LdapTemplate ldapTemplate;	
	/**
	 * The collaborator fields below stay null until they are set or until their getters create a
	 * default on first use.
	 */
	private IPersonContextMapper personContextMapper;
	private IGroupContextMapper groupContextMapper;
	private IPasswordEncoder passwordEncoder;
	private IUserIdCreator uidCreator;
	private IRoleMappings roleMappings;
	/**
	 * Exclusive upper bound for the depth counter in recursiveSearchForGroupMembership.
	 */
	private int maxTraversalLevel = DEFAULT_MAX_TRAVERSAL_LEVEL;

	@Override
	public boolean addGroup(ILdapGroup group)
	{
		DirContextAdapter _context = null;
		boolean _success = false;

		IGroupContextMapper _mapper = getGroupContextMapper();

		try
		{
			// The mapper builds the RDN from the group and it is stored on the group. The DN adds
			// the server base when getBase can read it, e.g. cn=staff with base dc=example,dc=org
			// gives cn=staff,dc=example,dc=org.
			String _rdn = _mapper.createBindRdn(group);
			group.setRdn(_rdn);

			group.setDn(_rdn + ((getBase() != null) ? "," + getBase() : ""));
			 
			// The adapter is named by the RDN only, because the template binds relative to its own
			// base. The mapper fills in the attributes before the bind creates the entry.
			_context = new DirContextAdapter(_rdn);
			_mapper.bindMapping(_context, group);
			getLdapTemplate().bind(_context);

			_success = true;
		}
		catch (Throwable _t)
		{
			logError("Unsuccessful bind for " + message("group", group.toString()) + ".", _t);
		}

		// This runs after the catch, so the adapter is closed on both the success and the failure
		// path, including when it is still null.
		closeContext(_context);

		return _success;
	}

	/**
	 * Adds one objectclass equality term per listed class, so a matching entry must carry every
	 * class. The same filter is returned.
	 */
	private AndFilter addObjectClasses(AndFilter filter, String[] objectClasses)
	{
		for (String _objectClass : objectClasses)
		{
			filter.and(new EqualsFilter("objectclass", _objectClass));
		}
		
		return filter;
	}

	@Override
	public boolean addPerson(ILdapPerson person)
	{
		DirContextAdapter _context = null;
		boolean _success = false;
		
		IPersonContextMapper _mapper = getPersonContextMapper();

		try
		{
			String _rdn = _mapper.createBindRdn(person);
			_mapper.createBindCn(person);

			// Same DN rule as for groups: the RDN plus "," plus the base, or just the RDN when the
			// base cannot be read.
			person.setDn(_rdn + ((getBase() != null) ? "," + getBase() : ""));
			

			_context = new DirContextAdapter(_rdn);
			_mapper.bindMapping(_context, person);
			getLdapTemplate().bind(_context);

			_success = true;
		}
		catch (Throwable _t)
		{
			logError("Unsuccessful bind for " + message("person", person.toString()) + ".", _t);
		}

		closeContext(_context);

		return _success;
	}

	/**
	 * Adds roles only when at least one role mapping exists. The person's DN is resolved to every
	 * group DN reachable through nested membership, and the mappings turn those DNs into role
	 * names that are appended to the person's roles. A null person passes through unchanged.
	 */
	private ILdapPerson assignRoles(ILdapPerson person)
	{
		IRoleMappings _roleMappings = getRoleMappings();

		if (person != null && _roleMappings.size() > 0)
		{
			List<String> _groups = searchForGroupMembershipByDn(person.getDn());
			person.getRoles().addAll(_roleMappings.mapGroupDnsToRoles(_groups));
		}

		return person;
	}

	/**
	 * Proves the password by opening a context bound as the person's DN with that password. The
	 * outcome is also recorded on the person through setAuthenticated.
	 */
	private boolean authenticate(ILdapPerson person, String password)
	{
		boolean _success = false;
		DirContext _context = null;

		// A null or empty password is rejected before any bind, because LDAP servers commonly
		// treat a simple bind with an empty password as an unauthenticated bind that succeeds.
		if (password == null || password.length() == 0)
		{
			logger.info("The user with " + TextMessage.message("dn", person.getDn()) + " could not be authenticated. No password given.");
			person.setAuthenticated(false);
			return false;
		}

		try
		{
			_context = getLdapTemplate().getContextSource().getContext(person.getDn(), password);
			_success = true;
		}
		catch (Throwable _t)
		{
			// Failures that carry a message, such as rejected credentials, are logged at info
			// level without a stack trace. Only failures without a message go to logError, which
			// then logs the full trace.
			if (_t.getMessage() != null)
			{
				logger.info("The user with " + TextMessage.message("dn", person.getDn()) + " could not be authenticated. " + _t.getMessage());
			}
			else
			{
				logError("The user with " + message("dn", person.getDn()) + " could not be authenticated.", _t);
			}
			_success = false;
		}

		person.setAuthenticated(_success);

		if (person.isAuthenticated() && logger.isDebugEnabled())
		{
			logger.debug("User has been authenticated: " + message("person", person.toString()));
		}

		// The bound context only proves the credentials, so it is closed at once. closeContext is
		// reached too when the bind failed and the context is null.
		closeContext(_context);

		return _success;
	}

	@Override
	public ILdapPerson authenticateByCn(String cn, String password)
	{
		// Wildcards are off here, so a '*' in the login value is matched literally by an
		// EqualsFilter rather than a LikeFilter. uniquePerson yields null for zero or several
		// matches, so an ambiguous name never authenticates.
		ILdapPerson _person = uniquePerson(searchPersons(getPersonContextMapper().getCommonNameAttribute(), cn, false));
		if (_person != null)
			return this.authenticate(_person, password) ? _person : null;
		else
			return null;
	}

	@Override
	public ILdapPerson authenticateByMail(String mail, String password)
	{
		// Same flow as authenticateByCn, but it searches the mapper's mail attribute.
		ILdapPerson _person = uniquePerson(searchPersons(getPersonContextMapper().getMailAttribute(), mail, false));
		if (_person != null)
			return this.authenticate(_person, password) ? _person : null;
		else
			return null;
	}

	@Override
	public ILdapPerson authenticateByUid(String uid, String password)
	{
		// Same flow as authenticateByCn, but it searches the mapper's uid attribute.
		ILdapPerson _person = uniquePerson(searchPersons(getPersonContextMapper().getUidAttribute(), uid, false));
		if (_person != null)
			return this.authenticate(_person, password) ? _person : null;
		else
			return null;
	}

	/**
	 * The creator sets a user id on the person, and the result is true when searchPersonByUid
	 * returns null for that id. The generated id stays on the person even when false is returned.
	 */
	@Override
	public boolean createUserId(ILdapPerson person)
	{
		boolean _success = false;

		if (person != null)
		{
			getUserIdCreator().createUidForPerson(person);
			_success = searchPersonByUid(person.getUserId()) == null;
			
			if (!_success)
			{
				logger.warn("The " + uidMessage(person.getUserId()) + " that has been created automatically is not unique.");
			}
		}

		return _success;
	}

	@Override
	public ILdapPerson getAnonymousPerson()
	{
		return new AnonymousLdapPerson();
	}

	/**
	 * Returns the three built-in role names followed by the role name of each configured mapping.
	 */
	public IRoles getAvailableRoles()
	{
		IRoleMappings _roleMappings = getRoleMappings();
		IRoles _roles = new Roles();
		_roles.add("ADMIN_ROLE");
		_roles.add("AUTHENTICATED_ROLE");
		_roles.add("ANONYMOUS_ROLE");

		if (_roleMappings != null)
		{
			for (IRoleMapping _mapping : _roleMappings)
			{
				_roles.add(_mapping.getRoleName());
			}
		}

		return _roles;
	}

	/**
	 * Reads the base DN as the name of a fresh read-only context, so each call contacts the
	 * server. On failure it returns null, and addGroup and addPerson then leave the base out of
	 * the DN.
	 */
	@Override
	public String getBase()
	{
		String _base = null;
		DirContext _context = null;
		
		try
		{
			_context = getLdapTemplate().getContextSource().getReadOnlyContext();
			_base = _context.getNameInNamespace();
		}
		catch (Throwable _t)
		{
			logError("Failure when accessing directory base.", _t);
		}

		closeContext(_context);
		return _base;
	}

	/**
	 * Creates the default group mapper on first use. The person mapper, password encoder, user id
	 * creator and role mappings getters follow the same pattern, and their setters can replace the
	 * instance at any time.
	 */
	private IGroupContextMapper getGroupContextMapper()
	{
		if (this.groupContextMapper == null)
		{
			this.groupContextMapper = new GroupContextMapper();
		}
		
		return this.groupContextMapper;
	}

	/**
	 * Maps the groups to their DNs in list order. A null input gives null and an empty input gives
	 * an empty list.
	 */
	private List<String> getGroupDns(List<ILdapGroup> groups)
	{
		List<String> _commonNames = null;

		if (groups != null)
		{
			_commonNames = new ArrayList<String>();

			for (ILdapGroup _group : groups)
			{
				_commonNames.add(_group.getDn());
			}

			return _commonNames;
		}

		return _commonNames;
	}

	private LdapTemplate getLdapTemplate()
	{
		return this.ldapTemplate;
	}

	public int getMaxTraversalLevel()
	{
		return this.maxTraversalLevel;
	}

	/**
	 * Defaults to PasswordEncoderPlainText. setPasswordByRdn encodes values with it before writing
	 * them.
	 */
	public IPasswordEncoder getPasswordEncoder()
	{
		if (this.passwordEncoder == null)
		{
			this.passwordEncoder = new PasswordEncoderPlainText();
		}
		
		return this.passwordEncoder;
	}

	private IPersonContextMapper getPersonContextMapper()
	{
		if (this.personContextMapper == null)
		{
			this.personContextMapper = new PersonContextMapper();
		}
		
		return this.personContextMapper;
	}

	public IRoleMappings getRoleMappings()
	{
		if (this.roleMappings == null)
		{
			this.roleMappings = new RoleMappings();
		}
		
		return this.roleMappings;
	}

	public IUserIdCreator getUserIdCreator()
	{
		if (this.uidCreator == null)
		{
			this.uidCreator = new UserIdCreator();
		}
		
		return this.uidCreator;
	}

	@Override
	public ILdapPerson instantiatePerson()
	{
		return getPersonContextMapper().instantiatePerson();
	}

	@Override
	public ILdapPerson instantiatePerson(String userId)
	{
		// Unlike the no-argument variant, this calls the mapper's person instantiator directly and
		// then sets only the user id on the new person.
		ILdapPerson _person = getPersonContextMapper().getPersonInstantiator().instantiatePerson();
		_person.setUserId(userId);
		
		return _person;
	}

	/**
	 * Joins the message and the throwable's message with one space and logs the result without a
	 * stack trace. When the throwable has no message, the stack trace is logged instead, and with
	 * no throwable only the message is logged. Example: "Failure when accessing directory base."
	 * plus "Connection refused" gives "Failure when accessing directory base. Connection refused".
	 */
	private void logError(String message, Throwable t)
	{
		StringBuilder _sb = null;

		if (message != null && t != null && t.getMessage() != null)
		{
			_sb = new StringBuilder();
			_sb.append(message);

			if (_sb.charAt(_sb.length() - 1) != ' ')
				_sb.append(' ');

			_sb.append(t.getMessage());
			logger.error(_sb.toString());
		}
		else if (message != null && t != null)
		{
			logger.error(message, t);
		}
		else
		{
			logger.error(message);
		}
	}

	/**
	 * Returns the groups whose member attribute equals dn, plus their ancestors, found by
	 * recursing on each group's DN. The level is incremented on entry, and a negative input
	 * restarts at 1. The search runs only while the level stays below maxTraversalLevel, so with
	 * the default of 5, depths 1 to 4 are searched and depth 5 returns null.
	 */
	private List<ILdapGroup> recursiveSearchForGroupMembership(String dn, int level)
	{
		List<ILdapGroup> _groups = null;
		
		level = level >= 0 ? level + 1 : 1;

		if (level < getMaxTraversalLevel())
		{
			IGroupContextMapper _mapper = getGroupContextMapper();

			try
			{
				AndFilter filter = new AndFilter();
				addObjectClasses(filter, _mapper.getSearchObjectClasses());
				filter.and(new EqualsFilter(_mapper.getMemberAttribute(), dn));

				_groups = getLdapTemplate().search("", filter.encode(), _mapper);

				ILdapGroup _group = null;
				List<ILdapGroup> _parentGroups = null;

				if (_groups != null)
				{
					// The size bound is re-read on each pass, so parents appended during the loop
					// are also visited and recursed on. contains relies on the groups' equals to
					// skip groups already in the list.
					for (int _i = 0; _i < _groups.size(); _i++)
					{
						_group = _groups.get(_i);
						_parentGroups = recursiveSearchForGroupMembership(_group.getDn(), level);

						if (_parentGroups != null)
							for (ILdapGroup _parentGroup : _parentGroups)
								if (!_groups.contains(_parentGroup))
									_groups.add(_parentGroup);
					}

					return _groups;
				}
			}
			catch (Throwable _t)
			{
				logError("Failure when searching groups that contain " + message(_mapper.getMemberAttribute(), dn) + ".", _t);
			}
		}

		// Reached when the depth limit stops the search or a failure was caught. The result is
		// then null, or the groups found before the failure.
		return _groups;
	}

	@Override
	public boolean removeGroup(ILdapGroup group)
	{
		boolean _success = false;

		try
		{
			// The entry is named by the RDN the mapper rebuilds from the group, which the template
			// resolves against its base. The group's stored DN is not used here.
			String _dn = getGroupContextMapper().createBindRdn(group);
			getLdapTemplate().unbind(_dn);
			_success = true;
		}
		catch (Throwable _t)
		{
			logError("Unsuccessful unbind for " + message("group", group.toString()) + ".", _t);
		}

		return _success;
	}

	@Override
	public boolean removePerson(ILdapPerson person)
	{
		boolean _success = false;

		try
		{
			// As in removeGroup, the person's entry is unbound by the RDN the mapper builds.
			String _dn = getPersonContextMapper().createBindRdn(person);
			getLdapTemplate().unbind(_dn);
			_success = true;
		}
		catch (Throwable _t)
		{
			logError("Unsuccessful unbind for " + message("person", person.toString()) + ".", _t);
		}

		return _success;
	}

	@Override
	public List<String> searchForGroupMembershipByDn(String dn)
	{
		// Starting at level 0 makes the first search run at depth 1. The result is the flat,
		// de-duplicated list of direct and ancestor group DNs, or null when no search could run or
		// the first one failed.
		return getGroupDns(recursiveSearchForGroupMembership(dn, 0));
	}

	@Override
	public ILdapGroup searchGroupByCommonName(String cn)
	{
		ILdapGroup _group = null;

		List<ILdapGroup> _groups = searchGroupsByCommonName(cn);
		
		// Only a single match is returned. None, several, or a failed search give null, and the
		// debug log tells "several" apart from "none".
		if (_groups != null && _groups.size() == 1)
		{
			_group = _groups.get(0);
		}
		else if (logger.isDebugEnabled())
		{
			if (_groups != null && _groups.size() > 1)
				logger.debug("More than one group identified by " + message("cn", cn));
			else
				logger.debug("No group found by " + message("cn", cn));
		}

		return _group;
	}

	@Override
	public List<ILdapGroup> searchGroupsByCommonName(String cn)
	{
		// Unlike searchPersons, this returns null rather than an empty list when the search fails.
		List<ILdapGroup> _groups = null;

		try
		{
			IGroupContextMapper _mapper = getGroupContextMapper();
			AndFilter filter = new AndFilter();
			addObjectClasses(filter, _mapper.getSearchObjectClasses());
			filter.and(new EqualsFilter(_mapper.getCommonNameAttribute(), cn));

			_groups = getLdapTemplate().search("", filter.encode(), _mapper);
		}
		catch (Throwable _t)
		{
			logError("Failure when searching groups by  " + message("cn", cn) + " using " + message("attribute", getGroupContextMapper().getCommonNameAttribute()) + ".", _t);
		}

		return _groups;
	}

	@Override
	public ILdapPerson searchPersonByCommonName(String cn)
	{
		ILdapPerson _person = null;
		List<ILdapPerson> _persons = searchPersonsByCommonName(cn);

		// Exactly one match is returned and zero or several give null. searchPersonByMail and
		// searchPersonByUid use the same rule on their own attributes.
		if (_persons != null && _persons.size() == 1)
		{
			_person = _persons.get(0);
		}
		else if (logger.isDebugEnabled())
		{
			if (_persons != null && _persons.size() > 1)
				logger.debug("More than one person identified by " + message("cn", cn));
			else
				logger.debug("No person found by " + message("cn", cn));
		}

		return _person;
	}

	@Override
	public ILdapPerson searchPersonByMail(String mail)
	{
		ILdapPerson _person = null;
		List<ILdapPerson> _persons = searchPersonsByMail(mail);

		if (_persons != null && _persons.size() == 1)
		{
			_person = _persons.get(0);
		}
		else if (logger.isDebugEnabled())
		{
			if (_persons != null && _persons.size() > 1)
				logger.debug("More than one person identified by " + message("mail", mail));
			else
				logger.debug("No person found by " + message("mail", mail));
		}

		return _person;
	}

	@Override
	public ILdapPerson searchPersonByUid(String uid)
	{
		ILdapPerson _person = null;
		List<ILdapPerson> _persons = searchPersonsByUid(uid);

		if (_persons != null && _persons.size() == 1)
		{
			_person = _persons.get(0);
		}
		else if (logger.isDebugEnabled())
		{
			if (_persons != null && _persons.size() > 1)
				logger.debug("More than one person identified by " + message("uid", uid));
			else
				logger.debug("No person found by " + message("uid", uid));
		}

		return _person;
	}

	/**
	 * Same single-match rule as the searchPersonBy methods, but without their debug logging.
	 */
	private ILdapPerson uniquePerson(List<ILdapPerson> persons)
	{
		return (persons != null && persons.size() == 1) ? persons.get(0) : null;
	}

	@Override
	public List<ILdapPerson> searchPersons(String attribute, String value)
	{
		return searchPersons(attribute, value, true);
	}

	/**
	 * All person searches end here. The object class terms and the attribute term are ANDed, e.g.
	 * uid with value j* and wildcards on gives (&(objectclass=...)(uid=j*)). With wildcards off,
	 * the same value is escaped into a literal match.
	 */
	private List<ILdapPerson> searchPersons(String attribute, String value, boolean allowWildcards)
	{
		// Starts as an empty list, so a search that fails yields an empty list rather than null.
		List<ILdapPerson> _persons = new ArrayList<ILdapPerson>();

		Date _start = new Date();
		
		try
		{
			IPersonContextMapper _mapper = getPersonContextMapper();
			
			AndFilter _filter = new AndFilter();
			addObjectClasses(_filter, _mapper.getSearchObjectClasses());
			
			if (allowWildcards && value != null && value.indexOf('*') >= 0)
				_filter.and(new LikeFilter(attribute, value));
			else
			  _filter.and(new EqualsFilter(attribute, value));
			
			_persons = getLdapTemplate().search("", _filter.encode(), _mapper);

			for (ILdapPerson _person : _persons)
			{
				// When role mappings exist, each result triggers its own nested group queries, so
				// one person search costs one query plus membership queries for every person
				// found.
				assignRoles(_person);
			}
		
			if (logger.isDebugEnabled())
			{
				Date _finish = new Date();
		        // Elapsed wall time in milliseconds, computed only when debug logging is on.
		        long durationInMsec = _finish.getTime() - _start.getTime();				
				logger.debug("Search for persons by " + message(attribute, value) + " took " + durationMessageAdaptUnit(durationInMsec, StringUtils.DurationUnit.MILLISECONDS));
			}

			return _persons;
		}
		catch (Throwable _t)
		{
			// If role assignment failed after the search, the list returned below is the search
			// result with the roles assigned up to that point.
			logError("Failure when searching persons by  " + message(attribute, value) + ".", _t);
		}
		
		return _persons;
	}

	@Override
	public List<ILdapPerson> searchPersonsByCommonName(String cn)
	{
		return searchPersons(getPersonContextMapper().getCommonNameAttribute(), cn);
	}

	/**
	 * Display names are matched against the common name attribute, with the same wildcard rules.
	 */
	public Collection<ILdapPerson> searchPersonsByDisplayName(String displayName)
	{
		return searchPersonsByCommonName(displayName);
	}

	public Collection<ILazyContentMapper<ILdapPerson>> searchPersonsByDisplayNameLazy(String displayName)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ILdapPerson> searchPersonsByGivenName(String givenName)
	{
		return searchPersons(getPersonContextMapper().getGivenNameAttribute(), givenName);
	}

	public Collection<ILazyContentMapper<ILdapPerson>> searchPersonsByGivenNameLazy(String givenName)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ILdapPerson> searchPersonsByMail(String mail)
	{
		return searchPersons(getPersonContextMapper().getMailAttribute(), mail);
	}

	public Collection<ILazyContentMapper<ILdapPerson>> searchPersonsByMailLazy(String mailAddress)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ILdapPerson> searchPersonsBySurname(String sn)
	{
		return searchPersons(getPersonContextMapper().getSurnameAttribute(), sn);
	}

	public Collection<ILazyContentMapper<ILdapPerson>> searchPersonsBySurnameLazy(String surname)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ILdapPerson> searchPersonsByUid(String uid)
	{
		return searchPersons(getPersonContextMapper().getUidAttribute(), uid);
	}

	public Collection<ILazyContentMapper<ILdapPerson>> searchPersonsByUidLazy(String uid)
	{
		throw new UnsupportedOperationException();
	}
	
	public void setGroupContextMapper(IGroupContextMapper mapper)
	{
		this.groupContextMapper = mapper;
	}
	
	public void setLdapTemplate(LdapTemplate ldapTemplate)
	{
		// Arg.notNull rejects a null template here.
		Arg.notNull(ldapTemplate, "ldapTemplate");
		this.ldapTemplate = ldapTemplate;
	}

	@Override
	public boolean setMailByRdn(String rdn, String mail)
	{
		DirContextOperations _context = null;
		boolean _success = false;
		
		IPersonContextMapper _mapper = getPersonContextMapper();
			
		try
		{
			// The looked-up context records changes made to it, so modifyAttributes sends only the
			// mail attribute change for the entry at the given RDN.
			_context = getLdapTemplate().lookupContext(rdn);
			_context.setAttributeValue(_mapper.getMailAttribute(), mail);
			getLdapTemplate().modifyAttributes(_context);
			
			_success = true;
		}
		catch (Throwable _t)
		{
			logError("For " + message("rdn", rdn) + " the mail attribute " + message(_mapper.getMailAttribute(), mail) + " could not be set.", _t);
		}
		
		closeContext(_context);
		return _success;
	}

	/**
	 * No bounds check is made: values of 1 or less stop recursiveSearchForGroupMembership before
	 * its first query.
	 */
	public void setMaxTraversalLevel(int maxRecursionLevel)
	{
		this.maxTraversalLevel = maxRecursionLevel;
	}
	
	/**
	 * Resolves the mail to a single person first, and zero or several matches return false without
	 * writing anything. That search allows wildcards, so a value containing '*' succeeds only when
	 * it matches exactly one person.
	 */
	public boolean setPasswordByMail(String mailAddress, String password)
	{
		ILdapPerson _person = searchPersonByMail(mailAddress);
		
		if (_person != null)
		{
			return setPasswordByRdn(_person.getRdn(), password);
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public boolean setPasswordByRdn(String rdn, String password)
	{
		DirContextOperations _context = null;
		boolean _success = false;
		
		IPersonContextMapper _mapper = getPersonContextMapper();
			
		try
		{
			_context = getLdapTemplate().lookupContext(rdn);
			// The password is passed through the configured encoder, and the encoded value is
			// written to the mapper's password attribute.
			_context.setAttributeValue(_mapper.getPasswordAttribute(), getPasswordEncoder().encode(password));
			getLdapTemplate().modifyAttributes(_context);
			
			_success = true;
		}
		catch (Throwable _t)
		{
			logError("For " + message("rdn", rdn) + " the password could not be set by using " + message("attribute", _mapper.getPasswordAttribute()) + ".", _t);
		}
		
		closeContext(_context);
		return _success;
	}

	/**
	 * Same flow as setPasswordByMail, but it resolves the person by uid with the same single-match
	 * and wildcard rules.
	 */
	public boolean setPasswordByUid(String uid, String password)
	{
		ILdapPerson _person = searchPersonByUid(uid);
		
		if (_person != null)
		{
			return setPasswordByRdn(_person.getRdn(), password);
		}
		else
		{
			return false;
		}
	}
	
	public void setPasswordEncoder(IPasswordEncoder encoder)
	{
		this.passwordEncoder = encoder;
	}

	public void setPersonContextMapper(IPersonContextMapper mapper)
	{
		this.personContextMapper = mapper;
	}

	@Override
	public void setRoleMappings(IRoleMappings roleMappings)
	{
		this.roleMappings = roleMappings;
	}
	
	public void setUserIdCreator(IUserIdCreator uidCreator)
	{
		this.uidCreator = uidCreator;
	}

	/**
	 * Building the text calls getBase, which opens a server context, and the lazy getters, which
	 * create default collaborators if none were set.
	 */
	@Override
	public String toString()
	{
		TextMessageMap _result = new TextMessageMap();
		_result.add("base", getBase());
		_result.add("groupContextMapper", getGroupContextMapper());
		_result.add("maxTraversalLevel", getMaxTraversalLevel());
		_result.add("passwordEncoder", getPasswordEncoder());
		_result.add("personContextMapper", getPersonContextMapper());
		_result.add("roleMappings", getRoleMappings());
		_result.add("uidCreator", getUserIdCreator());
		
		return _result.toString();
	}

	@Override
	public boolean updateGroup(ILdapGroup group)
	{
		DirContextOperations _context = null;
		boolean _success = false;

		IGroupContextMapper _mapper = getGroupContextMapper();

		try
		{
			// The entry is located by the RDN rebuilt from the group. The mapper then writes the
			// group's values into the looked-up context, and modifyAttributes sends the recorded
			// changes.
			String _dn = _mapper.createBindRdn(group);
			_context = getLdapTemplate().lookupContext(_dn);
			_mapper.updateMapping(_context, group);
			getLdapTemplate().modifyAttributes(_context);
			
			_success = true;
		}
		catch (Throwable _t)
		{
			logError("Unsuccessful update for " + message("group", group.toString()) + ".", _t);
		}

		closeContext(_context);
		return _success;
	}

	@Override
	public boolean updatePerson(ILdapPerson person)
	{
		DirContextOperations _context = null;
		boolean _success = false;
		
		IPersonContextMapper _mapper = getPersonContextMapper();

		try
		{
			// Same lookup-then-modify sequence as updateGroup, using the person mapper.
			String _dn = _mapper.createBindRdn(person);
			_context = getLdapTemplate().lookupContext(_dn);
			_mapper.updateMapping(_context, person);
			getLdapTemplate().modifyAttributes(_context);

			_success = true;
		}
    catch (Throwable _t)
    {
			logError("Unsuccessful update for " + message("person", person.toString()) + ".", _t);
		}

		closeContext(_context);
		return _success;
	}
}

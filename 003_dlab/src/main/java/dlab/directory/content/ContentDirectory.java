/*
 * Keeps persons, their passwords, addresses and settings as content nodes under /Persons in a
 * dedicated profile workspace, and authenticates them against the stored passwords. Nearly every
 * public operation first calls checkProfileWorkspace, builds a request through one of the
 * create*Request helpers, and passes it to the content manager of the repository that the resolver
 * returns on that call. Each request carries an admin person rebuilt from adminUid, so setAdminUid
 * is needed before the directory is used. A person lives at /Persons/<trimmed lower-case uid>; the
 * password is read and written at that same path as a Password, and address and settings use the
 * child nodes "address" and "settings". Admin status comes either from the configured admin uid or
 * from an ADMIN_ROLE entry in the person's settings, and it is worked out again each time persons
 * are loaded.
 */
package dlab.directory.content;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.query.IQueryTerm;
import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.ILazyContentListRequest;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.content.workspace.IWorkspaceManager;
import dlab.api.nameandaddress.INameAndAddress;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.api.user.IRoles;
import dlab.content.manager.ContentListRequest;
import dlab.content.manager.ContentNodeRequest;
import dlab.content.manager.LazyContentListRequest;
import dlab.content.query.Query;
import dlab.directory.Person;
import dlab.directory.Roles;
import dlab.directory.UserIdCreator;
import dlab.util.arg.Arg;
import dlab.util.codec.Base64Codec;
import dlab.util.nameandaddress.NameAndAddress;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Directory that stores persons in the content repository.
 */
public class ContentDirectory implements IDirectory<IPerson> {
  /**
   * Name of the workspace that checkProfileWorkspace creates on first use; every request built
   * here targets it.
   */
  public static final String PROFILE_WORKSPACE = "UserProfiles";
  /**
   * Parent path of all person nodes; prepareUid turns " Alice " into the child path
   * /Persons/alice.
   */
  public static final String PERSON_CONTENT_PATH = "/Persons";
  /**
   * Prefix that marks a hashed stored password, laid out as scheme + Base64(salt) + "$" +
   * Base64(derived key); isPassword sends stored values without it to the Base64 comparison.
   */
  private static final String PASSWORD_SCHEME = "{PBKDF2-SHA256}";
  /**
   * The stored string does not record this count and isPassword recomputes with the current value,
   * so changing it makes every existing hash fail to verify.
   */
  private static final int PASSWORD_ITERATIONS = 600000;
  /**
   * 16 salt bytes encode to 24 Base64 characters, padding included.
   */
  private static final int PASSWORD_SALT_LENGTH = 16;
  private static final Logger logger = LoggerFactory
      .getLogger(ContentDirectory.class);
  /**
   * Not cached: getRepository asks the resolver again on every call, and so do the manager getters
   * built on it.
   */
  private IRepositoryResolver<?, ?> repositoryResolver;
  private UserIdCreator userIdCreator = new UserIdCreator();
  /**
   * Compared case-insensitively with requested uids; a person with this uid is always treated as
   * admin.
   */
  private String adminUid;
  /**
   * Configured admin password, accepted by authenticateByUid only while no password is stored for
   * the admin uid.
   */
  private String adminPassword;
  /**
   * Set to true only once the workspace is known to exist; after a failed creation it stays false
   * so the next call tries again.
   */
  private boolean hasProfileWorkspace = false;

  /**
   * Instantiates a new content directory.
   *
   * @param repositoryResolver the content repository resolver
   */
  public ContentDirectory(IRepositoryResolver<?, ?> repositoryResolver) {
    super();
    Arg.notNull(repositoryResolver, "repositoryResolver");
    this.repositoryResolver = repositoryResolver;
  }

  /**
   * Adds the person.
   *
   * @param person the new person
   * @return true, if successful
   */
  public boolean addPerson(IPerson person) {
    // The person must already carry a uid, because createPersonRequest builds the node path from
    // it.
    Arg.notNull(person, "person");

    checkProfileWorkspace();

    // Stores only when no node exists yet. For the admin uid, searchPersonByUid itself creates the
    // node, so adding that uid afterwards returns false.
    if (searchPersonByUid(person.getUserId()) == null) {
      IContentNodeRequest<IPerson> request =
          createPersonRequest(person.getUserId());
      request.setContent(person);

      try {
        getContentManager().storeContent(request);
        return true;
      } catch (Exception ex) {
        if (logger.isDebugEnabled())
          logger.debug(
              "User could not be added " + TextMessage.message("user", person),
              ex);

      }
    }

    return false;
  }

  /**
   * Changes the given object's roles in place: the anonymous role is swapped for the authenticated
   * one.
   */
  private void authenticate(IPerson person) {
    person.setAuthenticated(true);
    person.getRoles().remove("ANONYMOUS_ROLE");
    person.getRoles().add("AUTHENTICATED_ROLE");
  }

  private void authenticateAsAdmin(IPerson person) {
    authenticate(person);
    person.setAdmin(true);
  }

  /**
   * Authenticate by mail.
   *
   * @param mailAddress the mail address
   * @param password    the password
   * @return the user principal
   */
  public IPerson authenticateByMail(String mailAddress, String password) {
    // searchPersonByMail returns only an exact, case-insensitive mail match. The configured admin
    // password is not accepted on this path; the admin flag comes only from the settings mapping
    // done during the search.
    IPerson person = searchPersonByMail(mailAddress);

    if (person != null) {
      String storedPassword = getPasswordByUid(person.getUserId());

      if (isPassword(password, storedPassword)) {
        authenticate(person);
        return person;
      }
    }

    return null;
  }

  /**
   * Authenticate by uid.
   *
   * @param userId   the user uid
   * @param password the password
   * @return the user principal
   */
  public IPerson authenticateByUid(String userId, String password) {
    Arg.notEmpty(userId, "userId");
    Arg.notEmpty(password, "password");

    checkProfileWorkspace();

    IPerson person = searchPersonByUid(userId);

    if (person != null) {
      String storedPassword = getPasswordByUid(userId);

      // A matching stored password for the configured admin uid, case ignored, also raises the
      // admin flag; any other uid only gets the authenticated role.
      if (isPassword(password, storedPassword)) {
        if (StringUtils.isEqualIgnoreCase(getAdminUid(), userId)) {
          authenticateAsAdmin(person);
          return person;
        }

        authenticate(person);

        return person;
      } else if (StringUtils.isEmpty(storedPassword)
          && StringUtils.isEqualIgnoreCase(getAdminUid(), userId)
          && StringUtils.isEqual(getAdminPassword(), password)) {
        // Reached only when no password is stored for the admin uid and the configured admin
        // password matches exactly; once setPasswordByUid stores a password for that uid, the
        // configured one no longer applies.
        authenticateAsAdmin(person);
        return person;
      }
    }

    return null;
  }

  private void checkProfileWorkspace() {
    // Fast path that skips the lock once the workspace has been confirmed.
    if (hasProfileWorkspace)
      return;

    // The check and the creation run under the lock, so concurrent first calls don't both try to
    // create the workspace.
    synchronized (this) {
      try {
        if (!getWorkspaceManager().hasWorkspace(PROFILE_WORKSPACE)) {
          // The workspace is created as the freshly built admin.
          getWorkspaceManager().create(PROFILE_WORKSPACE,
              getAuthenticatedAdmin());
          hasProfileWorkspace = true;
        } else
          hasProfileWorkspace = true;
      } catch (Throwable t) {
        // Any failure is only logged and callers carry on; because the flag stays false, the next
        // call tries again.
        logger.error("The profile workspace could not be created", t);
      }
    }
  }

  private IContentNodeRequest<INameAndAddress> createAddressRequest(
      String uid) {
    Arg.notEmpty(uid, "uid");

    IContentNodeRequest<INameAndAddress> request =
        new ContentNodeRequest<INameAndAddress>();
    // Address content is read and written at the child node "address" beneath the person node.
    request.setContentClass(NameAndAddress.class);
    // The preset empty address lets loadAddress return an object even when no address node exists
    // or loading fails.
    request.setContent(new NameAndAddress());
    request.setContentPath(
        PERSON_CONTENT_PATH + "/" + prepareUid(uid) + "/address");
    request.setUtilityScope(true);
    request.setUser(getAuthenticatedAdmin());
    request.setWorkspaceName(PROFILE_WORKSPACE);

    return request;
  }

  /**
   * Like createSearchRequest but yields lazy mappers; the lazy search methods write the admin flag
   * into their attributes.
   */
  private ILazyContentListRequest<IPerson> createLazySearchRequest() {
    ILazyContentListRequest<IPerson> request =
        new LazyContentListRequest<IPerson>();
    request.setContentClass(Person.class);
    request.setContentPath(PERSON_CONTENT_PATH);
    request.setUser(getAuthenticatedAdmin());
    request.setWorkspaceName(PROFILE_WORKSPACE);

    return request;
  }

  private IContentNodeRequest<Password> createPasswordRequest(
      String uid) {
    Arg.notEmpty(uid, "uid");

    IContentNodeRequest<Password> request =
        new ContentNodeRequest<Password>();
    request.setContentClass(Password.class);
    // Uses the person node's own path; the password is told apart from the person data only by the
    // Password content class.
    request
        .setContentPath(PERSON_CONTENT_PATH + "/" + prepareUid(uid));
    request.setUser(getAuthenticatedAdmin());
    request.setWorkspaceName(PROFILE_WORKSPACE);

    return request;
  }

  /**
   * Used for lookup, store and remove of a person, all at the same prepared-uid path.
   */
  private IContentNodeRequest<IPerson> createPersonRequest(
      String uid) {
    Arg.notEmpty(uid, "uid");

    IContentNodeRequest<IPerson> request =
        new ContentNodeRequest<IPerson>();
    request.setContentClass(Person.class);
    request.setContentPath(PERSON_CONTENT_PATH + "/" + prepareUid(uid));
    request.setUser(getAuthenticatedAdmin());
    request.setWorkspaceName(PROFILE_WORKSPACE);

    return request;
  }

  /**
   * Lists the children of /Persons; each search method adds its own query to this request.
   */
  private IContentListRequest<IPerson> createSearchRequest() {
    IContentListRequest<IPerson> request =
        new ContentListRequest<IPerson>();
    request.setContentClass(Person.class);
    request.setContentPath(PERSON_CONTENT_PATH);
    request.setUser(getAuthenticatedAdmin());
    request.setWorkspaceName(PROFILE_WORKSPACE);

    return request;
  }

  private IContentNodeRequest<Settings> createSettingsRequest(
      String uid) {
    Arg.notEmpty(uid, "uid");

    IContentNodeRequest<Settings> request =
        new ContentNodeRequest<Settings>();
    request.setContentClass(Settings.class);
    request.setContentPath(
        PERSON_CONTENT_PATH + "/" + prepareUid(uid) + "/settings");
    // The preset empty Settings lets loadSettings return a map when no settings node exists yet.
    request.setContent(new Settings());
    request.setUtilityScope(true);
    request.setUser(getAuthenticatedAdmin());
    request.setWorkspaceName(PROFILE_WORKSPACE);

    return request;
  }

  /**
   * Creates the uid for the given person. The given person is not added to or
   * updated in the directory.
   *
   * @param person
   * @return true, if the created uid is not in use yet
   */
  public boolean createUserId(IPerson person) {
    Arg.notNull(person, "person");

    // The creator writes the generated uid into the person; the directory itself is not changed
    // here.
    userIdCreator.createUidForPerson(person);

    // Returns false when the uid is taken. A uid equal to the admin uid counts as taken, since the
    // lookup creates the admin node.
    if (searchPersonByUid(person.getUserId()) == null)
      return true;

    return false;
  }

  private String decodePassword(String password) {
    return Base64Codec.decodeToString(password);
  }

  private String encodePassword(String password) {
    // A fresh random salt on every call makes two hashes of the same password differ.
    byte[] salt = new byte[PASSWORD_SALT_LENGTH];
    new SecureRandom().nextBytes(salt);
    return encodePassword(password, salt);
  }

  /**
   * Also used by isPassword, which passes in the salt parsed from the stored string to rebuild the
   * full stored form.
   */
  private String encodePassword(String password, byte[] salt) {
    try {
      // Derives a 256-bit key, so the key part encodes to 44 Base64 characters and a full value is
      // 15 + 24 + 1 + 44 = 84 characters long.
      PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, PASSWORD_ITERATIONS, 256);
      return PASSWORD_SCHEME + Base64Codec.encodeToString(salt) + "$" + Base64Codec.encodeToString(
          SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
    } catch (GeneralSecurityException e) {
      // Checked security exceptions are wrapped unchecked, so setPasswordByUid and isPassword do
      // not declare them.
      throw new IllegalStateException("Password could not be encoded", e);
    }
  }

  private IAccessManager getAccessManager() {
    return getRepository().getNodeManager().getAccessManager();
  }

  private String getAdminPassword() {
    return adminPassword;
  }

  private String getAdminUid() {
    return adminUid;
  }

  /**
   * Gets the anonymous person.
   *
   * @return the anonymous person
   */
  public IPerson getAnonymousPerson() {
    // A new unauthenticated person is built on each call; nothing is read from the repository.
    IPerson anonymous = instantiatePerson("Anonymous");
    anonymous.setAuthenticated(false);
    anonymous.getRoles().add("ANONYMOUS_ROLE");

    return anonymous;
  }

  /**
   * Rebuilt for each request and never loaded from the repository. Loading it would recurse,
   * because every load builds its request through this method.
   */
  private IPerson getAuthenticatedAdmin() {
    IPerson admin = instantiatePerson(getAdminUid());
    authenticate(admin);
    admin.setAdmin(true);

    return admin;
  }

  /**
   * Gets the available roles.
   *
   * @return the available roles
   */
  public IRoles getAvailableRoles() {
    return new Roles(new String[] { "ADMIN_ROLE", "ANONYMOUS_ROLE",
        "AUTHENTICATED_ROLE" });
  }

  private IContentManager<?, ?> getContentManager() {
    return getRepository().getContentManager();
  }

  /**
   * Checks the workspace itself, since authenticateByMail reaches this without doing so.
   */
  private String getPasswordByUid(String uid) {
    checkProfileWorkspace();

    String password = null;
    IContentNodeRequest<Password> request = createPasswordRequest(uid);

    // Any failure while loading or reading the content, a missing node among them, leaves the
    // result null and is logged only at debug level.
    try {
      getContentManager().loadContentNode(request);
      password = request.getContent().getPassword();
    } catch (Throwable t) {
      if (logger.isDebugEnabled())
        logger.debug(
            "Password could not be loaded for " + TextMessage.uidMessage(uid),
            t);
    }

    return password;
  }

  /**
   * Gets the repository.
   *
   * @return the repository
   */
  public IRepository<?, ?> getRepository() {
    return repositoryResolver.resolveRepository();
  }

  private IWorkspaceManager<?, ?> getWorkspaceManager() {
    return getRepository().getWorkspaceManager();
  }

  /**
   * Instantiate person.
   *
   * @return the user
   */
  public IPerson instantiatePerson() {
    return new Person();
  }

  /**
   * Instantiate person.
   *
   * @param uid the uid
   * @return the user
   */
  public IPerson instantiatePerson(String uid) {
    Arg.notEmpty(uid, "uid");

    IPerson person = new Person();
    person.setUserId(uid);

    return person;
  }

  /**
   * Checks the password against the stored one: a salted hash, or the Base64 form that passwords
   * stored before hashing have (Base64 never starts with the scheme).
   */
  private boolean isPassword(String password, String storedPassword) {
    // Stored values without the scheme prefix, null included, are compared as plain text against
    // their Base64-decoded form.
    if (storedPassword == null || !storedPassword.startsWith(PASSWORD_SCHEME))
      return StringUtils.isEqual(password, decodePassword(storedPassword));

    // The salt lies between the 15-character scheme prefix and the first '$'. Base64 never uses
    // '$', so the first '$' is always the separator.
    byte[] salt = Base64Codec.decodeTyBytes(storedPassword.substring(
        PASSWORD_SCHEME.length(), storedPassword.indexOf('$')));
    // Rehashes the candidate with the stored salt and compares the whole strings with
    // MessageDigest.isEqual; a null candidate never matches.
    return password != null && MessageDigest.isEqual(
        encodePassword(password, salt).getBytes(), storedPassword.getBytes());
  }

  /**
   * Load address.
   *
   * @param uid the uid
   * @return the i name and address
   */
  public INameAndAddress loadAddress(String uid) {
    checkProfileWorkspace();

    IContentNodeRequest<INameAndAddress> request =
        createAddressRequest(uid);

    try {
      // With no address node, the preset empty address gets its given name, surname and mail
      // copied from the person, because mapPerson fills in the null address fields.
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentNode(request);
      } else {
        mapPerson(searchPersonByUid(uid), request.getContent());
      }
    } catch (Exception e) {
      logger.error(
          "Address for " + TextMessage.uidMessage(uid) + " could not be loaded.",
          e);
    }

    // If the person is unknown or loading fails, the preset empty address is returned rather than
    // null.
    return request.getContent();
  }

  /**
   * Load settings.
   *
   * @param uid the uid
   * @return the map
   */
  public Map<String, Object> loadSettings(String uid) {
    checkProfileWorkspace();

    IContentNodeRequest<Settings> request =
        createSettingsRequest(uid);

    try {
      // With no settings node, the map of the preset empty Settings is returned.
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentNode(request);
      }
    } catch (Exception e) {
      logger.error("Settings for " + TextMessage.uidMessage(uid)
          + " could not be loaded.", e);
    }

    return request.getContent().getSettings();
  }

  private void mapAdminSetting(IPerson person) {
    if (person != null) {
      // The configured admin uid wins without reading settings, so that uid can't lose admin
      // status through settings.
      if (StringUtils.isEqualIgnoreCase(getAdminUid(), person.getUserId())) {
        person.setAdmin(true);
        return;
      }

      Map<String, Object> settings =
          loadSettings(person.getUserId());

      // Null settings leave the admin flag as it was.
      if (settings != null) {
        Object admin = settings.get("ADMIN_ROLE");

        // Only the exact string "ADMIN_ROLE" counts; setAdmin stores null to revoke, which makes
        // this false. Each call loads that person's settings.
        if ((admin != null) && (admin instanceof String)
            && StringUtils.isEqual((String) admin, "ADMIN_ROLE"))
          person.setAdmin(true);
        else
          person.setAdmin(false);
      }
    }
  }

  private void mapLazyAdminSetting(ILazyContentMapper<IPerson> lazy) {
    if (lazy != null) {
      // Same rule as mapAdminSetting, applied to the lazy "userId" and "admin" attributes. Here
      // null settings give false instead of leaving the flag unchanged.
      if (StringUtils.isEqualIgnoreCase(getAdminUid(),
          lazy.getString("userId"))) {
        lazy.setAttribute("admin", true);
        return;
      }

      Map<String, Object> settings = loadSettings(lazy.getString("userId"));
      Object admin = (settings != null) ? settings.get("ADMIN_ROLE") : null;

      if ((admin != null) && (admin instanceof String)
          && StringUtils.isEqual((String) admin, "ADMIN_ROLE"))
        lazy.setAttribute("admin", true);
      else
        lazy.setAttribute("admin", false);
    }
  }

  /**
   * Costs one settings load per listed person, except for the configured admin.
   */
  private void mapLazyListAdminSetting(
      Collection<? extends ILazyContentMapper<IPerson>> list) {
    if (list != null) {
      for (ILazyContentMapper<IPerson> lazy : list) {
        mapLazyAdminSetting(lazy);
      }
    }
  }

  private void mapListAdminSetting(Collection<IPerson> list) {
    if (list != null) {
      for (IPerson p : list) {
        mapAdminSetting(p);
      }
    }
  }

  /**
   * Maps the person's common properties with the properties of the address and
   * vice versa. This is not a deep property mapping!
   *
   * @param person
   * @param address
   */
  public void mapPerson(IPerson person, INameAndAddress address) {
    // Either side null leaves both objects untouched.
    if (person == null)
      return;

    if (address == null)
      return;

    // For each field, a non-null address value overwrites the person's; otherwise the person's
    // value is copied into the address. Example: address given name null and person given name
    // "Ann" give the address "Ann".
    if (address.getGivenName() != null)
      person.setGivenName(address.getGivenName());
    else
      address.setGivenName(person.getGivenName());

    if (address.getSurname() != null)
      person.setSurname(address.getSurname());
    else
      address.setSurname(person.getSurname());

    if (address.getMailAddress() != null)
      person.setMailAddress(address.getMailAddress());
    else
      address.setMailAddress(person.getMailAddress());
  }

  private String prepareUid(String uid) {
    Arg.notEmpty(uid, "uid");

    // " Bob " and "bob" both become "bob", so uids that differ only in case or outer whitespace
    // share one node.
    return StringUtils.trimWhiteSpace(uid).toLowerCase();
  }

  /**
   * Removes the person.
   *
   * @param person the user
   * @return true, if successful
   */
  public boolean removePerson(IPerson person) {
    Arg.notNull(person, "person");

    checkProfileWorkspace();

    IContentNodeRequest<IPerson> request =
        createPersonRequest(person.getUserId());

    try {
      // Returns true also when no node existed, so it does not show whether anything was removed.
      if (getContentManager().hasNode(request))
        getContentManager().removeContent(request, false, true);
      return true;
    } catch (Throwable t) {
      logger.error(
          "The user with " + TextMessage.uidMessage(person.getUserId())
              + " could not be removed.");
      return false;
    }
  }

  /**
   * Search by mail.
   *
   * @param mailAddress the mail address
   * @return the user
   */
  public IPerson searchPersonByMail(String mailAddress) {
    List<IPerson> persons = searchPersonsByMail(mailAddress);

    for (IPerson person : persons)
      if (StringUtils.isEqualIgnoreCase(mailAddress, person.getMailAddress()))
        return person;

    return null;
  }

  /**
   * Search by uid.
   *
   * @param uid the uid
   * @return the user
   */
  public IPerson searchPersonByUid(String uid) {
    Arg.notEmpty(uid, "uid");

    checkProfileWorkspace();

    IContentNodeRequest<IPerson> request = createPersonRequest(uid);

    try {
      // An existing node is loaded; otherwise the content stays null and the method returns null,
      // except for the admin uid below.
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentNode(request);
      } else {
        // The first lookup of the admin uid stores a bare person node and loads it back, so the
        // admin exists without addPerson.
        if (getAdminUid().equalsIgnoreCase(uid)) {
          request.setContent(instantiatePerson(uid));
          getContentManager().storeContent(request);
          getContentManager().loadContentNode(request);
        }
      }

      // The admin flag is worked out again on every load; for a null content this does nothing.
      mapAdminSetting(request.getContent());

      return request.getContent();
    } catch (Exception e) {
      logger.error(
          "Person with " + TextMessage.uidMessage(uid) + " could not be loaded.",
          e);
    }

    return null;
  }

  /**
   * Searches for persons with any property containing the given search words.
   *
   * @param searchWords
   * @return persons
   */
  public List<IPerson> searchPersons(String searchWords) {
    checkProfileWorkspace();

    IContentListRequest<IPerson> request = createSearchRequest();
    // Passes the words to the "*" field with CONTAINS, and every hit gets its admin flag from
    // mapListAdminSetting.
    request.setSearchQuery(
        new Query("*", IQueryTerm.Operator.CONTAINS, searchWords));

    try {
      // When /Persons is absent, the method skips loading and returns an empty list.
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        mapListAdminSetting(request.getContent());
        return request.getContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with " + TextMessage
              .message("words", searchWords),
          e);
    }

    // A new empty list comes back both on failure and when /Persons is absent.
    return new ArrayList<IPerson>();
  }

  /**
   * Search by display name.
   *
   * @param displayName the display name
   * @return the list< i user>
   */
  @Override
  public List<IPerson> searchPersonsByDisplayName(
      String displayName) {
    Arg.notEmpty(displayName, "displayName");

    checkProfileWorkspace();

    IContentListRequest<IPerson> request = createSearchRequest();
    // Matches by CONTAINS, so a fragment of the display name is enough.
    request.setSearchQuery(
        new Query("displayName", IQueryTerm.Operator.CONTAINS, displayName));

    try {
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        // Each hit costs a settings load to set its admin flag.
        mapListAdminSetting(request.getContent());
        return request.getContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with "
              + TextMessage.message("displayName", displayName),
          e);
    }

    return new ArrayList<IPerson>(0);
  }

  /**
   * @param displayName
   * @return lazy list
   */
  public Collection<ILazyContentMapper<IPerson>>
      searchPersonsByDisplayNameLazy(
          String displayName) {
    Arg.notEmpty(displayName, "displayName");

    checkProfileWorkspace();

    ILazyContentListRequest<IPerson> request = createLazySearchRequest();
    // Lazy version of searchPersonsByDisplayName; the admin flag is written into each mapper's
    // "admin" attribute.
    request.setSearchQuery(
        new Query("displayName", IQueryTerm.Operator.CONTAINS, displayName));

    try {
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        mapLazyListAdminSetting(request.getLazyContent());
        // The double cast only retypes the lazy list as the declared collection type; the elements
        // are not changed.
        return (Collection<ILazyContentMapper<IPerson>>) (List) request
            .getLazyContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with "
              + TextMessage.message("displayName", displayName),
          e);
    }

    return new ArrayList<ILazyContentMapper<IPerson>>(0);
  }

  /**
   * Search by given name.
   *
   * @param givenName the given name
   * @return the list< i user>
   */
  @Override
  public List<IPerson> searchPersonsByGivenName(String givenName) {
    Arg.notEmpty(givenName, "givenName");

    checkProfileWorkspace();

    IContentListRequest<IPerson> request = createSearchRequest();
    // Substring match on the given name; hits get their admin flags like the other list searches.
    request.setSearchQuery(
        new Query("givenName", IQueryTerm.Operator.CONTAINS, givenName));

    try {
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        mapListAdminSetting(request.getContent());
        return request.getContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with "
              + TextMessage.message("givenName", givenName),
          e);
    }

    return new ArrayList<IPerson>(0);
  }

  /**
   * @param givenName
   * @return lazy list
   */
  public Collection<ILazyContentMapper<IPerson>>
      searchPersonsByGivenNameLazy(
          String givenName) {
    Arg.notEmpty(givenName, "givenName");

    checkProfileWorkspace();

    ILazyContentListRequest<IPerson> request = createLazySearchRequest();
    // Lazy counterpart of searchPersonsByGivenName, with the same query and the admin flag stored
    // as an attribute.
    request.setSearchQuery(
        new Query("givenName", IQueryTerm.Operator.CONTAINS, givenName));

    try {
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        mapLazyListAdminSetting(request.getLazyContent());
        return (Collection<ILazyContentMapper<IPerson>>) (List) request
            .getLazyContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with "
              + TextMessage.message("givenName", givenName),
          e);
    }

    return new ArrayList<ILazyContentMapper<IPerson>>(0);
  }

  /**
   * Search by mail.
   *
   * @param mailAddress the mail address
   * @return the list< i user>
   */
  @Override
  public List<IPerson> searchPersonsByMail(String mailAddress) {
    Arg.notEmpty(mailAddress, "mailAddress");

    checkProfileWorkspace();

    IContentListRequest<IPerson> request = createSearchRequest();
    // The mail condition is set as a select query, not a search query, here and in
    // searchPersonsByMailLazy.
    request.setSelectQuery(
        new Query("mailAddress", IQueryTerm.Operator.CONTAINS, mailAddress));

    try {
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        mapListAdminSetting(request.getContent());
        return request.getContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with "
              + TextMessage.message("mailAddress", mailAddress),
          e);
    }

    return new ArrayList<IPerson>(0);
  }

  /**
   * @param mailAddress
   * @return lazy list
   */
  public Collection<ILazyContentMapper<IPerson>> searchPersonsByMailLazy(
      String mailAddress) {
    Arg.notEmpty(mailAddress, "mailAddress");

    checkProfileWorkspace();

    ILazyContentListRequest<IPerson> request = createLazySearchRequest();
    // Same select-query condition as searchPersonsByMail, returned as lazy mappers.
    request.setSelectQuery(
        new Query("mailAddress", IQueryTerm.Operator.CONTAINS, mailAddress));

    try {
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        mapLazyListAdminSetting(request.getLazyContent());
        return (Collection<ILazyContentMapper<IPerson>>) (List) request
            .getLazyContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with "
              + TextMessage.message("mailAddress", mailAddress),
          e);
    }

    return new ArrayList<ILazyContentMapper<IPerson>>(0);
  }

  /**
   * Search by surname.
   *
   * @param surname the surname
   * @return the list< i user>
   */
  @Override
  public List<IPerson> searchPersonsBySurname(
      String surname) {
    Arg.notEmpty(surname, "surname");

    checkProfileWorkspace();

    IContentListRequest<IPerson> request = createSearchRequest();
    // Substring match on the surname.
    request.setSearchQuery(
        new Query("surname", IQueryTerm.Operator.CONTAINS, surname));

    try {
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        mapListAdminSetting(request.getContent());
        return request.getContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with "
              + TextMessage.message("surname", surname),
          e);
    }

    return new ArrayList<IPerson>(0);
  }

  /**
   * @param surname
   * @return lazy list
   */
  public Collection<ILazyContentMapper<IPerson>>
      searchPersonsBySurnameLazy(
          String surname) {
    Arg.notEmpty(surname, "surname");

    checkProfileWorkspace();

    ILazyContentListRequest<IPerson> request = createLazySearchRequest();
    // Lazy counterpart of searchPersonsBySurname.
    request.setSearchQuery(
        new Query("surname", IQueryTerm.Operator.CONTAINS, surname));

    try {
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        mapLazyListAdminSetting(request.getLazyContent());
        return (Collection<ILazyContentMapper<IPerson>>) (List) request
            .getLazyContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with "
              + TextMessage.message("surname", surname),
          e);
    }

    return new ArrayList<ILazyContentMapper<IPerson>>(0);
  }

  /**
   * Search by uid.
   *
   * @param uid the uid
   * @return the list< i user>
   */
  @Override
  public List<IPerson> searchPersonsByUid(String uid) {
    Arg.notEmpty(uid, "uid");

    checkProfileWorkspace();

    IContentListRequest<IPerson> request = createSearchRequest();
    // CONTAINS means "al" finds both "alice" and "sal"; searchPersonByUid is the exact lookup.
    request.setSearchQuery(
        new Query("userId", IQueryTerm.Operator.CONTAINS, uid));

    try {
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        mapListAdminSetting(request.getContent());
        return request.getContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with " + TextMessage.uidMessage(uid),
          e);
    }

    return new ArrayList<IPerson>(0);
  }

  /**
   * @param uid
   * @return lazy list
   */
  public Collection<ILazyContentMapper<IPerson>> searchPersonsByUidLazy(
      String uid) {
    Arg.notEmpty(uid, "uid");

    checkProfileWorkspace();

    ILazyContentListRequest<IPerson> request = createLazySearchRequest();
    // Substring uid match returned as lazy mappers; unlike searchPersonByUid, it never creates the
    // admin node.
    request.setSearchQuery(
        new Query("userId", IQueryTerm.Operator.CONTAINS, uid));

    try {
      if (getContentManager().hasNode(request)) {
        getContentManager().loadContentList(request);
        mapLazyListAdminSetting(request.getLazyContent());
        return (Collection<ILazyContentMapper<IPerson>>) (List) request
            .getLazyContent();
      }
    } catch (Exception e) {
      logger.error(
          "Failure during search for persons with " + TextMessage.uidMessage(uid),
          e);
    }

    return new ArrayList<ILazyContentMapper<IPerson>>(0);
  }

  /**
   * Sets the admin.
   *
   * @param uid       the uid
   * @param admin     the admin
   * @param principal the user principal
   * @throws Exception the exception
   */
  public void setAdmin(String uid, boolean admin, Principal principal)
      throws Exception {
    Arg.notEmpty(uid, "uid");
    Arg.notNull(principal, "principal");

    // Only a principal that the repository's access manager reports as admin may change admin
    // status.
    if (!getAccessManager().isAdmin(principal))
      throw new IllegalAccessException("The " + TextMessage
          .message("principal", principal)
          + " does not have admin rights and can not perform that operation.");

    Map<String, Object> settings = new HashMap<String, Object>();

    // Granting stores the marker string that mapAdminSetting checks for; revoking stores null
    // under the same key, which reads as not admin.
    if (admin)
      settings.put("ADMIN_ROLE", "ADMIN_ROLE");
    else
      settings.put("ADMIN_ROLE", null);

    // Goes through storeSettings, which stores only when searchPersonByUid finds the person.
    storeSettings(uid, settings);
  }

  /**
   * Sets the admin password.
   *
   * @param password the new admin password
   */
  public void setAdminPassword(String password) {
    Arg.notEmpty(password, "password");

    // Kept in memory as given and used only by the fallback check in authenticateByUid.
    adminPassword = password;
  }

  /**
   * Sets the admin uid.
   *
   * @param admin the new admin uid
   */
  public void setAdminUid(String admin) {
    Arg.notEmpty(admin, "admin");

    adminUid = admin;
  }

  /**
   * Sets the password by uid.
   *
   * @param uid      the uid
   * @param password the password
   * @return true, if successful
   */
  public boolean setPasswordByUid(String uid, String password) {
    // An empty uid is still rejected, by prepareUid inside createPasswordRequest.
    Arg.notNull(uid, "uid");
    Arg.notEmpty(password, "password");

    checkProfileWorkspace();

    IContentNodeRequest<Password> request =
        createPasswordRequest(uid);

    // The password is stored only as a salted PBKDF2 hash, and the person's existence isn't
    // checked first.
    String encodedPassword = encodePassword(password);
    request.setContent(new Password(encodedPassword));

    try {
      getContentManager().storeContent(request);
      return true;
    } catch (Throwable t) {
      logger.error("Password could not be stored for " + TextMessage
          .uidMessage(uid), t);
      return false;
    }
  }

  /**
   * Sets the roles by uid.
   *
   * @param uid
   * @param roles
   * @return true, if successful
   */
  public boolean setRolesByUid(String uid, Set<String> roles) {
    Arg.notEmpty(uid, "uid");
    Arg.notNull(roles, "roles");

    Map<String, Object> settings = new HashMap<String, Object>();
    // Roles are kept in the settings map under the key "roles".
    settings.put("roles", roles);

    // Returns true whatever storeSettings reports, including for an unknown uid.
    storeSettings(uid, settings);

    return true;
  }

  /**
   * Stores the address.
   *
   * @param uid
   * @param address
   * @return true, if successful
   */
  public boolean storeAddress(String uid,
      INameAndAddress address) {
    checkProfileWorkspace();

    // The address is stored only for an existing person.
    IPerson person = searchPersonByUid(uid);

    if (person != null) {
      IContentNodeRequest<INameAndAddress> request =
          createAddressRequest(uid);
      request.setContent(address);

      try {
        // Merging first makes non-null address fields overwrite the person's, and fills null
        // address fields from the person before either side is stored.
        mapPerson(person, address);
        getContentManager().storeContent(request);
        // Writes the merged name and mail back to the person node as well.
        updatePerson(person);
        return true;
      } catch (Exception ex) {
        if (logger.isDebugEnabled())
          logger.debug("Address could not be updated "
              + TextMessage.uidMessage(uid), ex);
      }
    }

    return false;
  }

  /**
   * Stores the settings.
   *
   * @param uid
   * @param settings
   * @return true, if successful
   */
  public boolean storeSettings(String uid, Map<String, Object> settings) {
    checkProfileWorkspace();

    // Requires an existing person; for the admin uid this lookup creates the node if needed.
    IPerson person = searchPersonByUid(uid);

    if (person != null) {
      IContentNodeRequest<Settings> request =
          createSettingsRequest(uid);
      // The given map is wrapped in a new Settings object and stored at the person's "settings"
      // child node.
      request.setContent(new Settings(settings));

      try {
        getContentManager().storeContent(request);
        return true;
      } catch (Exception ex) {
        if (logger.isDebugEnabled())
          logger.debug("Settings could not be updated "
              + TextMessage.uidMessage(uid), ex);
      }
    }

    return false;
  }

  /**
   * Update person.
   *
   * @param person the user
   * @return true, if successful
   */
  public boolean updatePerson(IPerson person) {
    Arg.notNull(person, "person");

    checkProfileWorkspace();

    // Only existing persons are updated; unknown uids give false without any write.
    if (searchPersonByUid(person.getUserId()) != null) {
      IContentNodeRequest<IPerson> request =
          createPersonRequest(person.getUserId());
      request.setContent(person);

      try {
        getContentManager().storeContent(request);

        // When the repository's current user has the same name as the stored person, its given
        // name, surname and mail are refreshed in place to match.
        Principal currentUser = getRepository().getCurrentUser();

        if (currentUser != null && currentUser instanceof IPerson
            && currentUser.getName().equals(person.getName())) {
          ((IPerson) currentUser).setGivenName(person.getGivenName());
          ((IPerson) currentUser).setSurname(person.getSurname());
          ((IPerson) currentUser).setMailAddress(person.getMailAddress());
        }

        return true;
      } catch (Exception ex) {
        if (logger.isDebugEnabled())
          logger.debug(
              "User could not be updated "
                  + TextMessage.message("user", person),
              ex);
      }
    }

    return false;
  }
}

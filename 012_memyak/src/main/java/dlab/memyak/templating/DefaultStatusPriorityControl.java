/*
 * Parses, caches, serves and stores a workspace's status workflow and priority list. Status text
 * is a ';'-separated list of entries shaped like "status (role) > target > target", and a leading
 * '*' marks the default status. Priority text is a ';'-separated list in which a leading '*' marks
 * the default and a trailing "/F" marks a fast-lane value. Getters load lazily from the stored
 * DefaultStatusPriorityConfig through the config service and fall back to localized property
 * defaults. Setters parse the text, then store both configurations rebuilt by the value-string
 * methods. A workspace name must be set before any load or store.
 */
package dlab.memyak.templating;

import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.memyak.workspace.IWorkspaceConfigRequest;
import dlab.api.memyak.workspace.IWorkspaceService;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.MemyakApplication;
import dlab.memyak.workspace.service.WorkspaceConfigRequest;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessageMap;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default implementation of {@link IStatusControl} and {@link IPriorityControl}.
 * Some configuration is applied via {@link DefaultStatusPriorityConfig}
 */
public class DefaultStatusPriorityControl implements IStatusControl, IPriorityControl, IWorkspaceName {

	private final static Logger logger = LoggerFactory.getLogger(DefaultStatusPriorityConfig.class);

	private static final long serialVersionUID = 1L;

	/** The delimiter that is used to seperate several status or priority values */
	public static final String VALUE_DELIMITER = ";";

	/**
	 * Separates a status from the statuses it may move to. StringTokenizer treats it as a
	 * delimiter character, so status names cannot contain it.
	 */
	public static final String STATUS_TRANSITION_MARKER = ">";

	/** The marker used to indicate the default value in a list of priority or status values */
	public static final char DEFAULT_VALUE_MARKER = '*';

	/**
	 * Suffix that marks a fast-lane priority. detectFastLane compares it case-insensitively, so
	 * "Hoch /f" also counts, and getPriorityValuesString writes it back after a space.
	 */
	public static final String FAST_LANE_MARKER = "/F";
	
	/**
	 * The priority carrying the '*' marker, with markers stripped, or null when none is marked.
	 * When several are marked, the last one wins.
	 */
	private String defaultPriorityValue;

	/**
	 * Set as a side effect of extractStatus whenever a token starts with '*'. This includes target
	 * tokens parsed during transition extraction, and the last such token wins.
	 */
	private String defaultStatusValue;
	/**
	 * Names marked with the fast-lane suffix. The whole set is replaced on each parse, and it is
	 * null while parsing runs.
	 */
	private Set<String> fastLane = new HashSet<String>();
	/**
	 * Priority names in configured order with markers stripped. Null or empty means not yet
	 * loaded.
	 */
	private List<String> priorityValues;
	/**
	 * Maps each status name to its mail roles and allowed targets. The LinkedHashMap keeps
	 * configured order, and a duplicate name keeps its first position but takes the later entry's
	 * roles.
	 */
	private Map<String, StatusExtensions> statusMap;
	/**
	 * Snapshot of the statusMap keys in order. Transition lists are filtered against it so they
	 * follow this order.
	 */
	private List<String> statusValues;
	
	/**
	 * Must be set with setWorkspaceName(String) before any lazy load or store, because those all
	 * call getWorkspaceName.
	 */
	private IModel<String> workspaceName;
	/**
	 * Transient, so after deserialization this field and workspaceConfig are rebuilt on first use
	 * by their lazy getters.
	 */
	private transient DefaultStatusPriorityConfigService configService;
	private transient IWorkspaceConfig workspaceConfig;

	/**
	 * Returns the trimmed text after a leading '*', so "* Neu" gives "Neu". Returns null when the
	 * marker is absent. The marker must be the first character, which is why callers trim first.
	 */
	private String detectDefaultValue(String text) {
		if ( StringUtils.isNotEmpty(text) && text.indexOf( DEFAULT_VALUE_MARKER ) == 0 ) {
			return StringUtils.trimWhiteSpace( text.substring( 1 ) );
		} else {
			return null;
		}
	}
	
	/**
	 * Strips a trailing fast-lane suffix, so "Hoch /F" gives "Hoch", and returns null when the
	 * suffix is absent. A bare "/F" yields an empty string, which callers treat as no fast lane,
	 * so "/F" itself is kept as a value.
	 */
	private String detectFastLane(String prio) {
		if ( StringUtils.isNotEmpty(prio) && prio.length() >= FAST_LANE_MARKER.length()) {
			int _markerLen = FAST_LANE_MARKER.length();
			int _prioLen = prio.length();
			String _marker = prio.substring(_prioLen - _markerLen);

			if ( StringUtils.isEqualIgnoreCase(_marker, FAST_LANE_MARKER) ) {
				return StringUtils.trimWhiteSpace(prio.substring(0, _prioLen - _markerLen));
			}
		}
		return null;
	}

	/**
	 * Fills only the mail roles. Transitions are added later by extractStatusTransitions, once the
	 * full status list is known.
	 */
	protected StatusExtensions extractExtensions(String text) {
		StatusExtensions _result = new StatusExtensions();
		_result.setMailRoles( extractMailRoles(text));
		return _result;
	}

	/**
	 * Collects the lowercased, trimmed text of each non-empty parenthesized group in order.
	 * Example: "Neu (Admin)(editor)(admin)" gives [admin, editor], because the set collapses the
	 * repeated role.
	 */
	protected Set<String> extractMailRoles(String text) {
		Set<String> _mailRoles = new LinkedHashSet<String>();
		
		if ( StringUtils.isNotEmpty(text)) {
			Pattern _pattern = Pattern.compile("(\\()(.*?)(\\))", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
				if (StringUtils.isNotEmpty(_m.group(2))) {
					_mailRoles.add(StringUtils.trimWhiteSpace(_m.group(2).toLowerCase()));
				}
			} 
		}
		return _mailRoles;
	}

	/**
	 * Removes every parenthesized group and trims, so "* Neu (admin)" becomes "* Neu". A leading
	 * '*' then records "Neu" as defaultStatusValue and is stripped from the returned name. Null or
	 * empty input is returned unchanged.
	 */
	protected String extractStatus(String text) {
		if (StringUtils.isNotEmpty(text)) {
			StringBuffer _s = new StringBuffer();
			Pattern _pattern = Pattern.compile("(\\()(.*?)(\\))", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(text);
			while (_m.find()) {
				_m.appendReplacement(_s, "");
			}
			_m.appendTail(_s);
			text = StringUtils.trimWhiteSpace(_s.toString());
			
			
			// is this the default status?
			String _def = detectDefaultValue(text);
			if ( _def != null) {
				defaultStatusValue = _def;
				text = defaultStatusValue;
			}
		}
		return text;
	}

	/**
	 * Empty input falls back to the localized "statusValues" property. Values must be extracted
	 * before transitions, because extractStatusTransitions looks statuses up in statusMap and
	 * orders targets by statusValues, and extractStatusValues rebuilds both.
	 */
	protected void extractStatusMap(String statusValuesString) {

		if (StringUtils.isEmpty(statusValuesString)) {
			statusValuesString = PropertyResource.getString(DefaultStatusPriorityControl.class, getLocale(), "statusValues");
		}
		
		// extract the status values
		extractStatusValues( statusValuesString );

		// extract the transition values
		extractStatusTransitions( statusValuesString );
		
		
	}

	/**
	 * For each ';' entry, attaches to the entry's first status the targets listed after '>'. Only
	 * names that are known statuses are kept, in statusValues order. An entry whose first status
	 * is not in statusMap is ignored.
	 */
	protected void extractStatusTransitions(String statusValuesString) {
		if (StringUtils.isEmpty(statusValuesString)) {
			statusValuesString = PropertyResource.getString(DefaultStatusPriorityControl.class, getLocale(), "statusValues");
		}
		if ( statusValuesString != null) {
			List<String> _statusValues = Arrays.asList(statusValuesString.split(VALUE_DELIMITER));
			for (String _s : _statusValues) {
				// e.g. Neu(role) > Zugewiesen(role) > Zur Prüfung vorgelegt(role) > Freigegeben(role)
				List<String> _transitions = extractTransitions( _s );
				StringTokenizer _st = new StringTokenizer(_s, STATUS_TRANSITION_MARKER);
				if ( _st.hasMoreTokens() ) {
					String _status = extractStatus(_st.nextToken());
					if (StringUtils.isNotEmpty(_status)) {
						StatusExtensions _extensions = statusMap.get( _status);
						if ( _extensions != null ) {
							// order the transitions via the status values order !
							List<String> _orderedTransitions = new ArrayList<String>(statusValues); 
							// Example: with statusValues [Neu, Zugewiesen, Freigegeben], the entry
							// "Freigegeben > Zugewiesen > Neu > Foo" gives [Neu, Zugewiesen,
							// Freigegeben]. The entry's own status stays because
							// extractTransitions includes the first token, and the unknown Foo is
							// dropped. A single-token entry keeps every status.
							_orderedTransitions.retainAll(_transitions);
							_extensions.setTransitions( _orderedTransitions);
							statusMap.put( _status, _extensions);
						}
					}
				}
			}
		}
		
	}

	/**
	 * Initializes the <code>statusValues</code> attribute.
	 * 
	 * @param statusValuesString
	 *            the status values as a single string, separated by {@value DefaultStatusPriorityControl#VALUE_DELIMITER}.
	 */
	protected void extractStatusValues(String statusValuesString) {
		// Clearing first means no status or default from an earlier configuration survives. The
		// default is set again only if some token carries '*'.
		statusMap = null;
		defaultStatusValue = null;
		statusValues = null;

		Map<String, StatusExtensions> _map = new LinkedHashMap<String, StatusExtensions>();

		if (StringUtils.isEmpty(statusValuesString)) {
			statusValuesString = PropertyResource.getString(DefaultStatusPriorityControl.class, getLocale(), "statusValues");
		}

		if ( statusValuesString != null) {
		
			// Empty entries between delimiters produce no tokens and are skipped. Java's split
			// already drops trailing empty entries.
			List<String> _statusValues = Arrays.asList(statusValuesString.split(VALUE_DELIMITER));
			for (String _s : _statusValues) {
				
				StringTokenizer _st = new StringTokenizer(_s, STATUS_TRANSITION_MARKER);
				if ( _st.hasMoreTokens() ) {
					// Only the text before the first '>' names the status and supplies its mail
					// roles. Parenthesized roles written on target names are stripped and ignored.
					String _firstToken = _st.nextToken();
					String _status = extractStatus(_firstToken);
					if (StringUtils.isNotEmpty(_status)) {
	
						// a status
						StatusExtensions _extensions = extractExtensions(_firstToken);
						
						_map.put(_status, _extensions);
					}	
				}
			}
		}

		this.statusMap = _map;
		// Copied from the key set, so the order is the order of each status's first appearance.
		statusValues = new ArrayList<String>(statusMap.keySet());

	}

	/**
	 * Converts a String like Neu(role) > Zugewiesen(role) > Zur Prüfung vorgelegt(role) > Freigegeben(role) to a list of transitions:
	 * <ul>
	 * <li>Neu</li>
	 * <li>Zugewiesen</li>
	 * <li>Zur Prüfung vorgelegt</li>
	 * <li>Freigegeben</li>
	 * </ul>
	 * 
	 * @return a list of status values allowed to make a transition to.
	 */
	private List<String> extractTransitions(String status) {
		// With a single token, this returns the shared statusValues list itself; its only caller
		// copies before filtering. Otherwise every token is cleaned by extractStatus, the entry's
		// own status included, and that call may also update defaultStatusValue.
		StringTokenizer _st = new StringTokenizer(status, STATUS_TRANSITION_MARKER);
		ArrayList<String> _transitions = new ArrayList<String>();
		if (_st.countTokens() == 1){
			// a status without transitions means: all transitions are allowed
			return statusValues;
		}
		while (_st.hasMoreTokens()) {
			_transitions.add(extractStatus(_st.nextToken()));
		}
		return _transitions;
	}

	/**
	 * Determines the status values that are allowed as a transition for <code>currentStatus</code>.
	 * 
	 * @param currentStatus a valid status value
	 * @return a list of status values allowed to make a transition to.
	 */
	@Override
	public List<String> getAllowedStatusTransition(String currentStatus) {

		// Called for its side effect of loading the configuration lazily into the fields read
		// below.
		getStatusMap();

		if ( statusMap != null) {
			StatusExtensions _extensions = statusMap.get(currentStatus);
			if ( _extensions != null ) {
				List<String> _transitions = _extensions.getTransitions();
				if ( _transitions != null && ! _transitions.isEmpty() ) {
					return _transitions;
				}
			}
		}
		
		// An unknown status, or one without transitions, gets the full status list when no default
		// exists. Otherwise it gets the default status's transitions.
		if ( StringUtils.isEmpty(defaultStatusValue) ) {
			// all status values are possible
			return statusValues;
		} else {
			return getAllowedStatusTransition(defaultStatusValue);	
		}
		
	}

	/**
	 * Created lazily because the field is transient and is null after deserialization.
	 */
	private DefaultStatusPriorityConfigService getConfigService() {
		if (configService == null) {
			configService = new DefaultStatusPriorityConfigService();
		}
		return configService;
	}

	@Override
	public String getDefaultPriorityValue() {
		// Called only to trigger lazy loading, which sets defaultPriorityValue during parsing.
		getPriorityValues(); 
		return defaultPriorityValue;
	}

	@Override
	public String getDefaultStatusValue() {
		// Lazy loading sets defaultStatusValue while the status text is parsed.
		getStatusMap();
		return defaultStatusValue;
	}

	private Set<String> getFastLaneValues() {
		getPriorityValues(); 
		return fastLane;
	}

	@IgnoredContent
	protected Locale getLocale() {
		// Prefers the workspace locale. Any Throwable while loading the workspace configuration,
		// including an unset workspace name, is logged, and the session locale is used instead so
		// property fallbacks still resolve.
		try {
			if (getWorkspaceConfig() != null) {
				return getWorkspaceConfig().getWorkspaceLocale();
			}
		} catch (Throwable _t) {
			logger.error("Failure loading workspace configuration", _t);
		}
		return DatenlaborSession.get().getLocale();
	}

	@Override
	public Set<String> getMailRoles(String currentStatus) {
		// Returns an empty set for an unknown status. For a known status, the roles are returned
		// straight from its stored extensions.
		getStatusMap();
		if ( statusMap != null) {
			StatusExtensions _extensions = statusMap.get(currentStatus);
			if ( _extensions != null ) {
				return _extensions.getMailRoles();
			}
			
		}
		return Collections.emptySet();
	}

	@Override
	public String getPriorityConfigurationExplanation(Locale locale) {
		return PropertyResource.getString(getClass(), locale, "priorityConfigurationExplanation");
	}

	/**
	 * @return the priority values as a list of String that can be defined with {@link #setPriorityValues(String)}.
	 */
	@Override
	public List<String> getPriorityValues() {
		// An empty list counts as not loaded, so loading is retried on every call until it yields
		// values.
		if (isEmptyPrio()) {
			// initialize or reset the priority configuration
			loadPriorityConfiguration();
		}
		return priorityValues;
	}

	@Override
	public String getPriorityValuesString() {
		// Rebuilds the text in the form internalSetPriorityValues parses. Example: [Niedrig,
		// Normal, Hoch] with default Normal and fast lane Hoch give the entries "Niedrig;", "*
		// Normal;" and "Hoch /F;", each followed by a space and a newline before the final trim.
		StringBuilder _valueString = new StringBuilder();
		// add the priority values
		List<String> _values = getPriorityValues();
		if (_values != null) {
			Iterator<String> _it = _values.iterator();
			String _defaultValue = getDefaultPriorityValue();
			while (_it.hasNext()) {
				String _value = _it.next();
				if (StringUtils.isEqual(_defaultValue, _value)) {
					_valueString.append(DEFAULT_VALUE_MARKER);
					_valueString.append(" ");
				}
				_valueString.append(_value);
				if ( isFastLane(_value) ) {
					_valueString.append(" ");
					_valueString.append(FAST_LANE_MARKER);
				}
				
				_valueString.append(VALUE_DELIMITER);
				_valueString.append(" \n");
			}
		}

		return StringUtils.trimWhiteSpace(_valueString.toString());
	}

	/**
	 * 
	 * @param locale
	 *            the language in which to display the explanation.
	 * @return the explanation of the status configuration
	 */
	@Override
	public String getStatusConfigurationExplanation(Locale locale) {
		return PropertyResource.getString(getClass(), locale, "statusConfigurationExplanation");
	}

	/**
	 * Lazy entry point for every status getter. It returns the field itself, so changes a caller
	 * makes to the map change this control's state.
	 */
	public Map<String, StatusExtensions> getStatusMap() {
		if (isEmptyStatus()) {
			// intialize or reset the status configuration
			loadStatusConfiguration();
		}
		return statusMap;
	}

	/**
	 * @return the status values as a list of String that can be defined with {@link #setStatusValues(String)}.
	 */
	@Override
	public List<String> getStatusValues() {
		getStatusMap(); 
		// Callers never get null, even if loading left statusValues unset.
		return statusValues != null? statusValues : Collections.<String> emptyList();
	}

	@Override
	public String getStatusValuesString() {
		// Writes each status in parseable form: an optional "* " marker, the name, each role as "
		// (role) ", then every allowed target as " > target", and finally "; \n". Because
		// getAllowedStatusTransition fills in defaults, targets are always written out explicitly.
		// Example: "* Neu (admin)  > Neu > Zugewiesen;".
		StringBuilder _valueString = new StringBuilder();
		// add the stati
		List<String> _values = getStatusValues();
		if (_values != null) {
			Iterator<String> _it = _values.iterator();
			String _defaultValue = getDefaultStatusValue();
			while (_it.hasNext()) {
				String _status = _it.next();
				if (_defaultValue != null && _defaultValue.equals(_status)) {
					_valueString.append(DEFAULT_VALUE_MARKER);
					_valueString.append(" ");
				}

				_valueString.append(_status);

				// add the mail roles
				if (getMailRoles(_status) != null) {
					for (String _r : getMailRoles(_status)) {
						// add roles in brackets
						_valueString.append(" (");
						_valueString.append(_r);
						_valueString.append(") ");
					}
				}

				// add the transition values to
				List<String> _transitions = getAllowedStatusTransition(_status);
				for (String _transition : _transitions) {
					_valueString.append(" ");
					_valueString.append(STATUS_TRANSITION_MARKER);
					_valueString.append(" ");
					_valueString.append(_transition);
				}

				_valueString.append(VALUE_DELIMITER);
				_valueString.append(" \n");
			}
		}

		return StringUtils.trimWhiteSpace(_valueString.toString());
	}

	private IWorkspaceConfig getWorkspaceConfig() throws Exception {
		if (workspaceConfig == null) {
			workspaceConfig = loadWorkspaceConfig();
		}
		return workspaceConfig;
	}

	@Override
	public String getWorkspaceName() {
		// Rejects both a missing model and a model holding null. Load, store and
		// workspace-configuration requests all pass through here.
		if ((workspaceName == null) || ((workspaceName != null) && (workspaceName.getObject() == null))) {
			throw new IllegalArgumentException("The workspace name is not configured for the " + DefaultStatusPriorityControl.class.getSimpleName());
		}
		return workspaceName.getObject();
	}

	@IgnoredContent
	protected IWorkspaceService<?, ?> getWorkspaceService() {
		return MemyakApplication.get().getWorkspaceService();
	}

	/**
	 * Nulls the fields first, then replaces them together once parsing finishes. Empty input falls
	 * back to the localized "priorityValues" property.
	 */
	private void internalSetPriorityValues(String priorityValues) {
		this.priorityValues = null;
		defaultPriorityValue = null;
		fastLane = null;
		
		Set<String> _lane = new HashSet<String>();
		
		if (StringUtils.isEmpty(priorityValues)) {
			priorityValues = PropertyResource.getString(getClass(), getLocale(), "priorityValues");
		}
		List<String> _priorityValuesList = Arrays.asList(priorityValues.split(VALUE_DELIMITER));
		if ( _priorityValuesList != null) {
			List<String> _prioValues = new ArrayList<String>();
	
			for (String _p : _priorityValuesList) {
				// Each entry is checked for a leading '*' first, then for a trailing "/F". So "*
				// Hoch /F" makes Hoch both the default and a fast-lane value, and blank entries
				// are dropped.
				String _trim = StringUtils.trimWhiteSpace(_p);
				// default value?
				String _def = detectDefaultValue(_trim);
				if ( _def != null ) {
					// remove the default marker
					_trim = _def;
					// check for another marker
					String _fast = detectFastLane(_trim);
					if ( StringUtils.isNotEmpty(_fast) ) {
						// this is also the fast lane value
						_trim = _fast;
						_lane.add( _fast);
						defaultPriorityValue = _fast;
					} else {
						defaultPriorityValue = _def;
					}
					
				} else {
					String _fast = detectFastLane(_trim);
					if ( StringUtils.isNotEmpty(_fast) ) {
						// this is also the fast lane value
						_trim = _fast;
						_lane.add( _fast);
					}
				}
				if ( StringUtils.isNotEmpty(_trim)) {
					_prioValues.add(_trim);
				}
			}
			this.priorityValues = _prioValues;
			this.fastLane = _lane;
		}

	}

	/**
	 * @return <code>true</code> always
	 */
	@Override
	public boolean isAllowedToConfigurePriority() {
		return true;
	}

	@Override
	public boolean isAllowedToConfigureStatus() {
		return true;
	}

	private boolean isEmptyPrio() {
		// Empty counts as unloaded, so a configuration that parses to no values is reloaded on the
		// next getter call.
		if (priorityValues == null || priorityValues != null && priorityValues.isEmpty()) {
			return true;
		}
		return false;
	}

	protected boolean isEmptyStatus() {
		if (statusMap == null || statusMap != null && statusMap.isEmpty()) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isFastLane(String priorityValue) {
		// Exact, case-sensitive match against the parsed names, with markers already stripped.
		return getFastLaneValues().contains(priorityValue);
	}

	/**
	 * Determines if the status <code>status</code> is the last defined value within {@link #getStatusValues()}.
	 */
	@Override
	public boolean isFinalStatus(String status) {
		// The last configured status is final, so with "Neu; Zugewiesen; Freigegeben" only
		// Freigegeben is final. A null status or an empty list gives false.
		List<String> statusValues = getStatusValues();
		if (status != null && statusValues != null && !statusValues.isEmpty() && status.equals(statusValues.get(statusValues.size() - 1))) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the stored configuration for the workspace as the session user and parses its priority
	 * text if present. If that leaves no values, the localized defaults are parsed instead.
	 */
	protected void loadPriorityConfiguration() {
		IContentNodeRequest<DefaultStatusPriorityConfig> _request = new ContentNodeRequest<DefaultStatusPriorityConfig>();
		_request.setContentClass(DefaultStatusPriorityConfig.class);
		_request.setWorkspaceName(getWorkspaceName());
		_request.setUser(DatenlaborSession.get().getUser());
		getConfigService().loadDecorationContent(_request);
		if (_request.getContent() != null) {
			internalSetPriorityValues(_request.getContent().getPriorityConfig());
		}
		if (isEmptyPrio()) {
			internalSetPriorityValues(null);
		}
	}

	/**
	 * A missing stored status text is skipped rather than parsed. If nothing usable results, the
	 * localized "statusValues" property is parsed instead.
	 */
	protected void loadStatusConfiguration() {
		IContentNodeRequest<DefaultStatusPriorityConfig> _request = new ContentNodeRequest<DefaultStatusPriorityConfig>();
		_request.setContentClass(DefaultStatusPriorityConfig.class);
		_request.setWorkspaceName(getWorkspaceName());
		_request.setUser(DatenlaborSession.get().getUser());
		getConfigService().loadDecorationContent(_request);
		if (_request.getContent() != null) {
			if (_request.getContent().getStatusConfig() != null) {
				extractStatusMap(_request.getContent().getStatusConfig());
			}
		}
		if (isEmptyStatus()) {
			String _statusValues = PropertyResource.getString(getClass(), getLocale(), "statusValues");
			extractStatusMap(_statusValues);
		}
	}

	@IgnoredContent
	public IWorkspaceConfig loadWorkspaceConfig() throws Exception {
		// Builds the request from the session's user, locale and time zone. The configuration is
		// read back from the request after the service call.
		IWorkspaceConfigRequest _configRequest = new WorkspaceConfigRequest();
		_configRequest.setUser(DatenlaborSession.get().getUser());
		_configRequest.setUserLocale(DatenlaborSession.get().getLocale());
		_configRequest.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		_configRequest.setWorkspaceName(getWorkspaceName());
		getWorkspaceService().getWorkspaceConfig(_configRequest);
		return _configRequest.getWorkspaceConfig();
	}

	@Override
	public void setPriorityValues(String priorityValues) {
		this.internalSetPriorityValues(priorityValues);
		// Parsing happens before storing because storeConfiguration writes the parsed state, not
		// the raw text. What gets stored is therefore the normalized form.
		storeConfiguration();
	}

	@Override
	public void setStatusValues(String statusValues) {
		extractStatusMap(statusValues);
		storeConfiguration();
	}

	/**
	 * Always throws an {@link java.lang.UnsupportedOperationException}.
	 * @param params has no effect.
	 * @throws java.lang.UnsupportedOperationException always
	 */
	public void setWorkspaceName(PageParameters params) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setWorkspaceName(String workspaceName) {
		// Loaded values and the cached workspace configuration are not cleared. Configuration
		// already loaded stays in use after the name changes.
		this.workspaceName = new Model<String>(workspaceName);
	}

	private void storeConfiguration() {
		IContentNodeRequest<DefaultStatusPriorityConfig> _r = new ContentNodeRequest<DefaultStatusPriorityConfig>();
		// Both texts come from the serializers, which lazily load whichever side is not loaded
		// yet. Saving one setting therefore also rewrites the other in normalized form.
		_r.setContent(new DefaultStatusPriorityConfig( getStatusValuesString(), getPriorityValuesString()));
		_r.setContentClass(DefaultStatusPriorityConfig.class);
		_r.setWorkspaceName(getWorkspaceName());
		_r.setUser(DatenlaborSession.get().getUser());
		getConfigService().store(_r, null);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		TextMessageMap map = new TextMessageMap();
		// Calls the serializers. If nothing is loaded yet and no workspace name is set, this
		// throws.
		map.add("status", getStatusValuesString());
		map.add("priority", getPriorityValuesString());
		
		return map.toString();
	}

	@Override
	@IgnoredContent
	public void trackStatusChange(IDirectAccessInfo content, String newStatus) {
	}

}

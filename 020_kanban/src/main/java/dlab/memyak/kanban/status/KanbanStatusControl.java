package dlab.memyak.kanban.status;

import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.status.IStatusControl;
import dlab.content.manager.ContentNodeRequest;
import dlab.memyak.kanban.data.KanbanConfig;
import dlab.memyak.kanban.data.KanbanConfigService;
import dlab.memyak.kanban.data.KanbanEntry;
import dlab.memyak.kanban.data.KanbanStage;
import dlab.memyak.templating.DefaultStatusPriorityControl;
import dlab.memyak.templating.StatusExtensions;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Kanban specific extension of the status logic - overriding the one from
 * DefaultStatusPriorityControl.
 */
public class KanbanStatusControl extends DefaultStatusPriorityControl implements IWorkspaceName, IStatusControl {

	/**
	 * Used both for writing the config string and as the start of the regex in extractWipLimit, so
	 * it must stay a single character.
	 */
	public static final String LEFT_WIP_DELIMITER = "[";

	/**
	 * The Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(KanbanStatusControl.class);

	/**
	 * Escaped with a backslash in the wip regex; changing it to a multi-character string would
	 * break that pattern.
	 */
	public static final String RIGHT_WIP_DELIMITER = "]";

	/** UID for serialization. */
	private static final long serialVersionUID = 1L;

	/** The config service that loads and stores the kanban configuration. */
	private transient KanbanConfigService configService;

	/**
	 * The kanban stages, position is determined by occurence number (first = 0,
	 * up to (number of stages - 1)).
	 */
	private List<KanbanStage> kanbanStages;

	/**
	 * Creates the kanban statistics request.
	 *
	 * @param content the underlying content directly accessing the utility attribute scope node
	 * @param statistics the statistics - load -> null, store -> value, null -> null
	 * @return the request object
	 */
	private IContentNodeRequest<KanbanEntry> createKanbanStatisticsRequest(IDirectAccessInfo content, KanbanEntry statistics) {
		IContentNodeRequest<KanbanEntry> _request = new ContentNodeRequest<KanbanEntry>();
		_request.setContent(statistics);
		_request.setContentClass(KanbanEntry.class);
		_request.setContentId(content.getContentId());
		_request.setContentPath(content.getContentPath());
		_request.setWorkspaceName(content.getWorkspaceName());
		_request.setUser(DatenlaborSession.get().getUser());
		_request.setUserLocale(DatenlaborSession.get().getLocale());
		_request.setUserTimeZone(DatenlaborSession.get().getTimeZone());
		return _request;
	}

	/*
	 * (non-Javadoc)
	 * @see dlab.memyak.templating.DefaultStatusPriorityControl#extractExtensions(java.lang.String)
	 */
	@Override
	protected StatusExtensions extractExtensions(String statusValuesString) {
		String _status = extractStatus(statusValuesString);
		if (StringUtils.isNotEmpty(_status)) {
			KanbanStage _stage = new KanbanStage(_status);
			// A stage gets its wip limit and mail roles only when a status name is found;
			// otherwise the base class parses the entry.
			_stage.setWipLimit(extractWipLimit(statusValuesString));
			_stage.setMailRoles(extractMailRoles(statusValuesString));
			return _stage;
		} else {
			return super.extractExtensions(statusValuesString);
		}
	}

	/**
	 * Gets the config string from a list of kanban stages.
	 *
	 * @param stages the stages
	 * @return the kanban config string
	 */
	private String extractKanbanConfigString(List<KanbanStage> stages) {
		StringBuilder _config = new StringBuilder();
		// Builds from getKanbanStages, not from the parameter, which may trigger a configuration
		// load.
		List<KanbanStage> _values = getKanbanStages();
		if (_values != null) {
			Iterator<KanbanStage> _it = _values.iterator();
			String _defaultValue = getDefaultStatusValue();
			while (_it.hasNext()) {
				KanbanStage _stage = _it.next();
				// Add status name and wip limit
				String _status = _stage.getStatusName();
				// The default status is marked with a leading "* ", for example "* Open > Doing;".
				if (_defaultValue != null && _defaultValue.equals(_status)) {
					_config.append("* ");
				}
				_config.append(_status);
				// Only positive limits are written, as " [3] "; NO_WIP_LIMIT produces nothing, so
				// reparsing yields the same stage.
				if (_stage.getWipLimit() > 0) {
					_config.append(" ");
					_config.append(LEFT_WIP_DELIMITER);
					_config.append(_stage.getWipLimit());
					_config.append(RIGHT_WIP_DELIMITER);
					_config.append(" ");
				}
				// Add mail roles
				if (_stage.getMailRoles() != null) {
					for (String _r : _stage.getMailRoles()) {
						_config.append(" ");
						_config.append("(");
						_config.append(_r);
						_config.append(")");
						_config.append(" ");
					}
				}
				// Add transitions
				List<String> _transitions = getAllowedStatusTransition(_status);
				for (String _transition : _transitions) {
					// A self-transition is dropped unless it is the only one, so a stage whose
					// sole transition is to itself still writes "X > X".
					if (_status.equals(_transition) && _transitions.size() != 1) {
						// Skip reflexive transitions (except for those, where no others exist)
						continue;
					}
					_config.append(" > ");
					_config.append(_transition);
				}
				// Each stage ends with "; " and a newline; the final trim removes the trailing
				// whitespace.
				_config.append("; \n");
			}
		}
		return StringUtils.trimWhiteSpace(_config.toString());
	}

	/**
	 * Extract the kanban positions from a string.
	 *
	 * @param statusValues the statusValues
	 */
	protected void extractKanbanStages(String statusValues) {
		// Cleared first so that during parsing isEmptyKanban is true and a parse failure leaves no
		// stale stages.
		kanbanStages = null;
		List<KanbanStage> _stages = new ArrayList<KanbanStage>();
		if (StringUtils.isEmpty(statusValues)) {
			// A null or empty input falls back to the bundled "statusValues" property for this
			// class and locale.
			statusValues = PropertyResource.getString(getClass(), getLocale(), "statusValues");
		}
		extractStatusMap(statusValues);
		// Reads super.getStatusMap directly, since this class's override would call
		// loadStatusConfiguration and could recurse.
		Iterator<String> _statusValues = super.getStatusMap().keySet().iterator();
		while (_statusValues.hasNext()) {
			String _status = _statusValues.next();
			StatusExtensions _extensions = super.getStatusMap().get(_status);
			// Only entries parsed as KanbanStage are kept; stage order follows the map's iteration
			// order.
			if (_extensions instanceof KanbanStage) {
				_stages.add((KanbanStage) _extensions);
			}
		}
		orderPositionNumbers(_stages);
		kanbanStages = _stages;
	}

	/**
	 * Extract status value from string.
	 *
	 * @param statusValuesString the status values string
	 * @return the string
	 */
	@Override
	protected String extractStatus(String statusValuesString) {
		String _s = statusValuesString;
		// Cuts the name at the first "[", so "Doing [3]" becomes "Doing", before the default
		// marker is read, so "* Backlog [5]" makes "Backlog" the default status.
		if (_s != null && _s.indexOf(LEFT_WIP_DELIMITER.charAt(0)) >= 0) {
			_s = StringUtils.trimWhiteSpace(_s.substring(0, _s.indexOf(LEFT_WIP_DELIMITER.charAt(0))));
		}
		return super.extractStatus(_s);
	}

	/**
	 * Extract wip limit.
	 *
	 * @param statusValuesString the status values string
	 * @return the int
	 */
	protected int extractWipLimit(String statusValuesString) {
		int _limit = KanbanStage.NO_WIP_LIMIT;
		if (StringUtils.isNotEmpty(statusValuesString)) {
			// Non-greedy match takes the text between the first "[" and the next "]".
			Pattern _pattern = Pattern.compile("(\\" + LEFT_WIP_DELIMITER + ")(.*?)(\\" + RIGHT_WIP_DELIMITER + ")", Pattern.CASE_INSENSITIVE);
			Matcher _m = _pattern.matcher(statusValuesString);
			while (_m.find()) {
				if (StringUtils.isNotEmpty(_m.group(2))) {
					try {
						// A non-numeric value is logged at debug level and leaves the limit at
						// NO_WIP_LIMIT.
						_limit = Integer.valueOf(StringUtils.trimWhiteSpace(_m.group(2)));
					} catch (Throwable _t) {
						if (logger.isDebugEnabled()) {
							logger.debug("Failure extracting wip limit", _t);
						}
					}
					// Zero or negative limits count as no limit, so "[0]" and "[-2]" both mean
					// unlimited.
					if (_limit <= 0) {
						_limit = KanbanStage.NO_WIP_LIMIT;
					}
					// Only the first non-empty bracket pair is used; "[] [4]" yields 4.
					break;
				}
			}
		}
		return _limit;
	}

	/**
	 * Gets the config service.
	 *
	 * @return the configService
	 */
	protected KanbanConfigService getConfigService() {
		// Created lazily because the field is transient and is null after deserialization.
		if (configService == null) {
			configService = new KanbanConfigService();
		}
		return configService;
	}

	/**
	 * Gets the content manager.
	 *
	 * @return the content manager
	 */
	private IContentManager<?, ?> getContentManager() {
		return DatenlaborApplication.get().getContentManager();
	}

	/**
	 * Gets the kanban positions.
	 *
	 * @return the kanbanStages
	 */
	public List<KanbanStage> getKanbanStages() {
		// An empty list triggers a reload on every call, so a configuration with no stages is
		// reloaded each time.
		if (isEmptyKanban()) {
			loadStatusConfiguration();
		}
		return kanbanStages;
	}

	/**
	 * Gets the kanban stages string.
	 *
	 * @return the kanban stages string
	 */
	public String getKanbanStagesString() {
		return extractKanbanConfigString(getKanbanStages());
	}

	/*
	 * (non-Javadoc)
	 * @see dlab.memyak.templating.DefaultStatusPriorityControl#getStatusMap()
	 */
	@Override
	public Map<String, StatusExtensions> getStatusMap() {
		// Loads the configuration before returning the map so the kanban stages and status map
		// stay in step.
		if (isEmptyKanban()) {
			loadStatusConfiguration();
		}
		return super.getStatusMap();
	}

	/**
	 * Gets the status values string.
	 *
	 * @return the kanban stages string
	 */
	public String getStatusValuesString() {
		return getKanbanStagesString();
	}

	/**
	 * Checks if the status may be configured.
	 *
	 * @return always true
	 */
	public boolean isAllowedToConfigureStatus() {
		// Allow setting kanban configuration on all nodes
		return true;
	}

	/**
	 * Checks if is different status.
	 *
	 * @param status the status
	 * @param newStatus the new status
	 * @return true, if is different status
	 */
	private boolean isDifferentStatus(String status, String newStatus) {
		return StringUtils.isDifferent(status, newStatus);
	}

	/**
	 * Checks whether no kanban stages are loaded.
	 *
	 * @return true, if there are no kanban stages
	 */
	protected boolean isEmptyKanban() {
		if (kanbanStages == null || (kanbanStages != null && kanbanStages.isEmpty())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if is first stage.
	 *
	 * @param status the status
	 * @return true, if is first stage
	 */
	public boolean isFirstStage(String status) {
		Iterator<KanbanStage> _it = getKanbanStages().iterator();
		int _i = 0;
		while (_it.hasNext()) {
			String _stage = _it.next().getStatusName();
			if (_stage != null && _stage.equals(status)) {
				if (_i == 0) {
					return true;
				} else {
					return false;
				}
			}
			_i++;
		}
		// Default status: First stage
		return true;
	}

	/**
	 * Checks if is last stage.
	 *
	 * @param status the status
	 * @return true, if is last stage
	 */
	public boolean isLastStage(String status) {
		List<KanbanStage> _stages = getKanbanStages();
		// Assumes at least one stage; loadStatusConfiguration falls back to defaults when fewer
		// than two were configured.
		String _last = _stages.get(_stages.size() - 1).getStatusName();
		if (status != null && status.equals(_last)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if the stage has a wip limit status value, i.e. =&gt; not first, not last.
	 *
	 * @param status the status
	 * @return true, if is wip stage (intermediate stage)
	 */
	public boolean isWipStage(String status) {
		// Checked on name alone; a status not in the list is treated as first, so it is never a
		// wip stage.
		if (StringUtils.isNotEmpty(status) && !isFirstStage(status) && !isLastStage(status)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads the stored kanban configuration, falling back to the default values.
	 */
	protected void loadStatusConfiguration() {
		IContentNodeRequest<KanbanConfig> _request = new ContentNodeRequest<KanbanConfig>();
		_request.setContentClass(KanbanConfig.class);
		_request.setWorkspaceName(getWorkspaceName());
		_request.setUser(DatenlaborSession.get().getUser());
		getConfigService().loadDecorationContent(_request);
		if (_request.getContent() != null) {
			extractKanbanStages(_request.getContent().getStageConfigString());
		}
		// A stored configuration with fewer than two stages is replaced by the defaults, so first
		// and last stage stay distinct.
		if (kanbanStages == null || (kanbanStages != null && kanbanStages.size() < 2)) {
			// Fallback: Default values
			extractKanbanStages(null);
		}
	}

	/**
	 * Load kanban statistics, ignoring the utility scope.
	 *
	 * @param content the underlying content directly accessing the utility attribute scope node
	 * @return the kanban statistics
	 */
	public KanbanEntry loadKanbanStatisticsContent(IDirectAccessInfo content) {
		IContentNodeRequest<KanbanEntry> _request = createKanbanStatisticsRequest(content, null);
		// Without a content id nothing is loaded and the request's content, null here, is
		// returned.
		if (content.getContentId() != null) {
			try {
				getContentManager().loadContentNodeIgnoreUtilityScope(_request);
				return _request.getContent();
			} catch (Throwable _t) {
				// Load errors are logged and null is returned, which makes trackStatusChange skip
				// statistics.
				logger.error("Kanban statistics content could not be loaded", _t);
			}
		}
		return _request.getContent();
	}

	/**
	 * Setup the kanban position numbers.
	 *
	 * @param kanbanStages the kanbanStages
	 */
	private void orderPositionNumbers(List<KanbanStage> kanbanStages) {
		int _i = 0;
		for (KanbanStage _stage : kanbanStages) {
			// Positions run from 0 to size minus 1 in list order, matching the field's
			// description.
			_stage.setPosition(_i++);
		}
	}

	/**
	 * Sets the kanban positions.
	 *
	 * @param stages the kanbanStages to set
	 */
	public void setKanbanStages(String stages) {
		extractKanbanStages(stages);
		// Stored from the re-serialized stages, not the raw input, so the stored string is
		// normalized.
		storeConfiguration();
	}

	/**
	 * Sets the status values.
	 *
	 * @param statusValues the status values
	 */
	public void setStatusValues(String statusValues) {
		setKanbanStages(statusValues);
	}

	/**
	 * Store configuration.
	 */
	private void storeConfiguration() {
		IContentNodeRequest<KanbanConfig> _request = new ContentNodeRequest<KanbanConfig>();
		_request.setContent(new KanbanConfig(getStatusValuesString()));
		_request.setContentClass(KanbanConfig.class);
		_request.setWorkspaceName(getWorkspaceName());
		_request.setUser(DatenlaborSession.get().getUser());
		getConfigService().store(_request, null);
	}

	/**
	 * Store kanban statistics, ignoring the utility scope.
	 *
	 * @param statistics the kanban statistics
	 */
	public void storeKanbanStatisticsContent(KanbanEntry statistics) {
		// Flagged before storing so the next trackStatusChange does not treat this entry as new.
		statistics.setKanbanStatistics(true);
		IContentNodeRequest<KanbanEntry> _request = createKanbanStatisticsRequest(statistics, statistics);
		try {
			getContentManager().storeContentIgnoreUtilityScope(_request);
		} catch (Throwable _t) {
			logger.error("Kanban statistics content could not be stored", _t);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see dlab.memyak.templating.DefaultStatusPriorityControl#trackStatusChange(dlab.api.content.ocm.IDirectAccessInfo, java.lang.String)
	 */
	@Override
	public void trackStatusChange(IDirectAccessInfo content, String newStatus) {
		super.trackStatusChange(content, newStatus);
		// Assume the kanban statistics object already to exist
		KanbanEntry statistics = loadKanbanStatisticsContent(content);
		boolean trackStatistics = false;
		// Runs when the status changed or the entry was never flagged as statistics; a missing
		// entry is skipped entirely.
		if (statistics != null && (isDifferentStatus(statistics.getStatus(), newStatus) || !statistics.isKanbanStatistics())) {
			if (statistics.isToDoEnabled()) {
				trackStatistics = true;
			}
			// The cycle start is set only once, on the first move into a wip stage.
			if (statistics.getKanbanCycleStartDate() == null && isWipStage(newStatus)) {
				statistics.setKanbanCycleStartDate(Calendar.getInstance());
				trackStatistics = true;
			}
			if (!isLastStage(newStatus)) {
				// Moving out of the last stage clears the end date, so a reopened item has an open
				// cycle again.
				statistics.setKanbanCycleEndDate(null);
				trackStatistics = true;
			} else {
				statistics.setKanbanCycleEndDate(Calendar.getInstance());
				trackStatistics = true;
				// If start date not set yet, then use lead_start
				if (statistics.getKanbanCycleStartDate() == null) {
					// Jumping straight to the last stage takes the lead start date as cycle start;
					// this may still be null.
					statistics.setKanbanCycleStartDate(statistics.getKanbanLeadStartDate());
				}
			}
			// Always true by this point, since both branches of the last-stage check set it.
			if (trackStatistics) {
				// Only if anything has been tracked, persist the data - kanban statistics
				storeKanbanStatisticsContent(statistics);
			}
		}
	}
}

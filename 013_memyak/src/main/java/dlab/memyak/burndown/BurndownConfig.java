package dlab.memyak.burndown;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.memyak.content.IBurndownConfig;
import dlab.api.memyak.content.IBurndownEnabledContent;
import dlab.memyak.kanban.burndown.SprintNumber;
import dlab.memyak.profile.ProfileSettings;
import dlab.memyak.view.productbacklog.ProductBacklogView;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BurndownConfig implements IDirectAccessInfo, IBurndownConfig
{

	private static final long serialVersionUID = 1L;

	/**
	 * Compute path to locate content attached to a release
	 * 
	 * @param release
	 *            release name
	 * @param locale
	 *            the locale to use
	 * @return path to locate the contents
	 */

	public static String getReleaseContentPath(String release, Locale locale) {

		// An empty or null release yields the root path "/"; otherwise "/prefix/release", with the
		// prefix read in the given locale.
		if (StringUtils.isNotEmpty(release)) {
			StringBuilder builder = new StringBuilder();
			String prefix = PropertyResource.getString(IBurndownEnabledContent.class, locale, "releaseTaggingPrefix");
			return builder.append("/").append(prefix).append("/").append(release).toString();
		}
		return "/";
	}

	/**
	 * Lookup path to locate content attached to the specified sprint
	 * 
	 * @param sprint
	 *            sprint number
	 * @param locale
	 *            the locale to use
	 * @return path to locate the contents
	 */
	public static String getSprintContentPath(int sprint, Locale locale) {

		// Negative sprint numbers, including the -1 failure value of getSprintNumber, fall back to
		// "/".
		if (sprint >= 0) {
			StringBuilder builder = new StringBuilder();
			String prefix = PropertyResource.getString(IBurndownEnabledContent.class, locale, "sprintTaggingPrefix");
			String sprintString = SprintNumber.formatSprintNumber(sprint);
			String postfix = PropertyResource.getString(IBurndownEnabledContent.class, locale,
					"scheduledForSprintTaggingPostfix");
			return builder.append("/").append(prefix).append("/").append(sprintString).append("/").append(postfix)
					.toString();
		}
		return "/";

	}

	/**
	 * Lookup path to locate content attached to the specified sprint
	 * 
	 * @param sprint
	 *            sprint name
	 * @param locale
	 *            the locale to use
	 * @return path to locate the contents
	 */
	public static String getSprintContentPath(String sprint, Locale locale) {

		return getSprintContentPath(getSprintNumber(sprint), locale);
	}

	/**
	 * Computes the sprint number of a sprint name
	 * 
	 * @param sprint
	 *            the name of the sprint
	 * @return sprint number or -1 if extraction failed
	 */
	@IgnoredContent
	public static int getSprintNumber(String sprint) {

		// Any failure in extraction, even an Error, is swallowed and reported only as -1.
		if (StringUtils.isNotEmpty(sprint)) {
			try {
				return SprintNumber.extractSprintNumber(sprint);
			}
			catch (Throwable e) {
				// burn error
			}
		}
		return -1;
	}

	/**
	 * Generic logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(BurndownConfig.class);

	/** Key for config item holding the first configured sprint id */
	private static final String FIRST_CONFIGURED_SPRINT_KEY = "firstConfiguredSprint";

	/** Key for config item holding the last configured sprint id */
	private static final String LAST_CONFIGURED_SPRINT_KEY = "lastConfiguredSprint";

	/** Key for config item stating whether the burndown schedule is visible or not */
	private static final String BURNDOWN_SCHEDULE_KEY = "burndownSchedule";
	private String contentId;

	private String contentPath;

	private String currentSprint;

	private String currentRelease;

	private Integer firstConfiguredSprint, lastConfiguredSprint;

	private Boolean burndownSchedule;

	private String workspaceName;

	private Float budget;

	private Float budgetSpent;

	private String budgetCurreny;

	/**
	 * Transient load flags make the profile settings load lazily once per deserialized instance;
	 * after deserialization the values are read again.
	 */
	private transient Boolean firstSprintLoaded, lastSprintLoaded, burndownScheduleLoaded;

	public BurndownConfig() {
	}

	public BurndownConfig(String currentSprint) {
		this.setCurrentSprint(currentSprint);
	}

	public Float getBudget()
	{
		return budget;
	}

	public String getBudgetCurrency()
	{
		return budgetCurreny;
	}

	public Float getBudgetSpent()
	{
		return budgetSpent;
	}

	/**
	 * @return config key for the schedule
	 */
	private String getBurndownScheduleKey() {

		StringBuilder key = new StringBuilder();
		// Key layout "viewEnhanced->workspace->ProductBacklogView->burndownSchedule", scoped to
		// the workspace.
		key.append("viewEnhanced").append("->").append(getWorkspaceName()).append("->")
				.append(ProductBacklogView.class.getSimpleName()).append("->").append(BURNDOWN_SCHEDULE_KEY);
		return key.toString();
	}

	public String getContentId()
	{
		return contentId;
	}

	public String getContentPath() {
		return this.contentPath;
	}

	public String getCurrentRelease() {

		return this.currentRelease;
	}

	public String getCurrentSprint() {
		return this.currentSprint;
	}

	/**
	 * @see IBurndownConfig#getFirstConfiguredSprint()
	 */
	@IgnoredContent
	public Integer getFirstConfiguredSprint() {

		if (this.firstSprintLoaded == null) {
			try {
				this.firstConfiguredSprint = ProfileSettings.loadSetting(getFirstConfiguredSprintKey(),
						Integer.class);
				// The flag is set only on success, so a failed load is retried on the next call.
				this.firstSprintLoaded = true;
			}
			catch (Exception e) {
				logger.error("Failure loading first configured sprint", e);
			}
		}
		// Zero and negative stored values are reported as null, meaning unset.
		if (this.firstConfiguredSprint != null && this.firstConfiguredSprint <= 0) {
			// return null for invalid sprint numbers
			return null;
		}
		return this.firstConfiguredSprint;
	}

	/**
	 * @return key to storage of first configured sprint
	 */
	private String getFirstConfiguredSprintKey() {

		return "firstConfiguredSprint->" + this.getWorkspaceName();
	}

	/**
	 * @see IBurndownConfig#getLastConfiguredSprint()
	 */
	@IgnoredContent
	public Integer getLastConfiguredSprint() {

		if (this.lastSprintLoaded == null) {
			try {
				this.lastConfiguredSprint = ProfileSettings
						.loadSetting(getLastConfiguredSprintKey(), Integer.class);
				this.lastSprintLoaded = true;
			}
			catch (Exception e) {
				logger.error("Failure loading last configured sprint", e);
			}
		}
		// A last sprint not greater than the first is reported as null; for example first 5 and
		// last 5 gives null, first 5 and last 6 gives 6.
		if (this.lastConfiguredSprint != null && getFirstConfiguredSprint() != null
				&& this.lastConfiguredSprint <= getFirstConfiguredSprint()) {
			// return null for invalid first/ last settings
			return null;
		}
		if (this.lastConfiguredSprint != null && this.lastConfiguredSprint <= 0) {
			// return null for invalid sprint numbers
			return null;
		}
		return this.lastConfiguredSprint;
	}

	/**
	 * @return key to storage of last configured sprint
	 */
	private String getLastConfiguredSprintKey() {

		return "lastConfiguredSprint->" + this.getWorkspaceName();
	}

	public int getSprintNumber() {

		return getSprintNumber(this.getCurrentSprint());
	}

	public String getWorkspaceName() {
		return workspaceName;
	}

	/**
	 * @see IBurndownConfig#isScheduleVisible()
	 */
	@IgnoredContent
	public boolean isScheduleVisible() {

		if (this.burndownScheduleLoaded == null) {
			try {
				this.burndownSchedule = ProfileSettings.loadSetting(getBurndownScheduleKey(), Boolean.class);
				this.burndownScheduleLoaded = true;
			}
			catch (Exception e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Failure detecting burndown schedule config", e);
				}
			}
		}
		// A missing or failed setting counts as not visible.
		return this.burndownSchedule != null ? this.burndownSchedule : false;
	}

	public void setBudget(Float budget)
	{
		this.budget = budget;
	}

	public void setBudgetCurrency(String currency)
	{
		this.budgetCurreny = currency;
	}

	public void setBudgetSpent(Float spent)
	{
		this.budgetSpent = spent;
	}

	public void setContentId(String id)
	{
		this.contentId = id;
	}

	public void setContentPath(String path) {
		this.contentPath = path;
	}

	public void setCurrentRelease(String release) {

		this.currentRelease = release;
	}

	public void setCurrentSprint(String currentSprint) {
		this.currentSprint = currentSprint;
	}

	/**
	 * @see IBurndownConfig#setFirstConfiguredSprint(Integer)
	 */
	@IgnoredContent
	public void setFirstConfiguredSprint(Integer firstConfiguredSprint) {

		// The field is set before storing, so the value stays in memory even if the store fails,
		// and the failure is logged only at debug level.
		this.firstConfiguredSprint = firstConfiguredSprint;
		try {
			ProfileSettings.storeSetting(getFirstConfiguredSprintKey(), firstConfiguredSprint);
		}
		catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure storing first configured sprint", e);
			}
		}
	}

	/**
	 * @see IBurndownConfig#setLastConfiguredSprint(Integer)
	 */
	@IgnoredContent
	public void setLastConfiguredSprint(Integer lastConfiguredSprint) {
		this.lastConfiguredSprint = lastConfiguredSprint;
		try {
			ProfileSettings.storeSetting(getLastConfiguredSprintKey(), lastConfiguredSprint);
		}
		catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure storing last configured sprint", e);
			}
		}
	}

	/**
	 * @see IBurndownConfig#setScheduleVisible(java.lang.Boolean)
	 */
	@IgnoredContent
	public void setScheduleVisible(Boolean visible) {

		// Null is stored as false, so a stored schedule flag is never null.
		this.burndownSchedule = visible != null ? visible : false;
		try {
			ProfileSettings.storeSetting(getBurndownScheduleKey(), this.burndownSchedule);
		}
		catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failure storing burndown schedule status", e);
			}
		}
	}

	public void setWorkspaceName(String workspaceName) {
		this.workspaceName = workspaceName;
	}

}

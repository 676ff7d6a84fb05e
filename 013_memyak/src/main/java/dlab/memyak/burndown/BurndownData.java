/*
 * Computes burndown figures for one workspace by walking every content item of a lazy content
 * provider and reading each item's story points, status and sprint fields. The result is cached as
 * a Wicket loadable-detachable model. load() delegates to calculate(), which builds a
 * BurndownStatistic from the burndown configuration and fills a per-sprint list through
 * fillSprintList. It then chains the sprints so each one starts with what the previous one left.
 * The sprint list sits in a transient field beside the cached statistic: getSprintList forces a
 * load first, and detach() clears both, along with the provider and configuration models.
 */
package dlab.memyak.burndown;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.service.ILazyContentMapper;
import dlab.api.memyak.content.IBurndownConfig;
import dlab.api.memyak.content.ILazyContentProvider;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.api.status.IStatusControl;
import dlab.memyak.kanban.burndown.SprintNumber;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.number.Numbers;
import dlab.web.application.DatenlaborApplication;
import dlab.web.session.DatenlaborSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.model.Model;

public class BurndownData extends LoadableDetachableModel<BurndownStatistic> {

	private static final long serialVersionUID = 1L;

	/**
	 * Source of the items to evaluate; it also supplies the workspace name that the configuration
	 * models built here resolve on each access.
	 */
	private ILazyContentProvider<BurndownContent> contentProvider;

	/**
	 * Filled by calculate() and reset to null by detach(); being transient, it is not serialized
	 * with the page and is rebuilt by the next load.
	 */
	private transient List<BurndownSprint> sprintList;

	/**
	 * Burndown settings such as current, first and last configured sprint and budget; either built
	 * here from the provider's workspace name or passed in by the caller.
	 */
	private IModel<? extends IBurndownConfig> burndownConfig;

	private WorkspaceConfigModel workspaceConfig;

	public BurndownData(ILazyContentProvider<BurndownContent> contentProvider) {

		this.contentProvider = contentProvider;

		// The anonymous model asks the content provider for the workspace name on every getObject,
		// so the configuration follows the provider instead of a name captured at construction.
		workspaceConfig = new WorkspaceConfigModel(new Model<String>() {

			private static final long serialVersionUID = 1L;

			public String workspaceNameValue() {

				return BurndownData.this.contentProvider.getWorkspaceName();
			}

			@Override
			public String getObject() {

				return workspaceNameValue();
			}
		});

		// Same live workspace-name lookup; this constructor always ends up with a
		// BurndownConfigModel, so storeConfig() can persist it.
		this.burndownConfig = new BurndownConfigModel(new Model<String>() {

			private static final long serialVersionUID = 1L;

			public String workspaceNameValue() {

				return BurndownData.this.contentProvider.getWorkspaceName();
			}

			@Override
			public String getObject() {

				return workspaceNameValue();
			}
		});
	}

	public BurndownData(ILazyContentProvider<BurndownContent> contentProvider,
			IModel<? extends IBurndownConfig> burndownConfig) {

		this.contentProvider = contentProvider;

		workspaceConfig = new WorkspaceConfigModel(new Model<String>() {

			private static final long serialVersionUID = 1L;

			public String workspaceNameValue() {

				return BurndownData.this.contentProvider.getWorkspaceName();
			}

			@Override
			public String getObject() {

				return workspaceNameValue();
			}
		});

		// A caller-supplied model that is not a BurndownConfigModel is read normally, but
		// storeConfig() does nothing with it.
		this.burndownConfig = burndownConfig;
	}

	/**
	 * Works in two passes: the while loop gathers per-item figures and per-sprint sums, and the
	 * for loop chains the sprints and builds the totals. Without read permission both passes are
	 * skipped, so the statistic carries only the configured sprint numbers and an empty sprint
	 * list.
	 */
	private BurndownStatistic calculate() {

		Iterator<ILazyContentMapper<BurndownContent>> _burndownList = contentProvider.iterator();

		BurndownStatistic burndownStatistic = new BurndownStatistic(getCurrentSprint(),
				getFirstConfiguredSprint(), getLastConfiguredSprint());

		// A new list for each calculation; fillSprintList only ever grows it, so its final length
		// is the largest size any item required.
		sprintList = new ArrayList<BurndownSprint>();

		if (isAllowedToRead() == true) {
			while (_burndownList.hasNext() == true) {
				ILazyContentMapper<BurndownContent> lazy = _burndownList.next();

				// Stays null unless isDone confirms a final status with a positive done sprint;
				// this also keeps the Math.max and Math.min unboxing below from meeting null.
				Integer _doneInSprint = null;
				if (isDone(lazy)) {
					_doneInSprint = SprintNumber.extractSprintNumberSilent(lazy
							.getString("doneInSprint"));
				}

				Integer _raisedInSprint = SprintNumber.extractSprintNumberSilent(lazy
						.getString("raisedInSprint"));
				Integer _scheduledForSprint = SprintNumber.extractSprintNumberSilent(lazy
						.getString("scheduledForSprint"));
				// Calculation of initialPointsToDeliver
				Float _points = lazy.getFloat("storyPoints");
				// Initial backlog: items with points that have no raised sprint or were raised in
				// sprint zero or below. An item raised in sprint 2 is not counted here;
				// fillSprintList adds it to sprint 2's raised points instead.
				if (_points != null
						&& (_raisedInSprint == null || (_raisedInSprint != null && _raisedInSprint <= 0))
						&& (_doneInSprint == null || (_doneInSprint != null && _doneInSprint > 0))) {
					burndownStatistic.setInitialPointsToDeliver(burndownStatistic
							.getInitialPointsToDeliver() + _points);
				}

				if (isDone(lazy) == true) {
					burndownStatistic.setLastDeliverySprint(Math.max(_doneInSprint,
							burndownStatistic.getLastDeliverySprint()));
					burndownStatistic.setFirstDeliverySprint(Math.min(_doneInSprint,
							burndownStatistic.getFirstDeliverySprint()));
				}

				if (_scheduledForSprint != null && _scheduledForSprint > 0) {
					burndownStatistic.setLastScheduledSprint(Math.max(_scheduledForSprint,
							burndownStatistic.getLastScheduledSprint()));
					burndownStatistic.setFirstScheduledSprint(Math.min(_scheduledForSprint,
							burndownStatistic.getFirstScheduledSprint()));
				}

				burndownStatistic.setFirstRaisedSprint(Numbers.minInt(_raisedInSprint,
						burndownStatistic.getFirstRaisedSprint()));

				burndownStatistic.setLastRaisedSprint(Numbers.maxInt(_raisedInSprint,
						burndownStatistic.getLastRaisedSprint()));

				fillSprintList(sprintList, _doneInSprint, _raisedInSprint, _scheduledForSprint, lazy);
			} // while : Document iteration

			// Calculation of pointsToDeliverBeforeSprint and the totals
			for (int _i = 0; _i < sprintList.size(); _i++) {
				// Index 0 is sprint 1 and starts from the initial backlog. Every later sprint
				// starts from its predecessor's after-sprint figure, so the list must be complete
				// before this loop runs.
				if (_i == 0) {
					sprintList.get(_i).setPointsToDeliverBeforeSprint(
							burndownStatistic.getInitialPointsToDeliver());

					sprintList.get(_i).setPointsScheduledToDeliverBeforeSprint(
							burndownStatistic.getInitialPointsToDeliver());
				} else {
					sprintList.get(_i).setPointsToDeliverBeforeSprint(
							sprintList.get(_i - 1).getPointsToDeliverAfterSprint());

					sprintList.get(_i)
							.setPointsScheduledToDeliverBeforeSprint(
									sprintList.get(_i - 1).getPointsScheduledToDeliverAfterSprint());
				}

				// Delivered points summed over all sprints, whatever the configured interval.
				burndownStatistic.setTotalPointsDelivered(burndownStatistic
						.getTotalPointsDelivered() + sprintList.get(_i).getPointsDeliveredInSprint());

				// calculation for interval
				if (((getFirstConfiguredSprint() != null && (getFirstConfiguredSprint() - 1) <= _i) || getFirstConfiguredSprint() == null)
						&& ((getLastConfiguredSprint() != null && (getLastConfiguredSprint() - 1) >= _i) || getLastConfiguredSprint() == null)) {

					// Index _i is sprint _i + 1, so the condition keeps sprints from first to last
					// configured inclusive, and a missing bound is left open; e.g. first 3 and
					// last 5 admit indices 2 to 4.
					burndownStatistic.setTotalPointsDeliveredInInterval(burndownStatistic
							.getTotalPointsDeliveredInInterval()
							+ sprintList.get(_i).getPointsDeliveredInSprint());

					// Only sprints before the current one count as completed: with current sprint
					// 4 that is indices 0 to 2, i.e. sprints 1 to 3. getCostPerPoint divides by
					// this total.
					if (getCurrentSprint() != null &&
							_i < getCurrentSprint() - 1) {
						burndownStatistic
								.setTotalPointsDeliveredInCompletedSprints(burndownStatistic
										.getTotalPointsDeliveredInCompletedSprints()
										+ sprintList.get(_i).getPointsDeliveredInSprint());
					}
					burndownStatistic.setTotalPointsRaisedInInterval(burndownStatistic
							.getTotalPointsRaisedInInterval()
							+ sprintList.get(_i).getPointsRaisedInSprint());

					// Peak workload: the largest sum, within the interval, of points open at a
					// sprint's start plus points raised during it.
					burndownStatistic.setMaxPointsToDeliverInSprint(Math.max(
							burndownStatistic.getMaxPointsToDeliverInSprint(), sprintList.get(_i)
									.getPointsToDeliverBeforeSprint()
									+ sprintList.get(_i).getPointsRaisedInSprint()));
				}
			}
		} // if: rights

		// calculation of totalPointsToDeliver
		if (sprintList.size() > 0) {
			// The last sprint's after-sprint value is the remaining total; with an empty list the
			// statistic keeps the value BurndownStatistic starts with.
			burndownStatistic.setTotalPointsToDeliver(sprintList.get(sprintList.size() - 1)
					.getPointsToDeliverAfterSprint());
		}

		burndownStatistic.setSprintList(sprintList);

		return burndownStatistic;
	}

	@Override
	public void detach() {

		// Detaches the provider and configuration so the next request reloads them. sprintList is
		// dropped together with the cached statistic that super.detach() clears, so getSprintList
		// cannot return a list from an older calculation.
		contentProvider.detach();

		burndownConfig.detach();

		sprintList = null;

		super.detach();
	}

	/**
	 * Makes the list long enough for the item, then adds the item's story points to the sprints it
	 * was done, raised and scheduled in. Sprint numbers outside 1 to size are ignored, so when a
	 * last configured sprint is set, items beyond it add to no sprint.
	 */
	private void fillSprintList(List<BurndownSprint> sprintList, Integer doneInSprint,
			Integer raisedInSprint, Integer scheduledForSprint,
			ILazyContentMapper<BurndownContent> lazy) {

		// determine max sprint number;
		int _newSize = 0;
		// A configured last sprint fixes the size. Otherwise the size is the largest of the item's
		// done, raised and scheduled sprints and the current sprint, or 0 when none is set.
		if (getLastConfiguredSprint() != null) {
			_newSize = getLastConfiguredSprint();
		} else {

			_newSize = (doneInSprint != null) ? doneInSprint : 0;
			_newSize = (raisedInSprint != null && raisedInSprint > _newSize) ? raisedInSprint : _newSize;
			_newSize = (scheduledForSprint != null && scheduledForSprint > _newSize) ? scheduledForSprint
					: _newSize;
			_newSize = (getCurrentSprint() != null && getCurrentSprint() > _newSize) ? getCurrentSprint()
					: _newSize;
		}

		Float _points = null;
		if (lazy != null) {
			_points = lazy.getFloat("storyPoints");
		}

		if (_newSize > sprintList.size()) {

			int _elementsToAdd = _newSize - sprintList.size();

			// Appends sprints numbered from the next free position; e.g. size 2 with a required 5
			// adds sprints 3, 4 and 5.
			for (; _elementsToAdd > 0; _elementsToAdd--) {
				BurndownSprint _sprint = new BurndownSprint(sprintList.size() + 1);
				sprintList.add(_sprint);
			}
		} else if (_newSize == 0 &&
				lazy != null && _points != null && _points != 0 && sprintList.size() == 0) {
			// Reached only when no sprint number applies, the list is still empty and the item has
			// non-zero points, so those points still get a sprint 1.
			BurndownSprint _sprint = new BurndownSprint(1);
			sprintList.add(_sprint);
		}

		// isDone returning true means the caller set doneInSprint to a positive number, so the
		// comparison cannot meet null.
		if (isDone(lazy) == true
				&& doneInSprint <= sprintList.size()) {
			BurndownSprint _sprint = sprintList.get(doneInSprint - 1);
			_sprint.addPointsDeliveredInSprint(lazy
					.getFloat("storyPoints"));
		}
		if (raisedInSprint != null && raisedInSprint > 0 && raisedInSprint <= sprintList.size()) {
			BurndownSprint _sprint = sprintList.get(raisedInSprint - 1);
			_sprint.addPointsRaisedInSprint(lazy.getFloat("storyPoints"));
		}

		// When the item has no valid scheduled sprint, its points count as scheduled in the sprint
		// they were done in.
		if (scheduledForSprint != null && scheduledForSprint > 0
				&& scheduledForSprint <= sprintList.size()) {
			BurndownSprint _sprint = sprintList.get(scheduledForSprint - 1);
			_sprint.addPointsScheduledForSprint(lazy
					.getFloat("storyPoints"));
		} else if (doneInSprint != null && doneInSprint > 0 && doneInSprint <= sprintList.size()) {
			BurndownSprint _sprint = sprintList.get(doneInSprint - 1);
			_sprint.addPointsScheduledForSprint(lazy
					.getFloat("storyPoints"));
		}
	}

	public Float getBudget() {

		return getBurndownConfig().getBudget();
	}

	public String getBudgetCurrency() {

		return getBurndownConfig().getBudgetCurrency();
	}

	public Float getBudgetSpent() {

		return getBurndownConfig().getBudgetSpent();
	}

	public IBurndownConfig getBurndownConfig() {

		return (IBurndownConfig) burndownConfig.getObject();
	}

	public BurndownStatistic getBurndownStatistic() {

		return getObject();
	}

	public ILazyContentProvider<BurndownContent> getContentProvider() {

		return contentProvider;
	}

	/**
	 * Divides budget spent by points delivered in sprints before the current one; e.g. 1200 spent
	 * over 40 points gives 30. Returns 0 when no spent budget is set or nothing has been delivered
	 * yet. Reading the statistic triggers a load if none is cached.
	 */
	public Float getCostPerPoint() {

		if (getBudgetSpent() != null && // no budget information
				getBurndownStatistic().getTotalPointsDeliveredInCompletedSprints() > 0) {

			return getBudgetSpent()
					/ getBurndownStatistic().getTotalPointsDeliveredInCompletedSprints();
		}

		return 0f;
	}

	public Integer getCurrentSprint() {

		return ((IBurndownConfig) burndownConfig.getObject()).getSprintNumber();
	}

	public Integer getFirstConfiguredSprint() {

		return getBurndownConfig().getFirstConfiguredSprint();
	}

	public Integer getLastConfiguredSprint() {

		return getBurndownConfig().getLastConfiguredSprint();
	}

	/**
	 * getObject() runs load() when needed, which fills sprintList as a side effect; the returned
	 * list is the same one handed to the statistic.
	 */
	public List<BurndownSprint> getSprintList() {

		getObject();

		return sprintList;
	}

	private IStatusControl getStatusControl() {

		return getWorkspaceConfig().getStatusControl();
	}

	private IWorkspaceConfig getWorkspaceConfig() {

		return (IWorkspaceConfig) workspaceConfig.getObject();
	}

	public String getWorkspaceName() {

		return contentProvider.getWorkspaceName();
	}

	/**
	 * Checks READ access for the provider's workspace and the session user; any exception yields
	 * false, and calculate() then skips all items.
	 */
	private boolean isAllowedToRead() {

		IAccessManager accessMgr = DatenlaborApplication.get().getAccessManager();

		try {
			return accessMgr.isAllowedTo(IAccessManager.Operation.READ,
					contentProvider.getWorkspaceName(), DatenlaborSession.get().getUser());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * An item is done only if the workspace status control reports its status as final and
	 * extractSprintNumberSilent yields a done sprint above zero. A final item whose done sprint is
	 * missing, yields null or is zero or less counts as not done.
	 */
	private boolean isDone(ILazyContentMapper<BurndownContent> lazy) {

		boolean finalStatus = getStatusControl().isFinalStatus(
				lazy.getString("status"));

		if (finalStatus == true) {

			Integer done = SprintNumber.extractSprintNumberSilent(lazy
					.getString("doneInSprint"));

			String doneString = lazy.getString("doneInSprint");

			if (doneString == null || done == null || done <= 0) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Either workspace is empty or all documents are empty
	 */
	public boolean isEmpty() {

		// Walks the provider separately from the cached statistic and ignores read rights. The
		// first item with positive story points returns false, so items with zero, negative or
		// missing points all count as empty.
		Iterator<ILazyContentMapper<BurndownContent>> it = contentProvider.iterator();
		while (it.hasNext() == true) {
			ILazyContentMapper<BurndownContent> lazy = it.next();

			Float points = lazy.getFloat("storyPoints");

			if (points != null && points > 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Called by LoadableDetachableModel on the first getObject after construction or after detach.
	 */
	@Override
	protected BurndownStatistic load() {

		return calculate();
	}

	/**
	 * Persists only when the configuration model is a BurndownConfigModel; for any other supplied
	 * model this does nothing.
	 */
	public void storeConfig() {

		if (burndownConfig instanceof BurndownConfigModel) {
			((BurndownConfigModel) burndownConfig).store();
		}
	}

}

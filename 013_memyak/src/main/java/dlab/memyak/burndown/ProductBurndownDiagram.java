package dlab.memyak.burndown;

import dlab.api.content.access.IAccessManager;
import dlab.api.content.ocm.IgnoredContent;
import dlab.api.memyak.content.IBurndownConfig;
import dlab.api.memyak.content.IBurndownEnabledContent;
import dlab.api.memyak.workspace.IWorkspaceConfigProvider;
import dlab.memyak.url.ViewUrlModel;
import dlab.memyak.view.productbacklog.ProductBacklogView;
import dlab.util.number.Numbers;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.d3.D3Visualizer;
import dlab.web.session.DatenlaborSession;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.Page;
import org.apache.wicket.model.IModel;

public class ProductBurndownDiagram extends D3Visualizer<BurndownData> {
	
	private static final String POINTS_DELIVERED_COLOR = "#3acc49";
	private static final String POINTS_AVG_VELOCITY_LINE_COLOR = POINTS_DELIVERED_COLOR;
	private static final String POINTS_TO_DELIVER_COLOR = "#3c98f9";
	private static final String NEUTRAL_POINTS_COLOR = "#000000";
	private static final String CURRENT_SPRINT_COLOR = NEUTRAL_POINTS_COLOR;
	private static final String SCHEDULED_POINTS_COLOR = "#c0688a";
	private static final String POINTS_LINEAR_VELOCITY_LINE_COLOR = SCHEDULED_POINTS_COLOR;
	private static final int STATS_HEIGHT = 85;
	private static final int STATS_WIDTH = 500;
	private static final int BURNDOWN_HEIGHT = 250;
	private static final int BURNDOWN_BAR_HEIGHT = 226;
	private static final String COMPLETION_COLOR = POINTS_DELIVERED_COLOR;
	private static final String TIME_SPENT_COLOR = "#343434";
	private static final String BUDGET_SPENT_COLOR = "#fdbd41";
	private static final String EXCEED_COLOR = "#f8615d";
	private static final int COMPLETION_OFFSET = 90;
	private static final int MAX_BAR_WIDTH = 30;
	private static final int MIN_BAR_WIDTH = 5;
	private static final String POINTS_RAISED_COLOR = "lightgray";
	private static final long serialVersionUID = 1L;
	private static final int SPRINT_ROW_HEIGHT = 22;
	private static final int VELOCITY_HEIGHT = 50;
	private static final int VELOCITY_BAR_HEIGHT = 26;
	private static final int HEIGHT = STATS_HEIGHT + BURNDOWN_HEIGHT + SPRINT_ROW_HEIGHT + VELOCITY_HEIGHT; 
	private static String ITERATION_PLACEHOLDER = "XXX";
	
	public ProductBurndownDiagram(String id, IModel<BurndownData> data) {
		super(id, data);
	}
	
	/**
	 * Gets the avg velocity line in the selected chart area.
	 * 
	 * @param selection the selection
	 * @returns the line
	 */
	private String avgVelocityLine(String selection) {
		StringBuilder code = new StringBuilder();
		float avgVelocity = getBurndownStatistic().getAvgVelocity();
		int currentSprint = getBurndownStatistic().getCurrentSprint();
		int lastSprint = getLastSprint();
		// This is the zero-based bar index of the sprint before the start sprint. The line
		// therefore begins at the left edge of the start sprint's bar.
		int startIndex = Numbers.maxInt(currentSprint, getBurndownStatistic().getFirstConfiguredSprint()).intValue() - 1 - getFirstSprintIndex();
		int lastSprintIndex = lastSprint - getFirstSprintIndex();
		Float y1 = getAvgVelocityLineY(Numbers.maxInt(currentSprint, getBurndownStatistic().getFirstConfiguredSprint()));
		// The end point is evaluated one sprint after the last one, at the left edge just past the
		// final bar.
		Float y2 = getAvgVelocityLineY(lastSprint + 1);
		// No line is drawn without a positive average velocity or without both end points.
		if (avgVelocity > 0 && y1 != null && y2 != null) {
			code.append(selection);
			code.append(new StringBuilder(".append('line').attr('x1', ").append(xBarPosition(startIndex, 0)).append(").attr('y1', ").append(BURNDOWN_BAR_HEIGHT + 23).append(" - pointsToDeliverScale(").append(y1).append("))").toString());
			code.append(new StringBuilder(".attr('x2', ").append(xBarPosition(lastSprintIndex, 0)).append(").attr('y2', ").append(BURNDOWN_BAR_HEIGHT + 23).append(" - pointsToDeliverScale(").append(y2).append("))").toString());
			code.append(".attr('fill', 'none').attr('stroke', '").append(POINTS_AVG_VELOCITY_LINE_COLOR).append("').attr('stroke-width', 2).style('stroke-dasharray', ('3, 3'));");
		} else {
			return code.toString();
		}
		return code.toString();
	}
	
	/**
	 * Returns a bar representing the budget spent.
	 * This will display the remaining budget stacked on the top of the 
	 * actually consumed budget.
	 * 
	 * @param selection the d3 selection
	 * @return the code to generate the bar
	 */
	private String budgetSpentBar(String selection) {
		StringBuilder code = new StringBuilder();
		if (isBudget()) {
			Float budget = getBudget();
			Float spent = getBudgetSpent();
			Integer numberOfSprints = getNumberOfSprints();
			
			code.append(new StringBuilder("var budgetScale = d3.scale.linear().domain(").append(StringUtils.getJavaScript(new Float[] {0f, budget})).append(").range(").append(StringUtils.getJavaScript(new Integer[] {0, BURNDOWN_BAR_HEIGHT - 2})).append(");\n").toString());
			code.append(selection);
			code.append(new StringBuilder(".append('text').text('").append(getBudgetString(budget)).append("').attr('x', ").append(getBudgetCompletionOffset()).append(").attr('y',").append(SPRINT_ROW_HEIGHT - 2).append(").attr('fill', '").append(BUDGET_SPENT_COLOR).append("');\n").toString());
			
			code.append(selection);
			// The outlined white rectangle is the full budget. Its tooltip shows the remaining
			// amount, which never goes below 0.
			code.append(new StringBuilder(".append('rect').attr('x', ").append(getBudgetCompletionOffset()).append(").attr('y', ").append(24).append(").attr('height', ").append(BURNDOWN_BAR_HEIGHT - 2).append(").attr('width', ").append(getBarWidth(numberOfSprints)).append(").attr('stroke', '").append(BUDGET_SPENT_COLOR).append("').attr('fill', 'white').append('svg:title').text('").append(getBudgetString(Float.valueOf(Math.max(0, budget.floatValue() - spent.floatValue())))).append("' + ' ").append(getString("legendBudgetRemainAlternative")).append("');\n").toString());
			
			code.append(selection);
			// The filled part is positioned at the height of the spent amount, capped at the
			// budget, so the fill starts at the bar's top when more than the budget has been
			// spent.
			code.append(new StringBuilder(".append('rect').attr('x', ").append(getBudgetCompletionOffset()).append(").attr('y', function(d) {return ").append(BURNDOWN_BAR_HEIGHT + SPRINT_ROW_HEIGHT).append(" - budgetScale(").append(Math.min(spent.floatValue(), budget.floatValue())).append(");}).attr('width', ").append(getBarWidth(numberOfSprints)).append(").attr('height', budgetScale(").append(spent).append(")).attr('fill', '").append(BUDGET_SPENT_COLOR).append("').append('svg:title').text('").append(getBudgetString(spent)).append("' + ' ").append(getString("legendBudgetSpentAlternative")).append("');\n").toString());
			code.append(budgetSpentLabel(selection, spent, budget, numberOfSprints));
		}
		return code.toString();
	}
	
	/**
	 * Returns a label describing the actual budget amount spent.
	 * The numeric and the label are returned as two different svg text elements.
	 * 
	 * @param selection the d3 selection
	 * @param spent the spent budget
	 * @param budget the total budget
	 * @param numberOfSprints the number of sprints
	 * @return the code to generate two text elements describing the spent budget
	 */
	private String budgetSpentLabel(String selection, Float spent, Float budget, Integer numberOfSprints) {
		StringBuilder code = new StringBuilder();
		// This is integer percent truncated toward zero. For example, 150 spent of 200 gives 75.
		int spentPercentage = (int) ((spent / budget) * 100);
		// spent
		code.append(selection);
		code.append(new StringBuilder(".append('text').text('").append(spentPercentage).append("%').attr('x',").append(3 + getBudgetCompletionOffset() + getBarWidth(numberOfSprints)).append(")").toString());
		// Math.max keeps the label from rising above the top of the bar area when the bar is
		// almost full.
		code.append(new StringBuilder(".attr('y', Math.max(").append(BURNDOWN_BAR_HEIGHT + 23).append(" - budgetScale(").append(Math.min(spent.floatValue(), budget.floatValue())).append(") - ").append(SPRINT_ROW_HEIGHT - 7).append(", ").append(SPRINT_ROW_HEIGHT + 14).append(")).attr('fill', '").append(BUDGET_SPENT_COLOR).append("');\n").toString());
		// spent label
		code.append(selection);
		code.append(new StringBuilder(".append('text').text('").append(getString("budgetSpent")).append("').attr('x',").append(3 + getBudgetCompletionOffset() + getBarWidth(numberOfSprints)).append(")").toString());
		code.append(new StringBuilder(".attr('y', Math.max(").append(BURNDOWN_BAR_HEIGHT + 23).append(" - budgetScale(").append(Math.min(spent.floatValue(), budget.floatValue())).append(") - 3, ").append(2 * SPRINT_ROW_HEIGHT + 4).append(")).attr('fill', '").append(BUDGET_SPENT_COLOR).append("');\n").toString());
		// Only when the budget is exceeded is the spent amount written as a third line, because
		// the bar can no longer show it.
		if (spentPercentage > 100) {
			// spent budget label
			code.append(selection);
			code.append(new StringBuilder(".append('text').text('").append(getBudgetString(spent)).append("').attr('x',").append(3 + getBudgetCompletionOffset() + getBarWidth(numberOfSprints)).append(")").toString());
			code.append(new StringBuilder(".attr('y', Math.max(").append(BURNDOWN_BAR_HEIGHT + 23).append(" - budgetScale(").append(Math.min(spent.floatValue(), budget.floatValue())).append(") - ").append(2 * SPRINT_ROW_HEIGHT - 5).append(", ").append(3 * SPRINT_ROW_HEIGHT - 6).append(")).attr('fill', '").append(BUDGET_SPENT_COLOR).append("');\n").toString());
		}
		return code.toString();
	}
	
	/**
	 * Creates the segmented bardown bars in the actual selected chart. 
	 * The bars are displayed as segmented seperated through the sprint
	 * number under the x-axis. The interval includes the sprint where the 
	 * actual raised points are in.
	 * 
	 * @param selection the selection
	 * @return code to create the bars
	 */
	private String burndown(String selection) {
		Float[] pointsToDeliver = getPointsToDeliver();
		Float[] pointsRaised = getPointsRaised();
		Float[] pointsScheduled = getPointsScheduled();
		// consider always the raised and to deliver and scheduled points 
		Float[] sumOfPoints = Numbers.sum(pointsToDeliver, pointsRaised);
		Float maxPointsToDeliver = Numbers.max(sumOfPoints);
		Float maxPointsScheduled = Numbers.max(pointsScheduled);
		maxPointsToDeliver = Numbers.maxFloat(maxPointsScheduled, maxPointsToDeliver);
		final Integer numberOfSprints = getNumberOfSprints();
		
		StringBuilder code = new StringBuilder();
		code.append(new StringBuilder("var pointsToDeliver = ").append(StringUtils.getJavaScript(pointsToDeliver)).append(";\n").toString());
		code.append(new StringBuilder("var pointsRaised = ").append(StringUtils.getJavaScript(pointsRaised)).append(";\n").toString());
		// The other generated parts (the schedule line and both velocity lines) reuse this scale,
		// so it has to be emitted before them. visualizePointsToDeliver keeps that order.
		code.append(new StringBuilder("var pointsToDeliverScale = d3.scale.linear().domain(").append(StringUtils.getJavaScript(new Float[] {0f, maxPointsToDeliver})).append(").range(").append(StringUtils.getJavaScript(new Integer[] {0, BURNDOWN_BAR_HEIGHT - 2})).append(");\n").toString());
		code.append(new StringBuilder("var deliverSprints = ").append(StringUtils.getJavaScript(getSprintNumbers())).append(";\n").toString());
		code.append(selection);
		// the to deliver points
		code.append(new StringBuilder(".append('svg').selectAll('rect').data(pointsToDeliver).enter().append('rect').attr('x', ").append(xBarPosition(0)).append(").attr('y', function(d, i) {return ").append(BURNDOWN_BAR_HEIGHT + 23).append(" - pointsToDeliverScale(pointsToDeliver[i] + pointsRaised[i]);}).attr('width', ").append(getBarWidth(numberOfSprints)).append(").attr('height', function(d) {return pointsToDeliverScale(d);}).attr('fill', '").append(POINTS_TO_DELIVER_COLOR).append("').append('svg:title').text(function(d,i) {return '' + d3.round(pointsToDeliver[i]) + ' ' + '").append(getString("legendToDeliverAlternative")).append("';});\n").toString());
		// the raised points
		code.append(selection);
		// The URL is built once on the server with the literal placeholder as its sprint, and the
		// browser swaps in each bar's sprint number. The number goes through d3.format('d') so a
		// value like 7 is written as "7" and never as "7.0".
		code.append(new StringBuilder(".append('svg').selectAll('rect').data(pointsRaised).enter().append('a').attr('xlink:href', function(d, i) { return '").append(getBarUrl("raisedInSprint", ITERATION_PLACEHOLDER)).append("'.replace('").append(ITERATION_PLACEHOLDER).append("', d3.format('d')(deliverSprints[i])); }").append(").append('rect').attr('x', ").append(xBarPosition(0)).append(").attr('y', function(d) {return ").append(BURNDOWN_BAR_HEIGHT + 23).append(" - pointsToDeliverScale(d);}).attr('width', ").append(getBarWidth(numberOfSprints)).append(").attr('height', function(d) {return pointsToDeliverScale(d);}).attr('fill', '").append(POINTS_RAISED_COLOR).append("').append('svg:title').text(function(d,i) {return '' + d3.round(pointsRaised[i]) + ' ' + '").append(getString("legendRaisedAlternative")).append("';});\n").toString());
		// the points numbers of delivery bars
		code.append(selection);
		// The text sits 3 px above the top of the stacked bar and shows the rounded total. It is
		// blank for empty bars and for bars skipped by the label interval.
		code.append(new StringBuilder(".append('svg').selectAll('text').data(pointsToDeliver).enter().append('text').attr('x', ").append(xBarCenterPosition()).append(").attr('text-anchor', 'middle').attr('y', function(d, i) {return ").append(BURNDOWN_BAR_HEIGHT + 20).append(" - pointsToDeliverScale(pointsToDeliver[i] + pointsRaised[i]);}).attr('width', ").append(getBarWidth(numberOfSprints)).append(").text(function(d,i) {if (pointsToDeliver[i] + pointsRaised[i] > 0 && (i %  ").append(getLabelInterval(numberOfSprints)).append(" == 0))  { return d3.round(pointsToDeliver[i] + pointsRaised[i]);} else { return '';}}).attr('fill', '").append(NEUTRAL_POINTS_COLOR).append("');\n").toString());
		return code.toString();
	}
	
	/**
	 * Returns a line which draws the schedule of points to 
	 * deliver in the chart.
	 * 
	 * @param selection the d3 selection
	 * @return the code to create the line
	 */
	private String burndownSchedule(String selection) {
		StringBuilder code = new StringBuilder();
		if (isScheduleVisible()) {
			Float[] pointsScheduled = getPointsScheduled();
			code.append(new StringBuilder("var pointsScheduled  = ").append(StringUtils.getJavaScript(pointsScheduled)).append(";\n").toString());
			code.append(new StringBuilder("var pointsScheduledLine = d3.svg.line().x(").append(xBarPosition(0)).append(").y(function(d) {return ").append(BURNDOWN_BAR_HEIGHT + 23).append(" - pointsToDeliverScale(d);});\n").toString());
			code.append(selection);
			code.append(".append('path').attr('d', pointsScheduledLine(pointsScheduled)).attr('fill', 'none').attr('stroke', '").append(SCHEDULED_POINTS_COLOR).append("').attr('stroke-width', 3);");
		}
		return code.toString();
	}
	
	public boolean calculateVisibility() {
		// The chart is hidden without read access, on Internet Explorer, or for empty data, and
		// the result is stored as the allowed visibility.
		setVisibilityAllowed(isAllowedToRead() && !isIE() && !getModelObject().isEmpty());
		return isVisibilityAllowed();
	}
	
	/**
	 * Returns a bar with a caption where the advance of the 
	 * completion state is visualized.
	 * 
	 * @param selection the d3 selection
	 * @return the code to create the completion bar
	 */
	private String completionBar(String selection) {
		StringBuilder code = new StringBuilder();
		Float delivered = getBurndownStatistic().getTotalPointsDelivered();
		// The scope is everything still to deliver plus everything delivered. For example, 60
		// delivered and 40 left gives 100 and 60%.
		Float scope = getBurndownStatistic().getTotalPointsToDeliver() + getBurndownStatistic().getTotalPointsDelivered();
		Integer numberOfSprints = getNumberOfSprints();
		code.append(new StringBuilder("var completionScale = d3.scale.linear().domain(").append(StringUtils.getJavaScript(new Float[] {0f, scope})).append(").range(").append(StringUtils.getJavaScript(new Integer[] {0, BURNDOWN_BAR_HEIGHT - 2})).append(");\n").toString());
		code.append(selection);
		code.append(new StringBuilder(".append('text').text('' + d3.round(").append(scope).append(") + ' ' + '").append(getString("scope")).append("').attr('x', 1).attr('y',").append(SPRINT_ROW_HEIGHT - 2).append(").attr('fill', '").append(COMPLETION_COLOR).append("');\n").toString());
		
		code.append(selection);
		code.append(new StringBuilder(".append('rect').attr('x', 1).attr('y', ").append(24).append(").attr('height', ").append(BURNDOWN_BAR_HEIGHT - 2).append(").attr('width', ").append(getBarWidth(numberOfSprints)).append(").attr('stroke', '").append(COMPLETION_COLOR).append("').attr('fill', 'white').append('svg:title').text('' + d3.round(").append(scope.floatValue() - delivered.floatValue()).append(") + ' ' + '").append(getString("legendToDeliverAlternative")).append("');\n").toString());
		
		code.append(selection);
		code.append(new StringBuilder(".append('rect').attr('x', 1).attr('y', function(d) {return ").append(BURNDOWN_BAR_HEIGHT + SPRINT_ROW_HEIGHT).append(" - completionScale(").append(delivered).append(");}).attr('width', ").append(getBarWidth(numberOfSprints)).append(").attr('height', completionScale(").append(delivered).append(")).attr('fill', '").append(COMPLETION_COLOR).append("').append('svg:title').text('' + d3.round(").append(delivered).append(") + ' ' + '").append(getString("legendDeliveredAlternative")).append("');\n").toString());
		code.append(completionLabel(selection, delivered, scope, numberOfSprints));
		return code.toString();
	}
	
	/**
	 * Returns the labels for the completion bar, two labels
	 * are created. The numeric value and the label right to the 
	 * bar.
	 * 
	 * @param selection the d3 selection
	 * @param delivered the delivered points
	 * @param scope the scope, the points to be delivered overall
	 * @param numberOfSprints the number of sprints in total
	 * @return the code to create the completion labels
	 */
	private String completionLabel(String selection, Float delivered, Float scope, Integer numberOfSprints) {
		StringBuilder code = new StringBuilder();
		// If the scope is 0, this float division yields NaN or infinity before the int cast.
		int completion = (int) ((delivered / scope) * 100);
		code.append(selection);
		code.append(new StringBuilder(".append('text').text('").append(completion).append("%').attr('x',").append(3 + getBarWidth(numberOfSprints)).append(")").toString());
		code.append(new StringBuilder(".attr('y', Math.max(").append(BURNDOWN_BAR_HEIGHT + 23).append(" - completionScale(").append(delivered).append(") - ").append(SPRINT_ROW_HEIGHT - 7).append(", ").append(SPRINT_ROW_HEIGHT + 14).append(")).attr('fill', '").append(COMPLETION_COLOR).append("');\n").toString());
		code.append(selection);
		code.append(new StringBuilder(".append('text').text('").append(getString("done")).append("').attr('x',").append(3 + getBarWidth(numberOfSprints)).append(")").toString());
		code.append(new StringBuilder(".attr('y', Math.max(").append(BURNDOWN_BAR_HEIGHT + 23).append(" - completionScale(").append(delivered).append(") - 3, ").append(2 * SPRINT_ROW_HEIGHT + 4).append(")).attr('fill', '").append(COMPLETION_COLOR).append("');\n").toString());
		return code.toString();
	}
	
	/**
	 * Calculates the actual width of the rendered diagram. 
	 * It considers the bar width, the bar delimit, the offset for 
	 * the labels and borders and the status bars for remaining time 
	 * and budget (if enabled). 
	 * 
	 * @return the calculated diagram's width in pixels
	 */
	private int getActualWidth() {
		int numberOfSprints = getNumberOfSprints();
		// The SVG is never narrower than the stats legend (500 px). Otherwise it is the left
		// offset counted twice plus one slot (bar plus gap) per sprint.
		return Numbers.maxInt(2 * getBurndownOffset() + numberOfSprints * (getBarWidth(numberOfSprints) + getBarDelimit(numberOfSprints)), STATS_WIDTH);
	}
	
	/**
	 * Returns the y position for the avarage 
	 * velocity line, according to the starting value of 
	 * the line (== current sprint) and the avg velocity.
	 */
	private Float getAvgVelocityLineY(int sprint) {
		int currentSprint = getBurndownStatistic().getCurrentSprint();
		// Only a current sprint inside the sprint list is accepted, because its entry is read by
		// index.
		if (sprint > 0 && currentSprint > 0 && currentSprint <= getLastSprint()) { 
			int currentSprintIndex = currentSprint - 1;
			Float pointsAtCurrentSprint = getSprintList().get(currentSprintIndex).getPointsToDeliverBeforeSprint() + getSprintList().get(currentSprintIndex).getPointsRaisedInSprint();
			Float avgVelocity = getBurndownStatistic().getAvgVelocity();
			if (avgVelocity != null && pointsAtCurrentSprint != null) {
				// This extrapolates from the points at the current sprint. For example, with 100
				// points and an average velocity of 10, three sprints later the value is 70.
				return pointsAtCurrentSprint - avgVelocity * (sprint - getBurndownStatistic().getCurrentSprint());
			}
		}
		return null;
	}
	
	/**
	 * Calculates the delimit for the burndown bars, depending 
	 * on the total number of sprints.
	 * Between the bars a delimit could be 1 pixel. In case the bar width 
	 * is below 5 pixels, no delimit will be applied.
	 * 
	 * @param numberOfSprints the number of sprints to be displayed
	 * @return the delimit size in pixels
	 */
	private int getBarDelimit(int numberOfSprints) {
		int defaultDelimit = 1;
		
		// Treating zero sprints as one avoids a division by zero.
		numberOfSprints = Math.max(numberOfSprints, 1);
		// This estimates the width each bar would get with a 1 px gap. For example, with an offset
		// of 90 and 300 sprints, (1000 - 2 - 90 - 300) / 300 = 2, which is below 5, so the gap is
		// dropped.
		if ((STATS_WIDTH * 2 - 2 - getBurndownOffset() - numberOfSprints * defaultDelimit) / numberOfSprints < MIN_BAR_WIDTH) {
			return 0;
		}
		return defaultDelimit;
	}
	
	/**
	 * Returns the URL for a given sprint, which lists 
	 * all stories in the backlog with that sprint assigned.
	 * 
	 * @param sprintType the type of sprint
	 * @param sprint the sprint value
	 * @return the URL string
	 */
	private String getBarUrl(String sprintType, String sprint) {
		// The search query of the current content provider is kept and one "[type=sprint]" term is
		// appended to it, so a bar link narrows the backlog search that is already active instead
		// of replacing it.
		String search = getModelObject().getContentProvider().getSearchQueryString();
		// With an empty type or sprint the link falls back to the plain current search.
		if (StringUtils.isNotEmpty(sprintType) && StringUtils.isNotEmpty(sprint)) {
			if (search == null) {
				search = new StringBuilder("[").append(sprintType).append("=").append(sprint).append("]").toString();
			} else {
				search = new StringBuilder(search).append(" [").append(sprintType).append("=").append(sprint).append("]").toString();
			}
			
		}
		ViewUrlModel view = new ViewUrlModel(getModelObject().getWorkspaceName(), ProductBacklogView.class, null, null, null, null, search, null, true);
		view.setResponsePage(getPage());
		// The URL is escaped because callers embed it inside a single-quoted JavaScript string
		// literal.
		return escapeJavaScript(view.getObject());
	}
	
	/**
	 * Escapes a value for use inside a JavaScript string literal.
	 * 
	 * @param value the value
	 * @return the escaped value
	 */
	private static String escapeJavaScript(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Returns the bar width in pixels.
	 * Between the bars a delimit of 1 pixel will be applied.
	 * 
	 * @param numberOfSprints the number of sprints to be displayed
	 * @return the bar width in pixels
	 */
	private int getBarWidth(int numberOfSprints) {
		numberOfSprints = Math.max(numberOfSprints, 1);
		// The bars share twice the stats width, minus borders and the left offset, and are then
		// clamped to between 5 and 30 px. For example, with an offset of 90 and 10 sprints, (1000
		// - 2 - 90 - 1) / 10 = 90, which is clamped to 30.
		int width = (STATS_WIDTH * 2 - 2 - getBurndownOffset() - getBarDelimit(numberOfSprints)) / numberOfSprints;
		if (width < MIN_BAR_WIDTH) {
			return MIN_BAR_WIDTH;
		} else if (width > MAX_BAR_WIDTH) {
			return MAX_BAR_WIDTH;
		} else {
			return width;
		}
	}
	
	/**
	 * Without a defined budget the spent amount serves as the budget, so the budget scale still
	 * gets a non-zero upper bound.
	 */
	public Float getBudget() {
		if (getModelObject().getBudget() == null && getModelObject().getBudgetSpent() != null) {
			// if nothing has been defined, but budget was spent
			return getModelObject().getBudgetSpent();
		}
		return getModelObject().getBudget();
	}
	
	/**
	 * Returns the budget completion offset. This 
	 * depends on the time completion offset.
	 * 
	 * @return the offset size in pixels
	 */
	private int getBudgetCompletionOffset() {
		if (isTimeSpent()) {
			// The budget bar sits after the time bar when that one is shown, otherwise right after
			// the completion bar.
			return 2 * COMPLETION_OFFSET;
		}
		return COMPLETION_OFFSET;
	}
	
	public String getBudgetCurrency() {
		return getModelObject().getBudgetCurrency();
	}
	
	public Float getBudgetSpent() {
		// A defined budget with nothing spent reads as 0, so the bars and the percentage can be
		// computed.
		if (getModelObject().getBudgetSpent() == null && getModelObject().getBudget() != null) {
			// if nothing has been spent, but budget was defined
			return Float.valueOf(0f);
		}
		return getModelObject().getBudgetSpent();
	}
	
	private String getBudgetString(final Float value) {
		StringBuilder budgetString = new StringBuilder();
		if (value == null) {
			return "";
		}
		// Amounts above 1000 are written divided by thousands with one decimal, and smaller
		// amounts with no decimals.
		if (value > 1000) {
			budgetString.append(StringUtils.toString(value, 1, 0, false, StringUtils.Divide.THOUSANDS, getLocale()));
		} else {
			budgetString.append(StringUtils.toString(value, 0, 0, false, getLocale()));
		}
		if (StringUtils.isNotEmpty(getBudgetCurrency())) {
			budgetString.append(" ");
			// The currency is escaped because this text is placed inside single-quoted JavaScript
			// strings.
			budgetString.append(escapeJavaScript(getBudgetCurrency()));
		}
		return budgetString.toString();
	}
	
	public IBurndownConfig getBurndownConfig() {
		return getModelObject().getBurndownConfig();
	}
	
	/**
	 * Returns the burndown left offset because of the
	 * status bars.
	 * 
	 * @return the left offset for the burndown bars
	 */
	private int getBurndownOffset() {		
		// Each visible status bar (completion always, then time and budget when enabled) takes 90
		// px to the left of the burndown bars, giving 90, 180 or 270.
		if (isTimeSpent() && isBudget()) {
			return 3 * COMPLETION_OFFSET;
		} else if (!isTimeSpent() && !isBudget()) {
			return COMPLETION_OFFSET;
		} else {
			return 2 * COMPLETION_OFFSET;
		}
	}
	
	private BurndownStatistic getBurndownStatistic() {
		return getModelObject().getBurndownStatistic();
	}
	
	public Float getCostPerPoint() {
		return getModelObject().getCostPerPoint();
	}
	
	public String getDoneInSprintTaggingPostfix() {
		return PropertyResource.getString(IBurndownEnabledContent.class, getWorkspaceLocale(), "doneInSprintTaggingPostfix");
	}
	
	/**
	 * The prefix is still the same as for the 
	 * raised-in-sprint attribute.
	 */
	public String getDoneInSprintTaggingPrefix() {
		return PropertyResource.getString(IBurndownEnabledContent.class, getWorkspaceLocale(), "sprintTaggingPrefix");
	}
	
	/**
	 * Gets the first sprint index to work with.
	 * @return the first sprint index
	 */
	private int getFirstSprintIndex() {
		// The first configured sprint always wins over the derived first sprints, even if data
		// exists earlier.
		Integer index = getBurndownStatistic().getFirstConfiguredSprint();
		if (index != null) {
			// Sprint numbers are one-based and the result is a zero-based list index. Values of
			// zero or below map to index 0.
			if (index.intValue() > 0) {
				return index - 1;
			} else {
				return 0;
			}
		} else {
			// Without a configured start, the earliest of the delivery, raised, scheduled and
			// current sprints is used.
			index = Numbers.minInt(getBurndownStatistic().getFirstDeliverySprint(), 
					getBurndownStatistic().getFirstRaisedSprint(),
					getBurndownStatistic().getFirstScheduledSprint(),
					getBurndownStatistic().getCurrentSprint());
			
			if (index > 0) {
				return index - 1;
			} else {
				return 0;
			}
		}
	}
	
	private int getLabelInterval(int numberOfSprints) {
		// Labels are written only on every n-th bar so that numbers on narrow bars do not overlap.
		// For example, a 5 px bar gives ceil(30 / 5) = 6, so every sixth bar is labelled; a 30 px
		// bar labels every bar.
		return (int) Math.ceil(MAX_BAR_WIDTH / (float) getBarWidth(numberOfSprints));
	}
	
	private int getLastSprint() {
		return getSprintList().size();
	}
	
	/**
	 * Gets the sprint index from where to start the 
	 * linear velocity line generation. 
	 * The current sprint is taken if available. 
	 * 
	 * If the current sprint is not defined (< 0), 
	 * the first configured sprint will be taken as 
	 * a base.
	 * 
	 * @return the index of the first sprint to consider
	 */
	private int getLinearStartSprint() {
		// The line starts at the later of the current and first configured sprints.
		return Numbers.maxInt(getBurndownStatistic().getCurrentSprint(), getBurndownStatistic().getFirstConfiguredSprint());
	}
	
	/**
	 * Returns the y position for the linear 
	 * velocity line, according to the starting value of 
	 * the line (== first sprint) and the linear velocity.
	 */
	private Float getLinearVelocityLineY(int sprint) {
		// start with the current sprint if defined, otherwise with the first sprint
		int startSprint = getLinearStartSprint();
		if (sprint > 0 && startSprint > 0) { 
			int startSprintIndex = startSprint - 1;
			Float pointsAtStartSprint = getSprintList().get(startSprintIndex).getPointsToDeliverBeforeSprint() + getSprintList().get(startSprintIndex).getPointsRaisedInSprint();
			if (pointsAtStartSprint != null) {
				Float linear = getBurndownStatistic().getLinearVelocity(startSprint);
				if (linear != null) {
					// the linear vel takes the points at the start sprint
					return pointsAtStartSprint - linear * (sprint - getLinearStartSprint());
				}
			}
		}
		return null;
	}
	
	public IModel<BurndownData> getModel() {
		return (IModel<BurndownData>) getDefaultModel();
	}
	
	public BurndownData getModelObject() {
		return (BurndownData) getDefaultModelObject();
	}
	
	/**
	 * Gets the number of relevant sprints, starting from
	 * the first sprint where values occurred.
	 * 
	 * @return the number of sprints to consider
	 */
	private int getNumberOfSprints() {
		// This is the number of bars. It counts from the first shown index up to the end of the
		// sprint list, so sprints before that index are hidden.
		return getSprintList().size() - getFirstSprintIndex();
	}
	
	/**
	 * @return the array of points raised per sprint
	 */
	private Float[] getPointsRaised() {
		List<BurndownSprint> sprintList = getSprintList();
		Integer first = getFirstSprintIndex();
		Integer sprints = getNumberOfSprints();
		Float[] raised = new Float[sprints];
		
		for (int i = 0; i < sprints; i++) {
			raised[i] = sprintList.get(first + i).getPointsRaisedInSprint();
		}
		return raised;
	}
	
	/**
	 * @return the points scheduled so far
	 */
	private Float[] getPointsScheduled() {
		List<BurndownSprint> sprintList = getSprintList();
		Integer first = getFirstSprintIndex();
		Integer sprints = getNumberOfSprints();
		// For an empty sprint list this returns an empty array and never touches the list.
		Float[] scheduled = new Float[0];
		
		if (sprintList.size() > 0) {
			// There is one more entry than there are sprints, because the schedule line also needs
			// an end point after the last sprint.
			scheduled = new Float[sprints + 1];
			for (int i = 0; i < sprints; i++) {
				if (i == 0) {
					// The line starts at the actual points at the first sprint (to deliver plus
					// raised), so it begins on top of the first bar instead of at a scheduled
					// value.
					scheduled[i] = sprintList.get(first).getPointsToDeliverBeforeSprint() + sprintList.get(first).getPointsRaisedInSprint();
				} else {
					scheduled[i] = sprintList.get(first + i).getPointsScheduledToDeliverBeforeSprint();
				}
			}
			// Index first + length - 2 is first + sprints - 1, the last shown sprint. Its "after
			// sprint" value closes the line. For example, with first 2 and 4 sprints the array has
			// 5 entries and the last one reads sprint index 5.
			scheduled[scheduled.length - 1] = sprintList.get(first + scheduled.length - 2).getPointsScheduledToDeliverAfterSprint();
			return scheduled;
		} else {
			return scheduled;
		}
	}
	
	/**
	 * @return the points to deliver
	 */
	private Float[] getPointsToDeliver() {
		List<BurndownSprint> sprintList = getSprintList();
		Integer first = getFirstSprintIndex();
		Integer sprints = getNumberOfSprints();
		// The last sprint that carries any meaning is the latest of the first configured, current,
		// last raised and last delivery sprints.
		int displayDelimiter = Numbers.maxInt(getBurndownStatistic().getFirstConfiguredSprint(), getBurndownStatistic().getCurrentSprint(), getBurndownStatistic().getLastRaisedSprint(), getBurndownStatistic().getLastDeliverySprint());
		
		// This turns that sprint number into a count relative to the first shown index. For
		// example, with first index 2 and a relevant sprint of 6, the first 4 bars keep their
		// values.
		displayDelimiter = displayDelimiter - first;
		// At least the first bar always keeps its value, even when every relevant sprint lies
		// before the shown range.
		if (displayDelimiter < 1) {
			displayDelimiter = 1;
		}
		Float[] toDeliver = new Float[sprints];
		for (int i = 0; i < sprints; i++) {
			if (displayDelimiter > 0 && i < displayDelimiter) {
				toDeliver[i] = sprintList.get(first + i).getPointsToDeliverBeforeSprint();
			} else {
				toDeliver[i] = Float.valueOf(0f);
			}
		}
		return toDeliver;
	}
	
	@IgnoredContent
	public String getRaisedInSprintTaggingPostfix() {
		return PropertyResource.getString(IBurndownEnabledContent.class, getWorkspaceLocale(), "raisedInSprintTaggingPostfix");
	}

	/**
	 * The prefix is still the same as for the 
	 * done-in-sprint attribute.
	 */
	@IgnoredContent
	public String getRaisedInSprintTaggingPrefix() {
		return PropertyResource.getString(IBurndownEnabledContent.class, getWorkspaceLocale(), "sprintTaggingPrefix");
	}
	
	private List<BurndownSprint> getSprintList() {
		return getBurndownStatistic().getSprintList();
	}
	
	/**
	 * Takes the first potentially relevant sprint number
	 * and to x on for the next number of sprints.
	 * 
	 * @return the sprint numbers according to the amount of sprints
	 */
	private Integer[] getSprintNumbers() {
		Integer first = getFirstSprintIndex();
		Integer[] sprints = new Integer[getNumberOfSprints()];
		for (int i = 0; i < sprints.length; i++) {
			sprints[i] = (i + 1) + first;
		}
		return sprints;
	}
	
	
	/**
	 * Returns the time completion offset == COMPLETION_OFFSET.
	 * 
	 * @return the offset size in pixels
	 */
	private int getTimeCompletionOffset() {
		return COMPLETION_OFFSET;
	}
	
	/**
	 * Gets the velocity points, which equals to the points delivered per sprint.
	 * 
	 * @return the velocity values per sprint
	 */
	private Float[] getVelocityPoints() {
		List<BurndownSprint> sprintList = getSprintList();
		Integer first = getFirstSprintIndex();
		Integer sprints = getNumberOfSprints();
		Float[] velocity = new Float[sprints];
		
		for (int i = 0; i < sprints; i++) {
			velocity[i] = sprintList.get(first + i).getPointsDeliveredInSprint();
		}
		return velocity;
	}
	
	private Locale getWorkspaceLocale() {
		Page page = findPage();
		if (page instanceof IWorkspaceConfigProvider) {
			// The workspace locale is available only when the page provides a workspace
			// configuration. Otherwise this returns null.
			return ((IWorkspaceConfigProvider) page).getWorkspaceConfig().getWorkspaceLocale();
		}
		return null;
	}
	
	public String getWorkspaceName() {
		return getModelObject().getWorkspaceName();
	}
	
	private boolean isAllowedToRead() {
		final IAccessManager accessMgr = DatenlaborApplication.get().getAccessManager();
		try
		{
			// Any failure while checking access counts as no access.
			return accessMgr.isAllowedTo(IAccessManager.Operation.READ, getModelObject().getWorkspaceName(), DatenlaborSession.get().getUser());
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * A budget should only be printed when actual budget (spent) is defined.
	 * 
	 * @return true if the budget related bars and infos should be printed
	 */
	private boolean isBudget() {
		// A budget or spent amount above zero turns on the budget bar and its legend row. This
		// also shifts the burndown offset.
		if ((getBudget() != null && getBudget() > 0) || (getBudgetSpent() != null && getBudgetSpent() > 0)) {
			return true;
		}
		return false;
	}
	
	public boolean isScheduleVisible() {
		return getBurndownConfig().isScheduleVisible();
	}
	
	/**
	 * A time spent status bar should only be printed when configuration is 
	 * available for it.
	 * 
	 * @return true if the time related bars and infos should be printed
	 */
	private boolean isTimeSpent() {
		Integer first = getBurndownStatistic().getFirstConfiguredSprint();
		Integer last = getBurndownStatistic().getLastConfiguredSprint();
		Integer current = getBurndownStatistic().getCurrentSprint();
		// All three sprint numbers are needed, and the configured range must span more than one
		// sprint and must have started.
		if (first != null && last != null && current != null) {
			if (first.intValue() < last.intValue() && first.intValue() <= current.intValue()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets the linear velocity line in the selected chart area.
	 * 
	 * @param selection the selection
	 * @returns the line
	 */
	private String linearVelocityLine(String selection) {
		StringBuilder code = new StringBuilder();
		int startSprint = getLinearStartSprint();
		Integer currentSprint = getBurndownStatistic().getCurrentSprint();
		Integer lastSprint = getBurndownStatistic().getLastConfiguredSprint();
		// The line is drawn only while the current sprint is still before the last configured
		// sprint.
		if (lastSprint == null || currentSprint == null || currentSprint.intValue() >= lastSprint.intValue()) {
			return code.toString();
		}
		int startIndex = startSprint - 1 - getFirstSprintIndex();
		// The last configured sprint is used as the end, so the line stops at the planned end and
		// not at the end of the data.
		int lastSprintIndex = lastSprint - getFirstSprintIndex();
		Float y1 = getLinearVelocityLineY(startSprint);
		Float y2 = getLinearVelocityLineY(lastSprint.intValue() + 1);
		if (y1 != null && y2 != null) {
			code.append(selection);
			code.append(new StringBuilder(".append('line').attr('x1', ").append(xBarPosition(startIndex, 0)).append(").attr('y1', ").append(BURNDOWN_BAR_HEIGHT + 23).append(" - pointsToDeliverScale(").append(y1).append("))").toString());
			code.append(new StringBuilder(".attr('x2', ").append(xBarPosition(lastSprintIndex, 0)).append(").attr('y2', ").append(BURNDOWN_BAR_HEIGHT + 23).append(" - pointsToDeliverScale(").append(y2).append("))").toString());
			code.append(".attr('fill', 'none').attr('stroke', '").append(POINTS_LINEAR_VELOCITY_LINE_COLOR).append("').attr('stroke-width', 2).style('stroke-dasharray', ('3, 3'));");
		} else {
			return code.toString();
		}
		return code.toString();
	}
	
	public void setScheduleVisible(boolean visible) {
		getBurndownConfig().setScheduleVisible(visible);
	}
	
	/**
	 * Returns a bar which visualizes the progress of the elapsed time 
	 * compared to the scheduled (configured) time.
	 * 
	 * @param selection the d3 selection
	 * @return the code to create the status bar
	 */
	private String timeSpentBar(String selection) {
		StringBuilder code = new StringBuilder();
		if (isTimeSpent()) {
			Integer first = getBurndownStatistic().getFirstConfiguredSprint();
			Integer last = getBurndownStatistic().getLastConfiguredSprint();
			Integer current = getBurndownStatistic().getCurrentSprint();
			Integer numberOfSprints = getNumberOfSprints();
			// The elapsed count is capped at the number of shown sprints for the bar position and
			// the tooltip.
			Integer spent = Math.min(numberOfSprints, current - first);
			
			code.append(new StringBuilder("var timeScale = d3.scale.linear().domain(").append(StringUtils.getJavaScript(new Integer[] {0, numberOfSprints})).append(").range(").append(StringUtils.getJavaScript(new Integer[] {0, BURNDOWN_BAR_HEIGHT - 2})).append(");\n").toString());
			code.append(selection);
			code.append(new StringBuilder(".append('text').text('").append(numberOfSprints).append(" ").append(getString("time")).append("').attr('x', ").append(getTimeCompletionOffset()).append(").attr('y',").append(SPRINT_ROW_HEIGHT - 2).append(").attr('fill', '").append(TIME_SPENT_COLOR).append("');\n").toString());
			
			code.append(selection);
			// The tooltip counts the remaining sprints including the current one, never below 0.
			code.append(new StringBuilder(".append('rect').attr('x', ").append(getTimeCompletionOffset()).append(").attr('y', ").append(24).append(").attr('height', ").append(BURNDOWN_BAR_HEIGHT - 2).append(").attr('width', ").append(getBarWidth(numberOfSprints)).append(").attr('stroke', '").append(TIME_SPENT_COLOR).append("').attr('fill', 'white').append('svg:title').text('' + d3.round(").append(Math.max(0, last - current + 1)).append(") + ' ' + '").append(getString("legendTimeRemainAlternative")).append("');\n").toString());
			
			code.append(selection);
			code.append(new StringBuilder(".append('rect').attr('x', ").append(getTimeCompletionOffset()).append(").attr('y', function(d) {return ").append(BURNDOWN_BAR_HEIGHT + SPRINT_ROW_HEIGHT).append(" - timeScale(").append(spent).append(");}).attr('width', ").append(getBarWidth(numberOfSprints)).append(").attr('height', timeScale(").append(current - first).append(")).attr('fill', '").append(TIME_SPENT_COLOR).append("').append('svg:title').text('' + d3.round(").append(spent).append(") + ' ' + '").append(getString("legendTimeSpentAlternative")).append("');\n").toString());
			code.append(timeSpentLabel(selection, spent, numberOfSprints));
		}
		return code.toString();
	}
	
	/**
	 * Returns the labels to describe the actual time status value.
	 * The spent percentage and the label are created.
	 * 
	 * @param selection the d3 selection
	 * @param spent the actually spent time
	 * @param numberOfSprints the number of sprints in total
	 * @return the code to create the time spent labels
	 */
	private String timeSpentLabel(String selection, Integer spent, Integer numberOfSprints) {
		StringBuilder code = new StringBuilder();
		// The percentage can pass 100 when more sprints elapsed than are shown, and then the
		// labels switch to the exceed color.
		int spentPercentage = (int) (((float) spent / numberOfSprints) * 100);
		String color = TIME_SPENT_COLOR;
		if (spentPercentage > 100) {
			color = EXCEED_COLOR;
		}
		// percentage
		code.append(selection);
		code.append(new StringBuilder(".append('text').text('").append(spentPercentage).append("%').attr('x',").append(3 + getTimeCompletionOffset() + getBarWidth(numberOfSprints)).append(")").toString());
		code.append(new StringBuilder(".attr('y', Math.max(").append(BURNDOWN_BAR_HEIGHT + 23).append(" - timeScale(").append(Math.min(spent.intValue(), numberOfSprints.intValue())).append(") - ").append(SPRINT_ROW_HEIGHT - 7).append(", ").append(SPRINT_ROW_HEIGHT + 14).append(")).attr('fill', '").append(color).append("');\n").toString());
		// time spent label
		code.append(selection);
		code.append(new StringBuilder(".append('text').text('").append(getString("timeSpent")).append("').attr('x',").append(3 + getTimeCompletionOffset() + getBarWidth(numberOfSprints)).append(")").toString());
		code.append(new StringBuilder(".attr('y', Math.max(").append(BURNDOWN_BAR_HEIGHT + 23).append(" - timeScale(").append(Math.min(spent.intValue(), numberOfSprints.intValue())).append(") - 3, ").append(2 * SPRINT_ROW_HEIGHT + 4).append(")).attr('fill', '").append(color).append("');\n").toString());
		return code.toString();
	}
	
	public String visualize() {
		StringBuilder code = new StringBuilder();
		// Nothing is drawn without read access or without at least one sprint to show.
		if (isAllowedToRead() && getNumberOfSprints() > 0) {
			Float maxVelocity = Numbers.max(getVelocityPoints());
			// When no sprint has delivered points, the velocity row is left out of the SVG height.
			code.append(new StringBuilder("var burndown = d3.select('#").append(getVisualizationId()).append("').").append("append('svg').attr('width', ").append(getActualWidth()).append(").attr('height', ").append(HEIGHT - (maxVelocity > 0 ? 0 : VELOCITY_HEIGHT)).append(").style('font-size', '").append(12).append("px').style('height', 'auto').style('width', 'auto');\n").toString());
			code.append(visualizeStats("burndown"));
			code.append(visualizePointsToDeliver("burndown"));
			code.append(visualizeSprintNumbers("burndown"));
			code.append(visualizeVelocity("burndown"));
			code.append(visualizeCurrentSprint("burndown"));
		}
		return code.toString();
	}
	
	/**
	 * Draws the marker line of the current sprint.
	 * 
	 * @param selection the current group name
	 */
	private String visualizeCurrentSprint(String selection) {
		Integer numberOfSprints = getNumberOfSprints();
		// The current sprint is converted to a zero-based index and clamped at 0.
		Integer currentSprint = Numbers.maxInt(getModelObject().getCurrentSprint() - 1, 0);

		if (currentSprint >= getFirstSprintIndex() && currentSprint < getLastSprint()) {
			StringBuilder code = new StringBuilder();
			// The marker sits 1 px left of the current sprint's bar and runs from below the stats
			// area to the bottom of the SVG.
			code.append(new StringBuilder("var currentSprint = ").append(selection).append(".append('svg').append('line').attr('x1', ").append(getBurndownOffset() + (currentSprint - getFirstSprintIndex()) * (getBarWidth(numberOfSprints) + getBarDelimit(numberOfSprints)) - 1).append(").attr('x2', ").append(getBurndownOffset() + (currentSprint - getFirstSprintIndex()) * (getBarWidth(numberOfSprints) + getBarDelimit(numberOfSprints)) - 1).append(").attr('y1', ").append(STATS_HEIGHT + 2).append(").attr('y2', ").append(HEIGHT - 2).append(").attr('stroke', '").append(CURRENT_SPRINT_COLOR).append("').attr('stroke-width', ").append(2).append(");\n").toString());
			return code.toString();
		}
		return "";
	}
	
	/**
	 * Visualizes the completion, time and budget status bars, the 
	 * segmented points to deliver bars and the schedule and velocity lines.
	 * 
	 * @param selection the current group name
	 */
	private String visualizePointsToDeliver(String selection) {
		StringBuilder code = new StringBuilder();
		
		code.append(new StringBuilder("var toDeliver = ").append(selection).append(".append('svg').attr('height', ").append(BURNDOWN_HEIGHT).append(").attr('y', ").append(STATS_HEIGHT).append(");\n").toString());
		code.append(completionBar("toDeliver"));
		code.append(timeSpentBar("toDeliver"));
		code.append(budgetSpentBar("toDeliver"));
		code.append(burndown("toDeliver"));
		code.append(burndownSchedule("toDeliver"));
		code.append(linearVelocityLine("toDeliver"));
		code.append(avgVelocityLine("toDeliver"));
		return code.toString();
	}
	
	/**
	 * Visualizes the sprint numbers below the burndown bars.
	 * 
	 * @param selection the current group name
	 */
	private String visualizeSprintNumbers(String selection) {
		Integer numberOfSprints = getNumberOfSprints();
		StringBuilder code = new StringBuilder();
		code.append(new StringBuilder("var sprintNumbers = ").append(StringUtils.getJavaScript(getSprintNumbers())).append(";\n").toString());
		code.append(new StringBuilder("var sprints = ").append(selection).append(".append('svg').attr('height', ").append(SPRINT_ROW_HEIGHT).append(").attr('y', ").append(STATS_HEIGHT + BURNDOWN_HEIGHT).append(");\n").toString());
		code.append(new StringBuilder("sprints.selectAll('text').data(sprintNumbers).enter().append('text').text(function(d, i) {if (i % ").append(getLabelInterval(numberOfSprints)).append(" == 0) {return d;} else {return '';}}).attr('x', ").append(xBarCenterPosition()).append(").attr('text-anchor', 'middle').attr('y',").append(SPRINT_ROW_HEIGHT - 7).append(").attr('width', ").append(getBarWidth(numberOfSprints)).append(").attr('height', ").append(20).append(");\n").toString());
		return code.toString();
	}
	
	/**
	 * Draws the legend of the chart. This includes the total numbers
	 * of points raised, delivered and remaining. In addition the budget, 
	 * velocity and current iteration information is drawn as a legend.
	 * 
	 * @param selection the current group name
	 */
	private String visualizeStats(String selection) {		
		StringBuilder code = new StringBuilder();
		code.append(new StringBuilder("var legend = ").append(selection).append(".append('svg').attr('height', ").append(STATS_HEIGHT).append(").attr('width', ").append(STATS_WIDTH).append(").attr('y', ").append(1).append(");\n").toString());
		code.append("legend.append('rect').attr('x', ").append(1).append(").attr('y', ").append(0).append(").attr('width', ").append(12).append(").attr('height', ").append(12).append(").attr('fill', '").append(POINTS_TO_DELIVER_COLOR).append("');\n");
		code.append(new StringBuilder("legend.append('text').text('").append(PropertyResource.getFormattedString(getClass(), getLocale(), "legendToDeliver", getBurndownStatistic().getTotalPointsToDeliver())).append("').attr('x', ").append(24).append(").attr('y', ").append(SPRINT_ROW_HEIGHT - 12).append(");\n").toString());
		code.append("legend.append('rect').attr('x', ").append(1).append(").attr('y', ").append(17).append(").attr('width', ").append(12).append(").attr('height', ").append(12).append(").attr('fill', '").append(POINTS_RAISED_COLOR).append("');\n");
		code.append(new StringBuilder("legend.append('text').text('").append(PropertyResource.getFormattedString(getClass(), getLocale(), "legendRaised", getBurndownStatistic().getTotalPointsRaisedInInterval())).append("').attr('x', ").append(24).append(").attr('y', ").append(SPRINT_ROW_HEIGHT + 5).append(");\n").toString());
		code.append("legend.append('rect').attr('x', ").append(1).append(").attr('y', ").append(34).append(").attr('width', ").append(12).append(").attr('height', ").append(12).append(").attr('fill', '").append(POINTS_DELIVERED_COLOR).append("');\n");
		code.append(new StringBuilder("legend.append('text').text('").append(PropertyResource.getFormattedString(getClass(), getLocale(), "legendDelivered", getBurndownStatistic().getTotalPointsDeliveredInInterval())).append("').attr('x', ").append(24).append(").attr('y', ").append(2 * SPRINT_ROW_HEIGHT).append(");\n").toString());
		if (isScheduleVisible()) {
			code.append("legend.append('rect').attr('x', ").append(1).append(").attr('y', ").append(51).append(").attr('width', ").append(12).append(").attr('height', ").append(12).append(").attr('fill', '").append(SCHEDULED_POINTS_COLOR).append("');\n");
			code.append(new StringBuilder("legend.append('text').text('").append(getString("legendScheduled")).append("').attr('x', ").append(24).append(").attr('y', ").append(3 * SPRINT_ROW_HEIGHT - 5).append(");\n").toString());
		}
		if (isBudget()) {
			// The budget legend row moves down one slot when the schedule row is shown. Rows are
			// 17 px apart.
			int lineFactor = isScheduleVisible() ? 5 : 4;
			code.append(new StringBuilder("legend.append('rect').attr('x', ").append(1).append(").attr('y', ").append((lineFactor - 1) * 17).append(").attr('width', ").append(12).append(").attr('height', ").append(12).append(").attr('fill', '").append(BUDGET_SPENT_COLOR).append("');\n").toString());
			code.append(new StringBuilder("legend.append('text').text('").append(PropertyResource.getFormattedString(getClass(), getLocale(), "legendBudget", getBudgetString(getBudgetSpent()), getBudgetString(getCostPerPoint()))).append("').attr('x', ").append(24).append(").attr('y', ").append(lineFactor * 12 + (lineFactor - 1) * 5 - 2).append(");\n").toString());
		}
		// A negative current sprint is shown as 0 in the legend.
		int currentSprint = Math.max(getBurndownStatistic().getCurrentSprint(), 0);
		code.append(new StringBuilder("legend.append('text').text('").append(PropertyResource.getFormattedString(getClass(), getLocale(), "legendCurrentIteration", currentSprint)).append("').attr('x', ").append(STATS_WIDTH / 2 + 24).append(").attr('y', ").append(SPRINT_ROW_HEIGHT - 12).append(");\n").toString());
		// The average velocity legend appears only when a current sprint and a positive average
		// exist.
		if (getBurndownStatistic().getCurrentSprint() > 0 && getBurndownStatistic().getAvgVelocity() > 0f) {
			code.append("legend.append('line').attr('x1', ").append(STATS_WIDTH / 2 + 0).append(").attr('y1', ").append(SPRINT_ROW_HEIGHT + 2).append(").attr('x2', ").append(STATS_WIDTH / 2 + 12).append(").attr('y2', ").append(SPRINT_ROW_HEIGHT + 2).append(")");
			code.append(".attr('fill', 'none').attr('stroke', '").append(POINTS_AVG_VELOCITY_LINE_COLOR).append("').attr('stroke-width', 2)");
			code.append(".style('stroke-dasharray', ('3, 3'));");
			code.append(new StringBuilder("legend.append('text').text('").append(PropertyResource.getFormattedString(getClass(), getLocale(), "legendAverageVelocity", getBurndownStatistic().getAvgVelocity())).append("').attr('x', ").append(STATS_WIDTH / 2 + 24).append(").attr('y', ").append(SPRINT_ROW_HEIGHT + 5).append(");\n").toString());
		}
		if (getBurndownStatistic().getCurrentSprint() > 0 && getBurndownStatistic().getLinearVelocity(getBurndownStatistic().getCurrentSprint()) != null) {
			code.append("legend.append('line').attr('x1', ").append(STATS_WIDTH / 2 + 0).append(").attr('y1', ").append(2 * SPRINT_ROW_HEIGHT - 3).append(").attr('x2', ").append(STATS_WIDTH / 2 + 12).append(").attr('y2', ").append(2 * SPRINT_ROW_HEIGHT - 3).append(")");
			code.append(".attr('fill', 'none').attr('stroke', '").append(POINTS_LINEAR_VELOCITY_LINE_COLOR).append("').attr('stroke-width', 2)");
			code.append(".style('stroke-dasharray', ('3, 3'));");
			code.append(new StringBuilder("legend.append('text').text('").append(PropertyResource.getFormattedString(getClass(), getLocale(), "legendLinearVelocity", getBurndownStatistic().getLinearVelocity(getBurndownStatistic().getCurrentSprint()))).append("').attr('x', ").append(STATS_WIDTH / 2 + 24).append(").attr('y', ").append(2 * SPRINT_ROW_HEIGHT).append(");\n").toString());
		}
		code.append(new StringBuilder("legend.append('text').text('").append(PropertyResource.getFormattedString(getClass(), getLocale(), "legendToday", new Date())).append("').attr('x', ").append(STATS_WIDTH / 2 + 24).append(").attr('y', ").append(3 * SPRINT_ROW_HEIGHT - 5).append(");\n").toString());
		return code.toString();
	}
	
	/**
	 * Visualizes the velocity bars about the points delivered per 
	 * sprint.
	 * 
	 * @param selection the group name
	 */
	private String visualizeVelocity(String selection) {
		Float[] velocity = getVelocityPoints();
		Integer numberOfSprints = getNumberOfSprints();
		Float maxVelocity = Numbers.max(velocity);
		StringBuilder code = new StringBuilder();
		code.append(new StringBuilder("var delivered = ").append(selection).append(".append('svg').attr('height', ").append(VELOCITY_HEIGHT).append(").attr('y', ").append(STATS_HEIGHT + BURNDOWN_HEIGHT + SPRINT_ROW_HEIGHT).append(");\n").toString());
		code.append(new StringBuilder("var velocity = ").append(StringUtils.getJavaScript(velocity)).append(";\n").toString());
		code.append(new StringBuilder("var velocityScale = d3.scale.linear().domain(").append(StringUtils.getJavaScript(new Float[] {0f, maxVelocity})).append(").range(").append(StringUtils.getJavaScript(new Integer[] {0, VELOCITY_BAR_HEIGHT - 2})).append(");\n").toString());
		code.append(new StringBuilder("var velocitySprints = ").append(StringUtils.getJavaScript(getSprintNumbers())).append(";\n").toString());
		// Same placeholder scheme as the raised bars, but this link filters on the sprint in which
		// the stories were done.
		code.append(new StringBuilder("delivered.append('svg').selectAll('rect').data(velocity).enter().append('a').attr('xlink:href', function(d, i) { return '").append(getBarUrl("doneInSprint", ITERATION_PLACEHOLDER)).append("'.replace('").append(ITERATION_PLACEHOLDER).append("', d3.format('d')(velocitySprints[i])); })").append(".append('rect').attr('x',").append(xBarPosition(0)).append(").attr('y', 1).attr('width', ").append(getBarWidth(numberOfSprints)).append(").attr('height', function(d) {return velocityScale(d);}).attr('fill', '").append(POINTS_DELIVERED_COLOR).append("').append('svg:title').text(function(d,i) {return '' + d3.round(velocity[i]) + ' ' + '").append(getString("legendDeliveredAlternative")).append("';});\n").toString());
		code.append(new StringBuilder("delivered.append('svg').selectAll('text').data(velocity).enter().append('text').attr('x', ").append(xBarCenterPosition()).append(").attr('text-anchor', 'middle').attr('y', function(d) {return ").append(SPRINT_ROW_HEIGHT - 9).append(" + velocityScale(d);}).attr('width', ").append(getBarWidth(numberOfSprints)).append(").").append("text(function(d,i) {").append("if (d > 0 && (i % ").append(getLabelInterval(numberOfSprints)).append(" == 0)) { return d3.round(d);} else {return ''}}).attr('fill', '").append(POINTS_DELIVERED_COLOR).append("');\n").toString());
		return code.toString();
	}
	
	private String xBarCenterPosition() {
		Integer numberOfSprints = getNumberOfSprints();
		return new StringBuilder("function(d, i) { return ").append(getBurndownOffset()).append(" + (i * ").append(getBarWidth(numberOfSprints) + getBarDelimit(numberOfSprints)).append(") + (").append(getBarWidth(numberOfSprints) / 2).append(");}").toString();
	}
	
	/**
	 * This returns JavaScript code, a function of the data index, for bound elements.
	 */
	private String xBarPosition(int offset) {
		Integer numberOfSprints = getNumberOfSprints();
		return new StringBuilder("function(d, i) { return ").append(getBurndownOffset()).append(" + (i * ").append(getBarWidth(numberOfSprints) + getBarDelimit(numberOfSprints)).append(") + ").append(offset).append(";}").toString();
	}
	
	/**
	 * This is the fixed pixel x of a bar's left edge, used by the lines, which are not bound to
	 * data.
	 */
	private int xBarPosition(int sprintIndex, int offset) {
		Integer numberOfSprints = getNumberOfSprints();
		return getBurndownOffset() + sprintIndex * (getBarWidth(numberOfSprints) + getBarDelimit(numberOfSprints)) + offset;
	}
}

/*
 * Holds burndown settings: a budget with its currency and amount spent, the current release and
 * sprint as strings, and the first and last configured sprint numbers, which are Integer and so
 * may be null.
 */
package dlab.api.memyak.content;

public interface IBurndownConfig {

	public Float getBudget();

	public String getBudgetCurrency();

	public Float getBudgetSpent();

	public String getCurrentRelease();

	public String getCurrentSprint();

	public Integer getFirstConfiguredSprint();
	
	public Integer getLastConfiguredSprint();

	public int getSprintNumber();

	public boolean isScheduleVisible();

	public void setBudget(Float budget);

	public void setBudgetCurrency(String budgetCurrency);

	public void setBudgetSpent(Float budgetSpent);

	public void setCurrentRelease(String currentRelease);

	public void setCurrentSprint(String currentSprint);

	public void setFirstConfiguredSprint(Integer firstConfiguredSprint);
	
	public void setLastConfiguredSprint(Integer lastConfiguredSprint);

	public void setScheduleVisible(Boolean scheduleVisible);
	
}

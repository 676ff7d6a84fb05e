/*
 * Extends the Kanban status control so that a locale-specific published status is added as the
 * last Kanban stage, but only when the inherited stages lack it.
 */
package dlab.memyak.workspace.reader.status;

import dlab.memyak.kanban.data.KanbanStage;
import dlab.memyak.kanban.status.KanbanStatusControl;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;

import java.util.List;
import java.util.Locale;

public class ReaderStatusControl extends KanbanStatusControl {

	private static final long serialVersionUID = 1L;

	@Override
	public List<KanbanStage> getKanbanStages() {
		List<KanbanStage> stages = super.getKanbanStages();
		
		for(KanbanStage stage : stages) {
			// A match on any stage returns the list unchanged, so repeated calls never add a
			// second published stage.
			if(StringUtils.isEqual(stage.getStatusName(), getPublishedStatus(getLocale()))) {
				// Stage already present
				return stages;
			}
		}
		
		//Add the published stage at the end
		stages.add(new KanbanStage(getPublishedStatus(getLocale())));
		
		return stages;
	}
	
	/**
	 * Reads the key publishedStatus for this class in the given locale, so the stage name depends
	 * on getLocale().
	 */
	public static String getPublishedStatus(Locale locale) {
		return PropertyResource.getString(ReaderStatusControl.class, locale, "publishedStatus");
	}

}

/*
 * Configures a licensing workspace by supplying the columns for its listings, three licensing
 * views with a default one, document templates for licenses, components and products, and one
 * control class for both priority and status. The column queries are created once and kept in a
 * field. Views and templates are built as new lists on each call.
 */
package dlab.memyak.workspace.component.licensing;

import dlab.api.memyak.content.IBaseContentProvider;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.view.IView;
import dlab.api.priority.IPriorityControl;
import dlab.api.status.IStatusControl;
import dlab.memyak.document.component.ComponentDocumentTemplate;
import dlab.memyak.document.license.LicenseDocumentTemplate;
import dlab.memyak.document.product.ProductDocumentTemplate;
import dlab.memyak.templating.DisabledStatusPriorityControl;
import dlab.memyak.view.ColumnQueries;
import dlab.memyak.view.ColumnQuery;
import dlab.memyak.views.licensing.GenericLicensingNewsView;
import dlab.memyak.views.licensing.GenericLicensingSoftRemovalView;
import dlab.memyak.views.licensing.GenericLicensingView;
import dlab.memyak.workspace.generic.GenericWorkspaceTemplate;

import java.util.ArrayList;
import java.util.List;

public class ComponentLicensingWorkspaceTemplate extends GenericWorkspaceTemplate {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created on the first call to getColumnQueries and reused on later calls.
	 */
	private ColumnQueries columnQueries;
	
	@Override
	public ColumnQueries getColumnQueries() {
		if (columnQueries == null) {
			// This anonymous subclass has no content provider and ignores onAfterSetQuery, so it
			// only carries the columns added below.
			columnQueries = new ColumnQueries() {
				
				private static final long serialVersionUID = 1L;

				@Override
				public IBaseContentProvider<?> getContentProvider() {
					return null;
				}
				
				@Override
				public void onAfterSetQuery() {
					//do nothing
				}
			};
		}
		
		// Each label takes the same key as its column plus the runtime class of this template, so
		// a subclass would pass its own class here.
		columnQueries.add(new ColumnQuery("identifier", true, false,
				new ColumnQueryLabel("identifier", getClass())));
		
		columnQueries.add(new ColumnQuery("subject", true, false,
				new ColumnQueryLabel("subject", getClass())));
		
		columnQueries.add(new ColumnQuery("documentType", true, true,
				new ColumnQueryLabel("documentType", getClass())));
		
		// Unlike the other three columns, this one uses the constructor without the two boolean
		// flags.
		columnQueries.add(new ColumnQuery("modifiedName", 
				new ColumnQueryLabel("modifiedName", getClass())));
		
		return columnQueries;
	}
	

	@Override
	public IView getDefaultView(String workspaceName) {		
		// Returns a new instance on each call, separate from the one that getViews lists first.
		return new GenericLicensingView();
	}

	@Override
	public List<IDocumentTemplate<?>> getDocumentTemplates(String workspaceName) {
		List<IDocumentTemplate<?>> _templates = new ArrayList<>();
		_templates.add(new LicenseDocumentTemplate());
		_templates.add(new ComponentDocumentTemplate());
		_templates.add(new ProductDocumentTemplate());
		return _templates;
	}

	@Override
	public Class<? extends IPriorityControl> getPriorityControlClass() {
		// The status control below returns the same class, so one type backs both controls.
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public Class<? extends IStatusControl> getStatusControlClass() {
		return DisabledStatusPriorityControl.class;
	}

	@Override
	public List<IView> getViews(String workspaceName) {
		List<IView> _views = new ArrayList<>();
		_views.add(new GenericLicensingView());
		_views.add(new GenericLicensingNewsView());
		_views.add(new GenericLicensingSoftRemovalView());
		
		return _views;
	}

}

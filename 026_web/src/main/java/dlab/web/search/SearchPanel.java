package dlab.web.search;

import dlab.util.text.StringUtils;
import dlab.web.actions.IndicatingAjaxSubmitActionLink;
import dlab.web.actions.SubmitActionLink;
import dlab.web.actions.list.ActionPanel;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.Focus;
import dlab.web.behaviors.OmitEnter;
import dlab.web.browser.BrowserKey;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.expander.AjaxExpanderActionLink;
import dlab.web.expander.Expandable;
import dlab.web.expander.ExpandableScope;
import dlab.web.session.DatenlaborSession;

import java.util.HashMap;
import java.util.List;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.util.string.Strings;

/**
 * Panel, welches die Suche umsetzt.
 *
 */
public abstract class SearchPanel
	extends Panel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Passes the field through to the panel's query, so an external model set via setQuery is what
	 * the field edits. Null is shown as an empty string.
	 */
	private class QueryModel extends Model<String> {
		
		private static final long serialVersionUID = 1L;

		@Override
		public String getObject(){
			return getQuery() != null ? getQuery() : "";
		}
		
		@Override
		public void setObject(String query){
			setQuery(query);
		}
	}
	
	/**
	 * Das Aktionspanel für die Suche. Hier können einzelne Aktionen ausgelöst werden
	 *
	 */
	private ActionPanel searchActions;
	
	/**
	 * Suchfeld in das der Text für die Suche eingegeben werden kann.
	 */
	private TextField<String> query;

	/**
	 * Zeigt an, ob und wieviele Elemente gefunden wurden.
	 */
	private Label searchResultLabel;

	/**
	 * Die Formularelemente, die durch Klick auf die Hilfe eingeblendet werden.
	 */
	private MultiLineLabel searchHelp;

	/**
	 * Die Überschrift über der Anleitung zur Verwendung der Suche.
	 */
	private MultiLineLabel searchHelpHeader;

	/**
	 * Formular für die Suche. Darin sind das Suchfeld, der Suchen-Button und
	 * der Hilfe-Button enthalten.
	 */
	private Form<String> searchForm;

	/**
	 * Aktionslink, der das Absenden des Formulars bewirkt. Dadurch wird die Suche
	 * gestartet.
	 */
	private SubmitActionLink submitAction;

	/**
	 * Spezieller AjaxSubmit Action Link, der das erneute Laden der Seite vermeidet.
	 */
	private IndicatingAjaxSubmitActionLink ajaxSubmitAction;

	/**
	 * Aktionslink, der die Hilfe Einblendet.
	 */
	private AjaxExpanderActionLink helpAction;

	/**
	 * Setzt die Eingabedaten zurück auf Standardwerte.
	 */
	private SubmitActionLink resetAction;

	/**
	 * Das Model für die Anzeige der Suchhilfe
	 */
	private IModel<List<String>> searchHelpModel;

	/**
	 * Ajax Action Link, welche die Eingabedaten zurücksetzt.
	 */
	private IndicatingAjaxSubmitActionLink ajaxResetAction;

	/**
	 * Hier werden alle Eingaben, welche der Benutzer innerhalb des Panels macht, zwischengespeichert.
	 */
	private IModel<String> queryString;

	/**
	 * Hier wird der Text für die Such-Hilfe gespeichert.
	 *
	 */
	private class SearchHelpModel extends Model<String>
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Laesst eine String-Liste an Hilfemeldungen zu einer einzigen, mit ul-Liste formatierten Text-Wand werden.
		 * @param searchHelp Hilfemeldungen in Listenform.
		 * @return Hilfemeldungen als Text-Wand.
		 */
		private String formatSearchHelp(List<String> searchHelp)
		{
			// Entries are appended without escaping, so help texts may contain markup; searchHelp
			// has escaping switched off for that reason.
			StringBuilder _help = new StringBuilder();
			_help.append("<ul>");
			for(String _h : searchHelp)
			{
				_help.append("<li>")
					.append(_h)
					.append("</li>");
			}
			_help.append("</ul></br>");
			return _help.toString();
		}

		@Override
		public String getObject()
		{
			// Hilfe wurde direkt uebergeben
			if(null != searchHelpModel)
			{
				return formatSearchHelp(searchHelpModel.getObject());
			}
			else
			{
				return formatSearchHelp(DatenlaborApplication.get().getContentManager().getTextSearchHelp(getLocale()));
			}
		}
 	}

	/**
	 * 
	 * Einblendtext über dem Suchfeld, welches Ergebnisse enthält und wieviele es sind.
	 *
	 */
	private class SearchResultLabelModel extends Model<String>
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Liefert die Werte, die in die Texte eingesetzt werden. Der Suchbegriff wird als Text maskiert.
		 * @return Model mit den Werten fuer die Texte.
		 */
		private IModel<HashMap<String, Object>> getLabelParameters()
		{
			HashMap<String, Object> _params = new HashMap<String, Object>();
			String _query = getQuery();
			// The query is escaped here because the result label renders without escaping, so user
			// input must not reach the markup raw.
			_params.put("query", _query != null ? Strings.escapeMarkup(_query).toString() : null);
			_params.put("searchResultCount", getSearchResultCount());
			_params.put("maximumSearchResultCount", getMaximumSearchResultCount());
			return new Model<HashMap<String, Object>>(_params);
		}

		@Override
		public String getObject()
		{
			// Reaching the maximum gets its own message, since the real count may be higher. A
			// maximum of 0 or less disables this case.
			if( (getSearchResultCount() == getMaximumSearchResultCount()) && (getMaximumSearchResultCount() > 0) )
			{
				return new StringResourceModel("searchResultLabelMaxResultEntries", SearchPanel.this, getLabelParameters()).getString();
			}
			else
			{
				if(getSearchResultCount() > 1)
				{
					return new StringResourceModel("searchResultLabel", SearchPanel.this, getLabelParameters()).getString();
				}
				else
				{
					if(getSearchResultCount() == 1)
					{
						return new StringResourceModel("searchResultLabelOne", SearchPanel.this, getLabelParameters()).getString();
					}
					else
					{
						return new StringResourceModel("searchResultLabelNoEntry", SearchPanel.this, getLabelParameters()).getString();
					}
				}
			}
		}

	}

	/**
	 * @param id
	 * @param ajaxSubmit gibt an ob das absetzen des Formulars durch einen AjaxEvent passiert.
	 */
	public SearchPanel(String id, boolean focus, boolean ajaxSubmit)
	{
		super(id);

		init(focus, ajaxSubmit);
	}

	/**
	 * Begrenzung der ausgegebenen Suchergebnissen.
	 * @return Hoechste Anzahl an Suchergebnissen die das Modul zurueck liefert.
	 */
	public abstract int getMaximumSearchResultCount();

	/**
	 * Meldet Suchtext/String.
	 * @see java.lang.String
	 * @return Sucheintrag im Formularfeld.
	 */
	public String getQuery()
	{
		return queryString != null ? queryString.getObject() : null;
	}

	/**
	 * Ermittelt die Anzahl der Suchergebnisse.
	 * @return Anzahl der Suchergebnisse.
	 */
	public abstract int getSearchResultCount();

	/**
	 * Initiiert das Suchmodul. Die Verwendung der entsprechenden Komponenten werden bestimmt.
	 */
	private void init(boolean focus, boolean ajaxSubmit)
	{
		// Registers as a sink so refresh events broadcast by the Ajax actions can add this panel
		// to the request target.
		add(new AjaxTargetEventSink());

		// Anbindung der Markup-Container zur Verwendung der Behaviors (z.B. Hilfe ein- bzw. ausblenden)
		searchForm = new Form<String>("searchForm"){

			private static final long serialVersionUID = 1L;};
		searchForm.add(new ExpandableScope());
		add(searchForm);

		// Definition der Komponenten
		searchActions = new ActionPanel("searchActions");
		searchForm.add(searchActions);
		// The field is bound to QueryModel, not queryString, so a later setQuery(IModel) takes
		// effect without rebinding the field.
		query = new SearchField("query", new QueryModel());
		searchForm.add(query);
		query.setLabel(new StringResourceModel("queryLabel", this, null));

		query.add(new AccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyQuery()));

		if(focus)
		{
		    query.add(new Focus(false));
		}

		// Realisiert das Suchen mittels eines AJAX Request um ein neuladen zur Vermeidung des Seitenflackerns zu unterdruecken
		if(ajaxSubmit)
		{

			searchActions.add(ajaxSubmitAction = new IndicatingAjaxSubmitActionLink(searchForm){

				private static final long serialVersionUID = 1L;

				@Override
				public void onSubmit(AjaxRequestTarget target, Form<?> form){
					// An empty submit acts like a reset, so onSubmit is never called with an empty
					// or null query.
					if(StringUtils.isEmpty(getQuery())){
						SearchPanel.this.onReset();
					} else {
						SearchPanel.this.onSubmit(SearchPanel.this.getQuery());
					}
					// Broadcast breadth-first to the whole page, so every component interested in
					// the refresh can add itself to the Ajax target.
					send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
				}
			});
			ajaxSubmitAction.setOnEnterSubmit(true);
			ajaxSubmitAction.setLabel(DatenlaborApplication.get().getNavigationConfig().getLabelSearch());
			ajaxSubmitAction.setAccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeySearch());
		}
		else
		{
			searchActions.add(submitAction = new SubmitActionLink(searchForm){

				private static final long serialVersionUID = 1L;

				@Override
				public void onSubmit(){
					if(StringUtils.isEmpty(getQuery())){
						SearchPanel.this.onReset();
					} else {
						SearchPanel.this.onSubmit(SearchPanel.this.getQuery());
					}
				}
			});
			submitAction.setOnEnterSubmit(true);
			submitAction.setLabel(DatenlaborApplication.get().getNavigationConfig().getLabelSearch());
			submitAction.setAccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeySearch());
		}

		// Bei IE8 und aelter wird das Absenden per Enter im Suchfeld unterdrueckt
		if(isIE8())
		{
			// With IE before version 9, Enter in the field is suppressed here, so submitting by
			// keyboard relies on the submit action.
			query.add(new OmitEnter());
		}
		searchForm.add(searchResultLabel = new Label("searchResultLabel", new SearchResultLabelModel()));
		searchResultLabel.setOutputMarkupPlaceholderTag(true);
		// Escaping is switched off because the resource texts may contain markup; the query is
		// escaped in getLabelParameters.
		searchResultLabel.setEscapeModelStrings(false);
		// Realisiert das Zuruecksetzen mittels eines AJAX Request um ein neuladen zur Vermeidung des Seitenflackerns zu unterdruecken
		if(ajaxSubmit){
			searchActions.add(ajaxResetAction = new IndicatingAjaxSubmitActionLink(searchForm){

				private static final long serialVersionUID = 1L;

				@Override
				public void onSubmit(AjaxRequestTarget target, Form<?> form){
					// Cleared input is dropped first, so the old raw input does not refill the
					// field after the model has been reset.
					query.clearInput();
					setQuery("");
					SearchPanel.this.onReset();
					send(getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
				}
			});
			ajaxResetAction.setLabel(DatenlaborApplication.get().getNavigationConfig().getLabelReset());
			ajaxResetAction.setAccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyReset());
			// Default form processing is skipped, so reset works even when the field holds invalid
			// input and does not write it into the model.
			ajaxResetAction.getLink().setDefaultFormProcessing(false);
			ajaxResetAction.add(new AttributeModifier("class", "resetSearch"));
		} else {
			searchActions.add(resetAction = new SubmitActionLink(searchForm){

				private static final long serialVersionUID = 1L;

				@Override
				public void onSubmit(){
					query.clearInput();
					setQuery("");
					SearchPanel.this.onReset();
				}
			});
			resetAction.setLabel(DatenlaborApplication.get().getNavigationConfig().getLabelReset());
			resetAction.setAccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyReset());
			resetAction.getLink().setDefaultFormProcessing(false);
			resetAction.add(new AttributeModifier("class", "resetSearch"));
		}
		searchActions.add(helpAction = new AjaxExpanderActionLink());
		helpAction.setLabel(DatenlaborApplication.get().getNavigationConfig().getLabelHelp());
		helpAction.setAccessKey(DatenlaborApplication.get().getNavigationConfig().getAccessKeyHelp());

		// Damit der Help-Button ein wenig "luftiger" ist...
		if(helpAction.getLabel().getObject().length() <=1){
			helpAction.getLink().add(new AttributeModifier("style", "padding-left:10px; padding-right:10px;"));
		}
		searchForm.add(searchHelpHeader = new MultiLineLabel("searchHelpHeader", new StringResourceModel("searchHelpHeader", this, null)));
		searchHelpHeader.add(new Expandable());
		searchForm.add(searchHelp = new MultiLineLabel("searchHelp", new SearchHelpModel()));
		searchHelp.add(new Expandable());
		searchHelp.setEscapeModelStrings(false);
	}

	/**
	 * ueberprueft den vom Browser benutzten Browser Schluessel und die Hauptversion.
	 * @return true, wenn es sich um einen Internet Explorer vor Version 9 handelt
	 */
	protected boolean isIE8(){
		DatenlaborSession _session = DatenlaborSession.get();
		// Throws if the session has no browser key; only MSIE with major version below 9 counts.
		if(_session.getBrowserKey().equals(BrowserKey.MSIE) && _session.getBrowserMajorVersion() < 9){
			return true;
		}
		return false;
	}

	@Override
	protected void onBeforeRender()
	{

		// Without a query both the result label and the reset action are hidden; only the variant
		// that was built (plain or Ajax) is non-null and gets toggled.
		if(StringUtils.isEmpty(getQuery())){
			searchResultLabel.setVisibilityAllowed(false);
			if(resetAction != null){
				resetAction.setVisibilityAllowed(false);
			}
			if(ajaxResetAction != null){
				ajaxResetAction.setVisibilityAllowed(false);
			}
		}else{
			searchResultLabel.setVisibilityAllowed(true);
			if(resetAction != null){
				resetAction.setVisibilityAllowed(true);
			}
			if(ajaxResetAction != null){
				ajaxResetAction.setVisibilityAllowed(true);
			}
		}
		// Visibility is settled before super, so the child components render with the current
		// state.
		super.onBeforeRender();
	}

	/**
	 * Wird ausgeloest wenn die Suche komplett zurueckgesetzt wird.
	 */
	public abstract void onReset();

	/**
	 * Wird ausgeloest wenn der Benutzer die Suche durch Klick auf den "Suchen" Button bestaetigt hat.
	 * @param query Entspricht dem Formularfeld als Eingabe- od. Sucheintrag
	 */
	public abstract void onSubmit(String query);

	/**
	 * Setzt das Model fuer den Suchbegriff.
	 * @param query Suchbegriff als IModel<String>-Objekt.
	 */
	public void setQuery(IModel<String> query)
	{
		queryString = query;
	}

	/**
	 * Setzt den Suchbegriff.
	 * @param query Suchbegriff als String-Objekt.
	 */
	public void setQuery(String query)
	{
		// A model is created lazily, so setting a query without setQuery(IModel) first still
		// works.
		if(queryString == null){
			queryString = new Model<String>();
		}
		queryString.setObject(query);
	}

	/**
	 * Eintraege fuer Suchhilfe werden im Panel geschrieben.
	 */
	public void setSearchHelp(IModel<List<String>> help){
		searchHelpModel = help;
	}
}

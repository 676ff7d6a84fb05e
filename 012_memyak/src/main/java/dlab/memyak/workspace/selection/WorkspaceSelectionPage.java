/*
 * Shows a dialog page whose content is a WorkspaceSelectionPanel, with an alphabetical navigation
 * bar, workspace-creation and user-registration actions, and a slider that lets administrators
 * show or hide those actions. The shown or hidden state lives in the adminActionsVisible field.
 * onConfigure reloads it from the profile settings before each render, and the slider flips and
 * stores it. Three models (slider label, content style and action visibility) read it at render
 * time. onConfigure also sends an authenticated user to a stored startup workspace if that
 * workspace exists, unless the session marks the startup redirect as done.
 */
package dlab.memyak.workspace.selection;

import dlab.memyak.css.MemyakCssReference;
import dlab.memyak.dispatching.AbstractDispatcher;
import dlab.memyak.dispatching.WorkspaceDispatcher;
import dlab.memyak.profile.ProfileSettings;
import dlab.memyak.url.ApplicationUrlActionLink;
import dlab.memyak.workspace.creation.WorkspaceCreationActionLink;
import dlab.util.text.StringUtils;
import dlab.web.actions.IndicatingAjaxActionLink;
import dlab.web.behaviors.HeaderCSSContribution;
import dlab.web.content.ContentLocator;
import dlab.web.dialog.DialogPage;
import dlab.web.events.AjaxTargetEventSink;
import dlab.web.events.RefreshAjaxTargetEvent;
import dlab.web.navigation.AlphaNavigation;
import dlab.web.selfservice.RegisterUserActionLink;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.event.Broadcast;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.StringResourceModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceSelectionPage extends DialogPage {
	private static final Logger logger = LoggerFactory
			.getLogger(WorkspaceSelectionPage.class);
	/**
	 * Slider caption, read on each render: "<" while admin actions are shown and ">" while they
	 * are hidden, so it flips after each click without rebuilding the link.
	 */
	private class SliderLabelModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		public String getLabel() {
			if (WorkspaceSelectionPage.this.adminActionsVisible) {
				return "<";
			} else {
				return ">";
			}
		}

		@Override
		public String getObject() {
			return getLabel();
		}
	}
	/**
	 * Style for the dialog content: margin-left:0em while admin actions are hidden, an empty
	 * string while they are shown.
	 */
	private class StyleAttributeModel extends Model<String> {
		private static final long serialVersionUID = 1L;

		public String getStyle() {
			if (!WorkspaceSelectionPage.this.adminActionsVisible) {
				return "margin-left:0em;";
			}
			return "";
		}

		@Override
		public String getObject() {
			return getStyle();
		}
	}

	private static final long serialVersionUID = 1L;
	/**
	 * Whether admins currently see the dialog actions. It is reloaded in onConfigure and toggled
	 * by the slider; isAdminActionsVisible gives false for non-admins.
	 */
	private boolean adminActionsVisible;
	private AlphaNavigation alphaNav;

	public WorkspaceSelectionPage() {
		init();
	}

	@Override
	public Panel createDialogContent(String id) {
		return new WorkspaceSelectionPanel(id);
	}

	/**
	 * Static so it can be called without a page instance. Any failure reading the profile is
	 * logged and yields null, which onConfigure treats as no startup workspace.
	 */
	public static String getStartUpWorkspace() {
		try {
			return (String) ProfileSettings.loadSetting("startUpWorkspace");
		} catch (final Exception _ex) {
			logger.error("Failure loading startup workspace name", _ex);
			return null;
		}
	}

	private void init() {
		add(new HeaderCSSContribution(MemyakCssReference.INSTANCE));
		add(new AjaxTargetEventSink());
		this.setDialogTitle((IModel<String>) new StringResourceModel("dialogTitle", this, new Model<WorkspaceSelectionPage>(this)));
		this.setPageTitle(new StringResourceModel("pageTitle", this, new Model<WorkspaceSelectionPage>(this)));
		this.setSmartValidationProcessor(null);
		this.alphaNav = new AlphaNavigation("alphaNav");
		this.alphaNav.add(new ApplicationUrlActionLink());
		add(this.alphaNav);
		this.getDialogContent().add(
				new AttributeModifier("style", new StyleAttributeModel()));

		this.addDialogAction(new WorkspaceCreationActionLink());
		this.addDialogAction(new RegisterUserActionLink());

		// Binds the dialog actions' visibility to the flag, evaluated on every render, so a toggle
		// takes effect on the next redraw.
		this.getDialogActions().setVisibilityModel(
				new Model<Boolean>() {
					private static final long serialVersionUID = 1L;

					public Boolean getVisible() {
						return WorkspaceSelectionPage.this.adminActionsVisible;
					}

					@Override
					public Boolean getObject() {
						return getVisible();
					}
				});

		// Visibility is restricted to admins on each visibility calculation, so a user who is not
		// admin never sees the slider.
		final IndicatingAjaxActionLink _slider = new IndicatingAjaxActionLink("adminActionsSlider",
				new SliderLabelModel(), null) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean calculateVisibility() {
				this.setVisibilityAllowed(this.getUser().isAdmin());
				return super.calculateVisibility();
			}

			public void onClick(final AjaxRequestTarget target) {
				// Flips the flag, persists it, then broadcasts a refresh event breadth-first from
				// the page so components handling RefreshAjaxTargetEvent can redraw within this
				// Ajax request.
				WorkspaceSelectionPage.this.adminActionsVisible = !WorkspaceSelectionPage.this.adminActionsVisible;
				WorkspaceSelectionPage.this.storeAdminActionsVisible();
				this.send(this.getPage(), Broadcast.BREADTH, new RefreshAjaxTargetEvent(target));
			}
		};
		this.add(_slider);
	}

	/**
	 * An admin with no stored setting gets true, so admin actions start visible. A read failure is
	 * logged only at debug level and hides them.
	 */
	private boolean isAdminActionsVisible() {
		if (this.getUser().isAdmin()) {
			try {
				final Boolean _isAdminActionsVisible = ProfileSettings.loadSetting("adminActionsVisible", Boolean.class);
				if (_isAdminActionsVisible == null) {
					return true;
				} else {
					return _isAdminActionsVisible;
				}
			} catch (final Exception _ex) {
				if (logger.isDebugEnabled()) {
					logger.debug("Failure detecting admin action visibility", _ex);
				}
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Unauthenticated users count as already redirected, so only authenticated users can be sent
	 * to a startup workspace. For them a missing session flag means not yet redirected.
	 */
	private boolean isStartUpRedirected() {
		if (this.getUser().isAuthenticated()) {
			final Boolean _redirected = (Boolean) this.getSession().get("startUpRedirected");
			if (_redirected != null) {
				return _redirected;
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onConfigure() {
		// Reloading here lets the stored preference override the field, so a toggle survives the
		// next configure only if storing it succeeded.
		this.adminActionsVisible = this.isAdminActionsVisible();
		if (!this.isStartUpRedirected()) {
			final String _startup = getStartUpWorkspace();
			// Redirects only when a non-empty name is stored and the dispatcher reports that
			// workspace exists; for example, a stored name of a workspace that no longer exists
			// leaves the user on this page.
			if (StringUtils.isNotEmpty(_startup) && AbstractDispatcher.hasWorkspace(_startup)) {
				final ContentLocator _location = new ContentLocator(_startup);
				this.setResponsePage(WorkspaceDispatcher.class, _location);
			}
		}
		super.onConfigure();
	}

	/**
	 * Only an admin's preference is stored. Failures are logged at debug level and otherwise
	 * ignored, leaving the field changed for this page instance.
	 */
	private void storeAdminActionsVisible() {
		if (this.getUser().isAdmin()) {
			try {
				ProfileSettings.storeSetting("adminActionsVisible", this.adminActionsVisible);
			} catch (final Exception _ex) {
				if (logger.isDebugEnabled()) {
					logger.debug("Failure storing admin action visibility", _ex);
				}
			}
		}
	}
}

/*
 * Builds the workspace administration form on top of the generic editable document page, whose
 * model holds a WorkspaceConfig. The dialog content panel binds each form field to that config,
 * either by component id through the page's compound model or through small inner Model classes
 * that read and write the config on every request. Role checkboxes get their data from
 * RoleAdapter, which merges the roles stored in the config with the directory's available roles.
 * On submit the page reads the three role checkbox lists and the notification list back out of the
 * components built by the panel, writes them into the config, and then hands over to the parent's
 * submit. Several sections depend on the selected workspace template: they decide their visibility
 * in onConfigure, and the template selector re-renders them by Ajax after a change.
 */
package dlab.memyak.workspace.administration;

import dlab.api.content.location.IContentId;
import dlab.api.content.location.IContentPath;
import dlab.api.content.location.IWorkspaceName;
import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.api.list.ISelectableListItem;
import dlab.api.memyak.content.IGenericContent;
import dlab.api.memyak.document.IDocumentTemplate;
import dlab.api.memyak.workspace.IMailNotificationConfig;
import dlab.api.memyak.workspace.IWorkspaceTemplate;
import dlab.api.user.IRoles;
import dlab.directory.Roles;
import dlab.memyak.content.location.WorkspaceName;
import dlab.memyak.document.DocumentEditablePage;
import dlab.memyak.document.actions.EditableDocumentCancelActionLink;
import dlab.memyak.document.actions.EditableDocumentSubmitActionLink;
import dlab.memyak.document.data.DocumentCompoundPropertyModel;
import dlab.memyak.document.history.HistoryInfoPanel;
import dlab.memyak.document.location.WorkspaceNameModel;
import dlab.memyak.mail.MailNotificationConfig;
import dlab.memyak.status.CustomStatusConfigValidator;
import dlab.memyak.url.LinkBrowser;
import dlab.memyak.url.LinkBrowserContentViewPanel;
import dlab.memyak.versioning.VersioningChoice;
import dlab.memyak.versioning.VersioningChoices;
import dlab.memyak.workspace.creation.SelectWorkspaceTemplatePanel;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.array.ArrayUtils;
import dlab.util.comparing.GenericComparator;
import dlab.util.resources.PropertyResource;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.web.behaviors.AccessKey;
import dlab.web.behaviors.AutoCompletePersonBehavior;
import dlab.web.behaviors.ExpandingTextAreaBehavior;
import dlab.web.behaviors.Hint;
import dlab.web.expander.AjaxExpandableLabel;
import dlab.web.expander.AjaxExpanderActionLink;
import dlab.web.expander.Expandable;
import dlab.web.expander.ExpandableScope;
import dlab.web.label.SmartLabel;
import dlab.web.list.TextListItem;
import dlab.web.list.checkbox.CheckBoxList;
import dlab.web.person.AutoCompletePersonSelect2Multi;
import dlab.web.session.DatenlaborSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.ChoiceRenderer;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.validation.validator.RangeValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workspace configuration page.
 */
public class WorkspaceEditableAdminPage extends DocumentEditablePage<WorkspaceConfig> {
  /**
   * Dialog content component.
   */
  public class DialogContentPanel extends Panel {
    /**
     * Adapter between workspace list of roles and checkbox list items.
     */
    private class RoleAdapter implements Serializable {
      private static final long serialVersionUID = 1L;
      /**
       * main level role property name (in workspace configuration entry)
       */
      private String propertyName;
      /**
       * check box selectable roles
       */
      private ArrayList<TextListItem> roles;

      /**
       * One adapter exists per role level. The property name is a property path on the page model
       * that must yield a String array. A null name is rejected here, so getRoles never has to
       * check for it.
       */
      public RoleAdapter(String propertyName) {
        if (propertyName == null) {
          throw new IllegalArgumentException("property name must not be null");
        }
        this.propertyName = propertyName;
      }

      @SuppressWarnings("unused")
      public ArrayList<TextListItem> getRoles() {
        // The list is built lazily and rebuilt whenever it is null or empty. If no roles are
        // stored and none are available, the build is therefore repeated on every call. Once the
        // list holds items, it is the single object that the checkbox list and setUidRoles both
        // change.
        if ((roles == null) || ((roles != null) && (roles.isEmpty())))  {
          // Only the plain access level offers the anonymous role as a choice. The edit and admin
          // levels leave it out.
          boolean _includeAnonymous = propertyName.equals("workspaceAccessRoles");
          // Reads the currently stored role array straight from the page model through the
          // property path given to the constructor.
          roles = initializeCheckBoxData((String[]) new PropertyModel(
              WorkspaceEditableAdminPage.this.getModel(), propertyName).getObject(), _includeAnonymous);
        }
        return roles;
      }

      /**
       * @return uid roles
       */
      @SuppressWarnings("unused")
      public String getUidRoles() {
        // This property yields no value, so nothing is preloaded into the person selector. Entries
        // typed there reach the roles list only through setUidRoles.
        return null;
      }

      // fill check box representation of the directory roles
      private ArrayList<TextListItem> initializeCheckBoxData(String[] selectedRoles, boolean includeAnonymousRole) {
        // Stored roles come first and are all marked selected. Each available role that is not
        // already stored follows, unselected. Example: stored [A] and available [A, B] gives [A
        // checked, B unchecked].
        ArrayList<TextListItem> _checkBoxData = new ArrayList<>();
        Roles _selectedRoles = new Roles(selectedRoles);
        IRoles _availableRoles = getDirectoryService().getAvailableRoles();
        // The anonymous role is only removed from the offered choices. If it is already stored, it
        // still appears checked, because stored roles are added in the loop below regardless of
        // availability.
        if (!includeAnonymousRole && _availableRoles != null) {
          _availableRoles.remove("ANONYMOUS_ROLE");
        }
        for (String _role : _selectedRoles) {
          TextListItem _wrapper = new TextListItem(_role);
          _wrapper.setSelected(true);
          _checkBoxData.add(_wrapper);
        }
        // When the directory reports no available roles, the result holds only the stored roles.
        if (_availableRoles != null) {
          for (String _role : _availableRoles) {
            if (!_selectedRoles.contains(_role)) {
              TextListItem _wrapper = new TextListItem(_role);
              _wrapper.setSelected(false);
              _checkBoxData.add(_wrapper);
            }
          }
          return _checkBoxData;
        }
        return _checkBoxData;
      }

      public void setRoles(ArrayList<TextListItem> roles) {
        this.roles = roles;
      }

      @SuppressWarnings("unused")
      public void setUidRoles(String uidRoles) {
        // Splits on commas only. Spaces are not trimmed, so "a, b" yields "a" and " b".
        // StringTokenizer already drops empty tokens between consecutive commas.
        StringTokenizer _st = new StringTokenizer(uidRoles, ",");
        while (_st.hasMoreTokens()) {
          String _role = _st.nextToken();
          if (StringUtils.isNotEmpty(_role)) {
            TextListItem _item = new TextListItem();
            _item.setName(_role);
            _item.setSelected(true);
            // The duplicate check relies on TextListItem equality through List.contains. Calling
            // getRoles first also triggers the lazy build, so person entries are appended after
            // the stored and directory roles.
            if (!getRoles().contains(_item)) {
              // New items are added already selected. The page's submit keeps selected items, so
              // these person entries are saved together with the checked roles.
              getRoles().add(_item);
            }
          }
        }
      }
    }

    /**
     * Builds the choices fresh on each call from the locales of the currently selected template,
     * so a template change alters the list on the next render.
     */
    private class LocaleChoices extends Model<ArrayList<TextListItem>> {
      private static final long serialVersionUID = 1L;

      @Override
      public ArrayList<TextListItem> getObject() {
        Locale _browserLocale = getLocale();
        ArrayList<TextListItem> _result = new ArrayList<>();
        for (Locale _locale : getWorkspaceTemplate().getTemplateLocales()) {
          TextListItem _wrapper = new TextListItem();
          // The label is the locale's display name in the component locale, and the name is
          // Locale.toString. Example: en_US gets name "en_US" and label "English (United States)"
          // for an English component locale.
          _wrapper.setLabel(_locale.getDisplayName(_browserLocale));
          _wrapper.setName(_locale.toString());
          _result.add(_wrapper);
        }
        // Sorted by label in the component locale, so the list order follows what the user reads,
        // not the locale codes.
        Collections.sort(_result, new GenericComparator("label", _browserLocale));
        return _result;
      }
    }

    private class LocaleSelectorModel extends Model<TextListItem> {
      private static final long serialVersionUID = 1L;

      @Override
      public TextListItem getObject() {
        // Reading this model also writes to the config. If no workspace locale is set yet, one is
        // chosen and stored before the wrapper is built.
        TextListItem _wrapper = new TextListItem();
        if (getModelObject().getWorkspaceLocale() == null) {
          // default is browser locale
          Set<Locale> _templateLocales = getWorkspaceTemplate().getTemplateLocales();
          Locale _selectedLocale = null;
          Locale _browserLocale = DatenlaborSession.get().getLocale();
          // Takes the first template locale whose language matches the session locale's language.
          // Example: session de_CH with template locales {en, de_DE} selects de_DE, because both
          // languages are "de".
          for (Locale _l : _templateLocales) {
            if (_l.getLanguage().equals(_browserLocale.getLanguage())) {
              _selectedLocale = _l;
              break;
            }
          }
          if (_selectedLocale == null) {
            // With no language match, the first locale in the set's iteration order is used. The
            // template must offer at least one locale, since next() throws on an empty set.
            _selectedLocale = _templateLocales.iterator().next();
          }
          getModelObject().setWorkspaceLocaleCode(_selectedLocale.toString());
        }
        // The label uses the component locale, while the match above used the session locale.
        _wrapper.setLabel(getModelObject().getWorkspaceLocale().getDisplayName(getLocale()));
        _wrapper.setName(getModelObject().getWorkspaceLocale().toString());
        return _wrapper;
      }

      @Override
      public void setObject(TextListItem object) {
        // Stores the locale code taken from the choice name, which ChoiceRenderer submits as the
        // option value.
        getModelObject().setWorkspaceLocaleCode(object.getName());
      }
    }

    /**
     * Gets the selectable mail notification configuration, cached per template.
     */
    private class MailNotificationModel extends Model<ArrayList<ISelectableListItem<String>>> {
      private static final long serialVersionUID = 1L;

      @Override
      public ArrayList<ISelectableListItem<String>> getObject() {
        // The selectable list is cloned once from the config's notification object in the
        // component locale and kept in the panel field. Checkbox edits then change this cached
        // clone, which the page's submit writes back. The cache is null while the config has no
        // notification object. It is cleared when the template changes, so the next read clones
        // again.
        if (notificationConfig == null) {
          IMailNotificationConfig _config = getModelObject().getMailNotificationObject();
          if (_config != null) {
            notificationConfig = _config.cloneSelectableNotificationConfig(getLocale());
          }
        }
        return notificationConfig;
      }
    }

    /**
     * Gets and sets the mail notification schedule as a configuration string.
     */
    private class NotificationScheduleModel extends Model<String> {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject() {
        // Converts the stored minute values to text with the session time zone and locale.
        // setObject parses with the same two values, so the text and the stored minutes convert
        // back and forth on the same basis.
        return MailNotificationConfig.getSchedule(getModelObject().getMailNotificationObject().getNotificationScheduleMinutes(), DatenlaborSession.get()
            .getTimeZone(), DatenlaborSession.get().getLocale());
      }

      @Override
      public void setObject(String object) {
        getModelObject().getMailNotificationObject().setNotificationScheduleMinutes(MailNotificationConfig.getSchedule(object, DatenlaborSession.get().getTimeZone(),
            DatenlaborSession.get().getLocale()));
      }
    }

    private class PriorityControlModel extends Model<String> {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject() {
        // With no priority control the field shows empty and setObject drops the entered text.
        if (getModelObject().getPriorityControl() != null) {
          return getModelObject().getPriorityControl().getPriorityValuesString();
        }
        return null;
      }

      @Override
      public void setObject(String object) {
        if (getModelObject().getPriorityControl() != null) {
          getModelObject().getPriorityControl().setPriorityValues(object);
        }
      }
    }

    private class PriorityConfigExplanationModel extends Model<String> {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject() {
        return getModelObject().getPriorityControl().getPriorityConfigurationExplanation(getLocale());
      }
    }
    private class CustomStatusModel extends Model<String> {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject() {
        return getModelObject().getCustomStatusConfig();
      }

      @Override
      public void setObject(String object) {
        getModelObject().setCustomStatusConfig(object);
      }
    }
    /**
     * Collects the short keys of this workspace's document templates that support custom status,
     * skipping empty keys and keeping the template order. The list is recomputed on every call and
     * decides both the visibility and the description text of the custom status section.
     */
    private List< String > getCustomStatusIds() {
        List<IDocumentTemplate<?>> templates = getWorkspaceConfig().getWorkspaceTemplate().getDocumentTemplates(getWorkspaceName());
        List<String> ids = new ArrayList<>();
        for (IDocumentTemplate< ? > t : templates) {
            String id = t.getShortKey();
            if (t.isSupportCustomStatus() && StringUtils.isNotEmpty(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private class CustomStatusConfigExplanationModel extends Model<String> {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject() {
        // The first argument is the whole id list rendered as a string, and the second is the
        // first id, used as an example. This model renders only inside the custom status wrapper,
        // which is visible only when the list is non-empty.
        return PropertyResource.getFormattedString(DialogContentPanel.class, getLocale(), "customStatusControlDescription", new Object[] {
            StringUtils.toString(getCustomStatusIds()), getCustomStatusIds().get(0) });
      }
    }

    private class DocumentPresetsModel extends Model<String> {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject() {
        return getModelObject().getDocumentPresets();
      }

      @Override
      public void setObject(String object) {
        getModelObject().setDocumentPresets(object);
      }
    }
    private class DocumentPresetsExplanationModel extends Model<String> {
      private static final long serialVersionUID = 1L;

      /**
       * Uses the same custom status ids as its arguments. The presets wrapper, unlike the custom
       * status wrapper, stays visible without such ids, so the example id is then left empty.
       */
      @Override
      public String getObject() {
        return PropertyResource.getFormattedString(DialogContentPanel.class, getLocale(), "documentPresetsDescription", new Object[] {
            StringUtils.toString(getCustomStatusIds()), getCustomStatusIds().isEmpty() ? "" : getCustomStatusIds().get(0) });
      }
    }


    private class ResponsibleScheduleModel extends Model<Integer> {
      private static final long serialVersionUID = 1L;

      @Override
      public Integer getObject() {
        // The value is in minutes. The field bound to this model accepts 1 to 1440, which is at
        // most one day.
        return getModelObject().getMailNotificationObject().getResponsibleScheduleMinutes();
      }

      @Override
      public void setObject(Integer object) {
        getModelObject().getMailNotificationObject().setResponsibleScheduleMinutes(object);
      }
    }

    /**
     * Gets and sets the chosen workspace template.
     */
    private class SelectedWorkspaceTemplateModel extends Model<TextListItem> {
      private static final long serialVersionUID = 1L;

      @Override
      public TextListItem getObject() {
        // Three cases. A known template gives label and name. An unknown stored name gives the
        // name alone with an error logged on each read. No template name at all gives an empty
        // wrapper.
        TextListItem _wrapper = new TextListItem();
        IWorkspaceTemplate _workspaceDefinition = getWorkspaceTemplate();
        if (_workspaceDefinition != null) {
          _wrapper.setLabel(_workspaceDefinition.getWorkspaceTemplateLabel(null, getLocale()));
          _wrapper.setName(_workspaceDefinition.getWorkspaceTemplateName());
        } else if (getModelObject().getWorkspaceTemplateName() != null) {
          _wrapper.setName(getModelObject().getWorkspaceTemplateName());
          logger.error(new StringBuilder("Workspace template with ").append(TextMessage.message("name", getModelObject().getWorkspaceTemplateName()))
              .append(" does not exist.").toString());
        }
        return _wrapper;
      }

      @Override
      public void setObject(TextListItem object) {
        // Acts only when the choice actually changes or is cleared. Choosing the same template
        // again leaves the cached notification list untouched.
        if ((object == null) || (!object.getName().equals(getModelObject().getWorkspaceTemplateName()))) {
          getModelObject().setWorkspaceTemplateName(object == null ? null : object.getName());
          // The next MailNotificationModel read builds the list from the new template's
          // notification config.
          notificationConfig = null; // reset notification definitions when the template changes
        }
      }
    }

    private class StatusConfigExplanationModel extends Model<String> {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject() {
        return getModelObject().getStatusControl().getStatusConfigurationExplanation(getLocale());
      }
    }

    private class StatusControlModel extends Model<String> {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject() {
        // As with priority control, a missing status control shows an empty field and ignores
        // edits.
        if (getModelObject().getStatusControl() != null) {
          return getModelObject().getStatusControl().getStatusValuesString();
        }
        return null;
      }

      @Override
      public void setObject(String object) {
        if (getModelObject().getStatusControl() != null) {
          getModelObject().getStatusControl().setStatusValues(object);
        }
      }
    }

    private class VersioningExplanationModel extends Model<String> {
      private static final long serialVersionUID = 1L;

      @Override
      public String getObject() {
        // The explanation follows the config's current versioning action, so it changes as soon as
        // the selector updates it.
        return VersioningChoices.getExplanation(getModelObject().getVersioningAction());
      }
    }

    private class VersioningSelectorModel extends Model<TextListItem> {
      private static final long serialVersionUID = 1L;

      @Override
      public TextListItem getObject() {
        TextListItem _wrapper = new TextListItem();
        // The enum name of the versioning action serves as both the label and the value. setObject
        // stores that same name as the versioning config string.
        _wrapper.setName(getVersioningAction().name());
        _wrapper.setLabel(getVersioningAction().name());
        return _wrapper;
      }

      @Override
      public void setObject(TextListItem object) {
        getModelObject().setVersioningConfig(object.getName());
      }
    }

    private static final long serialVersionUID = 1L;

    private WebMarkupContainer mailNotificationWrapper;
    private DropDownChoice<TextListItem> localeSelector;
    private WebMarkupContainer versioningChoice;
    private VersioningChoice versioningSelector;
    private AjaxExpandableLabel versioningExplanation;
    /**
     * One person selector per role level. Each writes into the same RoleAdapter as the checkbox
     * list of its level.
     */
    private AutoCompletePersonSelect2Multi uidWorkspaceAccessRoles;
    private AutoCompletePersonSelect2Multi uidWorkspaceEditAccessRoles;
    private AutoCompletePersonSelect2Multi uidWorkspaceAdminAccessRoles;

    /**
     * Each compound model wraps its own RoleAdapter keyed by a config property name. Its roles and
     * uidRoles properties are bound to the checkbox list and the person selector of that level.
     */
    private CompoundPropertyModel<RoleAdapter> workspaceAccessRolesModel;
    private CompoundPropertyModel<RoleAdapter> workspaceEditAccessRolesModel;
    private CompoundPropertyModel<RoleAdapter> workspaceAdminAccessRolesModel;

    private ArrayList<ISelectableListItem<String>> notificationConfig; // cache notification configuration for the selected template
    private TextField<Integer> responsibleSchedule;
    private TextArea<String> notificationSchedule;
    private WebMarkupContainer statusControlWrapper;
    private WebMarkupContainer customStatusControlWrapper;
    private WebMarkupContainer documentPresetsWrapper;
    private WebMarkupContainer priorityControlWrapper;

    public DialogContentPanel(String id) {
      super(id);
      // The whole component tree is built here. This also assigns the page-level checkbox fields
      // that onSubmit later reads.
      init();
    }

    /**
     * @return time format string
     */
    public String getTimeFormat() {
      // The panel itself is passed as the model of the schedule description resource string, so
      // properties such as this one are available for substitution in that message.
      return MailNotificationConfig.getTimeFormat(DatenlaborSession.get().getTimeZone(), DatenlaborSession.get().getLocale());
    }

    private IWorkspaceTemplate getWorkspaceTemplate() {
      // Looks the template up by name on every call, so it always reflects the currently chosen
      // name. It may return null for an unknown name, which callers here check in some places.
      return getWorkspaceService().getWorkspaceTemplate(getModelObject().getWorkspaceTemplateName());
    }

    private void init() {
      // No model is given, so the field binds by its id to the matching property of the page's
      // compound model. The same applies to "abstract" and "hidden" below.
      TextField<String> _workspaceId = new TextField<>("workspaceIdentifier");
      _workspaceId.add(new Hint(new StringResourceModel("workspaceIdentifierHint", this, null)));
      _workspaceId.add(new AccessKey(getNavigationConfig().getAccessKeyTop()));
      add(_workspaceId);
      add(new SmartLabel("workspaceIdentifierLabel", new StringResourceModel("workspaceIdentifierLabel", this, null), _workspaceId));

      TextArea<String> _workspaceDescription = new TextArea<>("abstract");
      _workspaceDescription.add(new ExpandingTextAreaBehavior());
      _workspaceDescription.add(new Hint(new StringResourceModel("workspaceDescriptionHint", this, null)));
      add(_workspaceDescription);
      add(new SmartLabel("workspaceDescriptionLabel", new StringResourceModel("workspaceDescriptionLabel", this, null), _workspaceDescription));

      CheckBox _hidden = new CheckBox("hidden");
      add(_hidden);
      _hidden.add(new Hint(new StringResourceModel("workspaceHiddenHint", this, null)));
      add(new SmartLabel("workspaceHiddenLabel", new StringResourceModel("workspaceHiddenLabel", this, null), _hidden));

      // Needs an explicit property model because the component id differs from the config property
      // name.
      TextField<String> _startup = new TextField<>("startUpDocId", new PropertyModel(getModel(), "startUpDocumentIdentifier"));
      _startup.add(new Hint(new StringResourceModel("startUpDocIdHint", this, null)));
      add(_startup);
      // The link browser gets the workspace name from the page model, which is cast to
      // IDirectAccessInfo for that purpose.
      _startup.add(new LinkBrowser(new WorkspaceNameModel((IDirectAccessInfo) getModel())) {
        private static final long serialVersionUID = 1L;

        @Override
        public Component createContent(String id) {
          final LinkBrowser linkBrowser = this;
          LinkBrowserContentViewPanel _content = new LinkBrowserContentViewPanel(getSubDialog().getContentId()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void onSelect(IGenericContent content, AjaxRequestTarget target) {
              linkBrowser.getSubDialog().close(target);
              String _id = linkBrowser.getComponentId();
              target.appendJavaScript(new StringBuilder("$('#").append(_id).append("').val('").append(content.getIdentifier()).append("');$('#").append(_id)
                  .append("').focus();").toString());
            }
          };
          // The content view lists content from the workspace of this page.
          _content.setWorkspaceName(WorkspaceEditableAdminPage.this.getWorkspaceName());
          return _content;
        }
      });
      add(new SmartLabel("startUpDocIdLabel", new StringResourceModel("startUpDocIdLabel", this, null), _startup));

      // Both the checkbox list and the person selector of a level share one adapter. Persons
      // entered in the selector therefore land in the very list the checkbox list holds, and
      // onSubmit picks them up from the checkbox list's model.
      workspaceAccessRolesModel = new CompoundPropertyModel<RoleAdapter>(new RoleAdapter("workspaceAccessRoles"));
      workspaceAccessRoles = new CheckBoxList("workspaceAccessRoles", new PropertyModel(workspaceAccessRolesModel, "roles"));
      workspaceAccessRoles.add(new Hint(new StringResourceModel("workspaceAccessRolesHint", this, null)));
      add(workspaceAccessRoles);
      add(new SmartLabel("workspaceAccessRolesLabel", new StringResourceModel("workspaceAccessRolesLabel", this, null), workspaceAccessRoles));
      uidWorkspaceAccessRoles = new AutoCompletePersonSelect2Multi("uidWorkspaceAccessRoles", new PropertyModel(workspaceAccessRolesModel, "uidRoles"));
      uidWorkspaceAccessRoles.add(new Hint(new StringResourceModel("uidWorkspaceAccessRolesHint", this, null)));
      add(uidWorkspaceAccessRoles);

      workspaceEditAccessRolesModel = new CompoundPropertyModel<RoleAdapter>(new RoleAdapter("workspaceEditAccessRoles"));
      workspaceEditAccessRoles = new CheckBoxList("workspaceEditAccessRoles", new PropertyModel(workspaceEditAccessRolesModel, "roles"));
      workspaceEditAccessRoles.add(new Hint(new StringResourceModel("workspaceEditAccessRolesHint", this, null)));
      add(workspaceEditAccessRoles);
      add(new SmartLabel("workspaceEditAccessRolesLabel", new StringResourceModel("workspaceEditAccessRolesLabel", this, null), workspaceEditAccessRoles));
      uidWorkspaceEditAccessRoles = new AutoCompletePersonSelect2Multi("uidWorkspaceEditAccessRoles", new PropertyModel(workspaceEditAccessRolesModel, "uidRoles"));
      uidWorkspaceEditAccessRoles.add(new Hint(new StringResourceModel("uidWorkspaceEditAccessRolesHint", this, null)));
      add(uidWorkspaceEditAccessRoles);

      workspaceAdminAccessRolesModel = new CompoundPropertyModel<RoleAdapter>(new RoleAdapter("workspaceAdminAccessRoles"));
      workspaceAdminAccessRoles = new CheckBoxList("workspaceAdminAccessRoles", new PropertyModel(workspaceAdminAccessRolesModel, "roles"));
      workspaceAdminAccessRoles.add(new Hint(new StringResourceModel("workspaceAdminAccessRolesHint", this, null)));
      add(workspaceAdminAccessRoles);
      add(new SmartLabel("workspaceAdminAccessRolesLabel", new StringResourceModel("workspaceAdminAccessRolesLabel", this, null), workspaceAdminAccessRoles));
      uidWorkspaceAdminAccessRoles = new AutoCompletePersonSelect2Multi("uidWorkspaceAdminAccessRoles", new PropertyModel(workspaceAdminAccessRolesModel,
          "uidRoles"));
      uidWorkspaceAdminAccessRoles.add(new Hint(new StringResourceModel("uidWorkspaceAdminAccessRolesHint", this, null)));
      add(uidWorkspaceAdminAccessRoles);

      // The page is the model of this resource string, so the message can substitute page
      // properties.
      add(new Label("userRoles", new StringResourceModel("userRoles", this, new Model(WorkspaceEditableAdminPage.this))));

      // mail notification checkbox config
      mailNotificationWrapper = new WebMarkupContainer("mailNotificationWrapper") {
        private static final long serialVersionUID = 1L;

        @Override
        protected void onConfigure() {
          // Visibility is decided on every configure from the current template. The wrapper
          // appears only when the template defines a mail notification class.
          IWorkspaceTemplate _workspaceDefinition = getWorkspaceTemplate();
          if ((_workspaceDefinition != null) && (_workspaceDefinition.getMailNotificationClass() != null)) {
            // show only if a mail notification definition is available for the selected template
            mailNotificationWrapper.setVisibilityAllowed(true);
          } else {
            // hide to decrease visible options
            mailNotificationWrapper.setVisibilityAllowed(false);
          }
          super.onConfigure();
        }
      };
      add(mailNotificationWrapper);

      // The list shows the cached notification items. The outer field is read by onSubmit to store
      // the selection.
      mailNotification = new CheckBoxList("mailNotification", new MailNotificationModel());
      SmartLabel _mailNotificationLabel = new SmartLabel("mailNotificationLabel", new StringResourceModel("mailNotificationLabel", this, null), mailNotification);
      mailNotificationWrapper.add(mailNotification);
      mailNotificationWrapper.add(_mailNotificationLabel);
      // used in "onUpdate"
      mailNotificationWrapper.setOutputMarkupPlaceholderTag(true);

      // mail notification schedule config
      mailNotificationWrapper.add(responsibleSchedule = new TextField("mailResponsibleSchedule", new ResponsibleScheduleModel()));
      responsibleSchedule.setType(Integer.class);
      // Limits the responsible schedule to 1 to 1440 minutes, that is up to 24 hours. Values
      // outside the range fail validation before the model is updated.
      responsibleSchedule.add(new RangeValidator<>(1, 1440));
      mailNotificationWrapper.add(new AjaxExpandableLabel("mailResponsibleScheduleDescription",
          new StringResourceModel("mailResponsibleScheduleDescription", this, null), true));
      mailNotificationWrapper.add(new SmartLabel("mailResponsibleScheduleLabel", new StringResourceModel("mailResponsibleScheduleLabel", this, null),
          responsibleSchedule));
      mailNotificationWrapper.add(new Label("mailResponsibleScheduleUnit", new StringResourceModel("mailResponsibleScheduleUnit", this, null)));

      mailNotificationWrapper.add(notificationSchedule = new TextArea("mailNotificationSchedule", new NotificationScheduleModel()));
      notificationSchedule.add(new ExpandingTextAreaBehavior());
      mailNotificationWrapper.add(new AjaxExpandableLabel("mailNotificationScheduleDescription",
          new StringResourceModel("mailNotificationScheduleDescription", this, new Model(this)), true));
      mailNotificationWrapper.add(new SmartLabel("mailNotificationScheduleLabel", new StringResourceModel("mailNotificationScheduleLabel", this, null),
          notificationSchedule));

      // content locale config
      localeSelector = new DropDownChoice<>("localeSelector", new LocaleSelectorModel(), new LocaleChoices(), new ChoiceRenderer<>("label", "name"));
      add(localeSelector);
      // used in "onUpdate"
      localeSelector.setOutputMarkupPlaceholderTag(true);
      add(new SmartLabel("localeSelectorLabel", new StringResourceModel("localeSelectorLabel", this, null), localeSelector));
      add(new MultiLineLabel("localeSelectorDescription", new StringResourceModel("localeSelectorDescription", this, null)));

      // versioning config
      versioningChoice = new WebMarkupContainer("versioningChoice") {
        private static final long serialVersionUID = 1L;

        @Override
        protected void onConfigure() {
          // Visibility follows whether the config's workspace template allows versioning. It is
          // re-evaluated on every configure, so a template change can show or hide this section.
          setVisibilityAllowed(getModelObject().getWorkspaceTemplate().isVersioningAllowed());
          super.onConfigure();
        }
      };
      // used in "onUpdate"
      versioningChoice.setOutputMarkupPlaceholderTag(true);
      add(versioningChoice);
      versioningSelector = new VersioningChoice("versioningSelector", new VersioningSelectorModel()) {
        private static final long serialVersionUID = 1L;

        @Override
        protected void onUpdate(AjaxRequestTarget target) {
          // Re-renders the explanation so it matches the newly chosen versioning action. This
          // needs the explanation's markup id, which is switched on below.
          target.add(versioningExplanation);
          super.onUpdate(target);
        }
      };
      versioningSelector.setIndicateProgress(false);
      versioningChoice.add(versioningSelector);
      versioningChoice.add(new SmartLabel("versioningLabel", new StringResourceModel("versioningLabel", this, null), versioningSelector));
      versioningChoice.add(versioningExplanation = new AjaxExpandableLabel("versioningExplanation", new VersioningExplanationModel(), true));
      // refreshed by the versioning selector
      versioningExplanation.setOutputMarkupId(true);

      // status control config
      statusControlWrapper = new WebMarkupContainer("statusControlWrapper") {
        private static final long serialVersionUID = 1L;

        @Override
        protected void onConfigure() {
          // The status section is shown only when the status control allows status configuration.
          setVisibilityAllowed(getModelObject().getStatusControl().isAllowedToConfigureStatus());
          super.onConfigure();
        }
      };
      TextArea<String> _statusControl = new TextArea<>("statusControl", new StatusControlModel());
      _statusControl.add(new ExpandingTextAreaBehavior());
      statusControlWrapper.add(_statusControl);
      statusControlWrapper.add(new SmartLabel("statusControlLabel", new StringResourceModel("statusControlLabel", this, null), _statusControl));
      statusControlWrapper.add(new AjaxExpandableLabel("statusControlDescription", new StatusConfigExplanationModel(), true));
      // used in "onUpdate"
      statusControlWrapper.setOutputMarkupPlaceholderTag(true);
      add(statusControlWrapper);
      // CustomStatus control config
      customStatusControlWrapper = new WebMarkupContainer("customStatusControlWrapper") {
        private static final long serialVersionUID = 1L;

        @Override
        protected void onConfigure() {
          // Hidden when no document template of the workspace supports custom status. As a result,
          // the explanation, which uses the first id as its example, renders only when such an id
          // exists.
          setVisibilityAllowed(!getCustomStatusIds().isEmpty());
          super.onConfigure();
        }
      };
      TextArea<String> _customStatusControl = new TextArea<>("customStatusControl", new CustomStatusModel());
      _customStatusControl.add(new ExpandingTextAreaBehavior());
      // Entered custom status text goes through this validator before it reaches the config.
      _customStatusControl.add(new CustomStatusConfigValidator());
      customStatusControlWrapper.add(_customStatusControl);
      customStatusControlWrapper.add(new SmartLabel("customStatusControlLabel", new StringResourceModel("customStatusControlLabel", this, null), _customStatusControl));
      customStatusControlWrapper.add(new AjaxExpandableLabel("customStatusControlDescription", new CustomStatusConfigExplanationModel(), true));
      customStatusControlWrapper.setOutputMarkupPlaceholderTag(true);
      add(customStatusControlWrapper);
      // priority control config
      priorityControlWrapper = new WebMarkupContainer("priorityControlWrapper") {
        private static final long serialVersionUID = 1L;

        @Override
        protected void onConfigure() {
          // The priority section is shown only when the priority control allows priority
          // configuration.
          setVisibilityAllowed(getModelObject().getPriorityControl().isAllowedToConfigurePriority());
          super.onConfigure();
        }
      };
      TextArea<String> _priorityControl = new TextArea<>("priorityControl", new PriorityControlModel());
      _priorityControl.add(new ExpandingTextAreaBehavior());
      priorityControlWrapper.add(_priorityControl);
      priorityControlWrapper.add(new SmartLabel("priorityControlLabel", new StringResourceModel("priorityControlLabel", this, null), _priorityControl));
      priorityControlWrapper.add(new AjaxExpandableLabel("priorityControlDescription", new PriorityConfigExplanationModel(), true));
      // used in "onUpdate"
      priorityControlWrapper.setOutputMarkupPlaceholderTag(true);
      add(priorityControlWrapper);
      // documentPresets config
      documentPresetsWrapper = new WebMarkupContainer("documentPresetsWrapper") ;
      TextArea<String> documentPresets = new TextArea<>("documentPresets", new DocumentPresetsModel());
      documentPresets.add(new ExpandingTextAreaBehavior());
      documentPresets.add(new DocumentPresetsValidator());
      documentPresetsWrapper.add(documentPresets);
      documentPresetsWrapper.add(new SmartLabel("documentPresetsLabel", new StringResourceModel("documentPresetsLabel", this, null), documentPresets));
      documentPresetsWrapper.add(new AjaxExpandableLabel("documentPresetsDescription", new DocumentPresetsExplanationModel(), true));
      documentPresetsWrapper.setOutputMarkupPlaceholderTag(true);
      add(documentPresetsWrapper);
      // template selector
      add(new SelectWorkspaceTemplatePanel("selectWorkspaceTemplate", new SelectedWorkspaceTemplateModel()) {
        private static final long serialVersionUID = 1L;

        @Override
        public void onUpdate(AjaxRequestTarget target) {
          // After a template change, these sections are re-rendered because their visibility or
          // choices depend on the template. The placeholder tags set on them let hidden sections
          // be replaced in place.
          target.add(statusControlWrapper);
          target.add(priorityControlWrapper);
          target.add(mailNotificationWrapper);
          target.add(localeSelector);
          target.add(versioningChoice);
          super.onUpdate(target);
        }
      });

      // The change history is placed in an expandable scope and shown or hidden by the expander
      // link.
      WebMarkupContainer editorInfoWrapper = new WebMarkupContainer("editorInfoWrapper");
      editorInfoWrapper.add(new ExpandableScope());
      add(editorInfoWrapper);
      editorInfoWrapper.add(new AjaxExpanderActionLink("editorInfoExpander"));
      HistoryInfoPanel history = new HistoryInfoPanel("editorInfo", getModel(), true);
      history.add(new Expandable());
      editorInfoWrapper.add(history);
    }
  }

  /**
   * Used to report a stored workspace template name that no longer resolves to a template.
   */
  private static final Logger logger = LoggerFactory.getLogger(WorkspaceEditableAdminPage.class);

  private static final long serialVersionUID = 1L;

  /**
   * These fields are assigned when the dialog content panel is built. onSubmit reads their model
   * objects, so the panel must exist before a submit.
   */
  private CheckBoxList workspaceAccessRoles;
  private CheckBoxList workspaceEditAccessRoles;
  private CheckBoxList workspaceAdminAccessRoles;

  /**
   * Holds the notification checkbox list, whose model object is the cached selectable list written
   * back on submit.
   */
  private CheckBoxList mailNotification;

  public WorkspaceEditableAdminPage(IWorkspaceName workspaceName, IContentId contentId, IContentPath contentPath) {
    super(workspaceName, contentId, contentPath);
    // Each constructor runs the parent constructor first and then init, which replaces the
    // inherited dialog actions and sets the titles.
    init();
  }

  public WorkspaceEditableAdminPage(PageParameters parameters) {
    super(parameters);
    init();
  }

  public WorkspaceEditableAdminPage(WorkspaceName workspaceToAdministerName) {
    // Loads the config of the named workspace and wraps it in a compound model, so dialog fields
    // without their own model bind by property name.
    super(new DocumentCompoundPropertyModel(new WorkspaceConfigModel(workspaceToAdministerName.getWorkspaceName()).getObject()));
    init();
  }

  /**
   * @see dlab.memyak.document.DocumentEditablePage#createDialogContent(java.lang.String)
   */
  @Override
  public Panel createDialogContent(String id) {
    // Builds a new content panel on each call. That panel also fills the page-level checkbox
    // fields.
    return new DialogContentPanel(id);
  }

  /*
   * extract selected roles from checkbox check box list
   */
  private String[] extractSelectedRoles(List<TextListItem> checkBoxData) {
    // Keeps the names of selected items, sorts them locale-aware and returns an array. Example: [B
    // checked, A checked, C unchecked] gives ["A", "B"]. An empty list gives an empty array.
    List<String> _selectedRoles = new ArrayList<>();
    for (TextListItem _wrapper : checkBoxData) {
      if (_wrapper.isSelected()) {
        _selectedRoles.add(_wrapper.getName());
      }
    }
    Collections.sort(_selectedRoles, new GenericComparator(getLocale()));
    return ArrayUtils.toArray(String.class, _selectedRoles);
  }

  @Override
  public Class<WorkspaceConfig> getContentClass() {
    return WorkspaceConfig.class;
  }

  @Override
  public Class<? extends IDocumentTemplate<WorkspaceConfig>> getDocumentTemplateClass() {
    return WorkspaceAdminDocumentTemplate.class;
  }

  /**
   * @return name of the workspace to administer
   */
  public String getWorkspaceToAdministerName() {
    return getModelObject().getWorkspaceToAdministrateName();
  }

  private void init() {
    // Clears the inherited actions so that only submit and cancel, added in that order, appear in
    // the dialog.
    getDialogActions().clear();
    getDialogContentActions().clear();

    addDialogAction(new EditableDocumentSubmitActionLink());
    addDialogAction(new EditableDocumentCancelActionLink());

    // Both titles use the page as their model, so their messages can substitute page properties.
    setDialogTitle(new StringResourceModel("workspaceAdminDialogTitle", this, new Model(this)));
    setPageTitle(new StringResourceModel("workspaceAdminPageTitle", this, new Model(this)));
    setDialogTitleVisible(true);
  }

  /**
   * @see dlab.memyak.document.DocumentEditablePage#onSubmit()
   */
  @Override
  public void onSubmit() {
    // With no model object, nothing is written and only the parent's submit runs.
    WorkspaceConfig _modelObject = getModelObject();
    if (_modelObject != null) {
      // Admin roles are extracted first so the current user's person string and ADMIN_ROLE can be
      // merged in. addIfNotThere adds only the entries that are missing.
      String[] _adminRoles = extractSelectedRoles((List) workspaceAdminAccessRoles.getDefaultModelObject());
      // the current user and the admin role always keep admin access
      _adminRoles = ArrayUtils.addIfNotThere(
          _adminRoles,
          new String[] { AutoCompletePersonBehavior.getPersonString(DatenlaborSession.get().getUser()), "ADMIN_ROLE" });

      // Each level's checkbox list now holds the checked roles plus any persons added through the
      // selector, and all of them are written as sorted arrays.
      _modelObject.setWorkspaceAccessRoles(extractSelectedRoles((List) workspaceAccessRoles.getDefaultModelObject()));
      _modelObject.setWorkspaceAdminAccessRoles(_adminRoles);
      _modelObject.setWorkspaceEditAccessRoles(extractSelectedRoles((List) workspaceEditAccessRoles.getDefaultModelObject()));

      if (_modelObject.getMailNotificationObject() != null) {
        // Stores the cached selectable list that the notification checkbox list edited. This runs
        // only when the config has a notification object.
        _modelObject.getMailNotificationObject().setSelectableNotificationConfig((ArrayList) mailNotification.getDefaultModelObject());
      }
    }
    // Runs after the config has been updated, so the parent's submit handling sees the new values.
    super.onSubmit();
  }
}

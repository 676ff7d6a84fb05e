package dlab.memyak.label;

import dlab.api.memyak.workspace.AccessibilityClass;
import dlab.api.memyak.workspace.IWorkspaceConfig;
import dlab.util.resources.PropertyResource;

import java.util.Locale;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.string.Strings;

/**
 * Label of indicating a workspace's accessibility via a given workspace configuration.
 */
public class WorkspaceAccessibilityIndicator extends Label {

    /**
     * Name of Resource key for open access label.
     */
    private static final String WORKSPACE_OPEN_ACCESS_KEY = "open";
    /**
     * Name of Resource key for authenticated access label.
     */
    private static final String WORKSPACE_AUTHENTICATED_ACCESS_KEY = "authenticated";
    /**
     * Name of Resource key for restricted access label.
     */
    private static final String WORKSPACE_RESTRICTED_ACCESS_KEY = "restricted";
    /**
     * Name of Resource key for open access explanation.
     */
    private static final String WORKSPACE_OPEN_EXPLANATION_ACCESS_KEY = "openExplanation";
    /**
     * Name of Resource key for authenticated access explanation.
     */
    private static final String WORKSPACE_AUTHENTICATED_EXPLANATION_ACCESS_KEY =
            "authenticatedExplanation";
    /**
     * Name of Resource key for restricted access explanation.
     */
    private static final String WORKSPACE_RESTRICTED_EXPLANATION_ACCESS_KEY =
            "restrictedExplanation";

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Workspace config.
     */
    private IModel<? extends IWorkspaceConfig> workspaceConfig;

    /**
     * Label model.
     */
    private class LabelModel extends Model<String> {

        /**
         * Serial version.
         */
        private static final long serialVersionUID = 1L;

        /**
         * @see Model#getObject()
         */
        @Override
        public String getObject() {
            // Markup is built by hand and written unescaped (see the constructor), so the
            // explanation and indicator text go straight into HTML and a title attribute, except
            // the restricted explanation, which carries configured roles and is escaped.
            StringBuilder _label = new StringBuilder();
            AccessibilityClass _accessClass = getAccessibilityClass();
            // A null or unknown accessibility class appends nothing, so the label renders as an
            // empty string.
            if (AccessibilityClass.OPEN.equals(_accessClass)) {
                _label.append(" <span class=\"openAccessIndicator\" title=\"");
                _label.append(getExplanation(workspaceConfig.getObject(), getLocale()));
                _label.append("\">");
                _label.append(getIndicator(workspaceConfig.getObject(), getLocale()));
                _label.append("</span>");
            } else if (AccessibilityClass.AUTHENTICATED.equals(_accessClass)) {
                // The CSS class differs between the three branches, and the restricted one escapes
                // its explanation; the explanation and indicator both come from the static helpers
                // below.
                _label
                        .append(" <span class=\"authenticatedAccessIndicator\"  title=\"");
                _label.append(getExplanation(workspaceConfig.getObject(), getLocale()));
                _label.append("\">");
                _label.append(getIndicator(workspaceConfig.getObject(), getLocale()));
                _label.append("</span>");
            } else if (AccessibilityClass.RESTRICTED.equals(_accessClass)) {
                _label
                        .append(" <span class=\"restrictedAccessIndicator\"    title=\"");
                _label.append(Strings.escapeMarkup(
                        getExplanation(workspaceConfig.getObject(), getLocale())));
                _label.append("\">");
                _label.append(getIndicator(workspaceConfig.getObject(), getLocale()));
                _label.append("</span>");
            }
            return _label.toString();
        }
    }

    /**
     * Get explanation for the currently given workspace config.
     * @param workspaceConfig workspace config to look from.
     * @param locale locale to look from.
     * @return explanation.
     */
    public static String getExplanation(final IWorkspaceConfig workspaceConfig, final Locale locale) {
        // A null config or null class returns null; any class other than AUTHENTICATED or
        // RESTRICTED falls through to the open explanation.
        AccessibilityClass _accessClass = workspaceConfig != null
        ? workspaceConfig.getAccessibilityClass() : null;
        if (_accessClass != null) {
            if (_accessClass.equals(AccessibilityClass.AUTHENTICATED)) {
                return PropertyResource.getString(WorkspaceAccessibilityIndicator.class, locale,
                        WORKSPACE_AUTHENTICATED_EXPLANATION_ACCESS_KEY);
            } else if (_accessClass.equals(AccessibilityClass.RESTRICTED)) {
                // The restricted explanation is a formatted string; the display roles string fills
                // its first placeholder.
                return PropertyResource.getFormattedString(WorkspaceAccessibilityIndicator.class,
                        locale, WORKSPACE_RESTRICTED_EXPLANATION_ACCESS_KEY,
                        new Object[]{workspaceConfig.getWorkspaceAllAccessDisplayRoles()});
            } else {
                return PropertyResource.getString(WorkspaceAccessibilityIndicator.class, locale,
                        WORKSPACE_OPEN_EXPLANATION_ACCESS_KEY);
            }
        } else {
            return null;
        }
    }

    /**
     * Get indicator for the currently given workspace config.
     * @param workspaceConfig workspace config to look from.
     * @param locale locale to look from.
     * @return indicator.
     */
    public static String getIndicator(final IWorkspaceConfig workspaceConfig, final Locale locale) {
        // Same fallback rules as getExplanation: null without a class, the open key for any class
        // not named here.
        AccessibilityClass _accessClass = workspaceConfig != null
        ? workspaceConfig.getAccessibilityClass() : null;
        if (_accessClass != null) {
            if (_accessClass.equals(AccessibilityClass.AUTHENTICATED)) {
                return PropertyResource.getString(WorkspaceAccessibilityIndicator.class, locale,
                        WORKSPACE_AUTHENTICATED_ACCESS_KEY);
            } else if (_accessClass.equals(AccessibilityClass.RESTRICTED)) {
                return PropertyResource.getString(WorkspaceAccessibilityIndicator.class, locale,
                        WORKSPACE_RESTRICTED_ACCESS_KEY);
            } else {
                return PropertyResource.getString(WorkspaceAccessibilityIndicator.class, locale,
                        WORKSPACE_OPEN_ACCESS_KEY);
            }
        } else {
            return null;
        }
    }

    /**
     * Constructor.
     * @param id wicket id.
     * @param workspaceConfig Workspace configuration to use.
     */
    public WorkspaceAccessibilityIndicator(final String id,
            final IModel<? extends IWorkspaceConfig> workspaceConfig) {
        super(id);
        // The model reads workspaceConfig on each render, so changes to the config show without
        // replacing the label.
        setDefaultModel(new LabelModel());
        // Escaping is off because LabelModel returns HTML spans; without this the tags would
        // appear as text.
        setEscapeModelStrings(false);
        this.workspaceConfig = workspaceConfig;
    }

    /**
     * Get access class for the workspace config.
     * @return access class for the workspace config
     */
    public AccessibilityClass getAccessibilityClass() {
        // Both the model and its object may be null; either case means no class and so an empty
        // label.
        if (workspaceConfig != null && workspaceConfig.getObject() != null) {
            return workspaceConfig.getObject().getAccessibilityClass();
        }
        return null;
    }

    /**
     * Get access display roles string for the workspace config.
     * @return access display roles string for the workspace config
     */
    public String getWorkspaceAccessDisplayRoles() {
        if (workspaceConfig != null && workspaceConfig.getObject() != null) {
            return workspaceConfig.getObject().getWorkspaceAllAccessDisplayRoles();
        }
        return null;
    }

}

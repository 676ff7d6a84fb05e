/*
 * Offers auto-completion for responsibility names: a person auto-completion behavior also suggests
 * entries from the tagging structure below a search path taken from the current input. Structure
 * lists are loaded through the application's content manager for the session user and the page's
 * workspace, and cached per content path inside the behavior. Matching is done in lower case with
 * the workspace locale. That locale comes from the workspace config and falls back to the
 * component locale. The page holding this component must implement IContentLocator, or any lookup
 * of the workspace name throws.
 */
package dlab.memyak.task;

import dlab.api.content.location.IContentLocator;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IStructureListRequest;
import dlab.api.content.tagging.ITagging;
import dlab.content.manager.StructureListRequest;
import dlab.memyak.tagging.AutoCompleteTagging;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.cache.TinyCache;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AutoCompletePersonBehavior;
import dlab.web.session.DatenlaborSession;
import dlab.web.tagging.TaggingTextArea;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoCompleteResponsibilityTextArea extends TaggingTextArea {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(AutoCompleteResponsibilityTextArea.class);
    
    /**
     * Created on the first locale lookup and then reused, so it stays bound to the workspace name
     * read at that moment.
     */
    private WorkspaceConfigModel config;
    
    
    public AutoCompleteResponsibilityTextArea(final String id, final IModel<ITagging> taggingModel) {
        super(id, taggingModel);
        
        // Person auto completion; searchAdditionalNames() adds the entries
        // of the tagging structure below the search path
        add(new AutoCompletePersonBehavior() {
            
            private static final long serialVersionUID = 1L;
            // Keyed by the search path, so further keystrokes under the same path reuse the list
            // instead of calling loadTaggingList again.
            private TinyCache<String, Collection<String>> structureCache = new TinyCache<String, Collection<String>>(120);

            @SuppressWarnings("unchecked")
            public Iterator<String> searchAdditionalNames(String input, final Collection<String> currentNames) {
                IStructureListRequest request = new StructureListRequest();
                Collection<String> structure = null;
                Collection<String> result = new HashSet<String>();
                String searchPath = AutoCompleteTagging.extractSearchPath(input, getTagging(), getWorkspaceLocale());
                String searchString = trimSearchString(input);
                String leadingString = extractLeadingString(input);

                request.setContentPath(searchPath);
                request.setUser(DatenlaborSession.get().getUser());
                request.setWorkspaceName(getWorkspaceName());
                try {
                    // A cache miss loads the list and stores it under the same path; on a hit the
                    // content manager is not asked at all.
                    structure = structureCache.get(request.getContentPath());
                    if (structure == null) {
                        getContentManager().loadTaggingList(request);
                        structure = request.getStructure();
                        structureCache.put(request.getContentPath(), structure);
                    }
                }
                catch (Exception e) {
                    // A load failure is logged only at debug level; structure stays null and no
                    // structure entries are suggested.
                    if (logger.isDebugEnabled()) {
                        logger.debug("Failure when loading structure list for team auto completion", e);
                    }
                }
                if (structure != null) {
                    // compare in lower case, using the workspace locale
                    for (String entry : structure) {
                        String lowerCaseEntry = entry.toLowerCase(getWorkspaceLocale());
                        // The leading space limits matches to the start of a later word, so "ll"
                        // does not match inside "anna müller".
                        String spaceSearch = new StringBuilder(" ").append(searchString).toString();

                        if (StringUtils.isEmpty(searchString) || 
                            lowerCaseEntry.indexOf(searchString) == 0 ||
                            lowerCaseEntry.indexOf(spaceSearch)  >= 0) {
                            result.add(leadingString + entry);
                        }
                    }
                }
                // Removes suggestions equal to names already entered; the comparison uses the full
                // string including leadingString.
                result.removeAll(currentNames);
                return result.iterator();
            }
            
            protected IContentManager<?, ?> getContentManager() {
                return DatenlaborApplication.get().getContentManager();
            }

            /**
             * Removes the last character of the extracted search string and
             * converts it to lower case.
             * @param input full input
             * @return lower case search string
             */
            protected String trimSearchString(String input) {
                // For example, a search of "abc" becomes "ab" before lower-casing; an empty search
                // is returned as it came.
                String search = extractSearchString(input);
                
                if (StringUtils.isNotEmpty(search)) {
                    return search
                        .substring(0, search.length() - 1)
                        .toLowerCase(getWorkspaceLocale());
                }
                return search;
            }
        });
    }
    
    /**
     * If the workspace has no config object, the component's own locale from getLocale() is used
     * instead.
     */
    protected Locale getWorkspaceLocale() {
        if (config == null) {
            config = new WorkspaceConfigModel(getWorkspaceName());
        }
        if (config.getObject() != null) {
            return config.getObject().getWorkspaceLocale();
        }
        return getLocale();
    }
    
    protected String getWorkspaceName() {
        // Every workspace lookup, including the one behind the locale and the content request,
        // depends on this page check.
        if (!(getPage() instanceof IContentLocator)) {
            throw new UnsupportedOperationException("The page that contains the component does not implement " + IContentLocator.class.getSimpleName());
        }
        return ((IContentLocator) getPage()).getWorkspaceName();
    }
}

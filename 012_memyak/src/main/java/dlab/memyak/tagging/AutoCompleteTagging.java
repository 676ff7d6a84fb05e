/*
 * Suggests existing tags while the user types in a tagging field or text area. search splits the
 * typed text into three parts. The first is the content path to list: the tagging prefix plus the
 * current comma-separated entry up to its last '/'. The second is the lowercased fragment being
 * typed, and the third is the text already typed, which is put back in front of each suggestion.
 * Tag lists are loaded per path through the content manager and kept in a cache that onConfigure
 * empties. The workspace locale drives lowercasing and path normalization.
 */
package dlab.memyak.tagging;

import dlab.api.content.location.IContentLocator;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IStructureListRequest;
import dlab.api.content.tagging.ITagging;
import dlab.content.manager.StructureListRequest;
import dlab.memyak.content.location.ContentPath;
import dlab.memyak.workspace.service.WorkspaceConfig;
import dlab.memyak.workspace.service.WorkspaceConfigModel;
import dlab.util.cache.TinyCache;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.AutoCompleteTextBehavior;
import dlab.web.session.DatenlaborSession;
import dlab.web.tagging.TaggingField;
import dlab.web.tagging.TaggingTextArea;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.apache.wicket.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The auto completion behavior for tagging text field. This behavior is able to show the user which tags are available based on
 * an entered search string.
 */
public class AutoCompleteTagging extends AutoCompleteTextBehavior {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(AutoCompleteTagging.class);

    /**
     * Created on the first getWorkspaceLocale call from the page's workspace name and reused after
     * that.
     */
    private WorkspaceConfigModel config;

    /**
     * Keyed by the normalized search path; filled by search on a miss and emptied in onConfigure.
     */
    private TinyCache<String, Collection<String>> structureCache = new TinyCache<String, Collection<String>>(120);

    /**
     * Returns everything up to and including the later of the last '/' and the last ','. For "a,
     * b/c" the '/' at index 4 beats the ',' at 1, giving "a, b/". Input with neither separator, or
     * empty input, gives "".
     */
    protected String extractLeadingString(String input) {
        String _retVal = "";

        if (StringUtils.isNotEmpty(input)) {
            int _hierPos = input.lastIndexOf('/');
            int _delPos = input.lastIndexOf(",");

            int _pos = Math.max(_hierPos, _delPos);

            if (_pos >= 0) {
                _retVal = input.substring(0, _pos + 1);
            }
        }

        return _retVal;
    }

    /**
     * Starts from the tagging prefix and appends the normalized text after the last comma. If the
     * trimmed input does not end in '/', the part after the last '/' is the word still being
     * typed, so it is cut off and the folder that contains it remains. tagging must not be null.
     */
    public static String extractSearchPath(String input, ITagging tagging, Locale locale) {
        String _path = "";

        String _prefix = tagging.getTaggingPrefix();
        if (StringUtils.isNotEmpty(_prefix)) {
            _path = _prefix;
        }

        if (StringUtils.isNotEmpty(input)) {
            int _delPos = input.lastIndexOf(",");

            // Checked on the whole trimmed input, so a trailing '/' means the user wants the
            // children of that folder.
            boolean cutLastElement = !StringUtils.trimWhiteSpace(input).endsWith("/");
            String _searchPath = null;

            if (_delPos >= 0) {
                _searchPath = input.substring(_delPos + 1);
                _searchPath = ContentPath.normalizeContentPath(_searchPath, locale);
            } else {
                _searchPath = ContentPath.normalizeContentPath(input, locale);
            }

            _path += _searchPath;

            if (cutLastElement) {
                _delPos = _path.lastIndexOf('/');
                _path = _path.substring(0, _delPos);
            }
        }

        // Normalized again because prefix and segment were joined as plain strings.
        return ContentPath.normalizeContentPath(_path, locale);
    }

    /**
     * Returns the fragment after the later of the last '/' and ',', trimmed and lowercased with
     * the workspace locale; with no separator, the whole trimmed input. For "a, b/Ca " this gives
     * "ca".
     */
    protected String extractSearchString(String input) {
        String _retVal = "";

        if (StringUtils.isNotEmpty(input)) {
            int _hierPos = input.lastIndexOf('/');
            int _delPos = input.lastIndexOf(",");

            int _pos = Math.max(_hierPos, _delPos);

            if (_pos < 0) {
                _retVal = StringUtils.trimWhiteSpace(input).toLowerCase(getWorkspaceLocale());
            } else {
                String _search = StringUtils.trimWhiteSpace(input.substring(_pos + 1));

                if (_search != null) {
                    _search = _search.toLowerCase(getWorkspaceLocale());

                    _retVal = _search;
                }
            }
        }

        return _retVal;
    }

    protected IContentManager<?, ?> getContentManager() {
        return DatenlaborApplication.get().getContentManager();
    }

    /**
     * Yields null only for other component types, which onBind already refuses.
     */
    protected ITagging getTagging() {
        if (getComponent() instanceof TaggingField) {
            return ((TaggingField) getComponent()).getTagging();
        } else if (getComponent() instanceof TaggingTextArea) {
            return ((TaggingTextArea) getComponent()).getTagging();
        }

        return null;
    }

    /**
     * Works only once the component sits on a page implementing IContentLocator; otherwise every
     * search call fails here.
     */
    protected String getWorkspaceName() {
        if (!(getComponent().getPage() instanceof IContentLocator)) {
            throw new UnsupportedOperationException("The page that contains the component does not implement "
                    + IContentLocator.class.getSimpleName());
        }

        return ((IContentLocator) getComponent().getPage()).getWorkspaceName();
    }

    /**
     * Uses the workspace locale when the workspace config is available, and the component's own
     * locale otherwise.
     */
    protected Locale getWorkspaceLocale() {
        if (config == null) {
            config = new WorkspaceConfigModel(getWorkspaceName());
        }

        if (config.getObject() != null) {
            return config.getObject().getWorkspaceLocale();
        }

        return getComponent().getLocale();
    }


    /**
     * Guarding the component type here lets getTagging rely on one of the two tagging components
     * being present.
     */
    @Override
    protected void onBind() {
        if (!(getComponent() instanceof TaggingField) && !(getComponent() instanceof TaggingTextArea)) {
            throw new IllegalArgumentException("The " + AutoCompleteTagging.class.getSimpleName()
                    + " can only be bound to " + TaggingField.class.getSimpleName() + " or "
                    + TaggingTextArea.class.getSimpleName());
        }

        super.onBind();
    }

    /**
     * Emptying the cache on each configure cycle makes tags created since the last cycle show up.
     */
    @Override
    public void onConfigure(Component component) {
        this.structureCache.clear();
        super.onConfigure(component);
    }


    /**
     * Path, fragment and leading text all come from the same input. Results keep the order of the
     * loaded list, and duplicates are dropped by the LinkedHashSet.
     */
    protected Iterator<String> search(String input) {
        IStructureListRequest _request = new StructureListRequest();

        Collection<String> _structure = null;
        Collection<String> _result = new LinkedHashSet<String>();

        String _searchPath = extractSearchPath(input, getTagging(), getWorkspaceLocale());
        String _searchString = extractSearchString(input);

        String _leadingString = extractLeadingString(input);

        // The path set here is also read back as the cache key, so lookup and store use the same
        // string.
        _request.setContentPath(_searchPath);
        _request.setUser(DatenlaborSession.get().getUser());
        _request.setWorkspaceName(getWorkspaceName());

        try {

            // *** Structure lists are cached per content path

            _structure = structureCache.get(_request.getContentPath());


            // On a miss the list is loaded into the request and cached under its path.
            if (_structure == null) {
                getContentManager().loadTaggingList(_request);
                _structure = _request.getStructure();
                structureCache.put(_request.getContentPath(), _structure);
            }

        } catch (Exception _t) {
            // Load failures are only logged at debug level; search then returns an empty iterator.
            if (logger.isDebugEnabled()) {
                logger.debug("Failure when loading structure list for tagging auto completion", _t);
            }
        }

        if (_structure != null) {
            for (String _s : _structure) {
                String _lCaseEntry = _s.toLowerCase(getWorkspaceLocale());
                String _spaceSearch = " " + _searchString;

                // An entry matches if it starts with the fragment or has a word starting with it
                // after a space. "sh" matches "Shoes" and "Running shoes" but not "Washer". An
                // empty fragment matches every entry, because indexOf("") is 0.
                if (_lCaseEntry.indexOf(_searchString) == 0 || _lCaseEntry.indexOf(_spaceSearch) >= 0) {
                    _result.add(_leadingString + _s);
                }
            }
        }

        return _result.iterator();
    }

}

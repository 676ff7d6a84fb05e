/*
 * Holds the list-request parameters inherited from ListRequest plus a list of structure elements.
 * That list is set through setStructure and read through getStructure. toString reports the
 * inherited parameters together with the structure, for logging a request.
 */
package dlab.content.manager;

import dlab.api.content.service.IStructureListRequest;
import dlab.util.text.TextMessageMap;

import java.util.List;

/**
 * <p>List request with a structure list.
 */
public class StructureListRequest extends ListRequest implements IStructureListRequest {

    private static final long serialVersionUID = 1L;

    /**
     * The {@link #structure} is the list of structure elements.
     */
    private List<String> structure;

    /**
     * @return {@link #structure}
     */
    public List<String> getStructure() {
        return this.structure;
    }

    /**
     * @param structureList {@link #structure}
     */
    public void setStructure(List<String> structureList) {
        // The given list is stored by reference, so later changes the caller makes to it show
        // through getStructure and toString.
        this.structure = structureList;
    }

    /**
     * @return String with the request parameters.
     */
    @Override
    public String toString() {
        // Each key is added in this order with whatever its getter returns, so an unset field
        // passes null, an unset search limit -1 and an unset select limit 0.
        TextMessageMap _log = new TextMessageMap();
        _log.add("workspaceName", getWorkspaceName());
        _log.add("contentId", getContentId());
        _log.add("contentPath", getContentPath());
        _log.add("structure", getStructure());
        _log.add("contentScope", getContentScope());
        _log.add("searchQuery", getSearchQuery());
        _log.add("searchQueryLimit", getSearchQueryLimit());
        _log.add("selectQuery", getSelectQuery());
        _log.add("selectQueryScope", getSelectQueryScope());
        _log.add("selectQueryLimit", getSelectQueryLimit());
        _log.add("softRemovalContent", isSoftRemovalContent());
        _log.add("utilityScope", isUtilityScope());
        _log.add("user", getUser());
        _log.add("userLocale", getUserLocale());
        _log.add("userTimeZone", getUserTimeZone());
        return _log.toString();
    }

}

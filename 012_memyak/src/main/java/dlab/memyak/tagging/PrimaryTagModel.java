/*
 * Model that yields a tagging holding the parent folder of a content item's path. If a second tag
 * model is given, the folder is added to the tagging that model returns.
 */
package dlab.memyak.tagging;

import dlab.api.content.ocm.IVersionContent;
import dlab.api.content.tagging.ITagging;
import dlab.content.tagging.Tagging;
import dlab.util.text.StringUtils;

import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class PrimaryTagModel extends Model<ITagging> {

    private static final long serialVersionUID = 1L;

    private IModel<IVersionContent> locationModel;

    private IModel<ITagging> tagModel;

    public PrimaryTagModel(IModel<IVersionContent> location) {
        this.locationModel = location;
    }

    public PrimaryTagModel(IModel<IVersionContent> location, IModel<ITagging> tags) {
        this.locationModel = location;
        this.tagModel = tags;
    }

    public PrimaryTagModel(IVersionContent location) {
        this.locationModel = new Model<IVersionContent>(location);
    }

    /**
     * For a non-version item with path "/a/b/doc", the last '/' is at index 4, so "/a/b" is added.
     * For "/doc" the index is 0, so nothing is added. Versions, null items and empty paths add
     * nothing.
     */
    @Override
    public ITagging getObject() {
        ITagging _tags = null;

        if (tagModel != null) {
            _tags = tagModel.getObject();
        }

        if (locationModel != null) {
            IVersionContent _location = locationModel.getObject();

            if (_location != null) {
                if (!_location.isVersion()) {
                    String _path = _location.getContentPath();

                    if (StringUtils.isNotEmpty(_path)) {
                        int _pos = _path.lastIndexOf("/");

                        if (_pos > 0) {
                            // The folder goes into the tagging object obtained from tagModel, on
                            // each call of getObject.
                            if (_tags != null) {
                                _tags.add(_path.substring(0, _pos));
                            } else {
                                // This tagging's locale-taking prefix and postfix methods return
                                // null.
                                _tags = new Tagging(_path.substring(0, _pos)) {

                                    private static final long serialVersionUID = 1L;

                                    public String getTaggingPostfix(Locale locale) {
                                        return null;
                                    }

                                    public String getTaggingPrefix(Locale locale) {
                                        return null;
                                    }

                                };
                            }
                        }
                    }
                }
            }
        }

        // Never returns null: with no tagging at all, an empty Tagging is returned.
        return _tags != null ? _tags : new Tagging();
    }
}

package dlab.web.text;

import dlab.api.content.ocm.IDirectAccessInfo;
import dlab.util.text.StringUtils;
import dlab.web.application.DatenlaborApplication;
import dlab.web.behaviors.HeaderOnDomReadyJavaScriptContribution;
import dlab.web.link.fancybox.Fancybox;
import dlab.web.link.fancybox.FancyboxGroup;
import dlab.web.maps.GoogleMap;
import dlab.web.text.formatters.AddressFormatter;
import dlab.web.text.formatters.AudioFormatter;
import dlab.web.text.formatters.BoxFormatter;
import dlab.web.text.formatters.ButtonFormatter;
import dlab.web.text.formatters.CodeBoxFormatter;
import dlab.web.text.formatters.CodeLineFormatter;
import dlab.web.text.formatters.ExternalLinkFormatter;
import dlab.web.text.formatters.FileFormatter;
import dlab.web.text.formatters.FontFormatter;
import dlab.web.text.formatters.HeadingFormatter;
import dlab.web.text.formatters.HeadingTocFormatter;
import dlab.web.text.formatters.HeadsUpFormatter;
import dlab.web.text.formatters.IFormatterExplanation;
import dlab.web.text.formatters.IFrameFormatter;
import dlab.web.text.formatters.ITextFormatter;
import dlab.web.text.formatters.ImageFormatter;
import dlab.web.text.formatters.InternalLinkFormatter;
import dlab.web.text.formatters.KbdFormatter;
import dlab.web.text.formatters.LineFormatter;
import dlab.web.text.formatters.ListFormatter;
import dlab.web.text.formatters.MarkerFormatter;
import dlab.web.text.formatters.MksConfig;
import dlab.web.text.formatters.MksFormatter;
import dlab.web.text.formatters.ObjectFormatter;
import dlab.web.text.formatters.ReferenceFormatter;
import dlab.web.text.formatters.SidebarFormatter;
import dlab.web.text.formatters.SimpleIFrameFormatter;
import dlab.web.text.formatters.SizeFormatter;
import dlab.web.text.formatters.StrikeFormatter;
import dlab.web.text.formatters.TableFormatter;
import dlab.web.text.formatters.TextFormatterList;
import dlab.web.text.formatters.TextStyleFormatter;
import dlab.web.text.formatters.ToDoFormatter;
import dlab.web.text.formatters.VideoFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.Session;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.MarkupStream;
import org.apache.wicket.markup.html.basic.MultiLineLabel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.string.Strings;

/**
 * Component displaying formatted rich text.
 */
public class FormattedText extends MultiLineLabel {

    private static final long serialVersionUID = 1L;

    /**
     * Returns a sorted list with all default explanations.
     *
     * @param page           optional page (used for certain redirects)
     * @param contentLocator location of content (used to resolve images, resources...)
     * @param group          fancybox group (used for images, video)
     * @param locale         language for explanations
     * @return explanations
     */
    public static List<IFormatterExplanation> defaultExplanations(final Page page, final IDirectAccessInfo contentLocator, FancyboxGroup group, Locale locale) {
        List<IFormatterExplanation> _explanations = new ArrayList<IFormatterExplanation>();
        // Formatters are built without page and with editMode false; with a null contentLocator
        // the image, file, audio, video and link formatters are left out, so their explanations
        // are missing.
        List<ITextFormatter> _formatters = formatters(page, contentLocator, group, false);
        for (ITextFormatter _formatter : _formatters) {
            List<IFormatterExplanation> _formatterExplanations = _formatter.getExplanations(locale);
            if (_formatterExplanations != null && !_formatterExplanations.isEmpty()) {
                _explanations.addAll(_formatterExplanations);
            }
        }
        // Sorting relies on IFormatterExplanation being Comparable.
        Collections.sort(_explanations);
        return _explanations;
    }

    /**
     * Returns a list with all available formatters.
     *
     * @param page           optional page (used for certain redirects)
     * @param contentLocator location of content (used to resolve images, resources...)
     * @param group          fancybox group (used for images, video)
     * @param editMode
     * @return list of formatters
     */
    public static List<ITextFormatter> formatters(final Page page, final IDirectAccessInfo contentLocator, final FancyboxGroup group, boolean editMode) {
        // Formatters run in the order they are added, each on the previous one's output, so moving
        // an entry can change the final markup.
        final List<ITextFormatter> _textFormatters = new TextFormatterList();

        if (contentLocator != null) {
            ImageFormatter _imgFormatter = new ImageFormatter(group);
            // A locator that is itself a Page takes precedence over the page argument for
            // redirects.
            if (contentLocator instanceof Page) {
                _imgFormatter.setPage((Page) contentLocator);
            } else {
                _imgFormatter.setPage(page);
            }
            _imgFormatter.setWorkspaceName(contentLocator.getWorkspaceName());
            _imgFormatter.setContentId(contentLocator.getContentId());
            _imgFormatter.setContentPath(contentLocator.getContentPath());
            _textFormatters.add(_imgFormatter);

            FileFormatter _resourceFormatter = new FileFormatter();
            if (contentLocator instanceof Page) {
                _resourceFormatter.setPage((Page) contentLocator);
            }
            _resourceFormatter.setWorkspaceName(contentLocator.getWorkspaceName());
            _resourceFormatter.setContentId(contentLocator.getContentId());
            _resourceFormatter.setContentPath(contentLocator.getContentPath());
            _textFormatters.add(_resourceFormatter);

            AudioFormatter _audioFormatter = new AudioFormatter();
            if (contentLocator instanceof Page) {
                _audioFormatter.setPage((Page) contentLocator);
            }
            _audioFormatter.setWorkspaceName(contentLocator.getWorkspaceName());
            _audioFormatter.setContentId(contentLocator.getContentId());
            _audioFormatter.setContentPath(contentLocator.getContentPath());
            _textFormatters.add(_audioFormatter);

            VideoFormatter _videoFormatter = new VideoFormatter();
            if (contentLocator instanceof Page) {
                _videoFormatter.setPage((Page) contentLocator);
            }
            _videoFormatter.setWorkspaceName(contentLocator.getWorkspaceName());
            _videoFormatter.setContentId(contentLocator.getContentId());
            _videoFormatter.setContentPath(contentLocator.getContentPath());
            _textFormatters.add(_videoFormatter);

            Class<? extends Page> _docClass = DatenlaborApplication.get().getDocClass();
            Class<? extends Page> _viewClass = DatenlaborApplication.get().getViewClass();
            // Internal links need both target page classes; if either is unset the formatter is
            // skipped and such tags stay as they are.
            if (_docClass != null && _viewClass != null) {
                InternalLinkFormatter _formatter = new InternalLinkFormatter(page, editMode);
                _formatter.setWorkspaceName(contentLocator.getWorkspaceName());
                _formatter.setContentId(contentLocator.getContentId());
                _formatter.setContentPath(contentLocator.getContentPath());
                _formatter.setViewClass(_viewClass);
                _formatter.setDocClass(_docClass);
                _textFormatters.add(_formatter);
            }

            if (contentLocator instanceof Page) {
                _textFormatters.add(new ExternalLinkFormatter((Page) contentLocator, editMode));
            } else {
                _textFormatters.add(new ExternalLinkFormatter(page, editMode));
            }
        }

        _textFormatters.add(new ObjectFormatter());
        _textFormatters.add(new IFrameFormatter());
        _textFormatters.add(new SimpleIFrameFormatter());

        _textFormatters.add(new TableFormatter());
        _textFormatters.add(new ListFormatter());
        _textFormatters.add(new HeadingFormatter());
        _textFormatters.add(new HeadingTocFormatter());
        _textFormatters.add(new TextStyleFormatter());
        _textFormatters.add(new StrikeFormatter());
        _textFormatters.add(new ButtonFormatter());
        _textFormatters.add(new MarkerFormatter());
        _textFormatters.add(new FontFormatter());
        _textFormatters.add(new SizeFormatter());
        _textFormatters.add(new LineFormatter());
        _textFormatters.add(new HeadsUpFormatter());
        _textFormatters.add(new ToDoFormatter());
        _textFormatters.add(new BoxFormatter());
        _textFormatters.add(new SidebarFormatter());
        _textFormatters.add(new KbdFormatter());
        _textFormatters.add(new CodeLineFormatter());
        _textFormatters.add(new CodeBoxFormatter());

        _textFormatters.add(new MksFormatter(DatenlaborApplication.get().getBean(MksConfig.class)));
        _textFormatters.add(new ReferenceFormatter());

        // The address formatter is only added when maps are allowed, matching the map scripts
        // loaded in addHeaderContributions.
        if (isAllowMaps()) {
            _textFormatters.add(new AddressFormatter());
        }

        return _textFormatters;
    }

    /**
     * Performs formatting for the given text according to the provided config.
     *
     * @param text           text to format
     * @param contentLocator location of content
     * @param group
     * @return formatted text or <code>null</code> (if input was <code>null</code> or empty)
     */
    public static StringBuilder format(CharSequence text, final IDirectAccessInfo contentLocator, final FancyboxGroup group) {
        CharSequence _formattedText = text;
        // Uses the session locale because this static variant has no component to take a locale
        // from.
        final Locale locale = Session.get().getLocale();
        // A new formatter list is built on each call and has no page, so formatters needing one
        // get null.
        List<ITextFormatter> _textFormatters = formatters(null, contentLocator, group, false);
        if (_textFormatters != null && _formattedText != null) {
            for (ITextFormatter _formatter : _textFormatters) {
                _formattedText = _formatter.format(_formattedText, locale);
            }
        }
        // Empty output is turned into null rather than an empty builder.
        if (_formattedText != null && _formattedText.length() > 0) {
            return new StringBuilder(Strings.toMultilineMarkup(_formattedText));
        }
        return null;
    }

    /**
     * Loads <strong>all</strong> necessary header contributions (fancybox, maps if allowed).
     *
     * @param component
     *            (JS links will be relative to location of component)
     */
    public static void addHeaderContributions(final Component component) {
        Fancybox.addHeaderContributions(component);
        if (isAllowMaps()) {
            GoogleMap.addHeaderContributions(component);
        }
    }

    /**
     * Returns if maps are allowed.
     *
     * @return if allowed
     */
    public static boolean isAllowMaps() {
        return DatenlaborApplication.get().getApplicationConfig().isAllowMaps();
    }

    private boolean allowFormatting = true;

    private IModel<? extends IDirectAccessInfo> contentLocation;

    private boolean editMode;

    private CharSequence formattedText;

    private FancyboxGroup group;

    private List<ITextFormatter> textFormatters;

    /**
     * Constructor.
     *
     * @param id component id
     * @param editMode
     */
    public FormattedText(final String id, boolean editMode) {
        this(id, editMode, null);
    }

    /**
     * Constructor.
     *
     * @param id component id
     * @param editMode
     * @param contentLocation optional content location (used for retrieving images, resources etc..)
     */
    public FormattedText(final String id, boolean editMode, final IDirectAccessInfo contentLocation) {
        // Unlike the model and text constructors, this one does not register the fancybox script.
        super(id);
        this.editMode = editMode;
        setContentLocation(contentLocation);
        FormattedText.addHeaderContributions(this);
    }

    /**
     * Constructor.
     *
     * @param id    component id
     * @param model text model
     * @param editMode
     */
    public FormattedText(final String id, final IModel<String> model, boolean editMode) {
        this(id, model, editMode, null);
    }

    /**
     * Constructor.
     *
     * @param id              component id
     * @param model           text model
     * @param editMode
     * @param contentLocation optional content location (used for retrieving images, resources etc..)
     */
    public FormattedText(final String id, final IModel<String> model, boolean editMode, final IModel<? extends IDirectAccessInfo> contentLocation) {
        super(id, model);
        this.editMode = editMode;
        setContentLocation(contentLocation);
        FormattedText.addHeaderContributions(this);
        addFancyboxJs();
    }

    /**
     * Constructor.
     *
     * @param id   component id
     * @param text initial text
     * @param editMode
     */
    public FormattedText(final String id, final String text, boolean editMode) {
        this(id, text, editMode, null);
    }

    /**
     * Constructor.
     *
     * @param id              component id
     * @param text            initial text
     * @param editMode
     * @param contentLocation optional content location (used for retrieving images, resources etc..)
     */
    public FormattedText(final String id, final String text, boolean editMode, final IDirectAccessInfo contentLocation) {
        super(id, text);
        this.editMode = editMode;
        setContentLocation(contentLocation);
        FormattedText.addHeaderContributions(this);
        addFancyboxJs();
    }

    private void addFancyboxJs() {
        add(new HeaderOnDomReadyJavaScriptContribution(new Model<String>() {
            private static final long serialVersionUID = 1L;

            @Override
            public String getObject() {
                // Read at render time, because the group is only assigned once the formatter list
                // is created.
                return group != null ? group.getFancyboxJs() : null;
            }
        }));
    }

    private List<ITextFormatter> createFormatterList() {
        // The assignment stores the group for this render in the field; it is used by format and
        // addFancyboxJs.
        return formatters(getPage(), getContentLocation(), group = FancyboxGroup.get(), editMode);
    }

    /**
     * Performs formatting for the given text according to the provided config.
     *
     * @param text
     *            text to format
     * @return formatted text or <code>null</code> (if input was <code>null</code> or empty)
     */
    protected CharSequence format(CharSequence text) {
        CharSequence _formattedText = text;
        final Locale locale = getLocale();
        // The group is cleared before each render so that items of a previous render are not kept.
        if (group != null) {
            group.clear();
        }
        if (isAllowFormatting()) {
            // The list is built lazily on first render, because getPage and the content location
            // are only available once the component is attached; it is then reused, so later
            // location changes do not rebuild it.
            if (textFormatters == null) {
                textFormatters = createFormatterList();
            }
            if (_formattedText != null) {
                for (ITextFormatter _formatter : textFormatters) {
                    _formattedText = _formatter.format(_formattedText, locale);
                }
            }
        }
        // Empty output becomes null, which renders an empty body.
        if (_formattedText != null && _formattedText.length() > 0) {
            return Strings.toMultilineMarkup(_formattedText);
        }
        return null;
    }

    private IDirectAccessInfo getContentLocation() {
        // An explicit location wins; otherwise the enclosing page is used if it implements
        // IDirectAccessInfo.
        if (contentLocation != null && contentLocation.getObject() != null) {
            return contentLocation.getObject();
        }
        Page _page = getPage();
        if (_page instanceof IDirectAccessInfo) {
            return (IDirectAccessInfo) _page;
        }
        return null;
    }

    /**
     * @return <code>true</code> if {@link FormattedText} is allowed to perform text-formatting, <code>false</code> otherwise (default: true).
     */
    public boolean isAllowFormatting() {
        return allowFormatting;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected void onBeforeRender() {
        // Formatting happens before the superclass runs, so the result is ready when the body is
        // written.
        formattedText = format(getDefaultModelObjectAsString());
        super.onBeforeRender();
    }

    /**
     * Replace body of tag with formatted text
     */
    @Override
    public void onComponentTagBody(final MarkupStream markupStream, final ComponentTag openTag) {
        replaceComponentTagBody(markupStream, openTag, formattedText);
        // Reset after writing so that a stale result is never written without a new
        // onBeforeRender.
        formattedText = null;
    }

    /**
     * Makes the component invisible if model object is empty.
     *
     * @see org.apache.wicket.Component#onConfigure()
     */
    @Override
    protected void onConfigure() {
        // Empty or missing text hides the whole component, tag included.
        if (StringUtils.isEmpty(getDefaultModelObjectAsString())) {
            setVisible(false);
        } else {
            setVisible(true);
        }
        super.onConfigure();
    }

    /**
     * See {@link #isAllowFormatting()}.
     *
     * @param allowFormatting
     */
    public void setAllowFormatting(boolean allowFormatting) {
        this.allowFormatting = allowFormatting;
    }

    /**
     * Sets the content location for this component (resolves if necessary resources etc...)
     *
     * @param contentLocation
     */
    public void setContentLocation(final IDirectAccessInfo contentLocation) {
        // The value is wrapped in a model so both setters share one field; a null location then
        // falls back to the page.
        this.contentLocation = new Model<IDirectAccessInfo>(contentLocation);
    }

    /**
     * Sets the content location for this component (resolves if necessary resources etc...)
     *
     * @param contentLocation
     */
    public void setContentLocation(final IModel<? extends IDirectAccessInfo> contentLocation) {
        this.contentLocation = contentLocation;
    }

    /**
     * Set a specific set of text formatters.
     *
     * @param formatters
     */
    public void setTextFormatters(final List<ITextFormatter> formatters) {
        // A custom list replaces the defaults, and createFormatterList is then never called, so
        // group stays null and no fancybox group is cleared or used.
        this.textFormatters = formatters;
    }

}

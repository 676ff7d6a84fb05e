package dlab.memyak.view;

import dlab.util.arg.Arg;
import dlab.util.text.StringUtils;
import dlab.web.content.ContentLocator;

import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Класс описывает запрос, склеиваемый при синтезе запроса к контент-провайдеру.
 *
 */
public class ColumnQuery extends Model<String> {

    private static final long serialVersionUID = 1L;

    /**
     * Имя запроса.
     */
    private String queryName;

    /**
     * Надо ли использовать имя запроса в запросе.
     */
    private boolean useQueryName;

    /**
     * Заголовок запроса.
     */
    private IModel<String> label;

    /**
     * Флаг видимости запроса.
     */
    private boolean visible = true;

    /**
     * Флаг, что можно использовать фильтры.
     */
    private boolean useFilterControl;

    /**
     * Флаг, что можно использовать числовую сортировку по
     * умолчанию.
     */
    private boolean useNumberSorting;

    /**
     * Создает модель запроса.
     * 
     * @param queryName
     *            <code>STRING</code> - имя запроса.
     * @param useQueryName
     *            <code>BOOLEAN</code> - <code>TRUE</code> -
     *            использовать имя запроса в самом запросе, иначе -
     *            нет.
     * @param useFilterControl
     *            <code>BOOLEAN</code> -
     *            <code>TRUE</code> - показывать фильтрацию
     *            по умолчанию, <code>FALSE</code> - скрывать.
     * @param visible
     *            <code>BOOLEAN</code> - <code>TRUE</code> - запрос
     *            является "видимым", иначе - <code>FALSE</code>.
     * @param label
     *            <code>IModel&lt;String&gt;</code> - заголовок запроса.
     */
    public ColumnQuery(String queryName, boolean useQueryName, boolean useFilterControl, boolean visible,
            IModel<String> label) {
        // The name must be non-empty because it alone defines equals and hashCode, and
        // ColumnQueries uses it as the key to find queries.
        Arg.notEmpty(queryName, "queryName");
        Arg.notNull(label, "label");
        this.queryName = queryName;
        this.useQueryName = useQueryName;
        this.useFilterControl = useFilterControl;
        setVisible(visible);
        this.label = label;
    }

    /**
     * Создает модель запроса. Запрос является видимым.
     * 
     * @param queryName
     *            <code>STRING</code> - имя запроса.
     * @param useQueryName
     *            <code>BOOLEAN</code> - <code>TRUE</code> -
     *            использовать имя запроса в самом запросе, иначе -
     *            нет.
     * @param useFilterControl
     *            <code>BOOLEAN</code> -
     *            <code>TRUE</code> - показывать фильтрацию
     *            по умолчанию, <code>FALSE</code> - скрывать.
     * @param label
     *            <code>IModel&lt;String&gt;</code> - заголовок запроса.
     */
    public ColumnQuery(String queryName, boolean useQueryName, boolean useFilterControl, IModel<String> label) {
        this(queryName, useQueryName, useFilterControl, true, label);
    }

    /**
     * Создает модель запроса. Запрос является видимым,
     * используется фильтрация и имя запроса используется в самом
     * запросе.
     * 
     * @param queryName
     *            <code>STRING</code> - имя запроса.
     * @param label
     *            <code>IModel&lt;String&gt;</code> - заголовок запроса.
     */
    public ColumnQuery(String queryName, IModel<String> label) {
        // This shorthand turns on both the name prefix and the filter control.
        this(queryName, true, true, true, label);
    }

    /**
     * Метод позволяет очистить значение запроса.
     */
    public void clear() {
        // Setting null makes isEmpty() true and getQueryString() return "".
        setObject(null);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ColumnQuery) {
            // Two queries are equal when their names match, whatever their values, labels or
            // flags. Changing the name or the value of a query already held in a hash set is
            // therefore safe only for the value.
            return StringUtils.isEqual(queryName, ((ColumnQuery) obj).getQueryName());
        } else {
            return false;
        }
    }

    /**
     * Метод возвращает заголовок запроса. Метод может вернуть
     * <code>NULL</code>.
     * 
     * @return
     */
    public String getLabel() {
        // The null check matters because setLabel can clear the label after construction, even
        // though the constructor requires one.
        return label != null ? label.getObject() : null;
    }

    /**
     * Метод возвращает модель заголовка запроса.
     * 
     * @return
     */
    public IModel<String> getLabelModel() {
        return label;
    }

    /**
     * Метод возвращает имя запроса.
     * 
     * @return
     */
    public String getQueryName() {
        return queryName;
    }

    /**
     * Возвращает строку с запросом. Это может быть только
     * значение или значение запроса с именем, все зависит от
     * установки {@link #isUseQueryName()}. Если запроса нет, метод
     * возвращает пустую строку.
     * 
     * @return
     */
    public String getQueryString() {
        if (StringUtils.isNotEmpty(getObject())) {
            if (useQueryName) {
                // With useQueryName set, the value is encoded together with the name through
                // ContentLocator, which gives the "[name=value]" form that ColumnQueries.setQuery
                // parses back.
                return ContentLocator.encodeKeyValue(queryName, getObject());
            } else {
                return getObject();
            }
        } else {
            // Returns "" rather than null, so callers can test the result with isNotEmpty without
            // a null check.
            return "";
        }
    }

    /**
     * Метод возвращает значение запроса. Это значение может не
     * совпасть со значением, возвращаемым {@link #toString()}
     * 
     * @return
     */
    public String getQueryValue() {
        // The raw value, without the name prefix. This is what ColumnQueries uses for the
        // "subject" query.
        return getObject();
    }

    @Override
    public int hashCode() {
        // Uses the same name-only basis as equals, so the two stay consistent in hashed
        // collections.
        return queryName != null ? queryName.hashCode() : 0;
    }

    /**
     * Метод возвращает <code>TRUE</code>, если запрос является
     * пустым. Иначе метод возвращает <code>FALSE</code>.
     * 
     * @return <code>BOOLEAN</code> - <code>TRUE</code> - запрос
     *         пустой, <code>FALSE</code> - запрос установлен.
     */
    public boolean isEmpty() {
        // Tests only the raw value, so this matches getQueryString() returning "".
        return StringUtils.isEmpty(getObject());
    }

    /**
     * Метод возвращает флаг {@link #useFilterControl}.
     * 
     * @return
     */
    public boolean isUseFilterControl() {
        return useFilterControl;
    }

    /**
     * Метод возвращает флаг {@link #useNumberSorting}.
     * 
     * @return
     */
    public boolean isUseNumericSorting() {
        return useNumberSorting;
    }

    /**
     * Метод возвращает <code>TRUE</code>, если может использоваться
     * имя запроса в запросе.
     * 
     * @return
     */
    public boolean isUseQueryName() {
        return useQueryName;
    }

    /**
     * Метод возвращает <code>TRUE</code>, если запрос показан.
     * 
     * @return
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Метод позволяет установить заголовок для запроса.
     * 
     * @param label
     *            <code>IModel&lt;String&gt;</code> - заголовок запроса.
     */
    public void setLabel(IModel<String> label) {
        this.label = label;
    }

    /**
     * Метод позволяет установить строку запроса.
     * 
     * @param query
     *            <code>String</code> - строка запроса.
     */
    public void setQueryString(String query) {
        // Stores the given text as the raw value, not as an already encoded query.
        // getQueryString() adds the name again when useQueryName is set.
        setObject(query);
    }

    /**
     * Устанавливает значение запроса.
     * 
     * @param value
     *            <code>String</code> - значение для запроса.
     */
    public void setQueryValue(String value) {
        setObject(value);
    }

    /**
     * Метод позволяет включить или выключить фильтрацию для запроса.
     * 
     * @param useFilterControl
     *            <code>TRUE</code> - использовать фильтрацию, иначе - нет.
     */
    public void setUseFilterControl(boolean useFilterControl) {
        this.useFilterControl = useFilterControl;
    }

    /**
     * Метод позволяет сделать сортировку по умолчанию числовой.
     * 
     * @param useNumberSorting
     *            <code>BOOLEAN</code> - <code>TRUE</code> -
     *            использовать сортировку числовыми сравнениями.
     *            Иначе будет использоваться строковая (по умолчанию).
     */
    public void setUseNumericSorting(boolean useNumberSorting) {
        this.useNumberSorting = useNumberSorting;
    }

    /**
     * Метод позволяет сделать строку запроса с или без имени поля.
     * 
     * @param useQueryName
     *            <code>TRUE</code> - использовать имя поля, иначе -
     *            нет.
     */
    public void setUseQueryName(boolean useQueryName) {
        this.useQueryName = useQueryName;
    }

    /**
     * Метод позволяет определить, что запрос видим.
     * 
     * @param visible
     *            <code>BOOLEAN</code> - <code>TRUE</code> - запрос
     *            видим, иначе - невидим.
     */
    public void setVisible(boolean visible) {
        // Changing this after the owner's visible-name cache has been built does not update that
        // cache.
        this.visible = visible;
    }

    /**
     * Метод возвращает текущую строку запроса.
     */
    @Override
    public String toString() {
        return getQueryString();
    }

}

package dlab.memyak.view;

import dlab.api.memyak.content.IBaseContentProvider;
import dlab.util.arg.Arg;
import dlab.util.array.ArrayUtils;
import dlab.util.clone.ObjectCloner;
import dlab.util.text.StringUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Модель, управляющая набором запросов в таблице.
 * 
 */
public abstract class ColumnQueries extends LinkedHashSet<ColumnQuery> {

    private static final long serialVersionUID = 1L;

    private LinkedHashSet<String> visibleQueries;

    private boolean visible = true;

    public ColumnQueries() {
        super();
    }

    public ColumnQueries(ColumnQueries queries) {
        super();
        if (queries != null) {
            addAll(queries);
            setVisible(queries.isVisible());
            // This comes after setVisible(boolean). When the source model is hidden, getVisible()
            // returns a fresh empty set, so the copy keeps an empty explicit list rather than
            // rebuilding one later.
            setVisible(queries.getVisible());
        }
    }

    public ColumnQueries(String... visibleQueries) {
        super();
        setVisible(visibleQueries);
    }

    @Override
    public void clear() {
        super.clear();
        // Dropping the cached visible-name set makes getVisible() rebuild it from the current
        // queries the next time it is called.
        visibleQueries = null;
    }

    /**
     * Очистить все запросы у всех запросов в данной модели.
     */
    public void clearQuery() {
        for (ColumnQuery query : this) {
            query.clear();
        }
    }

    /**
     * Метод возвращает контент-провайдер, связанный с данной моделью.
     * 
     * @return
     */
    public abstract IBaseContentProvider<?> getContentProvider();

    /**
     * Метод возвращает запрос в виде текста, либо <code>null</code>, если
     * запрос не был определен.
     * 
     * @return
     */
    public String getQuery() {
        // Field queries are appended in iteration order, while the "subject" query's raw value is
        // prepended. For a subject "foo" and a field query "[a=1]", the result is "foo [a=1]".
        StringBuilder query = new StringBuilder();
        for (ColumnQuery columnQuery : this) {
            String q = columnQuery.getQueryString();
            if (StringUtils.isNotEmpty(q)) {
                // The subject uses getQueryValue(), not getQueryString(), so it is never wrapped
                // with its name even when useQueryName is true.
                if (!StringUtils.isDifferent("subject", columnQuery.getQueryName())) {
                    query.insert(0, columnQuery.getQueryValue() + " ");
                } else {
                    query.append(q);
                    query.append(" ");
                }
            }
        }
        // Returns null instead of an empty string so that hasAnyQuery and toString can tell "no
        // query" apart from a blank one.
        String result = StringUtils.trimWhiteSpace(query.toString());
        if (StringUtils.isEmpty(result)) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Метод позволяет по имени вернуть текст для соответствующего ему запроса.
     * Если запрос не найден, то возвращает <code>null</code>.
     * 
     * @param queryName
     *            <code>String</code> - строка, имя запроса.
     * @return <code>String</code> - текст запроса либо <code>null</code>.
     */
    public String getQuery(String queryName) {
        // A null or empty name is rejected here, unlike getQueryModel and hasQuery, which quietly
        // return null or false.
        Arg.notEmpty(queryName, "queryName");
        for (ColumnQuery columnQuery : this) {
            if (StringUtils.isEqual(queryName, columnQuery.getQueryName())) {
                return columnQuery.getQueryString();
            }
        }
        return null;
    }

    /**
     * Метод позволяет по имени вернуть модель запроса.
     * 
     * @param queryName
     *            <code>String</code> - имя запроса.
     * @return <code>QueryModel</code> - нужна модель или <code>NULL</code>,
     *         если ни одной модели с таким именем не нашлось.
     */
    public ColumnQuery getQueryModel(String queryName) {
        if (StringUtils.isNotEmpty(queryName)) {
            for (ColumnQuery qm : this) {
                if (StringUtils.isEqual(queryName, qm.getQueryName())) {
                    return qm;
                }
            }
        }
        return null;
    }

    /**
     * Метод возвращает список видимых запросов.
     * 
     * @return
     */
    public LinkedHashSet<String> getVisible() {
        // A hidden model reports an empty set without touching the cache, so making it visible
        // again restores the earlier list.
        if (!visible) {
            return new LinkedHashSet<String>(0);
        }
        // The cache is filled once from the queries' own visibility flags. Later calls to add() or
        // setVisible on an individual ColumnQuery are not reflected until clear() or
        // setVisible(...) resets it.
        if (visibleQueries == null) {
            visibleQueries = new LinkedHashSet<String>();
            for (ColumnQuery c : this) {
                if (c.isVisible()) {
                    visibleQueries.add(c.getQueryName());
                }
            }
        }
        // This returns the cached set itself, so a caller that modifies it changes which queries
        // are visible.
        return visibleQueries;
    }

    /**
     * Метод возвращает <code>TRUE</code>, если был определен хотя бы один
     * фильтрующий запрос.
     * 
     * @return
     */
    public boolean hasAnyQuery() {
        return StringUtils.isNotEmpty(getQuery());
    }

    /**
     * Метод возвращает <code>TRUE</code>, если хотя бы для одно запроса,
     * имена которого переданы в метод в списке, представлен. Если
     * <code>queryNames</code> равен <code>NULL</code>, метод возвращает
     * <code>FALSE</code>.
     * 
     * @param queryNames
     *            <code>STRING[]</code> - имена запросов.
     * @return <code>BOOLEAN</code> - <code>TRUE</code> - один из запросов
     *         присутствует, <code>FALSE</code> - ни один из запросов не
     *         присутствует.
     */
    public boolean hasAnyQuery(String... queryNames) {
        if (queryNames != null) {
            for (String q : queryNames) {
                if (hasQuery(q)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Метод возвращает <code>TRUE</code>, если представлены хотя бы один
     * запрос, отвечающий полю в таблице.
     * 
     * @return
     */
    public boolean hasFieldQueries() {
        for (ColumnQuery qm : this) {
            // Only "subject" is skipped. A query with an empty string still counts as a field
            // query when its name is present.
            if (!StringUtils.isDifferent("subject", qm
                    .getQueryName())) {
                continue; // свой запрос не интересен для нас
            }
            if (StringUtils.isNotEmpty(qm.getQueryName()) && StringUtils.isNotEmpty(qm.getQueryString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Метод возвращает <code>TRUE</code>, если в строке запроса присутствуют
     * запросы к полям таблицы.
     * 
     * @param query
     *            <code>STRING</code> - запрос.
     * @return
     */
    public boolean hasFieldQueries(String query) {
        // This matches "[name = value]" fragments. Groups 2 and 4 are the name and the value,
        // found lazily up to the first "=" and then the first "]". The class [\P{M}\p{M}] matches
        // any character, including line breaks.
        Pattern pattern = Pattern.compile("(\\[\\s*)([\\P{M}\\p{M}]+?)(\\s*=)+?([\\P{M}\\p{M}]+?)(\\])", Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(query);
        String field;
        String fieldQuery;
        while (m.find()) {
            // в этом цикле мы только ищем такие
            // запросы
            field = StringUtils.trimWhiteSpace(m.group(2));
            fieldQuery = StringUtils.trimWhiteSpace(m.group(4));
            if (StringUtils.isNotEmpty(field)) {
                if (!StringUtils.isDifferent("subject", field)) {
                    continue; // свой запрос не интересен для нас
                }
                if (StringUtils.isNotEmpty(fieldQuery)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Метод возвращает <code>TRUE</code>, если представлен указанный запрос.
     * 
     * @param queryName
     *            <code>STRING</code> - имя запроса.
     * @return <code>BOOLEAN</code> - <code>TRUE</code> - запрос присутствует,
     *         <code>FALSE</code> - запрос отсутствует.
     */
    public boolean hasQuery(String queryName) {
        // A query counts only when a model with this name exists and its query string is not
        // empty.
        if (StringUtils.isNotEmpty(queryName)) {
            for (ColumnQuery qm : this) {
                if (StringUtils.isEqual(queryName, qm.getQueryName()) && StringUtils.isNotEmpty(qm.getQueryString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Метод возвращает <code>TRUE</code>, если в модели имеются видимые
     * запросы. Иначе метод возвращает <code>FALSE</code>. Этот метод может
     * использоваться для определения того, может ли модель видеть другие
     * запросы.
     * 
     * @return <code>BOOLEAN</code> - <code>TRUE</code> - имеются видимые
     *         запросы, <code>FALSE</code> - нет видимых запросов.
     */
    public boolean isVisible() {
        // The model is visible only when the flag is set and at least one name is in the visible
        // set, whether that set was given explicitly or built from the queries.
        if (visible && !getVisible().isEmpty()) {
            // хотя бы один видимый запрос есть
            return true;
        }
        return false;
    }

    /**
     * Метод возвращает <code>TRUE</code>, если модель видима и запрос с
     * указанным именем входит в список видимых запросов. Иначе метод
     * возвращает <code>FALSE</code>.
     * 
     * @param queryName
     *            <code>STRING</code> - имя запроса.
     * @return <code>BOOLEAN</code> - <code>TRUE</code> - запрос видим,
     *         <code>FALSE</code> - запрос невидим.
     */
    public boolean isVisible(String queryName) {
        if (!visible) {
            return false;
        } else {
            // A null name gives false, because the set never holds a null added by getVisible().
            return getVisible().contains(queryName);
        }
    }

    /**
     * Этот метод вызывается для того, чтобы выполнить какое-либо
     * действие после выполнения {@link #setQuery(String)}.
     */
    public abstract void onAfterSetQuery();

    /**
     * Метод позволяет установить текст исходного запросв, как строку.
     * 
     * @param query
     *            <code>String</code> - текст исходного запроса.
     */
    public void setQuery(String query) {
        StringBuffer newQuery = new StringBuffer();
        if (StringUtils.isNotEmpty(query)) {
            // Uses the same pattern as hasFieldQueries(String), so both methods agree on which
            // text counts as a field fragment.
            Pattern pattern = Pattern.compile("(\\[\\s*)([\\P{M}\\p{M}]+?)(\\s*=)+?([\\P{M}\\p{M}]+?)(\\])", Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(query);
            String field;
            String fieldQuery;
            while (m.find()) {
                field = StringUtils.trimWhiteSpace(m.group(2));
                fieldQuery = StringUtils.trimWhiteSpace(m.group(4));
                // A field name with no matching ColumnQuery is ignored, but its fragment is still
                // removed from the text. Queries that are not mentioned keep their old values
                // because nothing is cleared first.
                setQuery(field, fieldQuery);
                /*
                 * Из исходного запроса удаляем обработанную часть.
                 */
                m.appendReplacement(newQuery, "");
            }
            m.appendTail(newQuery);
            String subject = StringUtils.trimWhiteSpace(newQuery.toString());
            if (StringUtils.isNotEmpty(subject)) {
                // This only has an effect when the set contains a query named "subject".
                setQuery("subject", subject);
            } else {
                ColumnQuery subjectQuery = getQueryModel("subject");
                if (subjectQuery != null) {
                    subjectQuery.clear();
                }
            }
        } else {
            // очищаем все запросы
            clearQuery();
        }
        // выполняем действия после того, как запросы
        // расставлены
        onAfterSetQuery();
    }

    /**
     * Метод позволяет по имени установить значение для соответствующего имени
     * запроса.
     * 
     * @param queryName
     *            <code>String</code> - полное имя запроса (ключ).
     * @param query
     *            <code>String</code> - фильтрующий запрос.
     */
    public void setQuery(String queryName, String query) {
        Arg.notEmpty(queryName, "queryName");
        for (ColumnQuery columnQuery : this) {
            // The comparison is case-sensitive and assumes every stored query has a non-null name,
            // which ColumnQuery's constructor enforces.
            if (columnQuery.getQueryName().equals(queryName)) {
                columnQuery.setQueryString(query);
                return;
            }
        }
    }

    /**
     * Метод позоляет сделать модель либо видимой либо невидимой. При этом, если
     * модель помечается как невидимая, метод {@link #getVisible()} всегда будет
     * возвращать пустой список запросов, определяющих видимые поля таблицы. А
     * метод {@link #isVisible()} метод возвращает <code>FALSE</code>. Модель
     * является видимой по умолчанию.
     * 
     * @param visible
     *            <code>BOOLEAN</code> - <code>TRUE</code> - модель
     *            становится видимой, а все запросы следуют своему значению,
     *            <code>FALSE</code> - модель становится невидимой и все
     *            запросы становятся при этом невидимыми.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Метод позволяет установить запросы, которые должны быть видимыми.
     * 
     * @param visibleQueries
     *            <code>LinkedHashSet&lt;String&gt;</code> - список запросов,
     *            которые должны быть видимыми.
     */
    public void setVisible(LinkedHashSet<String> visibleQueries) {
        // A shallow copy, so later changes to the caller's set do not affect the visibility list.
        // A null argument leaves the list to be rebuilt lazily.
        this.visibleQueries = ObjectCloner.shallowClone(visibleQueries);
    }

    /**
     * Метод позволяет установить запросы, которые должны быть видимыми.
     * 
     * @param visibleQueries
     *            <code>String...</code> - список запросов, которые должны быть
     *            видимыми.
     */
    public void setVisible(String... visibleQueries) {
        if (visibleQueries != null) {
            // A null array is ignored and keeps the current list, whereas clear() resets it.
            setVisible(new LinkedHashSet<String>(ArrayUtils.toList(visibleQueries)));
        }
    }

    /**
     * Метод возвращает текущий запрос.
     */
    @Override
    public String toString() {
        return getQuery();
    }

    /**
     * Данный метод возвращает специальный итератор, который перебирает только
     * видимые запросы.
     * 
     * @return <code>ITERATOR&lt;{@link ColumnQuery}></code> - итератор на
     *         видимые запросы в данном множестве.
     */
    public Iterator<ColumnQuery> visibleQueries() {
        // The iterator walks the visible names, not the set, so results follow the order of the
        // visible list.
        return new Iterator<ColumnQuery>() {

            /**
             * Итератор на список видимых запросов.
             */
            Iterator<String> visible;

            /**
             * Текущий обрабатываемый видимый запрос.
             */
            String next;

            {
                visible = getVisible().iterator();
            }

            @Override
            public boolean hasNext() {
                if (visible != null && visible.hasNext()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public ColumnQuery next() {
                // next() returns null instead of throwing when the iteration is exhausted, and
                // also when the named query exists but its own visibility flag is off.
                if (hasNext()) {
                    next = visible.next();
                    ColumnQuery m = getQueryModel(next);
                    if (m != null && m.isVisible()) {
                        return m;
                    } else {
                        if (m == null) {
                            // модель с таким именем не найдена
                            return m;
                        }
                    }
                }
                return null;
            }

            @Override
            public void remove() {
                // Removes the model for the name last returned by next(). The cached visible-name
                // set is left unchanged.
                ColumnQueries.this.remove(getQueryModel(next));
            }
        };
    }

}

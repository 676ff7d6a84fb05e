package dlab.content.manager;

import dlab.api.content.service.ILazyContentListRequest;
import dlab.api.content.service.ILazyContentMapper;

import java.util.List;

/**
 * <p>Content list request whose content is held as lazy mappers.
 *
 * @param <T> Java class type of the listed content.
 */
public class LazyContentListRequest<T> extends ContentListRequest<T> implements ILazyContentListRequest<T> {

    private static final long serialVersionUID = 1L;

    /**
     * The {@link #content} is the list of lazy content mappers found for this request.
     */
    private List<? extends ILazyContentMapper<T>> content;

    /**
     * Not supported, use {@link #getLazyContent()}.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public List<T> getContent() {
        // The inherited content field is never filled in this class, so reads are refused rather
        // than returning null; lazy content is read through getLazyContent.
        throw new UnsupportedOperationException();
    }

    /**
     * @return {@link #content}
     */
    public List<? extends ILazyContentMapper<T>> getLazyContent() {
        // Returns the stored list itself, or null if setLazyContent was never called.
        return this.content;
    }

    /**
     * Not supported, use {@link #setLazyContent(List)}.
     *
     * @throws UnsupportedOperationException always
     */
    @Override
    public void setContent(List<Object> contentList) {
        // Refused so content cannot go into the inherited field that getContent never reads; use
        // setLazyContent.
        throw new UnsupportedOperationException();
    }

    /**
     * @param content {@link #content}
     */
    @SuppressWarnings("unchecked")
    public void setLazyContent(List<? extends ILazyContentMapper<Object>> content) {
        // The cast through the raw List is unchecked, so mappers for any element type are stored
        // as mappers of T and a type mismatch shows up only when a mapped value is used.
        this.content = (List<? extends ILazyContentMapper<T>>) (List) content;
    }

}

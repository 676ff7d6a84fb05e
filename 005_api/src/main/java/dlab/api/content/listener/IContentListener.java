/*
 * Hooks called before and after a store, around descendant stores, and on clone.
 */
package dlab.api.content.listener;

import dlab.api.content.ocm.IgnoredContent;

import java.io.Serializable;

/**
 * Callbacks around storing and cloning of content.
 * 
 */
public interface IContentListener extends Serializable
{

    @IgnoredContent
    void onBeforeStore();

    @IgnoredContent
    void onAfterStore();

    @IgnoredContent
    void onAfterDescendantStore();

    @IgnoredContent
    void onBeforeDescendantStore();

    @IgnoredContent
    void onClone();
}

/*
 * Two choices for how far a content or select query reaches below a node.
 */
package dlab.api.content.query;

public enum Scope
{
    CHILDREN,
    DESCENDANTS
}

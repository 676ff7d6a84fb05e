package dlab.util.trees;

import java.util.List;
import java.util.ListIterator;

/**
 * A <tt>ListIterator</tt> for a tree of {@link TreeNode} objects. The nodes
 * are traversed in depth-first preorder starting from the given root. After a
 * structural modification the traversal list is rebuilt from the tree.
 * 
 * @param <T> The value type of the tree nodes.
 * 
 * @see ListIterator
 */
public class TreeNodeIterator<T>
implements ListIterator<TreeNode<T>> {

    /**
     * A flag indicating if the tree structure has been changed by this
     * iterator since the last call of {@link #next()} or {@link #previous()}.
     */
    private Boolean structureModification;

    /** The root node being iterated. */
    private TreeNode<T> tree;
    
    /**
     * The iterator over the depth-first pre-order list of the tree's nodes.
     */
    private ListIterator<TreeNode<T>> iterator;

    /**
     * The node returned by the last call of {@link #next()} or
     * {@link #previous()}. All modification operations refer to this
     * element; it is reset to <tt>null</tt> after a structural modification.
     */
    private TreeNode<T> lastReturn;

    /**
     * Initial construction of the iterator for the given <tt>tree</tt>.
     *
     * @param tree The root to traverse through.
     *
     * @throws NullPointerException If the given <tt> tree</tt> argument
     *         is null.
     */
    TreeNodeIterator(TreeNode<T> tree) {

        init(tree, 0);
    }
    
    /**
     * Rebuilds the traversal of <tt>tree</tt> and advances it so that the
     * <tt>toIndex</tt>-th node is the next element to be retrieved.
     * 
     * @throws IllegalStateException If the tree has fewer than
     *         <tt>toIndex</tt> nodes.
     * 
     * @see #tree
     * @see #iterator
     */
    private void init(TreeNode<T> tree, int toIndex) {
	
	lastReturn = null;
	structureModification = false;
	iterator = null;
	
	this.tree = tree;
	// A null tree leaves the iterator null, and the loop below then throws NullPointerException,
	// as the constructor documents.
	if (this.tree != null)
	    iterator = tree.getList().listIterator();
	
	int _i;
	// The list is rebuilt from the current tree and advanced toIndex steps, so the cursor stays at
	// the same position after the tree changes.
	for (_i = 0; iterator.hasNext() && _i < toIndex; _i++)
	    iterator.next();
	
	// If the rebuilt list is shorter than toIndex, the old position no longer exists.
	if (_i < toIndex)
	    throw new IllegalStateException();
    }
    
    public int nextIndex() {

        return iterator != null ? iterator.nextIndex() : 0;
    }

    /**
     * Inserts the given node next to the previously returned node
     * ({@link #lastReturn}): as its next brother if it is a leaf other than
     * the root, otherwise as its first child.
     * 
     * @param newEntry A {@link TreeNode} instance.
     * 
     * @throws IllegalStateException If the previous iterator operation was a
     *         structural modification or no node has been returned yet.
     */
    public void add(TreeNode<T> newEntry) {
	
	if (structureModification || lastReturn == null)
	    throw new IllegalStateException();
	
	else if (lastReturn != tree && !lastReturn.hasChildren())
	    addBrother(newEntry);
	else
	    addChild(newEntry);
    }

    /**
     * Inserts a new sub-node directly as first child of the current
     * {@link #lastReturn sub-node}, so that it will be the next node
     * retrieved.
     * 
     * @see #add(TreeNode)
     * 
     * @see #getNode()
     * @see #next()
     * @see #previous()
     */
    public void addChild(TreeNode<T> node)
    throws IllegalStateException {

	if (structureModification || lastReturn == null)
	    throw new IllegalStateException();
	
	// The new first child comes right after lastReturn in pre-order; the +1 moves the cursor past
	// it, which is right when lastReturn was reached by next().
	int _index = iterator.nextIndex() + 1;
	
	lastReturn.insert(0, node);
	init(tree, _index);
	
	structureModification = true;
    }

    /**
     * Inserts a new sub-node as direct successor of the current
     * {@link #lastReturn sub-node} in its parent's children and moves
     * the iterator position accordingly.
     * 
     * @throws IllegalStateException If the previous iterator operation was a
     *         <tt>add</tt>, <tt>set</tt> or <tt>remove</tt> or the modification
     *         operation was pointed to the default root tree node.
     * 
     * @see #add(TreeNode)
     * @see #lastReturn
     * 
     * @see #getNode()
     * @see #next()
     * @see #previous()
     * 
     * @see #addChild(TreeNode)
     */
    public void addBrother(TreeNode<T> node)
    throws IllegalStateException {

	if (structureModification || lastReturn == null || lastReturn == tree)
	    throw new IllegalStateException();
	
	TreeNode<T> _parent = lastReturn.getParent();
	int _i = 0;
	List<TreeNode<T>> _brothers = _parent.assertChildren();
	
	for (TreeNode<T> _brother : _brothers) {
	    if (_brother != lastReturn) {
		_i++;
		continue;
	    }

	    // The new sibling goes right after lastReturn, and so after lastReturn's whole subtree in
	    // pre-order.
	    _parent.insert(_i + 1, node);

	    int _index = iterator.nextIndex();
	    // When lastReturn is a leaf, the new sibling directly follows it and the cursor moves past
	    // it; otherwise the cursor stays on lastReturn's first child.
	    if (!lastReturn.hasChildren())
		_index++;
	    init(tree, _index);

	    structureModification = true;
	    break;
	}
    }
    
    /**
     * Gets the node returned by the last call of {@link #next()} or
     * {@link #previous()}.
     * 
     * The value of the <tt>lastReturn</tt> node can be changed over the
     * {@link #setValue(Object)} method instead.
     * 
     * @return The current tree node to be modified.
     * 
     * @throws IllegalStateException If the previous iterator operation was a
     *         structural modification or no node has been returned yet.
     * 
     * @see #lastReturn
     * 
     * @see #next()
     * @see #previous()
     * 
     * @see #set(TreeNode)
     * @see #remove()
     * @see #setValue(Object)
     */
    public TreeNode<T> getNode() {
	
	if (structureModification || lastReturn == null)
	    throw new IllegalStateException();
	
        return lastReturn;
    }

    public boolean hasNext() {

        return iterator.hasNext();
    }

    public boolean hasPrevious() {

        return iterator.hasPrevious();
    }

    public TreeNode<T> next() {

	structureModification = false;
	lastReturn = iterator.next();
	
	return lastReturn;
    }

    public TreeNode<T> previous() {

	structureModification = false;
	lastReturn = iterator.previous();
	
	return lastReturn;
    }

    public int previousIndex() {

        return iterator.previousIndex();
    }

    /**
     * Removes the previously returned node from the tree, and sets
     * {@link #lastReturn} to <tt>null</tt>.
     * 
     * @throws IllegalStateException If the previous iterator operation was a
     *         <tt>add</tt>, <tt>remove</tt> or <tt>set</tt> or the removal node
     *         is the default root.
     */
    public void remove()
    throws IllegalStateException {
	
	if (structureModification || lastReturn == null || lastReturn == tree)
	    throw new IllegalStateException();
	
	// The cursor moves back by one when the removed node was just before it (last call was next());
	// this assumes the removed node had no descendants before the cursor.
	int _index = iterator.nextIndex();
	if (iterator.hasPrevious() && iterator.previous() == lastReturn)
	    _index--;

	tree.remove(lastReturn);
	init(tree, _index);
	
	structureModification = true;
    }

    /**
     * Replaces the previously returned node ({@link #lastReturn}) by the
     * specified node: the new node is inserted as its next brother, and the
     * former node is removed from the tree.
     * 
     * @throws IllegalStateException If the previous iterator operation was a
     *         structural modification, no node has been returned yet, or the
     *         previously returned node is the root.
     */
    public void set(TreeNode<T> newEntry) {

	if (structureModification || lastReturn == null || lastReturn == tree)
	    throw new IllegalStateException();
	
	int _index = iterator.nextIndex();
	TreeNode<T> _removeCandidate = lastReturn;
	
	// The new node is added before the old one is removed, so it takes the old node's place among
	// its siblings; addBrother also sets structureModification, which is reset by the init below.
	addBrother(newEntry);
	tree.remove(_removeCandidate);

	// The cursor is put back at the index saved before the change; with the old node gone, the new
	// node sits where the old one was.
	init(tree, _index);
	structureModification = true;
    }

    /**
     * Returns the data object of the previously returned node.
     * 
     * @see #getNode()
     * @see #setValue(Object)
     */
    public T getValue()
    throws IllegalStateException {

	if (structureModification || lastReturn == null)
	    throw new IllegalStateException();
	
        return lastReturn.getValue();
    }

    /**
     * Sets a <tt>newEntry</tt> data object as value object of the
     * previously returned node.
     * 
     * @see #getValue()
     * @see #set(TreeNode)
     */
    public void setValue(T newEntry) {

	if (structureModification || lastReturn == null)
	    throw new IllegalStateException();
	
	lastReturn.setValue(newEntry);
    }
}

package dlab.util.trees;

import dlab.util.array.ArrayUtils;
import dlab.util.comparing.GenericComparator;
import dlab.util.marker.Marker;
import dlab.util.uid.UID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A logical tree structure with nodes holding a reference to their parent
 * and immediate children. A tree node can be identified by its {@link
 * #getUid uid} or a {@link dlab.util.marker.Marker marker}. Values may be
 * added directly, in which case they are {@link #add(Object) auto-wrapped}
 * into {@link #add(dlab.util.trees.TreeNode) tree nodes}.
 * <p>
 * A tree may define its preferred {@link
 * #setComparator(java.util.Comparator) comparator} to {@link #sort} child
 * nodes and whole branches. The comparator is kept at the root node. If none
 * is set, a {@link dlab.util.comparing.GenericComparator} is used.
 * <p>
 * Tree nodes may be sorted ({@link #sort}), reversed ({@link #reverse}), or
 * {@link #toString() printed} or {@link #deepToString(boolean) deep printed}
 * to a string. The {@link #iterator()} traverses all nodes of the tree in
 * depth-first (pre-order) order. With {@link #getChildrenSize()} the number
 * of children may be got directly instead of first retrieving a list of
 * children.
 * <p>
 * New child nodes added by {@link #add(Object)} are appended as the last
 * child of their parent; {@link #insert(int,TreeNode)} places them at a
 * given position.
 *
 * @param <T> the type of the encapsulated value of this node
 *
 * @see Marker
 * @see #getDescendants()
 */
public class TreeNode <T>
extends Marker
implements Comparable<TreeNode<T>>, Serializable, Iterable<TreeNode<T>> {

    /**
     * Unique ID of this class for serialization.
     */
    private static final long serialVersionUID = -5687085344173253088L;

    /**
     * Spaces used for indenting in {@link #deepToString(boolean)}.
     */
    private static final String INDENT = "   ";

    /**
     * The children of this node. The list is created lazily when the first
     * child is {@link #add}ed and dropped again when it becomes empty.
     */
    private ArrayList<TreeNode<T>> children;

    /**
     * The comparator of the tree; only kept at the root node.
     */
    private Comparator<Object> comparator;

    /**
     * The parent node object.
     */
    private TreeNode<T> parent;

    /**
     * A unique ID of this tree node instance.
     * 
     * @see #createUid()
     * @see #setUid(String)
     */
    private String uid;

    /**
     * The user's object of this instance.
     */
    private T value;

    /**
     * Creates a new TreeNode with a null value and a newly created uid.
     *
     * @see #setComparator(Comparator)
     */
    public TreeNode() {
	this(null);
    }

    /**
     * Creates a new TreeNode with a given value and a newly created uid.
     *
     * @see #uid
     * @see #setComparator(Comparator)
     */
    public TreeNode (T value) {
        this.value = value;
        createUid();
    }

    /**
     * Creates a new TreeNode with a given value <tt>value</tt> and
     * unique identifier <tt>uid</tt>. If the <tt>uid</tt> is null, a new
     * uid will be created over {@link #createUid()}.
     * 
     * @see #setValue(Object)
     * @see #setUid(String)
     * @see #uid
     * @see #createUid()
     */
    public TreeNode(T value, String uid) {
        this.value = value;
        setUid(uid);
    }

    /**
     * Adds another wrapped <tt>value</tt> object as the last child node.
     *
     * @param value The value object of the new child node to be added.
     *
     * @see #add(TreeNode)
     */
    public void add (T value) {
        add(new TreeNode<>(value));
    }

    /**
     * Adds another <tt>node</tt> with an encapsuled value
     * as last child of this node.
     *
     * @param node A tree node instance (sub-tree) with any number of children.
     *
     * @throws IllegalArgumentException If the node to add has already a parent,
     *         it cannot added another time. A sub-node can only be added to and
     *         removed from one parent.
     *
     * @see #uid
     * @see #getChildrenSize()
     * @see #iterator()
     * @see #add(Object)
     * @see #insert(int,TreeNode)
     * @see #insert(int,T)
     * @see #insert(int,List)
     * @see #insert(int,T[])
     * @see #remove(TreeNode)
     */
    public void add(TreeNode<T> node)
    throws IllegalArgumentException {

        // A null node is ignored without error.
        if (node != null) {
            // A node already attached elsewhere is rejected, so one node never has two parents;
            // detach it with remove or removeChildAt first.
            if (node.getParent() != null)
                throw new IllegalArgumentException();

            /* Assert initialization.*/
            final List<TreeNode<T>> children = assertChildren();

            /* Attach the new sub-node.*/
            children.add(node);
            node.setParent(this);
            // The added node is given the comparator; since it now has a parent,
            // setComparator forwards the value to the root.
            node.setComparator(getComparator());
        }
    }

    /**
     * Adds <tt>values</tt> as single child nodes (leafs) to the last
     * position (end) of this node's existing children.
     * 
     * @param values A list of values without sub-nodes.
     * 
     * @see #add(T[])
     * @see #add(Object)
     * 
     * @see #insert(int,TreeNode)
     * @see #insert(int,T)
     * @see #insert(int,List)
     * @see #insert(int,T[])
     */
    public void add(List<T> values) {

	if (values != null)
	    for (T _value : values)
		add(_value);
    }

    /**
     * Adds <tt>values</tt> as single child nodes (leafs) to the
     * last position (end) of this node's existing children.
     * 
     * @param values An array of values without sub-nodes.
     *
     * @see #add(List)
     * @see #add(Object)
     *
     * @see #insert(int,TreeNode)
     * @see #insert(int,T)
     * @see #insert(int,List)
     * @see #insert(int,T[])
     */
    public void add(T[] values) {

	if (values != null)
	    for (T _value : values)
		add(_value);
    }

    /**
     * Asures the existence of the private {@link #children} property. Typically
     * this method will be called when a new entry will be added or inserted.
     * 
     * @return The initialized field property of this class.
     */
    ArrayList<TreeNode<T>> assertChildren() {
        if (children == null)
            children = new ArrayList<>();
        return children;
    }

    /**
     * Implementation of the {@link Comparable} interface. Compares the values
     * of this and the given node with the {@linkplain #getComparator()
     * comparator} of the tree.
     *
     * @see #setComparator(Comparator)
     */
    @Override
    public int compareTo (TreeNode<T> node) {
	T _value = null;

	if (node != null)
	    _value = node.getValue();

        // A null node is compared as if it held a null value; whether that is allowed depends on
        // the comparator.
        return getComparator().compare(getValue(), _value);
    }

    /**
     * Determines if this tree contains the given <tt>value</tt> object.
     * 
     * @param value A value object to search for as part of some wrapped
     *        instances.
     * 
     * @return <tt>true</tt> when this tree node or a descendant of this node
     *         contains the <tt>value</tt>. Otherwise <tt>false</tt>
     * 
     * @see #getByValue(Object)
     *
     * @see #add(Object)
     * @see #add(TreeNode)
     * @see #insert(int,TreeNode)
     * @see #insert(int,T)
     * @see #insert(int,List)
     * @see #insert(int,T[])
     *
     * @see #iterator()
     */
    public boolean contains(T value) {

	if (getByValue(value) != null)
	    return true;

	return false;
    }

    /**
     * Creates a new unique ID for this node instance.
     * 
     * @return The newly created unique ID.
     * 
     * @see #getByUid(String)
     * @see #getUid()
     * @see #setUid(String)
     */
    public String createUid() {
        uid = UID.createUid();
        return uid;
    }

    /**
     * Appends a string representation of <tt>node</tt> and all its nested
     * nodes to <tt>sb</tt>, optionally as an indented multi-line tree.
     * 
     * @param multiLine If <tt>true</tt>, nested children are indented and
     *        new-line separated.
     * 
     * @return The all-including string representation of the node, beginning
     *         with the value of itself, followed by the values of its children.
     * 
     * @see dlab.util.marker.Marker#hasMarks()
     * @see dlab.util.marker.Marker#getMarker()
     *
     * @see #toString()
     */
    private StringBuilder deepToStringBuilder(TreeNode<T> node,
                                                 StringBuilder sb,
                                                 boolean multiLine,
                                                 String indent) {

        if (multiLine) sb.append(indent);

        sb.append("<");
        if (node.hasMarks()) {
            sb.append(node.getMarker());
            sb.append(" ");
        }

        T _value = node.getValue();

        if (_value != null) {
            final Class<?> _class = _value.getClass();
            String _s = null;

            // Array values are printed element by element; primitive arrays are copied into an
            // Object array first.
            if (_class.isArray())
                _s = Arrays.deepToString(ArrayUtils.toObjectArray(_value));
            else
                _s = _value.toString();

            // Multi-line values are started on a new line, and every inner line break is replaced
            // by the indent.
            if (_s.indexOf('\n') != -1) {
                sb.append("\n");
                sb.append(INDENT);
                sb.append(_s.replaceAll("\n", INDENT));
            } else
                sb.append(_s);
        } else
            sb.append("null");

        sb.append(">");

        if (node.hasChildren())
            for (TreeNode<T> _n : node.children) {
                if (multiLine)
                    sb.append('\n');
                else
                    sb.append(", ");
                deepToStringBuilder(_n, sb, multiLine, indent + INDENT);
            }

        return sb;
    }

    /**
     * Returns a string representation of this node and all nested nodes
     * attached to it, optionally as an indented multi-line tree.
     * 
     * @param multiLine If <tt>true</tt>, nested children are indented and
     *        new-line separated.
     * 
     * @return The informative, all-including string representation of this
     *         instance and its children.
     *
     * @see #deepToStringBuilder(TreeNode,StringBuilder,
     *         boolean,String)
     * @see #toString()
     */
    public String deepToString(boolean multiLine) {
        StringBuilder _sb = new StringBuilder();

        _sb.append("{");
        _sb.append(getClass().getSimpleName());
        _sb.append("<");
        if (value != null)
            _sb.append(value.getClass().getSimpleName());
        else
            _sb.append("?");
        _sb.append(">");
        _sb.append(" with ");
        _sb.append(getSize());
        _sb.append(" nodes: ");
        if (multiLine) _sb.append('\n');
        // The nested tree starts one INDENT deep, so the root sits indented inside the braces.
        _sb.append(deepToStringBuilder(this, new StringBuilder(), multiLine, INDENT));
        if (multiLine) _sb.append('\n');
        _sb.append("}");

        return _sb.toString();
    }

    /**
     * Adds <tt>node</tt> (if <tt>addNode</tt> is set) and all its descendants
     * in depth-first pre-order to <tt>list</tt>.
     */
    private List<TreeNode<T>> depthFirst(TreeNode<T> node,
                                            boolean addNode,
                                            List<TreeNode<T>> list) {

        if (addNode) list.add(node);

        if (node.hasChildren())
            for (TreeNode<T> _n : node.children)
                depthFirst(_n, true, list);

        return list;
    }

    /**
     * Gets all super-nodes, ordered beginning from the
     * direct parent, up to the root node.
     * 
     * @return The list of previous nodes if existing, otherwise
     *         <tt>null</tt> for the top-most root node.
     * 
     * @see #getAncestorValues()
     * 
     * @see #getParent()
     * @see #getChildren()
     */
    public List<TreeNode<T>> getAncestors() {

	// For a root this returns null rather than an empty list; callers such as getAncestorsSize
	// check for that.
	List<TreeNode<T>> _ancestors = null;
	TreeNode<T> _ancestor = getParent();

	if (_ancestor != null)
	    _ancestors = new ArrayList<>();

	for ( ; _ancestor != null; _ancestor = _ancestor.getParent())
	    _ancestors.add(_ancestor);

	return _ancestors;
    }

    /**
     * Gets the number of all super-nodes of this node from the
     * direct parent, up to the root node.
     * 
     * @return The number of previous nodes if existing, otherwise
     *         0 for the top-most root node.
     * 
     * @see #getAncestors()
     * @see #getAncestorValues()
     * @see #getParent()
     * @see #getChildren()
     */
    public int getAncestorsSize() {
	List<TreeNode<T>> _ancestors = getAncestors();

	if (_ancestors != null)
	    return _ancestors.size();

	return 0;
    }

    /**
     * Gets all values of the super-nodes, ordered beginning from the
     * direct parent, up to the root node.
     * 
     * @return The list of previous node values if existing, otherwise
     *         <tt>null</tt> for the top-most root node.
     * 
     * @see #getAncestors()
     * 
     * @see #getParent()
     * @see #getChildren()
     */
    public List<T> getAncestorValues() {
	List<T> _ancestorValues = null;
	List<TreeNode<T>> _ancestors = getAncestors();

	if (_ancestors != null) {
	    _ancestorValues = new ArrayList<>(_ancestors.size());

	    for (TreeNode<T> _ancestor : _ancestors)
		_ancestorValues.add(_ancestor.getValue());
	}

	return _ancestorValues;
    }

    /**
     * Returns this node or the first descendant node, searched recursively
     * in depth-first order, with the unique <tt>uid</tt>.
     * 
     * @param uid The unique identifier of the retrieval node.
     * 
     * @return The node with the unique <tt>uid</tt>, or <tt>null</tt> if
     *         there is none.
     * 
     * @see #getByValue(Object)
     * @see #getDescendants()
     * @see #setUid(String)
     * @see #uid
     * @see #getList()
     */
    public TreeNode<T> getByUid(String uid) {

        // Comparing getUid() against the argument means a null uid argument matches nothing, as
        // long as this node's uid is set.
        if (getUid().equals(uid))
            return this;
        else if (hasChildren())
            for (TreeNode<T> _n : children) {
                TreeNode<T> _return = _n.getByUid(uid);

                if (_return != null)
                    return _return;
            }

        return null;
    }

    /**
     * Returns this node or the first descendant node having the identical
     * value <tt>value</tt>.
     * 
     * @param value The value of the retrieval node.
     * 
     * @return Any node with the <tt>value</tt>, or <tt>null</tt> if there is
     *         none.
     * 
     * @see #getByUid(String)
     * @see #getDescendants()
     */
    public TreeNode<T> getByValue(T value) {

        // Values are matched by identity (==), not equals, so an equal but distinct object is not
        // found; a null value matches the first node holding null.
        if (getValue() == value)
            return this;

        else if (hasChildren())
            for (TreeNode<T> _n : children) {
                TreeNode<T> _result = _n.getByValue(value);

                if (_result != null)
                    return _result;
            }

        return null;
    }

    /**
     * Gets the child node of this one at a specified <tt>index</tt> position.
     * 
     * @param index The index of the child node.
     * 
     * @return A sub-node of this node.
     * 
     * @throws IndexOutOfBoundsException If the given index is out of range
     *
     * @see #getChildrenValues()
     * @see #getChildrenSize()
     */
    public TreeNode<T> getChild(int index)
    throws IndexOutOfBoundsException {

        // With no children, an index of 0 would otherwise hit a null list; this turns that into
        // the same exception as an out-of-range index.
        if (!hasChildren())
            throw new IndexOutOfBoundsException();

        return children.get(index);
    }

    /**
     * Gets a copy of the list of all immediate sub-nodes of this node, in
     * their current order.
     * 
     * @return List of children nodes or <tt>null</tt> if there
     *         are no existing sub-nodes.
     * 
     * @see #getChildrenValues()
     *
     * @see #getChildrenSize()
     * @see #getDescendantsSize()
     * @see #getSize()
     *
     * @see #add(TreeNode)
     * @see #getParent()
     * 
     * @see #remove(TreeNode)
     * @see #iterator()
     */
    public List<TreeNode<T>> getChildren() {
        // A shallow copy is returned, so reordering the list does not change the tree, but the
        // nodes in it are shared.
        return hasChildren() ? (List<TreeNode<T>>) children.clone() : null;
    }

    /**
     * Gets the number of all immediate sub-nodes of this node.
     * 
     * @return The size of child items or 0 if there are no child
     *         items at all.
     *
     * @see #getChildrenValues()
     * @see #getChildren()   
     */
    public int getChildrenSize() {
        return hasChildren() ? children.size() : 0;
    }

    /**
     * Returns the values of all immediate children of this node, in their
     * current order.
     * 
     * @return The values of all immediate children nodes or <tt>null</tt> if
     *         this node has no children items.
     *
     * @see #getChildren()
     */
    public List<T> getChildrenValues() {
        ArrayList<T> _childrenValues = null;

        if (hasChildren()) {
            _childrenValues = new ArrayList<>(children.size());

            for (TreeNode<T> _n : children)
                _childrenValues.add(_n.getValue());
        }

        return _childrenValues;
    }

    /**
     * Gets the comparator of the tree, which is kept at the root node. If
     * none is set, a {@link GenericComparator} is created there.
     * 
     * @return The comparator to find the correct order.
     */
    public Comparator<Object> getComparator() {

	// The default GenericComparator is created lazily at the root and kept there, so repeated
	// calls return the same instance.
	if (isRoot() && comparator == null)
	    comparator = new GenericComparator();
	
	if (isRoot())
	    return comparator;
	else {
	    // A non-root node never keeps its own comparator; the stale one is cleared and the lookup
	    // is delegated up to the root.
	    comparator = null;
	    return getRoot().getComparator();
	}
    }

    /**
     * Provides a list of all direct and indirect children in depth-first
     * pre-order.
     * 
     * @return The list of all descendant items or <tt>null</tt>, if there
     *         are no child items at all.
     *
     * @see #getList() 
     * @see #getDescendantValues()
     *
     * @see #getSize()
     * @see #getChildrenSize()
     * @see #getDescendantsSize()
     */
    public List<TreeNode<T>> getDescendants() {

        if (hasChildren()) {
            List<TreeNode<T>> _list = new ArrayList<>();
            return depthFirst(this, false, _list);
        }

        return null;
    }

    /**
     * Provides the values of all direct and indirect children in depth-first
     * pre-order.
     * 
     * @return The list of all descendant values or <tt>null</tt> if
     *         there are no child items at all.
     *
     * @see #getList() 
     * @see #getDescendants()
     *
     * @see #getSize()
     * @see #getChildrenSize()
     * @see #getDescendantsSize()
     */
    public List<T> getDescendantValues() {
        ArrayList<T> _descendantValues = null;

        if (hasChildren()) {
            List<TreeNode<T>> _list = getDescendants();

            _descendantValues = new ArrayList<>(_list.size());

            for (TreeNode<T> _n : _list)
                _descendantValues.add(_n.getValue());
        }

        return _descendantValues;
    }

    /**
     * Gives the number of all sub-items of this node (children and
     * their indirect children).
     * 
     * @return The size of all sub-items or 0 if this item is a leaf.
     *
     * @see #getList()
     * @see #getDescendants()
     * @see #getChildrenValues()
     *
     * @see #getSize()
     * @see #getDescendantsSize()
     */
    public int getDescendantsSize() {
        // The descendant list is built in full just to be counted, so the cost grows with the
        // subtree size.
        return hasChildren() ? getDescendants().size() : 0;
    }

    /**
     * Adds this node and every further sub-node to a single {@linkplain List}
     * in depth-first preordering.
     * 
     * @return The list of this node and all its descendants.
     * 
     * @see #getDescendants()
     * @see #getDescendantValues()
     */
    public List<TreeNode<T>> getList() {
        List<TreeNode<T>> _list = new ArrayList<>();
        return depthFirst(this, true, _list);
    }

    /**
     * Gets the direct parent node in hierarchy, or <tt>null</tt> if this
     * node is root.
     */
    public TreeNode<T> getParent() {
        return parent;
    }

    /**
     * Determines the most top level parent node.
     * 
     * @return The root node.
     * 
     * @see #isRoot()
     * @see TreeNode
     */
    public TreeNode<T> getRoot() {
        return parent != null ? parent.getRoot() : this;
    }

    /**
     * Provides the full size of this node and all its sub-nodes.
     * 
     * @return The size of this node and its sub items.
     *
     * @see #getDescendantsSize()
     */
    public int getSize() {
        // Counting starts at 1 for this node, so a leaf has size 1 and getDescendantsSize equals
        // getSize minus 1.
        int _size = 1;

        if (hasChildren())
            for (TreeNode<T> _node : children)
                _size += _node.getSize();

        return _size;
    }

    /**
     * Gets the unique ID of this node instance.
     *
     * @see #createUid()
     * @see #getValue()
     * @see #getValues()
     * @see #getValueByUid(String)
     */
    public String getUid() {
        return uid;
    }

    /**
     * Gets the data item of this node instance.
     *
     * @see #createUid()
     * @see #getUid()
     */
    public T getValue() {
        return value;
    }

    /**
     * Returns the value object of this tree node or any
     * descendant node whose {@link #getUid() uid} equals the
     * given <tt>uid</tt>.
     * 
     * @param uid The identifier of the retrieval node.
     * 
     * @return The value of the found node, or <tt>null</tt> if there is none.
     * 
     * @see #createUid()
     * @see #getUid()
     * @see #getValue()
     */
    public T getValueByUid(String uid) {
        TreeNode<T> _node = getByUid(uid);

        if (_node != null) return _node.getValue();

        return null;
    }

    /**
     * Returns the values of this node and all its sub-items.
     * 
     * @return A list with all values in depth-first pre-order.
     * 
     * @see #getList()
     */
    public List<T> getValues() {
        List<TreeNode<T>> _list = getList();
        ArrayList<T> _values = new ArrayList<>(_list.size());

        for (TreeNode<T> _n : _list)
            _values.add(_n.getValue());

        return _values;
    }

    /**
     * Indicates if this tree node has at least one immediate child.
     * An empty {@link #children} list is dropped on the way.
     * 
     * @return <tt>true</tt> if one or more child nodes were found,
     *         otherwise <tt>false</tt>.
     * 
     * @see #getChildrenSize()
     * @see #getDescendantsSize()
     * @see #getSize()
     */
    public boolean hasChildren() {
        // Checking for children also resets an empty list to null, keeping the rule that children
        // is either null or non-empty.
        if (children != null)
            if (children.size() > 0)
                return true;
            else
                children = null;

        return false;
    }
    
    /**
     * Inserts a new <tt>value</tt> object at a given <tt>index</tt> position
     * as child. If the index position is already occupied by an object, the
     * previous object and its remaining neighbours will be shifted to the
     * next positions.
     * 
     * @param index The index position of the new child node.
     * 
     * @throws IndexOutOfBoundsException If the specified <tt>index</tt> position
     *         exceed the immediate child node range.
     */
    public void insert(int index, T value)
    throws IndexOutOfBoundsException {
        
        insert(index, new TreeNode<>(value));
    }

    /**
     * Inserts a new <tt>node</tt> at a given <tt>index</tt> position as child.
     * If the index position is already occupied, the previous object and its
     * remaining neighbours will be shifted to the next position.
     * 
     * @param index The index position of the new child node.
     * 
     * @param node A new <i>sub-node instance</i> to be added.
     * 
     * @throws IndexOutOfBoundsException If the specified <tt>index</tt> position
     *         exceed the immediate child node range.
     * 
     * @throws IllegalArgumentException If the node to add has already a parent,
     *         it cannot added another time. A sub-node can only be added to and
     *         removed from one parent.
     */
    public void insert(int index, TreeNode<T> node)
    throws IndexOutOfBoundsException, IllegalArgumentException {

        if (node != null) {
            if (node.getParent() != null)
                throw new IllegalArgumentException();

            // Inserting at index == size appends through add, which also enforces the
            // single-parent rule; for example, with 3 children, index 3 appends and index 4
            // throws.
            if (index == getChildrenSize()) add(node);

            else if (index < 0 || index > getChildrenSize())
                throw new IndexOutOfBoundsException();

            else {
                assertChildren().add(index, node);
                node.setParent(this);
                // The inserted node is given the comparator; since it now has a parent,
                // setComparator forwards the value to the root.
                node.setComparator(getComparator());
            }
        }
    }

    /**
     * Inserts many <tt>values</tt> one-by-one at a given <tt>index</tt>
     * position as new direct children.
     * 
     * @param index The starting index for the new sub-items.
     * 
     * @param values A list with values to insert. If the index position is
     *        already occupied, the previous object and its remaining
     *        neighbours will be shifted to the next position.
     * 
     * @throws IndexOutOfBoundsException If the specified <tt>index</tt> position
     *         exceed the immediate child node range.
     * 
     * @see #remove(TreeNode)
     * 
     * @see #removeChildAt(int)
     */
    public void insert(int index, List<T> values)
    throws IndexOutOfBoundsException {

	// Each value goes at index + i so the values keep their list order; for example, inserting [a,
	// b] at 1 into [x, y] gives [x, a, b, y].
	if (values != null)
	    for (int _i = 0; _i < values.size(); _i++)
		insert(index + _i, values.get(_i));
    }

    /**
     * Inserts many <tt>values</tt> one-by one at a given <tt>index</tt>
     * position as children.
     * 
     * @param index The starting index for the new children.
     * 
     * @param values An array with values to insert. If the index position is
     *        already occupied, the previous object and its remaining
     *        neighbours will be shifted to the next position.
     * 
     * @see #remove(TreeNode)
     * 
     * @see #removeChildAt(int)
     */
    public void insert(int index, T[] values) {

	if (values != null)
	    for (int i = 0; i < values.length; i++)
		insert(index + i, values[i]);
    }

    /**
     * Determines if the given <tt>candidate</tt> is an ancestor of this node.
     *
     * @return <tt>true</tt> if <tt>candidate</tt> is the parent of this node
     *         or one of its ancestors, otherwise <tt>false</tt>.
     *
     * @see #getAncestors()
     * @see #getRoot()
     */
    public boolean isAncestor(TreeNode<T> candidate) {
	boolean _isAncestor = false;
	TreeNode<T> _parent = getParent();

	if (_parent != null)
	    if (_parent == candidate)
		_isAncestor = true;
	    else
		_isAncestor = _parent.isAncestor(candidate);

	return _isAncestor;
    }

    /**
     * Determines if this node is the root of its tree.
     * 
     * @return <tt>true</tt> if there is no parent node and
     *         <tt>false</tt> otherwise.
     */
    public boolean isRoot() {
	if (getParent() == null)
	    return true;

	return false;
    }

    /**
     * Gets an iterator for all elements in depth-first
     * preorder traversal.
     */
    @Override public TreeNodeIterator<T> iterator() {
        return new TreeNodeIterator<>(this);
    }

    /**
     * Removes a descendant <tt>node</tt> from this node.
     *
     * @param node The node to remove.
     *
     * @return The removed, ready-for-external-processing node, or
     *         <tt>null</tt> if it is not a descendant of this node.
     *
     * @see #insert(int,TreeNode)
     * @see #insert(int,List)
     * @see #insert(int,T)
     * @see #insert(int,T[])
     *
     * @see #removeByValue(Object)
     * @see #removeByUid(String)
     *
     * @see #removeChildAt(int)
     */
    public TreeNode<T> remove(TreeNode<T> node) {

        // Only nodes strictly below this one are removed; passing this node itself, or a node from
        // another tree, returns null.
        if (node != null && node.isAncestor(this)) {

            /* Detach this node in the parents children list.*/
            final TreeNode<T> _parent = node.getParent();
            _parent.children.remove(node);
            // An emptied child list is set back to null, as hasChildren would do.
            if (_parent.children.size() == 0) _parent.children = null;

            /* Permit external children management by erase parent.*/
            node.setParent(null);
            // The detached node becomes a root of its own, so it gets a copy of the old tree's
            // comparator to keep sorting the same way.
            node.setComparator(getComparator());
            return node;
        }

        return null;
    }

    /**
     * Removes a descendant node with an associated <tt>uid</tt>
     * from this node.
     * 
     * @see #insert(int,TreeNode)
     * @see #insert(int,List)
     * @see #insert(int,T)
     * @see #insert(int,T[])
     * 
     * @see #removeChildAt(int)
     * @see #removeByValue(Object)
     */
    public TreeNode<T> removeByUid(String uid) {

        return remove(getByUid(uid));
    }

    /**
     * Removes a descendant node with an associated <tt>value</tt>
     * from this node.
     * 
     * @see #insert(int,TreeNode)
     * @see #insert(int,List)
     * @see #insert(int,T)
     * @see #insert(int,T[])
     * 
     * @see #removeChildAt(int)
     * 
     * @see #removeByUid(String)
     */
    public TreeNode<T> removeByValue(T value) {

        return remove(getByValue(value));
    }

    /**
     * Removes a child <tt>node</tt> with an associated <tt>index</tt>
     * from this node.
     *
     * @param index The location of the child node to be removed.
     *
     * @return The removed, ready-for-external-processing node.
     *
     * @see #remove(TreeNode)
     * 
     * @see #insert(int,TreeNode)
     * @see #insert(int,List)
     * @see #insert(int,T)
     * @see #insert(int,T[])
     * 
     * @see #removeByUid(String)
     * @see #removeByValue(Object)
     */
    public TreeNode<T> removeChildAt(int index)
    throws IndexOutOfBoundsException {

        TreeNode<T> _removedChild = null;

        // A node without children throws here, as an out-of-range index would.
        if (children == null)
            throw new IndexOutOfBoundsException();

        /* Remove parent link and comparator for further use.*/
        TreeNode<T> _n = children.get(index);
        // The child is detached before being taken from the list; an invalid index throws from get
        // before any change is made.
        if (_n != null) {
            _n.setParent(null);
            _n.setComparator(getComparator());
        }

        _removedChild = children.get(index);
        children.remove(index);
        if (children.size() == 0) children = null;

        return _removedChild;
    }

    /**
     * Reverses the order of all children and descending sub-items.
     */
    public void reverse() {

	if (hasChildren()) {
	    // Children are reversed first and then each subtree, so the whole pre-order is mirrored
	    // level by level.
	    Collections.reverse(children);

	    for (TreeNode<T> _n : children)
	    	_n.reverse();
	}
    }

    /**
     * Defines the preferred {@link Comparator} of the whole tree; it is
     * stored at the root node.
     * 
     * @param comparator The comparator to find the correct order.
     * 
     * @see #getComparator()
     * 
     * @see #add(TreeNode)
     */
    public void setComparator(Comparator<Object> comparator) {	
	// The comparator is cleared on this node first so that a non-root node does not keep a copy
	// next to the root's.
	this.comparator = null;
	
	if (isRoot())
	    this.comparator = comparator;
	else
	    getRoot().setComparator(comparator);
    }

    /**
     * Sets the parent node.
     * 
     * @param parent The new parent, or <tt>null</tt> to detach this node.
     */
    void setParent(TreeNode<T> parent) {
        this.parent = parent;
    }

    /**
     * Assign a unique ID to this node instance. If <tt>uid</tt> is
     * <tt>null</tt>, a new one is created.
     *
     * @see #createUid()
     * @see #getUid()
     * @see #getValue()
     */
    public void setUid(String uid) {
        // A null uid never leaves the node without one; a fresh one is generated instead.
        if (uid == null)
            createUid();
        else
            this.uid = uid;
    }

    /**
     * Sets a specific data item to this node which replaces the
     * existent encapsulated value object.
     *
     * @see #createUid()
     * @see #getUid()
     * @see #getValue()
     * @see #getValueByUid(String)
     */
    public void setValue(T value) {
        this.value = value;
    }
    
    /**
     * Sets a new <tt>value</tt> object to this node or the descendant
     * node with the given {@link #uid unique identifier}.
     * 
     * @param uid The ID of the handling tree node.
     * 
     * @param value Another data item to replace the current
     *        value field.
     * 
     * @return <tt>true</tt> if a node with the <tt>uid</tt> was found and
     *         its value set, otherwise <tt>false</tt>.
     * 
     * @see #createUid()
     * @see #getUid()
     * @see #getValue()
     * @see #getValueByUid(String)
     */
    public boolean setValueByUid(String uid, T value) {
        TreeNode<T> _node = getByUid(uid);

        if (_node != null) {
            _node.setValue(value);
            return true;
        }

        return false;
    }

    /**
     * Sorts this and all descending children nodes. The order is ascending and
     * decided by the {@link #getComparator() comparator} of the tree.
     * 
     * @see #reverse()
     * @see #toString()
     * @see #deepToString(boolean)
     */
    public void sort() {

	if (hasChildren()) {
	    // Collections.sort uses compareTo, which asks the root comparator, so all levels of the
	    // tree are ordered by the same rule.
	    Collections.sort(children);

	    for (TreeNode<T> _n : children)
	    	_n.sort();
	}
    }
    
    /**
     * Returns a simple string representation for this instance,
     * as {@code <value marker>}.
     *
     * @see #deepToString(boolean)
     */
    @Override
    public String toString() {
        StringBuilder _sb = new StringBuilder();

        _sb.append("<");
        _sb.append(getValue());

        if (hasMarks()) {
            _sb.append(" ");
            _sb.append(getMarker());
        }

        _sb.append(">");
        return _sb.toString();
    }
}

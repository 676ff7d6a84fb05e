/*
 * Keeps two-way links between MongoNode documents. Each link is a destination entry on the
 * pointing node plus a matching pointer entry on the target node, and both sides are lists of
 * reference maps holding an id and a title. makeReference writes the pointer side first and then
 * the destination side, each through the node manager's atomicStore. The remove methods check EDIT
 * access on both nodes, drop the pointer entry on the target for each matching reference, and then
 * store the shortened destination list. The lookup methods resolve stored ids to nodes, drop
 * entries whose lookup fails for any reason other than an access error, and put the shortened list
 * back with node.put rather than atomicStore.
 */
package dlab.content.node.mongo;

import com.mongodb.BasicDBObject;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.reference.IReferenceManager;
import dlab.util.arg.Arg;
import dlab.util.text.TextMessage;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reference manager for MongoNode. Every link is stored twice, once on each end, so writes must
 * touch both nodes to stay consistent.
 */
public class MongoReferenceManager implements IReferenceManager<MongoNode> {

    private static final Logger logger = LoggerFactory.getLogger(MongoReferenceManager.class);
    /**
     * The repository is resolved again on every getRepository call; only the node manager taken
     * from it is cached.
     */
    private IRepositoryResolver<MongoSession, MongoNode> repositoryResolver;
    /**
     * Transient cache filled by getNodeManager. After deserialization it is null and is fetched
     * again from the repository on first use.
     */
    private transient MongoNodeManager nodeManager;
    /**
     * Node property listing the nodes that point at this node, each as a reference map with the
     * pointing node's id and the link title.
     */
    public static final String POINTER_PROPERTY = "_nodePointers";
    /**
     * Node property listing the nodes this node points to, each as a reference map with the
     * target's id and the link title.
     */
    public static final String DESTINATION_PROPERTY = "_nodeDestinations";

    /**
     * Only the resolver is checked and kept here; no repository lookup happens until a method
     * needs the node manager.
     */
    public MongoReferenceManager(IRepositoryResolver<MongoSession, MongoNode> repositoryResolver) {
        Arg.notNull(repositoryResolver, "repositoryResolver");

        this.repositoryResolver = repositoryResolver;
    }

    // -----------------------------------------------------------------------------
    // data
    // -----------------------------------------------------------------------------
    private void addDestination(MongoNode pointerNode, MongoReference reference, Principal principal) throws Exception {
        Arg.notNull(pointerNode, "pointerNode");
        Arg.notNull(reference, "reference");
        Arg.notNull(principal, "principal");

        // The list is rebuilt from the node each call. If an equal reference is already present,
        // the method returns without storing, so calling makeReference twice for the same pair and
        // title leaves one entry.
        Collection<MongoReference> _destinations = getDestinations(pointerNode);
        for (MongoReference _r : _destinations) {
            if (_r.equals(reference)) {
                return;
            }
        }

        // Appends the new reference and persists the whole list under the principal, replacing the
        // stored property.
        _destinations.add(reference);
        getNodeManager().atomicStore(pointerNode, DESTINATION_PROPERTY, _destinations, principal);
    }

    private void addPointer(MongoNode destinationNode, MongoReference reference, Principal principal) throws Exception {
        Arg.notNull(destinationNode, "destinationNode");
        Arg.notNull(reference, "reference");
        Arg.notNull(principal, "principal");

        // Mirror of addDestination on the target node. An equal pointer reference already present
        // means nothing is stored.
        Collection<MongoReference> _pointers = getPointers(destinationNode);
        for (MongoReference _r : _pointers) {
            if (_r.equals(reference)) {
                return;
            }
        }

        _pointers.add(reference);
        getNodeManager().atomicStore(destinationNode, POINTER_PROPERTY, _pointers, principal);
    }

    // -----------------------------------------------------------------------------
    // access
    // -----------------------------------------------------------------------------
    private IAccessManager getAccessManager() {
        return getNodeManager().getAccessManager();
    }

    // -----------------------------------------------------------------------------
    // data
    // -----------------------------------------------------------------------------
    @Override
    public Collection<String> getDestinationIdentifiers(MongoNode node, Principal principal) {
        Arg.notNull(principal, "principal");

        Collection<MongoReference> _destinations = getDestinations(node);

        // Ids are collected in a HashSet, so a target linked under several titles is listed once,
        // e.g. entries (B,"x") and (B,"y") give {B}. The order of the stored list is not kept.
        Set<String> _destinationIds = new HashSet<String>();
        for (MongoReference _r : _destinations) {
            _destinationIds.add(_r.getReferenceId());
        }

        return _destinationIds;
    }

    // -----------------------------------------------------------------------------
    // private
    // -----------------------------------------------------------------------------
    private Collection<MongoReference> getDestinations(MongoNode node) {
        Arg.notNull(node, "node");

        // Returns a new list on every call, empty when the property is absent. Adding or removing
        // its elements does not change the node until setDestinations or atomicStore writes it
        // back. Each stored element is cast to a Map.
        Collection<MongoReference> _references = new ArrayList<>();
        @SuppressWarnings ("unchecked")
        Collection<Object> _list = (Collection<Object>) node.get(DESTINATION_PROPERTY);
        if (_list != null) {
            for (Object _o : _list) {
                _references.add(new MongoReference((Map<String, Object>) _o));
            }
            return _references;
        }

        return _references;
    }

    // -----------------------------------------------------------------------------
    // destination
    // -----------------------------------------------------------------------------
    @Override
    public Collection<MongoNode> getDestinations(MongoNode node, Principal principal) throws Exception {
        Arg.notNull(principal, "principal");

        Collection<MongoReference> _destinations = getDestinations(node);
        // An explicit iterator is used so entries whose lookup fails can be removed from the list
        // during the loop.
        Iterator<MongoReference> _destination = _destinations.iterator();
        Collection<MongoNode> _destinationNodes = new ArrayList<>(_destinations.size());
        while (_destination.hasNext()) {
            MongoReference _r = _destination.next();
            try {
                // The source node is passed as context to getNodeById together with the stored
                // target id.
                _destinationNodes.add(getNodeManager().getNodeById(node, _r.getReferenceId(), principal));
            } catch (IllegalAccessException _e) {
                logger.warn("The " + TextMessage.message("principal", principal) + " is not allowed to access destination "
                    + TextMessage.message("node", node));
            } catch (Throwable _t) {
                // Any other failure, including Errors, drops the entry from the local list. The
                // shortened list is put back on the node after the loop, so later calls skip that
                // id.
                _destination.remove();

                if (logger.isDebugEnabled()) {
                    logger.debug("Failure getting destination " + TextMessage.message("id", _r.getReferenceId()) + " "
                        + TextMessage.message("title", _r.getReferenceTitle()), _t);
                }
            }
        }

        // Store destinations again.
        setDestinations(node, _destinations);

        return _destinationNodes;
    }

    /**
     * Same as the method above, but it only resolves entries whose title equals pointerTitle.
     * Other entries are skipped without lookup and are written back unchanged.
     */
    @Override
    public Collection<MongoNode> getDestinations(MongoNode node, String pointerTitle, Principal principal) throws Exception {
        Arg.notNull(pointerTitle, "pointerTitle");
        Arg.notNull(principal, "principal");

        Collection<MongoReference> _destinations = getDestinations(node);
        Iterator<MongoReference> _destination = _destinations.iterator();
        Collection<MongoNode> _destinationNodes = new ArrayList<>(_destinations.size());
        while (_destination.hasNext()) {
            MongoReference _r = _destination.next();
            if (!pointerTitle.equals(_r.getReferenceTitle())) {
                continue;
            }

            try {
                _destinationNodes.add(getNodeManager().getNodeById(node, _r.getReferenceId(), principal));
            } catch (IllegalAccessException _e) {
                logger.warn("The " + TextMessage.message("principal", principal) + " is not allowed to access pointer "
                    + TextMessage.message("node", node));
            } catch (Throwable _t) {
                _destination.remove();

                if (logger.isDebugEnabled()) {
                    logger.debug("Failure getting destination " + TextMessage.message("id", _r.getReferenceId()) + " "
                        + TextMessage.message("title", _r.getReferenceTitle()), _t);
                }
            }
        }

        // Store destinations again.
        setDestinations(node, _destinations);

        return _destinationNodes;
    }

    /**
     * Lazily caches the repository's node manager, which is cast to MongoNodeManager because
     * atomicStore and getNodeById are called on it.
     */
    private MongoNodeManager getNodeManager() {
        if (nodeManager == null) {
            nodeManager = (MongoNodeManager) getRepository().getNodeManager();
        }

        return nodeManager;
    }

    // -----------------------------------------------------------------------------
    // pointer
    // -----------------------------------------------------------------------------
    private Collection<MongoReference> getPointers(MongoNode node) {
        Arg.notNull(node, "node");

        // Pointer-side counterpart of the private getDestinations. It returns a new list, empty
        // when the property is absent.
        Collection<MongoReference> _references = new ArrayList<>();
        @SuppressWarnings ("unchecked")
        Collection<BasicDBObject> _list = (Collection<BasicDBObject>) node.get(POINTER_PROPERTY);
        if (_list != null) {
            for (Object _o : _list) {
                _references.add(new MongoReference((Map<String, Object>) _o));
            }
            return _references;
        }

        return _references;
    }

    /**
     * Resolves every pointer entry to the node that points here. Access errors keep the entry, and
     * other failures remove it before the list is put back on the node.
     */
    @Override
    public Collection<MongoNode> getPointers(MongoNode node, Principal principal) throws Exception {
        Arg.notNull(principal, "principal");

        Collection<MongoReference> _pointers = getPointers(node);
        Iterator<MongoReference> _pointer = _pointers.iterator();
        Collection<MongoNode> _pointerNodes = new ArrayList<>();
        while (_pointer.hasNext()) {
            MongoReference _r = _pointer.next();
            try {
                _pointerNodes.add(getNodeManager().getNodeById(node, _r.getReferenceId(), principal));
            } catch (IllegalAccessException _e) {
                logger.warn("The " + TextMessage.message("principal", principal) + " is not allowed to access pointer "
                    + TextMessage.message("node", node));
            } catch (Throwable _t) {
                _pointer.remove();

                if (logger.isDebugEnabled()) {
                    logger
                        .debug("Failure getting pointer " + TextMessage.message("id", _r.getReferenceId()) + " " + TextMessage.message("title", _r.getReferenceTitle()),
                            _t);
                }
            }
        }

        // Store pointers again.
        setPointers(node, _pointers);

        return _pointerNodes;
    }

    /**
     * Title-filtered pointer lookup. Only entries with a title equal to pointerTitle are resolved
     * or can be dropped; the rest stay as stored.
     */
    @Override
    public Collection<MongoNode> getPointers(MongoNode node, String pointerTitle, Principal principal) throws Exception {
        Arg.notNull(pointerTitle, "pointerTitle");
        Arg.notNull(principal, "principal");

        Collection<MongoReference> _pointers = getPointers(node);
        Iterator<MongoReference> _pointer = _pointers.iterator();
        Collection<MongoNode> _pointerNodes = new ArrayList<>();
        while (_pointer.hasNext()) {
            MongoReference _r = _pointer.next();
            if (!pointerTitle.equals(_r.getReferenceTitle())) {
                continue;
            }

            try {
                _pointerNodes.add(getNodeManager().getNodeById(node, _r.getReferenceId(), principal));
            } catch (IllegalAccessException _e) {
                logger.warn("The " + TextMessage.message("principal", principal) + " is not allowed to access pointer "
                    + TextMessage.message("node", node));
            } catch (Throwable _t) {
                _pointer.remove();

                if (logger.isDebugEnabled()) {
                    logger
                        .debug("Failure getting pointer " + TextMessage.message("id", _r.getReferenceId()) + " " + TextMessage.message("title", _r.getReferenceTitle()),
                            _t);
                }
            }
        }

        // Store pointers again.
        setPointers(node, _pointers);

        return _pointerNodes;
    }

    // -----------------------------------------------------------------------------
    // repository
    // -----------------------------------------------------------------------------
    private IRepository<MongoSession, MongoNode> getRepository() {
        return repositoryResolver.resolveRepository();
    }

    /**
     * Reads the stored property only, with no node lookup. Entries whose targets no longer resolve
     * still count until a getDestinations call drops them.
     */
    @Override
    public boolean hasDestination(MongoNode node) throws Exception {
        if (getDestinations(node).size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * True as soon as any stored destination entry has a title equal to pointerTitle, whether or
     * not its target still resolves.
     */
    @Override
    public boolean hasDestination(MongoNode node, String pointerTitle) throws Exception {
        Arg.notNull(pointerTitle, "pointerTitle");

        Collection<MongoReference> _destinations = getDestinations(node);
        for (MongoReference _r : _destinations) {
            if (pointerTitle.equals(_r.getReferenceTitle())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks only the stored pointer list, with the same caveat as hasDestination about entries
     * that no longer resolve.
     */
    @Override
    public boolean hasPointer(MongoNode node) throws Exception {
        if (getPointers(node).size() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public boolean hasPointer(MongoNode node, String pointerTitle) throws Exception {
        Arg.notNull(pointerTitle, "pointerTitle");

        Collection<MongoReference> _pointers = getPointers(node);
        for (MongoReference _r : _pointers) {
            if (pointerTitle.equals(_r.getReferenceTitle())) {
                return true;
            }
        }

        return false;
    }

    // -----------------------------------------------------------------------------
    // referencing
    // -----------------------------------------------------------------------------
    @Override
    public synchronized void makeReference(MongoNode pointerNode, String pointerTitle, MongoNode destinationNode, Principal principal) throws Exception {
        Arg.notNull(pointerNode, "pointerNode");
        Arg.notNull(pointerTitle, "pointerTitle");
        Arg.notNull(destinationNode, "destinationNode");
        Arg.notNull(principal, "principal");

        // Both entries carry the same title. For makeReference(A,"link",B), B's pointer list gains
        // (A,"link") and A's destination list gains (B,"link"). If the second store throws, B
        // keeps a pointer entry with no matching destination on A. The synchronized keyword
        // serializes calls only on this manager instance.
        addPointer(destinationNode, new MongoReference(pointerNode.getIdentifier(), pointerTitle), principal);
        addDestination(pointerNode, new MongoReference(destinationNode.getIdentifier(), pointerTitle), principal);
    }

    // -----------------------------------------------------------------------------
    // removing
    // -----------------------------------------------------------------------------
    private void removePointer(MongoNode pointerNode, MongoNode destinationNode, MongoReference reference, Principal principal) throws Exception {
        Arg.notNull(pointerNode, "pointerNode");
        Arg.notNull(destinationNode, "destinationNode");
        Arg.notNull(reference, "reference");
        Arg.notNull(principal, "principal");

        // Rebuilds the entry that makeReference stored on the target: the pointing node's id with
        // the destination entry's title. Only the first equal entry is removed, and the list is
        // stored even if nothing matched.
        MongoReference _pointer = new MongoReference(pointerNode.getIdentifier(), reference.getReferenceTitle());
        Collection<MongoReference> _pointers = getPointers(destinationNode);
        Iterator<MongoReference> _it = _pointers.iterator();
        while (_it.hasNext()) {
            MongoReference _r = _it.next();
            if (_r.equals(_pointer)) {
                _it.remove();
                break;
            }
        }

        getNodeManager().atomicStore(destinationNode, POINTER_PROPERTY, _pointers, principal);
    }

    @Override
    public synchronized void removeReferences(MongoNode pointerNode, MongoNode destinationNode, Principal principal) throws Exception {
        // Only destination entries that name destinationNode are processed; entries that name
        // other nodes stay on pointerNode.
        Collection<MongoReference> _destinations = getDestinations(pointerNode);
        Iterator<MongoReference> _reference = _destinations.iterator();
        boolean _removed = false;

        // EDIT rights are needed on both nodes. Otherwise nothing is changed and an
        // IllegalAccessException naming the pointing node is thrown.
        if (getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, pointerNode, principal)
            && getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, destinationNode, principal)) {
            try {
                while (_reference.hasNext()) {
                    MongoReference _ref = _reference.next();
                    // Matching is by target id only, so every title linking pointerNode to
                    // destinationNode is removed. Each match reads and stores the target's pointer
                    // list again through removePointer.
                    if (destinationNode.getIdentifier().equals(_ref.getReferenceId())) {
                        removePointer(pointerNode, destinationNode, _ref, principal);
                        _reference.remove();
                        _removed = true;
                    }
                }
            } catch (Exception _e) {
                // If removePointer throws, the entries already cleared on the target are also
                // persisted as removed on the pointing node before rethrowing. The entry that
                // failed is still in the list because its iterator removal was not reached.
                if (_removed) {
                    getNodeManager().atomicStore(pointerNode, DESTINATION_PROPERTY, _destinations, principal);
                }

                throw _e;
            }

            // The destination list is stored only when at least one entry was removed, so a call
            // that matches nothing writes nothing.
            if (_removed) {
                getNodeManager().atomicStore(pointerNode, DESTINATION_PROPERTY, _destinations, principal);
            }
        } else {
            throw new IllegalAccessException(
                "The " + TextMessage.message("principal", principal) + " is not allowed to store the " + TextMessage.message("node", pointerNode));
        }
    }

    @Override
    public synchronized void removeReferences(MongoNode pointerNode, MongoNode destinationNode, String pointerTitle, Principal principal) throws Exception {
        Collection<MongoReference> _destinations = getDestinations(pointerNode);
        Iterator<MongoReference> _reference = _destinations.iterator();
        boolean _removed = false;

        if (getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, pointerNode, principal)
            && getAccessManager().isAllowedTo(IAccessManager.Operation.EDIT, destinationNode, principal)) {
            try {
                while (_reference.hasNext()) {
                    MongoReference _ref = _reference.next();
                    // Title and target id must both match. With entries (B,"x") and (B,"y") and
                    // title "x", only (B,"x") and its pointer entry on B are removed.
                    if (pointerTitle.equals(_ref.getReferenceTitle()) && destinationNode.getIdentifier().equals(_ref.getReferenceId())) {
                        removePointer(pointerNode, destinationNode, _ref, principal);
                        _reference.remove();
                        _removed = true;
                    }
                }
            } catch (Exception _e) {
                if (_removed) {
                    getNodeManager().atomicStore(pointerNode, DESTINATION_PROPERTY, _destinations, principal);
                }

                throw _e;
            }

            if (_removed) {
                getNodeManager().atomicStore(pointerNode, DESTINATION_PROPERTY, _destinations, principal);
            }
        } else {
            throw new IllegalAccessException(
                "The " + TextMessage.message("principal", principal) + " is not allowed to store the " + TextMessage.message("node", pointerNode));
        }
    }

    // -----------------------------------------------------------------------------
    // private
    // -----------------------------------------------------------------------------
    private void setDestinations(MongoNode node, Collection<MongoReference> destinations) {
        Arg.notNull(node, "node");

        // Puts the MongoReference list on the node directly, without atomicStore or a principal;
        // lookups use this to write back their shortened lists.
        node.put(DESTINATION_PROPERTY, destinations);
    }

    private void setPointers(MongoNode node, Collection<MongoReference> pointers) {
        Arg.notNull(node, "node");

        // Pointer-side counterpart of setDestinations, used after pointer lookups drop
        // unresolvable entries.
        node.put(POINTER_PROPERTY, pointers);
    }
}

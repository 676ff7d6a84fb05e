package dlab.api.content.utility;

import dlab.api.content.service.IContentListRequest;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.service.INodeTouchRequest;

import java.io.Serializable;
import java.util.List;

/**
 * Provides decoration of arbitrary data handled by the repository.
 * 
 * 
 * @param <T>
 *          The type of the underlying repository object.
 * @param <P>
 *          The auth object (possessing roles of the currently logged on user).
 */
public interface IUtilityDecoratorService<T, P> extends Serializable {

  /**
   * Name of the content node that holds decoration data for the given content request.
   */
  String getDecorationContentNodeName(IContentNodeRequest<T> node);

  /**
   * Name of the content node that holds decoration data underneath the given file node.
   */
  String getDecorationContentNodeName(INodeTouchRequest fileNode);

  /**
   * Path of the root node under which decoration content for the given node is kept.
   */
  String getDecorationRootNodePath(INodeTouchRequest node);

  /**
   * Service for fine grained access to user roles.
   */
  boolean isAllowedToDecorate(INodeTouchRequest node, P p);

  /**
   * Loads all {@link T}instances stored by {@link #store(IContentListRequest, Object)}.
   */
  List<T> loadDecorationContent(IContentListRequest<T> content);

  /**
   * Loads a {@link T} instance stored by {@link #store(IContentNodeRequest, Object)}.
   */
  T loadDecorationContent(IContentNodeRequest<T> content);

  /**
   * Loads all {@link T} names stored by {@link #store(IContentListRequest, Object)}.
   */
  List<String> loadDecorationNodeNames(INodeTouchRequest node);

  /**
   * Called after the removal of a certain {@link IContentNodeRequest} instance with all it's related utilities.
   * @param content The removed content instance. If no content is yet assigned then null is passed instead.
   * @param p The auth object.
   */
  void onAfterRemove(IContentNodeRequest<T> content, P p);

  /**
   * Called after the removal of the {@link INodeTouchRequest} instance containing all utilities handled by this service.
   * @param node The removed node. If it was a file node, then it will be touched before.
   * @param p The auth object.
   */
  void onAfterRemove(INodeTouchRequest node, P p);

  /**
   * Called after the storage of a {@link IContentNodeRequest} instance with all related utilities.
   * @param content The stored content entity.
   * @param p The auth object.
   */
  void onAfterStore(IContentNodeRequest<T> content, P p);

  /**
   * Called after the store of a {@link INodeTouchRequest} instance.
   * @param node The stored node.
   * @param p The auth object.
   */
  void onAfterStore(INodeTouchRequest node, P p);

  /**
   * Called before the removal of a certain {@link IContentNodeRequest} instance with all it's related utilities.
   * @param content The content instance to be removed.
   * @param p The auth object.
   */
  void onBeforeRemove(IContentNodeRequest<T> content, P p);

  /**
   * Called before the removal of a {@link INodeTouchRequest} instance with all related utilities.
   * @param node The node to be removed.
   * @param p The auth object.
   */
  void onBeforeRemove(INodeTouchRequest node, P p);

  /**
   * Called before a {@link IContentNodeRequest} instance is stored with all related utilities.
   * @param content The content to be stored.
   * @param p The auth object.
   */
  void onBeforeStore(IContentNodeRequest<T> content, P p);

  /**
   * Called before a {@link INodeTouchRequest} instance is stored with all related utilities.
   * @param node The node to be stored.
   * @param p The auth object.
   */
  void onBeforeStore(INodeTouchRequest node, P p);

  /**
   * Removes one stored instance; the store and remove calls are framed by the matching onBefore
   * and onAfter callbacks.
   */
  void remove(IContentNodeRequest<T> node, P p);

  /**
   * Performs a removal of all {@link T} instances underneath the given node.
   *
   * @param node The {@link INodeTouchRequest} instance to filter the instances to be removed.
   * @param p The auth object.
   */
  void remove(INodeTouchRequest node, P p);

  /**
   * Performs a store of a list of {@link T} instances to the repository with a default names.
   * @param nodeCandidate The candidate node to be checked inside the list request. It contains content on the first level
   *                      and also the list of containers to iterate over.
   * @param p The auth object.
   */
  void store(IContentListRequest<T> nodeCandidate, P p);

  /**
   * Performs a store of a {@link T} instance in the repository with the specified name.
   * @param content The content to be stored underneath the file node instance.
   * @param p The auth object.
   */
  void store(IContentNodeRequest<T> content, P p);

  /**
   * Performs a store of {@link T} instances in the repository with default names.
   * @param fileNode The file node to store the instances underneath.
   * @param p The auth object.
   */
  void store(INodeTouchRequest fileNode, P p);
}

/*
 * Manages named workspaces on a repository typed by S and N and exposes its repository, node
 * manager and access manager; create, delete and rename take the acting Principal.
 */
package dlab.api.content.workspace;

import dlab.api.content.IRepository;
import dlab.api.content.access.IAccessManager;
import dlab.api.content.node.INodeManager;

import java.security.Principal;
import java.util.List;

public interface IWorkspaceManager<S, N> {

  public void create(String name, Principal user) throws Exception;

  public void delete(String name, Principal user) throws Exception;

  public IAccessManager getAccessManager();

  public INodeManager<S, N> getNodeManager();

  public IRepository<S, N> getRepository();

  public List<String> getWorkspaces() throws Exception;

  public List<String> getWorkspaces(Principal user) throws Exception;

  /**
   * Unlike the listing calls, it declares no checked exception.
   */
  public boolean hasWorkspace(String workspace);

  public void rename(String oldName, String newName, Principal user) throws Exception;
}

/*
 * Hands out per-node counters kept in a long property whose name the caller supplies. Every public
 * method synchronizes on the class object, so all instances in one JVM run one at a time. The
 * repository lock, taken on a freshly loaded copy of the node, guards that copy while it is read
 * and stored. After the stored copy changes, the same change is mirrored on the caller's node so
 * it does not keep a stale value.
 */
package dlab.content.node;

import dlab.api.content.IRepositoryResolver;
import dlab.api.content.node.INodeManager;
import dlab.api.content.node.id.IIdManager;
import dlab.api.content.ocm.ILockingControl;
import dlab.util.arg.Arg;

import java.security.Principal;

public class IdManager<S, N>
	implements IIdManager<N>
{
	private IRepositoryResolver<S, N> repositoryResolver;
	/**
	 * Resolved lazily and not serialized. After deserialization it is null and is looked up again
	 * on first use.
	 */
	private transient INodeManager<S, N> nodeManager;

	public IdManager(IRepositoryResolver<S, N> repositoryResolver)
	{
		Arg.notNull(repositoryResolver, "repositoryResolver");
		this.repositoryResolver = repositoryResolver;
	}

	private INodeManager<S, N> getNodeManager()
	{
		if(nodeManager == null)
		{
			nodeManager = repositoryResolver.resolveRepository().getNodeManager();
		}
		return nodeManager;
	}

	public long incrementId(N node, String idName, Principal principal)
		throws Exception
	{
		synchronized(IdManager.class)
		{
			long _id;
			boolean _incremented;
			{
				_incremented = false;
				int _counter = 0;
				_id = -1;
				while(true)
				{
					try
					{
						// Reloads the node by its identifier, so the increment works on the stored
						// value rather than on the caller's possibly outdated copy.
						N _node = getNodeManager().getNodeById(node, getNodeManager().getIdentifier(node), principal);
						getNodeManager().getLockManager().lock(_node, ILockingControl.LockingDuration.DEFAULT, principal);
						try
						{
							Long _oldId = getNodeManager().getPropertyManager().getValue(_node, idName, Long.class);
							if(_oldId != null)
							{
								_id = _oldId + 1;
							}
							// Missing or non-positive values restart at 1. A stored 5 gives 6; an
							// absent value leaves -1, which becomes 1; a stored -4 gives -3, which
							// also becomes 1.
							if(_id <= 0)
							{
								_id = 1;
							}
							getNodeManager().getPropertyManager().setValue(_node, idName, _id);
							getNodeManager().store(_node, principal);
							_incremented = true;
						}
						finally
						{
							getNodeManager().getLockManager().unlock(_node, principal);
						}
						// set original node to be up to date
						getNodeManager().getPropertyManager().setValue(node, idName, _id);
						return _id;
					}
					catch(Exception _t)
					{
						// Each failure counts as one attempt, and the tenth rethrows. A failure
						// after the store has succeeded, for example in unlocking or mirroring,
						// returns the stored id instead of incrementing again.
						if(++_counter == 10)
						{
							throw _t;
						}
						if(_incremented)
						{
							return _id;
						}
					}
				}
			}
		}
	}

	public long getId(N node, String idName, Principal principal)
		throws Exception
	{
		synchronized(IdManager.class)
		{
			// Reads only the caller's node, without reloading or locking, and returns -1 when the
			// property is absent.
			Long _value = getNodeManager().getPropertyManager().getValue(node, idName, Long.class);
			if(_value != null)
			{
				return _value;
			}
			return -1;
		}
	}

	public void resetId(N node, String idName, Principal principal)
		throws Exception
	{
		synchronized(IdManager.class)
		{
			Boolean _resetted = false;
			int _counter = 0;
			do
			{
				try
				{
					N _node = getNodeManager().getNodeById(node, getNodeManager().getIdentifier(node), principal);
					getNodeManager().getLockManager().lock(_node, ILockingControl.LockingDuration.DEFAULT, principal);
					try
					{
						getNodeManager().getPropertyManager().delete(_node, idName);
						getNodeManager().store(_node, principal);
						_resetted = true;
					}
					finally
					{
						getNodeManager().getLockManager().unlock(_node, principal);
					}
					// set original node to be up to date
					getNodeManager().getPropertyManager().delete(node, idName);
				}
				catch(Exception _t)
				{
					// Up to ten attempts. Once the deletion has been stored, a later failure such
					// as in mirroring ends the loop without rethrowing, unless it is the tenth
					// failure.
					if(++_counter == 10)
					{
						throw _t;
					}
				}
			}
			while(!_resetted);
		}
	}
}

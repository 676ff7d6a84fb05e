package dlab.content.service;

import dlab.api.content.IRepository;
import dlab.api.content.IRepositoryResolver;
import dlab.api.content.service.IContentManager;
import dlab.api.content.service.IContentNodeRequest;
import dlab.api.content.workspace.IWorkspaceManager;
import dlab.api.security.IPasswordReservation;
import dlab.api.security.IPasswordReservationService;
import dlab.api.user.IDirectory;
import dlab.api.user.IPerson;
import dlab.api.user.IUser;
import dlab.content.manager.ContentNodeRequest;
import dlab.util.arg.Arg;
import dlab.util.text.TextMessage;
import dlab.util.uid.UID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of IPasswordReservationService.
 * 
 */
public class PasswordReservationService implements IPasswordReservationService
{

	/** Serialization constant. */
	private static final long serialVersionUID = 1L;

	/** Logger used by this class. */
	private static final Logger logger = LoggerFactory.getLogger(PasswordReservationService.class);

	/** The repository resolver. */
	private IRepositoryResolver<?, ?> repositoryResolver;

	/** The directory. */
	private IDirectory<IPerson> directory;

	/** Whether the reservation workspace is known to exist. */
	private boolean hasReservationWorkspace = false;

	/**
	 * Instantiates a new password reservation service.
	 * 
	 * @param pDirectory
	 *            The directory.
	 * @param pRepositoryResolver
	 *            The repository resolver.
	 */
	public PasswordReservationService(IDirectory<IPerson> pDirectory, IRepositoryResolver<?, ?> pRepositoryResolver)
	{
		Arg.notNull(pDirectory, "directory");
		Arg.notNull(pRepositoryResolver, "repositoryResolver");

		directory = pDirectory;
		repositoryResolver = pRepositoryResolver;
	}

	/**
	 * Check reservation workspace, creating it if missing.
	 * 
	 * @return true, if successful
	 */
	private boolean checkReservationWorkspace()
	{
		// This check runs without the lock; once the flag is true, later calls return without
		// locking.
		if (hasReservationWorkspace)
		{
			return true;
		}

		// Under the lock the workspace is checked again, so two threads cannot both try to create
		// it.
		synchronized (this)
		{
			try
			{
				if (!getWorkspaceManager().hasWorkspace("AdministrativeReservations"))
				{
					getWorkspaceManager().create("AdministrativeReservations",
							getReservationCredentials());

					hasReservationWorkspace = true;
				}
				else
				{
					hasReservationWorkspace = true;
				}

			}
			catch (Throwable t)
			{
				logger.error("The profile workspace could not be created", t);
			}

			return hasReservationWorkspace;
		}
	}

	/**
	 * Creates the reservation request.
	 * 
	 * @param pReservationId
	 *            The reservation id.
	 * 
	 * @return the i content node request
	 */
	private IContentNodeRequest<IPasswordReservation> createReservationRequest(String pReservationId)
	{
		// The raw cast is needed because ContentNodeRequest is not typed to IPasswordReservation.
		IContentNodeRequest<IPasswordReservation> _request = (IContentNodeRequest) new ContentNodeRequest();

		// Each reservation is stored at /<reservationId> in the AdministrativeReservations
		// workspace.
		_request.setContentPath(new StringBuilder("/").append(pReservationId).toString());
		_request.setWorkspaceName("AdministrativeReservations");
		_request.setUser(getReservationCredentials());
		_request.setContentClass(PasswordReservation.class);

		return _request;
	}

	/**
	 * Loads and removes a reserved password.
	 * 
	 * @param pReservationId
	 *            The reservation id.
	 * 
	 * @return The reservation or null.
	 */
	public IPasswordReservation getAndRemoveReservation(String pReservationId)
	{
		Arg.notEmpty(pReservationId, "reservationId");

		IPasswordReservation _reservation = null;

		Object _session = null;

		// The result is ignored; if the workspace is missing, the later login or lookup fails into
		// the catch below.
		checkReservationWorkspace();

		try
		{
			IContentNodeRequest<IPasswordReservation> _request = createReservationRequest(pReservationId);

			_session = getRepository().login("AdministrativeReservations", getReservationCredentials());

			if (getContentManager().hasNode(_request))
			{
				// The content is loaded before the node is removed, so the reservation can be
				// returned once it is deleted; this makes every reservation single-use.
				getContentManager().loadContentNode(_request);
				getContentManager().removeContent(_request, false, true);

				_reservation = _request.getContent();

				logger.info(new StringBuilder("Password has been loaded and removed for ")
						.append(TextMessage.message("mailAddress", _reservation.getMailAddress())).append(" with ")
						.append(TextMessage.message("reservationId", pReservationId)).toString());
			}
			else
			{
				// An unknown or already consumed id gives null after logging.
				logger.error(new StringBuilder("Reserved password could not be loaded due to invalid ")
						.append(TextMessage.message("reservationId", pReservationId)).toString());
			}

		}
		catch (Throwable t)
		{
			logger.error(new StringBuilder("Failure when loading reserved password with ")
					.append(TextMessage.message("reservationId", pReservationId)).toString(), t);
		}
		finally
		{
			((IRepository) getRepository()).logout(_session);
		}

		return _reservation;
	}

	/**
	 * Gets the content manager.
	 * 
	 * @return the content manager
	 */
	private IContentManager<?, ?> getContentManager()
	{
		return getRepository().getContentManager();
	}

	/**
	 * Gets the directory.
	 * 
	 * @return the directory
	 */
	public IDirectory<IPerson> getDirectory()
	{
		return directory;
	}

	/**
	 * Gets the repository.
	 * 
	 * @return the repository
	 */
	public IRepository<?, ?> getRepository()
	{
		return repositoryResolver.resolveRepository();
	}

	/**
	 * Gets the authenticated administrative user used for reservations.
	 * 
	 * @return the reservation user
	 */
	public IUser getReservationCredentials()
	{
		// Each call builds a fresh person named "reservation" with ADMIN_ROLE, marked
		// authenticated; nothing is cached.
		IPerson _person = getDirectory().instantiatePerson("reservation");
		_person.getRoles().add("ADMIN_ROLE");
		_person.setAuthenticated(true);

		return _person;
	}

	/**
	 * Gets the workspace manager.
	 * 
	 * @return the workspace manager
	 */
	private IWorkspaceManager<?, ?> getWorkspaceManager()
	{
		return getRepository().getWorkspaceManager();
	}

	/**
	 * Reserves a password for a mail address.
	 * 
	 * @param pMailAddress
	 *            The mail address.
	 * @param pPassword
	 *            The password.
	 * 
	 * @return The reservation id or null.
	 */
	public String reservePassword(String pMailAddress, String pPassword)
	{
		Arg.notEmpty(pMailAddress, "mailAddress");
		Arg.notEmpty(pPassword, "password");

		checkReservationWorkspace();

		Object _session = null;

		String _reservationId = null;

		try
		{
			_session = getRepository().login("AdministrativeReservations",
					getReservationCredentials());

			PasswordReservation _reservation = new PasswordReservation();

			_reservation.setMailAddress(pMailAddress);
			_reservation.setPassword(pPassword);

			// A new UID is the reservation id and also the last part of the node path.
			_reservationId = UID.createUid();

			_reservation.setReservationId(_reservationId);

			IContentNodeRequest<IPasswordReservation> _request = createReservationRequest(_reservationId);

			_request.setContent(_reservation);

			getContentManager().storeContent(_request);

			logger.info(new StringBuilder("Password has been reserved for ")
					.append(TextMessage.message("mailAddress", pMailAddress)).append(" with ")
					.append(TextMessage.message("reservationId", _reservationId)).toString());
		}
		catch (Throwable t)
		{
			logger.error(new StringBuilder("Failure during password reservation for ")
					.append(TextMessage.message("mailAddress", pMailAddress)).append(" with ").append(
							TextMessage.message("reservationId", _reservationId)).toString(), t);

			// The id is cleared on failure, so a reservation that was not stored is never returned
			// to the caller.
			_reservationId = null;
		}
		finally
		{
			((IRepository) getRepository()).logout(_session);
		}

		return _reservationId;
	}

}

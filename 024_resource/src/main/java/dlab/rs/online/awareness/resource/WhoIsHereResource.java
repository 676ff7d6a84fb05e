package dlab.rs.online.awareness.resource;

import dlab.api.online.awareness.IOnlineRoom;
import dlab.api.online.awareness.IOnlineUser;
import dlab.rs.online.awareness.client.OnlineUser;
import dlab.util.rest.param.CalendarParam;
import dlab.util.text.StringUtils;
import dlab.util.text.TextMessage;
import dlab.util.text.TextMessageMap;

import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Rest service class that manages a map of online users. New online user can be
 * added to the list of online users and a list of all current online users can
 * be returned as xml. It utilizes an concurrent hash map to respect following
 * multiple requests.
 * 
 */
@Path(WhoIsHereResource.RESOURCE_PATH)
public class WhoIsHereResource implements Serializable {
    /**
     * The rooms that are available and contain the users that are online within the room.
     */
	private static final ConcurrentHashMap<String, IOnlineRoom> availableRooms = 
			new ConcurrentHashMap<String, IOnlineRoom>();
    /**
     * Constant holding the name of the default timeout path.
     */
    public static final String DEFAULT_TIMEOUT_PATH = "defaulttimeout";

    /**
     * The default timeout interval in seconds that determines how long it can take until the user has to update to stay listed as being online in a room.
     */
    public static final int DEFAULT_TIMEOUT_SECONDS = 12;

    /**
     * Constant holding the name of the get user actions path.
     */
    public static final String GET_USERACTION_PATH = "getuseraction";

    /**
     * Class logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(WhoIsHereResource.class);

    /**
     * The most recent user actions keyed by room ids.
     */
    private static final ConcurrentHashMap<String, IOnlineUser> mostRecentUserAction = 
    		new ConcurrentHashMap<String, IOnlineUser>();
    /**
     * Constant holding the name of the online users element.
     */
    public static final String ONLINE_USERS_ELEMENT = "onlineusers";
    /**
     * Constant holding the name of the online path.
     */
    public static final String ONLINE_USERS_PATH = "online";
    /**
     * Constant holding the name of this resource.
     */
    public static final String RESOURCE_PATH = "";
    /**
     * Constant holding the name of the room id parameter.
     */
    public static final String ROOMID_PARAMETER = "roomid";
    /**
     * Constant holding the name of the seconds parameter.
     */
    public static final String SECONDS_PARAMETER = "seconds";

    /**
     * The servers constant serial version id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Constant holding the name of the timeout path.
     */
    public static final String TIMEOUT_PATH = "timeout";
    /**
     * The default timeout in seconds until a user has to contact the service to
     * remain listed as being online.
     */
    private static int timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
    /**
     * Constant holding the name of the update time parameter.
     */
    public static final String UPDATE_TIME_PARAMETER = "updatetime";
    /**
     * Constant holding the name of the update user actions path.
     */
    public static final String UPDATE_USERACTION_PATH = "updateuseraction";
    /**
     * Constant holding the name of the user element.
     */
    public static final String USER_ELEMENT = "user";

    /**
     * Constant holding the name of the user id parameter.
     */
    public static final String USERID_PARAMETER = "userid";
    /**
     * Constant holding the name of the user name parameter.
     */
    public static final String USERNAME_PARAMETER = "username";

   /**
     * Standard constructor.
     */
    public WhoIsHereResource() {
        super();
    }
    
    /**
     * Method to get the current default timeout of the service to determine the timeout seconds
     * until a user has to contact the service to remain listed in a room.
     * 
     * @return The current default timeout of the service to determine the timeout seconds
     * until a user has to contact the service to remain listed in a room.
     */
    public int getDefaultTimeoutSeconds() {
    	// Static, so one value is shared by every resource instance and every room without its own
    	// timeout.
    	return timeoutSeconds;
    }

    /**
     * Method to get the current default default timeout of the service to determine the timeout seconds
     * until a user has to contact the service to remain listed as being online as plain text.
     * 
     * @return The current default default timeout of the service to determine the timeout seconds
     * until a user has to contact the service to remain listed as being online as plain text.
     */
    @GET
    @Path(DEFAULT_TIMEOUT_PATH)
    @Produces(MediaType.TEXT_PLAIN)
    public String getDefaultTimeoutSecondsAsString() {
    	return new StringBuilder().append(timeoutSeconds).toString();
    }

    /**
     * Method returns the most recent user action registered against a given room.
     * 
     * @param roomId The id of the room.
     * @return The most recent user action registered against a given room.
     */
	public IOnlineUser getMostRecentUserAction(String roomId) {
		// ConcurrentHashMap rejects null keys with a NullPointerException, hence the explicit null
		// check.
		return roomId != null ? mostRecentUserAction.get(roomId) : null;
	}

	/**
	 * Method to get user actions as xml.
	 * 
	 * @param roomId The id of the room.
	 * @return The most recent user action of the given room id as xml string and the empty string if none could be retrieved.
	 */
    @GET
    @Path(GET_USERACTION_PATH)
    @Produces(MediaType.APPLICATION_XML)
	public String getMostRecentUserActionAsXml(@QueryParam(ROOMID_PARAMETER) String roomId) {
		IOnlineUser _action = getMostRecentUserAction(roomId);
		if (_action != null) {
			List<IOnlineUser> _list = new ArrayList<IOnlineUser>();
			_list.add(_action);
			return produceOnlineUsersXml(_list);
		} else {
			// No action yields an empty body rather than an empty onlineusers element.
			return "";
		}
	}

	/**
	    * Method to get the currently online users as a list.
	    * 
	    * @param roomId The id of the room.
	    * @return The currently online users as a list.
	    */
	   private ArrayList<IOnlineUser> getOnlineUserList(String roomId) {
		   IOnlineRoom _room = availableRooms.get(roomId);
		   ConcurrentHashMap<String, IOnlineUser> _users = null;
		   if (_room != null) {
			   _users = _room.getOnlineUsers();
		   }
		   ArrayList<IOnlineUser> _userList = new ArrayList<IOnlineUser>();
		   if (_users != null) {
	           Set<String> _userIdsInRoom = _users.keySet();
	           Iterator<String> _it = _userIdsInRoom.iterator();
	           // ConcurrentHashMap iterators are weakly consistent. isRemovedOnTimeout can remove
	           // entries during this loop without a ConcurrentModificationException.
	           while (_it.hasNext()) {
	               IOnlineUser _user = _users.get(_it.next());
	               // Expiry is lazy. A user is dropped only when some listing checks it, and the
	               // check itself removes the expired entry.
	               if (_user != null && !isRemovedOnTimeout(roomId, _user.getUserId())) {
	                   _userList.add(_user);
	               }
	           }
	           return _userList;
		   } else {
			   return _userList;
		   }
	   }
	
	/**
	 * Method to get the currently online users as a list
	 * 
	 * @param roomId The room id correlated to the user.
	 * @param userId The user's id.
	 * @param userName The user online name.
	 * 
	 * @return The updated list of currently online users.
	 */
	public ArrayList<IOnlineUser> getOnlineUsersAsList(String roomId, String userId, String userName) {
	    // get server time on client contact
	    updateOnlineUser(roomId, userId, userName);
		// The caller's ping is stored before the list is built, so the caller normally appears in
		// its own result.
		return getOnlineUserList(roomId);
	
	}

	/**
	 * Method returns the list of all currently online users as xml.
	 * 
	 * @param roomId The room id correlated to the user.
	 * @param userId The user's id.
	 * @param userName The user online name.
	 * 
	 * @return The list of all currently online users as xml string.
	 */
    @GET
    @Path(ONLINE_USERS_PATH)
    @Produces(MediaType.APPLICATION_XML)
   public String getOnlineUsersAsXml(@QueryParam(ROOMID_PARAMETER) String roomId, 
            @QueryParam(USERID_PARAMETER) String userId,
            @QueryParam(USERNAME_PARAMETER) String userName) {
		List<IOnlineUser> _users = getOnlineUsersAsList(roomId, userId, userName);
		// An empty list produces an empty string, not an XML document.
		return produceOnlineUsersXml(_users);
	}

	/**
	 * Method describes the resource.
	 * 
	 * @return The resource description.
	 */
    @GET
    @Path(RESOURCE_PATH)
    @Produces(MediaType.TEXT_HTML)
	   public String getResourceDescription(@Context UriInfo ui) {
		StringBuilder _builder = new StringBuilder();
		_builder.append("The resource can be used as a REST service resource. It maintains a list of online users that are associated to specify online areas - or rooms. A user can be online in multiple rooms. A user has to ping the service periodically to indicate that the user is online in a specific room. If the user has not pinged the service for a specific amount of time, the user will be removed from the room. " +
				"<br>The best way to use the resource from within java is by leveraging the WhoIsHereClient class. That client supports both the direct access to the resource without REST protocol (when client and resource code is running inside the same jvm) and the access via REST, when client and resource are for example deployed on different machines. <p>" +
				"URL addressing: <ul> " +
				"<li> <code>").append(ui.getAbsolutePath().toString())
                .append(ONLINE_USERS_PATH).append("?")
                .append(ROOMID_PARAMETER).append("={roomid}&")
                .append(USERID_PARAMETER).append("={userid}&")
                .append(USERNAME_PARAMETER).append("={username}</code> ")
				.append("</br> will give the caller a list of users that are currently online in the " +
						"given room</li> ")		
                .append("<li><code>").append(ui.getAbsolutePath().toString())
                .append(DEFAULT_TIMEOUT_PATH).append("</code></br> will give the caller the default timeout interval in " +
	                		"seconds for the removal of a user from any room that has not been pinged by " +
	                		"the user for that period of time.</li> ")
					.append("<li><code>").append(ui.getAbsolutePath().toString())
                .append(DEFAULT_TIMEOUT_PATH).append("?")
                .append(WhoIsHereResource.SECONDS_PARAMETER).append("={seconds}</code> will set a new timeout interval ")
	                	.append("of the given seconds.</li> ")
                .append("<li><code>").append(ui.getAbsolutePath().toString())
                .append(TIMEOUT_PATH).append("</code></br> will give the caller the  timeout interval in " +
                    		"seconds for the removal of a user from a specific room that has not been pinged by " +
                    		"the user for that period of time.</li> ")
    				.append("<li><code>").append(ui.getAbsolutePath().toString())
                .append(TIMEOUT_PATH).append("?")
                .append(ROOMID_PARAMETER).append("={roomid}&")
                .append(SECONDS_PARAMETER).append("={seconds}</code> will set a new timeout interval ")
                    	.append("of the given seconds for the specified room.</li> ")
                    		.append("<li> ").append("<code>").append(ui.getAbsolutePath().toString())
                .append(UPDATE_USERACTION_PATH).append("?")
                .append(ROOMID_PARAMETER).append("={roomid}&")
                .append(USERID_PARAMETER).append("={userid}&")
                .append(USERNAME_PARAMETER).append("={username}&")
                    .append(UPDATE_TIME_PARAMETER).append("={updatetime}</code> ")
                .append("</br> will store the given user data and update time as being the most recent " +
                    			"action of a user against the specified room.</li> ")
                    				.append("<li> ").append("<code>").append(ui.getAbsolutePath().toString())
                .append(GET_USERACTION_PATH).append("?")
                .append(ROOMID_PARAMETER).append("={roomid}</code> </br> will return the user data " +
                   				"and update time that was the most recent action of a user against the " +
                   				"specified room.</li>")
                   					.append("</ul>");
		return _builder.toString();
	}

	/**
	 * Method to get the current timeout of the service to determine the timeout seconds
	 * until a user has to contact the service to remain listed as being online.
	 * 
	 * @param roomId The id of the room.
	 * @return The current timeout of the service to determine the timeout seconds
	 * until a user has to contact the service to remain listed in a room.
	 */
	public int getTimeoutSeconds(String roomId) {
		IOnlineRoom _room = null;
		if (availableRooms.containsKey(roomId)) {
			_room = availableRooms.get(roomId);
		}
		// A room timeout of zero or less, or no room at all, falls back to the service default.
		// For example, a room set to 0 reports 12 while the default is unchanged.
		if (_room != null && _room.getTimeoutSeconds() <= 0) {
			return getDefaultTimeoutSeconds();
		} else if (_room == null) {
			return getDefaultTimeoutSeconds();
		} else {
			return _room.getTimeoutSeconds();
		}
	}

	/**
	 * Method to get the current timeout of the service to determine the timeout seconds
	 * until a user has to contact the service to remain listed as being online as plain text.
	 * 
	 * @param roomId The id of the room.
	 * @return The current timeout of the service to determine the timeout seconds
	 * until a user has to contact the service to remain listed as being online as plain text.
	 */
    @GET
    @Path(TIMEOUT_PATH)
    @Produces(MediaType.TEXT_PLAIN)
    public String getTimeoutSecondsAsString(@QueryParam(ROOMID_PARAMETER) String roomId) {
    	return new StringBuilder().append(getTimeoutSeconds(roomId)).toString();
    }

    /**
	 * Method to determine if the user has not pinged the service in the given
	 * timeout amount of seconds and with that is being removed from the
	 * hash map of online users of the given room id.
	 * 
	 * @param roomId
	 *            The room id correlated to the user to check.
	 * @param userId
	 *            The id of the user to check.
	 * @return true - if the user was removed from the online user list and
	 *         false otherwise.
	 */
   private boolean isRemovedOnTimeout(String roomId, String userId) {
       boolean _removed = false;
       IOnlineRoom _room = availableRooms.get(roomId);
       ConcurrentHashMap<String, IOnlineUser> _users = null;
       if (_room != null) {
    	   _users = _room.getOnlineUsers();
       }
       if (_users != null) {
		   IOnlineUser _user = _users.get(userId);
		   if (_user != null) {
			   Calendar _userUpdate = _user.getUpdateTime();
			   Calendar _now = Calendar.getInstance();
			   // A missing update time counts as the epoch, so the difference is huge and the user
			   // always expires.
			   long _diff = (_now.getTimeInMillis() -
					   (_userUpdate != null ? _userUpdate.getTimeInMillis() : 0));
			   // The timeout is converted to milliseconds. With 12 seconds, a user last updated 13
			   // s ago gives 13000 > 12000 and is removed.
			   if (_diff > (getTimeoutSeconds(roomId) * 1000)) {
				   _users.remove(userId);
				   _removed = true;
			   }
			   // Room removal shares this lock with the insert paths, so a user is not put into a
			   // room that is being dropped. Only rooms on the default timeout are dropped, which
			   // keeps a custom per-room timeout alive while the room is empty.
			   synchronized (availableRooms) {
				   if (_users.isEmpty()) {
					   if (getTimeoutSeconds(roomId) == getDefaultTimeoutSeconds()) {
						   // remove room freeing up memory
						   availableRooms.remove(roomId, _room);
					   }
				   }
			   }
		   } else {
			   // The user was already removed, for example by another thread, so it is reported as
			   // removed and left out of the list.
			   _removed = true;
		   }

       }
       return _removed;
   }

    /**
 	 * Method to produce the xml presentation of a list of online users.
 	 * 
 	 * @param onlineUsers The list of online users.
 	 * @return The xml presentation of a list of online users.
 	 */
 	private String produceOnlineUsersXml(List<IOnlineUser> onlineUsers) {
 		// Null or empty input gives an empty string, matching the "nothing found" result of the
 		// callers.
 		if (onlineUsers != null && onlineUsers.size() > 0) {
 			try
 			{
 				DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
 				DocumentBuilder _parser = _factory.newDocumentBuilder();
 				Document _doc = _parser.newDocument();
 				Element _rootNode = _doc.createElement(ONLINE_USERS_ELEMENT);
 				_doc.appendChild(_rootNode);
 				Iterator<IOnlineUser> _it = onlineUsers.iterator();
 				while (_it.hasNext()) {
 					IOnlineUser _user = _it.next();
 					Element _userNode = _doc.createElement(USER_ELEMENT);
 					_rootNode.appendChild(_userNode);
 					Element _userIdNode = _doc.createElement(USERID_PARAMETER);
 					Text _userId = _doc.createTextNode(_user.getUserId());
 					_userIdNode.appendChild(_userId);
 					_userNode.appendChild(_userIdNode); 					
 					Element _userNameNode = _doc.createElement(USERNAME_PARAMETER);
 					Text _userName = _doc.createTextNode(_user.getUserName());
 					_userNameNode.appendChild(_userName);
 					_userNode.appendChild(_userNameNode);
 					Element _updateTimeNode = _doc.createElement(UPDATE_TIME_PARAMETER);
 					CalendarParam _cal = new CalendarParam(_user.getUpdateTime());
 					Text _updateTime = _doc.createTextNode(_cal.getStringValue());
 					_updateTimeNode.appendChild(_updateTime);
 					_userNode.appendChild(_updateTimeNode); 					
 				}
 				Transformer _transformer = TransformerFactory.newInstance().newTransformer();
 	            _transformer.setOutputProperty(OutputKeys.METHOD,"xml");
 	            _transformer.setOutputProperty(OutputKeys.INDENT,"yes");
 	            // This is a processor-specific output key. It sets three-space indentation only
 	            // where the transformer recognises it.
 	            _transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3");
 	            Writer _stringResult = new StringWriter();
 				_transformer.transform(new DOMSource(_doc), new StreamResult(_stringResult));
 				return _stringResult.toString();
 			}
 			catch (Throwable _t)
 			{
 				logger.error("Failure producing online users xml response", _t);
 				return "";
 			}
 		} else {
 			return "";
 		}
 	}

	/**
	 * Method to set a new default timeout of the service to determine the timeout seconds
	 * until a user has to contact the service to remain listed as being online.
	 * 
	 * @param seconds
	 *            The seconds to parse.
	 * 
	 * @return The given seconds as plain string.
	 */
    @PUT
    @Path(DEFAULT_TIMEOUT_PATH)
    @Produces(MediaType.TEXT_PLAIN)
	public String setDefaultTimeoutSeconds(@QueryParam(SECONDS_PARAMETER) int seconds) {
		// A value of zero or less resets to DEFAULT_TIMEOUT_SECONDS. The response echoes the
		// requested value, not the stored one: seconds=-5 stores 12 but returns "-5".
		timeoutSeconds = seconds <= 0 ? DEFAULT_TIMEOUT_SECONDS : seconds;
		return new StringBuilder().append(seconds).toString();
	}
    
    /**
	 * Method to set a new timeout of the service to determine the timeout seconds
	 * until a user has to contact the service to remain listed as being online.
	 * 
	 * @param roomId The room id to parse.
	 * @param seconds The seconds to parse.
	 * 
	 * @return The updated timeout of the service as plain string.
	 */
	@PUT
	@Path(TIMEOUT_PATH)
	@Produces(MediaType.TEXT_PLAIN)
	public String setTimeoutSeconds(@QueryParam(ROOMID_PARAMETER) String roomId, @QueryParam(SECONDS_PARAMETER) int seconds) {
		// An empty room id is rejected with 400 before any room is created.
		validateInput(roomId);
		IOnlineRoom _room = null;
		// The unlocked containsKey check skips the lock in the common case, and the inner check
		// stops two threads creating the room twice.
		if (!availableRooms.containsKey(roomId)) {
			synchronized (availableRooms) {
				if (!availableRooms.containsKey(roomId)) {
					_room = new OnlineRoom();
					availableRooms.put(roomId, _room);
				}
			}
		}
		// The room is fetched again under the lock because isRemovedOnTimeout may have dropped it
		// since the block above.
		synchronized (availableRooms) {
			_room = availableRooms.get(roomId);
			if (_room == null) {
				_room = new OnlineRoom();
				availableRooms.put(roomId, _room);
			}
			// Negative values are stored as 0, which getTimeoutSeconds reads as "use default". The
			// reply is the effective timeout: seconds=0 returns 12 with the default unchanged.
			_room.setTimeoutSeconds((seconds < 0 ? 0 : seconds));
		}
		return new StringBuilder().append(getTimeoutSeconds(roomId)).toString();
	}
    
    /**
	 * Method to change the last ping time of a given user to the given update time.
	 * 
	 * @param roomId The room id related to the user.
	 * @param userId The id of the user.
	 * @param userName The user name.
	 */
    private void updateOnlineUser(String roomId, String userId, String userName) {
        // Both ids must be non-empty. Otherwise a 400 is thrown before any room or user is
        // created.
        validateInput(roomId, userId);
        IOnlineRoom _room = null;
	    IOnlineUser _user = new dlab.rs.online.awareness.client.OnlineUser();
	    // The online entry always carries server time at contact, not a client-supplied time.
	    _user.setUpdateTime(Calendar.getInstance());
	    _user.setUserId(userId);
	    _user.setUserName(userName);
        if (!availableRooms.containsKey(roomId)) {
   			synchronized (availableRooms) {
   				if (!availableRooms.containsKey(roomId)) {
   					_room = new OnlineRoom();
   	   			    availableRooms.put(roomId, _room);
   				}
   			}
        }
        // This is the same lock that guards room removal, so the put cannot land in a room just
        // removed from availableRooms.
        synchronized (availableRooms) {
            _room = availableRooms.get(roomId);
            if (_room == null) {
                _room = new OnlineRoom();
                availableRooms.put(roomId, _room);
            }
	        // A repeated ping from the same user id replaces its entry, updating the name and
	        // time.
	        _room.getOnlineUsers().put(userId, _user);
        }
    }
    
	/**
	 * Method to store the given user data and update time as being the most recent
	 * action of a user against a given room id.
	 * 
	 * @param roomId The id of the room.
	 * @param user The user.
	 */
	public void updateUserAction(String roomId, IOnlineUser user) {
    	// A null user gives a null user id and so a 400. The update time is then required too.
    	validateInput(roomId, user != null ? user.getUserId() : null);
        validateInput(user != null ? user.getUpdateTime() : null);
        updateOnlineUser(roomId, user != null ? user.getUserId() : null, 
        		user != null ? user.getUserName() : null);
        // The caller's object is stored as is, keyed by room, so only the latest action per room
        // is kept.
        mostRecentUserAction.put(roomId, user);
    }

    /**
	 * Method to store the given user data and update time as being the most recent
	 * action of a user against a given room id.
	 * 
	 * @param roomId The id of the room.
	 * @param userId The id of the user.
	 * @param userName The name of the user.
	 * @param updateTime The user's update time.
	 * @return A response with status accepted and the stored data as entity.
	 */
    @PUT
    @Path(UPDATE_USERACTION_PATH)
    @Produces(MediaType.TEXT_PLAIN)
	public Response updateUserAction(@QueryParam(ROOMID_PARAMETER) String roomId, 
			@QueryParam(USERID_PARAMETER) String userId, 
			@QueryParam(USERNAME_PARAMETER) String userName,
	        @QueryParam(UPDATE_TIME_PARAMETER) CalendarParam updateTime) {
	        validateInput(roomId, userId);
	        // A missing or unparsable update time is rejected here, which keeps the getValue call
	        // below non-null.
	        validateInput(updateTime != null ? updateTime.getValue() : null);
	        // The online list is refreshed with server time, while the stored action keeps the
	        // client's update time.
	        updateOnlineUser(roomId, userId, userName);
	        IOnlineUser _user = new dlab.rs.online.awareness.client.OnlineUser();
	        _user.setUpdateTime(updateTime.getValue());
	        _user.setUserId(userId);
			_user.setUserName(userName);
	        mostRecentUserAction.put(roomId, _user);
			TextMessageMap _log = new TextMessageMap();
			_log.add(WhoIsHereResource.ROOMID_PARAMETER, roomId);
			_log.add("userData", _user);
	        // 202 Accepted, with the room id and stored user data as a text body.
	        return Response.status(202).entity(_log.toString()).build();
	    }

    /**
     * Method to validate the  single calendar input given for input validation (requiring
     * no empty calendar).
     * 
     * @param calendar The calendar to validate.
     */
	private void validateInput(Calendar calendar) {
        if (calendar == null) {
    		throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
    				.entity(TextMessage.message("parameter", UPDATE_TIME_PARAMETER) + " must not be empty.").build());
        }
	}

    /**
     * Method to validate the single string input given for input validation (requiring
     * no empty parameter).
     * 
     * @param roomId The room id to validate.
     */
	private void validateInput(String roomId) {
        // A null or empty room id ends the request with 400 and a message naming the parameter.
        if (StringUtils.isEmpty(roomId)) {
    		throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
    				.entity(TextMessage.message("parameter", ROOMID_PARAMETER) + " must not be empty.").build());
        }
	}

    /**
     * Method to validate the input given for input validation (requiring
     * no empty parameter).
     * 
     * @param roomId The room id to validate.
     * @param userId The user id to validate.
     */
	private void validateInput(String roomId, String userId) {
        if (StringUtils.isEmpty(roomId)) {
    		throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
    				.entity(TextMessage.message("parameter", ROOMID_PARAMETER) + " must not be empty.").build());
        }
        if (StringUtils.isEmpty(userId)) {
    		throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
    				.entity(TextMessage.message("parameter", USERID_PARAMETER) + " must not be empty.").build());
        }
	}

}

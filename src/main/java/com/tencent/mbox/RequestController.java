package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;
import com.tencent.mbox.cp.UserInfo;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class RequestController
{
	private AppContext app;
	/**
	 * msg loop state (internal use only).
	 */
	public int state;
	/**
	 * loading progress, 0 to 100 (internal use only).
	 */
	public int progress;
	/**
	 * responses come? (internal use only).
	 */
	public boolean ready;
	/**
	 * network delegate.
	 */
	private NetworkClient connection;
	private int tickCount;
	private Vector infos;
	private OppUserInfo oppUser;
	private Vector players;
	/**
	 * user system info listener.
	 */
	InfoListener listener;
	/**
	 * msg loop idle counter (internal use only).
	 */
	private int idleTicks;

	/**
	 * Constructor.
	 *
	 * @param app application context
	 */
	public RequestController(AppContext app)
	{
		this.app = app;
		infos = new Vector();
		players = new Vector();
		connection = new NetworkClient(app, this);
	}

	/**
	 * retrieve the value(String) of the key specific parameter from config/HTTP post
	 * after the response come (internal use only).
	 *
	 * @param config config data or response
	 * @param key key string to retrieve parameter
	 *
	 * @return value to need
	 */
	public static String getString(Hashtable config, String key)
	{
		String value = (String)config.get(key);
		return (value==null) ? "" : value;
	}
	/**
	 * get an integer value from the specific parameter from config/HTTP post.
	 *
	 * @param config config data or response
	 * @param key key string to retrieve parameter
	 * @param value default value to return
	 *
	 * @return value of the required parameter
	 */
	public static int getInt(Hashtable config, String key, int value)
	{
		String str = (String)config.get(key);
		return (str==null || str.length()==0) ? value : Integer.parseInt(str);
	}
	/**
	 * add the session parameter.
	 *
	 * @param request data parameters to populate
	 */
	private void addSessionParams(RequestParams request)
	{
		final String _uid = (String)app.settings.get("_uid");
		final String _sid = (String)app.settings.get("_sid");
		final String _a8 = (String)app.settings.get("_a8");
		// uid
		if (_uid == null) {
			request.params.put("_uid", "");
		} else {
			request.params.put("_uid", _uid);
		}
		// sid
		if (_sid == null) {
			request.params.put("_sid", "");
		} else {
			request.params.put("_sid", _sid);
		}
		// a8
		if (_a8 == null) {
			request.params.put("_a8", "");
		} else {
			request.params.put("_a8", _a8);
		}
	}
	/**
	 * generate path for cgi requests.
	 *
	 * @param request data parameters to populate
	 * @param requestId cgi cmd id
	 */
	private static void setRequestPath(RequestParams request, int requestId)
	{
		switch (requestId) {
			case 100:
				request.path = "help.m";
				break;
			case 101: // client login
				request.path = "login.m";
				break;
			case 102: // client logout
				request.path = "logout.m";
				break;
			case 10:
				request.path = "index.m";
				break;
			case 12:
				request.path = "scoreTop.m";
				break;
			case 16:
				request.path = "profile.m";
				break;
			case 17:
				request.path = "loginInput.m";
				break;
			case 18:
				request.path = "verify.m";
				break;
			case 20:
				request.path = "onlineList.m";
				break;
			case 1:
				request.path = "invoke/pay.m?_type=1";
				break;
			case 2:
				request.path = "invoke/pay.m?_type=2";
				break;
			case 1001:
				request.path = "invoke/getUserInfo.m";
				break;
			case 1002:
				request.path = "invoke/getOppUserInfo.m";
				break;
			case 1504:
				request.path = "invoke/getFeedInfo.m?_type=0";
				break;
			case 1505:
				request.path = "invoke/getFeedInfo.m?_type=1";
				break;
			case 1506:
				request.path = "invoke/getFeedInfo.m?_type=2";
				break;
			case 1507:
				request.path = "invoke/getFeedInfo.m?_type=3";
				break;
			case 1508:
				request.path = "invoke/getFeedInfo.m?_type=4";
				break;
			case 1509:
				request.path = "invoke/joinChallenge.m";
				break;
			case 1510:
				request.path = "invoke/giveUpChallenge.m";
				break;
			case 2003:
				request.path = "invoke/getRankData.m?_type=1";
				break;
			case 2002:
				request.path = "invoke/getRankData.m?_type=2";
				break;
			case 2005:
				request.path = "invoke/getRankData.m?_type=3";
				break;
			case 1003: // get server time
				request.path = "invoke/getServTime.m";
				break;
			case 2100: // upload score
				request.path = "invoke/uploadData.m";
				break;
		}
	}
	/**
	 * update friend/enemy list.
	 *
	 * @param requestId cgi cmd id
	 */
	private void updateLists(int requestId)
	{
		switch (requestId) {
			case 7: // get user system info
			{
				// the last item is user system info
				if (infos.size() > 0 && infos.elementAt(infos.size() - 1) instanceof UserInfo) {
					return;
				}
			}
				break;
			case 8:
			case 10:
			{
				oppUser = null; // reset
				// the last item is opponent system info
				if (infos.size() > 0) {
					Object info = infos.elementAt(infos.size() - 1);
					if (info instanceof OppUserInfo) {
						oppUser = (OppUserInfo)info;
					}
				}
			}
				break;
			case 9: // get latest news list
			{
				// remove all first
				players.removeAllElements();
				for (int i=0; infos!=null && i<infos.size(); i++) {
					if (infos.elementAt(i) instanceof PlayerInfo) {
						PlayerInfo friend = (PlayerInfo)infos.elementAt(i);
						// search for duplicate friends
						int j;
						for (j=0; j<players.size(); j++) {
							PlayerInfo info = (PlayerInfo)players.elementAt(j);
							if (friend.uid.equals(info.uid)) {
								break;
							}
						}
						// add the new item to the end of the list
						if (j == players.size()) {
							// remove the first item to keep the max size
							if (players.size() == 50) {
								players.removeElementAt(0);
							}
							// add the new item
							players.addElement(friend);
						}
					}
				}
			}
				break;
		}
	}

	/**
	 * release the connection.
	 */
	public final void stopConnection()
	{
		connection.pause();
	}
	/**
	 * recreate a new connection.
	 */
	public final void startConnection()
	{
		connection.resume();
	}

	/**
	 * send bmlt request by cmd id.
	 *
	 * @param requestId cgi cmd id
	 */
	public final void sendRequest(int requestId)
	{
		RequestParams request = new RequestParams();
		setRequestPath(request, requestId);
		// add parameters
		request.params = new Hashtable();
		// for verify requests, add the value stored under the uid key
		final String vKey = (String)app.settings.get("_uid");
		if (requestId==18 && vKey!=null) {
			String vValue = (String)app.settings.get(vKey);
			if (vValue != null) {
				request.params.put(vKey, vValue);
			}
		}
		// add session parameter
		addSessionParams(request);

		// send the request to the server
		connection.send(request, null);
	}
	/**
	 * send competition data to server.
	 *
	 * @param score score value
	 * @param oppUin opponent id
	 * @param oppScore opponent score
	 * @param winner winner
	 * @param dataKey data key
	 * @param dataValue data value
	 * @param extInfo extInfo
	 */
	protected final void sendScore(int score, String oppUin, int oppScore, int winner, String dataKey, String dataValue, String extInfo)
	{
		RequestParams request = new RequestParams();
		setRequestPath(request, 2100);
		// add parameters
		request.params = new Hashtable();
		// add session parameter
		addSessionParams(request);
		//score
		request.params.put("_score", String.valueOf(score));
		//opponent uid
		request.params.put("_oppUin", oppUin);
		//opponent score
		request.params.put("_oppScore", String.valueOf(oppScore));
		//winner
		request.params.put("_winner", String.valueOf(winner));
		//data key
		request.params.put("_dataKey", dataKey);
		//data value
		request.params.put("_dataValue", dataValue);
		//extInfo
		request.params.put("_extInfo", extInfo);

		// send the request to the server
		connection.send(request, null);
	}
	/**
	 * send tml request.
	 *
	 * @param request data parameters to populate
	 * @param extraFields extra fields data to populate
	 */
	public final void dispatch(RequestParams request, TextItem[] extraFields)
	{
		if (request.path.length() == 0) {
			return;
		}
		// send the request to the server
		connection.send(request, extraFields);
	}
	/**
	 * display a string message.
	 *
	 * @param message should be output
	 */
	public final void showMessage(String message)
	{
		if (AppContext.navigating) {
			app.getCanvas().setTitle(message); // message -> title
		} else {
			// cancel the connection
			connection.cancel();
		}
		ready = true; // complete now
	}
	/**
	 * show response to caller.
	 *
	 * @param messages response data array
	 */
	public final void handleResponses(Hashtable[] messages)
	{
		if (AppContext.navigating) {
			if (app.getCanvas().menuOpen) {
				app.getMainCanvas().reset();
			}
			// clear images loaded before
			GameScreen.images.removeAllElements();
		}

		// loop through the hashtable array
		for (int i=0; i<messages.length; i++) {
			// get the name which maps the tag
			final String name = getString(messages[i], "type");
			// get the tag id by name
			int tagId = -1;
			for (int j=0; j<MenuItem.TAG_NAMES.length; j++) {
				if (MenuItem.TAG_NAMES[j].equals(name)) {
					tagId = j;
					break;
				}
			}
			// depends on the tag id
			switch (tagId) {
				//text
				case 0:
					app.getMainCanvas().addStyledText(messages[i]);
					break;
				//input
				case 1:
					app.getMainCanvas().addInput(messages[i]);
					break;
				//link
				case 2:
					app.getMainCanvas().addTextOrSoftKey(messages[i]);
					break;
				//var
				case 3:
				{
					String key = getString(messages[i], "name");
					if (key.endsWith("_server")) {
						HttpRequest.MBOX_SERVER_URL = getString(messages[i], "value");
					}
					app.settings.put(messages[i].get("name"), messages[i].get("value"));
				}
					break;
				//p
				case 4:
					app.getMainCanvas().newLine();
					break;
				//rule
				case 8:
					app.getMainCanvas().addRule(messages[i]);
					break;
				//image
				case 5:
					String base64Str = getString(messages[i], "value");
					if (base64Str.length() > 0) {
						try {
							byte[] bts = Base64.decode(base64Str);
							Image image = Image.createImage(bts, 0, bts.length);
							GameScreen.images.addElement(image);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					app.getMainCanvas().addImage(messages[i]);
					break;
				//markup
				case 0x09:
					final Hashtable hashtable = messages[i];
					BrowserScreen br = app.getMainCanvas();
					// pixel value
					br.cursorX += getInt(hashtable, "pixel", 0);
					if (br.cursorX > br.maxWidth) {
						br.newLine();
					}
					break;
				//next
				case 0x0a:
					final Hashtable parameters = messages[i];
					BrowserScreen browser = app.getMainCanvas();
					// load the next page
					RequestParams request = new RequestParams();
					request.useCache = true;
					// href
					request.path = getString(parameters, "href");
					// addField
					TextItem[] extraFields = browser.findInputsByName(getString(parameters, "addField"));
					// cache
					request.setKeys(getString(parameters, "cache"));
					// remember the state
					browser.pageRequest = request;
					browser.manager.dispatch(request, extraFields);
					// let it wait
					app.getMainCanvas().showCenteredMessage("Đang kết nối... Xin vui lòng đợi trong chốc lát!");
					// loading was running in BrowserScreen...
					return;
				//info
				case 0x0b:
					Hashtable table = (Hashtable)messages[i];
					// maps id to request id
					int id = getInt(table, "id", -1);
					switch (id) {
						//get user system info
						case 7:
						{
							UserInfo info = new UserInfo();
							// the fields are read but not kept
							getString(table, "uid");
							getInt(table, "age", 0);
							getString(table, "dataKey");
							getString(table, "dataValue");
							getInt(table, "honor", 0);
							getInt(table, "level", 0);
							getInt(table, "lost", 0);
							getString(table, "nickName");
							getInt(table, "score", 0);
							getInt(table, "sex", 0);
							getInt(table, "status", 0);
							getInt(table, "win", 0);
							infos.addElement(info);
						}
							break;
						//get opponent user system info
						case 8:
						case 10:
						{
							OppUserInfo info = new OppUserInfo();
							info.uid = getString(table, "uid");
							getInt(table, "age", 0);
							getString(table, "dataKey");
							info.dataValue = getString(table, "dataValue");
							getInt(table, "level", 0);
							info.nickName = getString(table, "nickName");
							info.score = getInt(table, "score", 0);
							info.sex = getInt(table, "sex", 0);
							infos.addElement(info);
						}
							break;
						//player comments
						case 9:
						{
							PlayerInfo info = new PlayerInfo();
							info.uid = getString(table, "uid");
							getInt(table, "age", 0);
							getString(table, "dataKey");
							getString(table, "dataValue");
							getString(table, "nickName");
							getInt(table, "score", 0);
							getInt(table, "sex", 0);
							getInt(table, "time", 0);
							getInt(table, "iType", 0);
							infos.addElement(info);
						}
							break;
					}
					break;
				//responses
				case 0x07:
					final Hashtable data = messages[i];
					int resId = getInt(data, "id", -1);
					ResponseInfo response = null;
					try {
						Hashtable param = null;
						String code = getString(data, "code");
						String subCode = getString(data, "subCode");
						String msg = getString(data, "msg");
						if (code.length()!=0 || subCode.length()!=0 || msg.length()!=0) {
							param = new Hashtable(3);
							param.put("code", code);
							param.put("subCode", subCode);
							param.put("msg", msg);
						} else {
							byte[] bytes = getString(data, "value").getBytes("UTF-8");
							int offset = 0;
							int size = NetworkClient.readShort(bytes, offset); offset += 2;
							// fill messages array
							if (size == 0) {
								param = null;
							} else {
								param = new Hashtable(size);
								for (int j=0; j<size; j++) {
									// key's length
									int length = bytes[offset++];
									String key = new String(bytes, offset, length, "UTF-8");
									offset += length;
									// value's length
									length = NetworkClient.readShort(bytes, offset); offset += 2;
									String value = new String(bytes, offset, length, "UTF-8");
									offset += length;

									param.put(key, value);
								}
							}
						}
						int code1 = getInt(param, "code", -1);
						getInt(param, "subCode", -1);
						response = new ResponseInfo(code1, getString(param, "msg"));
					} catch (Exception ex) {
						ex.printStackTrace();
						response = new ResponseInfo(-1, "");
					}
					switch (resId) {
						//game login
						case 1:
						{
							switch (response.getCode()) {
								// success
								case 1:
								{
									if (app.getCanvas().uniqueScore != 1) {
										app.getCanvas().onAction(1);
									}
									app.getCanvas().setTitle(response.getMessage());
								}
									break;
								// fail (have to really login now)
								case 2:
								{
									app.onMenuKeyAction();
									app.getCanvas().setTitle(response.getMessage());
								}
									break;
							}
						}
							break;
						//vertify
						case 2:
						{
							switch (response.getCode()) {
								//success
								case 0:
									int _vValue = Integer.parseInt((String)app.settings.get("_vertifyValue"));
									int _vCInterval = Integer.parseInt((String)app.settings.get("_vCInterval"));
									if (_vValue == _vCInterval) {
										_vValue = 0;
									} else {
										++_vValue;
									}
									app.settings.put("_vertifyValue", String.valueOf(_vValue));
									app.getCanvas().onExit();
									app.display.setCurrent(app.currentScreen);
									break;
								//send the code to phone
								case 1:
									app.getCanvas().setTitle(response.getMessage());
									app.getCanvas().onAction(5);
									break;
							}
						}
							break;
						default:
							if (AppContext.navigating) {
								// remove the loading screen now
								app.getCanvas().onExit();
								if (app.currentScreen != null) {
									app.display.setCurrent(app.currentScreen);
								}
							} else {
								connection.cancel();
							}
							break;
					}
					// try updating list
					updateLists(resId);
					// handle response
					listener.onInfo(resId, response);
					break;
			}
		}

		// update the current view
		if (AppContext.navigating) {
			if (app.getCanvas().menuOpen) {
				app.getMainCanvas().updateScrollRange();
			}
			// if the page is empty, display this information
			if (app.getMainCanvas().elements.size() == 0) {
				app.getMainCanvas().showCenteredMessage("Mạng đang bị nghẽn, vui lòng thử lại sau!");
			}
		}
	}

	/**
	 * cancel the connection.
	 */
	public final void cancelConnection()
	{
		connection.cancel();
	}
	/**
	 * if a package downloaded successfully.
	 *
	 * @param messages data array sending from the connection
	 */
	public final void setResponses(Hashtable[] messages)
	{
		ready = true;
		// reset friend list which maybe have outdated information
		infos.removeAllElements();
		// pass the page to the browser screen when it is shown
		if (AppContext.navigating && app.getCanvas().menuOpen) {
			app.getMainCanvas().onPageLoaded(messages);
		}
	}

	/**
	 * reset RequestController (internal use only).
	 */
	public final void reset()
	{
		state = 1;
		progress = tickCount = 0;
		ready = false;
		idleTicks = 0;
	}
	/**
	 * lifecycle of RequestController (internal use only).
	 */
	public final void tick()
	{
		if (state == 1) {
			if (ready) {
				progress += 15;
				if (progress > 100) {
					progress = 100;
				}
				if (progress == 100) {
					state = 0;
				}
			} else {
				if (progress < 40 && (tickCount++%8==0)) {
					++progress;
				}
				if (++idleTicks > 300) {
					connection.pause();
					showMessage("Kết nối đang trong thời gian chờ xử lý, vui lòng thử lại!");
					state = 0;
					return;
				}
			}
		}
	}
	/**
	 * opponent user information.
	 */
	public final OppUserInfo getOppUser()
	{
		return oppUser;
	}
	/**
	 * clear the opponent and the player list.
	 */
	public final void clearState()
	{
		oppUser = null;
		players.removeAllElements();
	}
}

/*
 * Sends the signed-in user's friend, group, room and message requests to the server and turns the
 * XML replies into app objects. Each public method builds a parameter map, which always carries a
 * FingerPrint made from some of the request values and in most methods the user name as well. It
 * posts the map through NetworkUtils.request and passes the outcome to a ResultHandler or a
 * ResultCallback. User identity mostly comes from Setting at call time. Replies are cached in
 * Setting and ConfigCache under "cache_groupList", "getRoomList" and "sURLMsgManagement". Both
 * getRoomList overloads replay any cached XML first and then fetch from the network, so their
 * handlers can be called more than once.
 */
package com.bramenex.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.bramenex.QQGroupListInfo;
import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.launcher.QQMsg;
import com.bramenex.mobilecircle.entity.Validation;
import com.bramenex.mobilecircle.api.MobileCircleApi.ResultCallback;
import com.bramenex.newmobiletool.TaskExecutors;
import com.ixvaria.ConfigCache;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.NetworkUtils.NetworkCallback;
import com.sollanix.mobiletool.NetworkUtils.NetworkFialEnum;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Holds no instance state: every member is static, and the user-specific values are read from
 * Setting or the caller on each request.
 */
public class QQWebApi {

	/**
	 * Read once when the class loads, and the URL constants below are built from it at the same
	 * moment. A later change to Setting.defaultServerUrl therefore does not move them, while the
	 * endpoints built inside method bodies (uploadFile.aspx, UploadPhone.aspx, BuyQQShow.aspx and
	 * others) pick up the current value on every call.
	 */
	private static String baseUrl = Setting.defaultServerUrl + "tools/qq/";

	private static final String friendManageUrl = baseUrl+ "FriendManage.aspx";

	private static final String getGroupListUrl = baseUrl + "GetGroupList.aspx";

	private static final String roomListUrl = baseUrl + "RoomList.aspx";
	private static final String roomManageUrl = baseUrl + "RoomManage.aspx";
	private static final String roomHandleUrl = baseUrl + "RoomHandle.aspx";
	private static final String changeNickNameUrl = baseUrl + "ChangeNickName.aspx";
	private static final String moveGroupUrl = baseUrl + "MoveGroup.aspx";
	private static final String sendRoomMessageUrl = baseUrl
			+ "SendRoomMessage.aspx";
	
	private static final String updateRoomDetailUrl = baseUrl + "QQUpdateRoomDetail.aspx";
	
	public static final String qqRoomManageUrl = baseUrl + "QQRoomManage.aspx";
	

	public static final String validationListUrl=baseUrl+"validationlist.aspx";//好友申请列表
	public static final String messageUserListUrl=baseUrl+"getMessageUserList.aspx";//消息管家
	public static final String messageRecordUrl=baseUrl+"messagerecord.aspx";//聊天记录
	public static final String searchFriendsUrl=baseUrl+"searchFriends.aspx";//搜索校友和附近的人
	
	/**
	 * 管理好友
	 * 
	 * @param operate  Operate
	 */
	public static void manageFriend(Context context, String friendUserName,
			                String friendNickName, String groupId, String inviteMessage,
			                final int operate, boolean useCache, String redbagId, final ResultHandler handler) {
		// The FingerPrint input differs from endpoint to endpoint. Here it is the current user
		// name followed by the friend's, e.g. "alice" + "bob" gives "alicebob". Setting.userName
		// and Setting.nickName are read at the moment of the call.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName+friendUserName));
		params.put("UserName", Setting.userName);
		params.put("NickName", Setting.nickName);
		params.put("FriendUserName", friendUserName);

		params.put("FriendNickName", friendNickName);
		params.put("GroupId", groupId);
		params.put("Operate", operate);
		params.put("RedbagId", redbagId);
		params.put("InviteMessage", inviteMessage);
		NetworkUtils.request(context, friendManageUrl, params,XmlDom.class, useCache,
				new NetworkCallback<XmlDom>() {

					@Override
					public void onRequestSent(final String url) {
					}

					@Override
					public void onResponse(String url) {
						
					}

					@Override
					public void onSuccess(XmlDom rc, String url) {
						// Because rc is typed XmlDom, this call resolves to onResult(XmlDom),
						// while the "onFail" string below goes to onResult(Object). A null body
						// produces no call at all.
						if(rc!=null&&handler!=null){
							handler.onResult(rc);
						}
						
					}

					@Override
					public void onFailure(NetworkFialEnum nfe,
							final String url, final String message) {
						if (handler != null) {
							handler.onResult("onFail");
						}
					}
				});
	}

	/**
	 * 获取好友分组
	 * 
	 * @param isShowOnline IsShowOnline
	 */
	public static void fetchGroupList(final Context context, String userName,int isShowOnline,
			boolean useCache, final ResultHandler  handler) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Unlike the friend operations, this fingerprint is built from the user name alone.
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName));
		params.put("UserName", Setting.userName);
		params.put("IsShowOnline",isShowOnline);
		// RoomId is added only for a non-empty userName, so a null or empty name sends the request
		// without it.
		if(!TextUtils.isEmpty(userName)) params.put("RoomId",userName);
			NetworkUtils.request(context, getGroupListUrl, params,XmlDom.class,
							useCache, new NetworkCallback<XmlDom>() {

								@Override
								public void onRequestSent(final String url) {
								}

								@Override
								public void onResponse(String url) {
									// The handler receives the plain string "Stop" through
									// onResult(Object) when the response arrives. A handler that
									// also receives lists here must tell them apart by type.
									if(handler!=null) handler.onResult("Stop");
								}

								@Override
								public void onSuccess(XmlDom rc, String url) {
									if (rc == null){
										
									}
									else{
										// The raw XML is stored before parsing, so
										// getRoomList(context, userName, ...) can replay it on a
										// later call made with useCache.
										Setting.saveSetting(context, "cache_groupList", rc.toString());
										List<QQGroupListInfo> list = parseGroupList(rc);
										if (handler != null)
											handler.onResult(list);
									}

								}

								@Override
								public void onFailure(NetworkFialEnum nfe,
										String url, String message) {
									
								}
							});
	}

	/**
	 * 获取好友分组，可先读取缓存
	 */
	public static void getRoomList(Context context, String userName,int isMyRoom,
			boolean useCache, final ResultHandler handler) {
		// With useCache, the cached XML is parsed and its list delivered first, and then
		// fetchGroupList still runs. The same handler can therefore also receive "Stop" and a
		// freshly fetched list. isMyRoom is forwarded as the IsShowOnline value.
		if (useCache) {
			String list=Setting.readSetting(context, "cache_groupList", "");
			if(!TextUtils.isEmpty(list)){
				// A cached entry that fails to parse is dropped without a callback, and the
				// network fetch below goes ahead anyway.
				try {
					XmlDom dom=new XmlDom(list);
					List<QQGroupListInfo>groups=parseGroupList(dom);
					if(handler!=null){
						handler.onResult(groups);
					}
				} catch (Exception e) {
				}
			}
		}
		fetchGroupList(context,userName, isMyRoom, useCache, handler);
	}

	
	/**
	 * 群成员操作
	 * 
	 * @param status Status
	 */
	public static void handleRoomMember(Context context,
			                       String toUserName, String roomId,
			                       String status , final ResultCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Fingerprint input is the user name followed by the room id.
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName+roomId));
		params.put("UserName",Setting.userName );
		params.put("ToUserName", toUserName);		
		params.put("RoomId", roomId);
		params.put("Status", status);
		NetworkUtils.request(context, roomHandleUrl, params, XmlDom.class,false,
						new NetworkUtils.NetworkCallback<XmlDom>() {

							@Override
							public void onRequestSent(final String url) {
								// The ResultCallback lifecycle is mapped as follows: request sent
								// goes to onStart, response received goes to onCancel, and a
								// failure passes its message to onFailure.
								if (callback != null) {
									callback.onStart(url);
								}
							}

							@Override
							public void onResponse(String url) {
								if (callback != null)
									callback.onCancel(url);
							}

							@Override
							public void onSuccess(final XmlDom rc, String url) {
								// The text of the "success" element is converted with
								// BooleanUtils.toInt and handed to onSuccess; a null body reaches
								// no callback.
								if (rc != null) {
									if (callback != null)
										callback.onSuccess(BooleanUtils.toInt(rc
												.text("success")));
								}
							}

							@Override
							public void onFailure(NetworkFialEnum nfe,
									final String url, final String message) {
								if (callback != null)
									callback.onFailure(message);
							}
						});
	}

	
		/**
		 * Called only from getRoomList(context, isMyRoom, ...). useCache is passed straight
		 * through to NetworkUtils.request.
		 */
		private static void fetchRoomList(final Context context,
				                          int isHosted, String roomNameKey,String createrKey,
				                          boolean useCache,final  ResultHandler handler) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName));
		params.put("UserName",Setting.userName);
		params.put("IsHosted", isHosted);
		params.put("RoomNameKey", roomNameKey);
		params.put("CreaterKey", createrKey);
		NetworkUtils.request(context, roomListUrl, params, XmlDom.class,useCache,new NetworkCallback<XmlDom>() {

			@Override
			public void onRequestSent(String url) {
				
				
			}

			@Override
			public void onResponse(String url) {
				if(handler!=null){
					// "Stop" here and "Fail" below are sent as plain strings through
					// onResult(Object).
					handler.onResult("Stop");
				}
				
			}

			@Override
			public void onSuccess(XmlDom rc, String url) {
					// parseRoomList handles a null rc itself. Given a usable reply, it both
					// rewrites the "getRoomList" cache entry and delivers the list to handler.
					parseRoomList(context, handler, rc);
			
			}

			@Override
			public void onFailure(NetworkFialEnum nfe, String url,
					String message) {
				if(handler!=null) handler.onResult("Fail");
				
			}
		});
	}
		
		/**
		 * 房间管理
		 * @param flag     Flag
		 */
	  public static void setRoomFlag(final Context context,
						                       int flag,String roomId,
							                   boolean useCache,  final ResultHandler handler) {
		  Map<String, Object> params = new HashMap<String, Object>();
		  // Fingerprint input is the user name alone; the room id is sent but not signed.
		  params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName));
		  params.put("UserName",Setting.userName);
		  params.put("Flag", flag);
		  params.put("RoomId", roomId);

		  NetworkUtils.request(context, roomManageUrl, params, XmlDom.class,useCache,new NetworkCallback<XmlDom>() {

									@Override
									public void onRequestSent(String url) {
										
										
									}

									@Override
									public void onResponse(String url) {
										
										
									}

									@Override
									public void onSuccess(XmlDom rc, String url) {
										if (rc == null){
										}
										else{
											// The (Object) cast selects onResult(Object).
											// manageFriend passes the same kind of value to
											// onResult(XmlDom), so a handler used with both must
											// look for an XmlDom in each overload.
											if(handler!=null)
												handler.onResult((Object) rc);
										}
									}

									@Override
									public void onFailure(NetworkFialEnum nfe,
											String url, String message) {
										
										
									}
								});
	}
	  
	  /**
	   * 发送群消息
	   */
	  public static void sendRoomMessage(Context context,
		       String message, File imageFlie,
		       String roomId,int type,
	       boolean useCache,
	       final ResultHandler callback) {
			Map<String, Object> params = new HashMap<String, Object>();
			// Fingerprint input is the user name followed by the room id.
			params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName+roomId));
			params.put("UserName", Setting.userName);
			params.put("NickName", Setting.nickName);
			params.put("RoomId", roomId);
			// Message and File are each added only when present, so text-only, image-only and
			// combined messages all use the same endpoint.
			if(!TextUtils.isEmpty(message)) params.put("Message", message);
			if(imageFlie!=null) params.put("File", imageFlie);
			NetworkUtils.request(context, sendRoomMessageUrl,
			params, XmlDom.class, useCache,
			new NetworkCallback<XmlDom>() {
			
			@Override
			public void onRequestSent(String url) {
			
			}
			
			@Override
			public void onResponse(String url) {
			
			}
			
			@Override
			public void onSuccess(XmlDom rc, String url) {
						// rc is not read: any successful response is reported as the string
						// "onSuccess".
						if (callback != null) {
							callback.onResult("onSuccess");
						}
					
			}
			
			@Override
			public void onFailure(NetworkFialEnum nfe, final String url,
				                    String message) {
				 if (callback != null){
					 callback.onResult("onFail");
				 }
			}
			});
	  }
	  
	  /**
	   * 修改群名片
	   */
	  public static void changeNickName(Context context,
			  String friendUserName, String nickName,
			 boolean useCache, final ResultHandler  handler) {
			Map<String, Object> params = new HashMap<String, Object>();
			// Fingerprint input is the user name followed by the friend whose card name is
			// changed.
			params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName+friendUserName));
			params.put("UserName", Setting.userName);
			params.put("FriendUserName", friendUserName);
			params.put("NickName", nickName);
			NetworkUtils.request(context, changeNickNameUrl, params,XmlDom.class, useCache,
			new NetworkCallback<XmlDom>() {
			
			@Override
			public void onRequestSent(String url) {
			
			}
			
			@Override
			public void onResponse(String url) {
			
			}
			
			@Override
			public void onSuccess(XmlDom rc, String url) {
				// Only a non-null body reaches the handler, through onResult(XmlDom); a network
				// failure produces no callback.
				if (rc != null){
					handler.onResult(rc);
				}
			}
			
			@Override
			public void onFailure(NetworkFialEnum nfe, String url,
					String message) {
							
			}
			});
	 }
  
	  /**
	   * 好友移组
	   */
		 public static void moveGroup(Context context,
				 String friendUserName,
				 String originGroupId,
				 String currentGroupId,
				 boolean useCache, final ResultHandler handler) {
			Map<String, Object> params = new HashMap<String, Object>();
			// Fingerprint input is the user name followed by the friend being moved; the two group
			// ids are sent but not signed.
			params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName+friendUserName));
			params.put("UserName", Setting.userName);
			params.put("FriendUserName", friendUserName);
			params.put("OriginGroupId", originGroupId);
			params.put("CurrentGroupId", currentGroupId);
			NetworkUtils.request(context, moveGroupUrl, params, XmlDom.class,useCache,
			new NetworkCallback<XmlDom>() {
			
			@Override
			public void onRequestSent(String url) {
			
			}
			
			@Override
			public void onResponse(String url) {
			
			}
			
			@Override
			public void onSuccess(XmlDom rc, String url) {
			
			}
			
			@Override
			public void onFailure(NetworkFialEnum nfe, String url,
					String message) {
			
			}
			});
		}
		 
		/**
		 * 获取群列表
		 * @param isMyRoom  IsHosted
		 */
		public static void getRoomList(Context context, int isMyRoom,
								       String roomNameKey,String createrKey,
								       boolean useCache, final ResultHandler handler) {
			// The cached room XML is written by parseRoomList, which this cached path also calls.
			// A handler can therefore receive the cached list, then "Stop" or "Fail", and then a
			// fresh list from fetchRoomList.
			if (useCache) {
				String list= ConfigCache.getString(context, "getRoomList");
				if(!TextUtils.isEmpty(list)){
					try {
						parseRoomList(context, handler,new XmlDom(list));
					} catch (Exception e) {
						
					}
				}
			}
			fetchRoomList(context,isMyRoom,roomNameKey,createrKey,useCache, handler);
		}
		
		/**
		 * 解析群列表
		 */
		public static List<QQGroupListInfo> parseRoomList(Context context,
				                      final ResultHandler callback, 
				                      XmlDom rc) {
			
				List<QQGroupListInfo> list;
				// A null rc returns null without touching the cache or the callback. Any non-null
				// rc is cached before the Room check, so a reply with no rooms still replaces the
				// cached entry.
				if (rc == null)
					return null;
				ConfigCache.putString(context, "getRoomList", rc.toString());
				List<XmlDom> rooms = rc.tags("Room");
				if(rooms==null)
					return null;
				list = new ArrayList<QQGroupListInfo>();
				for (int i = 0; i < rooms.size(); i++) {
					XmlDom room = rooms.get(i);
					// The following values come from each Room element. UserType is converted with
					// toInt to fill IdEntity. RoomMemo fills both the memo and the nearest
					// message, and RoomScale becomes the total count.
					String sRoomName = BooleanUtils.safeString(room.text("RoomName"));
					String sRoomId = BooleanUtils.safeString(room.text("RoomId"));
					String sRoomMemo = BooleanUtils.safeString(room.text("RoomMemo"));
					String sRoomRule = BooleanUtils.safeString(room.text("UserType"));
					String IsHosted=BooleanUtils.safeString(room.text("IsHosted"));
					String RoomHeadUrl=BooleanUtils.safeString(room.text("RoomHeadUrl"));
					QQGroupListInfo rInfo = new QQGroupListInfo();
					rInfo.setTitle(sRoomName);
					rInfo.setGroupID(sRoomId);
					rInfo.setTotalCount(BooleanUtils.toInt(room.text("RoomScale")));
					rInfo.setMemo(sRoomMemo);
					rInfo.setNearestMsg(sRoomMemo);
					rInfo.setIdEntity(BooleanUtils.toInt(sRoomRule));
					rInfo.setIsHosted(IsHosted);
					rInfo.setHeadUrl(BooleanUtils.safeString(RoomHeadUrl));
					list.add(rInfo);
				}
				// The list reaches the callback through onResult(Object), and the same list object
				// is also returned to the caller.
				if (callback != null)
					callback.onResult(list);
				
				return list;
		}
		
		/**
		 * 分享文件到QQ好友
		 */
		public static void sendFriendFile(Context context,
				String friendUserName, String message,File file,int type,
		                  boolean useCache, final ResultHandler handler) {
			Map<String, Object> params = new HashMap<String, Object>();
			// Fingerprint input is the user name followed by the friend. The endpoint is built at
			// call time from Setting.defaultServerUrl, outside the tools/qq base.
			params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName+friendUserName));
			params.put("UserName", Setting.userName);
			params.put("Type",type);
			params.put("FriendUserName", friendUserName);
			// Message and File are optional. The reply body is never read: any response counts as
			// "onSuccess", and a failure is reported as "onFail".
			if(!TextUtils.isEmpty(message)) params.put("Message",message );
			if(file!=null) params.put("File",file);
			NetworkUtils.request(context, Setting.defaultServerUrl + "api/im/uploadFile.aspx",params,XmlDom.class,useCache,
					new NetworkCallback<XmlDom>() {

						@Override
						public void onRequestSent(String url) {
							
						}

						@Override
						public void onResponse(String url) {
							
						}

						@Override
						public void onSuccess(XmlDom rc, String url) {
							if(handler!=null) handler.onResult("onSuccess");
						}

						@Override
						public void onFailure(NetworkFialEnum nfe, String url,
								String message) {
							if(handler!=null) handler.onResult("onFail");
						}
					});

		}
	  
		/**
		 * 解析用户列表
		 */
		public static List<QQUserInfo> parseUserList(XmlDom rc) {
			// rc must not be null, since rc.tag is called on it directly. A reply without UserList
			// gives an empty list, never null.
			List<QQUserInfo> list = new ArrayList<QQUserInfo>();
			XmlDom roomDom=rc.tag("UserList");
			if(roomDom==null) return list;
			List<XmlDom> list2 =roomDom.tags("UserInfo");
			if(list2!=null){
			for (int i = 0; i < list2.size(); i++) {
				 XmlDom dom = list2.get(i);
				 QQUserInfo user=new QQUserInfo();
				 user.setUserName(BooleanUtils.safeString(dom.text("UserName")));
				 user.setNickName(BooleanUtils.safeString(dom.text("NickName")));
				 user.setIcon(BooleanUtils.safeString(dom.text("HeadImg")));
				 // The element name "MesageType" is read exactly as spelled here.
				 user.setType(BooleanUtils.toInt(dom.text("MesageType")));
				 list.add(user);
			}
			}
			return list;
		}
		
		/**
		 * 分享图片（--------上传文件）
		 */
		public static void uploadFile(Context context, File file,
				                       final com.bramenex.mobilecircle.tool.ResultCallback callback) {
			Map<String, Object> params = new HashMap<String, Object>();
			// A null file sends the request with an empty parameter map.
			if (file != null) {
				// AQuery writes the part's file name one byte a char: hand it the name's UTF-8 bytes, so a Chinese name arrives whole
				params.put("file_file", new File(file.getPath()) {
					@Override
					public String getName() {
						// Example: a one-character Chinese name encodes to three UTF-8 bytes.
						// Those bytes become three ISO-8859-1 chars, each of which is written back
						// out as the original byte.
						return new String(super.getName().getBytes(java.nio.charset.StandardCharsets.UTF_8), java.nio.charset.StandardCharsets.ISO_8859_1);
					}
				});
			}

			// The reply is requested as a String and parsed into XmlDom below, instead of asking
			// NetworkUtils for an XmlDom.
			NetworkUtils.request(context, Setting.defaultServerUrl + "api/im/uploadFile.aspx",
					params, String.class , false,
					new NetworkCallback<String>() {

						@Override
						public void onRequestSent(String url) {
						}

						@Override
						public void onResponse(String url) {
						}

						@Override
						public void onSuccess(String json,
								String url) {
							if (json!=null) {
								try {
									XmlDom rc=new XmlDom(json);
									String str=rc.text("Url");
									String thThumb=rc.text("Thumb");
									// Thumb wins over Url when it is non-empty. A reply with Url
									// "a.jpg" and Thumb "a_s.jpg" yields "a_s.jpg"; an empty Thumb
									// yields "a.jpg".
									if(!TextUtils.isEmpty(thThumb)) str=thThumb;
									if (callback!=null) {
										callback.onResult(str);
									}
								} catch (SAXException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(NetworkFialEnum nfe,
								String url, String message) {
							
						}
					});
		}
		
		/**
		 * 搜索校友或附近的人
		 */
		public static void searchFriends(Context context,
				                 String Online,String Sex,String KeyWords,
				                 final  ResultCallback callback){
			Map<String, Object> params = new HashMap<String, Object>();
			// The user name comes from Setting.loadUserInfo(context) rather than Setting.userName.
			// It is loaded once for this parameter and again for the fingerprint.
			params.put("UserName",Setting.loadUserInfo(context).UserName);
			params.put("Online", Online);
			params.put("Sex", Sex);
			params.put("KeyWords",KeyWords);
			params.put("FingerPrint", UserInfo.getFingerPrint(Setting.loadUserInfo(context).UserName));	
			NetworkUtils.request(context, searchFriendsUrl, params, XmlDom.class ,false, new NetworkCallback<XmlDom>() {
					
					@Override
					public void onResponse(String url) {
						// Same lifecycle mapping as handleRoomMember: the response arriving goes
						// to onCancel.
						if(callback!=null) callback.onCancel(url);
						
					}
					
					@Override
					public void onRequestSent(String url) {
						if(callback!=null) callback.onStart(url);
						
					}
					
					@Override
					public void onSuccess(XmlDom rc, String url) {
						
						if(rc!=null){
							 // Same UserList/UserInfo layout as parseUserList, but the avatar
							 // comes from UserHead and Sex is read in place of MesageType. The two
							 // parsers are therefore not interchangeable. A reply without UserList
							 // delivers an empty list.
							 List<QQUserInfo> list= new ArrayList<QQUserInfo>();
							XmlDom roomDom=rc.tag("UserList");
							if(roomDom!=null){
								List<XmlDom> list2 =roomDom.tags("UserInfo");
								if(list2!=null){
								for (int i = 0; i < list2.size(); i++) {
									 XmlDom dom = list2.get(i);
									 QQUserInfo user=new QQUserInfo();
									 user.setUserName(BooleanUtils.safeString(dom.text("UserName")));
									 user.setNickName(BooleanUtils.safeString(dom.text("NickName")));
									 user.setIcon(BooleanUtils.safeString(dom.text("UserHead")));
									 user.setSex(BooleanUtils.safeString(dom.text("Sex")));
									 list.add(user);
								}
								}
							}
							callback.onSuccess(list);
							}
					}
					
					@Override
					public void onFailure(NetworkFialEnum nfe, String url,
							String message) {
						if(callback!=null) callback.onFailure(message);
						
					}
			});
		}
		
		/**
		 * 上传手机通讯录
		 */
		public static void uploadPhone(Context context, String userName,
				String Numbers, final ResultCallback callback) {
			// A null or empty Numbers returns at once, before any request, so no callback method
			// is called at all.
			if (TextUtils.isEmpty(Numbers))
				return;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserName", userName);
			params.put("Numbers", Numbers);
			// The explicit userName argument is used here instead of Setting, both for the request
			// and for the fingerprint.
			params.put("FingerPrint", UserInfo.getFingerPrint(userName));
			
			// 拼出的完整请求地址，未被使用
		    String url =Setting.defaultServerUrl + "api/im/UploadPhone.aspx?UserName="+userName+"&Numbers="+Setting.urlEncode(Numbers)+"&FingerPrint="+UserInfo.getFingerPrint(userName);
			

			// The reply is fetched as a String and parsed here into XmlDom.
			NetworkUtils.request(context,Setting.defaultServerUrl + "api/im/UploadPhone.aspx",params,String.class,false, new NetworkCallback<String>() {
				@Override
				public void onRequestSent(String url) {
					if(callback!=null) callback.onStart(url);
				}

				@Override
				public void onResponse(String url) {
					if(callback!=null) callback.onCancel(url);
				}

				@Override
				public void onSuccess(String rc, String url) {
					if (rc == null)
						return;
					if (callback != null) {
						try {
							XmlDom dom=new XmlDom(rc);
							int sResult = BooleanUtils
									.toInt((dom.text("success")));
							// Only a success value of exactly 1 counts as success. Any other
							// value, e.g. 0 or a missing element, calls onFailure with the request
							// url instead of a server message.
							if(sResult == 1){
								callback.onSuccess(sResult);
							}else{
								
								callback.onFailure(url);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(NetworkFialEnum nfe, String url,
						String message) {
					if(callback!=null) callback.onFailure(message);
				}

			});
		}
		
		/**
		 * 解析好友分组信息为List<QQGroupListInfo>
		 */
		public static List<QQGroupListInfo> parseGroupList(XmlDom rc) {
			// Never returns null: a null rc, or a reply with no Group tags, gives an empty list.
			List<QQGroupListInfo> list = new ArrayList<QQGroupListInfo>();
			if (rc != null) {
				List<XmlDom> cs = rc.tags("Group");
				if (cs != null && cs.size() > 0) {
					for (int i = 0; i < cs.size(); i++) {
						XmlDom zz = cs.get(i);
						if (zz == null)
							continue;
						// GroupName becomes the title and GroupId is passed as the last
						// constructor argument; the second argument is always the empty string.
						String sRoomName = zz.text("GroupName");//分组名称
						String sRoomMemo = zz.text("GroupId");//分组ID
						List<XmlDom> renYuan = zz.tags("Member");
						List<QQUserInfo> tempList = new ArrayList<QQUserInfo>();
						if (renYuan != null && renYuan.size() > 0) {
							for (int j = 0; j < renYuan.size(); j++) {
								XmlDom ry = renYuan.get(j);
								QQUserInfo user = new QQUserInfo();
								user.setUserName(ry.text("UserName"));//用户名
								// NickName fills both the remark and the nick name.
								user.setRemark(ry.text("NickName"));//昵称
								user.setNickName(ry.text("NickName"));//昵称
								user.setSex(ry.text("Sex"));//性别
								// IsGolden counts as true for "true" in any letter case.
								// nullSafeString runs first, so that the lowercasing has a string
								// to work on.
								user.setGoden(Setting.nullSafeString(ry
										.text("IsGolden")).toLowerCase(
										Locale.getDefault()).equals("true"));//是否vip
								user.setIcon(ry.text("Icon"));//头像
								// A missing or non-numeric Status makes parseInt throw. The
								// exception is swallowed, and the status keeps whatever value
								// QQUserInfo starts with.
								try{
									user.setStatus(Integer.parseInt(ry.text("Status")));//在线状态
								}
								catch(Exception e){
								}
								// Status-0 members are inserted at the front and all others
								// appended. Status-0 members therefore come first, in reverse
								// order of arrival: statuses 1, 0, 2, 0 for members A, B, C, D
								// give the order D, B, A, C.
								if(user.getStatus()==0)
									tempList.add(0,user);
								else
									tempList.add(user);

							}
						}
						QQGroupListInfo info = new QQGroupListInfo(sRoomName,"",
								tempList, sRoomMemo);
						list.add(info);
					}
				}
			}
			return list;
		}
		
		/**
		 * 修改群基本信息
		 */
		@SuppressWarnings({"rawtypes", "unchecked" })
		public static void updateRoomDetail(Context context,String userName,
					                        QQGroupListInfo groupInfo,
											               final ResultHandler handler) {

				// A raw map is used because it holds strings, ints and a File. Fingerprint input
				// is the given user name followed by the group id.
				Map params = new HashMap();
				params.put("FingerPrint", UserInfo.getFingerPrint(userName+groupInfo.getGroupID()));
				params.put("UserName", userName);
				params.put("RoomId", groupInfo.getGroupID());
				// Name and memo are URL-encoded with Setting.urlEncode before being put into the
				// map; the other fields go in unchanged.
				params.put("RoomName", Setting.urlEncode(groupInfo.getTitle()));
				params.put("RoomMemo", Setting.urlEncode(groupInfo.getMemo()));
				params.put("RoomScale", groupInfo.getTotalCount());
				params.put("RoomRule", groupInfo.getRoomRule());
				
				// The head URL is treated as a local file path, and new File throws
				// NullPointerException on null, so getHeadUrl must return a value. Only an
				// existing file is attached as HeadFile, after being compressed in place, which
				// rewrites the file on disk. A path that does not exist sends no image.
				File file = new File(groupInfo.getHeadUrl());
				if (file.exists()) {
					Setting.compressFileInPlace(file, null);
					
				 params.put("HeadFile", file);
			}
			
			NetworkUtils.request(context, updateRoomDetailUrl, params, String.class,false,
						new NetworkCallback<String>() {
						@Override
							public void onRequestSent(final String url) {
							}

						@Override
							public void onResponse(String url) {

							}

						@Override
							public void onSuccess(String rc, String url) {
								// A null body shows the net_error toast and skips the handler.
								if (rc == null) {
									ToastUtils.show(R.string.net_error);
								} else {
											
									try {
										XmlDom xml=new XmlDom(rc.getBytes());
										String message=xml.text("Tips");
										// The Success text is passed on as a String, so it arrives
										// in onResult(Object) even though it is named like a room
										// id.
										String sRoomId=BooleanUtils.safeString(xml.text("Success"));
										// Tips is shown as a toast only when it is non-empty;
										// parse errors below are swallowed with no toast or
										// callback.
										if(!TextUtils.isEmpty(message)){
											
											ToastUtils.show(message);
										}
										if(handler!=null){
									    	handler.onResult(sRoomId);
										}	
									} catch (Exception e) {
									}
								}

						}

						@Override
							public void onFailure(NetworkFialEnum nfe,
							String url, String message) {

						}
					});
		}
	
		
		/**
		 * 禁言群成员
		 */
		public static void setMemberGag(Context context,
				String toUserName, String roomId, String type,
				String gagTime, final ResultCallback callback) {
			Map<String, Object> params = new HashMap<String, Object>();
			// Posts to qqRoomManageUrl. Type and GagTime are sent as the caller's strings,
			// unconverted.
			params.put("UserName", Setting.userName);
			params.put("ToUserName", toUserName);
			params.put("RoomId", roomId);
			params.put("Type", type);
			params.put("GagTime", gagTime );
			// Fingerprint input is the user name followed by the room id.
			params.put("FingerPrint",UserInfo.getFingerPrint(Setting.userName+roomId));

			NetworkUtils.request(context, qqRoomManageUrl, params, XmlDom.class, false,new NetworkCallback<XmlDom>() {
				@Override
				public void onRequestSent(final String url) {
					if(callback!=null) 	 callback.onStart(url);
				}

				@Override
				public void onResponse(String url) {
					if (callback != null)
						callback.onCancel(url);
				}

				@Override
				public void onSuccess(XmlDom rc, String url) {
					if (callback != null&&rc!=null) {
						// The "success" text is converted with toInt and passed to onSuccess. A
						// null body, or a null callback, produces no call.
						int sResult = BooleanUtils.toInt(rc.text("success"));
						callback.onSuccess(sResult);
					}
				}

				@Override
				public void onFailure(NetworkFialEnum nfe,
						final String url, final String message) {
					if (callback != null)
						callback.onFailure(message);
				}

			});
		}
		
	
		/**
		 * 获取加好友列表---好友验证消息列表
		 */
		public static void getValidationList(Context context, int type,int page,int pageSize,
                final ResultCallback callback){

	Map<String, Object> params = new HashMap<String, Object>();
	params.put("UserName", Setting.userName);
	// Fingerprint input is the user name alone; Type, Page and PageSize are sent unsigned.
	params.put("FingerPrint", UserInfo.getFingerPrint(Setting.userName));
	params.put("Type", type);
	params.put("Page", page);
	params.put("PageSize", pageSize);
	
	NetworkUtils.request(context, validationListUrl, params, XmlDom.class,false, new NetworkCallback<XmlDom>() {
	@Override
	public void onRequestSent(final String url) {
	if(callback!=null) callback.onStart(url);
	}
	
	@Override
	public void onResponse(String url) {
	if (callback != null)
	callback.onCancel(url);
	}
	
	@Override
	public void onSuccess(XmlDom rc, String url) {
	if (callback != null&&rc!=null) {
	int sResult = BooleanUtils.toInt(rc.text("success"));
	// Each Validation element becomes one entry with showChecked preset to 1. A reply with no
	// Validation tags still calls onSuccess, with an empty list.
	List<Validation> list=new ArrayList<Validation>();
	List<XmlDom> vList=rc.tags("Validation");
		if(vList!=null){
			for(XmlDom v:vList){
				Validation vail=new Validation();
				vail.setBirthday(BooleanUtils.safeString(v.text("Birthday")));
				vail.setGroupId(BooleanUtils.safeString(v.text("GroupId")));;
				vail.setGroupNickName(BooleanUtils.safeString(v.text("GroupNickName")));
				vail.setGroupType(BooleanUtils.safeString(v.text("GroupType")));
				vail.setHeadImg(BooleanUtils.safeString(v.text("HeadImg")));
				vail.setMessage(BooleanUtils.safeString(v.text("Message")));
				vail.setNickName(BooleanUtils.safeString(v.text("NickName")));
				vail.setOperateTime(BooleanUtils.safeString(v.text("OperateTime")));
				vail.setSex(BooleanUtils.safeString(v.text("Sex")));
				vail.setStatus(BooleanUtils.toInt(v.text("Status")));
				vail.setUserName(BooleanUtils.safeString(v.text("UserName")));
				vail.setShowChecked(1);
				list.add(vail);
			}
		}
	callback.onSuccess(list);
	}
	}
	
	@Override
	public void onFailure(NetworkFialEnum nfe, final String url,
	final String message) {
	if (callback != null)
	callback.onFailure(message);
	}
	});
	}
	
	
		/**
		 * 获取聊天记录
		 */
		public static void getMessageRecord(Context context,String userName,int type,int messageType,String toUserName, int PageIndex,int PageSize, 
				final ResultCallback callback){
		
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserName", userName);
			// These parameter names start in lower case (type, messageType, toUserName), unlike
			// most other endpoints here.
			params.put("type", type);
			params.put("messageType", messageType);
			params.put("toUserName", toUserName);
			params.put("PageIndex", PageIndex);
			params.put("PageSize", PageSize);
			// The int is appended as decimal text: user "alice", toUserName "bob" and messageType
			// 3 give "alicebob3".
			params.put("FingerPrint", UserInfo.getFingerPrint(userName+toUserName+messageType));
			// The log shows the values as a query string; the request itself still sends params
			// through NetworkUtils.request.
			Log.i("QQWebApi", "getMessageRecord = "+messageRecordUrl 
					+"?UserName="+userName+"&type="+type + "&messageType="+messageType + "&toUserName="+toUserName+
					"&PageIndex="+PageIndex  + "&PageSize="+PageSize);
			NetworkUtils.request(context, messageRecordUrl, params, XmlDom.class,false, new NetworkCallback<XmlDom>() {
			@Override
			public void onRequestSent(final String url) {
			 if(callback!=null) callback.onStart(url);
			}
			
			@Override
			public void onResponse(String url) {
			if (callback != null)
			 callback.onCancel(url);
			}
			
			@Override
			public void onSuccess(XmlDom rc, String url) {
			if (rc != null) {
			
			
			List<QQMsg> list=new ArrayList<QQMsg>();
			List<XmlDom> vList=rc.tags("MessageInfo");
				if(vList!=null){
					for(XmlDom v:vList){
						QQMsg qMsg=new QQMsg();
						qMsg.setContent(BooleanUtils.safeString(v.text("Message")));
						qMsg.setNickName(BooleanUtils.safeString(v.text("NickName")));
						qMsg.setTime(BooleanUtils.safeString(v.text("SendTime")));
						qMsg.setUserName(BooleanUtils.safeString(v.text("UserName")));
						qMsg.setFileName(BooleanUtils.safeString(v.text("FileName")));
						// ID is converted with toLong, while the other fields are kept as strings.
						qMsg.setId(BooleanUtils.toLong(v.text("ID")));
						// 将服务器的消息类型映射为本地消息类型
						switch (BooleanUtils.toInt(v.text("MessType"))) {
						case 0:
							qMsg.setType(10);
							break;

						case 1:
							qMsg.setType(10);
							break;
						case 2:
							qMsg.setType(11);
							break;
						case 3:
							// MessType 3 depends on the requested messageType: with messageType 3
							// it becomes local type 12, otherwise 10. MessType 0, 1 and 5 map to
							// 10, 2 maps to 11 and 4 maps to 7.
							if(messageType==3)
							  qMsg.setType(12);
							else
							  qMsg.setType(10);
							break;
						case 4:
							qMsg.setType(7);
							break;
						case 5:
							qMsg.setType(10);
							break;
						// Any other MessType, e.g. 9, leaves the type at the value QQMsg starts
						// with, and the message is still added to the list.
						default:
							break;
						}
					list.add(qMsg);
					}
				}
				// A reply without MessageInfo tags delivers an empty list; a null rc reaches no
				// callback.
				callback.onSuccess(list);
				}
			}
			
			@Override
			public void onFailure(NetworkFialEnum nfe, final String url,
			final String message) {
			if (callback != null)
			     callback.onFailure(message);
			}
			});
		
		}
		
		
		/**
		 * 消息管理
		 */
		public static void getMessageUserList(final  Context context,String userName,int messageType,int page,int pagesize,
				  final ResultCallback callback){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserName", userName);
			// The key "MesageType" is sent exactly as spelled.
			params.put("MesageType", messageType);
			params.put("Page", page);
			params.put("PageSize", pagesize);
			// The ints are appended as decimal text: "alice" with messageType 2 and page 1 gives
			// "alice21".
			params.put("FingerPrint", UserInfo.getFingerPrint(userName+messageType+page));
			
			NetworkUtils.request(context, messageUserListUrl, params, XmlDom.class, false, new NetworkCallback<XmlDom>() {
			
			@Override
			public void onRequestSent(String url) {
				if(callback!=null) callback.onStart(url);	
			}
			
			@Override
			public void onResponse(String url) {
				if(callback!=null) callback.onCancel(url);	
			}
			
			@Override
			public void onSuccess(final XmlDom rc, String url) {
			
			if(rc!=null){
				// Caching and parsing are handed to TaskExecutors, so onSuccess runs from that
				// executor instead of from this network callback. context and rc are final so that
				// the Runnable can capture them.
				TaskExecutors.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// The raw XML is cached under "sURLMsgManagement" before parsing with
				// parseUserList.
				ConfigCache.putString(context, "sURLMsgManagement", rc.toString());
				List<QQUserInfo> list=parseUserList(rc);
				if(callback!=null) callback.onSuccess(list);
			}
			});
			
			
			
			}
			}

					@Override
					public void onFailure(NetworkFialEnum nfe, String url,
								String message) {
						if(callback!=null) callback.onFailure(message);
			
			}
			});
			
			}
		
		/**
		 * 批量操作
		 */
		public static void batchOperate(Context context,int operate,int type,String groupId,
				final ResultCallback callback){
		
		Map<String, Object> params = new HashMap<String, Object>();
		// The user name comes from Setting.loadUserInfo(context). The fingerprint appends operate
		// and type as decimal text, e.g. "alice" with 1 and 2 gives "alice12"; groupId is not part
		// of it.
		String userName = Setting.loadUserInfo(context).UserName;
		params.put("UserName", userName);
		params.put("operate", operate);
		params.put("type", type);
		params.put("GroupId", groupId);
		params.put("FingerPrint",UserInfo.getFingerPrint(userName+operate+type));	
		
		// The endpoint sits directly under tools/ rather than tools/qq/, and is built from
		// Setting.defaultServerUrl on each call.
		NetworkUtils.request(context, Setting.defaultServerUrl + "tools/batchoperation.aspx", params, XmlDom.class, false, new NetworkCallback<XmlDom>() {
			@Override
			public void onRequestSent(String url) {
				if(callback!=null) callback.onStart(url);
			}
		
			@Override
			public void onResponse(String url) {
				if(callback!=null) callback.onCancel(url);
			}
		
			@Override
			public void onSuccess(XmlDom rc, String url) {
				if(rc!=null){
					if(callback!=null){
						int sResult = BooleanUtils.toInt(rc.text("success"));
						callback.onSuccess(sResult);
					}
				}
			}
		
			@Override
			public void onFailure(NetworkFialEnum nfe, String url, String message) {
				if(callback!=null) callback.onFailure(message);
			}
			});
		
		}
		
		
		/**
		 * 购买qq秀
		 */
		public static void buyQQShow(Context context,String showID,final ResultCallback callback) {
			Map<String, Object> params = new HashMap<String, Object>();
			String userName = Setting.loadUserInfo(context).UserName;
			params.put("UserName", userName);
			params.put("ShowID", showID);
			// Fingerprint input is the user name followed by showID.
			params.put("FingerPrint", UserInfo.getFingerPrint(userName+showID));	
			
			NetworkUtils.request(context,Setting.defaultServerUrl + "api/BuyQQShow.aspx", params,XmlDom.class, false,
					new NetworkUtils.NetworkCallback<XmlDom>() {
						@Override
						public void onRequestSent(String url) {
							if(callback!=null) callback.onStart(url);
						}

						@Override
						public void onResponse(String url) {
							if(callback!=null) callback.onCancel(url);
						}

						@Override
						public void onSuccess(XmlDom rc, String url) {
							if(rc!=null){
								if(callback!=null){
									// The whole XmlDom is passed to onSuccess unparsed, leaving
									// the caller to read the result fields.
									callback.onSuccess(rc);
								}
							}
						}

						@Override
						public void onFailure(NetworkFialEnum nfe,
								String url, String message) {
							if(callback!=null) callback.onFailure(message);
						}
					});
		}
		
		
		/**
		 * 删除聊天消息
		 * @param IsAll IsAll
		 */
		public static void deleteMessageRecord(Context context,String UserName,String ToUserName,
				          int IsAll,final ResultCallback callback){
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserName", UserName);
			params.put("IsAll", IsAll);
			params.put("ToUserName", ToUserName);
			
			// IsAll is sent but not included in the fingerprint, which covers only UserName
			// followed by ToUserName.
			params.put("FingerPrint",UserInfo.getFingerPrint(UserName+ToUserName));	
			// The log shows the values as a query string; the actual request sends params through
			// NetworkUtils.request.
			Log.i("QQWebApi", "DeleteMsgRecord=" + Setting.defaultServerUrl + "tools/qq/DeleTeMessage.aspx?UserName="+UserName+"&IsAll="+IsAll+"&ToUserName="+ToUserName);
		
			NetworkUtils.request(context, Setting.defaultServerUrl + "tools/qq/DeleTeMessage.aspx", params, XmlDom.class,false, new NetworkCallback<XmlDom>() {

							@Override
							public void onRequestSent(String url) {
								if(callback!=null) callback.onStart(url);
							}

							@Override
							public void onResponse(String url) {
								if(callback!=null) callback.onCancel(url);
							}

							@Override
							public void onSuccess(XmlDom rc, String url) {
								if(rc!= null && callback != null){
								int sResult = BooleanUtils.toInt(rc.text("success"));
								callback.onSuccess(sResult);
								}
							}

							@Override
							public void onFailure(NetworkFialEnum nfe, String url,
									String message) {
								if(callback!=null) callback.onFailure(message);
								
							}
	});
	}
		
		/**
		 * 保存自定义消息气泡
		 */
		public static void saveMessageBubble(Context context,String userName,String type,String messageUrl,
				                               final ResultCallback callback){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userName);
		params.put("Type", type);
		params.put("messageUrl", messageUrl);
		// Fingerprint input is the user name, type and messageUrl concatenated in that order.
		params.put("FingerPrint", UserInfo.getFingerPrint(userName+type+messageUrl));
		// The log shows the values as a query string; the actual request sends params through
		// NetworkUtils.request.
		Log.i("QQWebApi", "SaveMessageBubble=" + Setting.defaultServerUrl + "api/SavaUserConfig.aspx?UserName="+userName+"&Type="+type+"&messageUrl="+messageUrl);
		
		NetworkUtils.request(context, Setting.defaultServerUrl + "api/SavaUserConfig.aspx", params, XmlDom.class,false, new NetworkCallback<XmlDom>() {

					@Override
					public void onRequestSent(String url) {
						if(callback!=null) callback.onStart(url);
					}

					@Override
					public void onResponse(String url) {
						if(callback!=null) callback.onCancel(url);
					}

					@Override
					public void onSuccess(XmlDom rc, String url) {
						if(rc!= null && callback != null){
						int sResult = BooleanUtils.toInt(rc.text("success"));
						callback.onSuccess(sResult);
						}
					}

					@Override
					public void onFailure(NetworkFialEnum nfe, String url,
							String message) {
						if(callback!=null) callback.onFailure(message);
					}
		});
		}
		
		
		/**
		 * 发送群短信
		 */
		public static void sendMessage(Context context,String userName,String Number,
				    final ResultCallback callback){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("UserName", userName);
			params.put("Number", Number);
			// Fingerprint input is the user name followed by Number.
			params.put("FingerPrint", UserInfo.getFingerPrint(userName+Number));
			
			NetworkUtils.request(context, Setting.defaultServerUrl + "api/im/SendMessage.aspx", params, XmlDom.class, false, new NetworkCallback<XmlDom>() {
						 @Override
						public void onRequestSent(String url) {
							if(callback!=null) callback.onStart(url);
						}

						@Override
						public void onResponse(String url) {
							if(callback!=null) callback.onCancel(url);
						}

						@Override
						public void onSuccess(XmlDom rc, String url) {
							if(rc!= null && callback != null){
								// The "tips" text, read with a lower-case tag name, is passed to
								// onSuccess as is, instead of a success code.
								String tips=	rc.text("tips");
								callback.onSuccess(tips);
							}
						}

						@Override
						public void onFailure(NetworkFialEnum nfe, String url,
								String message) {
							if(callback!=null) callback.onFailure(message);
						}
			});
		}
		
		/**
		 * Which overload runs is chosen by the compile-time type of the argument at the call site.
		 * An XmlDom-typed value goes to the first overload. Strings, lists and XmlDom cast to
		 * Object go to the second, so implementers should handle both.
		 */
		public interface ResultHandler {
			void onResult(XmlDom result);
			void onResult(Object result);
			}
}

/*
 * Turns server responses into the app's entity objects. Most methods take an already parsed
 * XmlDom, look up a fixed container tag, walk its repeated child elements and copy each child's
 * text into a new entity, with text passing through BooleanUtils.safeString and numbers through
 * BooleanUtils.toInt; parseUserInfo instead maps JSON through AppIntents. The article, about-me
 * and reply parsers also build display strings from the localized reply and more resources, and
 * appendReplies later extends such a string one page at a time. loadAds is the method that touches
 * shared state: it fills static ad lists on com.bramenex.Setting using parseHtmlAds, parseAppAds
 * and parseAppAdGroup, merges and shuffles them, and clearAds empties and nulls those lists again.
 * Most parsers return null for a null document, while parseRangeList, parseAppAds and parseHtmlAds
 * return an empty list instead.
 */
package com.bramenex.mobilecircle.api;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.mobilecircle.entity.AboutMe;
import com.bramenex.mobilecircle.entity.Article2FileEntity;
import com.bramenex.mobilecircle.entity.Article2ReplyEntity;
import com.bramenex.mobilecircle.entity.Article2praisedEntity;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.entity.AttentationResultEntity;
import com.bramenex.mobilecircle.entity.Bottle;
import com.bramenex.mobilecircle.entity.GoodsEntity;
import com.bramenex.mobilecircle.entity.HtmlAdInfo;
import com.bramenex.mobilecircle.entity.Range;
import com.bramenex.mobilecircle.entity.RankListEntity;
import com.bramenex.mobilecircle.entity.RedBagDetail;
import com.bramenex.mobilecircle.entity.RedBagEntity;
import com.bramenex.mobilecircle.entity.TaskEntity;
import com.bramenex.mobilecircle.entity.TaskListEntity;
import com.bramenex.mobilecircle.entity.UserEntity;
import com.bramenex.mobilecircle.entity.WebsiteInfo;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.SystemInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Has only static methods and no fields of its own. The state it changes lives on
 * com.bramenex.Setting and in the stored setting that loadAds writes.
 */
public class XmlResponseParser {

	/**
	 * Builds the user info from the response and fills in the given user
	 * name and password.
	 */
	public static UserInfo parseUserInfo(Context ctx, String strResponse,
			String userName, String password, boolean isNew) {

		// A null response returns before any JSON mapping is tried.
		if (strResponse == null) {
			return null;
		}

		// The JSON is mapped straight onto UserInfo. The steps below then patch the credentials
		// from the caller's arguments.
		UserInfo userInfo = AppIntents.parseJson(UserInfo.class, strResponse);

		// A non-empty password argument always replaces whatever the response held, so the
		// password the caller supplies wins over the server's value.
		if (!TextUtils.isEmpty(password)) {
			userInfo.Password = password;
		}
		// The name is filled in only when the response left UserName empty, so a server name takes
		// precedence. For example, a response UserName of "" with userName "x" gives "x", but a
		// response UserName of "y" stays "y".
		if (!TextUtils.isEmpty(userName) && TextUtils.isEmpty(userInfo.UserName)) {
			userInfo.UserName = userName;
		}

		// After this step Password is never null on return. An empty or missing value becomes the
		// empty string.
		if (TextUtils.isEmpty(userInfo.Password)) {
			userInfo.Password = "";
		}
		return userInfo;
	}

	/**
	 * Reads UserList/UserInfo elements into UserEntity objects. The shared Num element goes to a
	 * different counter depending on userType: 1 fills the bean count, 2 the post count and 3 the
	 * theme count, and any other value stores nothing from Num.
	 */
	public static ArrayList<UserEntity> parseUserList(Context ctx, XmlDom doc,
			int userType) {
		if (doc == null) {
			return null;
		}

		// The list is created before the container lookup, so a missing UserList or UserInfo gives
		// an empty list, not null.
		ArrayList<UserEntity> userList = new ArrayList<UserEntity>();

		XmlDom UserList = doc.tag("UserList");
		if (UserList != null) {
			List<XmlDom> UserInfo = UserList.tags("UserInfo");
			if (UserInfo != null) {
				for (XmlDom xmlDom : UserInfo) {
					UserEntity userEntity = new UserEntity();

					String UserID = BooleanUtils.safeString(xmlDom.text("UserID"));
					// UserID arrives as text and is stored as an int through toInt, like every
					// other numeric field in this loop.
					userEntity.setUserId(BooleanUtils.toInt(UserID));

					String HeadUrl = BooleanUtils.safeString(xmlDom.text("HeadUrl"));
					userEntity.setHeadUrl(HeadUrl);

					String NickName = BooleanUtils.safeString(xmlDom.text("NickName"));
					userEntity.setNickName(NickName);

					String UserName = BooleanUtils.safeString(xmlDom.text("UserName"));
					userEntity.setName(UserName);

					String FansNum = BooleanUtils.safeString(xmlDom.text("FansNum"));
					userEntity.setFansNum(BooleanUtils.toInt(FansNum));

					int Relationship = BooleanUtils.toInt(BooleanUtils
							.safeString(xmlDom.text("Relationship")));
					userEntity.setRelationship(Relationship);
					String Num = BooleanUtils.safeString(xmlDom.text("Num"));
					// Example: with userType 2 and a Num of 15, the entity's post count becomes 15
					// while its bean and theme counts are left unset by this method.
					if (userType == 1) {
						userEntity.setBeanNum(BooleanUtils.toInt(Num));
					} else if (userType == 2) {
						userEntity.setPostNum(BooleanUtils.toInt(Num));
					} else if (userType == 3) {

						userEntity.setThemeNum(BooleanUtils.toInt(Num));
					}

					// Modou is stored as the obtained-bean count and RedbagId as the red packet
					// id, so each entry carries the reward data the list shows.
					String Modou = BooleanUtils.safeString(xmlDom.text("Modou"));
					userEntity.setObtainBean(BooleanUtils.toInt(Modou));

					String RedbagId = BooleanUtils
							.safeString(xmlDom.text("RedbagId"));
					userEntity.setRedPacketId(BooleanUtils.toInt(RedbagId));

					String Sign = BooleanUtils.safeString(xmlDom.text("Sign"));
					userEntity.setSign(Sign);

					userList.add(userEntity);
				}
			}
		}
		return userList;
	}

	/**
	 * Builds the three ranking sections from StartList, CircleList and ThemeList. Each section
	 * carries its own rank number and a UserInfo list. The entries differ only in which counter
	 * they read: BeanNum for the start list, PostNum for the circle list and ThemeNum for the
	 * theme list.
	 */
	public static RankListEntity parseRankList(Context ctx, XmlDom doc) {
		if (doc == null) {
			return null;
		}
		RankListEntity rankListEntity = new RankListEntity();
		ArrayList<UserEntity> startList = new ArrayList<UserEntity>();
		ArrayList<UserEntity> circleList = new ArrayList<UserEntity>();
		ArrayList<UserEntity> themeList = new ArrayList<UserEntity>();

		// The UserList variable is reused for all three sections and reassigned at each lookup, so
		// a missing section is skipped without affecting the others.
		XmlDom UserList = doc.tag("StartList");
		if (UserList != null) {
			String StartRank = BooleanUtils
					.safeString(UserList.text("StartRank"));
			// The caller's own position in this ranking comes from the section node itself, not
			// from any UserInfo entry.
			rankListEntity.setStartRank(BooleanUtils.toInt(StartRank));

			List<XmlDom> UserInfo = UserList.tags("UserInfo");
			if (UserInfo != null) {
				for (XmlDom xmlDom : UserInfo) {
					UserEntity userEntity = new UserEntity();

					String HeadUrl = BooleanUtils.safeString(xmlDom.text("HeadUrl"));
					userEntity.setHeadUrl(HeadUrl);

					String UserID = BooleanUtils.safeString(xmlDom.text("UserID"));
					userEntity.setUserId(BooleanUtils.toInt(UserID));

					String UserName = BooleanUtils.safeString(xmlDom.text("UserName"));
					userEntity.setName(UserName);

					String NickName = BooleanUtils.safeString(xmlDom.text("NickName"));
					userEntity.setNickName(NickName);

					String BeanNum = BooleanUtils
							.safeString(xmlDom.text("BeanNum"));
					userEntity.setBeanNum(BooleanUtils.toInt(BeanNum));
					String FansNum = BooleanUtils.safeString(xmlDom.text("FansNum"));
					userEntity.setFansNum(BooleanUtils.toInt(FansNum));

					int Relationship = BooleanUtils.toInt(BooleanUtils
							.safeString(xmlDom.text("Relationship")));
					userEntity.setRelationship(Relationship);

					String Modou = BooleanUtils.safeString(xmlDom.text("Modou"));
					userEntity.setObtainBean(BooleanUtils.toInt(Modou));

					String RedbagId = BooleanUtils
							.safeString(xmlDom.text("RedbagId"));
					userEntity.setRedPacketId(BooleanUtils.toInt(RedbagId));

					String Sign = BooleanUtils.safeString(xmlDom.text("Sign"));
					userEntity.setSign(Sign);
					startList.add(userEntity);
				}
			}
		}

		// The circle section repeats the start-section mapping, except that PostNum fills the post
		// count in place of BeanNum.
		UserList = doc.tag("CircleList");
		if (UserList != null) {
			String CircleRank = BooleanUtils.safeString(UserList
					.text("CircleRank"));
			// CircleRank is read from the CircleList node, parallel to StartRank above.
			rankListEntity.setCircleRank(BooleanUtils.toInt(CircleRank));

			List<XmlDom> UserInfo = UserList.tags("UserInfo");
			if (UserInfo != null) {
				for (XmlDom xmlDom : UserInfo) {
					UserEntity userEntity = new UserEntity();

					String HeadUrl = BooleanUtils.safeString(xmlDom.text("HeadUrl"));
					userEntity.setHeadUrl(HeadUrl);

					String UserID = BooleanUtils.safeString(xmlDom.text("UserID"));
					userEntity.setUserId(BooleanUtils.toInt(UserID));

					String UserName = BooleanUtils.safeString(xmlDom.text("UserName"));
					userEntity.setName(UserName);

					String NickName = BooleanUtils.safeString(xmlDom.text("NickName"));
					userEntity.setNickName(NickName);

					String PostNum = BooleanUtils
							.safeString(xmlDom.text("PostNum"));
					userEntity.setPostNum(BooleanUtils.toInt(PostNum));
					String FansNum = BooleanUtils.safeString(xmlDom.text("FansNum"));
					userEntity.setFansNum(BooleanUtils.toInt(FansNum));

					int Relationship = BooleanUtils.toInt(BooleanUtils
							.safeString(xmlDom.text("Relationship")));
					userEntity.setRelationship(Relationship);

					String Modou = BooleanUtils.safeString(xmlDom.text("Modou"));
					userEntity.setObtainBean(BooleanUtils.toInt(Modou));

					String RedbagId = BooleanUtils
							.safeString(xmlDom.text("RedbagId"));
					userEntity.setRedPacketId(BooleanUtils.toInt(RedbagId));

					String Sign = BooleanUtils.safeString(xmlDom.text("Sign"));
					userEntity.setSign(Sign);
					circleList.add(userEntity);
				}
			}
		}
		// The theme section uses ThemeRank for the rank and ThemeNum for each entry's counter.
		UserList = doc.tag("ThemeList");
		if (UserList != null) {
			String themeRank = BooleanUtils.safeString(UserList
					.text("ThemeRank"));
			rankListEntity.setThemeRank(BooleanUtils.toInt(themeRank));

			List<XmlDom> UserInfo = UserList.tags("UserInfo");
			if (UserInfo != null) {
				for (XmlDom xmlDom : UserInfo) {
					UserEntity userEntity = new UserEntity();

					String HeadUrl = BooleanUtils.safeString(xmlDom.text("HeadUrl"));
					userEntity.setHeadUrl(HeadUrl);

					String UserID = BooleanUtils.safeString(xmlDom.text("UserID"));
					userEntity.setUserId(BooleanUtils.toInt(UserID));

					String UserName = BooleanUtils.safeString(xmlDom.text("UserName"));
					userEntity.setName(UserName);

					String NickName = BooleanUtils.safeString(xmlDom.text("NickName"));
					userEntity.setNickName(NickName);

					String ThemeNum = BooleanUtils
							.safeString(xmlDom.text("ThemeNum"));
					userEntity.setThemeNum(BooleanUtils.toInt(ThemeNum));
					String FansNum = BooleanUtils.safeString(xmlDom.text("FansNum"));
					userEntity.setFansNum(BooleanUtils.toInt(FansNum));

					int Relationship = BooleanUtils.toInt(BooleanUtils
							.safeString(xmlDom.text("Relationship")));
					userEntity.setRelationship(Relationship);

					String Modou = BooleanUtils.safeString(xmlDom.text("Modou"));
					userEntity.setObtainBean(BooleanUtils.toInt(Modou));

					String RedbagId = BooleanUtils
							.safeString(xmlDom.text("RedbagId"));
					userEntity.setRedPacketId(BooleanUtils.toInt(RedbagId));

					String Sign = BooleanUtils.safeString(xmlDom.text("Sign"));
					userEntity.setSign(Sign);
					themeList.add(userEntity);
				}
			}
		}
		// All three lists are set even when their sections were absent, so the entity always holds
		// three non-null lists, possibly empty.
		rankListEntity.setStartList(startList);
		rankListEntity.setCircleList(circleList);
		rankListEntity.setThemeList(themeList);
		return rankListEntity;
	}

	/**
	 * Reads the sent red bags from RedbagList/RedbagInfo and returns an empty list when the
	 * container or its entries are missing.
	 */
	public static ArrayList<RedBagEntity> parseRedBagList(Context ctx,
			XmlDom doc) {
		if (doc == null) {
			return null;
		}
		ArrayList<RedBagEntity> redBagList = new ArrayList<RedBagEntity>();
		XmlDom redBags = doc.tag("RedbagList");
		if (redBags != null) {
			List<XmlDom> redList = redBags.tags("RedbagInfo");
			if (redList != null && redList.size() > 0) {
				for (XmlDom xmlDom : redList) {

					RedBagEntity red = new RedBagEntity();

					String RedbagId = xmlDom.text("RedbagId");
					red.setRedBagId(BooleanUtils.toInt(RedbagId));

					String RecoveryBean = xmlDom.text("RecoveryBean");
					// RecoveryBean is stored through setSurplusBean, so the entity's surplus count
					// holds what can be recovered from this bag.
					red.setSurplusBean(BooleanUtils.toInt(RecoveryBean));

					String ReceivedBean = xmlDom.text("ReceivedBean");
					red.setRecievedBean(BooleanUtils.toInt(ReceivedBean));

					int RedbagType = BooleanUtils.toInt(xmlDom.text("RedbagType"));
					red.setRedBagType(RedbagType);

					String SendTime = BooleanUtils.safeString(xmlDom.text("SendTime"));
					red.setSendTime(SendTime);

					// ToWho is kept as display text, unlike the numeric ids and counts above.
					String ToWho= BooleanUtils.safeString(xmlDom.text("ToWho"));
					red.setToWho(ToWho);

					// canRecovery is kept as an int flag on the entity. Its meaning is left to the
					// code that reads it.
					int canRecovery= BooleanUtils.toInt(xmlDom.text("canRecovery"));
					red.setCanRecovery(canRecovery);
					redBagList.add(red);
				}
			}

		}
		return redBagList;
	}

	/**
	 * Uses the same RedbagList/RedbagInfo layout as parseRedBagList but reads the received side:
	 * the message, the sender's nickname and the beans received.
	 */
	public static ArrayList<RedBagEntity> parseReceivedRedBagList(Context ctx,
			XmlDom doc) {
		if (doc == null) {
			return null;
		}
		ArrayList<RedBagEntity> redBagList = new ArrayList<RedBagEntity>();
		XmlDom redBags = doc.tag("RedbagList");
		if (redBags != null) {
			List<XmlDom> redList = redBags.tags("RedbagInfo");
			if (redList != null && redList.size() > 0) {
				for (XmlDom xmlDom : redList) {
					RedBagEntity red = new RedBagEntity();
					
					int RedbagId = BooleanUtils.toInt(xmlDom.text("RedbagId"));
					red.setRedBagId(RedbagId);
			
					String Message = BooleanUtils.safeString(xmlDom.text("Message"));
					red.setMessage(Message);
					
					int RedbagType = BooleanUtils.toInt(xmlDom.text("RedbagType"));
					red.setRedBagType(RedbagType);
					
					// ReceivedTime is stored through setSendTime, so views that show the send time
					// of a sent bag show the receive time for these entries.
					String ReceivedTime = BooleanUtils.safeString(xmlDom.text("ReceivedTime"));
					red.setSendTime(ReceivedTime);
					
					String SendNickName = BooleanUtils.safeString(xmlDom.text("SendNickName"));
					red.setSendNickName(SendNickName);
					
					// ReceivedBeannum fills the same received-bean field that parseRedBagList
					// fills from ReceivedBean.
					int ReceivedBeannum = BooleanUtils.toInt(xmlDom.text("ReceivedBeannum"));
					red.setRecievedBean(ReceivedBeannum);
					
					redBagList.add(red);
				}
			}
		}
		return redBagList;
	}

	/**
	 * Reads one red bag's header fields directly from the document root. It then reads the list of
	 * people who drew from it, found under RedbagInfo/UserInfo.
	 */
	public static RedBagEntity parseRedBagDetail(Context ctx,
			XmlDom doc) {
		if (doc == null) {
			return null;
		}
		
		RedBagEntity redbag = new RedBagEntity();
		// Success is read first so callers can check the outcome before using the other fields. A
		// missing element still produces an entity.
		int success = BooleanUtils.toInt(doc.text("Success"));
		redbag.setSuccess(success);
		String SendNickName = BooleanUtils.safeString(doc.text("SendNickName"));
		redbag.setSendNickName(SendNickName);
		
		String SendHeadUrl = BooleanUtils.safeString(doc.text("SendHeadUrl"));
		redbag.setSendHeadUrl(SendHeadUrl);
	
		String Message = BooleanUtils.safeString(doc.text("Message"));
		redbag.setMessage(Message);
		
		// BeanNum is kept as a string and stored as this user's own share of the bag, not as a
		// total.
		String MyGetCoin = BooleanUtils.safeString(doc.text("BeanNum"));
		redbag.setMyGetCoin(MyGetCoin);
		
		// The totals and the surplus values are counted separately for bags and for beans. Both
		// pairs are kept as ints so remaining-versus-total can be computed.
		int TotalRedbag = BooleanUtils.toInt(doc.text("TotalRedBag"));
		redbag.setTotalBagNum(TotalRedbag);
		
		int SurplusRedbag = BooleanUtils.toInt(doc.text("SurplusRedBag"));
		redbag.setSurplusBagNum(SurplusRedbag);
		
		int TotalBean =  BooleanUtils.toInt(doc.text("TotalBean"));
		redbag.setTotalBean(TotalBean);

		int SurplusBean =BooleanUtils.toInt(doc.text("SurplusBean"));
		redbag.setSurplusBean(SurplusBean);

		String SendUserName= BooleanUtils.safeString(doc.text("SendUserName"));
		redbag.setSendUserName(SendUserName);
		
		// drawInfo is always set on the entity, and it stays empty when RedbagInfo or its UserInfo
		// entries are missing.
		ArrayList<RedBagDetail> drawInfo = new ArrayList<RedBagDetail>();
		XmlDom redBags = doc.tag("RedbagInfo");
		if (redBags != null) {
			List<XmlDom> redList = redBags.tags("UserInfo");
			if (redList != null && redList.size() > 0) {
				for (XmlDom xmlDom : redList) {
					RedBagDetail detail = new RedBagDetail();
					String UserNickName = BooleanUtils.safeString(xmlDom.text("UserNickName"));
					detail.setUserNickName(UserNickName);
					
					String HeadUrl = BooleanUtils.safeString(xmlDom.text("HeadUrl"));
					detail.setHeadUrl(HeadUrl);
					
					String GetBeanNum = BooleanUtils.safeString(xmlDom.text("GetBeanNum"));
					// GetBeanNum is stored as text through setGetCoinNum, matching the string
					// share in the header above.
					detail.setGetCoinNum(GetBeanNum);
					
					String DrawTime = BooleanUtils.safeString(xmlDom.text("DrawTime"));
					detail.setDrawTime(DrawTime);

					String UserName=BooleanUtils.safeString(xmlDom.text("UserName"));
					detail.setUserName(UserName);
					
					drawInfo.add(detail);
				}
			}
		}
		redbag.setDrawInfo(drawInfo);
		return redbag;
	}

	/**
	 * Reads UserInfoList/UserInfo into users carrying the theme count, fan count, relationship and
	 * signature. Unlike parseUserInfoList, it does not read Modou or RedbagId and sets no type.
	 */
	public static ArrayList<UserEntity> parseThemeUserList(Context ctx, XmlDom doc) {
		if (doc == null) {
			return null;
		}
		ArrayList<UserEntity> userList=new ArrayList<UserEntity>();
		XmlDom redBags = doc.tag("UserInfoList");
		if (redBags != null) {
			List<XmlDom> redList = redBags.tags("UserInfo");
			if (redList != null) {
				for (XmlDom xmlDom : redList) {
					UserEntity userEntity = new UserEntity();

					String UserID = BooleanUtils.safeString(xmlDom.text("UserID"));
					userEntity.setUserId(BooleanUtils.toInt(UserID));

					String UserName = BooleanUtils.safeString(xmlDom.text("UserName"));
					userEntity.setName(UserName);

					String NickName = BooleanUtils.safeString(xmlDom.text("NickName"));
					userEntity.setNickName(NickName);

					String HeadUrl = BooleanUtils.safeString(xmlDom.text("HeadUrl"));
					userEntity.setHeadUrl(HeadUrl);

					String ThemeNum = BooleanUtils.safeString(xmlDom.text("ThemeNum"));
						userEntity.setThemeNum(BooleanUtils.toInt(ThemeNum));
					
					String FansNum = BooleanUtils.safeString(xmlDom.text("FansNum"));
					userEntity.setFansNum(BooleanUtils.toInt(FansNum));

					int Relationship = BooleanUtils.toInt(BooleanUtils.safeString(xmlDom.text("Relationship")));
					userEntity.setRelationship(Relationship);

					String Sign = BooleanUtils.safeString(xmlDom.text("Sign"));
					userEntity.setSign(Sign);

					userList.add(userEntity);
				}
			}

		}
		return userList;
	}

	/**
	 * Goods elements are looked up on doc itself, with no container tag, which lets parseTaskList
	 * pass its HotExchangeList node in as the document. Every field, including prices, counts and
	 * times, is stored as a string.
	 */
	public static ArrayList<GoodsEntity> parseGoodsList(Context ctx,
			XmlDom doc) {
		if (doc == null) {
			return null;
		}

		ArrayList<GoodsEntity> goodsList = new ArrayList<GoodsEntity>();
		
		List<XmlDom> Goods = doc.tags("Goods");
		if (Goods != null) {
			// Each Goods element becomes one GoodsEntity. The list keeps the order in which the
			// document yields them.
			for (XmlDom xmlDom : Goods) {
				GoodsEntity goods = new GoodsEntity();
				
				String ID = BooleanUtils.safeString(xmlDom.text("ID"));
				goods.setmId(ID);
				
				String SortCode = BooleanUtils.safeString(xmlDom.text("SortCode"));
				goods.setmSortCode(SortCode);
				
				String Name = BooleanUtils.safeString(xmlDom.text("Name"));
				goods.setmName(Name);
				
				String PreviewFile = BooleanUtils.safeString(xmlDom.text("PreviewFile"));
				goods.setmPreviewFile(PreviewFile);
				
				String Memo = BooleanUtils.safeString(xmlDom.text("Memo"));
				goods.setmMemo(Memo);
				
				String AddTime = BooleanUtils.safeString(xmlDom.text("AddTime"));
				goods.setmAddTime(AddTime);
				
				String RemainNum = BooleanUtils.safeString(xmlDom.text("RemainNum"));
				goods.setmRemainNum(RemainNum);
				
				String Price = BooleanUtils.safeString(xmlDom.text("Price"));
				goods.setmPrice(Price);
				
				String OrgPrice = BooleanUtils.safeString(xmlDom.text("OrgPrice"));
				goods.setmOrgPrice(OrgPrice);
				
				String ChargCount = BooleanUtils.safeString(xmlDom.text("ChargCount"));
				goods.setmChargCount(ChargCount);
				
				String ValidTime = BooleanUtils.safeString(xmlDom.text("ValidTime"));
				goods.setmValidTime(ValidTime);
				
				String ShelveTime = BooleanUtils.safeString(xmlDom.text("ShelveTime"));
				goods.setmShelveTime(ShelveTime);
				
				String Type = BooleanUtils.safeString(xmlDom.text("Type"));
				goods.setmType(Type);
				
				String EarnMoney = BooleanUtils.safeString(xmlDom.text("EarnMoney"));
				goods.setmEarnMoney(EarnMoney);
				goodsList.add(goods);
			}
		}
		return goodsList;
	}

	/**
	 * Sorts the beginner tasks and today's tasks each into a completed list and a not-completed
	 * list. It also reads the hot-exchange goods and the current coin balance from the same
	 * document.
	 */
	public static TaskListEntity parseTaskList(Context ctx, XmlDom doc) {
		if (doc == null) {
			return null;
		}
		TaskListEntity taskListEntity = new TaskListEntity();
		ArrayList<TaskEntity> bnTaskCompleted = new ArrayList<TaskEntity>();
		ArrayList<TaskEntity> bnTaskNotCompleted = new ArrayList<TaskEntity>();
		ArrayList<TaskEntity> tdTaskCompleted = new ArrayList<TaskEntity>();
		ArrayList<TaskEntity> tdTaskNotCompleted = new ArrayList<TaskEntity>();

		// IsOtherDoTask sits at the document root, outside both task lists.
		String IsOtherDoTask = doc.text("IsOtherDoTask");
		taskListEntity.setIsOtherDoTask(BooleanUtils.toInt(IsOtherDoTask));

		// A missing BeginnerTaskList leaves both beginner lists empty, not null.
		XmlDom BeginnerTaskList = doc.tag("BeginnerTaskList");
		if (BeginnerTaskList != null) {// beginner task list

			List<XmlDom> BeginnerTask = BeginnerTaskList.tags("BeginnerTask");
			if (BeginnerTask != null) {
				for (XmlDom xmlDom : BeginnerTask) {
					TaskEntity taskEntity = new TaskEntity();

					String ID = BooleanUtils.safeString(xmlDom.text("ID"));
					taskEntity.setTaskId(BooleanUtils.toInt(ID));

					String Name = BooleanUtils.safeString(xmlDom.text("Name"));
					taskEntity.setTaskName(Name);

					String Detail = BooleanUtils.safeString(xmlDom.text("Detail"));
					taskEntity.setDetail(Detail);

					String Coins = BooleanUtils.safeString(xmlDom.text("Coins"));
					taskEntity.setRewardBean(BooleanUtils.toInt(Coins));

					String TaskCode = BooleanUtils.safeString(xmlDom.text("TaskCode"));
					taskEntity.setTaskCode(TaskCode);

					String Icon = BooleanUtils.safeString(xmlDom.text("Icon"));
					taskEntity.setIconUrl(Icon);

					String TaskSort = BooleanUtils.safeString(xmlDom.text("TaskSort"));
					taskEntity.setTaskSort(TaskSort);

					// 任务的状态，值：0或1, 0:未完成,1:已完成
					String Status = BooleanUtils.safeString(xmlDom.text("Status"));
					int sta = BooleanUtils.toInt(Status);
					taskEntity.setStatus(sta);
					// A Status other than 0 or 1 drops the task from both lists, although its
					// status is still recorded on the entity. For example, a Status of 2 means the
					// task appears nowhere in the result.
					if (sta == 0) {
						bnTaskNotCompleted.add(taskEntity);
					} else if (sta == 1) {
						bnTaskCompleted.add(taskEntity);
					}
				}
			}
		}

		// Today's tasks use the same field mapping and 0/1 split as the beginner tasks, but go
		// into the td lists.
		XmlDom TodayTaskList = doc.tag("TodayTaskList");
		if (TodayTaskList != null) {// today task list

			List<XmlDom> TodayTask = TodayTaskList.tags("TodayTask");
			if (TodayTask != null) {
				for (XmlDom xmlDom : TodayTask) {
					TaskEntity taskEntity = new TaskEntity();

					String ID = BooleanUtils.safeString(xmlDom.text("ID"));
					taskEntity.setTaskId(BooleanUtils.toInt(ID));

					String Name = BooleanUtils.safeString(xmlDom.text("Name"));
					taskEntity.setTaskName(Name);

					String Detail = BooleanUtils.safeString(xmlDom.text("Detail"));
					taskEntity.setDetail(Detail);

					String Coins = BooleanUtils.safeString(xmlDom.text("Coins"));
					taskEntity.setRewardBean(BooleanUtils.toInt(Coins));

					String TaskCode = BooleanUtils.safeString(xmlDom.text("TaskCode"));
					taskEntity.setTaskCode(TaskCode);

					String Icon = BooleanUtils.safeString(xmlDom.text("Icon"));
					taskEntity.setIconUrl(Icon);

					String TaskSort = BooleanUtils.safeString(xmlDom.text("TaskSort"));
					taskEntity.setTaskSort(TaskSort);

					// 任务的状态，值：0或1, 0:未完成,1:已完成
					String Status = BooleanUtils.safeString(xmlDom.text("Status"));
					int sta = BooleanUtils.toInt(Status);
					taskEntity.setStatus(sta);
					if (sta == 0) {
						tdTaskNotCompleted.add(taskEntity);
					} else if (sta == 1) {
						tdTaskCompleted.add(taskEntity);
					}
				}
			}
		}
		// All four lists are set unconditionally, so each is non-null even when its section was
		// absent.
		taskListEntity.setBnTaskConpleted(bnTaskCompleted);
		taskListEntity.setBnTaskNotConpleted(bnTaskNotCompleted);
		taskListEntity.setTdTaskConpleted(tdTaskCompleted);
		taskListEntity.setTdTaskNotConpleted(tdTaskNotCompleted);

		// The HotExchangeList node is handed to parseGoodsList as its document. When the tag is
		// absent, setHotExchange is never called and the entity keeps its default.
		XmlDom HotExchangeList = doc.tag("HotExchangeList");
		if (HotExchangeList != null) {
			taskListEntity
					.setHotExchange(parseGoodsList(ctx, HotExchangeList));
		}

		// CurrentCoins is kept as text and is read after the lists, from the document root.
		String CurrentCoins = BooleanUtils.safeString(doc.text("CurrentCoins"));
		taskListEntity.setCurCoins(CurrentCoins);

		return taskListEntity;
	}

	/**
	 * Returns one two-element array per Task under TaskApp, with index 0 holding the nickname and
	 * index 1 the coin text. A missing TaskApp gives an empty list.
	 */
	public static ArrayList<String[]> parseTaskRewards(Context ctx, XmlDom doc) {
		if (doc == null) {
			return null;
		}

		ArrayList<String[]> rewards = new ArrayList<String[]>();

		XmlDom root = doc.tag("TaskApp");
		if (root != null) {
			List<XmlDom> Task = root.tags("Task");

			if (Task != null) {
				for (XmlDom xmlDom : Task) {
					String NickName = BooleanUtils.safeString(xmlDom.text("NickName"));
					String Coins = BooleanUtils.safeString(xmlDom.text("Coins"));
					String[] tmp = new String[2];
					tmp[0] = NickName;
					tmp[1] = Coins;
					rewards.add(tmp);
				}
			}
		}
		return rewards;
	}

	/**
	 * Parses the article list from the response.
	 */
	public static List<ArticleEntity> parseArticleList(Context ctx, XmlDom doc) {
		if (doc == null) {
			return null;
		}

		List<ArticleEntity> aList = new ArrayList<ArticleEntity>();

		// Unlike most list parsers here, a missing ArticleList or Article tag returns null rather
		// than an empty list, so callers must handle both null and empty.
		XmlDom ArticleList = doc.tag("ArticleList");
		if (ArticleList == null) {
			return null;
		}
		List<XmlDom> Article = ArticleList.tags("Article");
		if (Article == null) {
			return null;
		}
		ArticleEntity article = null;
		for (XmlDom xmlDom : Article) {
			article = new ArticleEntity();

			String ID = BooleanUtils.safeString(xmlDom.text("ID"));
			article.setmID(ID);

			String InfoID = BooleanUtils.safeString(xmlDom.text("InfoID"));
			article.setmInfoID(InfoID);

			String InfoType = BooleanUtils.safeString(xmlDom.text("InfoType"));
			article.setmInfoType(InfoType);

			String UserName = BooleanUtils.safeString(xmlDom.text("UserName"));
			article.setmUserName(UserName);

			String NickName = BooleanUtils.safeString(xmlDom.text("NickName"));
			article.setmNickName(NickName);

			String HeadImg = BooleanUtils.safeString(xmlDom.text("HeadImg"));
			article.setmHeadImg(HeadImg);

			String PublishTime = BooleanUtils.safeString(xmlDom.text("PublishTime"));
			article.setmPublishTime(PublishTime);

			String Relationship = BooleanUtils.safeString(xmlDom.text("Relationship"));
			article.setmRelationship(Relationship);

			String Content = BooleanUtils.safeString(xmlDom.text("Content"));
			article.setmContent(Content);

			// AdInfo is kept as a raw string on the article and is not parsed further here.
			String str = BooleanUtils.safeString(xmlDom.text("AdInfo"));
			article.setAdStr(str);

			String VisitCount = BooleanUtils.safeString(xmlDom.text("VisitCount"));
			article.setmVisitCount(VisitCount);

			// PraisedCount and ReplyCount become ints. ReplyCount is later compared with the
			// number of inline replies to decide whether the more marker is added.
			String PraisedCount = xmlDom.text("PraisedCount");
			article.setPraisedCount(BooleanUtils.toInt(PraisedCount));

			String ReplyCount = xmlDom.text("ReplyCount");
			article.setReplyCount(BooleanUtils.toInt(ReplyCount));

			String MemberType = BooleanUtils.safeString(xmlDom.text("MemberType"));
			article.setmMemberType(MemberType);

			String RangeType = BooleanUtils.safeString(xmlDom.text("RangeType"));
			article.setRangeType(RangeType);

			String Latitude = BooleanUtils.safeString(xmlDom.text("Latitude"));
			article.setLatitude(Latitude);

			String Longitude = BooleanUtils.safeString(xmlDom.text("Longitude"));
			article.setLongitude(Longitude);

			String Location = BooleanUtils.safeString(xmlDom.text("Location"));
			article.setLocation(Location);

			// IsPraised is read only when Setting.isPortrait() is true. Otherwise every article is
			// marked "0", as if not praised, whatever the response said.
			if (Setting.isPortrait()) {
				String IsPraised = BooleanUtils.safeString(xmlDom.text("IsPraised"));
				article.setmIsPraised(IsPraised);
			} else {
				article.setmIsPraised("0");
			}

			String IsFavorite = BooleanUtils.safeString(xmlDom.text("IsFavorite"));
			article.setmIsFavorite(IsFavorite);

			String IsPublic = BooleanUtils.safeString(xmlDom.text("IsPublic"));
			article.setIsPublic(IsPublic);

			String ExpireTime = BooleanUtils.safeString(xmlDom.text("ExpireTime"));
			article.setExpireTime(ExpireTime);

			// The file list is attached only when at least one File exists. With no files,
			// setmFileList is not called and the entity keeps its own default.
			List<Article2FileEntity> fileList = new ArrayList<Article2FileEntity>();
			XmlDom FileList = xmlDom.tag("FileList");
			if (FileList != null) {
				List<XmlDom> File = FileList.tags("File");
				if (File != null && File.size() > 0) {
					Article2FileEntity articleFile = null;
					for (XmlDom xd : File) {
						articleFile = new Article2FileEntity();

						String Url = BooleanUtils.safeString(xd.text("Url"));
						articleFile.setmUrl(Url);

						String SmallUrl = BooleanUtils.safeString(xd.text("SmallUrl"));
						articleFile.setmSmallUrl(SmallUrl);

						String FileSize = BooleanUtils.safeString(xd.text("FileSize"));
						articleFile.setmFileSize(FileSize);

						String Ext = BooleanUtils.safeString(xd.text("Ext"));
						articleFile.setmExt(Ext);

						fileList.add(articleFile);
					}
					article.setmFileList(fileList);
				}
			}

			// Builds the praised list together with a joined nickname string. For nicknames A, B
			// and C the string becomes "A、B、C": the first name starts it and each later name is
			// prefixed with the separator.
			List<Article2praisedEntity> praisedList = new ArrayList<Article2praisedEntity>();
			XmlDom PraisedList = xmlDom.tag("PraisedList");
			String strPraised = "";
			if (PraisedList != null) {
				List<XmlDom> Praised = PraisedList.tags("Praised");
				if (Praised != null) {
					Article2praisedEntity ap = null;
					for (XmlDom xd : Praised) {
						ap = new Article2praisedEntity();

						// Despite the variable names, the UserName element feeds setmUserName and
						// the UserNick element feeds setmUserNick. The joined string uses the
						// nick.
						String UserNick = BooleanUtils.safeString(xd.text("UserName"));
						ap.setmUserName(UserNick);

						String UserName1 = BooleanUtils.safeString(xd.text("UserNick"));
						ap.setmUserNick(UserName1);

						praisedList.add(ap);
						if (!TextUtils.isEmpty(strPraised)) {
							strPraised += "、" + ap.getmUserNick();
						} else {
							strPraised = ap.getmUserNick();
						}
					}
					// strPraised is set only when Praised elements exist, so an article without
					// them keeps its default text.
					article.setStrPraised(strPraised);
				}
			}
			article.setmPraisedList(praisedList);

			// Builds the reply list together with one display string that holds one line per
			// reply. ctx supplies the localized reply and more words.
			List<Article2ReplyEntity> replyList = new ArrayList<Article2ReplyEntity>();
			XmlDom ReplyList = xmlDom.tag("ReplyList");
			String strReply = "";
			if (ReplyList != null) {
				List<XmlDom> Reply = ReplyList.tags("Reply");
				if (Reply != null) {
					Article2ReplyEntity ar = null;
					// index counts from 1, so it equals the number of replies handled so far.
					// Comparing it with Reply.size() puts a newline after every line except the
					// last.
					int index = 0;
					for (XmlDom xd : Reply) {
						index++;
						ar = new Article2ReplyEntity();

						String ID1 = BooleanUtils.safeString(xd.text("ID"));
						ar.setmID(ID1);

						String UserName1 = BooleanUtils.safeString(xd.text("UserName"));
						ar.setmUserName(UserName1);

						String UserNick = BooleanUtils.safeString(xd.text("UserNick"));
						ar.setmUserNick(UserNick);

						String ToUserName = BooleanUtils.safeString(xd
								.text("ToUserName"));
						ar.setToUserName(ToUserName);

						String ToUserNick = BooleanUtils.safeString(xd
								.text("ToUserNick"));
						ar.setToUserNick(ToUserNick);

						String Content1 = BooleanUtils.safeString(xd.text("Content"));
						ar.setmContent(Content1);

						replyList.add(ar);

						String strTemp = "";
						String UserNick11 = ar.getmUserNick();
						String ToUserNick1 = ar.getToUserNick();
						String mContent = ar.getmContent();
						String reply = ctx.getString(R.string.reply);
						// A reply with no target is rendered as "nick: content". With a target,
						// the localized reply word sits between the two nicknames, so nick A,
						// target B and content "hi" give A + reply + B + ": hi".
						if (TextUtils.isEmpty(ToUserNick1)) {
							strTemp = UserNick11 + ": " + mContent;
						} else {
							strTemp = UserNick11 + reply + ToUserNick1 + ": "
									+ mContent;
						}

						if (index < Reply.size()) {
							strTemp += "\n";
						}

						strReply += strTemp;
					}
					// When fewer replies arrived than ReplyCount states, a final line with the
					// localized more text plus ">>>" is appended, and appendReplies strips exactly
					// that suffix later. For example, 3 replies with a ReplyCount of 10 add the
					// line, while 10 with 10 do not.
					if (Reply.size() < article.getReplyCount()) {
						strReply += "\n" + ctx.getString(R.string.more)
								+ ">>>";
					}
				}
				// The reply string is set only when a ReplyList exists. The reply list below is
				// set in every case, possibly empty.
				article.setStrReply(strReply);
			}
			article.setmReplyList(replyList);

			aList.add(article);
		}

		return aList;
	}

	/**
	 * Reads a single Bottle element. It returns null both when doc is null and when no Bottle tag
	 * exists, so a null result does not tell the two cases apart.
	 */
	public static Bottle parseBottle(Context ctx, XmlDom doc) {
		if (doc == null) {
			return null;
		}
		Bottle bottle = null;

		XmlDom bottleSession = doc.tag("Bottle");
		if (bottleSession != null) {
			bottle = new Bottle();

			String id = BooleanUtils.safeString(bottleSession.text("ID"));
			bottle.setID(id);

			String UserName = BooleanUtils.safeString(bottleSession.text("UserName"));

			bottle.setUserName(UserName);

			String NickName = BooleanUtils.safeString(bottleSession.text("NickName"));

			bottle.setNickName(NickName);

			String HeadImg = BooleanUtils.safeString(bottleSession.text("HeadImg"));
			bottle.setHeadImg(HeadImg);

			String Content = BooleanUtils.safeString(bottleSession.text("Content"));
			bottle.setContent(Content);

			String file = BooleanUtils.safeString(bottleSession.text("File"));
			bottle.setFile(file);

			String PublishTime = BooleanUtils.safeString(bottleSession
					.text("PublishTime"));
			bottle.setPublishTime(PublishTime);
		}

		return bottle;
	}

	/**
	 * Reads BottleList/Bottle entries with the same fields as parseBottle, plus Relationship as an
	 * int. A missing container gives an empty list.
	 */
	public static ArrayList<Bottle> parseBottleList(Context ctx, XmlDom doc) {
		if (doc == null) {
			return null;
		}

		ArrayList<Bottle> bottleList = new ArrayList<Bottle>();

		XmlDom root = doc.tag("BottleList");
		if (root != null) {
			List<XmlDom> Bottle = root.tags("Bottle");
			if (Bottle != null) {
				for (XmlDom xmlDom : Bottle) {
					Bottle bottle = new Bottle();
					String ID = BooleanUtils.safeString(xmlDom.text("ID"));
					bottle.setID(ID);

					String UserName = BooleanUtils.safeString(xmlDom.text("UserName"));
					bottle.setUserName(UserName);

					String NickName = BooleanUtils.safeString(xmlDom.text("NickName"));

					bottle.setNickName(NickName);

					String HeadImg = BooleanUtils.safeString(xmlDom.text("HeadImg"));
					bottle.setHeadImg(HeadImg);

					String Content = BooleanUtils.safeString(xmlDom.text("Content"));
					bottle.setContent(Content);

					String file = BooleanUtils.safeString(xmlDom.text("File"));
					bottle.setFile(file);

					String PublishTime = BooleanUtils.safeString(xmlDom
							.text("PublishTime"));
					bottle.setPublishTime(PublishTime);

					String mRelationship = xmlDom.text("Relationship");
					bottle.setRelationship(BooleanUtils.toInt(mRelationship));

					bottleList.add(bottle);
				}
			}
		}
		return bottleList;
	}

	/**
	 * Never returns null: a null doc, or a doc with no RangeInfo elements, gives an empty list.
	 * RangeInfo is looked up on doc directly, with no container tag.
	 */
	public static List<Range> parseRangeList(Context ctx, XmlDom doc) {
		List<Range> rangeList = new ArrayList<Range>();

		if (doc != null) {
			XmlDom root = doc;

			List<XmlDom> RangeInfo = root.tags("RangeInfo");
			if (RangeInfo != null && RangeInfo.size() > 0) {
				for (XmlDom xmlDom : RangeInfo) {
					Range range = new Range();

					// RangeType and BeanNumber become ints. RangeContent and RangeTime stay as
					// text.
					String rangeType = xmlDom.text("RangeType");
					range.setRangeType(BooleanUtils.toInt(rangeType));

					String rangeContent = BooleanUtils.safeString(xmlDom
							.text("RangeContent"));
					range.setRangeContent(rangeContent);

					String beanNumber = xmlDom.text("BeanNumber");
					range.setBeanNumber(BooleanUtils.toInt(beanNumber));

					String rangeTime = BooleanUtils.safeString(xmlDom
							.text("RangeTime"));
					range.setRangeTime(rangeTime);

					rangeList.add(range);
				}
			}
		}
		return rangeList;
	}

	/**
	 * Returns the success code, or 0 when the fingerprint does not match,
	 * which indicates that the content was tampered with.
	 */
	public static int checkFingerPrint(XmlDom root, String fingerPrint) {
		// A null root and a null expected fingerprint both give 0, the same result as a mismatch,
		// so callers cannot tell a missing input from a failed check.
		if (root != null && fingerPrint != null) {
			String fingerPrint2 = BooleanUtils
					.safeString(root.text("FingerPrint"));
			// Only an exact, case-sensitive string match goes on to read the lowercase success
			// element, the same element parseAttentionResult reads.
			if (fingerPrint.equals(fingerPrint2)) {
				// A matching fingerprint still yields 0 when success itself holds 0, so 0 covers
				// both failure and mismatch.
				return BooleanUtils.toInt(root.text("success"));
			}
		}
		return 0;
	}

	/**
	 * Merges one page of replies into an existing article. pos 0, or an article with no reply list
	 * yet, replaces both the list and the display string. Any other pos appends to both, after
	 * removing the more marker left by parseArticleList or an earlier call. Returns null when doc
	 * is null or has no ReplyList, leaving the article unchanged.
	 */
	public static ArticleEntity appendReplies(Context context, XmlDom doc,
			ArticleEntity articleEntity, int pos) {
		if (doc == null) {
			return null;
		}
		// This early return means the ReplyList null check below always passes.
		if (doc.tag("ReplyList") == null) {
			return null;
		}

		List<Article2ReplyEntity> replyList = new ArrayList<Article2ReplyEntity>();
		XmlDom ReplyList = doc.tag("ReplyList");
		String strReply = "";
		if (ReplyList != null) {
			List<XmlDom> Reply = ReplyList.tags("Reply");
			if (Reply != null) {
				Article2ReplyEntity ar = null;
				int index = 0;
				for (XmlDom xd : Reply) {
					index++;
					ar = new Article2ReplyEntity();

					String ID1 = BooleanUtils.safeString(xd.text("ID"));
					ar.setmID(ID1);

					String UserName = BooleanUtils.safeString(xd.text("UserName"));
					ar.setmUserName(UserName);

					String UserNick = BooleanUtils.safeString(xd.text("UserNick"));
					ar.setmUserNick(UserNick);

					String ToUserName = BooleanUtils.safeString(xd.text("ToUserName"));
					ar.setToUserName(ToUserName);

					String ToUserNick = BooleanUtils.safeString(xd.text("ToUserNick"));
					ar.setToUserNick(ToUserNick);

					String Content = BooleanUtils.safeString(xd.text("Content"));
					ar.setmContent(Content);

					replyList.add(ar);

					String strTemp = "";
					String UserNick1 = ar.getmUserNick();
					String ToUserNick1 = ar.getToUserNick();
					String mContent = ar.getmContent();
					String reply = context.getString(R.string.reply);
					if (TextUtils.isEmpty(ToUserNick1)) {
						strTemp = UserNick1 + ": " + mContent;
					} else {
						strTemp = UserNick1 + reply + ToUserNick1 + ": "
								+ mContent;
					}

					// As in parseArticleList, a newline follows every line of this page except the
					// last, so pages join without a blank line.
					if (index < Reply.size()) {
						strTemp += "\n";
					}

					strReply += strTemp;
				}
			}

			// Example of the append branch: an existing string "A: x\n" + more + ">>>" loses the
			// marker and becomes "A: x\n", then the page "B: y" is added to give "A: x\nB: y".
			if (articleEntity.getmReplyList() == null || pos == 0) {
				articleEntity.setmReplyList(replyList);
			} else {
				articleEntity.getmReplyList().addAll(replyList);
				// The marker is matched with the current localized more string. A marker built
				// under a different locale would not be removed.
				strReply = articleEntity.getStrReply().replace(
						context.getString(R.string.more) + ">>>", "")
						+ strReply;
			}

			// The marker is added again only while the merged list is still shorter than
			// ReplyCount. For example, 8 of 10 replies add it and 10 of 10 do not.
			if (articleEntity.getmReplyList().size() < articleEntity
					.getReplyCount()) {
				strReply += "\n" + context.getString(R.string.more) + ">>>";
			}
			articleEntity.setStrReply(strReply);
		}

		return articleEntity;
	}

	/**
	 * Copies success and FingerPrint into the result without comparing them. The comparison is
	 * done separately by checkFingerPrint.
	 */
	public static AttentationResultEntity parseAttentionResult(Context ctx,
			XmlDom doc) {
		if (doc == null) {
			return null;
		}
		AttentationResultEntity result = new AttentationResultEntity();
		String success = doc.text("success");
		result.setSuccess(BooleanUtils.toInt(success));

		String FingerPrint = BooleanUtils.safeString(doc.text("FingerPrint"));
		result.setFingerPrint(FingerPrint);

		return result;
	}

	/**
	 * Builds one ArticleEntity per app element, each wrapping a WebsiteInfo and tagged with the
	 * given InfoType. It never returns null: a null doc or no app elements gives an empty list.
	 */
	public static List<ArticleEntity> parseAppAds(Context ctx, XmlDom doc,
			String InfoType) {
		List<ArticleEntity> appAdList = new ArrayList<ArticleEntity>();

		if (doc != null) {
			XmlDom root = doc;

			List<XmlDom> apps = root.tags("app");
			if (apps != null && apps.size() > 0) {
				for (XmlDom xmlDom : apps) {
					String pkg = BooleanUtils.safeString(xmlDom.text("package"));
					// skip apps that are already installed
					if (!(TextUtils.isEmpty(pkg) || !SystemInfo
							.isPackageInstalled(ctx, pkg))) {
						// The negated test continues only when the package is non-empty and
						// installed. An app with an empty package name is kept, as is one that is
						// not installed.
						continue;
					}

					WebsiteInfo info = new WebsiteInfo();
					ArticleEntity appAd = new ArticleEntity();

					info.setId(BooleanUtils.safeString(xmlDom.text("id")));
					info.setBean(BooleanUtils.safeString(xmlDom.text("Bean")));

					info.setBanner(BooleanUtils.safeString(xmlDom.text("banner")));
					

					info.setDowncount(BooleanUtils.safeString(xmlDom.text("downcount")));


					String icon = BooleanUtils.safeString(xmlDom.text("icon"));
					info.setImageUrl(icon);

					info.setPkg(pkg);

					// The installed check runs again on the stored package, and its result is kept
					// as 1 for installed and 0 for not installed.
					boolean isInstall = SystemInfo.isPackageInstalled(
							ctx, info.getPkg());
					info.setInstallStatus(isInstall ? 1 : 0);

					info.setSize(BooleanUtils.safeString(xmlDom.text("size")));

					String url = BooleanUtils.safeString(xmlDom.text("url"));
					info.setUrl(url);

					String tips = BooleanUtils.safeString(xmlDom.text("tips"));
					info.setTips(tips);

					String txt = BooleanUtils.safeString(xmlDom.text("name"));
					info.setTitle(txt);
					
					String detail = BooleanUtils.safeString(xmlDom.text("detail"));
					info.setDetail(detail);
        
        		  // SpecialImg is stored as the download image URL. parseAppAdGroup does not read
        		  // this field, nor id or Bean.
        		  String specialImg = BooleanUtils.safeString(xmlDom.text("SpecialImg"));
                 info.setDownloadImgUrl(specialImg);

                String coins = BooleanUtils.safeString(xmlDom.text("Coins"));
                info.setCoins(coins);
                
                
					appAd.setWebsiteInfo(info);
					appAd.setmInfoType(InfoType);

					appAdList.add(appAd);
				}
			}
		}

		return appAdList;
	}

	/**
	 * Reads UserInfoList/UserInfo like parseThemeUserList, but also reads Modou and RedbagId. It
	 * stamps every entity with the caller's type, so one list can be told apart from another after
	 * merging.
	 */
	public static ArrayList<UserEntity> parseUserInfoList(Context context,
			XmlDom doc, int type) {
		if (doc == null) {
			return null;
		}
		ArrayList<UserEntity> usersList = new ArrayList<UserEntity>();
		XmlDom userInfoList = doc.tag("UserInfoList");
		if (userInfoList != null) {
			List<XmlDom> userInfo = userInfoList.tags("UserInfo");
			if (userInfo != null) {
				for (XmlDom user : userInfo) {
					UserEntity obtainBeanPerson = new UserEntity();
					String userId = BooleanUtils.safeString(user.text("UserID"));
					obtainBeanPerson.setUserId(BooleanUtils.toInt(userId));

					obtainBeanPerson.setName(BooleanUtils.safeString(user
							.text("UserName")));
					obtainBeanPerson.setNickName(BooleanUtils.safeString(user
							.text("NickName")));
					obtainBeanPerson.setHeadUrl(BooleanUtils.safeString(user
							.text("HeadUrl")));
					String themeNum = BooleanUtils.safeString(user.text("ThemeNum"));
					obtainBeanPerson.setThemeNum(BooleanUtils.toInt(themeNum));
					String fansNum = BooleanUtils.safeString(user.text("FansNum"));
					obtainBeanPerson.setFansNum(BooleanUtils.toInt(fansNum));

					String relationship = BooleanUtils.safeString(user
							.text("Relationship"));
					obtainBeanPerson.setRelationship(BooleanUtils
							.toInt(relationship));
					obtainBeanPerson.setSign(BooleanUtils.safeString(user.text("Sign")));
					String modou = BooleanUtils.safeString(user.text("Modou"));
					obtainBeanPerson.setObtainBean(BooleanUtils.toInt(modou));
					obtainBeanPerson.setRedPacketId(BooleanUtils.toInt(BooleanUtils.safeString(user
							.text("RedbagId"))));
					// type is copied unchanged from the argument, so every entity in one call
					// carries the same value.
					obtainBeanPerson.setType(type);
					usersList.add(obtainBeanPerson);
				}
			}
		}
		return usersList;
	}

	/**
	 * Packs the apps of one group that are not installed into a single ArticleEntity holding a
	 * WebsiteInfo list. It returns null for a null doc and also when two or fewer apps survive the
	 * install filter: 3 kept apps give an entity, but 2 give null.
	 */
	public static ArticleEntity parseAppAdGroup(Context ctx, XmlDom doc,
			String InfoType) {
		if (doc != null) {
			XmlDom root = doc;

			List<XmlDom> apps = root.tags("app");
			ArticleEntity appAd = new ArticleEntity();

			List<WebsiteInfo> infos = new ArrayList<WebsiteInfo>();
			if (apps != null && apps.size() > 0) {
				for (XmlDom xmlDom : apps) {

					String pkg = BooleanUtils.safeString(xmlDom.text("package"));
					// skip apps that are already installed
					if (!(TextUtils.isEmpty(pkg) || !SystemInfo
							.isPackageInstalled(ctx, pkg))) {
						// Same filter as parseAppAds: only apps with a non-empty, installed
						// package are skipped.
						continue;
					}
					WebsiteInfo info = new WebsiteInfo();

					String banner = BooleanUtils.safeString(xmlDom.text("banner"));
					info.setBanner(banner);

					String downcount = BooleanUtils.safeString(xmlDom.text("downcount"));
					info.setDowncount(downcount);

					String icon = BooleanUtils.safeString(xmlDom.text("icon"));
					info.setImageUrl(icon);

					info.setPkg(pkg);

					boolean isInstall = SystemInfo.isPackageInstalled(ctx, pkg);
					info.setInstallStatus(isInstall ? 1 : 0);

					String size = BooleanUtils.safeString(xmlDom.text("size"));
					info.setSize(size);

					String url = BooleanUtils.safeString(xmlDom.text("url"));
					info.setUrl(url);

					String tips = BooleanUtils.safeString(xmlDom.text("tips"));
					info.setTips(tips);

					String txt = BooleanUtils.safeString(xmlDom.text("name"));
					info.setTitle(txt);

					String detail = BooleanUtils.safeString(xmlDom.text("detail"));
					info.setDetail(detail);

                   String coins = BooleanUtils.safeString(xmlDom.text("Coins"));
                  info.setCoins(coins);
					
					infos.add(info);
				}
			}

			// The group entity is created before the loop but is returned only when more than two
			// infos were collected. Otherwise it is discarded and the method falls through to
			// null.
			if (infos.size() > 2) {
				appAd.setWebsiteInfos(infos);

				appAd.setmInfoType(InfoType);

				return appAd;
			}
		}

		return null;
	}

	/**
	 * Reads the ArticleList/Article entries that describe replies involving the user, together
	 * with each article's nested reply list. A missing container gives an empty list.
	 */
	public static ArrayList<AboutMe> parseAboutMeList(Context context,
			XmlDom doc) {
		if (doc == null) {
			return null;
		}
		ArrayList<AboutMe> aboutMeList = new ArrayList<AboutMe>();
		XmlDom articleList = doc.tag("ArticleList");
		if (articleList != null) {
			List<XmlDom> article = articleList.tags("Article");
			if (article != null) {
				for (XmlDom xmlDom : article) {
					AboutMe about = new AboutMe();

					// The reply that triggered this entry is read from flat fields on the Article
					// element, separately from the nested ReplyList below.
					String replyID = BooleanUtils.safeString(xmlDom.text("ReplyID"));
					about.setReplyID(replyID);

					String replyContent = BooleanUtils.safeString(xmlDom
							.text("ReplyContent"));
					about.setReplyContent(replyContent);

					String replyUserHeadImg = BooleanUtils.safeString(xmlDom
							.text("ReplyUserHeadImg"));
					about.setReplyUserHeadImg(replyUserHeadImg);

					String replyUserName = BooleanUtils.safeString(xmlDom
							.text("ReplyUserName"));
					about.setReplyUserName(replyUserName);

					String replyUserNick = BooleanUtils.safeString(xmlDom
							.text("ReplyUserNick"));
					about.setReplyUserNick(replyUserNick);

					String articleContent = BooleanUtils.safeString(xmlDom
							.text("ArticleContent"));
					about.setArticleContent(articleContent);

					String articleId = BooleanUtils.safeString(xmlDom.text("ArticleId"));
					about.setArticleId(articleId);

					String articleImageUrl = BooleanUtils.safeString(xmlDom
							.text("ArticleImageUrl"));
					about.setArticleImageUrl(articleImageUrl);

					String articType = BooleanUtils
							.safeString(xmlDom.text("ArticType"));
					about.setArticType(articType);

					String publishTime = BooleanUtils.safeString(xmlDom
							.text("PublishTime"));
					about.setPublishTime(publishTime);

					String nickName = BooleanUtils
							.safeString(xmlDom.text("NickName"));
					about.setNickName(nickName);

					String User = BooleanUtils.safeString(xmlDom
							.text("UserName"));
					about.setUserName(User);
					String ToNickName = BooleanUtils
							.safeString(xmlDom.text("ToNickName"));
					about.setToNickName(ToNickName);
					// reply list
					List<Article2ReplyEntity> replyList = new ArrayList<Article2ReplyEntity>();
					XmlDom ReplyList = xmlDom.tag("ReplyList");
					// The reply string uses the same line format as parseArticleList but never
					// adds the more marker, because no reply count is read here.
					String strReply = "";
					if (ReplyList != null) {
						List<XmlDom> Reply = ReplyList.tags("Reply");
						if (Reply != null) {
							Article2ReplyEntity ar = null;
							int index = 0;
							for (XmlDom xd : Reply) {
								index++;
								ar = new Article2ReplyEntity();

								String ID1 = BooleanUtils.safeString(xd.text("ID"));
								ar.setmID(ID1);

								String UserName1 = BooleanUtils.safeString(xd
										.text("UserName"));
								ar.setmUserName(UserName1);

								String UserNick = BooleanUtils.safeString(xd
										.text("UserNick"));
								ar.setmUserNick(UserNick);

								String ToUserName = BooleanUtils.safeString(xd
										.text("ToUserName"));
								ar.setToUserName(ToUserName);

								String ToUserNick = BooleanUtils.safeString(xd
										.text("ToUserNick"));
								ar.setToUserNick(ToUserNick);

								String Content1 = BooleanUtils.safeString(xd
										.text("Content"));
								ar.setmContent(Content1);

								replyList.add(ar);

								String strTemp = "";
								String UserNick1 = ar.getmUserNick();
								String ToUserNick1 = ar.getToUserNick();
								String mContent = ar.getmContent();
								String reply = context.getString(R.string.reply);
								if (TextUtils.isEmpty(ToUserNick1)) {
									strTemp = UserNick1 + ": " + mContent;
								} else {
									strTemp = UserNick1 + reply + ToUserNick1
											+ ": " + mContent;
								}

								// The newline goes between reply lines only, so the last reply has
								// no trailing newline.
								if (index < Reply.size()) {
									strTemp += "\n";
								}

								strReply += strTemp;
							}
						}
					}
					about.setStrReply(strReply);
					about.setmReplyList(replyList);
					aboutMeList.add(about);
				}
			}
		}
		return aboutMeList;
	}

	/**
	 * Parses the raw ad response and fills the static ad lists on com.bramenex.Setting. Any
	 * exception, such as malformed XML, is printed and swallowed. Fields assigned before the
	 * failure keep their new values, and the rest keep their old ones.
	 */
	public static void loadAds(Context ctx, String res) {
		if (TextUtils.isEmpty(res)) {
			return;
		}
		try {
			// XmlDom parses the raw string here, so a parse failure jumps to the catch before any
			// static field or stored setting has changed.
			XmlDom root = new XmlDom(res);
			
			// com.bramenex.Setting holds the static ad state. The unqualified Setting is the
			// imported library class used for stored preferences.
			com.bramenex.Setting.wapsGiveBean = BooleanUtils.safeString(root.text("WapsGiveBean"));
			
			
			// Any of these section nodes may be null when its tag is missing. In that case
			// parseHtmlAds and parseAppAds return empty lists and parseAppAdGroup returns null.
			XmlDom BannerAd = root.tag("BannerAd");
			XmlDom ListAd = root.tag("ListAd");
			XmlDom SigleAd = root.tag("SigleAd");
			XmlDom HtmlAd = root.tag("HtmlAd");
			XmlDom SearchAd = root.tag("SearchAd");
			
			// 根据后台的返回结果设置联系我们的地址
		 String compaltneUrl = BooleanUtils.safeString(root.text("ContactUrl"));	
		 // ContactUrl is stored under the authority_group key on every load, even when the value
		 // is empty.
		 Setting.saveSetting(ctx, "authority_group", compaltneUrl);

			
			List<ArticleEntity> appAdList = null;
			ArticleEntity appAdGroup = null;
			
			// The html ads become adList itself, and every other section is appended onto this
			// list. Because parseHtmlAds never returns null, adList is a fresh non-null list after
			// this line.
			List<ArticleEntity> htmlAdList = parseHtmlAds(ctx, HtmlAd, "7");
			com.bramenex.Setting.adList = htmlAdList;
			
			// The banner apps are kept in adArticleList as their own list. They are also copied
			// into adList below, so clearing one list does not empty the other.
			appAdList = parseAppAds(ctx, BannerAd, "8");
			// The app ads alone are what the recommended-apps dialog lists.
			com.bramenex.Setting.adArticleList = appAdList;
			// A group with two or fewer apps comes back null and is simply not added to adList.
			appAdGroup = parseAppAdGroup(ctx, ListAd, "9");
			
			// Each section gets its own InfoType string so that entries stay distinguishable after
			// they are merged into adList.
			com.bramenex.Setting.singleAdList = parseAppAds(ctx, SigleAd, "10");
			com.bramenex.Setting.searchAdList = parseAppAds(ctx, SearchAd, "11");
            
			// Before shuffling, adList holds, in order: the html ads, the banner apps, the app
			// group and the single ads, followed by the search ads.
			if (com.bramenex.Setting.adList != null && appAdList != null && appAdList.size() > 0) {
				com.bramenex.Setting.adList.addAll(appAdList);
			}
			if (com.bramenex.Setting.adList != null && appAdGroup != null) {
				com.bramenex.Setting.adList.add(appAdGroup);
			}
			
			if (com.bramenex.Setting.adList != null && com.bramenex.Setting.singleAdList != null
					&& com.bramenex.Setting.singleAdList.size() > 0) {
				com.bramenex.Setting.adList.addAll(com.bramenex.Setting.singleAdList);
			}
			if (com.bramenex.Setting.adList != null && com.bramenex.Setting.searchAdList != null
					&& com.bramenex.Setting.searchAdList.size() > 0) {
				com.bramenex.Setting.adList.addAll(com.bramenex.Setting.searchAdList);
			}
			
			if (com.bramenex.Setting.adList != null) {
				// The merged order is randomized on every load. singleAdList and searchAdList keep
				// their parsed order because only adList is shuffled.
				Collections.shuffle(com.bramenex.Setting.adList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears and then nulls adList, singleAdList and searchAdList. Clearing first also empties any
	 * other reference to the same list objects. adArticleList and wapsGiveBean are left as they
	 * are.
	 */
	public static void clearAds() {
		if (com.bramenex.Setting.adList != null) {
			com.bramenex.Setting.adList.clear();
			com.bramenex.Setting.adList = null;
		}
		
		if (com.bramenex.Setting.singleAdList != null) {
			com.bramenex.Setting.singleAdList.clear();
			com.bramenex.Setting.singleAdList = null;
		}
		if (com.bramenex.Setting.searchAdList != null) {
			com.bramenex.Setting.searchAdList.clear();
			com.bramenex.Setting.searchAdList = null;
		}
	}

	
	/**
	 * Builds one ArticleEntity per app element, each wrapping an HtmlAdInfo and tagged with
	 * InfoType. Unlike parseAppAds it does no install filtering, and it returns an empty list,
	 * never null, when doc is null or holds no app elements.
	 */
	public static List<ArticleEntity> parseHtmlAds(Context ctx, XmlDom doc,
			String InfoType) {
		List<ArticleEntity> appAdList = new ArrayList<ArticleEntity>();
		if (doc != null) {
			XmlDom root = doc;

			List<XmlDom> apps = root.tags("app");
			if (apps != null && apps.size() > 0) {
				for (XmlDom xmlDom : apps) {
					HtmlAdInfo info = new HtmlAdInfo();
					ArticleEntity appAd = new ArticleEntity();

					String name = BooleanUtils.safeString(xmlDom.text("bookname"));
					info.setBookname(name);

					String introuction = BooleanUtils.safeString(xmlDom
							.text("introuction"));
					info.setIntrouction(introuction);

					String authorName = BooleanUtils.safeString(xmlDom
							.text("authorname"));
					info.setAuthorname(authorName);

					String categoryName = BooleanUtils.safeString(xmlDom
							.text("categoryname"));
					info.setCategoryname(categoryName);

					String categoryurl = BooleanUtils.safeString(xmlDom
							.text("categoryurl"));
					info.setCategoryurl(categoryurl);

					String link = BooleanUtils.safeString(xmlDom.text("link"));
					info.setLink(link);

					String imgurl = BooleanUtils.safeString(xmlDom.text("imgurl"));
					info.setImgurl(imgurl);

					// The image width and height become ints, while every other field stays as
					// text.
					String imagewidth = xmlDom.text("imagewidth");
					info.setImagewidth(BooleanUtils.toInt(imagewidth));

					String imageheight = xmlDom.text("imageheight");
					info.setImageheight(BooleanUtils.toInt(imageheight));

					// The infotype element is stored on the HtmlAdInfo, apart from the InfoType
					// argument that is set on the wrapping entity.
					String infoType = BooleanUtils.safeString(xmlDom
							.text("infotype"));
					info.setInfotype(infoType);

                 String coins = BooleanUtils.safeString(xmlDom.text("Coins"));
                 info.setCoins(coins);

					// The entity carries only the HtmlAdInfo. Its WebsiteInfo is not set here,
					// unlike the app ads.
					appAd.setHtmlAdInfo(info);
					appAd.setmInfoType(InfoType);

					appAdList.add(appAd);
				}
			}
		}

		return appAdList;
	}
}

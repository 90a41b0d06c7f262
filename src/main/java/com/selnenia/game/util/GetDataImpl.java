/*
 * Wraps the app's calls to one JSON-over-HTTP server. Most public methods build a small JSON body,
 * send it through doRequest, turn the reply stream into text with parseIs2Str, and then map that
 * text to entity objects through JsonUtil or read field "a" directly. doRequest and imageRequest
 * each try twice, with a 3-second sleep after each failed try, so a failing call can block its
 * thread for about six seconds of sleep plus network time. A reply that is missing, empty or the
 * literal text "null" counts as no data, and most methods then return null, false, "" or a
 * negative code rather than throwing. Shared state is the singleton and the Context it keeps, plus
 * getSumJifen's write into UserInfoService.userinfo.
 */
package com.selnenia.game.util;

import android.content.Context;
import android.text.TextUtils;

import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.ConversionGift;
import com.selnenia.game.entity.ConversionTask;
import com.selnenia.game.entity.GameCategory;
import com.selnenia.game.entity.GameDetail;
import com.selnenia.game.entity.GameGiftDetail;
import com.selnenia.game.entity.GameGiftInfo;
import com.selnenia.game.entity.GameGiftItem;
import com.selnenia.game.entity.GameItem;
import com.selnenia.game.entity.GameMainload;
import com.selnenia.game.entity.ImgNav;
import com.selnenia.game.entity.Jifen;
import com.selnenia.game.entity.JifenLog;
import com.selnenia.game.entity.MyGame;
import com.selnenia.game.entity.NewVersion;
import com.selnenia.game.entity.UpdateItem;
import com.selnenia.game.entity.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataImpl {

	/**
	 * Single shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static GetDataImpl getdataImpl;
	/**
	 * Context from the first getInstance call; doRequest and imageRequest pass it to
	 * NetworkImpl.getHttpClient.
	 */
	private Context ctx;

	private final static String Tag = "GetDataImpl";

	private GetDataImpl(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Lazily creates the singleton. The ctx argument only matters on the first call; later calls
	 * return the existing instance with its original Context.
	 */
	public static GetDataImpl getInstance(Context ctx) {
		if (getdataImpl == null) {
			getdataImpl = new GetDataImpl(ctx);
		}
		return getdataImpl;
	}

	/**
	 * Sends the current version code as {"versions": ...} and maps a non-empty reply to
	 * NewVersion; returns null when there is no usable reply.
	 */
	public NewVersion getNewUrl(String versioncode) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("versions", versioncode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = parseIs2Str(doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=getVersions",
				jo.toString()));

		// parseIs2Str returns null when doRequest returned null, so the null check here also
		// covers a failed request.
		if (str != null && !"null".equals(str) && !"".equals(str)) {
			return JsonUtil.parseJson2ObjectNoShotName(
					NewVersion.class, str);
		}

		return null;
	}

	public InputStream getImgFromNet(String url) {
		return imageRequest(url, null);
	}

	/**
	 * Fetches the home navigation images with no request body. Any exception, including one from
	 * JSON mapping, is printed and gives null.
	 */
	public ImgNav[] getHomeRecommandNav() {
		InputStream is;
		try {
			is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=index", null);
			if (is == null) {
				return null;
			}
			String str = parseIs2Str(is);
			if (str != null && !"".equals(str) && !"null".equals(str)) {
				return JsonUtil.parseJson2ArrayNoShotName(ImgNav.class, str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null or empty gameid returns null at once, without any request.
	 */
	public GameDetail getGameDetail(String gameid) {
		if (!TextUtils.isEmpty(gameid)) {
			// The id is put into the JSON text by string concatenation and sent as a quoted
			// string; for example, 42 becomes {"id":"42"}.
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=gameDetail",
					"{\"id\":\"" + gameid + "\"}");
			String str = parseIs2Str(is);
			// str is read before the is check. parseIs2Str turns a null stream into null, and the
			// is == null test then catches that case.
			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}
			return JsonUtil.parseJson2ObjectNoShotName(
					GameDetail.class, str);
		}
		return null;
	}

	/** Game list of a column, one page at a time. */
	public List<GameItem> getGameItems(int lanmu, int page) {
		// Sends {"lanmu":..,"page":..}. The reply array is copied into a new ArrayList, so callers
		// receive a list they can grow, unlike the fixed-size lists from Arrays.asList elsewhere.
		try {
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=gameList",
					new JSONObject().put("lanmu", lanmu).put("page", page)
							.toString());
			String str = parseIs2Str(is);
			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}
			GameItem[] gi = JsonUtil.parseJson2ArrayNoShotName(GameItem.class, str);
			if (gi == null) {
				return null;
			}
			List<GameItem> gis = new ArrayList<GameItem>();
			for (int i = 0; i < gi.length; i++) {
				gis.add(gi[i]);
			}
			return gis;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Splits one reply into up to three lists under keys d1, d2 and d3. A key that is missing or
	 * JSON null in the reply is absent from the map. A key that is present but whose array fails
	 * to parse maps to null, so callers must check both containsKey and the value.
	 */
	public Map<String, List<GameMainload>> getGameMainloads() {

		InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=serverList", null);
		String str = parseIs2Str(is);
		if (is == null || "null".equals(str) || "".equals(str)) {

			return null;
		}
		try {
			Map<String, List<GameMainload>> hashs = new HashMap<String, List<GameMainload>>();
			// A reply that is not a JSON object throws JSONException here; it is caught and gives
			// null instead of a partial map.
			JSONObject json = new JSONObject(str);
			if (!json.isNull("d1")) {
				GameMainload[] d1s = JsonUtil.parseJson2ArrayNoShotName(
						GameMainload.class, json.getString("d1"));
				if (d1s!=null) {
					hashs.put("d1", Arrays.asList(d1s));
				}else	hashs.put("d1", null);

				
			}
			if (!json.isNull("d2")) {
				GameMainload[] d2s = JsonUtil.parseJson2ArrayNoShotName(
						GameMainload.class, json.getString("d2"));
			if (d2s!=null) {
				hashs.put("d2", Arrays.asList(d2s));
			}else	hashs.put("d2", null);
			}

			if (!json.isNull("d3")) {
			GameMainload[] d3s = JsonUtil.parseJson2ArrayNoShotName(
					GameMainload.class, json.getString("d3"));
		if (d3s!=null) {
			hashs.put("d3", Arrays.asList(d3s));
		}else	hashs.put("d3", null);
			}
			return hashs;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * The username is concatenated into the JSON body as a quoted string. The result is the
	 * fixed-size list from Arrays.asList, or null when the reply is unusable or does not parse.
	 */
	public List<GameGiftItem> getGameGiftItems(String username){
		InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=giftList", "{\"username\":\"" + username
				+ "\"}");

		String str = parseIs2Str(is);

		if (is == null || "null".equals(str) || "".equals(str)) {
			return null;
		}
		List<GameGiftItem> list_item=new ArrayList<GameGiftItem>();
		GameGiftItem[]gs=JsonUtil.parseJson2ArrayNoShotName(GameGiftItem.class, str);
		if (gs!=null) {
			return Arrays.asList(gs);
		}
		return  null;
	}
	/**
	 * Sends infoid and username and maps the reply to GameGiftInfo. Returns null on no reply or on
	 * a JSON error while building the body.
	 */
	public GameGiftInfo querygiftBYname(String infoid, String username){
		JSONObject json =new JSONObject();
		try {
			json.put("infoid", infoid);
			json.put("username", username);
			InputStream is=doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=querygiftBYname", json.toString());
			String str=parseIs2Str(is);
			if (is==null||"null".equals(str)||"".equals(str)) {
				return null;
			}
			return JsonUtil.parseJson2ObjectNoShotName(GameGiftInfo.class, str); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  null;
		
	}

	  /**
	   * Returns null when there is no reply, the reply is empty or "null", or it is not a JSON
	   * object. Returns "" when field a is missing or null, and otherwise the text of a.
	   */
	  public String amoyGiftByinfoid(String infoid){ InputStream 
	  is=doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=amoyGift", "{\"infoid\":\"" + infoid +
	  "\"}"); if(is!=null){ String str = parseIs2Str(is);
	  if("null".equals(str) || "".equals(str)){ return null; } try { JSONObject
	  jo=new JSONObject(str);
	  return jo.isNull("a")?"":jo.getString("a"); } catch (JSONException e) { e.printStackTrace(); } } return null; 
	  } 
	  /**添加赠送礼包*/
	  public String getCodeByinfoid(String infoid){ 
		  // Stays null unless the reply parses as a JSON object, so a JSONException also ends in
		  // null; a missing a gives "".
		  String amoy=null; 
		  InputStream is=doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=setLibao", "{\"infoid\":\"" + infoid + "\"}"); 
		  if(is!=null){
				  String str = parseIs2Str(is); 
				  if("null".equals(str) ||"".equals(str)){
					  return null; } try { JSONObject jo=new JSONObject(str);  
				  amoy= jo.isNull("a")?"":jo.getString("a"); }
				  catch (JSONException e) { e.printStackTrace(); } }

		   return amoy; 
		  }
		 /**
		  * Reports a download with game id, agent, app id and imeil fields. The reply is read and
		  * discarded, and nothing is returned to the caller.
		  */
		 public void SetDownNum(int gameid,String agent,String appid,String imeil){
			 JSONObject json=new JSONObject();
			 try {
				 json.put("gameid", gameid);
				 json.put("agent", agent);
				 json.put("appid", appid);
				 json.put("imeil", imeil);
				 InputStream is=doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=downNum", json.toString());
				 String str=parseIs2Str(is);
				 if(is!=null&&"null".equals(str)||"".equals(str))
					 return ;
				 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
		   /**
		    * Reports an app start with the same agent, appid and imeil fields as SetDownNum; the
		    * reply is read only to drain the stream.
		    */
		   public void SetStartLog(String agent,String appid,String imeil){
			   
			   JSONObject json=new JSONObject();
				 try {
					 json.put("agent", agent);
					 json.put("appid", appid);
					 json.put("imeil", imeil);
					InputStream is=doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=startLog", json.toString());
					String str=parseIs2Str(is);
					if(is!=null&&"null".equals(str)||"".equals(str))
						 return;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		   }
	/** Gift detail of a game for the given user. */
	public GameGiftDetail getGameGiftDetailByinfoid(String infoid, String username) {
		// Builds {"infoid":..,"username":..} with JSONObject, so the library escapes the values,
		// then maps the reply to GameGiftDetail.
		try {
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=giftDetail",
					new JSONObject().put("infoid", infoid)
							.put("username", username).toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}
			return JsonUtil.parseJson2ObjectNoShotName(GameGiftDetail.class,
					str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * No request body is sent. The list comes back fixed-size, or null if the reply is unusable or
	 * does not parse.
	 */
	public List<MyGame> getMyGames() {

		InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=getMyGameList", null);
		String str = parseIs2Str(is);
		if (is == null || "null".equals(str) || "".equals(str)) {
			return null;
		}

		MyGame[] mys = JsonUtil.parseJson2ArrayNoShotName(MyGame.class, str);
		return mys != null ? Arrays.asList(mys) : null;

	}

	/**
	 * Reports a package name as {"baoming": ...}. The reply text is only logged, and a null reply
	 * logs null.
	 */
	public void sendDownloadByBaoming(String baoming) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("baoming", baoming);
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=setCount",
					jo.toString());
			String str = parseIs2Str(is);
			Logger.msg(Tag, str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects a JSON array of objects and collects each object's "a" string in order. keyWords is
	 * created before the loop, so a JSONException on a later element returns the words gathered so
	 * far; a bad top-level array returns null.
	 */
	public List<String> searchgetKeyGame(String name) {
		List<String> keyWords = null;
		try {
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=getKeyGame",
					new JSONObject().put("name", name).toString());
			String str = parseIs2Str(is);
			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}

			JSONArray jos = new JSONArray(str);
			keyWords = new ArrayList<String>();
			for (int i = 0; i < jos.length(); i++) {
				keyWords.add(jos.getJSONObject(i).getString("a"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return keyWords;
	}

	/**
	 * When the parser yields null, Arrays.asList throws NullPointerException; that is caught, and
	 * the method returns null.
	 */
	public List<GameItem> searchFindGameItem(String name) {
		try {
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=getFindGame",
					new JSONObject().put("name", name).toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}
			return Arrays.asList(JsonUtil.parseJson2ArrayNoShotName(
					GameItem.class, str));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches all categories with no body; returns null when the reply is unusable or does not
	 * parse.
	 */
	public List<GameCategory> getGameCategorys() {

		InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=typeList", null);
		String str = parseIs2Str(is);

		if (is == null || "null".equals(str) || "".equals(str)) {
			return null;
		}
		GameCategory[] gcs = JsonUtil.parseJson2ArrayNoShotName(
				GameCategory.class, str);
		return gcs != null ? Arrays.asList(gcs) : null;
	}

	/** Game list of a category, one page at a time. */
	public List<GameItem> getGameItems(int ltype, int typeid, int page) {
		try {
			// Same pattern as the column list, but keyed by ltype, typeid and page and returning a
			// fixed-size list. A null parse result reaches Arrays.asList and is caught below as
			// NullPointerException.
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=tgameList",
					new JSONObject().put("ltype", ltype).put("typeid", typeid)
							.put("page", page).toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}
			return Arrays.asList(JsonUtil.parseJson2ArrayNoShotName(
					GameItem.class, str));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Registers a user; true when the server answers a == 1. */
	public boolean userRegister(String username, String pwd) {
		try {
			// JSONObject builds the body, so quotes in the username or password are escaped.
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=reg", new JSONObject()
					.put("username", username).put("password", pwd).toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return false;
			}
			// getInt throws JSONException when a is missing or not numeric; that is caught and
			// gives false. Any number other than 1 also gives false.
			if (new JSONObject(str).getInt("a") == 1) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Maps the login reply to UserInfo. Returns null on no reply, an empty or "null" reply, or a
	 * JSON error.
	 */
	public UserInfo userLogin(String username, String pwd) {
		try {
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=login", new JSONObject()
					.put("username", username).put("password", pwd).toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}
			return JsonUtil.parseJson2ObjectNoShotName(UserInfo.class, str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Changes the user's password; true when the server answers a == 1. */
	public boolean userRpwd(String username, String oldpwd, String newpwd) {
		try {
			// There is no empty-text check here. An empty or non-JSON reply makes new JSONObject
			// throw JSONException, which is caught and gives false.
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=updatePwd", new JSONObject()
					.put("username", username).put("oldpwd", oldpwd)
					.put("newpwd", newpwd).toString());
			if (is != null) {
				String str = parseIs2Str(is);

				if (new JSONObject(str).getInt("a") == 1) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The request body is the text from Util.getUserDeviceInfos for the given ctx, while the HTTP
	 * client still comes from the stored Context. A parsed result is copied into an ArrayList so
	 * callers can change it.
	 */
	public List<UpdateItem> getUpdateItems(Context ctx) {
		InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=getUpdateInfo",
				Util.getUserDeviceInfos(ctx));
		String str = parseIs2Str(is);

		if (is == null || "null".equals(str) || "".equals(str)) {
			return null;
		}

		UpdateItem[] updateitem_array = JsonUtil
				.parseJson2ArrayNoShotName(UpdateItem.class, str);
		if (updateitem_array != null) {
			return new ArrayList<UpdateItem>(
					Arrays.asList(updateitem_array));
		}
		return null;
	}

	 
	public String conversionGift_virtual(int infoid,String username,long time) {
		InputStream is ;
		try {
			 // The body carries username, time, appkey, a sign and infoid. The sign is the MD5
			 // from Md5Util of username, time and the app key concatenated as text. For username
			 // "u" and time 1000, it hashes "u1000" followed by the key.
			 JSONObject json=	new JSONObject().put("username", username).put("time", time)
						.put("appkey", "YOUR_APP_KEY");
			 			String sign=Md5Util.md5( username+time+"YOUR_APP_KEY");
			 			json.put("sign", sign).put("infoid", infoid);
					 is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=setjfLibao",json.toString());
					String str = parseIs2Str(is);
					if (is == null || "null".equals(str) || "".equals(str)) {
						return "";
					}		 					
					JSONObject json_reslult=new JSONObject(str);
					int code=json_reslult.getInt("a");
					// A code of 0 returns field b with "SUCCESS" appended (b "K7" gives
					// "K7SUCCESS"), or "" when b is missing. Any other code comes back as its
					// digits (3 gives "3"), so callers can tell success by the suffix.
					return code==0? (json_reslult.isNull("b")?"":(json_reslult.getString("b")+"SUCCESS")):code+"";					
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Signed the same way as conversionGift_virtual, plus address and contact. Returns -1 when
	 * there is no usable reply or on a JSON error, -2 when field a is missing or null, and
	 * otherwise the integer in a.
	 */
	public int conversionGift_Actual(int infoid,String username,long time,String address,String contact) {
		InputStream is ;
		try {
			 JSONObject json=	new JSONObject().put("username", username).put("time", time)
						.put("appkey", "YOUR_APP_KEY");
			 			String sign=Md5Util.md5( username+time+"YOUR_APP_KEY");
					json.put("infoid", infoid).put("sign", sign);
					json.put("address", address);
					json.put("contact", contact);
					 is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=setAddress",json.toString());
					String str = parseIs2Str(is);
					
					if (is == null || "null".equals(str) || "".equals(str)) {
						return -1;
					}		 
					
					JSONObject json_reslult=new JSONObject(str);
							return json_reslult.isNull("a")? -2 :json_reslult.getInt("a");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * Signed the same way as the gift calls, but with taskid. Returns "SUCCESS" when a is 0 and
	 * the code as text otherwise (5 gives "5"). Returns "" on no reply or a JSON error, including
	 * a missing a.
	 */
	public String conversionTask_virtual(int taskid,String username,long time) {
		InputStream is ;
		try {
			 JSONObject json=	new JSONObject().put("username", username).put("time", time)
						.put("appkey", "YOUR_APP_KEY");
			 			String sign=Md5Util.md5( username+time+"YOUR_APP_KEY");
			 			json.put("taskid", taskid).put("sign", sign);
					 is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=setTask",json.toString());
					String str = parseIs2Str(is);
					if (is == null || "null".equals(str) || "".equals(str)) {
						return "";
					}		 
					int code=new JSONObject(str).getInt("a");
					return code==0? ("SUCCESS"):code+"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	

	/** Sends user feedback; true when the server answers a == 1. */
	public boolean userBackInfo(String username, String title, String des, String type,String lianxi) {
		try {
			// Fields are sent as username, title, descrip, type and lianxi; the des argument goes
			// out under the key descrip.
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=setAsk", new JSONObject().put("username", username).put("title", title).put("descrip", des).put("type", type).put("lianxi", lianxi).toString());
			String str = parseIs2Str(is);
			if (is == null || "null".equals(str) || "".equals(str)) {
				return false;
			}
			if (new JSONObject(str).getInt("a") == 1) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the fixed-size list of Jifen records. A null parse result causes
	 * NullPointerException in Arrays.asList, which is caught and gives null.
	 */
	public List<Jifen> getJifens(String username) {
		try {
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=dhlog", new JSONObject().put("username", username).toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}
			return Arrays.asList(JsonUtil.parseJson2ArrayNoShotName(Jifen.class, str));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/** Fetches the user's total points into UserInfoService.userinfo. */
	public void getSumJifen(String username) {
		try {
			// Sets the shared UserInfoService.userinfo.jifen from field a, using 0 when a is
			// missing or null. On no reply or an error, the field is left unchanged. A null
			// userinfo raises NullPointerException, which is caught, so the caller sees no sign of
			// failure.
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=jfcount", new JSONObject().put("username", username).toString()); 
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return ;
			}
			JSONObject jo =new JSONObject(str);
			UserInfoService.userinfo.jifen=jo.isNull("a")?0:jo.getInt("a");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return ;
	}
	

	/**
	 * page is a String and goes into the body as a JSON string, not a number, unlike the other
	 * paged calls.
	 */
	public List<JifenLog> getJifenlog(String username,String page) {
		InputStream is;
		try {
			is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=jflog", new JSONObject().put("username", username).put("page", page).toString());
			String str = parseIs2Str(is);
			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}
			return  Arrays.asList(JsonUtil.parseJson2ArrayNoShotName( JifenLog.class, str));

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Point tasks, one page at a time. */
	public List<ConversionTask> getConversionTaskByPage(int page) {
		try {
			// The page number goes out as a JSON number. Returns null when the reply is unusable
			// or the parse result is null.
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=conversionTaskList",
					new JSONObject().put("page", page).toString());
			String str = parseIs2Str(is);
			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}
			ConversionTask[] cts = JsonUtil.parseJson2ArrayNoShotName(ConversionTask.class, str);
			return cts != null ? Arrays.asList(cts) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Gifts to redeem with points, one page at a time. */
	public List<ConversionGift> getConversionGiftsByPage(int page) {
		try {
			// Same shape as getConversionTaskByPage, but against the gift list endpoint.
			InputStream is = doRequest("http://203.0.113.10/app/jiekou/index.php?m=App&a=conversionGiftList",
					new JSONObject().put("page", page).toString());
			String str = parseIs2Str(is);
			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}
			ConversionGift[] cgs = JsonUtil.parseJson2ArrayNoShotName(ConversionGift.class, str);
			return cgs != null ? Arrays.asList(cgs) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** GET request for an image, tried twice with a 3 s pause. */
	public InputStream imageRequest(String urlPath, String data) {
		// Sends a GET to urlPath; the data argument is not read. A 200 reply returns the open
		// entity stream, which the caller must read. Any other status or an I/O exception leads to
		// a 3-second sleep, and after the second failed try and its sleep, the method returns
		// null.
		HttpClient client = NetworkImpl.getHttpClient(ctx);
		if (client != null) {
			HttpGet httpGet = new HttpGet(urlPath);

			for (int i = 0; i < 2; i++) {
				try {
					HttpResponse response = client.execute(httpGet);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						return response.getEntity().getContent();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(3 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/** POST request with the given body, tried twice with a 3 s pause. */
	public InputStream doRequest(String path, String data) {
		// If NetworkImpl.getHttpClient returns null, no request is made and null comes back at
		// once.
		HttpClient client = NetworkImpl.getHttpClient(ctx);
		
		 if (client != null) { 
			 HttpPost httpPost = new HttpPost(path); 
			 // The JSON body is labelled text/html and is encoded with the platform default
			 // charset by getBytes.
			 httpPost.setHeader("content-type", "text/html"); 
			 Logger.msg(Tag, "request url:" + path);  
			 if (data != null) {  
				 httpPost.setEntity(new ByteArrayEntity(data.getBytes())); 
				 }
			 // Two tries with the same HttpPost; a non-200 status counts as failure, just like an
			 // exception. The sleep also runs after the last failed try, so a complete failure
			 // costs about six seconds of sleep before null is returned.
			 for (int i = 0; i < 2; i++) {
			  try {
			  HttpResponse response = client.execute(httpPost); 
			  if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
				  // Returns the raw entity stream, which parseIs2Str reads to the end.
				  return response.getEntity().getContent();
				 }
				} catch (ClientProtocolException e) {
					 e.printStackTrace(); 
				} catch (IOException e) { 
					e.printStackTrace(); 
				 }
			  try {
				  		Thread.sleep(3000);
				  		} catch (InterruptedException e) 
				  		{ 
					
				  		e.printStackTrace();
				  		}
			} 
		 }
		 return null;
	}

	/** Reads the response stream into a string; null on failure. */
	public String parseIs2Str(InputStream is) {
		// Reads 1024-byte chunks into memory until read returns -1, so the whole reply is held in
		// memory before decoding.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = 0;
		byte[] buffer = new byte[1024];
		try {

			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// Decodes with the platform default charset and logs the full text before returning
			// it.
			String responsedate = new String(bos.toByteArray());
			Logger.msg(Tag, "service response data:" + responsedate);
			return responsedate;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// A null stream, as passed when doRequest fails, ends up here and makes the method
			// return null.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}

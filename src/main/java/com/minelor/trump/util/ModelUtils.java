/*
 * Static helpers around the model layer. They build one-line debug strings for users, OAuth2
 * records, id sets, dialogues, practices, ranks, scenes and tags. They merge remote copies of
 * users and practices into local ones and report whether anything changed, parse a Volley response
 * body into JSON and a user JSON object into a User, and check readiness against the scene,
 * dialogue and practice caches. The class keeps no state; each method uses only its arguments and
 * the singleton caches it reads. The merge methods copy only non-null remote values, so a null
 * from the remote side never clears a local field.
 */
package com.minelor.trump.util;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.PracticeCache;
import com.minelor.trump.manager.SceneCache;
import com.minelor.trump.manager.VerifyCodeType;
import com.minelor.trump.model.OAuth2;
import com.minelor.trump.model.Practice;
import com.minelor.trump.model.Rank;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelUtils {

	public static int nextRandomId()
	{
        // nextInt(1000000) gives 0 to 999999, so the result lies between 1000 and 1000999. Values
        // are not guaranteed to differ between calls.
        return (new Random()).nextInt(1000000) + 1000;
	}
	
	public static String describeVerifyCodeType(VerifyCodeType type)
	{
		// A null type yields the literal "type=null" instead of throwing on toString.
		if (type == null) return "type=null";
		return "type=" + type.toString();
	}
	
	/**
	 * Dump oauth2 minimal for debug
	 */
	public static String describeOAuth2(OAuth2 oauth2)
	{
		if (oauth2 == null) return "oauth2=null";
		// Values are appended as they are, so a null field shows as "null".
		final StringBuilder sb = new StringBuilder();
		sb.append("userId=");
    	sb.append(oauth2.getUserId());
    	
    	sb.append("access=");
    	sb.append(oauth2.getAccess());
    	
    	sb.append("refresh=");
    	sb.append(oauth2.getRefresh());
    	
    	sb.append("grantTime=");
    	sb.append(oauth2.getGrantTime());
    	
    	sb.append("expire=");
    	sb.append(oauth2.getExpire());
    	return sb.toString();
	}
	
	/**
	 * Dump user information for debug
	 */
	public static String describeUser(User u)
	{
		if (u == null) return "user=null";
		// Fields are joined with commas, as in "id=5,name=null,...", and StringBuilder prints each
		// null field as "null".
		final StringBuilder sb = new StringBuilder();
		sb.append("id=");
    	sb.append(u.getId());
    	
    	sb.append(",");
    	sb.append("name=");
    	sb.append(u.getName());
    	
    	sb.append(",");
    	sb.append("mobile=");
    	sb.append(u.getMobile());
    
    	sb.append(",");
    	sb.append("avatar=");
    	sb.append(u.getAvatar());
    	
    	sb.append(",");
    	sb.append("intro=");
    	sb.append(u.getIntro());
    		
    	sb.append(",");
    	sb.append("email=");
    	sb.append(u.getEmail());
    		
    	sb.append(",");    		
    	sb.append("birthday=");
    	sb.append(u.getBirthday());
    	
    	sb.append(",");    		
    	sb.append("position=");
    	sb.append(u.getPosition());
    	
    	sb.append(",");    		
    	sb.append("male=");
    	sb.append(u.getMale());
    	
    	sb.append(",");
    	sb.append("lastRefreshTime=");
    	sb.append(u.getLastRefreshTime());
    	
    	sb.append(",");
    	sb.append("ver=");
    	sb.append(u.getVer());
    	
    	return sb.toString();
	}

	/**
	 * @return Md5 of the file
	 */
	public static String md5OfFile(File file)
	{
		 String hexValue = null;
		// Returns null when the path is missing, is a directory, or any step below throws, so
		// callers must handle null.
		if (file.exists() && file.isFile()) {
	        MessageDigest md5;
	        
	        byte[] buffer = new byte[1024];
	        int length = -1;
	        try {
	            md5 = MessageDigest.getInstance("MD5");

	            FileInputStream fis = new FileInputStream(file);
	            try {
	                // Reads in 1024-byte chunks and feeds only the bytes actually read, so a short
	                // final chunk adds no leftover buffer bytes.
	                while ((length = fis.read(buffer, 0, 1024)) != -1) {
	                    md5.update(buffer, 0, length);
	                }
	            } finally {
	                // Closing in finally releases the file even when a read throws; the exception
	                // still reaches the outer catch.
	                fis.close();
	            }

	            // Signum 1 makes the 16 digest bytes a non-negative number, but toString(16) drops
	            // leading zeros. For example, a digest whose first byte is 0x0a gives only 31
	            // digits.
	            BigInteger bigInt = new BigInteger(1, md5.digest());
	            hexValue = bigInt.toString(16);
	            final int len = hexValue.length();
	            // Left-pads with zeros back to exactly 32 hex digits, the fixed length of an MD5
	            // hex string.
	            if (len < 32) {
	                for (int i = 0; i < 32 - len; i++) {
	                    hexValue = "0" + hexValue;
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return hexValue;
	}
	
	/**
	 * @return The File Name from URL
	 */
	public static String fileNameFromUrl(final String aURL)
	{
	    // lastIndexOf returns -1 when the character is absent, so with no slash the name starts at
	    // index 0. A null aURL throws NullPointerException.
	    final int lastSlash = aURL.lastIndexOf("/");
	    final int lastQ = aURL.lastIndexOf("?");
	    // The query is cut only when its '?' comes after the last slash. "a/b.mp3?x=1" gives
	    // "b.mp3", while "a?x=1/b" gives "b".
	    return lastQ > lastSlash ? aURL.substring(lastSlash + 1, lastQ) : aURL.substring(lastSlash + 1);
	}
	
	public static String describeIdSet(final String title, final Set<Long> idSet)
	{
		String result = title + "=";
		// A null or empty set prints as "title=null". Otherwise each id is followed by a comma, so
		// {3, 7} gives "title=(3,7,)" in the set's iteration order.
		if (idSet != null && idSet.size() > 0) {  
                result += "(";
                for (Long id : idSet) {  
                	result += String.valueOf(id) + ",";
                }
                result += ")";
		} else {
            result += "null";
		}
		return result;
	}
	
	/**
	 * Dump Dialogue information for debug
	 */
	public static String describeDialogues(final List<DialogueUpdate> dialogues)
	{
		String result;
    	
    	if (dialogues != null && dialogues.size() > 0) {  
    		result = "";
            // Each dialogue's fields are appended in turn, followed by its practice id set from
            // describeIdSet. A null or empty list yields "dialogue=null".
            for (DialogueUpdate d : dialogues) {  
		    	result += "id=" + String.valueOf(d.getId());
		    	result += ",userId=" + String.valueOf(d.getUserId());
		    	result += ",sceneId=" + String.valueOf(d.getSceneId());
		      	result += ",pubTime=" + String.valueOf(d.getPubTime());
		    	result += ",lcnt=" + String.valueOf(d.getLcnt());
		    	result += ",lcntRefreshTime=" + String.valueOf(d.getLcntRefreshTime());
		    	result += ",liked=" + String.valueOf(d.getFlag());
		    	result += describeIdSet("pids", d.getIds());
            }  
    	} else {
            result = "dialogue=null";
    	}
    	return result;
	}
	
    public static JSONObject parseVolleyResponse(NetworkResponse response)
    {
        JSONObject result = null;
        try {
                // Any missing part of the response yields null. So does any exception from charset
                // lookup, decoding or JSON parsing, since the catch swallows them all.
                if (response != null && response.data != null && response.headers != null) {
                        // The charset comes from the Content-Type header through Volley's parser,
                        // and the bytes are decoded with it.
                        String l = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        result = new JSONObject(l);
                }
        } catch (Exception err) {
                result = null;
        }
        return result;
    }
	
    /**
     * Copy User Json Object to User Object
     *
     * @param u The User Object
     * @param json The Json Object
     *
     * @throws JSONException
     */
    public static void applyUserJson(User u, JSONObject json) throws JSONException
    {
        // getLong throws JSONException when id is absent or not numeric, and the check below also
        // rejects 0 and negatives, so u is untouched until the id is valid. A later failure, such
        // as a non-numeric male, keeps the fields already set.
        Long id = json.getLong("id");
        if(id <= 0) {
            throw new JSONException("invalid user id");
        }

        u.setId(id);

        if(json.has("name")) {
            String name = json.getString("name");
            // Empty strings are ignored like absent keys, so the JSON cannot blank an existing
            // name. The same rule holds for each string field below.
            if(name != null && !"".equals(name)) {
                u.setName(name);
            }
        }

        if(json.has("mobile")) {
            String mobile = json.getString("mobile");
            if(mobile != null && !"".equals(mobile)) {
                u.setMobile(mobile);
            }
        }

        if(json.has("email")) {
            String email = json.getString("email");
            if(email != null && !"".equals(email)) {
                u.setEmail(email);
            }
        }

        if(json.has("intro")) {
            String intro = json.getString("intro");
            if(intro != null && !"".equals(intro)) {
                u.setIntro(intro);
            }
        }

        if(json.has("avatar")) {
            String avatar = json.getString("avatar");
            if(avatar != null && !"".equals(avatar)) {
                u.setAvatar(avatar);
            }
        }

        if(json.has("birthday")) {
            String birthday = json.getString("birthday");
            if(birthday != null && !"".equals(birthday)) {
                u.setBirthday(birthday);
            }
        }

        if(json.has("position")) {
            String position = json.getString("position");
            if(position != null && !"".equals(position)) {
                u.setPosition(position);
            }
        }

        if(json.has("male")) {
            int male = json.getInt("male");
            // Only a nonzero male sets true; 0 leaves the current value unchanged.
            if(male != 0) {
                u.setMale(true);
            }
        }
    }
	
    public static boolean hasSceneLmFile(final long sceneId)
    {
    	SceneUpdate scene = SceneCache.getInstance().getScene(sceneId);
    	// Returns false when the scene is not in SceneCache or its lmFile is null or empty.
    	if (scene == null || scene.getLmFile() == null || "".equals(scene.getLmFile())) {
    		return false;
    	} else {
    		return true;
    	}
    }
	
	public static boolean updatePractice(final Practice remote, Practice local)
	{
		boolean hasUpdate = false;
		
		// Fields are merged only when id, sceneId, dialogueId and userId all match. equals is
		// called on the remote values, so a null in any of those four on remote throws
		// NullPointerException.
		if (remote.getId().equals(local.getId()) == true &&
		    remote.getSceneId().equals(local.getSceneId()) == true &&
		    remote.getDialogueId().equals(local.getDialogueId()) == true &&
		    remote.getUserId().equals(local.getUserId()) == true) {
			
			// Only non-null remote values that differ are copied, so a null on remote keeps the
			// local value. Each copy sets hasUpdate.
			if (remote.getResourceId() != null && remote.getResourceId().equals(local.getResourceId()) == false) {
				local.setResourceId(remote.getResourceId());
				hasUpdate = true;
			}
			
			if (remote.getText() != null && remote.getText().equals(local.getText()) == false) {
				local.setText(remote.getText());
				hasUpdate = true;
			}
			
            if (remote.getTranslation() != null && remote.getTranslation().equals(local.getTranslation()) == false) {
                local.setTranslation(remote.getTranslation());
                hasUpdate = true;
            }
		}
		return hasUpdate;
	}
	
	public static boolean updateUser(final User remote, User local)
	{
		boolean hasUpdate = false;
		
		// Same rule as updatePractice, keyed on id only: each non-null remote field that differs
		// overwrites the local one and marks an update.
		if (remote.getId().equals(local.getId()) == true) {
		    if (remote.getName() != null && remote.getName().equals(local.getName()) == false) {
		        local.setName(remote.getName());
		        hasUpdate = true;
		    }
		    if (remote.getAvatar() != null && remote.getAvatar().equals(local.getAvatar()) == false) {
		        local.setAvatar(remote.getAvatar());
		        hasUpdate = true;
		    }
		    if (remote.getIntro() != null && remote.getIntro().equals(local.getIntro()) == false) {
		        local.setIntro(remote.getIntro());
		        hasUpdate = true;
            }
		    if (remote.getMobile() != null && remote.getMobile().equals(local.getMobile()) == false) {
                local.setMobile(remote.getMobile());
                hasUpdate = true;
            }
		    if (remote.getEmail() != null && remote.getEmail().equals(local.getEmail()) == false) {
                local.setEmail(remote.getEmail());
                hasUpdate = true;
            }
		    if (remote.getBirthday() != null && remote.getBirthday().equals(local.getBirthday()) == false) {
                local.setBirthday(remote.getBirthday());
                hasUpdate = true;
            }
            if (remote.getPosition() != null && remote.getPosition().equals(local.getPosition()) == false) {
                local.setPosition(remote.getPosition());
                hasUpdate = true;
            }
            if (remote.getMale() != null && remote.getMale().equals(local.getMale()) == false) {
                local.setMale(remote.getMale());
                hasUpdate = true;
            }
            if (remote.getLastRefreshTime() != null && remote.getLastRefreshTime().equals(local.getLastRefreshTime()) == false) {
                local.setLastRefreshTime(remote.getLastRefreshTime());
                hasUpdate = true;
            }
            if (remote.getVer() != null && remote.getVer().equals(local.getVer()) == false) {
            	// A ver change alone never sets hasUpdate. The assert, which runs only when
            	// assertions are enabled, expects ver to change only together with some field
            	// checked above.
            	assert(hasUpdate);
                local.setVer(remote.getVer());
            }
		}
		
		return hasUpdate;
	}
	
    public static boolean setsDiffer(final Set<Long> set1, final Set<Long> set2) {
        boolean differ = false;
        // Differing sizes decide at once. With equal sizes, finding every element of set1 in set2
        // proves equality, so one direction is enough; {1,2} against {1,3} returns true at 2. A
        // null set throws.
        if (set1.size() != set2.size()) {
            differ = true;
        } else {
            for (Long v1 : set1) {
                if (set2.contains(v1) == false) {
                    differ = true;
                    break;
                }
            }
        }
        return differ;
    }
	
	public static String describePractices(final List<Practice> practices)
	{
		String result;
    	
    	if (practices != null && practices.size() > 0) {  
    		result = "";
            // Each practice's values are appended in turn with no state kept between entries. A
            // null or empty list yields "practice=null".
            for (Practice p : practices) {  
		    	result += "id=" + String.valueOf(p.getId());
		    	result += ",userId=" + String.valueOf(p.getSceneId());
		    	result += ",sceneId=" + String.valueOf(p.getDialogueId());
		      	result += ",roleId=" + String.valueOf(p.getUserId());
		    	result += ",path=" + String.valueOf(p.getText());
		    	result += ",localFile=" + String.valueOf(p.getText());
		    	result += ",pubTime=" + String.valueOf(p.getResourceId());
            }  
    	} else {
            result = "practice=null";
    	}
    	return result;
	}
	
	public static boolean allPracticesReady(final long dialogueId)
	{
		boolean result = false;
		// Returns false if DialogueManager does not know the dialogue, the dialogue has no
		// practice ids, or any listed practice is missing from PracticeCache or has no
		// translation.
		DialogueUpdate dlg = DialogueManager.getInstance().getDialogue(dialogueId);
		if (dlg == null) return result;
		
		Set<Long> idSet = dlg.getIds();	
	    if (idSet != null && idSet.size() > 0) {
            for (Long pid : idSet) {
                Practice p = PracticeCache.getInstance().getPractice(pid);
                if (p == null || p.getTranslation() == null || "".equals(p.getTranslation())) {
                	return result;
                }
            }
            // Reached only after the loop found every practice ready; an empty id set skips this,
            // so the result stays false.
            result = true;
		}
		
	    return result;
	}
	
    public static String describeRanks(final List<Rank> ranks)
    {
        String result;
        
        // Each rank is appended as id, sceneId, dialogueId and score. A null or empty list yields
        // "rank=null".
        if (ranks != null && ranks.size() > 0) {  
                result = "";
            for (Rank r : ranks) {
                    result += "id=" + String.valueOf(r.getId());
                    result += ",sceneId=" + String.valueOf(r.getSceneId());
                    result += ",dialogueId=" + String.valueOf(r.getDialogueId());
                    result += ",score=" + String.valueOf(r.getScore());
            }  
        } else {
            result = "rank=null";
        }
        return result;
    }
	
	public static String describeScenes(final List<SceneUpdate> scenes)
	{
		String result;
    	
    	if (scenes != null && scenes.size() > 0) {  
    		result = "";
            for (SceneUpdate s : scenes) {  
		    	result += "id=" + String.valueOf(s.getId());
		    	result += ",userId=" + String.valueOf(s.getUserId());
		    	result += ",title=" + String.valueOf(s.getTitle());
		      	result += ",intro=" + String.valueOf(s.getIntro());
		    	result += ",level=" + String.valueOf(s.getLevel());
		    	result += ",line=" + String.valueOf(s.getLine());
		    	result += ",pubTime=" + String.valueOf(s.getPubTime());
		    	result += ",cover=" + String.valueOf(s.getCover());
		    	result += ",pcnt=" + String.valueOf(s.getPcnt());
		      	result += ",lm=" + String.valueOf(s.getLm());
		    	result += ",lmFile=" + String.valueOf(s.getLmFile());
		    	result += ",pcntRefreshTime=" + String.valueOf(s.getPcntRefreshTime());
		    	result += ",rankRefreshTime=" + String.valueOf(s.getRankRefreshTime());
		    	result += ",ver=" + String.valueOf(s.getVer());
		    	// The tag and role id sets and the scene's ranks go through the helpers above, so
		    	// empty ones appear as ",tag=null", ",role=null" and "rank=null".
		    	result += describeIdSet(",tag", s.getGroupIds());
		    	result += describeIdSet(",role", s.getMemberIds());
		    	result += describeRanks(s.getRanks());
            }  
    	} else {
            result = "scene=null";
    	}
    	return result;
	}
	
	public static String describeTags(final List<Tag> tags)
	{
		String result;
    	
    	if (tags != null && tags.size() > 0) {  
    		  result = "";
            for (Tag t : tags) {  
    	    	result += "id=" + String.valueOf(t.getId());
    	    	result += ",value=" + String.valueOf(t.getName());
            }  
    	} else {
            result = "tag=null";
    	}
    	return result;
	}
	
	/**
	 * Dump User information Array for debug 
	 * @param users The Array of User Object
	 */
	public static String describeUsers(final List<User> users)
	{
		String result;
    	
    	if (users != null && users.size() > 0) {  
    		result = "";
            for (User u : users) {  
    		    // Each entry's text comes from describeUser, so a null element prints "user=null".
    		    result += describeUser(u);
            }  
    	} else {
            result = "user=null";
    	}
    	
    	return result;
	}
	
}

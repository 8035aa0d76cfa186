/*
 * Applies the server's applicant details to the signed-in user. On a successful reply it strips
 * '@' from the JSON, parses it with parseApplyLoveUserInfo and stores the result on DouDouYouApp.
 * It then copies the declaration texts, photos, videos and their statuses into the current User,
 * creating the user's arrays when they are missing. Success is reported to parentActivity only
 * after all copying finishes. Any exception, including a missing profile or arrays that are too
 * short, is reported as a failure instead, and whatever was copied before the throw stays in
 * place.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.ApplyLoveUserInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.FriendImpressions;
import com.fenvovel.doudouyou.android.autonavi.utility.Impression;
import com.fenvovel.doudouyou.android.autonavi.utility.SimpleLoveInfo;
import com.fenvovel.doudouyou.android.autonavi.utility.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyLoveFateHandler extends MyAbstractHandler
{

	public ApplyLoveFateHandler(AbstractCommonActivity activity)
	{
		parentActivity = activity;

	}

	@Override
	public void handleMessage(Message msg)
	{
		if (null != parentActivity)
		{
			// The base handleMessage runs on every message, before the common check.
			super.handleMessage(msg);

			if (!super.handleCommMessage(msg))
			{

				parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
						ERRORMSG);
			} else
			{
				switch (msg.what)
				{
				case 3:
				{
					try
					{
					    // A missing profile throws here. The catch reports it as a failure.
					    User user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
						String strResult = (String) msg.obj;
						strResult = strResult.replaceAll("@", "");
						JSONObject jsonobj = new JSONObject(strResult);
						ApplyLoveUserInfo info = parseApplyLoveUserInfo(jsonobj);
						// The parsed info is stored before the user is updated, so it stays stored
						// even if a copy below throws.
						DouDouYouApp.getInstance().setApplyLoveUserInfo(info);
						if(info != null)
						{
							SimpleLoveInfo loveInfo = user.getLoveFateApplicant();
							// The applicant record is created on first use and updated in place
							// afterwards.
							if(loveInfo == null)
							{
								loveInfo = new SimpleLoveInfo();
								user.setLoveFateApplicant(loveInfo);
							}
							loveInfo.setDeclaration(info.getDeclaration());
							loveInfo.setLifeHistory(info.getLifeHistory());
							loveInfo.setEmotionalHistory(info.getEmotionalHistory());
							loveInfo.setIdealMate(info.getIdealMate());
							// Read from jsonobj, which still holds this key, because
							// parseApplyLoveUserInfo removed only friendImpressions.
							user.setIsLoveFateAuthenticate(jsonobj.optInt("isLoveFateAuthenticate"));
							String[] photos = user.getPhotos();
							if(photos == null)
							{
							    // A new array has five slots: slot 0 takes the audit URL and slots
							    // 1 to 4 take the first four of info's photos. An existing shorter
							    // array, or fewer than four photos in info, throws and ends in the
							    // failure branch.
							    photos = new String[5];
							    user.setPhotos(photos);
							}
						    
                            photos[0] = info.getAuditUrl();
                            photos[1] = info.getPhotos()[0];
                            photos[2] = info.getPhotos()[1];
                            photos[3] = info.getPhotos()[2];
                            photos[4] = info.getPhotos()[3];
                            
                            user.setUrl(info.getAvatar());
                            
                            int[] photoStatus = user.getPhotoStatus();
                            if(photoStatus == null)
                            {
                                // The status slots line up with the photo slots: slot 0 holds the
                                // audit status and slots 1 to 4 the four photo statuses.
                                photoStatus = new int[5];
                                user.setPhotoStatus(photoStatus);
                            }
                            
                            photoStatus[0] = info.getAuditUrlStatus();
                            photoStatus[1] = info.getPhotoStatus()[0];
                            photoStatus[2] = info.getPhotoStatus()[1];
                            photoStatus[3] = info.getPhotoStatus()[2];
                            photoStatus[4] = info.getPhotoStatus()[3];
                            
                            String[] videos = user.getVideos();
                            if(videos == null)
                            {
                                // Videos, their preview photos and their statuses each use three
                                // slots and need at least three entries in info.
                                videos = new String[3];
                                user.setVideos(videos);
                            }
                            
                            videos[0] = info.getVideos()[0];
                            videos[1] = info.getVideos()[1];
                            videos[2] = info.getVideos()[2];
                            
                            String[] videoPhotos = user.getVideoPhotos();
                            if(videoPhotos == null)
                            {
                                videoPhotos = new String[3];
                                user.setVideoPhotos(videoPhotos);
                            }
                            videoPhotos[0] = info.getVideoPhotos()[0];
                            videoPhotos[1] = info.getVideoPhotos()[1];
                            videoPhotos[2] = info.getVideoPhotos()[2];
                            
                            int[] videoStatus = user.getVideoStatus();
                            if(videoStatus == null)
                            {
                                videoStatus = new int[3];
                                user.setVideoStatus(videoStatus);
                            }
                            videoStatus[0] = info.getVideoStatus()[0];
                            videoStatus[1] = info.getVideoStatus()[1];
                            videoStatus[2] = info.getVideoStatus()[2];
						}
						else
						{
							// Both the app's stored info and the user's applicant record are
							// cleared.
							DouDouYouApp.getInstance().setApplyLoveUserInfo(null);
							user.setLoveFateApplicant(null);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
								ERRORMSG);
						break;
					}

					// Reported as success only when parsing above completed.
					parentActivity.transactionFinished(null);

				}
					break;

				default:
				{
					parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
							ERRORMSG);
				}
					break;
				}

			}
		}

	}

	/**
	 * Turns the reply into an ApplyLoveUserInfo and returns null only for a null object.
	 * "friendImpressions" is removed from the passed object, which changes the caller's
	 * JSONObject, and parsed on its own. A single "impression" object is wrapped into a
	 * FriendImpressions holding one Impression, an array is parsed by Gson as a whole, and
	 * anything else leaves impressions null. The rest of the object is then parsed and the
	 * impressions are attached to it.
	 */
	private ApplyLoveUserInfo parseApplyLoveUserInfo(JSONObject jsonobject)
	{
		ApplyLoveUserInfo impression = null;

		if (null != jsonobject)
		{
			FriendImpressions impressions = null;
			JSONObject impressionsObject = jsonobject
					.optJSONObject("friendImpressions");
			if(impressionsObject != null)
			{
				jsonobject.remove("friendImpressions");
				Object friend = impressionsObject.opt("impression");
				// a single impression comes as an object, not as an array
				if (friend instanceof JSONObject)
				{
					impressions = new FriendImpressions();

					Impression impressionItem = new Gson().fromJson(
							friend.toString(), Impression.class);

					impressions.addImpression(impressionItem);

				} else if (friend instanceof JSONArray)
				{
					impressions = new Gson().fromJson(
							impressionsObject.toString(),
							FriendImpressions.class);
				}
			}
			// This runs even when friendImpressions was absent, in which case null is attached.
			impression = new Gson().fromJson(jsonobject.toString(),
					ApplyLoveUserInfo.class);
			impression.setFriendImpressions(impressions);

		}
		return impression;

	}

	

}

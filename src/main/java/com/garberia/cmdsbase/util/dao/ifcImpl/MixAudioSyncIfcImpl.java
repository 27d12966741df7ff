/*
 * Syncs user-made sound mixes between the mix tables of the local DBHelper database and
 * Medix_Pub_Sync_MixAudio entities. Reading walks a member's mix_audio_sync rows and joins each
 * one to its mix_custom name and icon, its mix_audio_custom entries and each audio's type from
 * audio_new. Writing goes through insertOrUpdate2, which reuses the mix_id already mapped to a mix
 * audio id or falls back to insertOrUpdate to create a new mix_custom row. It then fetches
 * download URLs for type 1 mixes. After a list write, the Config application's mix settings
 * handler, if set, receives SYNC_COMPLETE.
 */
package com.garberia.cmdsbase.util.dao.ifcImpl;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.garberia.cmdsbase.util.constant.Constant;
import com.garberia.cmdsbase.util.config.Config;
import com.garberia.cmdsbase.util.dao.MixAudioSyncIfc;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dbhelp.DBHelper;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudio;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudioDeploy;
import com.garberia.cmdsbase.util.json.SyncUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MixAudioSyncIfcImpl implements MixAudioSyncIfc {

	/**
	 * Used to open DBHelper instances, to read the member id and to reach the Config application
	 * object.
	 */
	private Context context;
	
	public MixAudioSyncIfcImpl(Context context)
	{
		super();
		this.context=context;
	}
	
	@Override
	public List<Medix_Pub_Sync_MixAudio> findAllMixAudioSyncByMemberId(int memberid,String recordDate)
	{
		List<Medix_Pub_Sync_MixAudio> list= new ArrayList<Medix_Pub_Sync_MixAudio>();
		// Each call opens its own helper and closes it in the finally block.
		DBHelper sqlhelper = new DBHelper(context);
		Cursor c = null;
		
			c = sqlhelper.findMixAudioSyncByMemberId("mix_audio_sync", memberid,recordDate);
			try {
				while(c.moveToNext())
				{
					Medix_Pub_Sync_MixAudio mixaudio= new Medix_Pub_Sync_MixAudio();
					mixaudio.setMixAudioId(c.getString(c.getColumnIndexOrThrow("mix_audio_id")));
					mixaudio.setRecordDate(c.getString(c.getColumnIndexOrThrow("record_date")));
					mixaudio.setIsDeleted(c.getInt(c.getColumnIndexOrThrow("is_deleted")));
					int mixid=c.getInt(c.getColumnIndexOrThrow("mix_id"));
					List<Medix_Pub_Sync_MixAudioDeploy> listdeploy=new ArrayList<Medix_Pub_Sync_MixAudioDeploy>();
					// Only mixes with a mix_custom row get a title, icon and audio list. A mix
					// without one is still added, with an empty audio list.
					Cursor c1 = sqlhelper.find("mix_custom", new String[]{"name","icon"}, "id", mixid);
					if(c1.getCount()>0)
					{
						c1.moveToFirst();
						mixaudio.setTitle(c1.getString(c1.getColumnIndexOrThrow("name")));
						// The icon is replaced by an empty string unless the mix also has a
						// non-empty icon_url in mix_audio_sync; see isIconEmpty.
						mixaudio.setIcon(isIconEmpty(sqlhelper,c1.getString(c1.getColumnIndexOrThrow("icon")),mixid));
						Cursor c2 = sqlhelper.find("mix_audio_custom", new String[]{"audio_id","volume"}, "mix_id", mixid);
						while(c2.moveToNext())
						{
							Medix_Pub_Sync_MixAudioDeploy mixaudiodeploy= new Medix_Pub_Sync_MixAudioDeploy();
							mixaudiodeploy.setAudioId(c2.getString(c2.getColumnIndexOrThrow("audio_id")));
							// Volume is stored as a fractional string and sent as a percentage:
							// "0.75" becomes 75. The int cast truncates, so "0.333" becomes 33.
							mixaudiodeploy.setVolume((int)(Float.valueOf(c2.getString(c2.getColumnIndexOrThrow("volume")))*100));
							//获取音频类型
							Cursor c3=sqlhelper.findByAudioIdOrLocalId("audio_new", "type", mixaudiodeploy.getAudioId());
							if(c3.getCount()>0)
							{
				                c3.moveToFirst();
				                mixaudiodeploy.setType(c3.getInt(c3.getColumnIndexOrThrow("type")));
							}
							if (c3 != null) {
								c3.close();
							}
							listdeploy.add(mixaudiodeploy);
						}
						if (c2 != null) {
							c2.close();
						}
					} 
					if (c1 != null) {
						c1.close();
					}
					mixaudio.setAudios(listdeploy);
					list.add(mixaudio);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (c != null) {
					c.close();
				}
				sqlhelper.close();
			}
			return list;
	}

	
	
	@Override
	public void insertOrUpdate(List<Medix_Pub_Sync_MixAudio> mixaudioList) {
		DBHelper sqlhelper = new DBHelper(context);
		
		// Each mix's rows are written first, then its URL lookup runs with the same helper. The
		// helper is closed only after the whole list is done.
		for(Medix_Pub_Sync_MixAudio mixaudio:mixaudioList)
		{
			insertOrUpdate2(sqlhelper,mixaudio);
			insertOrUpdateMixAudioURL(sqlhelper,mixaudio);
		}
		sqlhelper.close();
		// The application context must be the Config application class, or this cast throws
		// ClassCastException.
		if(((Config)context.getApplicationContext()).getMixSettingHandler()!=null)
		{
			((Config)context.getApplicationContext()).getMixSettingHandler().sendEmptyMessage(Constant.SYNC_COMPLETE);
		}
	}

	
	/**
	 * Creates a new mix_custom row and uses the returned row id as mix_id for the custom audio
	 * rows and the mix_audio_sync link.
	 */
	@Override
	public void insertOrUpdate(DBHelper sqlhelper, Medix_Pub_Sync_MixAudio mixaudio)
	{
			int id =(int)sqlhelper.insertMixCustom("mix_custom", mixaudio.getTitle(), mixaudio.getIcon());
			Log.v("MixAudioSyncIfcImpl:insertOrUpdate", "mix_id::"+id);
			// Existing audio rows for this id are deleted first, so the mix ends up with exactly
			// the entity's audio list.
			sqlhelper.deleteMixAudio("mix_audio_custom", id);
			for(Medix_Pub_Sync_MixAudioDeploy mixAudio:mixaudio.getAudios())
			{
				Log.v("MixAudioSyncIfcImpl:insertOrUpdate", "mixAudio::"+mixAudio.toString());
				sqlhelper.insertOrUpdateMixCustomAudio("mix_audio_custom", id, mixAudio.getAudioId(), mixAudio.getVolume());
				Log.v("MixAudioSyncIfcImpl:insertOrUpdate", "volume::"+mixAudio.getVolume());
				// Only audios of type 0 get an audio_new row. The mix's own type, 0 or 1, picks
				// which helper method writes it, and any other mix type writes nothing.
				if(mixAudio.getType()==0)
				{
					if(mixaudio.getType()==0)
					{
						sqlhelper.insertOrUpdateAudio_New("audio_new", SharedPreferencesUtil.getMemberId(context), mixAudio.getAudioId(), mixAudio.getType());
					}else if(mixaudio.getType()==1)
					{
						sqlhelper.insertOrUpdateAudio_New2("audio_new", SharedPreferencesUtil.getMemberId(context), mixAudio.getAudioId(), mixAudio.getType());
					}
				}
			}
			sqlhelper.insertOrUpdateMixAudioSync("mix_audio_sync", SharedPreferencesUtil.getMemberId(context), mixaudio, id);
	}
	
	
	
	@Override
	public void insertOrUpdate2(DBHelper sqlhelper,Medix_Pub_Sync_MixAudio mixaudio)
	{
		int id=0;
		// Single quotes in the mix audio id are doubled so that the value stays one SQL string
		// literal. String.valueOf turns a null id into the text null.
		String sql="select mix_id from mix_audio_sync where mix_audio_id = '"+String.valueOf(mixaudio.getMixAudioId()).replace("'", "''")+"'";
		Cursor c =sqlhelper.findForSql(sql);
		// A mapping already exists, so its mix_id is kept and its audio rows are replaced in
		// place. These are the same steps as insertOrUpdate, minus creating a mix_custom row.
		if(c.getCount()>0){
			c.moveToFirst();
			id=c.getInt(c.getColumnIndexOrThrow("mix_id"));
			sqlhelper.deleteMixAudio("mix_audio_custom", id);
			for(Medix_Pub_Sync_MixAudioDeploy mixAudio:mixaudio.getAudios())
			{
				Log.v("MixAudioSyncIfcImpl:insertOrUpdate", "mixAudio::"+mixAudio.toString());
				sqlhelper.insertOrUpdateMixCustomAudio("mix_audio_custom", id, mixAudio.getAudioId(), mixAudio.getVolume());
				Log.v("MixAudioSyncIfcImpl:insertOrUpdate", "volume::"+mixAudio.getVolume());
				if(mixAudio.getType()==0)
				{
					if(mixaudio.getType()==0)
					{
						sqlhelper.insertOrUpdateAudio_New("audio_new", SharedPreferencesUtil.getMemberId(context), mixAudio.getAudioId(), mixAudio.getType());
					}else if(mixaudio.getType()==1)
					{
						sqlhelper.insertOrUpdateAudio_New2("audio_new", SharedPreferencesUtil.getMemberId(context), mixAudio.getAudioId(), mixAudio.getType());
					}
				}
			}
			sqlhelper.insertOrUpdateMixAudioSync("mix_audio_sync", SharedPreferencesUtil.getMemberId(context), mixaudio, id);
		}else{
			insertOrUpdate(sqlhelper, mixaudio);
		}
		if (c != null) {
			c.close();
		}
	}

	
	/**
	 * Returns the stored icon only when both it and the mix's icon_url are non-empty and not the
	 * text null. An icon without a URL yields an empty string, and the mix id is passed to
	 * SyncUtil.OfferMixId.
	 */
	private String isIconEmpty(DBHelper sqlhelper,String icon,int mixid)
	{
		String iconstr=null;
		Log.v("isIconEmpty", "icon::"+icon);
		if (icon==null||icon.equals("")||icon.equals("null")) {
			iconstr="";
		}else{
			Cursor c =sqlhelper.findMixAudioSync("mix_audio_sync", mixid);
			if(c.getCount()>0)
			{
				c.moveToFirst();
				String url=c.getString(c.getColumnIndexOrThrow("icon_url"));
				c.close();
				if (url==null||url.equals("null")||url.equals("")) {
					iconstr="";
					
					//如果url为空，那么该条icon的信息不符合要求，拆分成mixid推送
					SyncUtil.OfferMixId(mixid);
				}else{
					iconstr=icon;
				}
			}else{
				iconstr="";
				c.close();
			}
		}
		return iconstr;
	}
	
	@Override
	public void insertOrUpdateMixAudioURL(DBHelper sqlhelper,Medix_Pub_Sync_MixAudio mixaudio)
	{
		// Only type 1 mixes fetch URLs. The request runs once for each type 0 audio in the mix,
		// each time for the whole mix, and every returned audio_id gets its url written into
		// audio_new.
		if (mixaudio.getType()==1) {
			for(Medix_Pub_Sync_MixAudioDeploy mixAudio:mixaudio.getAudios())
			{
				if(mixAudio.getType()==0)
				{
					JSONArray array=SyncUtil.getMixAudioURL(mixaudio.getMixAudioId(), context);
					if(array!=null)
					{
						for(int i=0;i<array.length();i++)
						{
							try {
								JSONObject object=array.getJSONObject(i);
								sqlhelper.UpdateAudioNewURL("audio_new", object.getString("audio_id"), object.getString("url"));
							} catch (Exception e) {
								// A malformed array element is skipped, so the remaining entries
								// are still written.
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
}

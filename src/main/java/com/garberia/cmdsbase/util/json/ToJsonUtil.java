/*
 * Turns a family member's profile and the member's stored sleep records into JSON strings. The two
 * user methods copy a Family's profile fields into a map and serialize it. allSleepInfo2String
 * queries four local stores for one member and time and turns each record into a JSON object with
 * snake_case keys. It then bundles the four resulting arrays with a timestamp into one object. The
 * member id, local time and timestamp are all read from SharedPreferencesUtil, so they should be
 * saved there before a sync string is built.
 */
package com.garberia.cmdsbase.util.json;

import android.content.Context;
import android.util.Log;

import com.garberia.cmdsbase.util.dao.MendaleSleepAllIfc;
import com.garberia.cmdsbase.util.dao.MendaleSleepIfc;
import com.garberia.cmdsbase.util.dao.MixAudioSyncIfc;
import com.garberia.cmdsbase.util.dao.SnoreIfc;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepAllIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.MendaleSleepIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.MixAudioSyncIfcImpl;
import com.garberia.cmdsbase.util.dao.ifcImpl.SnoreIfcImpl;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudio;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_MixAudioDeploy;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_Sleep;
import com.garberia.cmdsbase.util.entity.Medix_Pub_Sync_SleepDetail;
import com.garberia.cmdsbase.util.entity.SnoreEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToJsonUtil {
    /**
     * Serializes one Family's profile into a JSON object string under the keys name, avatar,
     * height, gender, birthday, weight, waistline, hipline and phone; a null family throws at the
     * first getter.
     */
    public static String user2String(Context context, Family family) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", family.getName());
        map.put("avatar", family.getAvatar());
        String filePath = family.getAvatar();
        Log.v("user2String", "filename::" + filePath);
        // The guard passes only a non-null avatar path that is not empty, not the text "null" and
        // at least 7 characters long, so substring(7) cannot go out of range; for example, a
        // 7-character path leaves "" and split yields a single element.
        if (null != filePath && !filePath.equals("")
                && !filePath.equals("null") && filePath.length() >= 7) {
            String[] fsPath = filePath.substring(7).split("/");
            if (fsPath.length != 1)
                if (!fsPath[0].equals("pub.sleepdata.example")) {
                } else {
                }
        }
        map.put("height", family.getHeight());
        map.put("gender", family.getGender());
        map.put("birthday", family.getBirthday());
        map.put("weight", family.getWeight());
        map.put("waistline", family.getWaistline());
        map.put("hipline", family.getHipline());
        map.put("phone", family.getPhone());
        // The map is a HashMap, so the key order in the JSON text is not fixed and receivers must
        // look fields up by name.
        String infoJson = new JSONObject(map).toString();
        Log.v("user2String", "infoJson=" + infoJson);
        return infoJson;
    }

    /**
     * Writes the same nine profile keys as user2String, without reading the avatar path first.
     */
    public static String user2String2(Context context, Family family) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", family.getName());
        map.put("avatar", family.getAvatar());
        map.put("height", family.getHeight());
        map.put("gender", family.getGender());
        map.put("birthday", family.getBirthday());
        map.put("weight", family.getWeight());
        map.put("waistline", family.getWaistline());
        map.put("hipline", family.getHipline());
        map.put("phone", family.getPhone());
        String infoJson = new JSONObject(map).toString();
        Log.v("user2String", "infoJson=" + infoJson);
        return infoJson;
    }

    /**
     * Builds the combined sync payload with the top-level keys timestamp, sleep, sleep_detail,
     * mix_audio and sleep_snore; each array holds one JSON object per stored record.
     */
    static String allSleepInfo2String(Context context) {
        MendaleSleepAllIfc mendaleSleepAllIfc = new MendaleSleepAllIfcImpl(
                context);
        MendaleSleepIfc mendaleSleepIfc = new MendaleSleepIfcImpl(context);
        MixAudioSyncIfc mixAudioSyncIfc = new MixAudioSyncIfcImpl(context);
        SnoreIfc snoreIfc = new SnoreIfcImpl(context);
        List<Medix_Pub_Sync_Sleep> medix_Pub_Sync_Sleeps;
        List<Medix_Pub_Sync_SleepDetail> sleepDetails;
        List<Medix_Pub_Sync_MixAudio> mixAudios;
        List<SnoreEntity> snoreEntities;
        try {
            // All four queries take the same member id and local time, so every array covers the
            // same member and the same time filter.
            medix_Pub_Sync_Sleeps = mendaleSleepAllIfc.findSleepByMemberId(
                    SharedPreferencesUtil.getMemberId(context),
                    SharedPreferencesUtil.getLocalTime(context));
            sleepDetails = mendaleSleepIfc.findAllSleepDetaiByMemberId(
                    SharedPreferencesUtil.getMemberId(context),
                    SharedPreferencesUtil.getLocalTime(context));
            mixAudios = mixAudioSyncIfc.findAllMixAudioSyncByMemberId(
                    SharedPreferencesUtil.getMemberId(context),
                    SharedPreferencesUtil.getLocalTime(context));
            snoreEntities = snoreIfc.findAllByMemberID(
                    SharedPreferencesUtil.getMemberId(context),
                    SharedPreferencesUtil.getLocalTime(context));
        } catch (Exception e) {
            // If any of the four queries throws, all four lists are replaced with empty ones, so
            // earlier successful results are dropped too and every array is sent as [].
            e.printStackTrace();
            medix_Pub_Sync_Sleeps = new ArrayList<Medix_Pub_Sync_Sleep>();
            sleepDetails = new ArrayList<Medix_Pub_Sync_SleepDetail>();
            mixAudios = new ArrayList<Medix_Pub_Sync_MixAudio>();
            snoreEntities = new ArrayList<SnoreEntity>();
        }
        JSONArray sleepArrays = new JSONArray();
        JSONArray detailArrays = new JSONArray();
        JSONArray mixAudiosArrays = new JSONArray();
        JSONArray snores = new JSONArray();
        // Each map is created once and refilled on every pass; each record writes the same keys,
        // so its values overwrite the previous record's before a new JSONObject is built from the
        // map.
        Map<String, Object> sleepMap = new HashMap<String, Object>();
        Map<String, Object> sleepDetailMap = new HashMap<String, Object>();
        Map<String, Object> mixAudioMap = new HashMap<String, Object>();
        Map<String, Object> snoreMap = new HashMap<String, Object>();
        for (Medix_Pub_Sync_Sleep medix_Pub_Sync_Sleep : medix_Pub_Sync_Sleeps) {
            sleepMap.put("sleep_id", medix_Pub_Sync_Sleep.getSleepID());
            sleepMap.put("in_bed_time", medix_Pub_Sync_Sleep.getInBedTime());
            sleepMap.put("sleep_time", medix_Pub_Sync_Sleep.getSleepTime());
            sleepMap.put("deep_sleep_time",
                    medix_Pub_Sync_Sleep.getDeepSleepTime());
            sleepMap.put("snroe_duration", medix_Pub_Sync_Sleep.getSnoreTime());
            sleepMap.put("turn_count", medix_Pub_Sync_Sleep.getTurnCount());
            sleepMap.put("sleep_score", medix_Pub_Sync_Sleep.getSleepScore());
            sleepMap.put("remark", medix_Pub_Sync_Sleep.getRemark());
            sleepMap.put("wakeup_state", medix_Pub_Sync_Sleep.getWakeupState());
            sleepMap.put("start_date", medix_Pub_Sync_Sleep.getStartDate());
            sleepMap.put("end_date", medix_Pub_Sync_Sleep.getEndDate());
            // Flags stored as ints become JSON booleans: 1 gives true, and any other value, such
            // as 0 or 2, gives false.
            sleepMap.put("is_deleted", medix_Pub_Sync_Sleep.getIsDeleted() == 1);
            sleepMap.put("qq_health", medix_Pub_Sync_Sleep.getQqHealth() == 1);
            sleepMap.put("device_name", medix_Pub_Sync_Sleep.getDeviceName());
            // A stored source type of 0 is sent as 1 and any other value passes through unchanged:
            // 0 becomes 1, while 3 stays 3.
            if (medix_Pub_Sync_Sleep.getSourceType() == 0) {
                sleepMap.put("source_type", 1);
            } else {
                sleepMap.put("source_type", medix_Pub_Sync_Sleep.getSourceType());
            }
            sleepMap.put("snore_count", medix_Pub_Sync_Sleep.getSnoreCount());
            sleepMap.put("breath_rate", medix_Pub_Sync_Sleep.getBreathRate());
            JSONObject sleepJson = new JSONObject(sleepMap);
            sleepArrays.put(sleepJson);
        }
        for (Medix_Pub_Sync_SleepDetail medix_Pub_Sync_SleepDetail : sleepDetails) {
            sleepDetailMap.put("sleep_id", medix_Pub_Sync_SleepDetail.getSleepID());
            sleepDetailMap.put("sleep_detail_id", medix_Pub_Sync_SleepDetail.getSleepDetailID());
            sleepDetailMap.put("sleep_quality", medix_Pub_Sync_SleepDetail.getSleepQuality());
            sleepDetailMap.put("sample_count", medix_Pub_Sync_SleepDetail.getSampleCount());
            sleepDetailMap.put("act_count", medix_Pub_Sync_SleepDetail.getActCount());
            sleepDetailMap.put("turn_count", medix_Pub_Sync_SleepDetail.getTurnCount());
            sleepDetailMap.put("record_date", medix_Pub_Sync_SleepDetail.getCreatedDate());
            sleepDetailMap.put("is_deleted", medix_Pub_Sync_SleepDetail.getIsDeleted() == 1);
            JSONObject sleepDetailJson = new JSONObject(sleepDetailMap);
            detailArrays.put(sleepDetailJson);
        }
        for (Medix_Pub_Sync_MixAudio mix_Pub_Sync_MixAudio : mixAudios) {
            mixAudioMap.put("mix_audio_id", mix_Pub_Sync_MixAudio.getMixAudioId());
            mixAudioMap.put("title", mix_Pub_Sync_MixAudio.getTitle());
            mixAudioMap.put("icon", mix_Pub_Sync_MixAudio.getIcon());
            mixAudioMap.put("record_date", mix_Pub_Sync_MixAudio.getRecordDate());
            mixAudioMap.put("is_deleted", mix_Pub_Sync_MixAudio.getIsDeleted() == 1);
            Log.v("allSleepInfo2String", mixAudioMap.toString());
            // The inner map and array are created fresh for each mix audio, so its audios list
            // holds only its own deploy entries.
            Map<String, Object> audioTemp = new HashMap<String, Object>();
            JSONArray audioArray = new JSONArray();
            for (Medix_Pub_Sync_MixAudioDeploy mixAudioDeploy : mix_Pub_Sync_MixAudio.getAudios()) {
                audioTemp.put("type", mixAudioDeploy.getType());
                audioTemp.put("audio_id", mixAudioDeploy.getAudioId());
                audioTemp.put("volume", mixAudioDeploy.getVolume());
                JSONObject audioJson = new JSONObject(audioTemp);
                audioArray.put(audioJson);
            }
            // The nested array is stored as a JSONArray value, so "audios" appears as a JSON
            // array; a mix with no deploys gives [].
            mixAudioMap.put("audios", audioArray);
            JSONObject audioJson = new JSONObject(mixAudioMap);
            mixAudiosArrays.put(audioJson);
        }
        for (SnoreEntity snoreEntity : snoreEntities) {
            snoreMap.put("sleep_id", snoreEntity.getSleepID());
            snoreMap.put("snore_id", snoreEntity.getSnoreID());
            snoreMap.put("decibels", snoreEntity.getDecibels());
            snoreMap.put("sample_count", snoreEntity.getSampleCount());
            snoreMap.put("snore_count", snoreEntity.getSnoreCount());
            snoreMap.put("record_date", snoreEntity.getRecordDate());
            snoreMap.put("is_deleted", snoreEntity.getIsDeleted() == 1);
            JSONObject audioJson = new JSONObject(snoreMap);
            snores.put(audioJson);
        }
        Map<String, Object> allSleepMap = new HashMap<String, Object>();
        // The timestamp comes from getTime, not from the getLocalTime value used to filter the
        // queries above.
        allSleepMap
                .put("timestamp", SharedPreferencesUtil.getTime(context));
        allSleepMap.put("sleep", sleepArrays);
        allSleepMap.put("sleep_detail", detailArrays);
        allSleepMap.put("mix_audio", mixAudiosArrays);
        allSleepMap.put("sleep_snore", snores);
        return new JSONObject(allSleepMap).toString();
    }
}

/*
 * Keeps one identifier string for the app in three stores: the app's private shared preferences,
 * the system settings table, and a file under the external storage directory, with a static
 * in-memory copy in front of them. getUUID returns the memory copy if it is set, otherwise the
 * first non-empty value from preferences, then settings, then the file; if all are empty it
 * generates a random UUID and writes it to every store through saveUUID. Every store access goes
 * through Jni.getGameActivity(), so that activity must exist before any call. Read failures are
 * logged and give an empty string instead of an exception.
 */
package org.cocos2dx.ext;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Description：UUID帮助类，分别保存到SDCard,系统设置,应用缓存中
 */
public class UUIDHelper {
    private static final String TAG = "UUIDHelper";
    /**
     * Empty until getUUID finds or creates a value or saveUUID stores one; after that, getUUID
     * returns it without touching any store.
     */
    private static String s_UUID = "";
    private static final String KEY_UUID = "dalmelio_uuid";

    public static final String PREF_KEY = "dalmelio_openudid";
    public static final String PREF_PACKKEY = "dalmelio_openpackudid";

    public static final String PREFS_NAME = "dalmelio_openudid_prefs";
    public static final String PREFS_PACKNAME = "dalmelio_openpackudid_prefs";

    public static final String DEFAULT_PACK = "default";
    public static final String EXT_PACK = "ext";


    public static String getUUID(){
        String uuid = s_UUID;
        // A value found in one store is cached in memory but is not copied back to the other
        // stores.
        if(TextUtils.isEmpty(uuid)) {
            uuid = getUUIDFromLocalCache();
            if (TextUtils.isEmpty(uuid)) {
                uuid = getUUIDFromSystemSet();
                if (TextUtils.isEmpty(uuid)) {
                    uuid = getUUIDFromSDCard(DEFAULT_PACK);
                }
            }
        }


        if (!TextUtils.isEmpty(uuid)) {
            Log.d(TAG, "get UUID ok");
            s_UUID = uuid;
        } else {
            // createCustomUUID ignores the context, and the empty pack adds no prefix, so this is
            // a bare 36-character random UUID string.
            uuid = createCustomUUID(Jni.getGameActivity(), "");
            // saveUUID also sets s_UUID, so later calls return this value from memory.
            saveUUID(uuid,DEFAULT_PACK);
            Log.d(TAG, "create UUID ok");
        }


        return uuid;
    }


    public static void saveUUID(String uuid,String pack){
        // A null or empty uuid leaves every store and the memory copy unchanged.
        if(!TextUtils.isEmpty(uuid)){
            saveUUIDToLocalCache(uuid);
            saveUUIDToSystemSet(uuid);
            saveUUIDToSDCard(uuid,pack);
            s_UUID = uuid;
        }
    }

    public static String getUUIDFromSystemSet() {
        String uuid = "";
        try {
            // Settings.System.getString returns null when the key is absent; callers check with
            // TextUtils.isEmpty, which treats null as missing.
            uuid = Settings.System.getString(Jni.getGameActivity().getContentResolver(), KEY_UUID);
        }catch (Exception e){
            Log.d(TAG,"getUUIDFromSystemSet error");
        }
        return uuid;
    }

    public static String getUUIDFromLocalCache() {
        String uuid = "";
        try {
            SharedPreferences udidPrefs =
                    Jni.getGameActivity().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
            // A value made only of whitespace counts as missing, but a non-blank value is returned
            // untrimmed.
            if(udidPrefs != null
                    && udidPrefs.getString(PREF_KEY, "") != null
                    && udidPrefs.getString(PREF_KEY, "").trim().length() > 0
                    ) {
                uuid = udidPrefs.getString(PREF_KEY, "");
            }
        }catch (Exception e){
            Log.d(TAG,"getUUIDFromLocalCache error");
        }
        return uuid;
    }

    public static String getUUIDFromSDCard(String pack) {
        String uuid = "";
        StringBuilder sb;
        String sdcard_filename;
        // Without read permission the file is not touched and "" is returned.
        if (ContextCompat.checkSelfPermission(Jni.getGameActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            sb = new StringBuilder();
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            sb.append(sdcardPath);
            // The pack is appended straight after the package name with no separator, so package
            // com.example.game with pack "default" gives
            // ".../system/identity/com.example.gamedefault".
            sb.append("/system/identity/");
            sb.append(Jni.getGameActivity().getPackageName());

            sb.append(pack);
            sdcard_filename = sb.toString();
            FileInputStream fis = null;
            try {
                File file = new File(sdcard_filename);
                if(file.exists()) {
                    fis = new FileInputStream(sdcard_filename);
                    // available() is taken as the file length; a result of zero leaves uuid empty.
                    // The bytes are decoded with the platform default charset.
                    int len = fis.available();
                    if (len > 0) {
                        byte[] tmp = new byte[len];
                        fis.read(tmp);
                        uuid = new String(tmp);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // fis is still null when the file does not exist, and the resulting
                    // NullPointerException is swallowed by this catch.
                    fis.close();
                } catch (Throwable ignored) {
                }
            }

        }else{
            Log.d(TAG,"use SDCard no Permission");
        }
        return uuid;
    }

    public static void saveUUIDToSystemSet(String uuid) {
        try {
            // Check that we have permission to write to system settings
            if (ContextCompat.checkSelfPermission(Jni.getGameActivity(), Manifest.permission.WRITE_SETTINGS)
                    == PackageManager.PERMISSION_GRANTED ) {
                Settings.System.putString(Jni.getGameActivity().getContentResolver(), KEY_UUID, uuid);
            }else{
                Log.d(TAG,"saveUUIDToSystemSet no permission");
            }
        }catch (Exception e){
            Log.d(TAG,"saveUUIDToSystemSet error");
        }
    }

    public static void saveUUIDToLocalCache(String uuid) {
        if (uuid != null && !TextUtils.isEmpty(uuid)) {
            try {
                SharedPreferences udidPrefs =
                        Jni.getGameActivity().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
                Editor edit = udidPrefs.edit();
                edit.putString(PREF_KEY, uuid);

                // commit() writes synchronously and returns false on failure, which is only logged,
                // as the other stores do.
                boolean result = edit.commit();

                if (!result) {
                    Log.d(TAG, "saveUUIDToLocalCache failed");
                } else {
                    Log.d(TAG, "saveUUIDToLocalCache ok");
                }
            }catch (Exception e){
                Log.d(TAG,"saveUUIDToLocalCache error");
            }
        }
    }

    /**
     * Returns false only for an empty uuid. It returns true even when permission is missing or the
     * write fails, so the result only says whether there was a value to write.
     */
    public static boolean saveUUIDToSDCard(String uuid, String pack) {
        boolean hasSDCard = true;
        StringBuilder sb;
        String sdcard_filename;
        if (!TextUtils.isEmpty(uuid)) {
            if (ContextCompat.checkSelfPermission(Jni.getGameActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                sb = new StringBuilder();
                sb.append(Jni.getGameActivity().getPackageName());
                sb.append(pack);
                sdcard_filename = sb.toString();
                String sdcardPath = Environment.getExternalStorageDirectory().getPath();
                // This directory plus the package-and-pack file name gives the same path that
                // getUUIDFromSDCard reads.
                File sdcardDir = new File(sdcardPath + "/system/identity");
                if (!sdcardDir.exists()) {
                    sdcardDir.mkdirs();
                }
                File sdcardFile = new File(sdcardDir.getPath(), sdcard_filename);
                FileOutputStream sdcard_fos = null;
                try {
                    // Replaces any existing file, so a new value overwrites the old one.
                    sdcard_fos = new FileOutputStream(sdcardFile);
                    sdcard_fos.write(uuid.getBytes());
                } catch (FileNotFoundException e) {
                    // Deletes the file after a failed write so that getUUIDFromSDCard does not
                    // find a partial value.
                    sdcardFile.delete();
                    e.printStackTrace();
                } catch (IOException e) {
                    sdcardFile.delete();
                    e.printStackTrace();
                } finally {
                    try {
                        sdcard_fos.close();
                    } catch (Throwable ignored) {
                    }
                }
            }else{
                Log.d(TAG,"use SDCard no Permission");
            }
        } else {
            hasSDCard = false;
        }
        return hasSDCard;
    }

    /**
     * The context is not used. The pack becomes a prefix of the random UUID, so pack "ext" gives
     * "ext" followed by the 36-character UUID.
     */
    public static String createCustomUUID(Context context, String pack) {
        String uuid = UUID.randomUUID().toString();
        return pack + uuid;
    }

    private static String getDeviceInfo() {
        // The three build fields are joined with no separator.
        return Build.MODEL + Build.BOARD + Build.ID;
    }

    private static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String deviceid = "";

        // Without READ_PHONE_STATE the result is "", and getDeviceId itself may return null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            deviceid = tm.getDeviceId();
        }
        return deviceid;

    }


}

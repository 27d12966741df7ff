/*
 * As an Application subclass, a single instance lives for the whole process, so its fields act as
 * app-wide shared state. This state covers session values such as member id, client key and email,
 * plus Handlers that screens register so other code can message them. onCreate points
 * SetData.DB_PATH at the app's database directory and configures the global ImageLoader once.
 * Session getters fall back to SharedPreferencesUtil when the in-memory value is unset, and clean
 * resets member id and client key so the next read reloads them. Each Handler field keeps whatever
 * was last registered until it is replaced, and the send methods skip any that are null.
 */
package com.garberia.cmdsbase.util.config;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.garberia.cmdsbase.util.data.SharedPreferencesUtil;
import com.garberia.cmdsbase.util.dbhelp.SetData;
import com.garberia.cmdsbase.util.entity.Family;
import com.garberia.cmdsbase.util.thread.WorkerPool;

import java.io.File;
import java.util.List;

public class Config extends Application {


    /**
     * Static, so any class can reach it without the Application instance; it is a raw List, so no
     * element type is enforced.
     */
    public static List audioList;//历史数据中趟次的音频集合
    public static int increase;//历史数据中趟次音频的播放状态
    public boolean isFamilyChange;
    public boolean isClickToPlay=false;
    /**
     * Computed once at class load from external storage and used as the image disk-cache
     * directory, separate from SetData.DB_PATH.
     */
    private static final String DB_PATH = Environment.getExternalStorageDirectory()
            .toString() + "/data/Cache/";

    private String password;
    private String loginIp;
    private String email;
    private Handler loginHandler;
    private Handler logoutHandler;
    private Family family;
    private String clientKey;
    private int memberId;
    private WorkerPool workerPool;
    private Handler login2SignInHandler;
    private Handler sidemenuavtorhandler;
    private Handler mixSettingHandler;
    private Handler mixDownLoadHandler;
    // 音乐扫面更新handler
    private Handler scanMusicHandler;
    private Handler mainMusHanler;
    private Handler ToStatisiceHandle;
    private Handler StartStatisicehandler;
    private Handler historyDataChangeHandler;
    private Handler refreshSongListHandler;
    private Handler OrderDetailHandler;
    private Handler MainActivityHandler=null;
    private Handler LockActivityHandler;
    private Handler PillowTestHandler;

    public Handler getPillowTestHandler() {
        return PillowTestHandler;
    }

    public void setPillowTestHandler(Handler pillowtestHandler) {
        this.PillowTestHandler = pillowtestHandler;
    }

    public void setWorkerPool(WorkerPool workerPool) {
        this.workerPool = workerPool;
    }

    public WorkerPool getWorkerPool() {
        return workerPool;
    }

    /**
     * Treats both 0, the int default before any set, and -1, what clean stores, as unset and
     * reloads from preferences. A stored value that is itself 0 or -1 is therefore fetched again
     * on every call.
     */
    public int getMemberId() {
        if (memberId == -1 || memberId == 0) {
            memberId = SharedPreferencesUtil.getMemberId(getApplicationContext());
        }
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    /**
     * Reads preferences only while the field is null; once cached, later preference changes are
     * not seen until setClientKey or clean runs.
     */
    public String getClientKey() {
        if (clientKey == null) {
            clientKey = SharedPreferencesUtil.getCilenKey(getApplicationContext());
        }
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    /**
     * Loads lazily like the client key, but clean does not reset email, so a cached value survives
     * a clean.
     */
    public String getEmail() {
        if (email == null) {
            email = SharedPreferencesUtil
                    .getUserName(getApplicationContext());
        }
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Unlike email, there is no preference fallback, so this is null until set in the current
     * process.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public Family getFamily() {
        return family;
    }

    public void setFamily(Family family) {
        this.family = family;
    }

    /**
     * Sets the public isFamilyChange flag to true and returns nothing; nothing in this class sets
     * it back to false.
     */
    public void isFamilyChange() {
        this.isFamilyChange = true;
    }

    public void setLogoutHandler(Handler logoutHandler) {
        this.logoutHandler = logoutHandler;
    }

    public Handler getLogoutHandler() {
        return this.logoutHandler;
    }

    public void setLoginHandler(Handler loginHandler) {
        this.loginHandler = loginHandler;
    }

    public Handler getLoginHandler() {
        return this.loginHandler;
    }

    /**
     * Sends code 2027 to the login Handler and to the login-to-sign-in Handler, each only if
     * registered. A fresh Message is built for each Handler because one Message cannot be queued
     * twice.
     */
    public void sendLoginHandler() {
        if (loginHandler != null) {
            Message msg = new Message();
            msg.what = 2027;
            loginHandler.sendMessage(msg);
        }
        if (login2SignInHandler != null) {
            Message msg = new Message();
            msg.what = 2027;
            login2SignInHandler.sendMessage(msg);
        }
    }

    public Handler getLogin2SignInHandler() {
        return login2SignInHandler;
    }

    public void setLogin2SignInHandler(Handler login2SignInHandler) {
        this.login2SignInHandler = login2SignInHandler;
    }

    /**
     * 更新头像信息
     */
    public void setSidemenuavtor(Handler sidemenuavtor) {
        this.sidemenuavtorhandler = sidemenuavtor;
    }

    public Handler getSidemenuavtor() {
        return this.sidemenuavtorhandler;
    }

    public void setMixSettingHandler(Handler mixSettingHandler) {
        this.mixSettingHandler = mixSettingHandler;
    }

    public Handler getMixSettingHandler() {
        return mixSettingHandler;
    }

    public void setMixDownLoadHandler(Handler mixDownLoadHandler) {
        this.mixDownLoadHandler = mixDownLoadHandler;
    }

    public Handler getMixDownLoadHandler() {
        return mixDownLoadHandler;
    }

    public void setScanMusicHandler(Handler scanMusicHandler) {
        this.scanMusicHandler = scanMusicHandler;
    }

    public Handler getScanMusicHandler() {
        return scanMusicHandler;
    }

    public void setMusicHandler(Handler hanler) {
        this.mainMusHanler = hanler;
    }

    public Handler getMusicHandler() {
        return mainMusHanler;
    }

    public void setToStatisiceHandler(Handler hanler) {
        this.ToStatisiceHandle = hanler;
    }

    public void setStartStatisicehandler(Handler StartStatisicehandler) {
        this.StartStatisicehandler = StartStatisicehandler;
    }

    /**
     * Sends 2013 to one statistics Handler and 2014 to the other, skipping whichever is null.
     * Neither has a getter, so this method is the only way to message them.
     */
    public void GoToStatisice() {
        if (ToStatisiceHandle != null) {
            Message msg = new Message();
            msg.what = 2013;
            ToStatisiceHandle.sendMessage(msg);
        }
        if (StartStatisicehandler != null) {
            Message msg = new Message();
            msg.what = 2014;
            StartStatisicehandler.sendMessage(msg);
        }
    }

    public void setDeleteAllhandler(Handler deleteAllHandler){
    }

    public Handler getHistoryDataChangeHandler() {
        return historyDataChangeHandler;
    }

    public void setHistoryDataChangeHandler(Handler historyDataChangeHandler) {
        this.historyDataChangeHandler = historyDataChangeHandler;
    }

    /**
     * Passes the caller's what code through unchanged. Nothing is sent while no Handler is
     * registered, so calls made before registration are lost.
     */
    public void sendHistoryDataChangeHandler(int what) {
        if (historyDataChangeHandler != null) {
            Message msg = new Message();
            msg.what = what;
            historyDataChangeHandler.sendMessage(msg);
        }
    }

    public Handler getRefreshSongListHandler() {
        return refreshSongListHandler;
    }

    public void setRefreshSongListHandler(Handler refreshSongListHandler) {
        this.refreshSongListHandler = refreshSongListHandler;
    }

    /**
     * Stores -1 and null so the next getMemberId and getClientKey calls reload from preferences.
     * Family and loginIp are simply cleared, while email, password and every Handler are kept.
     */
    public void clean() {
        family = null;
        loginIp = null;
        memberId = -1;
        clientKey = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Taking the parent of the named database's path and appending the separator leaves the
        // database directory with a trailing separator, so SetData can append file names directly.
        SetData.DB_PATH = getDatabasePath(SetData.DATATBASE_NAME_MX_FAMILY).getParent() + File.separator;
        // The shared ImageLoader must be initialised before any use, and onCreate runs before any
        // activity of the app.
        initImageLoader(getApplicationContext());

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

    }

    /**
     *  Configure the uniform cache for image management
     */
    private static void initImageLoader(Context context) {
        // Thread priority 3 is below Java's normal 5. Images are cached on disk without a size
        // limit under DB_PATH, with MD5-hashed file names. Only one size per image is kept in
        // memory, and LIFO order loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(3)
                .discCache(new UnlimitedDiskCache(new File(DB_PATH)))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    public Handler getOrderDetailHandler() {
        return OrderDetailHandler;
    }

    public void setOrderDetailHandler(Handler orderDetailHandler) {
        this.OrderDetailHandler = orderDetailHandler;
    }
    public Handler getMainActivityHandler() {
        return MainActivityHandler;
    }

    public void setMainActivityHandler(Handler mainActivityHandler) {
        this.MainActivityHandler = mainActivityHandler;
    }
    public Handler getLockActivityHandler() {
        return LockActivityHandler;
    }

    public void setLockActivityHandler(Handler lockActivityHandler) {
        this.LockActivityHandler = lockActivityHandler;
    }
}

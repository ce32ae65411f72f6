/*
 * Application subclass that sets up libraries when the process starts and holds state shared
 * across the whole process. onCreate initializes the map SDK, configures ImageLoader caches,
 * installs the crash handler and then restores server addresses from the "config" preferences into
 * the static Server fields. Most other members get or set lists and maps of contacts, recent
 * contacts, pending messages, views and file-upload sockets and futures; these are passed around
 * by reference, so every caller shares the same instances. getRoot builds the department tree from
 * the database on first use and caches it until setRoot or clearData replaces or drops it.
 * clearData also resets the static UserInfo fields.
 */
package com.zendetro.app;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.zendetro.db.dao.StructureDao;
import com.zendetro.domain.Recent;
import com.zendetro.domain.SMSBean;
import com.zendetro.domain.TimerManager;
import com.zendetro.domain.TreeNode;
import com.zendetro.packet.MustSentMessage;
import com.zendetro.packet.exception.CrashHandler;
import com.zendetro.packet.utils.FileUtils;
import com.zendetro.utils.Logger;
import com.zendetro.utils.Server;
import com.zendetro.utils.UserInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;

/**
 * @Title: MyApplication.java
 * @Description: 全局
 */
public class MyApplication extends Application {
    public static DisplayImageOptions mNormalImageOptions;
    private ArrayList<TreeNode> publicClient;// 单位人员
    private List<TreeNode> privateClient;// 个人人员
    private ArrayList<Recent> recent;// 最近最常联系
    private ArrayList<Recent> recentClient;// 最近最常联系
    private ArrayList<TreeNode> root;
    private NotificationManager nm;
    private TreeNode privateUpdateClient;// 修改的客户端返回来的bo
    private TreeNode privateAddClient;// 增加的客户端返回来的bo
    private TreeNode privateDeleteClient;// 删除的客户端返回来的bo
    private SMSBean smsBeanAddReceive;// 只接收到的短信
    private SMSBean smsBeanChangeState;// 只要返回来的短信
    /**
     * Public, yet also exposed through a getter and setter, so it can be read or written either
     * way.
     */
    public int accountMsg;
    private ArrayList<MustSentMessage> msgList;
    /**
     * Taken from TimerManager's singleton when the Application object is constructed.
     */
    private TimerManager manager = TimerManager.getInstance();
    /**
     * TreeMaps keep their string keys sorted, so iterating these maps visits entries in key order.
     */
    private TreeMap<String, View> viewMap = new TreeMap<String, View>();
    private TreeMap<String, MustSentMessage> map = new TreeMap<String, MustSentMessage>();
    private Map<String, Socket> fileUpLoadMap = new HashMap<String, Socket>();// 文件上传发送未完成的文件
    private Map<String, Future<?>> fileUpLoadMapFuture = new HashMap<String, Future<?>>();// 文件上传发送未完成的文件

    private final String TAG = "MyApplication";

    public ArrayList<Recent> getRecentClient() {
        return recentClient;
    }

    public void setRecentClient(ArrayList<Recent> recentClient) {
        this.recentClient = recentClient;
    }

    public SMSBean getSmsBeanAddReceive() {
        return smsBeanAddReceive;
    }

    public void setSmsBeanAddReceive(SMSBean smsBeanAddReceive) {
        this.smsBeanAddReceive = smsBeanAddReceive;
    }

    public SMSBean getSmsBeanChangeState() {
        return smsBeanChangeState;
    }

    public void setSmsBeanChangeState(SMSBean smsBeanChangeState) {
        this.smsBeanChangeState = smsBeanChangeState;
    }

    public int getAccountMsg() {
        return accountMsg;
    }

    public void setAccountMsg(int accountMsg) {
        this.accountMsg = accountMsg;
    }

    public Map<String, Future<?>> getFileUpLoadMapFuture() {
        return fileUpLoadMapFuture;
    }

    public void setFileUpLoadMapFuture(Map<String, Future<?>> fileUpLoadMapFuture) {
        this.fileUpLoadMapFuture = fileUpLoadMapFuture;
    }

    public Map<String, Socket> getFileUpLoadMap() {
        return fileUpLoadMap;
    }

    public void setFileUpLoadMap(Map<String, Socket> fileUpLoadMap) {
        this.fileUpLoadMap = fileUpLoadMap;
    }

    public TreeMap<String, MustSentMessage> getMap() {
        return map;
    }

    public void setMap(TreeMap<String, MustSentMessage> map) {
        this.map = map;
    }

    public TreeMap<String, View> getViewMap() {
        return viewMap;
    }

    public void setViewMap(TreeMap<String, View> viewMap) {
        this.viewMap = viewMap;
    }

    public ArrayList<MustSentMessage> getMsgList() {
        return msgList;
    }

    public void setMsgList(ArrayList<MustSentMessage> msgList) {
        this.msgList = msgList;
    }

    public TimerManager getTimerManager() {
        return manager;
    }

    public TreeNode getPrivateDeleteClient() {
        return privateDeleteClient;
    }

    public void setPrivateDeleteClient(TreeNode privateDeleteClient) {
        // Passing null clears the stored client. The same pattern applies to the add and update
        // setters below.
        this.privateDeleteClient = null;
        this.privateDeleteClient = privateDeleteClient;
    }

    public TreeNode getPrivateAddClient() {
        return privateAddClient;
    }

    public void setPrivateAddClient(TreeNode privateAddClient) {
        this.privateAddClient = null;
        this.privateAddClient = privateAddClient;
    }

    public TreeNode getPrivateUpdateClient() {
        return privateUpdateClient;
    }

    public void setPrivateUpdateClient(TreeNode privateUpdateClient) {
        this.privateUpdateClient = null;
        this.privateUpdateClient = privateUpdateClient;
    }

    public NotificationManager getNotificationManager() {
        return nm;
    }

    public void setNotificationManager(NotificationManager nm) {
        this.nm = nm;

    }

    public ArrayList<Recent> getRecent() {
        return recent;
    }

    public void setRecent(ArrayList<Recent> recent) {
        this.recent = recent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 在使用 SDK 各组件之前初始化 context信息，传入 ApplicationContext
        SDKInitializer.initialize(this);

        // ImageLoader must be initialized before any adapter calls
        // ImageLoader.getInstance().displayImage, so this runs at process start.
        initImageLoader(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
        // Runs after the other setup, so the static Server fields are set before any component
        // started in this process reads them.
        restoreServer();
    }

    /**
     * 进程重新启动时（服务重投、闹钟、通知）从 "config" 恢复服务器地址，与启动页的设置一致
     */
    private void restoreServer() {
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        String ip = sp.getString("server_ip", "");
        String port = sp.getString("server_port", "");
        String httpIp = sp.getString("http_ip", "");
        String httpPort = sp.getString("http_port", "");
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port) && !TextUtils.isEmpty(httpIp)
                && !TextUtils.isEmpty(httpPort)) {
            Server.IP = ip;
            // A stored port that is not a whole number makes parseInt throw inside onCreate.
            Server.PORT = Integer.parseInt(port);
            Server.HTTP = "http://" + httpIp + ":" + httpPort;
        }
    }

    /**
     * The tree is built only when root is null. Later calls return the same cached list, even if
     * the database changes, until setRoot or clearData replaces it.
     */
    public ArrayList<TreeNode> getRoot() {
        if (root == null) {
            // Departments from the department table, with the employees hung under them.
            StructureDao structureDao = new StructureDao(getApplicationContext());
            // findRoot's result is copied into a fresh ArrayList before StructureDao.addchild
            // fills in the children.
            root = new ArrayList<TreeNode>(structureDao.findRoot());
            structureDao.addchild(root);
        }
        return root;
    }

    /**
     * Recursively moves nodes from all under their parents in list, removing each one from all
     * once placed, and stops early when all is empty. For example: department A has id "1", and
     * all holds x (parent "1"), department B (parent "1") and y (parent B's id). The first pass
     * moves x and B under A and leaves [y]. Because A is type 0 with children, the method recurses
     * into [x, B], which moves y under B.
     */
    private void addChild(List<TreeNode> list, List<TreeNode> all) {
        if (all.size() == 0) {
            return;
        }
        for (Iterator<TreeNode> iteratorTemp = list.iterator(); iteratorTemp.hasNext(); ) {
            TreeNode node = iteratorTemp.next();// 要添加子结点的结点
            for (Iterator<TreeNode> iteratorAll = all.iterator(); iteratorAll.hasNext(); ) {
                TreeNode child = iteratorAll.next();// 要添加的子结点
                if (node.getId().equals(child.getParentId())) {
                    node.addChild(child);
                    iteratorAll.remove();
                }

            }
        }
        for (Iterator<TreeNode> iteratorNew = list.iterator(); iteratorNew.hasNext(); ) {
            TreeNode node = iteratorNew.next();// 要添加子结点的结点
            if (node.getType() == 0 && node.getChildren().size() > 0) {
                // 继续递归子结点
                addChild(node.getChildren(), all);
            }

        }
    }

    public void setRoot(ArrayList<TreeNode> root) {
        this.root = root;
    }

    public ArrayList<TreeNode> getPublicClient() {
        return publicClient;
    }

    public void setPublicClient(ArrayList<TreeNode> publicClient) {
        this.publicClient = publicClient;
    }

    public List<TreeNode> getPrivateClient() {
        return privateClient;
    }

    public void setPrivateClient(List<TreeNode> privateClient) {
        this.privateClient = privateClient;
    }

    /**
     * 清除客户端所有数据
     */
    public void clearData() {
        // clear() empties the list object itself, so any adapter or caller holding the same
        // reference sees it emptied. Setting root to null makes the next getRoot rebuild the tree
        // from the database.
        if (publicClient != null) {
            publicClient.clear();
            publicClient = null;
        }
        if (root != null) {
            root.clear();
            root = null;

        }
        if (privateClient != null) {
            privateClient.clear();
            privateClient = null;
        }
        // 通讯录个人信息置空
        UserInfo.company = null;
        UserInfo.userId = null;
        UserInfo.username = null;
        UserInfo.age = 0;
        UserInfo.password = null;
        UserInfo.birthday = null;
        UserInfo.phone = null;
        UserInfo.status = null;
        UserInfo.bloodtype = 0;
        UserInfo.email = null;
        UserInfo.qq = null;
        UserInfo.mobile = null;
    }

    /**
     * 初始化ImageLoader
     *
     * @param context
     */
    private void initImageLoader(Context context) {
        // One tenth of the maximum heap: a 256 MB heap gives about 25.6 MB of bitmap cache.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);// 缓存大小
        Logger.e(TAG, "ImageLoader缓存大小" + memoryCacheSize);
        MemoryCacheAware<String, Bitmap> memoryCache;
        // API level 9 and above uses LruMemoryCache; older versions use LRULimitedMemoryCache,
        // both with the same size.
        if (Build.VERSION.SDK_INT >= 9) {
            memoryCache = new LruMemoryCache(memoryCacheSize);
        } else {
            memoryCache = new LRULimitedMemoryCache(memoryCacheSize);
        }
        // RGB_565 stores 2 bytes per pixel instead of 4. resetViewBeforeLoading clears the target
        // view before each load, so a rebuilt row does not briefly show an old image. These
        // options are also kept in the static field.
        mNormalImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisc(true).resetViewBeforeLoading(true).build();
        // LIFO ordering loads the most recently requested images first, such as rows just scrolled
        // into view. The disc cache at FileUtils.CACHE_PATH has no size limit. Three worker
        // threads are used, and only one decoded size per image URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(mNormalImageOptions).denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(new File(FileUtils.CACHE_PATH))).memoryCache(memoryCache)
                .memoryCacheSize(1024 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).threadPriority(3)
                .threadPoolSize(3).build();
        ImageLoader.getInstance().init(config);
    }

}

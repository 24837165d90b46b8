/*
 * Frees cache space on request and shows the app's current cache size in a TextView. clearData
 * runs on a worker thread: it asks PackageManager, through a reflected hidden method, to free
 * storage, then deletes the WebView databases, clears the image loader's disc and memory caches,
 * and posts CLEAR_DATA_HANDLE. The handler closes the progress dialog and calls getpkginfo. Its
 * reflected size query answers on PkgSizeObserver, which posts SET_DATANUM_HANDLE with the
 * PackageStats so the handler can write the size into the label. All view updates happen on the
 * handler's thread.
 */
package com.tellalor.qingcangtu.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Method;

public class JPClearCache {
    private static final String ATTR_PACKAGE_STATS = "PackageStats";
    private static final int CLEAR_DATA_HANDLE = 12;
    private static final int SET_DATANUM_HANDLE = 13;
    private Activity activity;
    private ProgressDialog clearBar;
    private TextView clearData;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Bound to the Looper of the thread that builds this object, so construct it on the main
     * thread, since handleMessage updates the dialog and the label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CLEAR_DATA_HANDLE) {
                clearBar.cancel();
                getpkginfo("com.tellalor.qingcangtu.ui");
                JPUtils.showShort("缓存清除完毕！",
                        activity);
            } else if (msg.what == SET_DATANUM_HANDLE) {
                Bundle bundle = msg.getData();
                long size = 0;
                PackageStats stats = bundle.getParcelable(ATTR_PACKAGE_STATS);
                // size stays 0 when no stats arrived, so the label then shows no figure.
                // stats.cacheSize below is read only when size > 0, which means stats is non-null.
                if (stats != null) {
                    size = stats.cacheSize;
                }
                if (size > 0) {
                    clearData.setText("清除缓存("
                            + formatFileSize(stats.cacheSize) + ")");
                } else {
                    clearData.setText("清除缓存");
                }
                return;
            }
            // Any other message code resets the label to its plain text.
            clearData.setText("清除缓存");
        }
    };

    /**
     * 构造方法
     */
    public JPClearCache(Activity activity, TextView dataTextView) {
        super();
        this.activity = activity;
        this.clearData = dataTextView;
        clearBar = new ProgressDialog(activity); //缓存清理进度框
        clearBar.setMessage("清理中..."); //初始化Progress显示框
        clearBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置样式
    }

    private void cleared() {
        // Even when posted from a new thread, the message is delivered on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage(CLEAR_DATA_HANDLE);
                mHandler.sendMessage(msg);
            }
        }.start();

    }

    public static String formatFileSize(long size) {
        String result = null;
        // Each branch keeps two decimals by cutting the float text two characters after its dot,
        // with "000" appended so short values have enough digits. Example: 1536 bytes → 1.5f →
        // "1.5000" → "1.50KB", while 500 bytes → "500B".
        if (size >= 1024 * 1024 * 1024) {
            int dot = String.valueOf(size / (1024 * 1024 * 1024f)).indexOf(".");
            result = (size / (1024 * 1024 * 1024f) + "000").substring(0, dot + 3) + "GB";
        } else if (size >= 1024 * 1024) {
            int dot = String.valueOf(size / (1024 * 1024f)).indexOf(".");
            result = (size / (1024 * 1024f) + "000").substring(0, dot + 3) + "MB";
        } else if (size >= 1024) {
            int dot = String.valueOf(size / 1024f).indexOf(".");
            result = (size / 1024f + "000").substring(0, dot + 3) + "KB";
        } else if (size < 1024) {
            result = size + "B";
        }


        return result;
    }

    /**
     * Total capacity of the data partition, block count times block size, both held as long before
     * they are multiplied.
     */
    private long getEnvironmentSize() {
        File file = Environment.getDataDirectory();
        long size = 0;
        if (file == null) {
            size = 0;
        } else {
            StatFs sf = new StatFs(file.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            size = (blockCount * blockSize);
        }
        return size;
    }

    public void clearData() {
        clearBar.show();
        new Thread() {
            @Override
            public void run() {
                PackageManager manager = activity.getPackageManager();
                try {
                    // 通过隐藏接口请求释放几乎全部存储空间，使系统清空各应用的缓存
                    Method method = manager.getClass().getMethod("freeStorageAndNotify",
                            long.class, IPackageDataObserver.class);
                    long size = (getEnvironmentSize() - 1);
                    method.invoke(
                            manager,
                            size,
                            new IPackageDataObserver.Stub() {
                                @Override
                                public void onRemoveCompleted(String packageName, boolean succeeded)
                                        throws RemoteException {
                                }
                            });
                } catch (Exception e) {
                }
                // Cleanup continues as soon as the reflected call returns or throws, without
                // waiting for the observer callback; its exceptions are swallowed.
                activity.deleteDatabase("webview.db");
                activity.deleteDatabase("webviewCache.db");
                imageLoader.clearDiscCache();
                imageLoader.clearMemoryCache();
                // Completion is signalled only after the local deletions, so the size queried next
                // is taken after them.
                cleared();
            }
        }.start();
    }

    /**
     * Any reflection failure is swallowed, which leaves the label unchanged.
     */
    public void getpkginfo(String name) {
        PackageManager pManager = activity.getPackageManager();
        try {
            // 通过隐藏接口异步查询应用占用空间，结果在PkgSizeObserver中回调
            Method method = pManager.getClass().getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            method.invoke(pManager, name, new PkgSizeObserver());

        } catch (Exception e) {

        }
    }

    /**
     * onGetStatsCompleted runs off the main thread, so the stats are handed to mHandler in a
     * Bundle rather than applied to the view here; the succeeded flag is not checked.
     */
    class PkgSizeObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(final PackageStats pStats,
                                        boolean succeeded) {
            Message msg = mHandler.obtainMessage(SET_DATANUM_HANDLE);
            Bundle bundle = new Bundle();
            bundle.putParcelable(ATTR_PACKAGE_STATS, pStats);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }
}

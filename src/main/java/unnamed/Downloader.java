package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.iflytek.common.download.entities.DownloadInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用下载：通过系统DownloadManager下载安装包，下载开始/完成/失败及应用安装通过Listener回调。
 * 状态：1 下载中，2 暂停，3 已完成，4 失败；错误码907表示该地址已下载完成。
 */
public class Downloader
{
    public interface Listener
    {
        void onStatusChanged(Intent intent);

        void onError(int errorCode, Intent intent);

        void onInstallChanged(Intent intent);
    }

    private static final String TAG = "Downloader";
    private static Downloader instance;

    private Context context;
    private DownloadManager downloadManager;
    /** 下载地址 -> DownloadManager下载id */
    private SharedPreferences downloadIds;
    private Map<String, Listener> listeners = new HashMap<String, Listener>();

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
            {
                onDownloadComplete(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            }
            else
            {
                for (Listener listener : listeners.values())
                {
                    listener.onInstallChanged(intent);
                }
            }
        }
    };

    private Downloader(Context context)
    {
        this.context = context.getApplicationContext();
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadIds = this.context.getSharedPreferences("app_downloads", Context.MODE_PRIVATE);

        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 26)
        {
            this.context.registerReceiver(receiver, packageFilter, Context.RECEIVER_EXPORTED);
            this.context.registerReceiver(receiver, completeFilter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            this.context.registerReceiver(receiver, packageFilter);
            this.context.registerReceiver(receiver, completeFilter);
        }
    }

    public static synchronized Downloader getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new Downloader(context);
        }
        return instance;
    }

    public void registerListener(String key, Listener listener)
    {
        listeners.put(key, listener);
    }

    /**
     * 开始下载；该地址已下载完成时回调错误907
     */
    public void download(int type, int priority, String title, String url)
    {
        DownloadInfo info = getDownloadInfo(url);
        if (info != null && info.getStatus() == 3 && new File(info.getFilePath()).exists())
        {
            notifyError(907, url);
            return;
        }
        if (info != null)
        {
            downloadManager.remove(downloadIds.getLong(url, -1));
        }
        enqueue(title, url);
    }

    /**
     * 重新下载暂停或失败的任务
     */
    public void retryDownload(String url)
    {
        DownloadInfo info = getDownloadInfo(url);
        if (info != null)
        {
            downloadManager.remove(downloadIds.getLong(url, -1));
        }
        enqueue(Uri.parse(url).getLastPathSegment(), url);
    }

    /**
     * 已下载完成的安装包：打开安装界面
     */
    public void handleDownloaded(String url)
    {
        Uri file = downloadManager.getUriForDownloadedFile(downloadIds.getLong(url, -1));
        if (file == null)
        {
            Logger.warn(TAG, "handleDownloaded: no file for " + url);
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(file, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            context.startActivity(install);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "install " + url + ": " + e);
        }
    }

    /**
     * 查询下载状态，未下载过时返回null
     */
    public DownloadInfo getDownloadInfo(String url)
    {
        long id = downloadIds.getLong(url, -1);
        if (id < 0)
        {
            return null;
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try
        {
            if (cursor == null || !cursor.moveToFirst())
            {
                return null;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String path = localUri != null ? Uri.parse(localUri).getPath() : "";
            return new DownloadInfo(url, toStatus(status), path);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * 检查存储：801801 SD卡未就绪，801802 空间不足，0 可以下载
     */
    public int checkStorage(int sizeMb)
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return 801801;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null)
        {
            return 801801;
        }
        if (dir.getUsableSpace() < (long) sizeMb * 1024 * 1024)
        {
            return 801802;
        }
        return 0;
    }

    private void enqueue(String title, String url)
    {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                Uri.parse(url).getLastPathSegment());
        long id = downloadManager.enqueue(request);
        downloadIds.edit().putLong(url, id).commit();
        Logger.debug(TAG, "enqueue " + url + " id " + id);

        Intent started = new Intent(context.getPackageName() + "com.iflytek.yd.download.started");
        started.putExtra("url", url);
        for (Listener listener : listeners.values())
        {
            listener.onStatusChanged(started);
        }
    }

    private void onDownloadComplete(long id)
    {
        for (Map.Entry<String, ?> entry : downloadIds.getAll().entrySet())
        {
            if (!(entry.getValue() instanceof Long) || (Long) entry.getValue() != id)
            {
                continue;
            }
            String url = entry.getKey();
            DownloadInfo info = getDownloadInfo(url);
            if (info != null && info.getStatus() == 3)
            {
                Intent finished = new Intent(context.getPackageName() + "com.iflytek.yd.download.finished");
                finished.putExtra("url", url);
                for (Listener listener : listeners.values())
                {
                    listener.onStatusChanged(finished);
                }
            }
            else
            {
                notifyError(info != null ? info.getStatus() : 4, url);
            }
            return;
        }
    }

    private void notifyError(int errorCode, String url)
    {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        for (Listener listener : listeners.values())
        {
            listener.onError(errorCode, intent);
        }
    }

    private static int toStatus(int managerStatus)
    {
        switch (managerStatus)
        {
            case DownloadManager.STATUS_PAUSED:
                return 2;
            case DownloadManager.STATUS_SUCCESSFUL:
                return 3;
            case DownloadManager.STATUS_FAILED:
                return 4;
            default:
                return 1;
        }
    }
}

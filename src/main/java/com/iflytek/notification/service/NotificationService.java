/*
 * Service that keeps a cache of NotificationItems posted through the RemoteNotificationService
 * binder and runs in the foreground with a notification built from the item at index 0. postItem
 * replaces any item with the same id, adds id 1002 at the back and other ids at the front, and
 * shows the rebuilt notification. removeItem, reached through the binder or through a start
 * intent, drops matching items, leaves the foreground, and shows the notification again only if
 * items remain. Both methods are synchronized, so binder calls and start commands do not
 * interleave cache changes.
 */
package com.iflytek.notification.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.iflytek.guardstationlib.notification.aidl.NotificationItem;
import com.iflytek.mobiflow.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.Logger;
import unnamed.NotificationFactory2;
import unnamed.RemoteNotificationService;

/**
 *  通知服务 
 */
public class NotificationService extends Service
{
	/**
	 * The item at index 0 is rendered, so other ids take priority over 1002.
	 */
	private List<NotificationItem> dataCache = new ArrayList<NotificationItem>();
	/**
	 * A value of 0 means unset; it is set once from the first cached item and never cleared, so
	 * later notifications use the same id.
	 */
	private int currentId;
	private Notification foregroundNotification;
	private final RemoteNotificationService.Stub binder = new RemoteNotificationService.Stub()
	{

		@Override
		public void postNotification(NotificationItem item) throws RemoteException
		{
			Logger.d(NotificationService.class.getSimpleName(), "wallet,post,id:" + item.getId() + "title:" + item.getTitle()
					+ "content:" + item.getContent() + "state:" + item.getState() + "process:" + item.getProcess());

			postItem(item);
		};

		@Override
		public void cancelNotification(int id)
		{
			removeItem(id);
		};
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.d(NotificationService.class.getSimpleName(), "wallet,NotificationService,onCreate");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			// A start intent with a non-zero "notification_type" extra removes cached items with
			// that id; a missing extra reads as 0 and does nothing.
			int type = intent.getIntExtra("notification_type", 0);
			if (type != 0)
			{
				removeItem(type);
			}
		}

		// START_STICKY is passed as the flags argument; the returned restart mode is whatever the
		// base implementation gives.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private synchronized void removeItem(int id)
	{
		if (dataCache.size() == 0)
		{
			return;
		}

		Iterator<NotificationItem> iterator = dataCache.iterator();

		while (iterator.hasNext())
		{
			NotificationItem tmp = iterator.next();
			if (id == tmp.getId())
			{
				iterator.remove();
			}
		}

		// The foreground notification is removed first, so an empty cache leaves nothing shown.
		hideForeground();
		if (dataCache.size() > 0)
		{
			Logger.d(NotificationService.class.getSimpleName(), "mDataCacha,size:" + dataCache.size());
			Logger.d(NotificationService.class.getSimpleName(), "mCurrentID,before merge:" + currentId);
			refreshNotification();
			Logger.d(NotificationService.class.getSimpleName(), "mCurrentID,after merge:" + currentId);
			showForeground();
		}
	}

	private synchronized void postItem(NotificationItem item)
	{
		if (item == null)
		{
			return;
		}

		Iterator<NotificationItem> iterator = dataCache.iterator();
		while (iterator.hasNext())
		{
			NotificationItem exsitItem = iterator.next();
			if (exsitItem.getId() == item.getId())
			{
				iterator.remove();
			}
		}

		// Example: cache [1002] plus a post of 1001 gives [1001, 1002]; posting 1002 again
		// replaces it at the back.
		if (item.getId() == 1002)
		{
			dataCache.add(item);
		}
		else
		{
			dataCache.add(0, item);
		}
		Logger.d(NotificationService.class.getSimpleName(), "mDataCacha,size:" + dataCache.size());
		Logger.d(NotificationService.class.getSimpleName(), "mCurrentID,before merge:" + currentId);

		refreshNotification();
		Logger.d(NotificationService.class.getSimpleName(), "mCurrentID,after merge:" + currentId);
		showForeground();
	}

	private void refreshNotification()
	{
		// Only the first iteration can assign, and only while currentId is 0, so this takes the
		// first cached id.
		for (NotificationItem i : dataCache)
		{
			if (currentId == 0)
			{
				currentId = i.getId();
			}

		}

		// dataCache.get(0) needs a non-empty cache, which both callers check or ensure.
		this.foregroundNotification = NotificationFactory2.createNotification(getApplicationContext(),
				R.drawable.ic_flow_logo, dataCache.get(0));
	}

	/**
	 * 显示通知栏
	 */
	private void showForeground()
	{
		// refreshNotification must run first, because foregroundNotification is null until the
		// first post.
		foregroundNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		this.startForeground(currentId, foregroundNotification);
	}

	/**
	 * 隐藏通知栏
	 */
	private void hideForeground()
	{
		this.stopForeground(true);
	}

}

/*
 * Bound service that caches NotificationItems received through the RemoteNotificationService
 * binder and shows the item at index 0 as its foreground notification. postItem replaces any
 * cached item with the same id, adds it at the back if its id is 1002 and at the front otherwise,
 * then rebuilds the notification and shows it. removeItem drops matching ids, leaves the
 * foreground, and shows a rebuilt notification only if items remain. Both methods are
 * synchronized, so cache changes from binder threads do not interleave.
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
 * 单通知流量服务
 * 
 */
public class FlowSingleNotificationService extends Service
{
	/**
	 * Index 0 is the item shown, so putting id 1002 at the back gives every other id priority.
	 */
	private List<NotificationItem> dataCache = new ArrayList<NotificationItem>();
	/**
	 * A value of 0 means unset; once set it is never reset, even after its item is removed, so
	 * every later startForeground call reuses the same id.
	 */
	private int currentId;
	private Notification foregroundNotification;
	private RemoteNotificationService.Stub binder = new RemoteNotificationService.Stub()
	{
		@Override
		public void postNotification(NotificationItem item) throws RemoteException
		{
			Logger.d(FlowSingleNotificationService.class.getSimpleName(), "flow,post,id:" + item
					.getId() + "title:" + item.getTitle() + "content:" + item.getContent() + "state:" + item.getState() + "process:"
					+ item.getProcess());
			postItem(item);
		};

		@Override
		public void cancelNotification(int pID) throws RemoteException
		{
			removeItem(pID);
		};
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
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

		// stopForeground(true) also removes the notification, so an emptied cache leaves the
		// service with nothing shown.
		hideForeground();
		if (dataCache.size() > 0)
		{
			Logger.d(FlowSingleNotificationService.class.getSimpleName(), "mDataCacha,size:" + dataCache.size());
			Logger.d(FlowSingleNotificationService.class.getSimpleName(),
					"mCurrentID,before merge:" + currentId);
			refreshNotification();
			Logger.d(FlowSingleNotificationService.class.getSimpleName(),
					"mCurrentID,after merge:" + currentId);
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

		// Example: cache [1002] plus a post of 1001 gives [1001, 1002]; posting 1002 again keeps
		// that order with the new data.
		if (item.getId() == 1002)
		{
			dataCache.add(item);
		}
		else
		{
			dataCache.add(0, item);
		}
		Logger.d(FlowSingleNotificationService.class.getSimpleName(), "mDataCacha,size:" + dataCache.size());
		Logger.d(FlowSingleNotificationService.class.getSimpleName(), "mCurrentID,before merge:" + currentId);
		refreshNotification();
		Logger.d(FlowSingleNotificationService.class.getSimpleName(), "mCurrentID,after merge:" + currentId);
		showForeground();
	}

	private void refreshNotification()
	{
		// Only the first pass can assign while currentId is 0, so this takes the first cached id.
		for (NotificationItem i : dataCache)
		{
			if (currentId == 0)
			{
				currentId = i.getId();
			}
		}

		// This needs a non-empty cache, which both callers ensure before calling.
		foregroundNotification = NotificationFactory2.createNotification(getApplicationContext(),
				R.drawable.ic_flow_logo, dataCache.get(0));
	}

	/**
	 * 显示通知栏
	 */
	private void showForeground()
	{
		// The notification must be built by refreshNotification first; it is still null before the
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

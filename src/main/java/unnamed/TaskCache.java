/*
 * Keeps process-wide collections of download tasks in hash maps keyed by download URL, one for
 * running and one for finished downloads. Callers register a task as active when it starts and
 * move it to completed when it ends. The move methods carry the same object across under the same
 * key.
 */
package unnamed;

import java.util.HashMap;

public class TaskCache<T> {
	
	private static volatile TaskCache instance;
	
	// 等待下载的任务列表
	private HashMap<String, T> pendingTasks = new HashMap<String, T>();
	
	// 正在下载任务列表
	private HashMap<String, T> activeTasks = new HashMap<String, T>();
	
	// 已经下载完成任务列表
	private HashMap<String, T> completedTasks = new HashMap<String, T>();
	
	private TaskCache() {
		
	}
	
	public static TaskCache getInstance() {
		if (instance == null) {
			synchronized (TaskCache.class) {
				if (instance == null) {
					instance = new TaskCache();
				}
			}
		}
		return instance;
	}
	
	// ========== 操作正在下载任务的方法 ============
	public HashMap<String, T> getActiveTasks() {
		// Returns the map object itself, so changes made through it alter the cache.
		return activeTasks;
	}
	
	public T getActiveTask(String downLoadURL) {
		return activeTasks.get(downLoadURL);
	}
	
	public void putActiveTask(String downLoadURL, T model) {
		activeTasks.put(downLoadURL, model);
	}
	
	/**
	 * Returns the removed entry, or null when the URL was not present.
	 */
	public T removeActiveTask(String downLoadURL) {
		return activeTasks.remove(downLoadURL);
	}
	
	/**
	 * 检查正在下载任务列表是否为空
	 */
	public boolean isActiveEmpty() {
		return activeTasks.isEmpty();
	}
	
	public boolean containsActive(String downLoadURL){
		if(activeTasks.containsKey(downLoadURL)){
			return true;
		}else{
			return false;
		}
	}
	
	// =========== 操作已经下载完成任务的方法 ==============
	public HashMap<String, T> getCompletedTasks() {
		return completedTasks;
	}
	
	public T getCompletedTask(String downLoadURL) {
		return completedTasks.get(downLoadURL);
	}
	
	public void putCompletedTask(String downLoadURL, T model) {
		completedTasks.put(downLoadURL, model);
	}
	
	public T removeCompletedTask(String downLoadURL) {
		return completedTasks.remove(downLoadURL);
	}
	
	/**
	 * 把该元素从下载中列表移动到已下载完成列表
	 */
	public boolean moveActiveToCompleted(String downLoadURL) {
		// When the URL is not active, this returns false and leaves the completed map untouched,
		// so a second call for the same URL does nothing.
		T model = removeActiveTask(downLoadURL);
		if (model == null) {
			return false;
		}
		putCompletedTask(downLoadURL, model);
		return true;
	}
	
	/**
	 * 把该元素从已下载完成列表移动到下载中列表
	 */
	public boolean moveCompletedToActive(String downLoadURL) {
		// Mirrors moveActiveToCompleted: this returns false and changes nothing when the URL is
		// not in the completed map.
		T model = removeCompletedTask(downLoadURL);
		if (model == null) {
			return false;
		}
		putActiveTask(downLoadURL, model);
		return true;
	}
}

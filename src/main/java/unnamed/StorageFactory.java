package unnamed;

import android.content.Context;

public class StorageFactory {

	public static CacheStorage getStorage(Context context, String name) {
		return new CacheStorage(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}
}

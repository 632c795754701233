/*
 * Optional thumbnail provider that WeChatShareUtils asks before decoding image files itself.
 */
package unnamed;

public abstract interface ThumbnailSource<V>
{
    boolean isAvailable(Object... params);
    
    V load(Object... params);
}

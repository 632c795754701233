/*
 * Sends text, local images and web pages to WeChat through one static IWXAPI. register must run
 * first; until api exists, every share method returns false. Each share re-registers the fixed app
 * id, builds a media object and wraps it with buildMessage. It then sends a SendMessageToWX
 * request whose transaction is a type tag plus the current milliseconds. Thumbnails come either
 * from an installed ThumbnailSource or from the image file, are PNG-encoded, and are shrunk in up
 * to nine steps toward MAX_THUMB_BYTES.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WeChatShareUtils {

    /**
     * Created by the first register call. Later register calls keep that instance and its context
     * but register their own appID on it.
     */
    private static IWXAPI api = null;
    /**
     * Thumbnail size limit of 32000 bytes that the shrink loops aim below.
     */
    private static final int MAX_THUMB_BYTES = 32 * 1000;
    /**
     * When null, thumbnails are decoded from the image path; when set, it decides which paths it
     * can load.
     */
    private static ThumbnailSource<Bitmap> thumbCondition = null;

    /**
     * 设置自定义的缩略图
     */
    public static void setThumbCondition(ThumbnailSource<Bitmap> sConditon) {
        thumbCondition = sConditon;
    }

    private static boolean isAppInstalled() {
        return null == api ? false : api.isWXAppInstalled();
    }

    private static boolean isApiSupported() {
        return null == api ? false : api.isWXAppSupportAPI();
    }

    /**
     * Build.VERSION.SDK is the API level as a string; level 7 or higher passes.
     */
    public static boolean isSdkSupported() {
        return (Integer.parseInt(android.os.Build.VERSION.SDK) >= 7);
    }

    /**
     * All four checks must pass, and a null api short-circuits before any SDK call.
     */
    public static boolean isAvailable() {
        return ((null != api) && (isAppInstalled() && isApiSupported() && isSdkSupported()));
    }

    public static boolean register(Context context, String appID) {
        boolean result = false;
        if (null == api) {
            api = WXAPIFactory.createWXAPI(context, appID, false);
        }
        
        result = api.registerApp(appID);

        return result;
    }

    public static void unregister() {
        if (null != api) {
            api.unregisterApp();
        }
    }

    /**
     * Compares the app's reported supported API value against a fixed threshold; returns false
     * when register has not run.
     */
    public static boolean isTimelineSupported() {
        boolean isSupported = false;
        if (null != api) {
            isSupported = api.getWXAppSupportAPI() >= 553779201;
        }
        return isSupported;
    }

    public static boolean shareText(String text, int scene) {
        boolean result = false;
        if (null == api) {
            return result;
        }

        // Registers the fixed app id again before every send, whatever appID was given to
        // register.
        api.registerApp("YOUR_WECHAT_APP_ID");

        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        // The text becomes both the object's text and the message description, with no title and
        // no thumbnail.
        textObj.text = text;
        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = buildMessage(textObj,  null, text, null);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = newTransaction("text");
        req.message = msg;
        req.scene = scene;

        Logger.info("WXShareUtils", "textShare text = " + text + "scene = " + scene);

        result = api.sendReq(req);
        
        return result;
    }

    public static boolean shareLocalImage(String shareImagePath,int dstWidth,int dstHeight, int scene) {
        boolean result = false;
        if (null == api) {
            return result;
        }

        api.registerApp("YOUR_WECHAT_APP_ID");
        // A null or empty path sends nothing and returns false.
        if ((null == shareImagePath) || (0 == shareImagePath.length())) {
            return result;
        }

        // 初始化一个WXImageObject对象
        WXImageObject imgObj = new WXImageObject();
        // Works for both a file URI and a plain path, since Uri.parse(...).getPath() yields the
        // file path in either case.
        imgObj.setImagePath(Uri.parse(shareImagePath).getPath());

        // 用 WXImageObject 对象初始化一个 WXMediaMessage对象
        WXMediaMessage msg = buildMessage(imgObj,  null, null, null);
        // The message is first built without a thumbnail and rebuilt only when one is produced. If
        // a ThumbnailSource rejects the path or loads null, the image is sent without a thumbnail.
        if(thumbCondition == null)
        {
            byte[] thumb = compressImageFile(Uri.parse(shareImagePath).getPath(), dstWidth,dstHeight);
            msg = buildMessage(imgObj,  null, null, thumb);
        }
        else if(thumbCondition.isAvailable(shareImagePath))
        {
            Bitmap bitmap = thumbCondition.load(shareImagePath);
            if(bitmap != null)
            {
                byte[] thumb = compressBitmap(bitmap);
                msg = buildMessage(imgObj,  null, null, thumb);
            }
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = newTransaction("img");
        req.message = msg;
        req.scene = scene;
        Logger.info(
                "WXShareUtils",
                "localImageShare shareImagePath = " + shareImagePath + "dstWidth = " + dstWidth + "dstHeight = "
                        + dstHeight + "scene = " + scene);

        result = api.sendReq(req);

        return result;
    }

    public static boolean shareWebPage(String url, String title, String des, String thumbPath,int dstWidth,int dstHeight, int scene)
    {
        boolean result = false;
        if (null == api) {
            return result;
        }
        
        api.registerApp("YOUR_WECHAT_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = buildMessage(webpage, title, des, null);
        // Unlike shareLocalImage, a source that rejects the path leads to compressing thumbPath as
        // given, without Uri parsing.
        if(thumbCondition == null)
        {
            byte[] thumb = compressImageFile(Uri.parse(thumbPath).getPath(), dstWidth,dstHeight);
            msg = buildMessage(webpage, title, des, thumb);
        }
        else if(thumbCondition.isAvailable(thumbPath))
        {
            Bitmap bitmap = thumbCondition.load(thumbPath);
            if(bitmap != null)
            {
                byte[] thumb = compressBitmap(bitmap);
                msg = buildMessage(webpage, title, des, thumb);
            }
        }
        else
        {
            byte[] thumb = compressImageFile(thumbPath, dstWidth,dstHeight);
            msg = buildMessage(webpage, title, des, thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = newTransaction("webpage");
        req.message = msg;
        req.scene = scene;

        Logger.info(
                "WXShareUtils", "webPageShare url = " + url + "title = " + title + "des = " + des + "scene = " + scene);

        result = api.sendReq(req);
        
        return result;
    }

    /**
     * Leaves each null argument unset on the message, and copies thumb so later changes to the
     * caller's array do not reach the message.
     */
    private static WXMediaMessage buildMessage(WXMediaMessage.IMediaObject object, String title, String des, byte[] thumb) {
        WXMediaMessage msg = new WXMediaMessage();
        if (null != object) {
            msg.mediaObject = object;
        }
        if (null != title) {
            msg.title = title;
        }
        if (null != des) {
            msg.description = des;
        }
        if (null != thumb) {
            msg.thumbData = thumb.clone();
        }
        
        return msg;
    }
    
    /**
     * Example: type "img" gives img followed by the current millisecond count; a null type gives
     * the digits alone.
     */
    private static String newTransaction(String type)
    {
        String request = null;
        if (null == type)
        {
            request = String.valueOf(System.currentTimeMillis());
        }
        else
        {
            request = type + System.currentTimeMillis();
        }

        return request;

    }

    /**
     * PNG is lossless and ignores the quality value, so the byte size can only be reduced by
     * scaling the bitmap.
     */
    private static byte[] bitmapToBytes(Bitmap bmp)
    {
        byte[] tmp = null;

        if (null == bmp)
        {
            return tmp;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        tmp = output.toByteArray();
        try
        {
            output.close();
        }
        catch (Exception exp)
        {
            Logger.error("WXShareUtils", exp.getMessage(), exp.getCause());
        }

        return tmp;
    }

    /**
     * Decodes the file and scales it so its width becomes dstWidth. It then shrinks it until the
     * PNG bytes fit MAX_THUMB_BYTES or nine extra rescales have run. Returns null for a missing,
     * empty or undecodable file.
     */
    private static byte[] compressImageFile(String path,int dstWidth,int dstHeight)
    {
        byte[] tmp = null;
        File file = new File(path);
        if (!file.exists() || file.length() == 0)
        {
            Logger.info("WXShareUtils", "the share image is not exist!!!");
            return tmp;
        }

        Bitmap originBmp = BitmapSaver.decodeFile(path);
        if (null == originBmp)
        {
            Logger.info("WXShareUtils", "the share image is not exist!!!");
            return tmp;
        }
        // Example: dstWidth 150 on a 600-pixel-wide image gives ratio 0.25.
        float ratio = (float)dstWidth / originBmp.getWidth();

        Bitmap thumbBmp = BitmapSaver.scaleBitmap(originBmp, ratio);

        // The source is recycled only if scaleBitmap returned a new object, since recycling a
        // shared instance would also invalidate thumbBmp.
        if (originBmp != thumbBmp && false == originBmp.isRecycled())
        {
            originBmp.recycle();
        }

        tmp = bitmapToBytes(thumbBmp);
        int tmpLength = tmp.length;
        Bitmap tmpBitmap = null;
        // At most 9 extra rescales run, so the result can still exceed MAX_THUMB_BYTES.
        for (int count = 1; (tmpLength > MAX_THUMB_BYTES) && (count != 10); ++count)
        {
            ratio = scaleFor(tmpLength);
            tmpBitmap = BitmapSaver.scaleBitmap(thumbBmp, ratio);
            // The previous bitmap is recycled only when the rescale produced a distinct bitmap
            // that is not recycled.
            if (null != tmpBitmap && tmpBitmap != thumbBmp && false == tmpBitmap.isRecycled())
            {
                thumbBmp.recycle();
            }
            thumbBmp = tmpBitmap;
            tmp = bitmapToBytes(tmpBitmap);
            tmpLength = tmp.length;
        }

        // After the loop, tmpBitmap and thumbBmp are the same object, so the isRecycled checks
        // prevent a second recycle; tmp already holds the bytes.
        if (null != tmpBitmap && false == tmpBitmap.isRecycled())
        {
            tmpBitmap.recycle();
        }
        if (null != thumbBmp && false == thumbBmp.isRecycled())
        {
            thumbBmp.recycle();
        }

        return tmp;
    }

    /**
     * 计算缩放比例，使图片数据接近MAX_THUMB_BYTES字节，最大为0.9
     */
    private static float scaleFor(int tmpLength)
    {
        // Example: 64000 bytes gives 0.5; 34000 bytes gives about 0.94, which is capped to 0.9 so
        // each pass still shrinks the image.
        float ratio = (float)MAX_THUMB_BYTES / tmpLength;
        if (ratio > 0.9f)
        {
            ratio = 0.9f;
        }
        return ratio;
    }
    
    /**
     * Same shrink loop as compressImageFile, but starting from the caller's bitmap at full size.
     * That bitmap is recycled, either when the first rescale replaces it or at the end, so the
     * caller must not draw it afterwards.
     */
    private static byte[] compressBitmap(Bitmap originBmp)
    {
        byte[] tmp = null;

        Bitmap thumbBmp = originBmp;
        float ratio = 1.0f;

        tmp = bitmapToBytes(thumbBmp);
        int tmpLength = tmp.length;
        Bitmap tmpBitmap = null;
        for (int count = 1; (tmpLength > MAX_THUMB_BYTES) && (count != 10); ++count)
        {
            ratio = scaleFor(tmpLength);
            tmpBitmap = BitmapSaver.scaleBitmap(thumbBmp, ratio);
            if (null != tmpBitmap && tmpBitmap != thumbBmp && false == tmpBitmap.isRecycled())
            {
                thumbBmp.recycle();
            }
            thumbBmp = tmpBitmap;
            tmp = bitmapToBytes(tmpBitmap);
            tmpLength = tmp.length;
        }

        if (null != tmpBitmap && false == tmpBitmap.isRecycled())
        {
            tmpBitmap.recycle();
        }
        if (null != thumbBmp && false == thumbBmp.isRecycled())
        {
            thumbBmp.recycle();
        }

        return tmp;
    }

}

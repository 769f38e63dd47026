/*
 * Static helpers for a photo booth app, with no shared state beyond a log tag. They cover unit
 * conversion, random values, screen width, HTTP downloads and file copies, and bitmap work:
 * stamping a consent number and logo, sampled decoding, view snapshots, mask-based transparency
 * and EXIF rotation. They also read free storage, tear down view trees, register files with the
 * media scanner and decide how many points to grant. A few of them chain: addLogo(File) decodes,
 * makes a mutable copy through copy, draws, then writes a JPEG; checkMinFreeSynthSize reads
 * getFreeSize, whose result getSizeFormatVal can scale.
 */
package jp.co.evvatec.hokutonobooth.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Random;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.command.FindImpl;
import jp.co.evvatec.hokutonobooth.select_photo.facebook.url_image_view.UrlImageView;

public class HokutoUtil {

    private static final String TAG = "HokutoUtil";

    /** DP→Pixel変換 */
    public static int dpToPixel(Context context, int sizeDp){

        final float SCALE = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10dp at density 1.5
        // gives 15.5, truncated to 15, and 3dp gives 4.5 + 0.5 = 5.
        return (int)(sizeDp * SCALE + 0.5f);
    }

    public static int getRandomIndex(int listMax){

        // A non-positive size also yields 0, so callers can't tell an empty list from index 0;
        // otherwise the result lies in 0 to listMax - 1.
        if(listMax <= 0) return 0;

        Random rnd = new Random();

        return rnd.nextInt(listMax);
    }

    public static int getDisplayWidth(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        final int displayWidth;

        // Below API level 13 only the older getWidth call exists; later levels fill a Point. Both
        // give the current width in pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            displayWidth = display.getWidth();
        } else {
            Point p = new Point();
            display.getSize(p);
            displayWidth = p.x;
        }

        return displayWidth;
    }

    public static boolean downloadFile(URL imageURL, String localPath) {

        boolean isSuccess = false;

        final int BUF_SIZE = 10240;
        // Timeouts are in milliseconds: 50 seconds to connect and 500 seconds between reads.
        final int CONNECT_TIMEOUT = 50000;
        final int READ_TIMEOUT = 500000;

        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        InputStream is = null;

        File localFile = new File(localPath);

        try {
            connection = (HttpURLConnection) imageURL.openConnection();
            connection.setUseCaches(true);
            connection.setRequestMethod("GET");
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.connect();
            is = connection.getInputStream();

            byte[] buf = new byte[BUF_SIZE];

            fos = new FileOutputStream(localFile);

            int len;
            // read returns -1 only at end of stream, so a 0-byte read keeps looping; each chunk is
            // written with its actual length, not the full buffer.
            while( (len = is.read(buf)) > -1) {
                fos.write(buf, 0, len);
            }

            fos.flush();

            // Set only after every byte was written and flushed; any exception on the way,
            // including a bad HTTP response from getInputStream, returns false.
            isSuccess = true;
        } catch(Exception ex) {

            ex.printStackTrace();

            isSuccess = false;

        } finally {
            try {

                // Each resource is released independently of whether the download succeeded; a
                // failure while closing is only printed and doesn't change the result.
                if (connection != null) {
                    connection.disconnect();
                }

                if (is != null) {
                    is.close();
                }

                if (fos != null) {
                    fos.close();
                }

            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * Overwrites or creates out with the whole content of in. Errors are only printed, so the
     * caller gets no signal that the copy failed.
     */
    public static void fileCopy(String in, String out) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(in).getChannel();
            outChannel = new FileOutputStream(out).getChannel();

            // Copies from position 0 for the size measured at this moment.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally{
            if( inChannel != null ){
                try {
                    inChannel.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if( outChannel != null ){
                try {
                    outChannel.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Units for getSizeFormatVal, each 1024 times the previous one.
     */
    public enum SIZE {
        KB,
        MB,
        GB
    }

    /**
     * Writes inputFile, with the consent number and the title logo drawn on it, to outputFile as
     * JPEG at quality 100.
     */
    public static void addLogo(Context context, File inputFile, File outputFile) {

        FileInputStream fis = null;
        Bitmap bmpIn;

        try {
            fis = new FileInputStream(inputFile);
            bmpIn = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            bmpIn = null;
            e.printStackTrace();
        }

        // A missing or undecodable input writes nothing.
        if (bmpIn == null) return;

        /** コピー画像 */
        Bitmap bmpCopy = null;
        try {
            // A decoded bitmap isn't guaranteed to be mutable, and a Canvas needs a mutable one,
            // so drawing happens on an ARGB_8888 copy and the decoded original is recycled right
            // after.
            bmpCopy = copy(context, bmpIn);
        } catch (IOException e) {
            bmpCopy = null;
            e.printStackTrace();
        }

        if(bmpIn != null) bmpIn.recycle();

        //元画像にロゴとリスト№を付ける
        Canvas canvas = new Canvas(bmpCopy);

        //リスト№
        Paint listNoPaint = new Paint();
        listNoPaint.setColor(Color.WHITE);
        listNoPaint.setTextSize(10 * context.getResources().getDisplayMetrics().density);

        String listNo = context.getResources().getString(R.string.consent_no);

        // Text baseline sits 10 px from the left and 10 px above the bottom edge, with a text size
        // of 10dp.
        canvas.drawText(listNo, 10, bmpCopy.getHeight() - 10, listNoPaint);

        //ロゴ
        Bitmap bmpLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.title);

        canvas.drawBitmap(bmpCopy, 0, 0, listNoPaint);
        // The logo's right edge meets the image's right edge, e.g. a 100 px logo on a 1000 px
        // image starts at x = 900, at the top.
        canvas.drawBitmap(bmpLogo, canvas.getWidth() - bmpLogo.getWidth(), 0, listNoPaint);

        //ファイル出力
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            bmpCopy.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.d(TAG, "ファイルを出力しました　" + outputFile.getAbsolutePath());

        if(bmpCopy != null) bmpCopy.recycle();
    }

    /**
     * Draws the consent number directly on the given bitmap and returns that same object, so it
     * must be mutable; text is 15dp, placed like the file variant.
     */
    public static Bitmap addLogo(Context context, Bitmap bitmap) {
        //元画像にリスト№を付ける
        Canvas canvas = new Canvas(bitmap);

        //リスト№
        Paint listNoPaint = new Paint();
        listNoPaint.setColor(Color.WHITE);
        listNoPaint.setTextSize(15 * context.getResources().getDisplayMetrics().density);

        String listNo = context.getResources().getString(R.string.consent_no);

        canvas.drawText(listNo, 10, bitmap.getHeight() - 10, listNoPaint);

        return bitmap;
    }



    private static Bitmap copy(Context context, Bitmap src) throws IOException {

        // The true flag asks for a mutable result, which addLogo's Canvas needs.
        return src.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static String createRandomString(){

        Random rnd = new Random();

        double rndVal = rnd.nextDouble();

        // The decimal form of a double in [0, 1), e.g. "0.7316…"; two calls can return the same
        // text.
        return String.valueOf(rndVal);
    }

    /**
     * Returns the number of points to grant now, or 0.
     */
    public static int getPeriodAddPoint(Context context){

        long currentMillis = System.currentTimeMillis();

        HokutoDBHelper helper = HokutoDBHelper.singleton(context);

        // A count of 0 is taken as the first launch and gets the first-launch amount, without
        // looking at install time or the daily record.
        int addedNum = FindImpl.queryPointAddedNum(helper);

        int addPoint = 0;

        //初回起動時チェック
        if(addedNum == 0){

            addPoint = Globals.FIRST_CARRIED_POINT;

            LogUtil.d(TAG, "初回起動につきポイント付与対象 800");

        }else{

            long installTime = -1L;

            PackageInfo packageInfo = null;

            try {
                // If the lookup fails, installTime stays -1, which is always at or before now, so
                // the daily check still runs.
                packageInfo = context.getPackageManager().getPackageInfo("jp.co.evvatec.hokutonobooth", PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null) {
                installTime = packageInfo.firstInstallTime;
            }

            //インストール時間チェック
            if(installTime <= currentMillis){

                //デイリーチェック
                final boolean isAdded =  FindImpl.queryDailyPointAdded(HokutoDBHelper.singleton(context.getApplicationContext()), currentMillis);

                if(!isAdded){
                    addPoint = Globals.PERIOD_POINT_ADD_NUM;
                    LogUtil.d(TAG, "一定時間経過につきポイント付与対象 450");

                }else{
                    LogUtil.d(TAG, "ポイント付与対象外 既に付与済みの日付");
                }

            }else{
                LogUtil.d(TAG, "ポイント付与対象外 インストール時間より以前");
            }
        }

        return addPoint;
    }

    public static Bitmap getItemBitmap(final File file) {
        return getFileBitmap(file, 200, 200);
    }

    public static Bitmap getFileBitmap(File file, int width, int height) {
        Bitmap ret = null;
        try {
            FileInputStream input = new FileInputStream(file);

            BitmapFactory.Options opt = new BitmapFactory.Options();

            // The size is read first, so that the requested width and height choose the sample.
            opt.inJustDecodeBounds = true;
            // Bounds are read by path into outWidth and outHeight without decoding pixels; the
            // real decode below reads the already opened stream.
            BitmapFactory.decodeFile(file.getPath(), opt);
            opt.inJustDecodeBounds = false;

            // A sample size of 2 halves each side, e.g. 4000×3000 decodes to 2000×1500, a quarter
            // of the pixels. Without a requested size it is 2; with one, the largest power of two
            // that keeps each requested side covered. Returns null when the file can't be opened
            // or decoded.
            opt.inSampleSize = 2;
            if (width > 0 || height > 0) {
                opt.inSampleSize = 1;
                // Example: a 4000×3000 file with 200×200 requested steps 1, 2, 4, 8 and stops at
                // 16 because 3000 / 16 = 187 is below 200, so it decodes at 500×375. A request of
                // 0 for one side leaves only the other side to decide.
                while (opt.outWidth / (opt.inSampleSize * 2) >= width && opt.outHeight / (opt.inSampleSize * 2) >= height) {
                    opt.inSampleSize *= 2;
                }
            }

            ret = BitmapFactory.decodeStream(input, null, opt);

            input.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    public static Bitmap getViewBitmap(View view) {

        //キャッシュ作成
        view.setDrawingCacheEnabled(true);

        //キャッシュビットマップ取得
        Bitmap cache = view.getDrawingCache();

        if (cache == null) return null;

        //ビットマップ複製
        Bitmap bmp = Bitmap.createBitmap(cache);
        //キャッシュを破棄（以後キャッシュ取得しない場合、メモリ解放のため）
        view.setDrawingCacheEnabled(false);

        return bmp;
    }

    /**
     * Looks up a drawable resource ID by its field name in R.drawable through reflection, e.g.
     * "title" gives R.drawable.title; any lookup failure returns 0.
     */
    public static int getDrawableResAtName(String fileName) {

        int resId = 0;

        Class<?> clazz = new R.drawable().getClass();

        try {
            Field field = clazz.getField(fileName);
            resId = field.getInt(new R.drawable());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return resId;
    }

    /**
     * マスク画像が指定色の部分を透明にした画像を生成する
     */
    public static Bitmap createTransparentBitmap(Bitmap originalBitmap, Bitmap frameBitmap, int transparentColor) {

        if(originalBitmap == null || frameBitmap == null) return null;

        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        // Both bitmaps must have the same size, since pixel i of the mask decides pixel i of the
        // output; otherwise null.
        if(w != frameBitmap.getWidth() || h != frameBitmap.getHeight()) return null;

        int[] pixels = new int[w * h];
        int[] framePixels = new int[w * h];

        int[] outputPixels = new int[w * h];

        originalBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        frameBitmap.getPixels(framePixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];

            // The match is on the full ARGB value, so a mask pixel with the same RGB but a
            // different alpha stays visible.
            outputPixels[i] = (framePixels[i] == transparentColor) ? Color.TRANSPARENT : color;
        }

        return Bitmap.createBitmap(outputPixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * 合成に必要最低限の空き容量チェック
     */
    public static boolean checkMinFreeSynthSize(Context context){

        // Returns true when more than 10 MiB (10,485,760 bytes) is free, so true means there is
        // enough room to compose.
        return getFreeSize(context) > Globals.MIN_FREE_SYNTH;
    }

    /** 空き容量を取得 */
    public static long getFreeSize(Context context){

        File targetDir = context.getExternalFilesDir(null);

        StatFs stat = new StatFs(targetDir.getPath());
        // The cast to long comes before the multiply, because e.g. 4096-byte blocks × 1,000,000
        // blocks is 4,096,000,000, which is larger than an int can hold.
        return (long)stat.getBlockSize() * stat.getAvailableBlocks();
    }

    /** 指定単位に変換 */
    public static long getSizeFormatVal(long target, SIZE toSize){

        long result = target;

        switch(toSize){
            case KB:
                result = target / 1024;
                break;
            case MB:
                result = target / 1024 / 1024;
                break;
            case GB:
                result = target / 1024 / 1024 / 1024;
                break;
        }

        return result;
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF orientation, 0 for any other value or a missing
     * tag, and -1 when the file can't be read or saved.
     */
    public static int getRotateDegree(String filePath) {

        int exifDegree = -1;

        int rotateDegree = 0;

        try {

            ExifInterface exifInterface = new ExifInterface(filePath);

            exifDegree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            if (exifDegree == ExifInterface.ORIENTATION_ROTATE_90) {
                rotateDegree = 90;
            }else if (exifDegree == ExifInterface.ORIENTATION_ROTATE_180) {
                rotateDegree = 180;
            }else if (exifDegree == ExifInterface.ORIENTATION_ROTATE_270) {
                rotateDegree = 270;
            }

            // After a rotation is found, the orientation tag is reset to 0 and saved to the file,
            // so a second call on the same file returns 0; the caller has to apply the rotation
            // from the first result.
            if (rotateDegree != 0) {
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
                exifInterface.saveAttributes();
            }
        } catch (IOException e) {
            rotateDegree = -1;
            e.printStackTrace();
        }

        return rotateDegree;
    }

    public static double distance(float p1_x, float p1_y, float p2_x, float p2_y) {

        // Operands are widened to double before subtracting. Example: (0,0) to (3,4) gives sqrt(9
        // + 16) = 5.
        double sx = Math.pow((double) p1_x - p2_x, 2);
        double sy = Math.pow((double) p1_y - p2_y, 2);

        return Math.sqrt(sx + sy);
    }

    /**
     * Recursively detaches images, backgrounds and children from a view tree so they can be freed.
     */
    public static void cleanupView(View view) {
        if (view == null)
            return;

        if (view instanceof UrlImageView) {
            UrlImageView iv = (UrlImageView)view;
            iv.setImageBitmap(null);
            iv.setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            iv.setImageBitmap(null);
            iv.setImageDrawable(null);
        }

        Drawable d = view.getBackground();
        if (d != null) {
            // Clearing the callback stops the background drawable from keeping a reference to this
            // view.
            d.setCallback(null);
        }
        view.setBackgroundDrawable(null);

        // AdapterView doesn't support removeAllViews and throws on it, so its children are left in
        // place.
        if ((view instanceof ViewGroup) && !(view instanceof AdapterView<?>)) {
            ViewGroup v = (ViewGroup) view;
            int count = v.getChildCount();

            for (int i = 0; i < count; i++) {
                cleanupView(v.getChildAt(i));
            }

            // Children are cleaned first and removed only afterwards, so the count read before the
            // loop stays valid while iterating.
            v.removeAllViews();
        }
    }

    /**
     * media scanner scan for SDCard.
     */
    public static void scanFile(Context context, File targetFile){
        // Registers the file with the media scanner as a JPEG, whatever its content. The scan runs
        // asynchronously and the listener only logs the scanned path and the URI it was given.
        String[] paths = new String[]{targetFile.getAbsolutePath()};
        String[] mimeTypes = new String[]{
            "image/jpeg"
        };
        MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                LogUtil.d("MediaScannerConnection", "Scanned " + path + ":");
                LogUtil.d("MediaScannerConnection", "-> uri=" + uri);
            }
        };

        MediaScannerConnection.scanFile(context, paths, mimeTypes, listener);
    }

}

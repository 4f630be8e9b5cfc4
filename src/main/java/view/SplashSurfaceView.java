/*
 * Plays a frame-by-frame splash animation from drawable resources on a transparent SurfaceView.
 * surfaceCreated starts a worker thread whose run loop decodes one frame, scales it to the view,
 * draws it, posts it and recycles it, then sleeps mFrameSpaceTime. The loop ends after the last
 * frame or when surfaceDestroyed clears mIsDraw. mCurrentIndex is shared across surfaces and never
 * reset, so a recreated surface resumes from where drawing stopped.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tordalor.lgapp.R;

public class SplashSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private String TAG = getClass().getSimpleName();

    private SurfaceHolder mHolder;
    private Bitmap mBitmap;
    /**
     * Sleep between frames in milliseconds; 49 frames at 30 ms take about 1.5 s plus decode time.
     */
    private long mFrameSpaceTime = 30;//帧间隔
    private Thread mThread;
    /**
     * Written by the UI thread in surfaceDestroyed and read by the worker between frames, hence
     * volatile.
     */
    private volatile boolean mIsDraw = true;
    /**
     * Advanced after every frame attempt, even a failed one.
     */
    private int mCurrentIndex = 0;

    public SplashSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SplashSurfaceView(Context context) {
        this(context, null);
        initView();
    }

    public SplashSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    /**
     * A transparent format with the surface on top lets cleared pixels show what lies behind the
     * view.
     */
    private void initView() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        setZOrderOnTop(true);//背景透明的关键代码
        mHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated: ");
        // Without resources no thread starts and the surface stays empty.
        if (mBitmapResourceIds == null) {
            Log.e(TAG, "surfaceCreated: 图片资源为空");
            return;
        }
        // Set again because the last frame or an earlier surfaceDestroyed left it false.
        mIsDraw = true;
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop, then waits one frame interval, the time the worker sleeps between checks
        // of the flag, before logging its state.
        mIsDraw = false;
        try {
            Thread.sleep(mFrameSpaceTime);
            Log.d(TAG, "surfaceDestroyed: Thread " + mThread.getState());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Holds the holder's monitor for the whole animation, so a worker started by a new surface
        // waits until the previous one exits.
        synchronized (mHolder) {
            while (mIsDraw) {
                try {
                    drawView();
                    // The sleep follows drawing, so each frame lasts decode and draw time plus
                    // mFrameSpaceTime.
                    Thread.sleep(mFrameSpaceTime);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void drawView() {
        Log.i(TAG, "drawView: ");
        // lockCanvas can return null when the surface is gone; the draw calls then throw, the
        // catch logs it and the index still advances.
        Canvas canvas = mHolder.lockCanvas();
        try {
            // Clearing is needed because frames with transparent parts would otherwise stack on
            // the previous frame.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Past the end, as on a surface made again after the splash finished, the last frame
            // is drawn again.
            mBitmap = BitmapFactory.decodeResource(getResources(), mBitmapResourceIds[Math.min(mCurrentIndex, mBitmapResourceIds.length - 1)]);
            Matrix matrix = new Matrix();
            // Width and height scale separately, so a 540x960 bitmap on a 1080x1920 view gets 2.0
            // on each axis, while a different aspect ratio stretches.
            matrix.postScale((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());

            canvas.drawBitmap(mBitmap, matrix, null);
            // With 49 frames, drawing index 48 clears the flag and the loop exits after its sleep.
            if (mCurrentIndex >= mBitmapResourceIds.length - 1) {
                mIsDraw = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCurrentIndex++;
            if (canvas != null) {
                mHolder.unlockCanvasAndPost(canvas);
            }
            // The bitmap is recycled after posting, once the posted canvas no longer needs it.
            recycle(mBitmap);
        }


    }

    /**
     * Bitmap不用时主动释放内存
     */
    private void recycle(Bitmap bmp) {
        if (bmp != null)
            bmp.recycle();
    }

    /**
     * Frames in playback order; drawView reads this field on each frame.
     */
    public int[] mBitmapResourceIds = new int[]{
            R.drawable.splash01,
            R.drawable.splash02,
            R.drawable.splash03,
            R.drawable.splash04,
            R.drawable.splash05,
            R.drawable.splash06,
            R.drawable.splash07,
            R.drawable.splash08,
            R.drawable.splash09,
            R.drawable.splash10,
            R.drawable.splash11,
            R.drawable.splash12,
            R.drawable.splash13,
            R.drawable.splash14,
            R.drawable.splash15,
            R.drawable.splash16,
            R.drawable.splash17,
            R.drawable.splash18,
            R.drawable.splash19,
            R.drawable.splash20,
            R.drawable.splash21,
            R.drawable.splash22,
            R.drawable.splash23,
            R.drawable.splash24,
            R.drawable.splash25,
            R.drawable.splash26,
            R.drawable.splash27,
            R.drawable.splash28,
            R.drawable.splash29,
            R.drawable.splash30,
            R.drawable.splash31,
            R.drawable.splash32,
            R.drawable.splash33,
            R.drawable.splash34,
            R.drawable.splash35,
            R.drawable.splash36,
            R.drawable.splash37,
            R.drawable.splash38,
            R.drawable.splash39,
            R.drawable.splash40,
            R.drawable.splash41,
            R.drawable.splash42,
            R.drawable.splash43,
            R.drawable.splash44,
            R.drawable.splash45,
            R.drawable.splash46,
            R.drawable.splash47,
            R.drawable.splash48,
            R.drawable.splash49

    };

    /**
     * mCurrentIndex is not reset, so a new array continues from the current index.
     */
    public void setmBitmapResourceIds(int[] mBitmapResourceIds) {
        // A new array takes effect on the next frame drawn; if it is shorter than the current
        // index, its last frame is drawn.
        this.mBitmapResourceIds = mBitmapResourceIds;
    }

}

/*
 * Draws a live oscilloscope-style plot on a SurfaceView from a dedicated background thread.
 * surfaceCreated reads the view size, builds the paints and a per-pixel stroke-phase buffer, fires
 * any pending ready callback once, and only then starts the render thread. surfaceDestroyed clears
 * the drawing flag and joins that thread. The render loop calls draw at most about every 20 ms.
 * Each frame is painted white, then gets shaded phase spans, the axes, a 10x10 grid, and each
 * enabled channel's samples. Callers feed phase flags through drawStrokePhase and register
 * channels with addChannel, possibly from other threads.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.zalnenia.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class OscPlotterSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{

	public interface OnRenderReadyCallback
	{

		void onRenderReady();
	}

	/**
	 * Copy-on-write, so addChannel can run on another thread while the render thread iterates this
	 * list without a ConcurrentModificationException.
	 */
	List<OSCChannel> channels = new CopyOnWriteArrayList<>();
	/**
	 * Taken from the view's size in surfaceCreated and zero before it. For example, a width of
	 * 1080 and a height of 600 give CENTER_X 540 and CENTER_Y 300.
	 */
	int              WIDTH, HEIGHT, CENTER_X, CENTER_Y;
	/**
	 * Volatile because the UI thread writes it in surfaceCreated and surfaceDestroyed, while the
	 * render loop reads it on every pass to know when to stop.
	 */
	private volatile boolean mIsDrawing;
	private Thread mRenderThread;
	/**
	 * Holds one phase flag per horizontal pixel. It stays null until the first surfaceCreated, and
	 * drawStrokePhase checks for that.
	 */
	boolean[]  mStrokePhaseData;
	/**
	 * Next slot drawStrokePhase writes to; it is reset to 0 whenever the surface is recreated.
	 */
	int         backgroundDrawerIndex = 0;
	Paint       axisPaint, newDummyPaint, strokePhaseIsTruePaint;
	private Path xAxis, yAxis;
	private SurfaceHolder mHolder;
	private Canvas        mCanvas;
	private OnRenderReadyCallback mReadyCallback;
	/**
	 * While true, drawStrokePhase drops incoming flags, so the shaded background stays as it is.
	 */
	private boolean               freeze          = false;

	public OscPlotterSurfaceView(Context context)
	{
		super(context);
		initView();
	}

	public OscPlotterSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public OscPlotterSurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
	}

	public void addChannel(OSCChannel channel)
	{
		channels.add(channel);
	}

	/**
	 * Registers this view as the holder callback, so the surface lifecycle starts and stops the
	 * render thread.
	 */
	private void initView()
	{
		mHolder = getHolder();
		mHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setKeepScreenOn(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{

		HEIGHT     = getHeight();
		CENTER_Y   = HEIGHT / 2;
		WIDTH      = getWidth();
		CENTER_X   = WIDTH / 2;

		// Fires before the paints and thread exist and while mIsDrawing is still false. It is
		// nulled so it fires only once, not on later surface recreations.
		if (mReadyCallback != null)
		{
			mReadyCallback.onRenderReady();
			mReadyCallback = null;
		}

		backgroundDrawerIndex = 0;
		// A fresh buffer on each creation drops earlier phase history and keeps the size equal to
		// the current width.
		mStrokePhaseData = new boolean[WIDTH];
		mIsDrawing = true;
		axisPaint = new Paint();
		axisPaint.setColor(getResources().getColor(R.color.black));
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setStrokeWidth(5);
		newDummyPaint = new Paint();
		newDummyPaint.setColor(getResources().getColor(R.color.augletics_secondary));
		newDummyPaint.setStyle(Paint.Style.STROKE);
		newDummyPaint.setStrokeWidth(1);
		strokePhaseIsTruePaint = new Paint();
		strokePhaseIsTruePaint.setColor(getResources().getColor(R.color.paint_color_grey));
		strokePhaseIsTruePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Started last because draw relies on the paints, sizes and buffer set above.
		Thread thread = new Thread(this);
		thread.setName("ScopeFragment");
		thread.start();
		mRenderThread = thread;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2)
	{}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		// The join waits for the loop to finish its current frame, so nothing draws on the surface
		// after this callback returns. On interruption the flag is restored.
		mIsDrawing = false;
		if (mRenderThread != null)
		{
			try
			{
				mRenderThread.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			mRenderThread = null;
		}
	}

	@Override
	public void run()
	{
		// Starts at 0 so the first pass draws at once.
		long       lastDrawTime  = 0;
		final long minRefreshMs  = 20;
		while (mIsDrawing)
		{
			long refreshTime = System.currentTimeMillis() - lastDrawTime;
			if (System.currentTimeMillis() - lastDrawTime > minRefreshMs)
			{
				draw();
				lastDrawTime = System.currentTimeMillis();
			}
			else
			{
				// If 8 ms have passed it sleeps 12 ms. At exactly 20 ms the strict check above
				// fails, so it sleeps the 1 ms minimum.
				long sleepDuration = Math.max((long) 1, minRefreshMs - refreshTime);
				try
				{
					Thread.sleep(sleepDuration);
				}
				catch (InterruptedException e)
				{
					Timber.e(e);
				}
			}
		}
	}

	private void draw()
	{
		Timber.d("Drawing");
		if (xAxis == null)
		{
			xAxis = new Path();
			xAxis.moveTo(0, CENTER_Y);
			xAxis.lineTo(WIDTH, CENTER_Y);
			yAxis = new Path();
			yAxis.moveTo(CENTER_X, 0);
			yAxis.lineTo(CENTER_X, HEIGHT);
			Timber.i("Axis initialized");
		}

		try
		{
			// lockCanvas can return null when the surface is not available, in which case the
			// frame is skipped. The finally block posts only a canvas that was actually locked.
			mCanvas = mHolder.lockCanvas();
			if (mCanvas != null)
			{
				mCanvas.drawColor(Color.WHITE);
				drawStrokePhaseAsBackground();
				// Grid spacing is a tenth of each side, e.g. 1080 / 10 = 108. Lines are drawn at
				// i*108 for i from 0 to 9.
				int vskip = WIDTH / 10;
				int hskip = HEIGHT / 10;
				mCanvas.drawLine(0, CENTER_Y, WIDTH, CENTER_Y, axisPaint);
				mCanvas.drawLine(CENTER_X, 0, CENTER_X, HEIGHT, axisPaint);

				for (int i = 0; i < 10; i++)
				{
					mCanvas.drawLine(i * vskip, 0, i * vskip, HEIGHT, newDummyPaint);
					mCanvas.drawLine(0, i * hskip, WIDTH, i * hskip, newDummyPaint);
				}
				for (OSCChannel channel : channels)
				{
					if (channel.enabled)
					{
						// The x coordinate is the sample index, one pixel per sample. The y value
						// is negated so larger samples go up: a value of 2 with scale 50 and
						// offset 300 lands at y 200. The filtered trace uses the same paint.
						for (int i = 1; i < channel.mData.length - 2; i++)
						{
							mCanvas.drawLine(i - 1, channel.mData[i - 1] * -1 * channel.yScaleFactor + channel.yOffset, i, channel.mData[i] * -1 * channel.yScaleFactor + channel.yOffset, channel.mPaint);
							if (channel.hasFilter())
							{
								mCanvas.drawLine(i - 1, channel.mDataFiltered[i - 1] * -1 * channel.yScaleFactor + channel.yOffset, i, channel.mDataFiltered[i] * -1 * channel.yScaleFactor + channel.yOffset, channel.mPaint);
							}
						}
					}
				}
			}

		}
		catch (Exception e)
		{
			// A failing frame is only logged, and the loop goes on with the next one.
			Timber.e(e, "Drawing failed");
		}
		finally
		{
			// Has its own try, so a posting failure is logged and cannot escape into run and end
			// the render thread.
			try
			{
				if(mCanvas != null)
				{
					mHolder.unlockCanvasAndPost(mCanvas);
				}
			}
			catch (Exception e)
			{
				Timber.e(e, "unlockCanvasAndPost failed");
			}
		}
	}

	// fills the areas between two stroke phase changes, starting with the first change
	private void drawStrokePhaseAsBackground()
	{
		// A value of -1 means no span is open. Spans open and close at successive changes. Trace
		// for [T,T,F,F,T,...]: startIndex becomes 0 because the first flag is true, the change at
		// 2 draws 0..2, and the change at 4 opens a new span.
		int startIndex = -1;
		for (int i = 1; i < mStrokePhaseData.length - 2; i++)
		{
			if (i - 1 == 0 && mStrokePhaseData[0])
			{
				startIndex = 0;
			}

			if (mStrokePhaseData[i - 1] == mStrokePhaseData[i])
			{
				continue;
			}

			if (startIndex == -1)
			{
				startIndex = i;
			}
			else
			{
				Rect rect = new Rect();
				rect.top = HEIGHT;
				rect.bottom = 0;
				rect.left = startIndex;
				rect.right = i;
				mCanvas.drawRect(rect, (strokePhaseIsTruePaint));
				startIndex = -1;
			}
		}
		// A span still open at the end is drawn to the right edge.
		if (startIndex!=-1)
		{
			Rect rect = new Rect();
			rect.top = HEIGHT;
			rect.bottom = 0;
			rect.left = startIndex;
			rect.right = WIDTH;
			mCanvas.drawRect(rect, (strokePhaseIsTruePaint));
		}
	}

	/**
	 * If rendering already runs, the callback is invoked at once on the caller's thread. Otherwise
	 * only the latest callback is kept, to be fired by surfaceCreated.
	 */
	public void addOnRenderReadyCallback(OnRenderReadyCallback callback)
	{
		if (mIsDrawing)
		{
			callback.onRenderReady();
		}
		else
		{
			mReadyCallback = callback;
		}
	}

	public void drawStrokePhase(boolean isDrivePhase)
	{
		if (freeze)
		{
			return;
		}
		try
		{
			if (mStrokePhaseData == null)
			{
				return;
			}
			// ring buffer over the view width
			int backgroundDrawer = this.backgroundDrawerIndex;
			mStrokePhaseData[backgroundDrawer] = isDrivePhase;
			this.backgroundDrawerIndex++;
			// Tests the slot just written, so after writing the last slot (width 1080, index 1079)
			// the next write goes to 0.
			if (backgroundDrawer >= mStrokePhaseData.length - 1)
			{
				this.backgroundDrawerIndex = 0;
			}
		}
		catch (Exception e)
		{
			Timber.e(e);
		}
	}

	public void freezeBackground(boolean isMenuShown)
	{
		this.freeze = isMenuShown;
	}

	public int getCENTER_X()
	{
		return CENTER_X;
	}

	public int getCENTER_Y()
	{
		return CENTER_Y;
	}

	public int getHEIGHT()
	{
		return HEIGHT;
	}

	public int getWIDTH()
	{
		return WIDTH;
	}

	/**
	 * True from surfaceCreated until surfaceDestroyed.
	 */
	public boolean isReadyToUse()
	{
		return mIsDrawing;
	}
}

/*
 * Drives the kaleidoscope animation one tick at a time. A java.util.Timer calls run on its timer
 * thread, and run posts the real work to a Handler bound to the thread that built the animator, so
 * the Draw2D state is changed on that thread. Each tick may speed up the rotation, then moves the
 * pattern offset by mode: 1 drifts diagonally, 2 circles, 3 lurches in random directions and 99
 * follows the accelerometer. It then redraws Draw2D and, while the sliding pane is open, refreshes
 * the SourceImage preview. Fields such as angle, phase, dx, dy and spinStep carry motion between
 * ticks, and cancel releases the sensor listener.
 */
package com.peltenia.kaleidoscope.lib.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.peltenia.kaleidoscope.R;

import java.util.Random;
import java.util.TimerTask;

public final class KaleidoscopeAnimator extends TimerTask
{
	private Context context;
	private SharedPreferences preferences;

	private int mode;
	private boolean animated;
	
	private Draw2D drawView;
	private SourceImage sourceView;
	private MainSlidingPaneLayout slidingLayout;
	
	float angle = 0;
	boolean running = false;

	float dx = 0;
	float dy = 0;
	float phase = 0;		
	Random random = new Random();
	
	SensorManager sensorManager = null;
	SensorEventListener listener = null;
	float rotationSpeed = 0;
	float device_angle = 0;
	/**
	 * Starting change of rotationSpeed per tick, with a random sign and a size of up to about
	 * 0.0025 (1.01 × 0.5 / 200). Modes 1 to 3 later replace it with values scaled by
	 * animationSpeed.
	 */
	float spinStep = (random.nextInt(2) == 0 ? 1 : -1) * (random.nextFloat() + 0.01f) * 0.5f / 200.0f;

	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so the animator must
	 * be created on a thread that has one.
	 */
	Handler handler = new Handler();
	
	
	public KaleidoscopeAnimator(Context context, View parent, int mode, boolean animated)
	{
		this.context = context;
		this.mode = mode;
		this.animated = animated;

		// Looks up the views by id inside parent. Later, run null-checks only slidingLayout and
		// sourceView.
		this.drawView = (Draw2D)parent.findViewById(R.id.draw2D);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.sourceView = (SourceImage)parent.findViewById(R.id.sourceImage);
		this.slidingLayout = (MainSlidingPaneLayout)parent.findViewById(R.id.slidingLayout);
	}
	
	
	@Override
	public void run()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				running = true;
				float minSize = Math.min(drawView.getWidth(), drawView.getHeight());
				int s_speed = drawView.state.animationSpeed;
				
				if (animated && (mode != 99))
				{
					// Speeds the spin toward a cap of animationSpeed/15, plus one step, in
					// spinStep's direction. For example, speed 6 caps near 0.4 per tick. Once a
					// later spinStep has the other sign, the same test pulls rotationSpeed back
					// the other way.
					if (((spinStep < 0) && (rotationSpeed > -s_speed / 15.0f + spinStep)) ||
					    ((spinStep > 0) && (rotationSpeed < s_speed / 15.0f + spinStep)))
						rotationSpeed += spinStep;

					drawView.state.angle += rotationSpeed;
				}

				switch (mode)
				{
				case 1:
					{
						// Drift per tick in pixels. For example, speed 6 gives 9 × dpToPx(0.07).
						// Both offsets shrink by it, so the pattern moves diagonally.
						float d = 9.0f * DisplayHelper.dpToPx(context, 0.01f + 0.01f * s_speed);
						drawView.state.offsetX -= d * 1.0f;
						drawView.state.offsetY -= d * 1.0f;

						// On average once in 50 ticks, a new spin direction is chosen with a rate
						// of up to about animationSpeed/100.
						if (random.nextInt(50) == 0)
							spinStep = (random.nextInt(2) == 0 ? 1 : -1) * (random.nextFloat() + 0.01f) * s_speed / 100.0f;
					}
					break;
				case 2:
					{
						float r = 2.0f * DisplayHelper.dpToPx(context, 0.01f + 0.01f * s_speed);
						// The radius is one eighth of the smaller view side. The old point on the
						// circle is subtracted and the new one added, so the offset slides along
						// the circle instead of jumping. The last two assignments add a steady
						// diagonal drift of 0.2 × speed × r.
						float radius = minSize / 4.0f / 2.0f;
						float x0 = drawView.state.offsetX;
						float y0 = drawView.state.offsetY;
						x0 -= radius * (float)Math.cos(Math.toRadians((double)angle));
						y0 -= radius * (float)Math.sin(Math.toRadians((double)angle));
						// This angle is in degrees and separate from the drawn rotation. It only
						// grows, so %= keeps it in 0 to 360.
						angle += 1.0f * s_speed * r;
						angle %= 360.0f;
						x0 += radius * (float)Math.cos(Math.toRadians((double)angle));
						y0 += radius * (float)Math.sin(Math.toRadians((double)angle));
						drawView.state.offsetX = x0 - 0.2f * s_speed * r;
						drawView.state.offsetY = y0 - 0.2f * s_speed * r;

						if (random.nextInt(50) == 0)
							spinStep = (random.nextInt(2) != 0 ? -1 : 1) * (random.nextFloat() + 0.01f) * s_speed / 200.0f;
					}
					break;
				case 3:
					{
						float maxShake = DisplayHelper.dpToPx(context, 10.0f);
						float shake = DisplayHelper.dpToPx(context, 0.01f + s_speed * s_speed * 0.01f) / 10.0f;
						// t is the number of ticks the step keeps growing in one stroke, computed
						// as floor(sqrt(maxShake²/shake)) + 1.
						int t = (int)Math.sqrt(maxShake * maxShake / shake) + 1;

						// phase 0 starts a new stroke. The direction is redrawn until |dx|+|dy| is
						// at least 0.2, so a stroke never barely moves.
						if (phase == 0)
						{
							phase = 1;
							do
							{
								dx = (random.nextInt(2) == 0 ? 1 : -1) * random.nextFloat();
								dy = (random.nextInt(2) == 0 ? 1 : -1) * random.nextFloat();
								spinStep = (random.nextInt(2) == 0 ? 1 : -1) * (random.nextFloat() + 0.01f) * s_speed / 200.0f;
							}
							while (Math.abs(dx) + Math.abs(dy) < 0.2);
						}
	
						// Math.abs(phase) keeps the direction fixed for the whole stroke. The step
						// grows 1, 2, … t+1 shake units, then falls t, … 1 while phase counts up
						// from -(t+1) to 0, and then the next stroke starts.
						drawView.state.offsetX += dx * Math.abs(phase) * shake;
						drawView.state.offsetY += dy * Math.abs(phase) * shake;
	
						phase += 1;
						if (phase > t)
							phase = -phase;
					}
					break;
				case 99:	// device_movement
					// The accelerometer listener is registered on the first tick of mode 99 only,
					// and cancel unregisters it.
					// Its x/y readings drive the offset, scaled by speed/7.
					if (sensorManager == null)
					{
						dx = 0;
						dy = 0;
						sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
						Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
						listener = new SensorEventListener()
						{
							public void onSensorChanged(SensorEvent event)
							{
								dx = event.values[0];
								dy = event.values[1];
							};
							
							public void onAccuracyChanged(Sensor sensor, int accuracy) {};
						};
						sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
					}
					// dx and dy hold the last listener reading, so each tick repeats that move
					// until a new event arrives. They start at 0, so nothing moves before the
					// first reading.
					drawView.state.offsetX += dx * 1.0f * drawView.state.animationSpeed / 7.0f;
					drawView.state.offsetY += dy * 1.0f * drawView.state.animationSpeed / 7.0f;
					break;
				}
				
				drawView.invalidate();
				
				// The preview is redrawn only while the pane is open, using the bitmap and state
				// the main view has just drawn.
				if ((slidingLayout != null) && slidingLayout.isOpen() && (sourceView != null))
				{	
					sourceView.configure(drawView.sourceBitmap, drawView.state);
					sourceView.invalidate();
				}
				
				// running is true only while this posted body executes.
				running = false;
			}
		});
	}

	@Override
	public boolean cancel()
	{
		// Only mode 99 creates sensorManager, so other modes skip unregistering. TimerTask's own
		// cancel result is returned.
		if (sensorManager != null)
			sensorManager.unregisterListener(listener);
		return super.cancel();
	}
};

package com.pelrotia.app.grade5.math.widget;

import java.util.TimerTask;

/**
 * A TimerTask that runs on the timer thread and posts an ImageViewTickPostRunnable, so each frame
 * advance runs on the view's thread.
 */
class ImageViewTickTask extends TimerTask
{
	final ItoochImageView imageView;

	ImageViewTickTask(ItoochImageView imageView)
	{
		this.imageView = imageView;
	}

	@Override
	public void run()
	{
		imageView.post(new ImageViewTickPostRunnable(this));
	}
}

package com.pelrotia.app.grade5.math.widget;

import java.util.TimerTask;

/**
 * A TimerTask that runs on the timer thread and posts an ImageViewResetPostRunnable, so the reset
 * itself runs on the view's thread.
 */
class ImageViewResetTask extends TimerTask
{
	final ItoochImageView imageView;

	ImageViewResetTask(ItoochImageView imageView)
	{
		this.imageView = imageView;
	}

	@Override
	public void run()
	{
		imageView.post(new ImageViewResetPostRunnable(this));
	}
}

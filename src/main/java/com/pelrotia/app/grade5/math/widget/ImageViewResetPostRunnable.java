package com.pelrotia.app.grade5.math.widget;

/**
 * Runs on the image view's thread for ImageViewResetTask. It resets the index first and then the
 * flags.
 */
class ImageViewResetPostRunnable implements Runnable
{
	final ImageViewResetTask task;

	ImageViewResetPostRunnable(ImageViewResetTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		task.imageView.resetIndex();
		task.imageView.resetFlags();
	}
}

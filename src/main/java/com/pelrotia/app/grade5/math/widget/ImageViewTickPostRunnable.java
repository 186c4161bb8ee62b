package com.pelrotia.app.grade5.math.widget;

/**
 * Posted by ImageViewTickTask. It moves the image view one frame forward with nextFrame and then
 * calls refresh.
 */
class ImageViewTickPostRunnable implements Runnable
{
	final ImageViewTickTask task;

	ImageViewTickPostRunnable(ImageViewTickTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		task.imageView.nextFrame();
		task.imageView.refresh();
	}
}

package com.pelrotia.app.grade5.math.widget;

/**
 * Wraps ItoochImageView.step in a Runnable so it can be posted and run later.
 */
class ImageViewStepRunnable implements Runnable
{
	final ItoochImageView imageView;

	ImageViewStepRunnable(ItoochImageView imageView)
	{
		this.imageView = imageView;
	}

	@Override
	public void run()
	{
		imageView.step();
	}
}

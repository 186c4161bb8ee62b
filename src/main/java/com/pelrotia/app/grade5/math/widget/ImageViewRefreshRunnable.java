package com.pelrotia.app.grade5.math.widget;

/**
 * Wraps ItoochImageView.refresh in a Runnable so it can be posted and run later.
 */
class ImageViewRefreshRunnable implements Runnable
{
	final ItoochImageView imageView;

	ImageViewRefreshRunnable(ItoochImageView imageView)
	{
		this.imageView = imageView;
	}

	@Override
	public void run()
	{
		imageView.refresh();
	}
}

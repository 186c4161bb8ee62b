package com.pelrotia.app.grade5.math.widget;

/**
 * Holds an image view and a position so that setPosition can be applied later as a posted
 * Runnable.
 */
class ImageViewIndexRunnable implements Runnable
{
	final ItoochImageView imageView;
	final int position;

	ImageViewIndexRunnable(ItoochImageView imageView, int position)
	{
		this.imageView = imageView;
		this.position = position;
	}

	@Override
	public void run()
	{
		imageView.setPosition(position);

	}
}

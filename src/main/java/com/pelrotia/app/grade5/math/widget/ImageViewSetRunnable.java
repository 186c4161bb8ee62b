package com.pelrotia.app.grade5.math.widget;

/**
 * Holds an image view, a position and a flag, so that applyState can apply both values in one
 * later posted call.
 */
class ImageViewSetRunnable implements Runnable
{
	final ItoochImageView imageView;
	final int position;
	final boolean enabled;

	ImageViewSetRunnable(ItoochImageView imageView, int position, boolean enabled)
	{
		this.imageView = imageView;
		this.position = position;
		this.enabled = enabled;
	}

	@Override
	public void run()
	{
		imageView.applyState(position, enabled);
	}
}

package com.pelrotia.app.grade5.math.widget;

/**
 * Holds an image view and a flag value so that setFlag can be applied later, for example when
 * posted to a view or handler.
 */
class ImageViewFlagRunnable implements Runnable
{
	final ItoochImageView imageView;
	final boolean enabled;

	ImageViewFlagRunnable(ItoochImageView imageView, boolean enabled)
	{
		this.imageView = imageView;
		this.enabled = enabled;
	}

	@Override
	public void run()
	{
		imageView.setFlag(enabled);
	}
}

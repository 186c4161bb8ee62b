package com.pelrotia.app.grade5.math.widget;

import android.view.View;

/**
 * On every click, advances the ItoochImageView one frame through nextFrame, whichever view was
 * clicked.
 */
class ImageViewClickListener implements View.OnClickListener
{
	final ItoochImageView imageView;

	ImageViewClickListener(ItoochImageView imageView)
	{
		this.imageView = imageView;
	}

	@Override
	public void onClick(View view)
	{
		imageView.nextFrame();
	}
}

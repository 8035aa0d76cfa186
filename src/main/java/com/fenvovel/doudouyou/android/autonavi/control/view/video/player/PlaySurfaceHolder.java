package com.fenvovel.doudouyou.android.autonavi.control.view.video.player;

import android.view.SurfaceHolder;

/**
 * Surface callback of a Player: the video opens once its surface exists and is released with it.
 */
class PlaySurfaceHolder implements SurfaceHolder.Callback {
	private final Player player;

	PlaySurfaceHolder(Player player) {
		this.player = player;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player.setSurfaceHolder(holder);
		player.openVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		player.setSurfaceHolder(null);
		player.release();
	}
}

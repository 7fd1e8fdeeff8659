package simon.jeu.Generations;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Drawing loop. While _run is set it advances one generation and draws each pass, but only when
 * afficheEnContinu is on. It sleeps DELAY_TIME ms every pass, even when paused, so a paused loop
 * never spins.
 */
public class CanvasThread extends Thread {

	/** Loop running flag and continuous animation flag */
	private volatile boolean _run = false, afficheEnContinu = false;
	final SurfaceHolder _surfaceHolder;
	Canvas c;
	private Panel _panel;
	int DELAY_TIME;

	/**
	 * Constructor.
	 * @param surfaceHolder The drawing will be done on this surface
	 */
	public CanvasThread(SurfaceHolder surfaceHolder, Panel panel) {
		_surfaceHolder = surfaceHolder;
		_surfaceHolder.setSizeFromLayout();
		_panel = panel;
		DELAY_TIME = 50;
	}

	public void setRunning(boolean run) {
		_run = run;
	}

	@Override
	@SuppressLint("WrongCall")
	public void run() {
		while (_run) {
			if (afficheEnContinu) {
				try {
					c = _surfaceHolder.lockCanvas(null);
					// Stepping and drawing hold the holder's lock, the same lock refresh() takes,
					// so the two never draw at once.
					synchronized (_surfaceHolder) {
						// 0 keeps the grid edges as borders and 1 wraps them into a torus. Any
						// other value redraws without advancing.
						switch (MainActivity.TorusWorld) {
						case 0:
							_panel.environment.nextGenerationNoTorus();
							break;
						case 1:
							_panel.environment.nextGeneration();
							break;

						default:
							break;
						}
						_panel.onDraw(c);
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						_surfaceHolder.unlockCanvasAndPost(c);
					}
				}

			}
			try {
				sleep(DELAY_TIME);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void mettreEnPause() {
		afficheEnContinu = false;
	}

	public void mettreEnMarche() {
		afficheEnContinu = true;
	}

	public boolean estEnMarche() {
		return afficheEnContinu;
	}

	@SuppressLint("WrongCall")
	public void refresh() {
		Canvas c = null;
		try {

			c = _surfaceHolder.lockCanvas(null);
			synchronized (_surfaceHolder) {
				_panel.onDraw(c);
			}
		} finally {
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
			if (c != null) {
				_surfaceHolder.unlockCanvasAndPost(c);
			}
		}

	}

	/**
	 * Delay in ms between passes. It takes effect on the next sleep.
	 */
	public void setDelayTime(int n){
		DELAY_TIME=n;
	}


}

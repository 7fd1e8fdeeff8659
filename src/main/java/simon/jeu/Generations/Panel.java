/*
 * Draws the cell grid held in environment onto a SurfaceView, one shape per living cell, over a
 * chosen background. A CanvasThread is created when the surface appears and is stopped and joined
 * when it disappears; the public controls clear, stop, resume, random and refresh pass pausing and
 * redraw requests to that thread. Drawing works in grid units of CELL_SIZE pixels per cell, and
 * the canvas is scaled so the grid spans the screen width and the width times RATIO in height.
 * Cell values index MainActivity.paintList, while background_modeCouleur and cell_forme choose
 * among the constants declared here.
 */
package simon.jeu.Generations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class Panel extends SurfaceView implements SurfaceHolder.Callback{

	/**
	 * Static, so every Panel shares them; they stretch grid-unit drawing to the screen.
	 */
	static float scaleX = 1, scaleY = 1;
	/**
	 * Cleared on the first draw once the scale is computed, so later frames reuse the same
	 * factors.
	 */
	boolean shouldUpdateScale = true;
	CanvasThread canvasthread;

	static final int BACKGROUND_UNIQUE=0;
	static final int BACKGROUND_STARS=1;
	static final int BACKGROUND_GRADIENT=2;

	static final int CERCLE=0;
	static final int CARRE=1;
	static final int TRIANGLE=2;
	static final int CROIX=3;
	static final int CROIX2=4;
	static final int CROIX3=5;

	static final int CELL_UNIQUE=0;

	/**
	 * Pixel size of one cell in grid units; it must be nonzero when drawing starts, since the
	 * scale divides by it.
	 */
	int CELL_SIZE;
	int cell_forme=CERCLE;
	int background_modeCouleur=BACKGROUND_STARS;

	boolean first = true;
	
	RectF r = new RectF();
	RectF r_background = new RectF();

	Path path = new Path();

	//contient les infos de chaque cellules de l'écran
	Environment environment = new Environment(0);

	SurfaceHolder mHolder = getHolder();


	BitmapDrawable BackgroundImage;
	Paint background;

	public Panel(Context context, AttributeSet attrs) {
		super(context,attrs);
		mHolder.addCallback(this);	
		background = new Paint();
		background.setAntiAlias(true);
		BackgroundImage = (BitmapDrawable)getResources().getDrawable(R.drawable.background_stars);
		// Replaced in surfaceCreated; this one keeps canvasthread non-null before the surface
		// exists.
		canvasthread = new CanvasThread(mHolder, this);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The gradient end point depends on the view size, so it is rebuilt when the surface size
		// changes.
		if (background_modeCouleur==BACKGROUND_GRADIENT)
			BackgroundShaderOn();
		refresh();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {	
		// A fresh thread each time, because a Java Thread that has finished cannot be started
		// again.
		canvasthread = new CanvasThread(mHolder, this);
		canvasthread.setRunning(true);
		canvasthread.start();
		refresh();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		canvasthread.setRunning(false);
		// Join is retried until it succeeds, so the thread has finished before the surface is
		// released; interruptions are ignored.
		while (retry) {
			try {
				canvasthread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}


	/**
	 * Example: SCREEN_SIZE_WIDTH 720, CELL_SIZE 4 and 90 columns give scaleX = 720/360 = 2; with
	 * RATIO 1.5 and 135 rows, scaleY = 1080/540 = 2.
	 */
	private void updateScaleSizes(){
		scaleX=MainActivity.SCREEN_SIZE_WIDTH/(float)(CELL_SIZE*environment.grid[0].length);
		scaleY=(float)(MainActivity.SCREEN_SIZE_WIDTH*MainActivity.RATIO)/(CELL_SIZE*environment.grid.length);
	}



	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null) {
			Log.e("","canvas est null");
		}else{
			if (shouldUpdateScale){
				shouldUpdateScale = false;
				updateScaleSizes();
			}
			
			canvas.scale(scaleX, scaleY);
			if(first){
				first=false;
			}
			switch(background_modeCouleur){//backgroung
			case BACKGROUND_UNIQUE:
				// Only the UNIQUE and STARS cases set the grid rectangle; the gradient paint
				// covers the whole canvas and repeats past the grid.
				r_background.set(0,0,environment.grid[0].length*CELL_SIZE,environment.grid.length*CELL_SIZE);				
				canvas.drawColor(background.getColor());
				break;
			case BACKGROUND_STARS:
				r_background.set(0,0,environment.grid[0].length*CELL_SIZE,environment.grid.length*CELL_SIZE);
				canvas.drawBitmap(BackgroundImage.getBitmap(),null,r_background,background);
				break;
			case BACKGROUND_GRADIENT:
				canvas.drawPaint(background);
				break;
			}

			switch(cell_forme){
			case CERCLE:
				// CELL_SIZE/2 is integer division, so at size 1 the radius would be 0; such cells
				// are drawn as squares instead.
				if (CELL_SIZE>1){
					for (int h=0;h<environment.grid.length;h++){
						for(int w=0;w<environment.grid[0].length;w++){
							if (environment.grid[h][w] > 0){
								canvas.drawCircle(w*CELL_SIZE + CELL_SIZE/2,h*CELL_SIZE + CELL_SIZE/2,CELL_SIZE/2,MainActivity.paintList.get(environment.grid[h][w]-1));
								/*
				    		 	important remarque:
				    		 	quand on applique à environment.grid[h][w] la fonction get, on récupère sa couleur
				    		 	cette couleur est une ligne de la liste des couleurs.
				    		 	donc environment.grid[h][w]-1 car l'indice commence à 0 alors que les cellules vivantes commencent à 1.
								 */
							}
						}
					}
				}else{
					for (int h=0;h<environment.grid.length;h++){
						for(int w=0;w<environment.grid[0].length;w++){
							if (environment.grid[h][w] > 0){
								canvas.drawRect(w*CELL_SIZE,h*CELL_SIZE,CELL_SIZE+w*CELL_SIZE,CELL_SIZE+h*CELL_SIZE,MainActivity.paintList.get(environment.grid[h][w]-1));
							}
						}
					}
				}
				break;
			case CARRE:
				for (int h=0;h<environment.grid.length;h++){
					for(int w=0;w<environment.grid[0].length;w++){
						if (environment.grid[h][w] > 0){
							canvas.drawRect(w*CELL_SIZE,h*CELL_SIZE,CELL_SIZE+w*CELL_SIZE,CELL_SIZE+h*CELL_SIZE,MainActivity.paintList.get(environment.grid[h][w]-1));
						}
					}
				}
				break;

			case TRIANGLE:
				for (int h=0;h<environment.grid.length;h++){
					for(int w=0;w<environment.grid[0].length;w++){
						if (environment.grid[h][w] > 0){
							// Apex at the top middle, base along the bottom edge; the path is
							// reset after each draw so triangles do not pile up in one path.
							path.moveTo(w*CELL_SIZE + CELL_SIZE/2,h*CELL_SIZE);
							path.lineTo(w*CELL_SIZE,h*CELL_SIZE+CELL_SIZE);
							path.lineTo(w*CELL_SIZE+CELL_SIZE,h*CELL_SIZE+CELL_SIZE);
							path.close();
							canvas.drawPath(path, MainActivity.paintList.get(environment.grid[h][w]-1));
							path.reset();
						}
					}
				}
				break;

			// A plus sign through the cell centre.
			case CROIX:
				for (int h=0;h<environment.grid.length;h++){
					for(int w=0;w<environment.grid[0].length;w++){
						if (environment.grid[h][w] > 0){
							canvas.drawLine(w*CELL_SIZE+CELL_SIZE/2, h*CELL_SIZE, w*CELL_SIZE+CELL_SIZE/2, h*CELL_SIZE + CELL_SIZE, MainActivity.paintList.get(environment.grid[h][w]-1));
							canvas.drawLine(w*CELL_SIZE, h*CELL_SIZE+CELL_SIZE/2, w*CELL_SIZE + CELL_SIZE, h*CELL_SIZE+CELL_SIZE/2, MainActivity.paintList.get(environment.grid[h][w]-1));
						}
					}
				}
				break;

			// Both diagonals from corner to corner, forming an X.
			case CROIX2:
				for (int h=0;h<environment.grid.length;h++){
					for(int w=0;w<environment.grid[0].length;w++){
						if (environment.grid[h][w] > 0){
							canvas.drawLine(w*CELL_SIZE, h*CELL_SIZE, w*CELL_SIZE+CELL_SIZE, h*CELL_SIZE+CELL_SIZE, MainActivity.paintList.get(environment.grid[h][w]-1));
							canvas.drawLine(w*CELL_SIZE+CELL_SIZE, h*CELL_SIZE, w*CELL_SIZE, h*CELL_SIZE+CELL_SIZE, MainActivity.paintList.get(environment.grid[h][w]-1));
						}
					}
				}
				break;

			// The X and the plus sign together.
			case CROIX3:
				for (int h=0;h<environment.grid.length;h++){
					for(int w=0;w<environment.grid[0].length;w++){
						if (environment.grid[h][w] > 0){
							canvas.drawLine(w*CELL_SIZE, h*CELL_SIZE, w*CELL_SIZE+CELL_SIZE, h*CELL_SIZE+CELL_SIZE, MainActivity.paintList.get(environment.grid[h][w]-1));
							canvas.drawLine(w*CELL_SIZE+CELL_SIZE, h*CELL_SIZE, w*CELL_SIZE, h*CELL_SIZE+CELL_SIZE, MainActivity.paintList.get(environment.grid[h][w]-1));
							canvas.drawLine(w*CELL_SIZE+CELL_SIZE/2, h*CELL_SIZE, w*CELL_SIZE+CELL_SIZE/2, h*CELL_SIZE + CELL_SIZE, MainActivity.paintList.get(environment.grid[h][w]-1));
							canvas.drawLine(w*CELL_SIZE, h*CELL_SIZE+CELL_SIZE/2, w*CELL_SIZE + CELL_SIZE, h*CELL_SIZE+CELL_SIZE/2, MainActivity.paintList.get(environment.grid[h][w]-1));
						}
					}
				}
				break;
			}
		}
	}

	public void clear(){
		// The grid is wiped before pausing and the redraw request comes last, so the redraw sees
		// the empty grid.
		environment.Raz();
		stop();
		first = true;
		canvasthread.refresh();
	}

	public void stop(){
		canvasthread.mettreEnPause();
	}

	public void resume(){
		canvasthread.mettreEnMarche();
	}

	public void random(){
		// clear() pauses and wipes again, so aleatoire fills an empty grid, which is then redrawn.
		stop();
		clear();
		environment.aleatoire();
		first=true;
		canvasthread.refresh();
	}
	
	public void refresh(){
		first = true;
		canvasthread.refresh();
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		if (background_modeCouleur==BACKGROUND_GRADIENT)
			BackgroundShaderOn();
	}
	
	Shader mShaderBackground;

	public void BackgroundShaderOn(){
		// Same factors as updateScaleSizes, kept local so the shared static scale is untouched.
		float scale_x=MainActivity.SCREEN_SIZE_WIDTH/(float)(CELL_SIZE*environment.grid[0].length);
		float scale_y=(float)(MainActivity.SCREEN_SIZE_WIDTH*MainActivity.RATIO)/(CELL_SIZE*environment.grid.length);
		// The gradient end point divides width by the x scale and height by the y scale. With the
		// canvas scaled, the gradient runs corner to corner and repeats beyond it.
		mShaderBackground =new LinearGradient(0, 0, getWidth()/scale_x, getHeight()/scale_y, new int[]
				{
				0xFFFF0000,
				0xFF00FF00,
				0xFF0000FF,
				0xFFFFFF00,
				0xFFFF0000
				},null, Shader.TileMode.REPEAT);
		background.setShader(mShaderBackground);
	}

	public void BackgroundShaderOff(){
		// A new default Paint drops the shader and also the anti-aliasing set in the constructor.
		background = new Paint();
	}

}

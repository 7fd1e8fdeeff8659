/*
 * Hosts the cellular-automaton game screen: it wires the game panel, buttons and seek bars, and
 * turns touches into cell edits or grid shifts. Sizing waits until the window has focus, because
 * the layout only has real dimensions then; a Handler message runs the first setup, which reads
 * the layout size, loads preferences and builds a random grid. Much state is static and shared by
 * the handler, the listeners and the static helpers: the panel, the screen width and height,
 * RATIO, the touch mode and the colour settings. Preferences are loaded in checkPreferences, which
 * ends by calling updateColors to rebuild the per-state paints, and updateSurface must run after
 * any change of grid width so the cell size and panel height follow it.
 */
package simon.jeu.Generations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Activité principale de l'application, affichant la grille de jeu
 * @see Panel
 *
 */
public class MainActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener{
	
	/** Url du lien vers l'application sur Google Play. **/
	private static final String URL= "https://play.google.com/store/apps/details?id=simon.jeu.Generations";
	
	/** Pour les méthodes étant exécutées avec un certain decalage **/
	static final int INIT=1, UPDATE_SIZE=2, SCREEN_ORIENTATION=3;
	
	static int touchMode=0; 				//0 -> modifier carré, 1 -> déplacer la grille
	
	static int touchModeId=-1;				//id de l'item du mode de toucher choisi, -1 si aucun
	
	SupportDialog supportDialog;
	
	/** Paintlist contient les differentes cases et leurs couleur efin de pouvoir afficher des cases de couleurs differentes. **/
	static ArrayList<Paint> paintList=new ArrayList<Paint>();
	
	/** Vue de fond modifiable. **/
	static RelativeLayout backgroundEditable;
	
	/** Panel dans lequel se déroule le jeu. **/
	static Panel surface;
	
	/** Layout contenant les différents boutons en mode paysage. **/
	static LinearLayout tableBoutons;
	
	/** Layouts contenant les boutons en mode portrait. **/
	static LinearLayout tr1,tr2;
	
	/** Layout contenant la grille de jeu, ainsi que jusqu'à deux lignes de boutons. **/
	LinearLayout patron;
	
	/** Referances vers les seekbars de taille et de vitesse. **/
	static SeekBar taille, vitesse;
	
	/** Referances vers les differents boutons permettant de lancer, relancer ou reinitialiser le jeu. **/
	ImageButton Rules, Clear, Random, Start_Stop, min, max, min_Clear, min_Random, min_Start;
	
	/**
	 * Loaded from the "torus" preference in checkPreferences, with 1 as the default, and written
	 * back so the value stays stored.
	 */
	static int TorusWorld;
	
	/** Dimensions de la zone de jeu. **/
	static int SCREEN_SIZE_HEIGHT, SCREEN_SIZE_WIDTH;
	
	/** Rapport hauteur / largeur de la zone de jeu. **/
	static double RATIO;
	
	/** Les états permettant de garder en mémoire le monde actuel lors d'un changement d'orientation pour le retablir. **/
	static int temp_size;
	static String temp_world;
	
	/** Tableau 2D sauvegardant momentanément l'etat du jeu pour le recuperer avec l'option load si nécessaire. **/
	int[][] tempGrid;
	
	/** Vaut true lorsqu'on a changé l'orientation. **/
	static boolean hasChangedOrientation=false; 
	
	/** Couleurs de début, de milieu et de fin du dégradé des cellules. **/
	static int f_color,m_color,e_color;
	
	/** Gère les traitements différés : initialisation, redimensionnement et changement d'orientation. **/
	private Handler handler=new Handler(){
		
		// Stays false until the first INIT message runs, so the full setup runs once; later INIT
		// messages, sent on each regain of focus, only ask the panel to rescale.
		boolean isInit=false;
		
		@Override
		public void handleMessage(Message msg) {
			// Messages are handled on the thread that created this Handler, the UI thread, so view
			// sizes and seek bars can be touched here directly.
			switch(msg.what){
			case INIT :
				refreshBackgroundTableBoutons();
				
					
				//initialisations une fois le contenu chargé afin d'avoir les dimensions de celui-ci
				if(isInit){
					// The grid is already built, so keep it and only mark the scale as stale.
					surface.shouldUpdateScale=true;
				}
					
				else{
					
					isInit=!isInit;
					
					
					//recupere les dimensions après avoir creer la vue
					updateSizes();
					
					if(hasChangedOrientation){
						//si la grille n'est pas restecomme avant le changement d'orientation
						handler.sendMessage(handler.obtainMessage(SCREEN_ORIENTATION));
					}else{
						// setProgress called from code reaches the size listener with fromUser
						// false, so it moves the bar without rebuilding the grid.
						taille.setProgress(surface.environment.grid[0].length);
						checkPreferences();
						
						updateSurface();
						
						// The fresh-start grid is 50 cells wide and gets random contents; the bar
						// is then set to match the width.
						surface.environment.modifierEnvironment(50, 1);
						surface.environment.aleatoire();
		
						taille.setProgress(50);
						surface.refresh();
					}
				}		
				break;
			
			case UPDATE_SIZE:
				// Sent 500 ms after the bars are hidden or shown, so the new layout has been
				// measured before its size is read.
				updateSizes();
				updateSurface();
				surface.refresh();
				break;
				
			case SCREEN_ORIENTATION :

				taille.setProgress(surface.environment.grid[0].length);
				checkPreferences();
				
				updateSurface();
				
				// The width is picked from the aspect ratio. In landscape, with RATIO 0.5, it is
				// 1/0.5*30 = 60 cells; in portrait, with RATIO 1.5, it is 1.5*50 = 75 cells.
				surface.environment.modifierEnvironment((int) ((RATIO<1)? 1/RATIO*30 : RATIO*50) , 1);
				surface.environment.aleatoire();

				taille.setProgress((int) ((RATIO<1)? 1/RATIO*30 : RATIO*50));
				surface.refresh();
				
				break;
			}
			
		}
	};
	
	/**
	 * Set on each ACTION_DOWN in draw mode: true when the first touched cell was alive, so the
	 * whole drag erases instead of drawing.
	 */
	boolean effacer=false;
	/**
	 * Last cell handled during a drag, or -1 when none, so that moving inside one cell edits it
	 * only once.
	 */
	int oldX=-1,oldY=-1,newX,newY;
	
	/**
	 * Anchor cell for move mode; it advances after each shift so every ACTION_MOVE applies only
	 * the newest delta.
	 */
	int startX,startY,currentX,currentY;
	
	//sauvegarde le monde si l'activité est détruite sans être terminée
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Only when the system destroys the activity without finishing it, for example on
		// rotation, are the grid and its width written to the cache; finish() from back skips
		// this.
		if(!this.isFinishing()){
			Cache.saveData(this,"temp_world",surface.environment.grid, false);
			Cache.saveData(this, "temp_size", surface.environment.grid[0].length, false);
		}
	}
	
	/** Met à jour le fond en fonction du mode de background choisi dans les préférences de l'utilisateur. **/
	protected void refreshBackgroundTableBoutons(){
		SharedPreferences mgr = PreferenceManager.getDefaultSharedPreferences(this);
		// Stars is the default mode. Stars and gradient both clear the layout colour, which lets
		// whatever is drawn behind it show through.
		switch(mgr.getInt("background_mode",Panel.BACKGROUND_STARS)){
		//couleurs
		case Panel.BACKGROUND_UNIQUE:
			backgroundEditable.setBackgroundColor(mgr.getInt("background_color", Color.BLACK));
			break;
		case Panel.BACKGROUND_STARS:
			backgroundEditable.setBackgroundColor(Color.TRANSPARENT);	
			break;
		case Panel.BACKGROUND_GRADIENT :
			backgroundEditable.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
	}
	
	/** Lancement principal lors de la création de l'activité. **/
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
     
       //indique si un changement d'orientation s'est produit
       hasChangedOrientation = savedInstanceState!=null;

       //recupere les addresses des differents composants graphiques
       initComposants();
    }
	
	/** Recupere les dimensions et les differents ratios. **/
	protected void updateSizes(){
		
		Log.e("",SCREEN_SIZE_WIDTH+" -> "+patron.getWidth());
		Log.e("",SCREEN_SIZE_HEIGHT+" -> "+patron.getHeight());
		
		// The container's size, not the panel's, is read, because updateSurface then sizes the
		// panel from it.
		SCREEN_SIZE_WIDTH=patron.getWidth();
		SCREEN_SIZE_HEIGHT=patron.getHeight();
		
		// Height over width. For 720x1080 this gives RATIO 1.5 and a size bar maximum of 360
		// cells.
		RATIO=(double) SCREEN_SIZE_HEIGHT/SCREEN_SIZE_WIDTH;
		taille.setMax(SCREEN_SIZE_WIDTH/2);
	}
	
	
	/** Cree le menu local. **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.menu,menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		if(touchModeId!=-1){
			// Copies the icon of the chosen touch mode onto the touch-mode menu entry, so the
			// action bar shows the active mode.
			Drawable icon=menu.findItem(touchModeId).getIcon();
			menu.findItem(R.id.touchMode).setIcon(icon);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/** Quitte lors d'un appuye sur back. **/
	@Override
	public void onBackPressed(){
		finish();
	}

	/** Gere l'appuye sur un bouton du menu local. **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		
		//menu local
		
		case R.id.touchModeCreate :
			touchModeId=item.getItemId();
			touchMode=0;
			// Makes the menu be rebuilt, which runs onPrepareOptionsMenu again with the new
			// touchModeId.
			invalidateOptionsMenu();
			
			break;
			
		case R.id.touchModeMove :
			touchModeId=item.getItemId();
			touchMode=1;
			invalidateOptionsMenu();
			
			break;
			
		case R.id.couleurs :	
				ColorDialog cd=new ColorDialog(this);
				cd.show();
			return true;
			
		case R.id.formes :
			ShapeDialog shapeDialog=new ShapeDialog(this);
			shapeDialog.show();
			return true;
			
		case R.id.background :
			ColorPickerDialog_Background picker=new ColorPickerDialog_Background(this, surface.background.getColor());
			picker.show();
			surface.refresh();
			return true;
		
		case R.id.save :
			// A cell-by-cell copy, so later changes to the live grid do not alter the saved one.
			tempGrid=new int[surface.environment.grid.length][surface.environment.grid[0].length];
			for(int i=0;i<tempGrid.length;i++){
				for(int j=0;j<tempGrid[0].length;j++){
					tempGrid[i][j]=surface.environment.grid[i][j];
				}
			}
			
			Toast.makeText(this, getResources().getString(R.string.save_toast), Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.load :
			
			//on a pas encore enregistré un monde
			if(tempGrid==null){
				// Nothing is saved yet, so only a message is shown and the grid stays as it is.
				Toast.makeText(this, getResources().getString(R.string.load_error_toast), Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Rebuilds the environment with the saved width before copying; its row count comes
			// from the current RATIO, so only the rows that both grids have are copied.
			surface.environment.modifierEnvironment(tempGrid[0].length, 1);
			
			for(int i=0;i<Math.min(tempGrid.length, surface.environment.grid.length);i++){
				for(int j=0;j<surface.environment.grid[0].length;j++){
					surface.environment.grid[i][j]=tempGrid[i][j];
				}
			}
			
			updateSurface();
			surface.refresh();
			Toast.makeText(this, getResources().getString(R.string.load_toast), Toast.LENGTH_SHORT).show();
			break;
		
		case R.id.infos :
			Intent i=new Intent(this,StartActivity.class);
			Bundle b=new Bundle();
			b.putBoolean("fromMain",true);
			i.putExtras(b);
			startActivity(i);
			
			return true;
			
		case R.id.propos :
			AboutDialog abd=new AboutDialog(this);
			abd.show();
			return true;
		
		default : return false;
		
		}
		// Reached after each case that ends with break instead of return.
		return false;
	}

	//initialise tous les composants de l'interface
    private void initComposants(){
    	
    	// A fresh list for each created activity; updateColors fills it later through
    	// checkPreferences.
    	paintList = new ArrayList<Paint>();
		
    	
    	//.une fois recupere, on initialise les composants graphiques 
		patron=(LinearLayout) findViewById(R.id.patron);
		surface=(Panel) findViewById(R.id.panel);
		
		// The panel's own listener returns true and so consumes its touches; the activity's
		// onTouchEvent only gets touches that no view consumed.
		surface.setOnTouchListener(new MyOnTouchListener());
		
		tableBoutons=(LinearLayout) findViewById(R.id.TableLayout01);
		tr1=(LinearLayout) findViewById(R.id.TableRow01);
		tr2=(LinearLayout) findViewById(R.id.TableRow02);
		
		backgroundEditable=(RelativeLayout) findViewById(R.id.backgroundEditable);
		
		Start_Stop=(ImageButton) findViewById(R.id.Start_Stop);
		Start_Stop.setOnClickListener(this);
		
		Clear=(ImageButton) findViewById(R.id.Clear);
		Clear.setOnClickListener(this);
		
		Random=(ImageButton) findViewById(R.id.Random);
		Random.setOnClickListener(this);
		
		Rules=(ImageButton) findViewById(R.id.Rules);
		Rules.setOnClickListener(this);
		
		min=(ImageButton) findViewById(R.id.minimize);
		min.setOnClickListener(this);
		max=(ImageButton) findViewById(R.id.maximize);
		max.setOnClickListener(this);
		min_Start=(ImageButton) findViewById(R.id.min_play);
		min_Start.setOnClickListener(this);
		min_Clear=(ImageButton) findViewById(R.id.min_clear);
		min_Clear.setOnClickListener(this);
		min_Random=(ImageButton) findViewById(R.id.min_random);
		min_Random.setOnClickListener(this);
		
		
		taille=(SeekBar) findViewById(R.id.Size);
		// Uses whatever width the static field holds now, 0 on a first launch; updateSizes resets
		// the maximum once the layout has been measured.
		taille.setMax(SCREEN_SIZE_WIDTH/2);
		taille.setProgress(0);
		taille.setOnSeekBarChangeListener(
			 new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					// Only drags by the user that change the width rebuild the grid, so
					// setProgress calls from code are ignored here.
					if(fromUser && surface.environment.grid[0].length!=seekBar.getProgress()){
						
						boolean shouldResume=false;
						
						// Remembers whether the game was running, so it can be resumed once the
						// grid has been resized.
						if(surface.canvasthread.estEnMarche()){
							shouldResume=true;
						}
						
						surface.stop();
						
						// Holding the surface holder's lock keeps the grid from changing while it
						// is being rebuilt.
						synchronized(surface.canvasthread._surfaceHolder){
							// Four cells is the smallest width. At the bar's maximum, one cell
							// less is used.
							if(seekBar.getProgress()<4){
								surface.environment.modifierEnvironment(4,2);
							}
							else if(seekBar.getProgress()==seekBar.getMax()){
								surface.environment.modifierEnvironment(seekBar.getProgress()-1, 2);
							}
							else if(surface.environment.grid[0].length%2==0){
								
								if(seekBar.getProgress()%2==0){
									surface.environment.modifierEnvironment(seekBar.getProgress(), 2);
								}else{
									if(seekBar.getProgress()>surface.environment.grid[0].length){
										surface.environment.modifierEnvironment(seekBar.getProgress()+1, 2);
									}
									else{
										surface.environment.modifierEnvironment(seekBar.getProgress()-1, 2);
									}
								}
							}else{
								if(seekBar.getProgress()%2==0){
									if(seekBar.getProgress()>surface.environment.grid[0].length){
										surface.environment.modifierEnvironment(seekBar.getProgress()+1, 2);
									}
									else{
										surface.environment.modifierEnvironment(seekBar.getProgress()-1, 2);
									}
								}else{
									surface.environment.modifierEnvironment(seekBar.getProgress(), 2);
								}
							}
						}
						updateSurface();
						surface.refresh();
						
						if(shouldResume) surface.resume();	
					}
					
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {	
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					Log.i("","size= "+seekBar.getProgress());	
				}
			  });
		
		vitesse=(SeekBar) findViewById(R.id.Speed);
		vitesse.setOnSeekBarChangeListener(
			 new SeekBar.OnSeekBarChangeListener(){
	
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					// A higher bar value means a shorter delay between generations: progress 800
					// gives (1000-800)/4 = 50.
					surface.canvasthread.setDelayTime((1000-seekBar.getProgress())/4);				
				}
	
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {	
					 
				}
	
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {							
				}
			  });
	
			vitesse.setProgress(800);
 	}
    

    /** Gère le lancement en fonction de l'orientation. **/
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    	if(hasFocus){
    		// The first gain of focus is the earliest point where the layout has real sizes, so
    		// INIT does the setup here.
    		handler.sendMessage(handler.obtainMessage(INIT));	
    	}
    	else{
    		// On losing focus, for example when a dialog or another activity opens, the game stops
    		// and the button is put back to its "Start" state.
    		Start_Stop.setTag("Start");
			Start_Stop.setImageResource(R.drawable.ic_start);
			min_Start.setBackgroundResource(R.drawable.ic_min_start);
			surface.stop();
    	}
    	
    	super.onWindowFocusChanged(hasFocus);
    }
    
    /** Gere l'appuye sur un bouton. **/
    @Override
	public void onClick(View view) {
		switch(view.getId())
		{
			
		case R.id.min_play :
		case R.id.Start_Stop:
			// The tag keeps the button's state: "Stop" means the game is running, so a press stops
			// it; otherwise the current speed is applied and the game resumes.
			if(Start_Stop.getTag().equals("Stop"))
			{	
				Start_Stop.setTag("Start");
				Start_Stop.setImageResource(R.drawable.ic_start);
				min_Start.setBackgroundResource(R.drawable.ic_min_start);
				surface.stop();
			}

			else
			{
				surface.canvasthread.setDelayTime((1000-vitesse.getProgress())/4);
				Start_Stop.setTag("Stop");
				Start_Stop.setImageResource(R.drawable.ic_stop);
				min_Start.setBackgroundResource(R.drawable.ic_min_stop);
				surface.resume();
			}
			
			break;
				
		case R.id.min_clear :
		case R.id.Clear:
			// Clear, Random and Rules all put the controls back to the stopped look before acting
			// on the panel.
			Start_Stop.setTag("Start");
			Start_Stop.setImageResource(R.drawable.ic_start);
			min_Start.setBackgroundResource(R.drawable.ic_min_start);
			surface.clear();
			break;
		
		case R.id.min_random :
		case R.id.Random :
			
			//modifie l'etat du jeu avant de lancer l'aleatoire
			Start_Stop.setTag("Start");
			Start_Stop.setImageResource(R.drawable.ic_start);
			min_Start.setBackgroundResource(R.drawable.ic_min_start);
			
			surface.random();
			break;
		
		case R.id.Rules :			
			Start_Stop.setTag("Start");
			Start_Stop.setImageResource(R.drawable.ic_start);
			min_Start.setBackgroundResource(R.drawable.ic_min_start);
			
			surface.stop();
			Intent i=new Intent(this, RulesActivity.class);
			startActivity(i);
			break;
		
		case R.id.minimize :
			
			// Hides the action bar and both button rows and shows the small floating buttons,
			// which leaves more room for the grid.
			getActionBar().hide();
			tr1.setVisibility(View.GONE);
			tr2.setVisibility(View.GONE);
				
			min.setVisibility(View.GONE);
			max.setVisibility(View.VISIBLE);
			
			
			min_Clear.setVisibility(View.VISIBLE);
			min_Random.setVisibility(View.VISIBLE);
			min_Start.setVisibility(View.VISIBLE);
			
			
			//met à jour les dimensions une fois la disposition modifiée
			handler.sendMessageDelayed(handler.obtainMessage(UPDATE_SIZE),500);
			break;
		
		case R.id.maximize :
			
			getActionBar().show();
			tr1.setVisibility(View.VISIBLE);
			tr2.setVisibility(View.VISIBLE);
		
			min.setVisibility(View.VISIBLE);
			max.setVisibility(View.GONE);
				
			min_Clear.setVisibility(View.GONE);
			min_Random.setVisibility(View.GONE);
			min_Start.setVisibility(View.GONE);
			
			//met à jour les dimensions une fois la disposition modifiée
			handler.sendMessageDelayed(handler.obtainMessage(UPDATE_SIZE),500);
			break;
		}
	}
    
    
    public static void updateSurface(){
    	// Integer division, then one pixel less for spacing. With a width of 720 and 50 columns:
    	// 719/50 = 14, minus 1 = 13 px.
    	surface.CELL_SIZE=(int)Math.floor((SCREEN_SIZE_WIDTH-1)/surface.environment.grid[0].length-1);
    	
    	ViewGroup.LayoutParams lp=surface.getLayoutParams();
    	// The panel's height follows the measured aspect ratio, so the panel keeps the container's
    	// proportions.
    	lp.height=(int)(SCREEN_SIZE_WIDTH*RATIO);
    	lp.width=SCREEN_SIZE_WIDTH;
    	surface.setLayoutParams(lp);
    	
    	// Tells the panel that its scale must be worked out again before the next draw.
    	surface.shouldUpdateScale=true;
    }
    
    
    public void toggleCellule(int x, int y){
    	// Despite the name, this sets the cell to a fixed value: 0 while erasing, 1 while drawing.
    	// The grid is indexed by row, then column.
    	if(effacer) surface.environment.grid[y][x]=0;
    	else surface.environment.grid[y][x]=1;
    }
    
    
	/** Gère le touché de la base Ongesture, dépend du mode de touché choisit. **/
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Same handling as MyOnTouchListener, applied to touches that reach the activity instead
		// of the panel.
		switch(touchMode){
		
		//creation avec touché continu
		case 0 :
			// CELL_SIZE cancels out, so x is divided by SCREEN_SIZE_WIDTH/columns. For 720 px and
			// 50 columns the divisor is 14.4, and x = 100 falls in column 6.
			newX=(int) (event.getX() / ((float)surface.CELL_SIZE*SCREEN_SIZE_WIDTH / (surface.CELL_SIZE*surface.environment.grid[0].length)));
			newY=(int) (event.getY() / ((float)surface.CELL_SIZE*(float)(SCREEN_SIZE_WIDTH*RATIO) / (surface.CELL_SIZE*surface.environment.grid.length)));
			
			// Lifting the finger clears the last cell, so the next touch edits even the same cell
			// again.
			if(event.getAction()==MotionEvent.ACTION_UP){
				oldX=-1;oldY=-1;
				return true;
			}
			
			if( newX==oldX && newY==oldY) return true;
			
			oldX=newX;
			oldY=newY;
					
			// Touches outside the grid edit nothing, but the method still refreshes and returns
			// true.
			if(newX>=surface.environment.grid[0].length || newY>=surface.environment.grid.length || newX<=-1 || newY<=-1) break;
			
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					
					if(surface.environment.grid[newY][newX]==1){
						effacer=true;
					}else effacer=false;
					
					toggleCellule(newX, newY);
	
					break;
	
				case MotionEvent.ACTION_MOVE:
					// During a drag, cells already in the target state are skipped.
					if( effacer && surface.environment.grid[newY][newX]==0 
					|| !effacer && surface.environment.grid[newY][newX]==1 ) break;
					toggleCellule(newX, newY);
					break;
					
				case MotionEvent.ACTION_UP :
					oldX=-1;oldY=-1;
					break;
			}
			
			break;
			
		//deplacement du monde	
		case 1 :
			switch(event.getAction()){
			
				case MotionEvent.ACTION_DOWN:
					
					startX=(int) (event.getX() / ((float)surface.CELL_SIZE*SCREEN_SIZE_WIDTH / (surface.CELL_SIZE*surface.environment.grid[0].length)));
					startY=(int) (event.getY() / ((float)surface.CELL_SIZE*(float)(SCREEN_SIZE_WIDTH*RATIO) / (surface.CELL_SIZE*surface.environment.grid.length)));
					break;
			
				case MotionEvent.ACTION_MOVE :
					currentX=(int) (event.getX() / ((float)surface.CELL_SIZE*SCREEN_SIZE_WIDTH / (surface.CELL_SIZE*surface.environment.grid[0].length)));
					currentY=(int) (event.getY() / ((float)surface.CELL_SIZE*(float)(SCREEN_SIZE_WIDTH*RATIO) / (surface.CELL_SIZE*surface.environment.grid.length)));
					
					// Shifts the grid by the number of whole cells the finger crossed since the
					// last event.
					surface.environment.deplacer(currentX-startX,currentY-startY);
					startX=currentX;
					startY=currentY;
					break;
					
				case MotionEvent.ACTION_UP:
					break;
			}
			break;
		}
		
		// While the game runs its own thread redraws, so a refresh is needed only when it is
		// stopped.
		if (!surface.canvasthread.estEnMarche()) {
		    surface.refresh();
		}
		return true;
	}
	
	/**
	 * The gesture callbacks only return fixed values and take no other action.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {	
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	
	public static void updateColors(Context c){
    	
    	SharedPreferences mgr = PreferenceManager.getDefaultSharedPreferences(c);
    	SharedPreferences.Editor editor = mgr.edit();
    	editor.putInt("start_color", f_color);
    	editor.putInt("middle_color", m_color);
    	editor.putInt("end_color", e_color);
    	editor.commit();
    	
    	// Step per colour channel between two stops, over states/2 steps. With 8 states, red to
    	// 0xFFFF9200 gives a green step of 146/4 = 36, and from there to yellow (255-146)/4 = 27.
    	int r1 = (Color.red(m_color) - Color.red(f_color))/(surface.environment.states/2);
		int g1 = (Color.green(m_color) - Color.green(f_color))/(surface.environment.states/2);
		int b1 = (Color.blue(m_color) - Color.blue(f_color))/(surface.environment.states/2);
		
		int r2 = (Color.red(e_color) - Color.red(m_color))/(surface.environment.states/2);
		int g2 = (Color.green(e_color) - Color.green(m_color))/(surface.environment.states/2);
		int b2 = (Color.blue(e_color) - Color.blue(m_color))/(surface.environment.states/2);
				
    	paintList = new ArrayList<Paint>();
    	int count=0;
    	// Builds states-1 paints: the first (states-1)/2 fade from start towards middle, the rest
    	// go from middle towards end. With 8 states, greens are 0, 36, 72, then 146, 173, 200,
    	// 227.
    	for(int i=0; i<surface.environment.states-1; i++){
    		Paint p = new Paint();
    		
    		if(i<(surface.environment.states-1)/2){
    			p.setColor(Color.rgb(Color.red(f_color)+i*r1, Color.green(f_color)+i*g1, Color.blue(f_color)+i*b1));
    		}
    		else{
    			p.setColor(Color.rgb(Color.red(m_color)+count*r2, Color.green(m_color)+count*g2, Color.blue(m_color)+count*b2));
    			count++;
    		}
    		p.setAntiAlias(true);
    		
    		
    		if(mgr.getString("cell_style", "fill").equals("stroke")){
				p.setStyle(Paint.Style.STROKE);
			}else{
				p.setStyle(Paint.Style.FILL);
			}
    		paintList.add(p);
    	}
    	// The first and last paints are forced to the exact end colours, which integer steps can
    	// miss; in the 8-state example the last green becomes 255 instead of 227.
    	paintList.get(0).setColor(f_color);
    	if(paintList.size()>1) paintList.get(paintList.size()-1).setColor(e_color);
    	
    	updateSurface();
    	surface.refresh();
    }
	
	public void checkPreferences(){
    	// Each setting is read with its default and written back, so defaults get stored on first
    	// launch and the stored values stay the same on later launches.
    	SharedPreferences mgr = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
    	SharedPreferences.Editor editor = mgr.edit();
    	
    	TorusWorld=mgr.getInt("torus", 1);
    	editor.putInt("torus", TorusWorld);
    	
    	surface.background_modeCouleur=mgr.getInt("background_mode", Panel.BACKGROUND_STARS);
    	editor.putInt("background_mode", surface.background_modeCouleur);
    	
		f_color=mgr.getInt("start_color",Color.RED);
		editor.putInt("start_color", f_color);
		
		m_color=mgr.getInt("middle_color",0xFFFF9200);
		editor.putInt("middle_color", m_color);
   	 
		e_color=mgr.getInt("end_color",Color.YELLOW);
		editor.putInt("end_color", e_color);
		
		surface.cell_forme=mgr.getInt("cell_shape", Panel.CERCLE);
		editor.putInt("cell_shape", surface.cell_forme);
	
    	surface.background.setColor(mgr.getInt("background_color",Color.BLACK));
    	editor.putInt("background_color",surface.background.getColor());
	
    	
    	// Rules are stored as strings of digits, one digit per neighbour count; defaults are "2"
    	// for staying alive and "23" for being born.
    	surface.environment.stay=stringToRule(mgr.getString("stay", "2"));
    	editor.putString("stay",mgr.getString("stay","2"));

		surface.environment.born=stringToRule(mgr.getString("born", "23"));
		editor.putString("born",mgr.getString("born","23"));

		surface.environment.states=mgr.getInt("states",8);
		editor.putInt("states",mgr.getInt("states",8));
		
		// The key is absent only before the first launch has run this method, so the welcome
		// dialog appears once.
		if (!mgr.contains("first_time_launched")) 
	    {
	         editor.putBoolean("first_time_launched", false);
	         showFirstTimeDialog();
	    }
		
		editor.commit();
		// Must come after states and the colours are set, since the gradient is computed from
		// them.
		updateColors(this);
	}
	
	public void showFirstTimeDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);	
		builder.setTitle(R.string.monde);
		builder.setIcon(R.drawable.ic_monde);
		builder.setMessage(R.string.monde2);
		
		// Android's positive button dismisses the dialog, so the empty handler is enough to close
		// it.
		builder.setCancelable(false); //ne se ferme que par le bouton
		builder.setPositiveButton(R.string.debut_button, new DialogInterface.OnClickListener(){
			public void onClick (DialogInterface dialog, int which) { 				
			}
		});
		AlertDialog alert=builder.create();
		alert.show();
	}
	
	private static ArrayList<Integer> stringToRule(String string){
		ArrayList<Integer> res = new ArrayList<Integer>();
		
		for(int i=0; i<string.length(); i++){
			// Subtracting 48 turns each character '0'..'9' into its digit: "23" gives [2, 3].
			res.add(string.charAt(i)-48);
		}
		return res;
	}
	
	public static String ruleToString(ArrayList<Integer> rule){
		String s = "";
		for(int i=0; i<rule.size(); i++){
			// Inverse of stringToRule for single digits: [2, 3] gives "23".
			s=s+String.valueOf(rule.get(i));
		}
		return s;
	}
	
	/**
	 * Set on the panel by initComposants; it converts a touch to a cell and, depending on
	 * touchMode, paints or erases cells or shifts the whole grid.
	 */
	class MyOnTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch(touchMode){
			
			//creation avec touché continu
			case 0 :
				// Finger position divided by the on-screen size of one cell, taken from the width
				// and ratio and not from the rounded CELL_SIZE, which cancels out.
				newX=(int) (event.getX() / ((float)surface.CELL_SIZE*SCREEN_SIZE_WIDTH / (surface.CELL_SIZE*surface.environment.grid[0].length)));
				newY=(int) (event.getY() / ((float)surface.CELL_SIZE*(float)(SCREEN_SIZE_WIDTH*RATIO) / (surface.CELL_SIZE*surface.environment.grid.length)));
				
				if(event.getAction()==MotionEvent.ACTION_UP){
					oldX=-1;oldY=-1;
					return true;
				}
				
				if( newX==oldX && newY==oldY) return true;
				
				oldX=newX;
				oldY=newY;
						
				// Touches outside the grid edit nothing; a refresh can still follow below.
				if(newX>=surface.environment.grid[0].length || newY>=surface.environment.grid.length || newX<=-1 || newY<=-1) break;
				
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						
						// The first touched cell decides the mode of the whole drag: an alive cell
						// starts erasing, a dead one starts drawing.
						if(surface.environment.grid[newY][newX]==1){
							effacer=true;
						}else effacer=false;
						
						toggleCellule(newX, newY);
		
						break;
		
					case MotionEvent.ACTION_MOVE:
						// Skips cells already in the drag's target state, so crossing them has no
						// effect.
						if( effacer && surface.environment.grid[newY][newX]==0 
						|| !effacer && surface.environment.grid[newY][newX]==1 ) break;
						toggleCellule(newX, newY);
						break;
						
					case MotionEvent.ACTION_UP :
						oldX=-1;oldY=-1;
						break;
				}
				
				break;
				
			//deplacement du monde	
			case 1 :
				switch(event.getAction()){
				
					case MotionEvent.ACTION_DOWN:
						
						startX=(int) (event.getX() / ((float)surface.CELL_SIZE*SCREEN_SIZE_WIDTH / (surface.CELL_SIZE*surface.environment.grid[0].length)));
						startY=(int) (event.getY() / ((float)surface.CELL_SIZE*(float)(SCREEN_SIZE_WIDTH*RATIO) / (surface.CELL_SIZE*surface.environment.grid.length)));
						break;
				
					case MotionEvent.ACTION_MOVE :
						currentX=(int) (event.getX() / ((float)surface.CELL_SIZE*SCREEN_SIZE_WIDTH / (surface.CELL_SIZE*surface.environment.grid[0].length)));
						currentY=(int) (event.getY() / ((float)surface.CELL_SIZE*(float)(SCREEN_SIZE_WIDTH*RATIO) / (surface.CELL_SIZE*surface.environment.grid.length)));
						
						// Shifts by the change in cells since the last event, then moves the
						// anchor forward so no delta is applied twice.
						surface.environment.deplacer(currentX-startX,currentY-startY);
						startX=currentX;
						startY=currentY;
						break;
						
					case MotionEvent.ACTION_UP:
						break;
				}
				break;
			}
			
			if (!surface.canvasthread.estEnMarche()) {
			    surface.refresh();
			}
			// Returning true consumes the event, so the panel keeps getting the rest of the
			// gesture.
			return true;
		
		}
		
	}

}

package simon.jeu.Generations;

import android.util.Log;

import java.util.ArrayList;

/**Represents an 2D World
* 
* 0 is dead
* 1 is alive
* values above 1 are decaying states
* */
public class Environment {
	/**
	 * Indexed [row][column], that is [y][x].
	 */
	public int[][] grid;            //the main grid
	public int[][] tempGrid;      //buffer grid
	public ArrayList<Integer> born = new ArrayList<Integer>();
	public ArrayList<Integer> stay = new ArrayList<Integer>();
	
	
	/**
	 * Loop indices and counters are shared fields, so every method using them must stay
	 * synchronized or the loops can corrupt each other.
	 */
	public int dx, dy, n=0, count = 0, states;
    public int x, y;
	
	/**Constructor of the class
	* */
	public Environment(int size){
		
		// 1x1 until modifierEnvironment sizes the world.
		grid = new int[1][1];
		tempGrid = new int[1][1];
		states =8;
		//By default, the rules are
		stay.add(2);
		born.add(2);
		born.add(3);
		//S2/B23
		
	}
    
	//Wrap row index into the grid
	private int fixRow(int c) {
		// Java's % keeps the sign of c. For example c = -1 with 10 rows gives 10 + (-1) = 9, the
		// last row.
		return (c < 0 ? (grid.length + (c % grid.length)) : (c % grid.length));
	}
	
	//Wrap column index into the grid
	private int fixColumn(int c) {
		// Needs at least one row, since it reads grid[0].
		return (c < 0 ? (grid[0].length + (c % grid[0].length)) : (c % grid[0].length));
	}

	/**Compute the next generation of cells
	* using methods below
	* */
	public synchronized void nextGeneration() {
		
		try{
			for (y = 0; y < grid.length; ++y) {
		        for (x = 0; x < grid[0].length; ++x) {
		            // Counts only cells equal to 1. Decaying cells (2 and up) are not neighbours.
		            n = getAliveNeighboursCount(x, y);
		
		            //Apply birth/survival rules
		            if (grid[y][x] == 0 && born.contains(n)) {
		                tempGrid[y][x] = 1;
		            } 
		            else if (grid[y][x] == 1 && stay.contains(n)){
		                tempGrid[y][x] = 1;
		            }
		            else if(grid[y][x]!=0){
		            	// A live cell that fails the stay rule enters decay. With states = 8 it
		            	// goes 1→2→…→7→0, then it is dead.
		            	tempGrid[y][x] = (grid[y][x]+1)%states;
		            }
		            else tempGrid[y][x] = 0;
		        }
		    }
			
			// Copy only after every cell is computed, so each generation reads only the previous
			// one.
			for (y = 0; y < grid.length; ++y) {
		        for (x = 0; x < grid[0].length; ++x) {
		        
		        	grid[y][x] = tempGrid[y][x];
		        }
			}
			
			
			
			
			
		}catch(Exception e){
			Log.e("",e.toString());
		}
	}
	
	
	
	/**
	 * Same rules as nextGeneration, but off-grid neighbours count as dead instead of wrapping.
	 */
	public synchronized void nextGenerationNoTorus() {
		
		try{
			for (y = 0; y < grid.length; ++y) {

		        for (x = 0; x < grid[0].length; ++x) {
		          
		        	n = getAliveNeighboursCountNoTorus(x, y);
		        		
		            //Apply birth/survival rules
		            if (grid[y][x] == 0 && born.contains(n)) {
		                tempGrid[y][x] = 1;
		            } 
		            else if (grid[y][x] == 1 && stay.contains(n)){
		                tempGrid[y][x] = 1;
		            }
		            else if(grid[y][x]!=0){
		            	tempGrid[y][x] = (grid[y][x]+1)%states;
		            }
		            else tempGrid[y][x] = 0;
		        }
		    }
			
			for (y = 0; y < grid.length; ++y) {
		        for (x = 0; x < grid[0].length; ++x) {
		        
		        	grid[y][x] = tempGrid[y][x];
		        }
			}
			
			
			
			
			
		}catch(Exception e){
			Log.e("",e.toString());
		}
	}
	
	

	/**
	 * Return the number of alive neighbour
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public synchronized int getAliveNeighboursCount(int x, int y) {
		
		count = 0;

		for (dx = -1; dx < 2; ++dx) {
		    for (dy = -1; dy < 2; ++dy) {
		        if (!((dx == 0) && (dy == 0))) {// si c'est pas la cellule en 0 0
		            if (grid[fixRow(dy + y)][fixColumn(dx + x)] == 1){//   vivante on +1
		                count++;
		            }
		            	
		        }
		    }
		}
		
		return count;
	}
	
public synchronized int getAliveNeighboursCountNoTorus(int x, int y) {
		
		count = 0;

		for (dx = -1; dx < 2; ++dx) {
		    for (dy = -1; dy < 2; ++dy) {
		        // The bounds tests run before the array read, so the fix* calls never actually
		        // wrap here.
		        if (!((dx == 0) && (dy == 0))// si c'est pas la cellule en 0 0
        	       && ((dy + y) >= 0) && ((dy + y) < grid.length)
		            	&& ((dx + x) >= 0) && ((dx + x) < grid[0].length)
		            &&(grid[fixRow(dy + y)][fixColumn(dx + x)] == 1)){//   vivante on +1
		                count++;
		        }
		    }
		}
		
		return count;
	}
	
	/**Generate a random matrix of cell to describe
	* the world appearance
	* */
	public synchronized void aleatoire(){
	    
		// pourcentage lies in 2..16, so each cell is alive with probability 1/pourcentage, about
		// 50% down to 6%.
		int a,pourcentage = ((int)(Math.random()*15))+2;
	  
		for(int i=0;i<grid.length;i++){
	      
			for(int j=0;j<grid[0].length;j++){
	        
				a= (int) (Math.random()*pourcentage);
	          
				if(a==0){
					grid[i][j]=1;
	          
				}else{
					grid[i][j]=0;
	          
				}	
	        
			}
	      
		}
		
	}
	

	/** Initialize all cells to 0
	 * */
	public synchronized void Raz(){
		for(int i=0;i<grid.length;i++){
	    	
			for(int j=0;j<grid[0].length;j++){
					
				grid[i][j]=0;
				tempGrid[i][j]=0;
			        
			}
			    
		}
		
	}
	
	/** Add a matrix in the main grid
	 * in the centre
	 * @param M - matrix describing the patern
	 * */
	public synchronized void ajouterMotif(int[][] M){
	    // An empty pattern is ignored.
	    if(M.length!=0&&M[0].length!=0){
 
		// Offsets go negative when the pattern is larger than the grid. Out-of-range cells are
		// clipped by the test below. For example, a 4-row pattern in 10 rows starts at row 3.
		int  xcentre=(grid.length-M.length)/2;
		int  ycentre=(grid[0].length-M[0].length)/2;
	    
		for(int i=0;i<M.length;i++){
	    		
			for(int j=0;j<M[0].length;j++){
				if((i+xcentre>-1)&&(j+ycentre>-1)&&(grid.length>i+xcentre)&&(grid[0].length>j+ycentre)){
					// Writes both grids, zeros included, so the pattern overwrites what lay
					// underneath.
					grid[i+xcentre][j+ycentre]=M[i][j];
					tempGrid[i+xcentre][j+ycentre]=M[i][j];
				}
			}
		    
		}
		    
	    }
		
	}

	/** Set/Change the world dimension
	 * 
	 * @param size the dimension (size*ratio by size)
	 * @param mode 1 : regular		2 : from square to square (zoom in and out for eg)
	 * */
	synchronized public void modifierEnvironment(int size,int mode){
		
		switch(mode){
		case 1:
			try {
				// Fresh zeroed grids. Rows are size*RATIO truncated and columns are size, so size
				// 40 with RATIO 1.5 gives 60x40.
				grid =new int[(int) (size* MainActivity.RATIO)][size];
		        tempGrid =new int[(int) (size* MainActivity.RATIO)][size];
			
		      } catch (Exception e) {
				e.printStackTrace();
			
		      }
			
			break;
			
		case 2:
			
			// Compares against the column count. A larger size keeps the whole grid centred in the
			// bigger one; a smaller or equal size crops around the centre.
			if(size>grid[0].length){

				this.zoomOut(size);
	
			}
			else{
				this.zoomIn(size);
			}

			break;
		default:
			break;
		}
		
	}
	

	/** Decrease world dimensions, keeping the centre
	 * according to MainActivity params
	 * @param size
	 * */
	synchronized public void zoomIn(int size){
		
		// Assumes the new dimensions are no larger than the old on both axes, so the offsets stay
		// non-negative.
		int[][] matrix = new int[(int) (size* MainActivity.RATIO)][size];

		int  xcentre=(grid.length-matrix.length)/2;
		int  ycentre=(grid[0].length-matrix[0].length)/2;
		
		for(int i=0;i<matrix.length;i++){
			for(int j=0;j<matrix[0].length;j++){
			
				matrix[i][j]=grid[i+xcentre][j+ycentre];
				
			}
		}
		
		// Resizing wipes the grid, so the saved crop is pasted back centred.
		modifierEnvironment(size, 1);
		ajouterMotif(matrix);
		
	}
	
	/** Increase world dimensions
	 * according to MainActivity params
	 * @param size
	 * */
	synchronized public void zoomOut(int size){
		
		// The copy is needed because modifierEnvironment replaces grid.
		int[][] matrix = new int[grid.length][grid[0].length];

		for(int i=0;i<matrix.length;i++){
			for(int j=0;j<matrix[0].length;j++){
			
				matrix[i][j]=grid[i][j];
				
			}
		}
		
		modifierEnvironment(size, 1);
		ajouterMotif(matrix);
		
	}
	
	/** Move cells in the matrix
	 * 
	 * @param movedX number of cell to move in X Axis
	 * @param movedY number of cell to move in Y Axis
	 * */
	synchronized public void deplacer(int movedX, int movedY){
		// A zero move is skipped.
		if(movedX!=0||movedY!=0){
			for (int i = 0; i < grid.length; ++i) {
		        for (int j = 0; j < grid[0].length; ++j) {
		            // movedY shifts rows (i) and movedX shifts columns (j). Wrapping makes cells
		            // leaving one edge come back on the opposite one.
		            tempGrid[i][j] = grid[fixRow(i - movedY)][fixColumn(j - movedX)];
		        }
			}
		
			for (int i = 0; i < grid.length; ++i) {
		        for (int j = 0; j < grid[0].length; ++j) {
		        
		        	grid[i][j] = tempGrid[i][j];
					
		        }
		    }
		}
		
	}
	
}

/*
 * Groups a number, a pattern id and a float rating.
 */
package simon.jeu.Generations;

public class Rating {
	int number;
	float rating;
	int id_pattern;
	
	
	public Rating(int number,String rating,int id_pattern){
		this.number = number;
		// Text that is not a valid float throws NumberFormatException here.
		this.rating = Float.parseFloat(rating);
		this.id_pattern = id_pattern;
	} 
}

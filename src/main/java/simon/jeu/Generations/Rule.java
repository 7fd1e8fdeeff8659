/*
 * Groups one rule's id, name, s and b strings, age and image number, which the constructor stores
 * unchanged.
 */
package simon.jeu.Generations;

public class Rule {
	int id;
	String name;
	String s;
	String b;
	int age;
	int image;
	
	public Rule(int id,String name,String s,String b,int age,int image){
		this.id = id;
		this.name = name;
		this.s = s;
		this.b = b;
		this.age = age;
		this.image = image;
	}
}

/*
 * Lets the user edit the automaton's rules with nine birth buttons and nine survival buttons, one
 * per neighbour count from 0 to 8, plus a torus checkbox and a state-count field. onCreate loads
 * the current rules from MainActivity.surface.environment into the buttons, and each button holds
 * its on/off state in its view tag. Pressing validate reads the tags back into new birth and
 * survival lists. It stores them, with the torus flag and state count, on the environment and in
 * default shared preferences, then resets and refills the grid and closes. The buttons and field
 * are static so the static raz and tick methods can set them, which requires onCreate to have run
 * first.
 */
package simon.jeu.Generations;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class RulesActivity extends Activity implements android.view.View.OnClickListener{

	/**
	 * Neighbour counts that give birth, rebuilt in ascending order from the buttons on validate
	 * and then handed to the environment.
	 */
	ArrayList<Integer> born = new ArrayList<Integer>();
	/**
	 * Neighbour counts under which a cell survives, built the same way as born.
	 */
	ArrayList<Integer> stay = new ArrayList<Integer>();

	boolean first = true;

	/**
	 * Birth button bN stands for N neighbours; its tag is "selected" or "unselected", set only by
	 * tick and untick.
	 */
	static ImageButton b0;
	static ImageButton b1;
	static ImageButton b2;
	static ImageButton b3;
	static ImageButton b4;
	static ImageButton b5;
	static ImageButton b6;
	static ImageButton b7;
	static ImageButton b8;

	/**
	 * Survival button sN stands for N neighbours and uses the same tag scheme as the birth
	 * buttons.
	 */
	static ImageButton s0;
	static ImageButton s1;
	static ImageButton s2;
	static ImageButton s3;
	static ImageButton s4;
	static ImageButton s5;
	static ImageButton s6;
	static ImageButton s7;
	static ImageButton s8;

	/**
	 * Shows the environment's state count minus one; validate adds the one back.
	 */
	static EditText statesNumber;

	Button valider;
	Button Rules_Examples;
	CheckBox tore;

	Bitmap bOff;
	BitmapDrawable bOn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.rules_layout);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		SpannableString under1 = new SpannableString(getResources().getString(R.string.rules1));
		SpannableString under2 = new SpannableString(getResources().getString(R.string.rules2));
		// Each span covers the whole string, so both headings are underlined in full.
		under1.setSpan(new UnderlineSpan(), 0, under1.length(), 0);
		under2.setSpan(new UnderlineSpan(), 0, under2.length(), 0);


		TextView titre1 = (TextView) findViewById(R.id.TextViewR1); 
		TextView titre2 = (TextView) findViewById(R.id.TextViewR3); 
		titre1.setText(under1);
		titre2.setText(under2);
				
		b0 = (ImageButton) findViewById(R.id.b0);
		b0.setOnClickListener(this);
		b1 = (ImageButton) findViewById(R.id.b1);
		b1.setOnClickListener(this);
		b2 = (ImageButton) findViewById(R.id.b2);
		b2.setOnClickListener(this);
		b3 = (ImageButton) findViewById(R.id.b3);
		b3.setOnClickListener(this);
		b4 = (ImageButton) findViewById(R.id.b4);
		b4.setOnClickListener(this);
		b5 = (ImageButton) findViewById(R.id.b5);
		b5.setOnClickListener(this);
		b6 = (ImageButton) findViewById(R.id.b6);
		b6.setOnClickListener(this);
		b7 = (ImageButton) findViewById(R.id.b7);
		b7.setOnClickListener(this);
		b8 = (ImageButton) findViewById(R.id.b8);
		b8.setOnClickListener(this);
		s0 = (ImageButton) findViewById(R.id.s0);
		s0.setOnClickListener(this);
		s1 = (ImageButton) findViewById(R.id.s1);
		s1.setOnClickListener(this);
		s2 = (ImageButton) findViewById(R.id.s2);
		s2.setOnClickListener(this);
		s3 = (ImageButton) findViewById(R.id.s3);
		s3.setOnClickListener(this);
		s4 = (ImageButton) findViewById(R.id.s4);
		s4.setOnClickListener(this);
		s5 = (ImageButton) findViewById(R.id.s5);
		s5.setOnClickListener(this);
		s6 = (ImageButton) findViewById(R.id.s6);
		s6.setOnClickListener(this);
		s7 = (ImageButton) findViewById(R.id.s7);
		s7.setOnClickListener(this);
		s8 = (ImageButton) findViewById(R.id.s8);
		s8.setOnClickListener(this);

		valider = (Button) findViewById(R.id.validate);
		valider.setOnClickListener(this);
		
		Rules_Examples = (Button) findViewById(R.id.Rules_Examples);
		Rules_Examples.setOnClickListener(this);
		
		
		tore = (CheckBox) findViewById(R.id.tore);
		// Clicks on the checkbox reach onClick's else branch, where toggle(View) matches no case;
		// the checkbox flips its own checked state, which is read only on validate.
		tore.setOnClickListener(this);

		if(MainActivity.TorusWorld==1){
			tore.setChecked(true);
		}


		statesNumber = (EditText) findViewById(R.id.statesNumber);
		// For example, an environment with 3 states shows 2 in the field.
		int nombre = MainActivity.surface.environment.states - 1;
		Log.i("", "il y a "+nombre+" états");

		statesNumber.setText(""+nombre);

		// Unticking every button first gives each one a non-null tag, which the getTag().equals
		// calls in onClick need, and clears any earlier state; updatePersoRules then ticks only
		// the counts found in the environment's lists.
		raz();
		updatePersoRules();
	}

	/**
	 * Maps a clicked view's id to its button. The inner calls pass an ImageButton, so they resolve
	 * to the more specific toggle(ImageButton) overload and do not recurse. Unknown ids, such as
	 * the checkbox's, do nothing.
	 */
	private void toggle(View v){
		switch (v.getId()) {
		case R.id.b0:
			toggle(b0);
			break;

		case R.id.b1:
			toggle(b1);
			break;

		case R.id.b2:
			toggle(b2);
			break;

		case R.id.b3:
			toggle(b3);
			break;

		case R.id.b4:
			toggle(b4);
			break;

		case R.id.b5:
			toggle(b5);
			break;

		case R.id.b6:
			toggle(b6);
			break;

		case R.id.b7:
			toggle(b7);
			break;

		case R.id.b8:
			toggle(b8);
			break;

		case R.id.s0:
			toggle(s0);
			break;

		case R.id.s1:
			toggle(s1);
			break;

		case R.id.s2:
			toggle(s2);
			break;

		case R.id.s3:
			toggle(s3);
			break;

		case R.id.s4:
			toggle(s4);
			break;

		case R.id.s5:
			toggle(s5);
			break;

		case R.id.s6:
			toggle(s6);
			break;

		case R.id.s7:
			toggle(s7);
			break;

		case R.id.s8:
			toggle(s8);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.validate){
			// Fresh lists are built rather than cleared, so lists handed to the environment on an
			// earlier validate are not changed in place.
			stay = new ArrayList<Integer>();
			born = new ArrayList<Integer>();
			// Naissances
			if(b0.getTag().equals("selected")) {born.add(0);}
			if(b1.getTag().equals("selected")) {born.add(1);}
			if(b2.getTag().equals("selected")) {born.add(2);}
			if(b3.getTag().equals("selected")) {born.add(3);}
			if(b4.getTag().equals("selected")) {born.add(4);}
			if(b5.getTag().equals("selected")) {born.add(5);}
			if(b6.getTag().equals("selected")) {born.add(6);}
			if(b7.getTag().equals("selected")) {born.add(7);}
			if(b8.getTag().equals("selected")) {born.add(8);}
			//Survies
			if(s0.getTag().equals("selected")) {stay.add(0);}
			if(s1.getTag().equals("selected")) {stay.add(1);}
			if(s2.getTag().equals("selected")) {stay.add(2);}
			if(s3.getTag().equals("selected")) {stay.add(3);}
			if(s4.getTag().equals("selected")) {stay.add(4);}
			if(s5.getTag().equals("selected")) {stay.add(5);}
			if(s6.getTag().equals("selected")) {stay.add(6);}
			if(s7.getTag().equals("selected")) {stay.add(7);}
			if(s8.getTag().equals("selected")) {stay.add(8);}

			SharedPreferences mgr = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = mgr.edit();			
			// Both lists are turned into strings by MainActivity.ruleToString; nothing is written
			// until the commit below.
			editor.putString("stay", MainActivity.ruleToString(stay));
			editor.putString("born", MainActivity.ruleToString(born));

			// The environment now shares these exact list objects with this activity.
			MainActivity.surface.environment.born = born;
			MainActivity.surface.environment.stay = stay;

			// The torus flag is kept as 1 or 0, both in MainActivity and in the preferences.
			if(tore.isChecked()){
				MainActivity.TorusWorld = 1;
			}
			else MainActivity.TorusWorld = 0;
			editor.putInt("torus", MainActivity.TorusWorld);

			// An entered 0 gives 2 states and 5 gives 6. An empty field is first set to "2", which
			// gives 3. Text that is not an integer, such as "-" or an overlong number, keeps the
			// current state count.
			if(statesNumber.getText().toString().equals("")) statesNumber.setText("2");
			try{
				MainActivity.surface.environment.states = (Integer.parseInt(statesNumber.getText().toString())!=0)?(Integer.parseInt(statesNumber.getText().toString()) + 1):2;
			}catch(NumberFormatException e){}
			editor.putInt("states", MainActivity.surface.environment.states);

			// A single commit writes the rules, the torus flag and the state count together.
			editor.commit();

			MainActivity.updateColors(this);
			// Runs only after the new rules and state count are set on the environment, and is
			// followed by a fresh random fill.
			MainActivity.surface.environment.Raz();
			MainActivity.surface.environment.aleatoire();

			finish();
		}
		else if(v.getId() == R.id.Rules_Examples){
			// Opens the list of example rules; this activity stays open underneath.
			Intent i = new Intent(this, ListeRules.class);			
			startActivity(i);
		}
		else {
			toggle(v);
		}
	}


	/**
	 * Flips a button by its tag, so the tag must already be set, which raz does in onCreate.
	 */
	public void toggle (ImageButton b){
		if(b.getTag().equals("selected")){
			untick(b);
		}
		else{
			tick(b);
		}
	}

	/**
	 * Static, and needs the static button fields to have been set by onCreate.
	 */
	public static void raz (){
		untick(b0);
		untick(b1);
		untick(b2);
		untick(b3);
		untick(b4);
		untick(b5);
		untick(b6);
		untick(b7);
		untick(b8);

		untick(s0);
		untick(s1);
		untick(s2);
		untick(s3);
		untick(s4);
		untick(s5);
		untick(s6);
		untick(s7);
		untick(s8);
	}

	/**
	 * The tag and the image are changed together, so the picture always matches what validate
	 * reads.
	 */
	public static void tick(ImageButton i){
		i.setTag("selected");
		i.setImageResource(R.drawable.btn_on);
	}

	public static void untick (ImageButton i){
		i.setTag("unselected");
		i.setImageResource(R.drawable.btn_off);
	}

	/**
	 * Only adds ticks and never unticks, so it relies on raz having cleared every button first.
	 */
	public void updatePersoRules (){
		if(MainActivity.surface.environment.born.contains(0))
			tick(b0);
		if(MainActivity.surface.environment.born.contains(1))
			tick(b1);
		if(MainActivity.surface.environment.born.contains(2))
			tick(b2);
		if(MainActivity.surface.environment.born.contains(3))
			tick(b3);
		if(MainActivity.surface.environment.born.contains(4))
			tick(b4);
		if(MainActivity.surface.environment.born.contains(5))
			tick(b5);
		if(MainActivity.surface.environment.born.contains(6))
			tick(b6);
		if(MainActivity.surface.environment.born.contains(7))
			tick(b7);
		if(MainActivity.surface.environment.born.contains(8))
			tick(b8);
		if(MainActivity.surface.environment.stay.contains(0))
			tick(s0);
		if(MainActivity.surface.environment.stay.contains(1))
			tick(s1);
		if(MainActivity.surface.environment.stay.contains(2))
			tick(s2);
		if(MainActivity.surface.environment.stay.contains(3))
			tick(s3);
		if(MainActivity.surface.environment.stay.contains(4))
			tick(s4);
		if(MainActivity.surface.environment.stay.contains(5))
			tick(s5);
		if(MainActivity.surface.environment.stay.contains(6))
			tick(s6);
		if(MainActivity.surface.environment.stay.contains(7))
			tick(s7);
		if(MainActivity.surface.environment.stay.contains(8))
			tick(s8);
	}
	
	/**
	 * Loads a rule given as digit strings. Each digit from '0' to '8' in s ticks that survival
	 * button, and each one in b ticks that birth button; other characters are skipped and repeated
	 * digits are harmless. For example, s "23", b "3" and n 1 tick s2, s3 and b3 and put 1 in the
	 * field, which validate turns into 2 states. Only the widgets change; nothing reaches the
	 * environment until validate.
	 */
	public static void tick (String s, String b, int n){
		// Clearing first makes the loaded rule replace the current ticks rather than add to them.
		raz();
		
		for(int i=0; i<s.length(); i++){
			switch(s.charAt(i)){
			case '0' : tick(s0);
			break;
			case '1' : tick(s1);
			break;
			case '2' : tick(s2);
			break;
			case '3' : tick(s3);
			break;
			case '4' : tick(s4);
			break;
			case '5' : tick(s5);
			break;
			case '6' : tick(s6);
			break;
			case '7' : tick(s7);
			break;
			case '8' : tick(s8);
			break;
			default : break;
			}
		}
		
		for(int i=0; i<b.length(); i++){
			switch(b.charAt(i)){
			case '0' : tick(b0);
			break;
			case '1' : tick(b1);
			break;
			case '2' : tick(b2);
			break;
			case '3' : tick(b3);
			break;
			case '4' : tick(b4);
			break;
			case '5' : tick(b5);
			break;
			case '6' : tick(b6);
			break;
			case '7' : tick(b7);
			break;
			case '8' : tick(b8);
			break;
			default : break;
			}
		}
		
		statesNumber.setText(""+n);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate closes the screen without saving anything.
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

}

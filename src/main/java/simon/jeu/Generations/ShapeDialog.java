/*
 * Dialog for choosing how cells are drawn: circle, square or triangle, each filled or outlined,
 * plus three cross styles. The constructor highlights the button that matches the stored
 * "cell_shape" and "cell_style" preferences. A click stores the chosen shape on
 * MainActivity.surface and in the preferences, updates the colours, redraws and dismisses.
 */
package simon.jeu.Generations;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

public class ShapeDialog extends Dialog implements android.view.View.OnClickListener{

	ImageButton b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11;

	protected ShapeDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.formes);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.m_shape);
		setTitle(R.string.chooseShape);

		Button b = (Button) findViewById(R.id.annuler);
		b.setOnClickListener(this);
		b1 = (ImageButton) findViewById(R.id.cercle);
		b1.setOnClickListener(this);
		b2 = (ImageButton) findViewById(R.id.cercle_vide);
		b2.setOnClickListener(this);
		b3 = (ImageButton) findViewById(R.id.carre);
		b3.setOnClickListener(this);
		b4 = (ImageButton) findViewById(R.id.carre_vide);	
		b4.setOnClickListener(this);
		b5 = (ImageButton) findViewById(R.id.triangle);		
		b5.setOnClickListener(this);
		b6 = (ImageButton) findViewById(R.id.triangle_vide);		
		b6.setOnClickListener(this);
		b9 = (ImageButton) findViewById(R.id.croix);		
		b9.setOnClickListener(this);
		b10 = (ImageButton) findViewById(R.id.croix2);		
		b10.setOnClickListener(this);
		b11 = (ImageButton) findViewById(R.id.croix3);		
		b11.setOnClickListener(this);

		SharedPreferences mgr = PreferenceManager.getDefaultSharedPreferences(getContext());

		// A missing shape defaults to CERCLE and a missing style to the empty string, which is not
		// "fill", so with no saved preferences the outlined circle is highlighted. For the three
		// plain shapes the style picks the filled or the outlined button; each cross has a single
		// button, whatever the style.
		if(mgr.getInt("cell_shape", Panel.CERCLE) == Panel.CERCLE){
			if(mgr.getString("cell_style","").equals("fill")){
				b1.setBackgroundResource(R.drawable.btn_orange);
			}
			else b2.setBackgroundResource(R.drawable.btn_orange);
		}
		else if(mgr.getInt("cell_shape", Panel.CERCLE) == Panel.CARRE){
			if(mgr.getString("cell_style","").equals("fill")){
				b3.setBackgroundResource(R.drawable.btn_orange);
			}
			else b4.setBackgroundResource(R.drawable.btn_orange);
		}
		else if(mgr.getInt("cell_shape", Panel.CERCLE) == Panel.TRIANGLE){
			if(mgr.getString("cell_style","").equals("fill")){
				b5.setBackgroundResource(R.drawable.btn_orange);
			}
			else b6.setBackgroundResource(R.drawable.btn_orange);
		}
		else if(mgr.getInt("cell_shape", Panel.CERCLE) == Panel.CROIX){
			b9.setBackgroundResource(R.drawable.btn_orange);
		}
		else if(mgr.getInt("cell_shape", Panel.CERCLE) == Panel.CROIX2){
			b10.setBackgroundResource(R.drawable.btn_orange);
		}
		else if(mgr.getInt("cell_shape", Panel.CERCLE) == Panel.CROIX3){
			b11.setBackgroundResource(R.drawable.btn_orange);
		}
	}

	@Override
	public void onClick(View v) {
		SharedPreferences mgr = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = mgr.edit();

		// Each plain shape records "fill" or "stroke" according to the button pressed, while all
		// three crosses are stored as "stroke".
		switch (v.getId()) {
		case R.id.cercle:
			MainActivity.surface.cell_forme = Panel.CERCLE;
			editor.putInt("cell_shape", Panel.CERCLE);
			editor.putString("cell_style", "fill");
			break;

		case R.id.cercle_vide:
			MainActivity.surface.cell_forme = Panel.CERCLE;
			editor.putInt("cell_shape", Panel.CERCLE);
			editor.putString("cell_style", "stroke");
			break;

		case R.id.carre:
			MainActivity.surface.cell_forme = Panel.CARRE;
			editor.putInt("cell_shape", Panel.CARRE);
			editor.putString("cell_style", "fill");
			break;

		case R.id.carre_vide:
			MainActivity.surface.cell_forme = Panel.CARRE;
			editor.putInt("cell_shape", Panel.CARRE);
			editor.putString("cell_style", "stroke");
			break;

		case R.id.triangle:
			MainActivity.surface.cell_forme = Panel.TRIANGLE;
			editor.putInt("cell_shape", Panel.TRIANGLE);
			editor.putString("cell_style", "fill");
			break;

		case R.id.triangle_vide:
			MainActivity.surface.cell_forme = Panel.TRIANGLE;
			editor.putInt("cell_shape", Panel.TRIANGLE);
			editor.putString("cell_style", "stroke");
			break;

		case R.id.croix:
			MainActivity.surface.cell_forme = Panel.CROIX;
			editor.putInt("cell_shape", Panel.CROIX);
			editor.putString("cell_style", "stroke");
			break;

		case R.id.croix2:
			MainActivity.surface.cell_forme = Panel.CROIX2;
			editor.putInt("cell_shape", Panel.CROIX2);
			editor.putString("cell_style", "stroke");
			break;

		case R.id.croix3:
			MainActivity.surface.cell_forme = Panel.CROIX3;
			editor.putInt("cell_shape", Panel.CROIX3);
			editor.putString("cell_style", "stroke");
			break;

		case R.id.annuler:
			// Returns before the commit, so cancelling leaves the preferences and the surface
			// unchanged.
			dismiss();
			return;
		default :
			break;
		}

		// The preferences are committed before the colours are updated and the surface is redrawn.
		editor.commit();
		MainActivity.updateColors(getContext());
		MainActivity.surface.refresh();
		dismiss();
	}
}

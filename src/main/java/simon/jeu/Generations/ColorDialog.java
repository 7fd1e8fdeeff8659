/*
 * Lets the user review and edit the three cell colors held statically in MainActivity. Each swatch
 * button opens a ColorPickerDialog_Cell tagged 1, 2 or 3. That picker writes its color back into
 * MainActivity and repaints the matching swatch through the static button fields here. The
 * validate button applies the colors through MainActivity.updateColors and closes the dialog.
 */
package simon.jeu.Generations;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ColorDialog extends Dialog implements View.OnClickListener {
    
	private Context context;
	/**
	 * These are static so that ColorPickerDialog_Cell can repaint them. Each new ColorDialog
	 * overwrites them, so a picker always repaints the most recently built dialog's buttons.
	 */
	static Button b_first ,b_second ,b_middle,valider;

	public ColorDialog(Context context) {
		    super(context);
		    this.context= context;
		    requestWindowFeature(Window.FEATURE_LEFT_ICON);

		    setContentView(R.layout.support_layout);
		    getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.m_colors);
		    setTitle(R.string.color);
		    // This second layout replaces the first one, so the buttons below are looked up in
		    // R.layout.color.
		    setContentView(R.layout.color);
		    
		    b_first = (Button)findViewById(R.id.b_first);
		    b_first.setOnClickListener(this);
		    b_second = (Button)findViewById(R.id.b_second);
		    b_second.setOnClickListener(this);
		    b_middle = (Button)findViewById(R.id.b_middle);
		    b_middle.setOnClickListener(this);
		    
		    valider= (Button)findViewById(R.id.button1);
		    valider.setOnClickListener(this);
		    
		    // Each swatch starts with the current MainActivity color, drawn with 20 px rounded
		    // corners, the same way the picker repaints it.
		    PaintDrawable p1 = new PaintDrawable(MainActivity.f_color);
		    PaintDrawable p2 = new PaintDrawable(MainActivity.e_color);
		    PaintDrawable p3 = new PaintDrawable(MainActivity.m_color);

		    p1.setCornerRadius(20);
		    p2.setCornerRadius(20);
		    p3.setCornerRadius(20);
		    
		    b_first.setBackgroundDrawable(p1);
		    b_second.setBackgroundDrawable(p2);
		    b_middle.setBackgroundDrawable(p3);
		  }

		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.b_first:
				// modifier la première couleur
				ColorPickerDialog_Cell f = new ColorPickerDialog_Cell(context,MainActivity.f_color,1);
				f.show();
				break;
			case R.id.b_second:
				// modifier la deuxième couleur
				ColorPickerDialog_Cell e = new ColorPickerDialog_Cell(context,MainActivity.e_color,2);
				e.show();
				break;
			case R.id.b_middle:
				// modifier la troisième couleur
				ColorPickerDialog_Cell m = new ColorPickerDialog_Cell(context,MainActivity.m_color,3);
				m.show();
				break;
			case R.id.button1:
				// on ferme
				MainActivity.updateColors(context);
				this.dismiss();
				break;
			
			}
		}
		
		

}

/*
 * Shows the about box with a left title icon and a support button. Clicking that button opens a
 * SupportDialog on the stored context, built with a null second argument and the starting type.
 */
package simon.jeu.Generations;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AboutDialog extends Dialog implements View.OnClickListener{
	
	Button support;
	Context context;
	
	
	public AboutDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.about_layout);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.m_about);

	    setTitle(R.string.about);
		
	    // The caller's context is kept so that onClick can build the SupportDialog later.
	    this.context=context;
	    support = (Button)findViewById(R.id.support);
	    support.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// on sait que c'est forcément un des boutons de la vue
		
		switch (v.getId()) {
		case R.id.support:
			// affichage du support
			SupportDialog dialog = new SupportDialog(context,null,SupportDialog.TYPE_STARTING);
			dialog.show();
			break;
		}
	}

}

/*
 * Dialog asking the user to share or rate the app, shown either on starting or on exiting as set
 * by type. The share buttons open a text chooser. The rate button records a "support" flag and
 * opens a link taken from resources. The next button dismisses the dialog, and also ends the
 * process when exiting.
 */
package simon.jeu.Generations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SupportDialog extends Dialog implements android.view.View.OnClickListener {
	
	Context context;
	int type;
	/**
	 * Passed in as type; TYPE_EXITING relabels the next button and makes it end the process.
	 */
	static final int TYPE_STARTING = 1, TYPE_EXITING = 2;
	Button b_note, b_suivant;

	public SupportDialog(Context context, Activity activity, int type) {
		super(context);
		
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.support_layout);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.support);
		setTitle(context.getResources().getString(R.string.support_title));
		
		this.context = context;
		this.type = type;
		
		b_note = (Button) findViewById(R.id.note);
		b_note.setOnClickListener(this);
		b_suivant = (Button) findViewById(R.id.suivant);
		b_suivant.setOnClickListener(this);
		if(type == TYPE_EXITING) b_suivant.setText(R.string.exit);
		
		findViewById(R.id.facebook).setOnClickListener(this);
		findViewById(R.id.twitter).setOnClickListener(this);
		findViewById(R.id.gmail).setOnClickListener(this);
		findViewById(R.id.sms).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// All four share buttons fall through to the same generic send intent, and the chooser
		// lets the user pick the target app whichever button was pressed.
		switch (v.getId()) {
		case R.id.facebook:
		case R.id.twitter:
		case R.id.gmail:
		case R.id.sms:
			
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

	        shareIntent.setType("*/*");
	        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
	        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_title)+"\n"
	        		+ context.getResources().getString(R.string.webmarket));
	        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.quick_action_share)));			
			break;
			
		case R.id.note:
			SharedPreferences mgr = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = mgr.edit();

			// The flag is committed before the link opens.
			editor.putBoolean("support", true);
			editor.commit();

			Uri free = Uri.parse(context.getResources().getString(R.string.version_free));
			Intent itfree = new Intent(Intent.ACTION_VIEW, free);
			context.startActivity(itfree);			
			break;
			
		case R.id.suivant:
			dismiss();
			if(type == TYPE_EXITING){
				// Ends this app's own process right after the dismiss.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			break;

		default:
			break;
		}
		
		
	}
	
	

}

package simon.jeu.Generations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Ecran d'accueil. Ouvert depuis le menu Infos du jeu (extra "fromMain"), il ne fait que revenir au jeu.
 */
public class StartActivity extends Activity implements View.OnClickListener {

	boolean fromMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		// False when the screen is launched on its own, which makes the button start the game.
		fromMain = getIntent().getBooleanExtra("fromMain", false);

		Button debut = (Button) findViewById(R.id.Button01);
		debut.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Le jeu est déjà ouvert derrière : on le retrouve en fermant cet écran
		if(!fromMain) startActivity(new Intent(this, MainActivity.class));
		// Finished either way, so Back never returns to this screen.
		finish();
	}
}

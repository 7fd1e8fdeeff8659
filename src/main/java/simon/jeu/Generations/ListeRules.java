/*
 * Shows a fixed catalogue of 44 rules in a list and lets the user launch, like, dislike or share
 * one through a popup menu. onCreate fills the static rules list and posts QUERY_SUCCESS to the
 * handler, which builds the adapter and click listener and then starts a ratings refresh. Network
 * work runs on short-lived background threads that report back only by sending message codes to
 * the handler, so view and toast updates stay on the handler's thread. The submit thread hands its
 * answer over through the static reponse field, which the handler reads when SUBMIT_RATING_SUCCESS
 * arrives.
 */
package simon.jeu.Generations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import simon.jeu.Generations.quickAction.ActionItem;
import simon.jeu.Generations.quickAction.QuickAction;

public class ListeRules extends Activity {

	/**
	 * Menu entries are kept as fields and reused: each list click resets their titles, icons and
	 * listeners before adding them to a fresh popup.
	 */
	final ActionItem aLaunch = new ActionItem();
	final ActionItem aLike = new ActionItem();
	final ActionItem aDislike = new ActionItem();
	final ActionItem aShare = new ActionItem();
	QuickAction quickAction;
	/**
	 * Written by the submit thread just before it posts its message; a null answer is replaced by
	 * the string "null" before the error code is sent.
	 */
	static String reponse;
	/**
	 * Message codes understood by handler; each background thread sends LOADING first and then one
	 * result code.
	 */
	final static int SUBMIT_RATING_SUCCESS = 1;
	final static int SUBMIT_RATING_ERROR = 2;
	
	final static int LOADING = 0;
	final static int UPDATE_RATING_SUCCESS = 3;
	final static int UPDATE_RATING_ERROR = 4;
	
	final static int QUERY_SUCCESS = 5;
	final static int QUERY_ERROR = 6;
	
	/**
	 * Records the last tapped row; the popup listeners use the captured click parameter, not this
	 * field.
	 */
	static int position;


	private ListView liste_rules;
	ImageAdapterRules iar;
	
	static ArrayList<Rule> rules;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * its cases may touch views even when messages come from worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING:
				setProgressBarIndeterminateVisibility(true);
				break;
			case SUBMIT_RATING_SUCCESS:
				setProgressBarIndeterminateVisibility(false);	
				// Any answer other than TRUE or FALSE, in any letter case, only hides the progress
				// indicator.
				if(reponse.equalsIgnoreCase("FALSE")){
					Toast.makeText(ListeRules.this, getResources().getString(R.string.avis_deja), Toast.LENGTH_LONG).show();	
				}else if(reponse.equalsIgnoreCase("TRUE")){
					Toast.makeText(ListeRules.this, getResources().getString(R.string.avis_merci), Toast.LENGTH_LONG).show();
					// A counted vote changes the ratings, so they are fetched again.
					updateRatings();
				}
				break;
			case SUBMIT_RATING_ERROR:
				setProgressBarIndeterminateVisibility(false);	
				Log.e("","erreur");
				Toast.makeText(ListeRules.this, getResources().getString(R.string.avis_connexion), Toast.LENGTH_LONG).show();
				break;
			case UPDATE_RATING_SUCCESS:
				setProgressBarIndeterminateVisibility(false);
				// Util.ratings has just been replaced, so the list is told to rebind its rows.
				iar.notifyDataSetChanged();				
				break;
			case UPDATE_RATING_ERROR:
				setProgressBarIndeterminateVisibility(false);
				Log.e("","erreur");
				Toast.makeText(ListeRules.this, getResources().getString(R.string.avis_connexion), Toast.LENGTH_LONG).show();
				break;
			case QUERY_SUCCESS:
				setProgressBarIndeterminateVisibility(false);
			
				// Built here because this message is queued in onCreate and handled after onCreate
				// returns; each QUERY_SUCCESS replaces the adapter and the click listener.
				iar = new ImageAdapterRules(getBaseContext(), rules);
				liste_rules = (ListView) findViewById(R.id.liste_rules);
				liste_rules.setAdapter(iar);
				liste_rules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						ListeRules.position=position;
						aLaunch.setTitle(getString(R.string.quick_action_launch));
						aLaunch.setIcon(getResources().getDrawable(R.drawable.ic_min_start));
						aLaunch.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The age is passed reduced by one; after the rule is handed to
								// RulesActivity the popup is dismissed and finish() closes this
								// list.
								RulesActivity.tick(rules.get(position).s, rules.get(position).b, rules.get(position).age-1);
							
								quickAction.dismiss();
								finish();
							}
						});
						aLike.setTitle(getString(R.string.quick_action_like));
						aLike.setIcon(getResources().getDrawable(R.drawable.ic_like));
						aLike.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A like sends the score 5 and a dislike, below, sends 0 for the
								// same rule id.
								submitRating(5,rules.get(position).id);
								quickAction.dismiss();
							}
						});
						aDislike.setTitle(getString(R.string.quick_action_dislike));
						aDislike.setIcon(getResources().getDrawable(R.drawable.ic_dislike));
						aDislike.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitRating(0,rules.get(position).id);
								quickAction.dismiss();
							}
						});
						aShare.setTitle(getString(R.string.quick_action_share));
						aShare.setIcon(getResources().getDrawable(R.drawable.ic_min_share));
						aShare.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {	
				        		Intent shareIntent = new Intent(Intent.ACTION_SEND);
				        		shareIntent.setType("*/*");
				        		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				        		// The body joins share_title, webmarket and share_pattern with
				        		// newlines, then the rule name in double quotes.
				        		shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_title)+"\n"+getResources().getString(R.string.webmarket)+"\n"+getResources().getString(R.string.share_pattern)+" \""+rules.get(position).name+"\"");
					            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.quick_action_share)));
					            quickAction.dismiss();
							}
						});
						
						// A new popup anchored on the tapped row is built on every click;
						// quickAction holds the latest so the item listeners can dismiss it.
						quickAction = new QuickAction(v, R.layout.popup, QuickAction.STYLE_BUTTON);
						quickAction.addActionItem(aLaunch);
						quickAction.addActionItem(aLike);
						quickAction.addActionItem(aDislike);
						quickAction.addActionItem(aShare);
						quickAction.setAnimStyle(QuickAction.ANIM_AUTO);
						quickAction.show();
					}
				});
				// Ratings are loaded only after iar is set above, so UPDATE_RATING_SUCCESS finds
				// an adapter to notify.
				updateRatings();
				break;
			default:
				setProgressBarIndeterminateVisibility(false);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView or Android rejects it; it enables the spinner
		// the handler toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.liste_rules);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The static list is rebuilt on every onCreate; each entry's id is what submitRating
		// sends, and list order is what click positions index.
		rules = new ArrayList<Rule>();
		rules.add(new Rule(1,"Banners","2367","3457",5,R.drawable.banners));
		rules.add(new Rule(2,"BelZhab","23","23",8,R.drawable.belzhab));
		rules.add(new Rule(3,"BelZhab Sediment","145678","23",8, R.drawable.belzhabsediment));
		rules.add(new Rule(4,"Bloomerang","234","34678",24,R.drawable.bloomerang));
		rules.add(new Rule(5,"Bombers","345","24",25,R.drawable.bombers));
		rules.add(new Rule(6,"Brain 6","6","246",3,R.drawable.brain6));
		rules.add(new Rule(7,"Brian's Brain","","2",3,R.drawable.briansbrain));
		rules.add(new Rule(8,"Burst","0235678","3468",9,R.drawable.burst));
		rules.add(new Rule(9,"BurstII","235678","3468",9,R.drawable.burst2));
		rules.add(new Rule(10,"Caterpillars","124567","378",4,R.drawable.caterpillars));
		rules.add(new Rule(11,"Chenille","05678","24567",6,R.drawable.chenille));
		rules.add(new Rule(12,"Circuit Genesis","2345","1234",8,R.drawable.circuitgenesis));
		rules.add(new Rule(13,"Cooties","23","2",8,R.drawable.cooties));
		rules.add(new Rule(14,"Ebb&Flow","012478","36",18,R.drawable.ebbflow));
		rules.add(new Rule(15,"Ebb&Flow II","012468","37",18,R.drawable.ebbflowii));
		rules.add(new Rule(16,"Faders","2","2",25,R.drawable.faders));
		rules.add(new Rule(17,"Fireworks","2","13",21,R.drawable.fireworks));
		rules.add(new Rule(18,"Flaming Starbows","347","23",8,R.drawable.flamingstarbows));
		rules.add(new Rule(19,"Frogs","12","34",3,R.drawable.frogs));
		rules.add(new Rule(20,"Frozen spirals","356","23",6,R.drawable.frozenspirals));
		rules.add(new Rule(21,"Glisserati","035678","245678",7,R.drawable.glisserati));
		rules.add(new Rule(22,"Glissergy","035678","245678",5,R.drawable.glissergy));
		rules.add(new Rule(23,"Lava","12345","45678",8,R.drawable.lava));
		rules.add(new Rule(24,"Lines","012345","458",3,R.drawable.lines));
		rules.add(new Rule(25,"Living On The Edge","345","3",6,R.drawable.livingontheedge));
		rules.add(new Rule(26,"Meteor Guns","01245678","3",8,R.drawable.meteorguns));
		rules.add(new Rule(27,"Nova","45678","2478",25,R.drawable.nova));
		rules.add(new Rule(28,"OrthoGo","3","2",4,R.drawable.orthogo));
		rules.add(new Rule(29,"Prairie on fire","345","34",6,R.drawable.prairieonfire));
		rules.add(new Rule(30,"RainZha","2","23",8,R.drawable.rainzha));
		rules.add(new Rule(31,"Rake","3467","2678",6,R.drawable.rake));
		rules.add(new Rule(32,"SediMental","45678","25678",4,R.drawable.sedimental));
		rules.add(new Rule(33,"Snake","03467","25",6,R.drawable.snake));
		rules.add(new Rule(34,"SoftFreeze","13458","38",6,R.drawable.softfreeze));
		rules.add(new Rule(35,"Spirals","2","234",5,R.drawable.spirals));
		rules.add(new Rule(36,"Star Wars","345","2",4,R.drawable.starwars));
		rules.add(new Rule(37,"Sticks","3456","2",6,R.drawable.sticks));
		rules.add(new Rule(38,"Swirl","23","34",8,R.drawable.swirl));
		rules.add(new Rule(39,"ThrillGrill","1234","34",48,R.drawable.thrillgrill));
		rules.add(new Rule(40,"Transers","345","26",5,R.drawable.transers));
		rules.add(new Rule(41,"TransersII","0345","26",6,R.drawable.transers2));
		rules.add(new Rule(42,"Wanderers","345","34678",5,R.drawable.wanderers));
		rules.add(new Rule(43,"Worms","3467","25",6,R.drawable.worms));
		rules.add(new Rule(44,"Xtasy","1456","2356",16,R.drawable.xtasy));

		
		// Posted rather than handled directly, so the list setup runs on a later pass of the
		// looper.
		handler.sendMessage(handler.obtainMessage(QUERY_SUCCESS));
	}
	
	

	
	/**
	 * Fetches all ratings off the main thread into Util.ratings; any Throwable becomes
	 * UPDATE_RATING_ERROR, which shows a connection toast.
	 */
	public void updateRatings(){
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					handler.sendMessage(handler.obtainMessage(LOADING));
					Util.ratings = Util.getRatings();
					handler.sendMessage(handler.obtainMessage(UPDATE_RATING_SUCCESS));
				} catch (Throwable t) {
					handler.sendMessage(handler.obtainMessage(UPDATE_RATING_ERROR));
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Sends one vote for id_rule off the main thread; a null reply or any Throwable ends in
	 * SUBMIT_RATING_ERROR, anything else in SUBMIT_RATING_SUCCESS, where reponse picks the toast.
	 */
	public void submitRating(final int rating, final int id_rule){
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					handler.sendMessage(handler.obtainMessage(LOADING));
					reponse = Util.submit(rating, id_rule, ListeRules.this);
					if (reponse == null){
						reponse="null";
						handler.sendMessage(handler.obtainMessage(SUBMIT_RATING_ERROR));
					}
					else
						handler.sendMessage(handler.obtainMessage(SUBMIT_RATING_SUCCESS));
				}catch(Throwable t){
					handler.sendMessage(handler.obtainMessage(SUBMIT_RATING_ERROR));
				}
			}						
		});
		thread.start();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// The action-bar up arrow enabled in onCreate closes this screen; other items return false
		// as unhandled.
		case android.R.id.home:
			this.finish();
			ret = true;
			break;
		}
		return ret;
	}
	

	
}

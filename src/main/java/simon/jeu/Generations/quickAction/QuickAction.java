package simon.jeu.Generations.quickAction;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import simon.jeu.Generations.R;

/**
 * A row of actions shown in a popup pointing at the tapped view, below it if it fits on screen,
 * else above.
 */
public class QuickAction {

	/** Item style: each action is a button (icon over title) made from R.layout.action_item_btn. The only style. */
	public static final int STYLE_BUTTON = 2;
	/** Animation picked at show() from where the anchor lies on screen. The only one implemented. */
	public static final int ANIM_AUTO = 5;

	private final View anchor;
	private final LayoutInflater inflater;
	private final View root;
	private final ViewGroup tracks;
	private final ImageView arrowUp;
	private final ImageView arrowDown;
	private final PopupWindow window;
	private int animStyle = ANIM_AUTO;

	/** layout must hold scroller, tracks, arrow_up and arrow_down; style can only be STYLE_BUTTON. */
	public QuickAction(View anchor, int layout, int style) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		// Inflated without a parent; the popup window gives it WRAP_CONTENT both ways.
		root = inflater.inflate(layout, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		arrowUp = (ImageView) root.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) root.findViewById(R.id.arrow_down);
		// Focusable with a background, so outside touches and back dismiss it.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		// Not attached here, so the button gets layout params from tracks. It is added on the next
		// line, so buttons follow call order.
		View v = inflater.inflate(R.layout.action_item_btn, tracks, false);
		((ImageView) v.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
		((TextView) v.findViewById(R.id.title)).setText(item.getTitle());
		v.setOnClickListener(item.getOnClickListener());
		tracks.addView(v);
	}

	/**
	 * Only ANIM_AUTO changes anything in show(). Any other value leaves the window's animation
	 * untouched.
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void show() {
		int[] loc = new int[2];
		// Screen coordinates, the same frame as the display size used below.
		anchor.getLocationOnScreen(loc);
		Rect a = new Rect(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());
		DisplayMetrics dm = anchor.getResources().getDisplayMetrics();

		// Measured with the up arrow first; remeasured with the down arrow if it must go above.
		boolean below = true;
		showArrow(true);
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int h = root.getMeasuredHeight();
		// Only the room below the anchor is tested.
		if (a.bottom + h > dm.heightPixels) {
			below = false;
			showArrow(false);
			root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			h = root.getMeasuredHeight();
		}
		// The width is read after the last measure, since switching arrows can change it.
		int w = root.getMeasuredWidth();
		// Centred on the anchor, then kept on screen. A centre of 50, a width of 200 and a 1080 px
		// screen give -50, clamped to 0.
		int x = Math.max(0, Math.min(a.centerX() - w / 2, dm.widthPixels - w));
		int y = below ? a.bottom : a.top - h;

		// Slides the visible arrow over the anchor's centre.
		ImageView arrow = below ? arrowUp : arrowDown;
		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// The margin is counted from the popup's left edge and kept within its width. With x 0,
		// centre 50 and a 20 px arrow it is 40.
		p.leftMargin = Math.max(0, Math.min(a.centerX() - x - arrow.getMeasuredWidth() / 2, w - arrow.getMeasuredWidth()));
		arrow.setLayoutParams(p);

		// Set before showAtLocation, since the window takes the style when it is shown.
		if (animStyle == ANIM_AUTO) window.setAnimationStyle(pickAnim(a.centerX(), dm.widthPixels, below));
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}

	private void showArrow(boolean up) {
		arrowUp.setVisibility(up ? View.VISIBLE : View.GONE);
		arrowDown.setVisibility(up ? View.GONE : View.VISIBLE);
	}

	// Left quarter, middle or right quarter of the screen; PopDown when shown below the anchor.
	private static int pickAnim(int centerX, int screenW, boolean below) {
		// On a 1080 px screen, centres up to 270 pick Left and centres from 810 pick Right.
		if (centerX <= screenW / 4) return below ? R.style.Animations_PopDownMenu_Left : R.style.Animations_PopUpMenu_Left;
		if (centerX >= screenW * 3 / 4) return below ? R.style.Animations_PopDownMenu_Right : R.style.Animations_PopUpMenu_Right;
		return below ? R.style.Animations_PopDownMenu_Center : R.style.Animations_PopUpMenu_Center;
	}
}

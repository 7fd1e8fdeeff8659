/*
 * Picks one of the three cell colors stored in MainActivity. Drags on the ColorPickerView only
 * update the preview panel through onColorChanged. Clicking that panel stores the picked color in
 * f_color, e_color or m_color for nbColor 1, 2 or 3. It then repaints the matching swatch on
 * ColorDialog's static buttons, so a ColorDialog must already have been built. Any other click
 * simply dismisses the dialog.
 */
package simon.jeu.Generations;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * <p>A dialog to choose a color.
 *
 * <p>To handle user selection, use a {@link OnColorChangedListener}.
 *
 */
public class ColorPickerDialog_Cell extends Dialog implements ColorPickerView.OnColorChangedListener,
    View.OnClickListener {

    private ColorPickerView mColorPicker;

    private ColorPickerPanelView mOldColor;
    private ColorPickerPanelView mNewColor;
    
    /**
     * Selects the edited color: 1 first, 2 second, 3 middle. Any other value makes a new-color
     * click close without saving.
     */
    private int nbColor ;

    /**
     * <p>Listener for the chosen color.
     */
    public interface OnColorChangedListener {

        /**
         * @param color The color the user has chosen.
         */
        public void onColorChanged(int color);

    }

    private OnColorChangedListener mListener;

    /**
     * The constructor.
     *
     * @param context The context.
     * @param initialColor The initial color.
	 * @param nbColor : int id of the modified color
	 		(1 : first, 2 : second, 3 : middle)
     */
    protected ColorPickerDialog_Cell(Context context, int initialColor, int nbColor) {

        super(context);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.m_colors);

        setTitle(R.string.dialog_color_picker);

        init(initialColor);
        
        // This is set after the views are built; it is read only in onClick.
        this.nbColor=nbColor;

    }

    private void init(int color) {

        // 32-bit window format
        getWindow().setFormat(PixelFormat.RGBA_8888);

        setUp(color);

    }

    private void setUp(int color) {

        LayoutInflater layoutInflater = getLayoutInflater();
        final View layout = layoutInflater.inflate(R.layout.dialog_color_picker_cell, null);

        setContentView(layout);

  
        mColorPicker = (ColorPickerView)layout.findViewById(R.id.color_picker_view);
        // render the picker in software
        try {
        	// Software rendering is requested. Where setLayerType is missing, the error is logged
        	// and the default layer stays.
        	mColorPicker.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        catch (NoSuchMethodError e) {
        	Log.e("", "setLayerType doesn't exists on this device...");
        }
        
        // The panels' parent row is inset left and right by the rounded picker drawing offset, so
        // an offset of 7.6 gives 8 px on each side.
        mOldColor = (ColorPickerPanelView)layout.findViewById(R.id.old_color_panel);
        mNewColor = (ColorPickerPanelView)layout.findViewById(R.id.new_color_panel);

        ((LinearLayout)mOldColor.getParent()).setPadding(Math.round(mColorPicker.getDrawingOffset()),
                0, Math.round(mColorPicker.getDrawingOffset()), 0);
        
        mOldColor.setOnClickListener(this);
        mNewColor.setOnClickListener(this);
        mColorPicker.setOnColorChangedListener(this);
        // The old panel keeps the initial color, while the picker starts from it.
        mOldColor.setColor(color);
        mColorPicker.setColor(color, true);

    }

    /**
     * This fires as the picker moves. Only the preview panel changes, and nothing is saved here.
     */
    @Override
    public void onColorChanged(int color) {

        mNewColor.setColor(color);

    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {

        setmListener(listener);
        
    }

    public int getColor() {
    	
    	return mColorPicker.getColor();
    	
    }

    @SuppressWarnings("deprecation")
	public void onClick(View v) {

        switch (v.getId()) {

    	
    	// Each numbered case saves the color, repaints its swatch with a 20 px corner radius,
    	// dismisses the dialog and returns, so control never reaches the outer default. For
    	// example, nbColor 2 sets MainActivity.e_color and repaints ColorDialog.b_second.
    	case R.id.new_color_panel:
    		// quand on clique sur un rectangle de couleur
    		
    		// quelle couleur est concernée?
    		switch(nbColor){
    		case 1:
    			MainActivity.f_color = getColor();
    			
    			PaintDrawable p1 = new PaintDrawable(MainActivity.f_color);
    		    p1.setCornerRadius(20);
    			ColorDialog.b_first.setBackgroundDrawable(p1);
    			this.dismiss();
		        return;
				
    		case 2:
    			MainActivity.e_color = getColor();
    			
    			PaintDrawable p2 = new PaintDrawable(MainActivity.e_color);
		    	p2.setCornerRadius(20);

    			ColorDialog.b_second.setBackgroundDrawable(p2);
    			this.dismiss();
		        return;
		        
    		case 3:
    			MainActivity.m_color = getColor();
    			
    			PaintDrawable p3 = new PaintDrawable(MainActivity.m_color);
		    	p3.setCornerRadius(20);

    			ColorDialog.b_middle.setBackgroundDrawable(p3);
    			this.dismiss();
		        return;
		        
    			// For an unknown index nothing is saved, and the dialog just closes.
    			default :
    				this.dismiss();
    				return;
		        
		        
    		}
    		
    	// Clicks on the old-color panel land here and close the dialog without saving.
    	default:
    		// c'est alors qu'on clique sur autre chose qu'un nouveau rectangle, je m'en fous on dégage !! :')
    		this.dismiss();
            break;
            

        }
    }

	public OnColorChangedListener getmListener() {
		return mListener;
	}

	public void setmListener(OnColorChangedListener mListener) {
		this.mListener = mListener;
	}

}

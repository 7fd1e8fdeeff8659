/*
 * Chooses the play-field background of MainActivity.surface: a plain picked color, a starry mode
 * or a gradient mode. Drags on the picker only update the preview panel. A click sets the surface
 * mode and shader, saves the choice in the default SharedPreferences, redraws the surface and
 * dismisses the dialog.
 */
package simon.jeu.Generations;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * <p>A dialog to choose a color.
 *
 * <p>To handle user selection, use a {@link OnColorChangedListener}.
 *
 */
public class ColorPickerDialog_Background extends Dialog implements ColorPickerView.OnColorChangedListener,
    View.OnClickListener {

    private ColorPickerView mColorPicker;

    private ColorPickerPanelView mOldColor;
    private ColorPickerPanelView mNewColor;
   
    private Button stars;
    private Button gradient;

    /**
     * <p>Listener called when the user picks the new color.
     */
    public interface OnColorChangedListener {

        /**
         * <p>Called when the user picks the new color.
         *
         * @param color The color the user has chosen.
         */
        public void onColorChanged(int color);

    }

    /**
     * May be null. It is only called when the new-color panel is clicked, and it receives that
     * panel's color.
     */
    private OnColorChangedListener mListener;

    /**
     * The constructor.
     *
     * @param context The context.
     * @param initialColor The initial color.
     */
    protected ColorPickerDialog_Background(Context context, int initialColor) {

        super(context);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.m_colors);

        setTitle(R.string.dialog_color_picker);

        init(initialColor);

    }

    private void init(int color) {

        // 32-bit window format
        getWindow().setFormat(PixelFormat.RGBA_8888);

        setUp(color);

    }

    private void setUp(int color) {

        LayoutInflater layoutInflater = getLayoutInflater();
        final View layout = layoutInflater.inflate(R.layout.dialog_color_picker_background, null);

        setContentView(layout);
        
        stars = (Button)findViewById(R.id.stars);
        gradient = (Button)findViewById(R.id.gradient);
        
        stars.setOnClickListener(this);
        gradient.setOnClickListener(this);
        
        // Software rendering is requested. On devices without setLayerType, the NoSuchMethodError
        // is logged and the picker keeps its default layer.
        mColorPicker = (ColorPickerView)layout.findViewById(R.id.color_picker_view);
        // render the picker in software
        try {
        	mColorPicker.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        catch (NoSuchMethodError e) {
        	Log.e("", "setLayerType doesn't exists on this device...");
        }
        
        // The row holding both panels is padded left and right by the picker's drawing offset,
        // rounded, so a 7.6 offset gives 8 px on each side.
        mOldColor = (ColorPickerPanelView)layout.findViewById(R.id.old_color_panel);
        mNewColor = (ColorPickerPanelView)layout.findViewById(R.id.new_color_panel);

        ((LinearLayout)mOldColor.getParent()).setPadding(Math.round(mColorPicker.getDrawingOffset()),
                0, Math.round(mColorPicker.getDrawingOffset()), 0);
        
        mOldColor.setOnClickListener(this);
        mNewColor.setOnClickListener(this);
        mColorPicker.setOnColorChangedListener(this);
        // The old panel keeps the starting color for comparison, and the picker starts from that
        // same color.
        mOldColor.setColor(color);
        mColorPicker.setColor(color, true);

    }

    /**
     * Only the preview changes here; the surface and the preferences stay untouched until a click.
     */
    @Override
    public void onColorChanged(int color) {

        mNewColor.setColor(color);

    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {

        mListener = listener;
        
    }

    public int getColor() {
    	
    	return mColorPicker.getColor();
    	
    }

    @Override
    public void onClick(View v) {
    	// Branches only put values into the editor. It is committed once after the switch, so no
    	// branch may return early.
    	SharedPreferences mgr=PreferenceManager  
    		     .getDefaultSharedPreferences(getContext());   
    		   SharedPreferences.Editor editor=mgr.edit();  
    	
        switch (v.getId()) {
        // This branch goes back to a plain background using the color the surface already holds;
        // the color itself is not changed.
        case R.id.old_color_panel:
        	// retour au fond uni
        	MainActivity.surface.BackgroundShaderOff();
        	
        	MainActivity.surface.background_modeCouleur=Panel.BACKGROUND_UNIQUE;
        	editor.putInt("background_mode", Panel.BACKGROUND_UNIQUE);
        	
        	break;
    	
    	case R.id.new_color_panel:
    		// quand on clique sur le nouvelle couleur
    		
    		MainActivity.surface.BackgroundShaderOff();
    		
    		if (mListener != null) {

                mListener.onColorChanged(mNewColor.getColor());

            }

    		MainActivity.surface.background_modeCouleur=Panel.BACKGROUND_UNIQUE;
    		editor.putInt("background_mode", Panel.BACKGROUND_UNIQUE);
    		 
    		MainActivity.surface.background.setColor(getColor());
    		editor.putInt("background_color", getColor());

            break;
    	case R.id.stars:
    		// fond étoilé, sans shader
        	MainActivity.surface.BackgroundShaderOff();
        	
        	MainActivity.surface.background_modeCouleur=Panel.BACKGROUND_STARS;
        	editor.putInt("background_mode", Panel.BACKGROUND_STARS);
    	
            break;
    	case R.id.gradient:
    		// cliquez là pour activer le shader
    		MainActivity.surface.background_modeCouleur=Panel.BACKGROUND_GRADIENT;
    		editor.putInt("background_mode", Panel.BACKGROUND_GRADIENT);

    		MainActivity.surface.BackgroundShaderOn();
	    		
            break;
            
    	default:
            break;

        }
        // This runs after every click, including on unlisted views: the edit is committed,
        // anti-aliasing is set on the background paint, the surface is redrawn once and the dialog
        // closes.
        editor.commit();
        
        MainActivity.surface.background.setAntiAlias(true);
		MainActivity.surface.refresh();

        dismiss();

    }

}

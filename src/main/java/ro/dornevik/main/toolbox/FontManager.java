/*
 * Loads eighteen Roboto typefaces once from the app's asset fonts folder and hands them out by
 * FontStyle through a single lazily created instance. getInstance builds that instance on first
 * use from the application context held by EVAppController, so that controller must already exist
 * before any font is requested. The constructor decodes every file up front. After that,
 * getTypeface is a plain lookup that maps each enum constant to one cached Typeface and falls back
 * to the regular face.
 */
package ro.dornevik.main.toolbox;

import android.content.Context;
import android.graphics.Typeface;

import ro.dornevik.main.EVAppController;

public class FontManager {

	/**
	 * volatile so that a thread seeing a non-null reference outside the lock also sees the fully
	 * constructed instance, with all typeface fields assigned.
	 */
	private static volatile FontManager instance = null;

	/**
	 * Each field holds one decoded face, set in the constructor and never reassigned, so every
	 * caller shares the same Typeface objects.
	 */
	private Typeface robotoBlack;
	private Typeface robotoBlackItalic;
	private Typeface robotoBold;
	private Typeface robotoBoldItalic;
	private Typeface robotoCondensedBold;
	private Typeface robotoCondensedBoldItalic;
	private Typeface robotoCondensedItalic;
	private Typeface robotoCondensedLight;
	private Typeface robotoCondensedLightItalic;
	private Typeface robotoCondensedRegular;
	private Typeface robotoItalic;
	private Typeface robotoLight;
	private Typeface robotoLightItalic;
	private Typeface robotoMedium;
	private Typeface robotoMediumItalic;
	private Typeface robotoRegular;
	private Typeface robotoThin;
	private Typeface robotoThinItalic;

	/**
	 * Each constant matches one cached field, so adding a style needs a constant, a field, a load
	 * in the constructor and a case in getTypeface.
	 */
	public enum FontStyle {
		ROBOTO_BLACK, ROBOTO_BLACK_ITALIC, ROBOTO_BOLD, ROBOTO_BOLD_ITALIC, ROBOTO_CONDENSED_BOLD, ROBOTO_CONDENSED_BOLD_ITALIC,
		ROBOTO_CONDENSED_ITALIC, ROBOTO_CONDENSED_LIGHT, ROBOTO_CONDENSED_LIGHT_ITALIC, ROBOTO_CONDENSED_REGULAR, ROBOTO_ITALIC,
		ROBOTO_LIGHT, ROBOTO_LIGHT_ITALIC, ROBOTO_MEDIUM, ROBOTO_MEDIUM_ITALIC, ROBOTO_REGULAR, ROBOTO_THIN, ROBOTO_THIN_ITALIC
	}
	/**
	 * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
	 * second test inside the lock stops two threads that both saw null from loading the fonts
	 * twice.
	 */
	public static FontManager getInstance() {
		if(instance == null) {
			synchronized (FontManager.class) {
				if(instance == null) {
					instance = new FontManager(EVAppController.getInstance().getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Runs once, on the thread that first calls getInstance, and reads all eighteen files before
	 * returning, so that first call carries the whole asset loading cost.
	 */
	private FontManager(Context context) {
		robotoBlack = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_black.ttf");
		robotoBlackItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_black_italic.ttf");
		robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold.ttf");
		robotoBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_bold_italic.ttf");
		robotoCondensedBold = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_bold.ttf");
		robotoCondensedBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_bold_italic.ttf");
		robotoCondensedItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_italic.ttf");
		robotoCondensedLight = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_light.ttf");
		robotoCondensedLightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_light_italic.ttf");
		robotoCondensedRegular = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_condensed_regular.ttf");
		robotoItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_italic.ttf");
		robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light.ttf");
		robotoLightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light_italic.ttf");
		robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");
		robotoMediumItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium_italic.ttf");
		robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
		robotoThin = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_thin.ttf");
		robotoThinItalic = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_thin_italic.ttf");

	}

	/**
	 * A null style returns the regular face rather than failing, and the return after the switch
	 * gives the same fallback for a constant with no case.
	 */
	public Typeface getTypeface(FontStyle fontStyle) {
		if(fontStyle == null) {
			return robotoRegular;
		}
		switch (fontStyle) {
			case ROBOTO_BLACK:
				return robotoBlack;
			case ROBOTO_BLACK_ITALIC:
				return robotoBlackItalic;
			case ROBOTO_BOLD:
				return robotoBold;
			case ROBOTO_BOLD_ITALIC:
				return robotoBoldItalic;
			case ROBOTO_CONDENSED_BOLD:
				return robotoCondensedBold;
			case ROBOTO_CONDENSED_BOLD_ITALIC:
				return robotoCondensedBoldItalic;
			case ROBOTO_CONDENSED_ITALIC:
				return robotoCondensedItalic;
			case ROBOTO_CONDENSED_LIGHT:
				return robotoCondensedLight;
			case ROBOTO_CONDENSED_LIGHT_ITALIC:
				return robotoCondensedLightItalic;
			case ROBOTO_CONDENSED_REGULAR:
				return robotoCondensedRegular;
			case ROBOTO_ITALIC:
				return  robotoItalic;
			case ROBOTO_LIGHT:
				return robotoLight;
			case ROBOTO_LIGHT_ITALIC:
				return robotoLightItalic;
			case ROBOTO_MEDIUM:
				return robotoMedium;
			case ROBOTO_MEDIUM_ITALIC:
				return robotoMediumItalic;
			case ROBOTO_REGULAR:
				return robotoRegular;
			case ROBOTO_THIN:
				return robotoThin;
			case ROBOTO_THIN_ITALIC:
				return robotoThinItalic;
		}
		return robotoRegular;
	}
}

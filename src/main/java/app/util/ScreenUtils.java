/*
 * Converts display sizes and dimension resources into pixel sizes for layout. Dimension resources
 * are read as strings such as "300.0dip", their number is cut out by parseDimension, and dp is
 * scaled by the display's physical dpi over the 160 default density. isTablet compares the smaller
 * display side, converted to dp, with 600, and the panel height getters return -1 on devices that
 * are not tablets.
 */
package app.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.exception.LocalException;
import validatedid.android.vidsignerdroid.R;

public class ScreenUtils {
	
   public static Point getDisplaySize(Context ctx) {
		 WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		 	
		 Display display = wm.getDefaultDisplay();
		 Point size = new Point();
		 display.getSize(size);
	     return size;
	}
     
   public static int getSmallestSide(Context ctx){
	   Point p = getDisplaySize(ctx);
	   // The smaller of width and height serves isTablet as the display's short side.
	   return Math.min(p.x, p.y);
	   
   }
   
   
   public static int getSnapshotWidth(Context ctx) throws LocalException{
	   // Any orientation other than portrait or reverse portrait uses the landscape width.
	   if (ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT || ctx.getResources().getConfiguration().orientation==ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
		   return getDimenPixels(ctx, R.dimen.selectsignature_snapshot_width);
			
	   }else{
		   return getDimenPixels(ctx, R.dimen.selectsignature_snapshot_width_land);
	   }
   }
   
   /**
    * Uses the four-character suffix rule and returns the plain number with no pixel conversion;
    * any failure other than a LocalException is rewrapped with the resource id.
    */
   public static int getDimenValue(Context ctx, int dimenId) throws LocalException{
	   try{
		   String dimen = ctx.getResources().getString(dimenId);
		   return parseDimension(dimen, true);
	   }catch(LocalException le){
		   throw le;
	   }catch(Exception e){
		   throw new LocalException("Error getting the size of dimen with id: " + dimenId);
	   }
	   
   }
   public static int getDimenPixels(Context ctx, int dimenId) throws LocalException{
	   // Uses the five-character suffix rule, then converts with the vertical dpi.
	   int valueDP = parseDimension( ctx.getResources().getString(dimenId), false);
	   return dpToPixelsY(ctx, valueDP);
   }
   
   public static int getUserNoticePanelHeight(Context ctx) throws LocalException{
	   
	   // Portrait converts with the vertical dpi; any other orientation passes isWidth as true and
	   // converts with the horizontal dpi.
	   if (ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
		   
		   return getDimensionPixels(ctx, R.dimen.usernoticepanel_height_radio, false);
	   }else{
		   
		   return getDimensionPixels(ctx, R.dimen.usernoticepanel_land_height_radio, true);
	   }
   }
   public static boolean isTablet(Context ctx){
	   
	   // The short side converted back to dp must reach 600: 1200 px at an xdpi of 320 is 1200 / 2
	   // = 600 dp, which counts as a tablet.
	   int smallestSideDp = pixelsToDpX(ctx, getSmallestSide(ctx));
	   
	   return smallestSideDp >= 600;
   }
   
   public static int dpToPixelsX(Context ctx, int dp){
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		// Scales by physical dpi over the 160 default and rounds, so 100 dp at an xdpi of 480
		// gives 100 × 3 = 300 px.
		return Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	
	public static int dpToPixelsY(Context ctx, int dp){
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		// Same as dpToPixelsX but with the vertical dpi, which a display may report differently
		// from the horizontal one.
		return Math.round(dp * (metrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
	}
   
   public static int pixelsToDpX(Context ctx, int pixels){
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		// Inverse of dpToPixelsX, rounded to the nearest whole dp.
		return Math.round(pixels / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
   
   public static int getUserNoticePanelCheckHeight(Context ctx) throws LocalException{
	   
	   if (ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
		   
		   return getDimensionPixels(ctx, R.dimen.usernoticepanel_height_check, false);
	   }else{
		   
		   return getDimensionPixels(ctx, R.dimen.usernoticepanel_land_height_check, true);
	   }
   }
   public static int getSignPanelHeight(Context ctx) throws LocalException{
	   
	   if (ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
		   
		   return getDimensionPixels(ctx, R.dimen.signpanel_height, false);
	   }else{
		   
		   return getDimensionPixels(ctx, R.dimen.signpanel_land_height, true);
	   }
   }
   public static int parseDimension(String dimension, boolean isDeprecated) throws LocalException{
	   try{
		   // Drops the unit suffix: five characters normally, so "300.0dip" becomes "300" and
		   // "12.5dip" becomes "12"; four when isDeprecated. A string shorter than the suffix
		   // makes substring throw, which is rethrown as LocalException.
		   int initIndex = dimension.length() - (isDeprecated ? 4 : 5);
		   return Integer.parseInt(dimension.substring(0, initIndex));  
	   }catch(Exception e){
		   throw new LocalException("Error parsing the dimension to a integer for value:  " + dimension);
	   }
   }
   
   public static int getDimensionPixels(Context ctx, int dimension, boolean isWidth) throws LocalException{
	   // Non-tablets get -1 without reading the resource, so -1 marks that no size was computed.
	   if (ScreenUtils.isTablet(ctx)){
		   int valueDP = ScreenUtils.parseDimension(ctx.getResources().getString(dimension), false);
		   return isWidth ? ScreenUtils.dpToPixelsX(ctx, valueDP) : ScreenUtils.dpToPixelsY(ctx, valueDP);
	   }else{
		   return -1;
	   }
   }
}

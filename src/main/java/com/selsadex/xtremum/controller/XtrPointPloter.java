/*
 * Draws a child's readings as dots joined by lines on a copy of a growth chart image and saves the
 * result as a PNG in the app's file folder. Age, height, weight, BMI and head circumference arrive
 * as parallel arrays. draw() makes a flipped copy of the chosen chart resource, loads that chart's
 * margins, scales and ranges into fields, and then runs one or more plotting passes that change
 * those shared fields between them. Each pass maps an in-range reading to pixels as margin plus
 * (value minus origin value) times scale. getPlotterFilePath gives the saved file's path and close
 * deletes the file.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.selsadex.model.FileManager;
import com.selsadex.xtremum.view.XtrGrowthChartActivity;

import java.io.File;
import java.io.FileOutputStream;

public class XtrPointPloter {

	/**
	 * Drawing
	 * **/
	private float[] plotX;
	/**
	 * plotX and plotY are the arrays the next pass reads, and index i of one pairs with index i of
	 * the other, so both must hold the same readings in the same order.
	 */
	private float[] plotY;
	private Bitmap bmp;
	private Bitmap alteredBitmap;
	private Canvas canvas;
	private Paint paint;
	private Activity activityContext;
	/**
	 * Output file name inside the file manager's base folder; the constructor and close delete it,
	 * and each completed draw rewrites it.
	 */
	public String plotFileName="threading.png";
	private float leftMargin;
	private float bottomMargin;
	private float topMargin;
	private float rightMargin;
	/**
	 * Pixels per axis unit, converted from dp so the dots line up with the chart image on any
	 * screen density.
	 */
	private float xScaleFactor;
	private float yScaleFactor;
	private float yTopScaleFactor;
	private float xTopScaleFactor;
	private float rightYScaleFactor;
	private float initialX;
	private float initialY;
	private float initialTopX;
	private float initialTopY;
	private String TAG="XtrPointPloter";
	private int selectedFileId;
	private float xMin;
	private float xMax;
	private float yMin;
	private float yMax;
	private Matrix matrix;
	/**
	 * Each plotted point is joined to the one preMaxValue places later, so 1 joins neighbouring
	 * plotted points.
	 */
	private int preMaxValue=1;
	/**
	 * When true, drawXYCoordinate picks one of two x scales for each point: one for the first 12
	 * months and one after.
	 */
	private boolean isPlottingHC=false;
	float [] HGT;
	float []WGT;
	float []BMI;
	float []AGE;
	float []HC;
	private float plottingPointRadious;
	private float rightBottomForHC;
	private float initialYForHC;
	private float xScaleFatorFor2Year;
	private float defaultXScaleFactor;
	private float defaultXValueForHC;
	private float defaultLeftMarginHC;
	private float [] prevX;
	private float [] prevY;
	private FileManager fileManager;
	private String selectedFile="";
	/**
	 * Turns ages in years into months for the 0 to 3 charts, and is also the month past which the
	 * second x scale applies.
	 */
	private float changeAgeFactor=12;
	
	public XtrPointPloter(Activity context,float HGT[],float WGT[],float BMI[],float AGE[],float HC[]){
		activityContext=context;
		this.HGT=	HGT;
		this.WGT=WGT;
		this.BMI=BMI;
		this.AGE=AGE;
		this.HC=HC;
		fileManager= FileManager.getFileManagerInstance(activityContext);
		fileManager.deleteFileFromAppFolder(plotFileName);
		plottingPointRadious=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3,activityContext.getResources().getDisplayMetrics());
		
	}
	
	/**
	 * Age 2 to 18 years against BMI 12 to 28, with (2, 12) at the origin. Example: age 5 and BMI
	 * 16 give x = 91dp + 3*34dp = 193dp and y = 103dp + 4*47dp = 291dp up from the bottom edge.
	 */
	private void setValueFor2to18BBMIforA(){
		leftMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,91,activityContext.getResources().getDisplayMetrics());
		bottomMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,103,activityContext.getResources().getDisplayMetrics());
		xScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,34,activityContext.getResources().getDisplayMetrics());
		yScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,47,activityContext.getResources().getDisplayMetrics());
		plotX=AGE;
		plotY=BMI;
		initialX=2;
		initialY=12;
		yMin=12;
		xMin=2;
		yMax=28;
		xMax=18;
		
		
		
	}
	
	/**
	 * Same axis ranges as the other BMI setter, with margins and scales fitted to this chart
	 * image.
	 */
	private void setValueFor2to17GBMIforA(){
		leftMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,43.5f,activityContext.getResources().getDisplayMetrics());
		bottomMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,104.5f,activityContext.getResources().getDisplayMetrics());
		xScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,36.5f,activityContext.getResources().getDisplayMetrics());
		yScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,48.4f,activityContext.getResources().getDisplayMetrics());
		plotX=AGE;
		plotY=BMI;
		initialX=2;
		initialY=12;
		yMin=12;
		xMin=2;
		yMax=28;
		xMax=18;
		
		
		
	}
	
	
	/**
	 * Sets up the weight pass of the 0 to 3 chart, with x in months from 0 to 36 and weight from 0
	 * to 17 kg. Example: 10 kg at 0.5 years (6 months) gives x = 98.4dp + 6*49dp = 392.4dp and y =
	 * 180.2dp + 10*36dp = 540.2dp. The saved defaults let the x scale switch back after months
	 * above 12.
	 */
	private void setValueFor0to3BHCLWforA(){
		leftMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,98.4f,activityContext.getResources().getDisplayMetrics());
		bottomMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,180.2f,activityContext.getResources().getDisplayMetrics());
		xScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,49f,activityContext.getResources().getDisplayMetrics());
		yScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,36f,activityContext.getResources().getDisplayMetrics());
		initialX=0;
		initialY=0;
		rightBottomForHC=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,70,activityContext.getResources().getDisplayMetrics());
		/**
		 * this value are only use for HC plotting
		 * **/
		xScaleFatorFor2Year=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25,activityContext.getResources().getDisplayMetrics());
		initialTopY=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,426,activityContext.getResources().getDisplayMetrics());
		yTopScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7f,activityContext.getResources().getDisplayMetrics());
		initialYForHC=25;
		defaultXScaleFactor=xScaleFactor;
		defaultXValueForHC=initialX;
		defaultLeftMarginHC=leftMargin;
		
		
		// A new array is filled so AGE itself stays in years for the other charts and for later
		// draws.
		plotX=new float[AGE.length];
		for(int i=0;i<AGE.length;i++)
		{
			plotX[i]=(AGE[i]*changeAgeFactor);
			
		}
		plotY=WGT;
		
		xMin=0;
		xMax=36;
		yMax=17;
		yMin=0;
	}
	/**
	 * Same as the boys' 0 to 3 setter except for a 49.5dp x scale.
	 */
	private void setValue0to3GHCLWforA(){
		leftMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,98.4f,activityContext.getResources().getDisplayMetrics());
		bottomMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,180.2f,activityContext.getResources().getDisplayMetrics());
		xScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,49.5f,activityContext.getResources().getDisplayMetrics());
		yScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,36f,activityContext.getResources().getDisplayMetrics());
		initialX=0;
		initialY=0;
		rightBottomForHC=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,70,activityContext.getResources().getDisplayMetrics());
		/**
		 * this value are only use for HC plotting
		 * **/
		xScaleFatorFor2Year=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25,activityContext.getResources().getDisplayMetrics());
		initialTopY=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,426,activityContext.getResources().getDisplayMetrics());
		yTopScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7f,activityContext.getResources().getDisplayMetrics());
		initialYForHC=25;
		defaultXScaleFactor=xScaleFactor;
		defaultXValueForHC=initialX;
		defaultLeftMarginHC=leftMargin;
		
		
		plotX=new float[AGE.length];
		for(int i=0;i<AGE.length;i++)
		{
			plotX[i]=(AGE[i]*changeAgeFactor);
			
			
		}
		plotY=WGT;
		
		xMin=0;
		xMax=36;
		yMax=17;
		yMin=0;
	}
	
	/**
	 * The first pass plots height from 0 to 180 cm at 4.1dp per cm for ages 2 to 17.
	 * rightYScaleFactor holds the weight scale that the second pass swaps in.
	 */
	private void setValueFor2to17GHWforA(){
		leftMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,67f,activityContext.getResources().getDisplayMetrics());
		bottomMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,103.5f,activityContext.getResources().getDisplayMetrics());
		xScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,34f,activityContext.getResources().getDisplayMetrics());
		yScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4.1f,activityContext.getResources().getDisplayMetrics());
		rightYScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7f,activityContext.getResources().getDisplayMetrics());
		initialX=2;
		initialTopX=2;
		initialY=0;
		plotX=AGE;
		plotY=HGT;
		yMin=0;
		xMin=2;
		yMax=180;
		xMax=17;
		
		
		
	}

	/**
	 * Boys' variant: ages 2 to 18 and height from 0 to 195 cm at 3.7dp per cm.
	 */
	private void setValueFor2to18BHWforA(){
		leftMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,55F,activityContext.getResources().getDisplayMetrics());
		bottomMargin=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,112.5f,activityContext.getResources().getDisplayMetrics());
		xScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,32.5f,activityContext.getResources().getDisplayMetrics());
		 yScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3.7f,activityContext.getResources().getDisplayMetrics());
		 rightYScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7f,activityContext.getResources().getDisplayMetrics());
		 initialX=2;
		 initialTopX=2;
		 initialY=0;
		 plotX=AGE;
		 plotY=HGT;
		 yMin=0;
		 xMin=2;
		 yMax=195;
		 xMax=18;
		
		
	}
	
	/**
	 * Two passes share the x axis and bottom margin: heights first, with dots in the green left by
	 * drawOnFile, then weights up to 108 kg at 7dp per kg. Example: 30 kg gives y = 112.5dp +
	 * 30*7dp = 322.5dp. The setter must run first, because this method changes yMax, plotY and
	 * yScaleFactor.
	 */
	private void drawFor2to18BHWforA(){
		drawXYCoordinate();
		yMax=108;
		plotY=WGT;
		paint.setColor(Color.BLACK);
		yScaleFactor=rightYScaleFactor;
		drawXYCoordinate();
		restoreCanvas();
		
	}
	
	/**
	 * Same two passes as the boys' chart, with weights capped at 110 kg.
	 */
	private void drawFor2to17GHWforA(){
		drawXYCoordinate();
		yMax=110;
		plotY=WGT;
		paint.setColor(Color.BLACK);
		yScaleFactor=rightYScaleFactor;
		drawXYCoordinate();
		restoreCanvas();
		
	}
	
	private void drawFor2to17GBMIforA(){
		drawXYCoordinate();
		restoreCanvas();
	}
	
	private void drawFor2to18BBMIforA()
	{
		drawXYCoordinate();
		restoreCanvas();
	}
	
	
	/**
	 * Three passes on one image: weight dots in red, head circumference in blue and length in
	 * green, with black lines in each pass.
	 */
	private void drawFor0to3BHCLWforA(){
		isPlottingHC=true;
		paint.setColor(Color.RED);
		drawXYCoordinate();
		paint.setColor(Color.BLUE);
		yMin=25;
		yMax=50;
		// The head pass sits 426dp higher, at 606.2dp, with 7dp per cm from 25 cm; 40 cm gives y =
		// 606.2dp + 15*7dp = 711.2dp.
		bottomMargin=bottomMargin+initialTopY;
		
		yScaleFactor=yTopScaleFactor;
		initialY=initialYForHC;
		plotY=HC;
		drawXYCoordinate();
		paint.setColor(Color.GREEN);
		initialY=45;
		yMin=45;
		yMax=100;
		plotY=HGT;
		yScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8.9f,activityContext.getResources().getDisplayMetrics());
		// Undoes the raise above and then drops 70dp, so the length pass starts at 180.2dp - 70dp
		// = 110.2dp with 8.9dp per cm from 45 cm; 75 cm gives y = 110.2dp + 30*8.9dp = 377.2dp.
		bottomMargin=bottomMargin-initialTopY;
		bottomMargin=bottomMargin-rightBottomForHC;
		drawXYCoordinate();
		restoreCanvas();
	}
	/**
	 * Same passes as the boys' 0 to 3 chart, except that the head circumference dots are black.
	 */
	private void drawFor0to3GHCLWforA(){
		isPlottingHC=true;
		paint.setColor(Color.RED);
		drawXYCoordinate();
		paint.setColor(Color.BLACK);
		yMin=25;
		yMax=50;
		bottomMargin=bottomMargin+initialTopY;
		
		yScaleFactor=yTopScaleFactor;
		initialY=initialYForHC;
		plotY=HC;
		drawXYCoordinate();
		paint.setColor(Color.GREEN);
		initialY=45;
		yMin=45;
		yMax=100;
		plotY=HGT;
		yScaleFactor=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8.9f,activityContext.getResources().getDisplayMetrics());
		bottomMargin=bottomMargin-initialTopY;
		bottomMargin=bottomMargin-rightBottomForHC;
		drawXYCoordinate();
		restoreCanvas();
	}
	
	public String getPlotterFilePath(){
		String base=fileManager.getFileBasePath();
		String imagePath="file://" + base + "/" + plotFileName;
		return imagePath;
	}
	/**
	 * Writes the finished bitmap as a PNG, creating the folder if needed. Any exception is only
	 * logged, so the caller gets no error.
	 */
	private void writeToPlotterFile(){
		try {
			String file_path = fileManager.getFileBasePath() + "/";
			File dir = new File(file_path);
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dir, plotFileName);
			FileOutputStream fOut = new FileOutputStream(file);		
			alteredBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	
	/**
	 * selectedFileId must be set before drawOnFile, which decodes it; then the chart's setter
	 * loads its values, and its draw method runs the passes and saves. isPlottingHC is reset so
	 * that an earlier 0 to 3 draw does not switch the x scale of another chart. A name that
	 * matches no branch still builds the base copy but draws and writes nothing.
	 */
	public void draw(String selectedFile,int resourceId){
		
			this.selectedFile=selectedFile;
			this.selectedFileId=resourceId;
			isPlottingHC=false;
		
		drawOnFile();
		if (selectedFile.equalsIgnoreCase(XtrGrowthChartActivity.GSWforA)) {
			setValueFor2to17GHWforA();
			drawFor2to17GHWforA();
		} else if (selectedFile.equalsIgnoreCase(XtrGrowthChartActivity.BSWforA)) {
			setValueFor2to18BHWforA();
			drawFor2to18BHWforA();

		} else if (selectedFile
				.equalsIgnoreCase(XtrGrowthChartActivity.BBMIforA)) {
			setValueFor2to18BBMIforA();
			drawFor2to18BBMIforA();
			
		} else if (selectedFile
				.equalsIgnoreCase(XtrGrowthChartActivity.GBMIforA)) {
			setValueFor2to17GBMIforA();
			drawFor2to17GBMIforA();
		} else if(selectedFile.equalsIgnoreCase(XtrGrowthChartActivity.BHCLWforA)){
			setValueFor0to3BHCLWforA();
			drawFor0to3BHCLWforA();
		}else if(selectedFile.equalsIgnoreCase(XtrGrowthChartActivity.GHCLWforA)){
			setValue0to3GHCLWforA();
			drawFor0to3GHCLWforA();
		}
	}
	
	/**
	 * Runs before the chart setters in draw(), so the translate below uses no margins; each point
	 * adds them itself. The origin is the bottom-left corner with y pointing up.
	 */
	public void drawOnFile(){
		
		try {
			String canvasTempBitmapPth=(fileManager.getFileBasePath()+"/"+selectedFile);
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	        bmpFactoryOptions.inJustDecodeBounds = true;
	        bmp = BitmapFactory.decodeResource(activityContext.getResources(), selectedFileId);
	        bmpFactoryOptions.inJustDecodeBounds = false;
	        
	        DisplayMetrics displaymetrics = activityContext.getResources().getDisplayMetrics();
	        // The copy is sized from the resource's scaled width and height for the current
	        // display metrics, and the chart is drawn onto it with an identity matrix.
	        alteredBitmap = Bitmap.createBitmap(bmp.getScaledWidth(displaymetrics),bmp.getScaledHeight(displaymetrics), bmp.getConfig());
			canvas = new Canvas(alteredBitmap);
			paint = new Paint();
			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(5);
			matrix =new Matrix();
			canvas.drawBitmap(bmp, matrix, paint);
			
			// Saves the unflipped state that restoreCanvas returns to before the file is written.
			canvas.save();

			canvas.translate(0,canvas.getHeight());
			canvas.scale(1,-1);
			
			
		} catch (Exception e) {
			
			Log.v("ERROR", e.toString());
			
		}
		
		
	}

	/**
	 * Out-of-range readings are skipped and never joined, because prevX and prevY are filled only
	 * up to pointPlotterCounter. The lines follow array order, not sorted age, and the paint is
	 * left black afterwards.
	 */
	private void drawXYCoordinate() {
		
		prevX=new float[plotX.length];
		prevY=new float[plotY.length];
		int pointPlotterCounter=0;
		for (int i = 0; i < plotX.length; i++) {

			if (plotX[i] >= xMin && plotX[i] <= xMax && plotY[i] >= yMin
					&& plotY[i] <= yMax) {
				float x_coordinates = plotX[i];
				float y_coordinates = plotY[i];
				// The x scale is chosen again for each point because the fields persist between
				// points. Example with 49dp and 25dp scales: 18 months gives x = 98.4dp + 12*49dp
				// + 6*25dp = 836.4dp.
				if(isPlottingHC){
					if(plotX[i] > changeAgeFactor){
						
						setParameterForHC();
					}else {
						resetHCValuetoDefault();
					}
				}

				x_coordinates = leftMargin+ ((x_coordinates - initialX) * xScaleFactor);
				y_coordinates =bottomMargin+ ((y_coordinates - initialY) * yScaleFactor);
				prevX[pointPlotterCounter]=x_coordinates;
				prevY[pointPlotterCounter]=y_coordinates;
				pointPlotterCounter++;
				plotPoint(canvas, paint, x_coordinates,y_coordinates);
			}

		}
		paint.setColor(Color.BLACK);

		// Needs at least two plotted points; with three in-range points, lines go from point 0 to
		// 1 and from 1 to 2.
		for(int i=0;(i < (pointPlotterCounter - preMaxValue)) && prevX.length>preMaxValue;i++){
			//draw line
			plotLine(canvas, paint, prevX[i], prevY[i], prevX[i+preMaxValue], prevY[i+preMaxValue]);
		}
	}
	
	/**
	 * Starts from the saved defaults each time so repeated calls do not add up. The origin moves
	 * right by 12 first-year months, and later months use the narrower scale.
	 */
	private void setParameterForHC(){
		
		
		
			leftMargin=defaultLeftMarginHC;
			xScaleFactor=defaultXScaleFactor;
			leftMargin=leftMargin+(xScaleFactor*12);
			initialX=12;
			xScaleFactor=xScaleFatorFor2Year;
		
	}
	
	private void resetHCValuetoDefault(){
		leftMargin=leftMargin+(changeAgeFactor*xScaleFactor);
		initialX=defaultXValueForHC;
		xScaleFactor=defaultXScaleFactor;
		leftMargin=defaultLeftMarginHC;
	}

	/**
	 * Undoes the flip saved in drawOnFile and then writes the image. Each draw method calls it
	 * once, after its last pass.
	 */
	private void restoreCanvas() {

		canvas.restore();
		writeToPlotterFile();
	}

	private void  plotPoint(Canvas canvas, Paint paint,float x, float y) {
		
		canvas.drawCircle(x, y, plottingPointRadious, paint); 
	}

	private void  plotLine(Canvas canvas, Paint paint,float sX, float sY, float eX, float eY) {
		canvas.drawLine(sX,sY,eX,eY,paint);

	}
/**
 * Deletes the saved plot, so the path from getPlotterFilePath then points to no file.
 */
public void close(){
	fileManager.deleteFileFromAppFolder(plotFileName);
}

	

}

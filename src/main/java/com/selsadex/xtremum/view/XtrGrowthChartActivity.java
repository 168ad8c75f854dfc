/*
 * Plots a child's measurements onto a growth chart image and shows the result in a zoomable
 * WebView. onCreate reads the HGT, WGT, BMI, AGE and HC float arrays, group name and chart file
 * name and id from the intent. It builds an XtrPointPloter over them and an HTML page whose img
 * points at the plotter's output path. It then runs PlotPoint, which draws in the background and
 * loads the page on the UI thread. downloadGrowthChartFile fetches the chart from BASE_PATH when
 * no local copy exists and plots from onDownload; the plotter is closed in onDestroy.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.selsadex.BaseActivity;
import com.selsadex.controller.DownloadImage;
import com.selsadex.controller.XtrOnDownload;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.FileManager;
import com.selsadex.model.VitalDetails;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.XtrPointPloter;

import java.util.HashMap;

public class XtrGrowthChartActivity extends BaseActivity implements
		XtrOnDownload, View.OnClickListener {

	private WebView webView;
	private String html;
	private ProgressBar pbLoading;
	private Activity activityContext;
	private FileManager fileManager;
	public static HashMap<Integer, VitalDetails> selectedVitalDetails;
	float[] HGT, WGT, BMI, AGE, HC;
	ImageButton imgBack;
	CustomizableTextView txtHeader;
	String groupName;
	int selectedFileId;
	private XtrPointPloter xtrPointPloter;
	public static String BHCLWforA = "0to3BHCLWforA.png",
			GHCLWforA = "0to3GHCLWforA.png", BBMIforA = "2to18BBMIforA.png",
			BSWforA = "2to18BSWforA.png", GBMIforA = "2to18GBMIforA.png",
			GSWforA = "2to18GSWforA.png";

	/**
	 * The download URL is this prefix plus the chart file name, e.g. BASE_PATH +
	 * "0to3BHCLWforA.png".
	 */
	private String BASE_PATH = "https://charts.example/growth_chart/";
	private String selectedFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtilities.hideStatusBar(this);
		setContentView(R.layout.growth_chart_layout);
		// Must run before the plotter is built, since the plotter receives the arrays; any array
		// whose extra is absent stays null.
		setBundleData();
		xtrPointPloter = new XtrPointPloter(XtrGrowthChartActivity.this, HGT,
				WGT, BMI, AGE, HC);
		// Must precede PlotPoint, whose callbacks use pbLoading and webView.
		setUpUI();
		activityContext = XtrGrowthChartActivity.this;
		fileManager = FileManager.getFileManagerInstance(activityContext);
		imgBack = (ImageButton) findViewById(R.id.imgBack);
		imgBack.setImageResource(R.drawable.arrow);
		imgBack.setOnClickListener(this);
		txtHeader = (CustomizableTextView) findViewById(R.id.txtMonthAndYear);
		txtHeader.setText(groupName);
		// The path is fixed before plotting runs, so the HTML is built now and loaded once drawing
		// ends.
		String imagePath = xtrPointPloter.getPlotterFilePath();
		html = "<html><head></head><body><img src=\"" + imagePath
				+ "\"></body></html>";
		// Clearing the cache stops the WebView from showing an earlier cached image at the same
		// path.
		webView.clearCache(true);
		new PlotPoint().execute();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	private void setBundleData() {
		// The intent must carry extras; a null bundle throws on the first containsKey.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("HGT")) {
			HGT = bundle.getFloatArray("HGT");
		}
		if (bundle.containsKey("WGT")) {
			WGT = bundle.getFloatArray("WGT");
		}

		if (bundle.containsKey("BMI")) {
			BMI = bundle.getFloatArray("BMI");
		}

		if (bundle.containsKey("AGE")) {
			AGE = bundle.getFloatArray("AGE");
		}

		if (bundle.containsKey("HC")) {
			HC = bundle.getFloatArray("HC");
		}

		if (bundle.containsKey("HC")) {
			HC = bundle.getFloatArray("HC");
		}

		if (bundle.containsKey("groupName")) {
			groupName = bundle.getString("groupName");
		}

		if (bundle.containsKey("selectedFile")) {
			selectedFileName = bundle.getString("selectedFile");
		}

		if (bundle.containsKey("selectedFileId")) {
			selectedFileId = bundle.getInt("selectedFileId");
		}
	}

	private void downloadGrowthChartFile() {
		// A local copy is plotted at once. Otherwise DownloadImage gets the full URL and the file
		// name, with this activity as its XtrOnDownload callback, so plotting follows in
		// onDownload.
		if (!fileManager.isFileExist(selectedFileName)) {

			new DownloadImage(pbLoading, activityContext, false, this)
					.execute(BASE_PATH + selectedFileName, selectedFileName);
		} else {
			performPloting();
		}
	}

	private void performPloting() {
		xtrPointPloter.draw(selectedFileName, selectedFileId);
	}

	public void setUpUI() {
		webView = (WebView) findViewById(R.id.xtrWebView);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
	}

	public void loadPlotingFile() {
		// The page has an empty base URL and loads the image from the plotter's file path inside
		// the HTML.
		webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		pbLoading.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xtrPointPloter.close();
	}

	class PlotPoint extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String mFilePath) {
			super.onPostExecute(mFilePath);
			loadPlotingFile();
		}

		@Override
		protected String doInBackground(String... params) {
			// Drawing happens off the UI thread; the returned string is ignored, since
			// onPostExecute loads the fixed html field.
			performPloting();
			return "";
		}
	}

	@Override
	public void onDownload() {
		performPloting();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgBack) {
			finish();
		}

	}
}

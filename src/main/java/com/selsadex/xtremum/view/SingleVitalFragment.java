/*
 * Builds a patient's vital-history list: each date in the hosting activity's vitals-by-date map
 * becomes a row with one cell per recorded vital. Each cell is coloured by whether its value lies
 * within that vital's range. The host must be a PatientVitalHistoryActivity, because the fragment
 * reads its date map and vital details. While drawing, it also refills the host's per-code value
 * map and the static min/max maps. onCreateView keeps the inflater and finds the row container;
 * onActivityCreated, which runs after it, loads the fonts and performs the first build.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.model.PatientVital;
import com.selsadex.model.VitalDetails;
import com.selsadex.xtremum.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SingleVitalFragment extends Fragment {

	private Activity mActivity;
	private Context mAppContext;
	/**
	 * Kept from onCreateView because addOrRefreshView inflates its rows with it later.
	 */
	private LayoutInflater inflater;
	private Typeface OpenSans_Regular_Font, OpenSans_Light_Font,
			OpenSans_Semibold_Font;
    private LinearLayout lnrVitalHistory;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View fragmentView = inflater.inflate(R.layout.fragment_vitals,
				container, false);

		lnrVitalHistory = (LinearLayout) fragmentView.findViewById(R.id.lnrVitalsContainer);
		
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();
		OpenSans_Regular_Font = Typeface.createFromAsset(
				mAppContext.getAssets(), "fonts/OpenSans-Regular.ttf");
		OpenSans_Light_Font = Typeface.createFromAsset(mAppContext.getAssets(),
				"fonts/OpenSans-Light.ttf");
		OpenSans_Semibold_Font = Typeface.createFromAsset(
				mAppContext.getAssets(), "fonts/OpenSans-Semibold.ttf");

		((PatientVitalHistoryActivity) mActivity).showHideAddButton(true);

		// Runs after onCreateView, so the inflater and the row container this build needs are
		// already set.
		addOrRefreshView();
	}
	
	/**
	 * Parses with the same English "dd MMM, yyyy hh:mm:ss a" pattern the rows use; when the text
	 * does not match it prints the stack trace and returns null.
	 */
	private Date getDateFromString(String strDate){		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
		Date date = null;
		
		try {
			date = simpleDateFormat.parse(strDate);
			
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Adds one dated reading under a vital code and creates the inner map on that code's first
	 * reading; a second reading with an equal Date replaces the first.
	 */
	private void insertValueInMap(HashMap<String,HashMap<Date, Double>> vitalRecords,String key, Date valueDate, Double valueDouble){
		
		HashMap<Date, Double> valueList;
		if(vitalRecords.containsKey(key)){
			valueList = vitalRecords.get(key);
		}else{
			valueList = new HashMap<Date, Double>();
		}
		valueList.put(valueDate, valueDouble);
		vitalRecords.put(key,valueList);
		
	}
	/**
	 * Formats the current time with the row pattern, which holds whole seconds only, so reparsing
	 * the result drops the milliseconds.
	 */
	private String getCurrentDateTime(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
		
		String formattedDate = df.format(c.getTime());
		return formattedDate;
	}
	
    /**
     * Rebuilds every row from scratch: old views and the activity's per-code value map are cleared
     * first, so repeated calls neither duplicate rows nor add readings twice.
     */
    private void addOrRefreshView(){
    	
        lnrVitalHistory.removeAllViews();
        lnrVitalHistory.setVisibility(View.VISIBLE);
        
        ((PatientVitalHistoryActivity) mActivity).vitalValuesByAttribute.clear();
        
        LinkedHashMap<Date, LinkedHashMap<Integer, PatientVital>> vitalsByDate = ((PatientVitalHistoryActivity) mActivity).getVitalsByDate();
        
        if(vitalsByDate != null){            
        	
        	ArrayList<Date> vitalsDateList = new ArrayList<Date>( vitalsByDate.keySet() );        	
        	// Sorts dates oldest first. Because each row is then added at index 0, the newest date
        	// ends up on top: for dates D1<D2<D3 the container shows D3, D2, D1.
        	Collections.sort(vitalsDateList, new Comparator<Date>() {		
        		@Override
        		public int compare(Date lhsDte, Date rhsDte) {
        			return (lhsDte.getTime()<rhsDte.getTime() ? -1 : (lhsDte.getTime()==rhsDte.getTime() ? 0 : 1) );
        		}
        	});
        	
        	for (Iterator<Date> it = vitalsDateList.iterator(); it.hasNext();) {
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
				
        		Date dateTime = it.next();        		
        		LinkedHashMap<Integer, PatientVital> vitalValues = vitalsByDate.get(dateTime);
        		
            	View vitalRowView = inflater.inflate(R.layout.vital_history_row, null);        	
                LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Leaves a gap of 10 pixels below each row; the gap applies when the row is added
                // at the end of the loop.
                mainParams.bottomMargin = 10;
                
            	TextView txtDate = (TextView) vitalRowView.findViewById(R.id.txtDate);
            	TextView view = (TextView) vitalRowView.findViewById(R.id.txtTime);
                txtDate.setTypeface(OpenSans_Regular_Font);
                
                if(dateTime != null){            		
                	
                	Calendar cal = Calendar.getInstance();            	  
                	
            		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                	SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                	
                	try {
						String strCurrentDate = getCurrentDateTime();
						Date currentDate = sdf.parse(strCurrentDate);
						// Whole days between now and the reading, truncated by integer division: a
						// reading 36 hours old gives 1, and one 20 hours old gives 0 and is
						// labelled as today. A non-zero count is shown in front of the days-ago
						// string.
						long Days = (currentDate.getTime() - dateTime.getTime())/ (1000 * 60 * 60 * 24);					
						
						if (Days != 0) {
							txtDate.setText(Days + mAppContext.getString(R.string._days_ago) );
						} else {
							txtDate.setText(mAppContext.getString(R.string.today) );
						}
							
						String strDate = dateFormat.format(dateTime);
						String strTime = timeFormat.format(dateTime);		
                	
					} catch (ParseException e) {						
						e.printStackTrace();
					}
                }
            	
            	TextView txtComment = (TextView) vitalRowView
               			.findViewById(R.id.txtComment);           	
            	LinearLayout lnrVital = (LinearLayout) vitalRowView.findViewById(R.id.lnrVitals);  
            	            	
            	ArrayList<Integer> vitalIds = new ArrayList<Integer>( vitalValues.keySet() );
            	
        	    // Only one comment is shown per row; the loop keeps the last non-null comment
        	    // among the row's vitals.
        	    String comment = "";
        	    View lastVerticalLine = null;
        	    for (int i = 0; i < vitalIds.size(); i++) {
        	    	
        	    	PatientVital vitalValue = vitalValues.get(vitalIds.get(i));
        	    	VitalDetails vitalDetail = ((PatientVitalHistoryActivity) mActivity).selectedVitalsDetails.get(vitalValue.getVitalId());
        	    	// A vital without a range row is not in the group's map: it is not shown.
        	    	if (vitalDetail == null) {
        	    		continue;
        	    	}
        	    	String vitalCode = vitalDetail.getVitalCode();
        	    	
        	    	if(vitalValue != null && vitalValue.getComment() != null){ 
        	    		comment = vitalValue.getComment();
        			}
        				
        			View vitalValueView = inflater.inflate(R.layout.vital_history_value, null);        			
        			
        			// Zero width with weight 1 gives every value cell an equal share of the row's
        			// width.
        			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        					0, LinearLayout.LayoutParams.MATCH_PARENT, 1);        			
                  
        			TextView txtVitalValue = (TextView) vitalValueView.findViewById(R.id.txtVitalValue);
        			View viewVerticalLine = (View) vitalValueView.findViewById(R.id.viewVerticalLine);
        			txtVitalValue.setTypeface(OpenSans_Light_Font);        			
        			
        			String vitalCode1 = vitalDetail.getVitalCode();
        			
        			float value = 0;
                    if(vitalValue!=null){
                    	value = vitalValue.getVitalValue();
                    }
                    
                    // These static maps keep each vital code's range bounds in string form, and a
                    // later row overwrites an earlier one for the same code.
                    PatientVitalHistoryActivity.minValueMap.put(vitalCode1, vitalDetail.getFromValue()+"");
        			PatientVitalHistoryActivity.maxValueMap.put(vitalCode1, vitalDetail.getToValue()+"");
        			
        			/*
        			 * Change text color if value is normal or abnormal
        			 */
        			if(value >= vitalDetail.getFromValue() && value <= vitalDetail.getToValue()){
        				// Both bounds are inclusive, so a value equal to the from or to value
        				// counts as normal.
        				txtVitalValue.setTextColor(getResources().getColor(R.color.VitalNameColor));
        			}else{
        				txtVitalValue.setTextColor(getResources().getColor(R.color.AbnormalVitalValue));
        			}
        			
        			// Whole numbers drop the decimal part: 72.0 shows as "72", while 98.6 shows as
        			// "98.6".
        			if((value%1) == 0){
        				txtVitalValue.setText(((int)value)+"");	
        			}else{
        				txtVitalValue.setText(value+"");
        			}                    
        			
        			TextView txtVitalCode = (TextView) vitalValueView
        	    			.findViewById(R.id.txtVitalCode);
        			ImageView imgPulse = (ImageView) vitalValueView
        					.findViewById(R.id.imgPulse);
        			txtVitalCode.setTypeface(OpenSans_Semibold_Font);
        			        			
        			/*
        			 * GENERATE MAP OF VITAL VALUES WITH VITAL CODE (PK)
        			 */
        			insertValueInMap(((PatientVitalHistoryActivity)mActivity).vitalValuesByAttribute, vitalCode1, dateTime, Double.parseDouble(value+""));
        			
        			// Pulse is shown as an icon instead of a text label; every other vital shows
        			// its name in upper case.
        			if (vitalCode1.equals("PLS")) {
        				txtVitalCode.setVisibility(View.GONE);
        				imgPulse.setVisibility(View.VISIBLE);
        			} else {
        				txtVitalCode.setText(vitalDetail.getVitalName().toUpperCase());
        				txtVitalCode.setVisibility(View.VISIBLE);
        				imgPulse.setVisibility(View.GONE);
        			}
        			
        			// Compares against positions in the map, not against cells actually added, so
        			// a trailing vital skipped for lacking details leaves this test unmatched.
        			if(i == vitalValues.size()-1){
        				viewVerticalLine.setVisibility(View.GONE);
        			}
        			
        			TextView txtVitalUnit = (TextView) vitalValueView
                			.findViewById(R.id.txtVitalUnit);
                    txtVitalUnit.setTypeface(OpenSans_Light_Font);
                    txtVitalUnit.setText(vitalDetail.getVitalUnit());
        			        			
                    vitalValueView.setLayoutParams(params);
        			
                    lnrVital.addView(vitalValueView);
                    lastVerticalLine = viewVerticalLine;
        	    }
        	    // Hides the divider of the cell actually added last, which also covers rows where
        	    // skipped vitals shifted the positions.
        	    if (lastVerticalLine != null) {
        	    	lastVerticalLine.setVisibility(View.GONE);
        	    }
        	    
        	    // If none of the row's vitals carries a comment, the comment view is removed from
        	    // the layout.
        	    if(comment.equals("")){
        	    	txtComment.setVisibility(View.GONE);        	    	
        	    }else{
        	    	txtComment.setText(comment);
        	    	txtComment.setVisibility(View.VISIBLE);
        	    }
                // Index 0 puts each new row above the rows already added.
                lnrVitalHistory.addView(vitalRowView,0,mainParams);
			}        	
        }
    }
}

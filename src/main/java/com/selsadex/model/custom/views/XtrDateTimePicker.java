/*
 * Compound view that shows date spinners, time spinners or both, chosen by a picker type read from
 * XML attributes, while the one-argument constructor keeps the date type. init inflates the date
 * layout, the time layout or both in that order, then preparePickerDropdown finds the spinners for
 * that type, gives them the configured background and fills them. The date part keeps its day list
 * matched to the chosen month and year, and the time part offers 12-hour labels, minutes and
 * am/pm. Selection changes go to the date or time listener, and getDate and getTime format the
 * current selection through DeviceUtilities.
 */
package com.selsadex.model.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selsadex.R;
import com.selsadex.model.DeviceUtilities;

import java.util.Calendar;
import java.util.Date;

/**
 * Custom component to show Date & Time / one of them; 
 * 
 * This can be used to get selected & manipulate (Day, Month & Year) & (Hour, minute, am/pm) adjustment.
 * 
 */
public class XtrDateTimePicker extends LinearLayout 
{
	// Constants
	private static final int TYPE_DATE_PICKER = 0;
	/**
	 * Compared with the integer read from the first styled attribute.
	 */
	private static final int TYPE_TIME_PICKER = 1;
	private static final int TYPE_BOTH_PICKER = 2;
	
	/**
	 * Kept for building adapters in setupSpinnerAdapter.
	 */
	private Context context;
    private LayoutInflater mInflater;
    /**
     * Root of the last layout inflated, which is the time layout for the time and both types; time
     * spinners are looked up inside it.
     */
    private View viewRoot;
    private Spinner spnrDay,spnrMonth,spnrYear;
    private Spinner spnrHour,spnrMinute, spnrAMPM;
    
    /**
     * Either listener may stay null; each notify path checks before calling.
     */
    private OnDateSetListener dateSetListener;
    private OnTimeSetListener timeSetListener;
    
    private String[] dayArray,monthArray,yearArray;
    private String[] hourArray,minuteArray,am_pmArray;
    
    // Month Array (this can be change to other formats)
    private final String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	/**
	 * Stays 0, the date type, with the one-argument constructor since no attributes are read
	 * there.
	 */
	private int pickerType;
	/**
	 * Applied to every spinner that gets set up; the XML constructor can replace it.
	 */
	private int pickerBackground = R.drawable.white_bottom_line_bg;
		
	public XtrDateTimePicker(Context context) {
        super(context);
        init(context);
    }
	
	public XtrDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Attributes are read before init because init and preparePickerDropdown branch on
        // pickerType; recycle releases the TypedArray once both values are copied out.
        TypedArray typedArray  = context.obtainStyledAttributes(attrs, R.styleable.XtrDateTimePicker);
        // Index 0 holds the picker type and index 1 the background resource, in the styleable's
        // declared order.
        pickerType = typedArray.getInt(0, TYPE_DATE_PICKER);
        pickerBackground = typedArray.getResourceId(1, pickerBackground);
        typedArray.recycle();
        
        init(context);
    }
    
    private void init(Context context) 
    {
    	this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        int viewResource = 0;
        
        switch (pickerType) 
        {
        	case TYPE_DATE_PICKER:
        		
        		viewResource = R.layout.xtr_date_picker;
        		break;
        		
        	case TYPE_BOTH_PICKER:
        		// The date spinners come first, then the time ones.
        		addView(mInflater.inflate(R.layout.xtr_date_picker, this, false));
        	// Reached directly for the time type and by fall-through for the both type, so in both
        	// cases the time layout is inflated last and becomes viewRoot.
        	case TYPE_TIME_PICKER:
        	
        		viewResource = R.layout.xtr_time_picker;
        		break;
        	
		}
     
        viewRoot = mInflater.inflate(viewResource, this, false);
        addView(viewRoot);
        preparePickerDropdown();
    }
    
    private void preparePickerDropdown()
    {
    	Calendar cal = Calendar.getInstance();
    	
        // Only the spinners of the chosen type are looked up and filled; the others stay null.
        // Date getters and setters therefore need the date or both type, and time ones the time
        // or both type.
        switch (pickerType) 
        {
			case TYPE_BOTH_PICKER:
			case TYPE_DATE_PICKER:
				
				// Looked up from this view rather than viewRoot, because in the both type the date
				// spinners sit in the first inflated layout while viewRoot is the time layout.
				spnrDay = (Spinner) findViewById(R.id.spnrDay);
		        spnrMonth = (Spinner) findViewById(R.id.spnrMonth);
		        spnrYear = (Spinner) findViewById(R.id.spnrYear);
		        
		        spnrDay.setBackgroundResource(pickerBackground);
		        spnrMonth.setBackgroundResource(pickerBackground);
		        spnrYear.setBackgroundResource(pickerBackground);
		        
		        initDayPicker(cal);
		        initMonthPicker(cal);
		        initYearPicker(cal);
				
				// For the both type, execution continues into the time case so both sets are
				// prepared.
				if (pickerType == TYPE_DATE_PICKER)
         			break;
         		
			case TYPE_TIME_PICKER:
				
				// viewRoot is the time layout for both types that reach here.
				spnrHour = (Spinner) viewRoot.findViewById(R.id.spnrHour);
		        spnrMinute = (Spinner) viewRoot.findViewById(R.id.spnrMinute);
		        spnrAMPM = (Spinner) viewRoot.findViewById(R.id.spnrAMPM);
		        
		        spnrHour.setBackgroundResource(pickerBackground);
		        spnrMinute.setBackgroundResource(pickerBackground);
		        spnrAMPM.setBackgroundResource(pickerBackground);
		        
		        initHourPicker();
		        initMinutePicker();
		        initAM_PMPicker();
				
				break;
		}     
    }
    
    private void initHourPicker()
    {
    	hourArray = new String[12];
        // Position 0 is "12", so positions 0 to 11 line up with Calendar.HOUR values 0 to 11,
        // where 0 stands for 12 o'clock; setTime relies on this.
        hourArray[0] = "12";
        
        // start with value like 01,02 until 11
        for(int i=1; i<hourArray.length; i++)
        {
        	String value = new StringBuilder(i + "").toString();
        	// Single-digit hours get a leading zero, e.g. 5 becomes "05".
        	if(i < 10)
        	{
        		value = "0"+ (i);
        	}
        	hourArray[i] = value;
        }
        
        setupSpinnerAdapter(spnrHour, hourArray);
        spnrHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    	{
    		@Override
    		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
    		{
    		 // A change in any of the three time spinners reports the full current time.
    		 notifyTimeChanged();
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {}
    	});
    }
    
    private void notifyTimeChanged()
    {
    	 if(timeSetListener != null )
		 {
			 // All three values are passed as labels, e.g. "07", "30", "pm".
			 timeSetListener.onTimeSet((String)spnrHour.getSelectedItem(),(String)spnrMinute.getSelectedItem(),(String)spnrAMPM.getSelectedItem());
		 }
    	
    }
    
    
    private void initMinutePicker()
    {
    	// Minutes 00 to 59; each position equals its minute value, which setTime uses directly.
    	minuteArray = new String[60];
        
        for(int i = 0; i<minuteArray.length; i++)
        { 
        	String value = new StringBuilder(i + "").toString();
        	if(i < 10)
        	{
        		value = "0"+ (i);
        	}
        	minuteArray[i] = value;
        }
        
        setupSpinnerAdapter(spnrMinute, minuteArray);
        //set Listener
        spnrMinute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    	{
    		@Override
    		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
    		{
    			 notifyTimeChanged();
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {}
    	});
    }
    
    private void initAM_PMPicker()
    {
    	am_pmArray = new String[2];
    	// am at position 0 and pm at position 1 match Calendar.AM and Calendar.PM, which setTime
    	// selects by value.
    	am_pmArray[0] = "am";
    	am_pmArray[1] = "pm";
        
        setupSpinnerAdapter(spnrAMPM, am_pmArray);
        
        spnrAMPM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    	{
    		@Override
    		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
    		{
    			notifyTimeChanged();
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {}
    	});
    }
    
    private void initDayPicker(Calendar cal)
    {
    	// getActualMaximum gives the month's true length, e.g. 28 for February 2023.
    	int numberOfDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayArray = new String[numberOfDays]; 
        
        for(int i=0; i<numberOfDays; i++)
        {
        	String value = new StringBuilder(i+1 + "").toString();
        	if(i+1 < 10)
        	{
        		value = "0"+ (i+1);
        	}
        	dayArray[i] = value;
        }
        
        setupSpinnerAdapter(spnrDay, dayArray);
        // Replaced on each rebuild; the date listener hears only day spinner selections.
        spnrDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    	{
    		@Override
    		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
    		{
    			if(dateSetListener != null )
    			{
    				// Month is the position plus one, e.g. "Dec" at position 11 gives 12.
    				dateSetListener.onDateSet(Integer.parseInt((String)spnrYear.getSelectedItem()), spnrMonth.getSelectedItemPosition()+1, Integer.parseInt((String)spnrDay.getSelectedItem()));
    			}
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {}
    	});
    }
    
    public void setDateSetListener(OnDateSetListener dateSetListener)
    {
    	this.dateSetListener = dateSetListener;
    }
    
    public void setTimeSetListener(OnTimeSetListener timeSetListener)
    {
    	this.timeSetListener = timeSetListener;
    }
    
    private void initMonthPicker(Calendar cal)
    {
    	monthArray = new String[12];
        
        for(int i=0; i<monthArray.length; i++)
        {
        	// Index i matches Calendar's zero-based months, as refreshDaysByMonthAndYear and
        	// setDate expect.
        	monthArray[i] = DeviceUtilities.toCamelCase( months[i]).trim();
        }
        
        setupSpinnerAdapter(spnrMonth, monthArray);
        spnrMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				//update Days
				 refreshDaysByMonthAndYear();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
    }
    
    private void initYearPicker(Calendar cal)
    {
    	yearArray = new String[200];
        // Years 1900 to 2099, one label per position.
        int intialValue = 1900;
        
        for(int i=0; i<yearArray.length; i++)
        {
        	yearArray[i] = new StringBuilder(intialValue + i + "").toString(); 
        }
        
        setupSpinnerAdapter(spnrYear, yearArray);
        spnrYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				//update Days
				 refreshDaysByMonthAndYear();				 
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
    }
    
    /**
     * Returns the zero-padded label, e.g. "05".
     */
    public String getDay()
    {
    	return (String) spnrDay.getSelectedItem();
    }
    
    public String getDate(String format)
    {
    	// Builds e.g. "05/3/2024" from the zero-padded day, the unpadded 1-based month and the
    	// year label, then converts it from the day/month/year pattern below to the caller's
    	// format.
    	String dateString = ""+spnrDay.getSelectedItem()+"/"+(spnrMonth.getSelectedItemPosition()+1)+"/"+spnrYear.getSelectedItem();
    	dateString = DeviceUtilities.changeDateFormat(dateString, "dd/MM/yyy",format);
    	
    	return dateString;
    }
    
    public String getTime(String format)
    {
    	// Builds e.g. "07:30 pm" from the three labels and converts it from the 12-hour "hh:mm a"
    	// pattern to the caller's format.
    	String timeString = ""+spnrHour.getSelectedItem()+":"+(spnrMinute.getSelectedItem())+" "+spnrAMPM.getSelectedItem();
    	timeString = DeviceUtilities.changeDateFormat(timeString, "hh:mm a",format);
    	
    	return timeString;
    }
        
    public String getMonth()
    {
    	return (String) spnrMonth.getSelectedItem();
    }
    
    public String getYear()
    {
    	return (String) spnrYear.getSelectedItem();
    }
    
    private void refreshDaysByMonthAndYear()
    {
    	// Position equals Calendar's zero-based month.
    	String month = new StringBuilder(spnrMonth.getSelectedItemPosition() + "").toString();
    	String year = (String) spnrYear.getSelectedItem();
    	
    	Calendar cal = Calendar.getInstance();
        // Without this, a current day such as 31 would roll a February date over into March and
        // size the list for the wrong month.
        cal.set(Calendar.DAY_OF_MONTH, 28); // set to a least common ground day for all months
        cal.set(Calendar.MONTH, Integer.parseInt(month));
        cal.set(Calendar.YEAR, Integer.parseInt(year));
    
        // Saved before initDayPicker replaces the adapter.
        int lastSelectedDay = spnrDay.getSelectedItemPosition();
        initDayPicker(cal);
        
        // Set selected day (if user changed month in between)
       if(lastSelectedDay < spnrDay.getAdapter().getCount() )
        {
        	spnrDay.setSelection(lastSelectedDay);
        }
        else
        {
        	// Clamps a day past the new month's end, e.g. the 31st of January switched to February
        	// 2023 (28 entries) becomes position 27, the 28th.
        	spnrDay.setSelection(spnrDay.getAdapter().getCount()-1);
        }
    }
    
    public void setDate( String strDate, String format)
    {
    	// Parsing uses the caller's format; the result goes straight to setDate(Date).
    	Date date  = DeviceUtilities.getDateFromString(strDate,format);
    	setDate(date);
    }
    
    public void setDate(Date date)
    {
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	
    	//reinit Day Picker
    	initDayPicker(cal);
    	
    	// The day position is the day minus one, e.g. the 15th at 14; the month goes in as
    	// Calendar's zero-based value.
    	spnrDay.setSelection(cal.get(Calendar.DAY_OF_MONTH) - 1);
    	spnrMonth.setSelection(cal.get(Calendar.MONTH));
    	ArrayAdapter<String> adapter = (ArrayAdapter<String>) spnrYear.getAdapter();
    	if(adapter != null)
    	{
    		// getPosition returns -1 for a year outside 1900 to 2099.
    		int position = adapter.getPosition(new StringBuilder(cal.get(Calendar.YEAR)+"").toString());
    		spnrYear.setSelection(position);
    	}
    }
    
    public void setTime( String strDate, String format)
    {
    	// Same parsing helper as setDate; only the hour, minute and am/pm of the result are used.
    	Date date  = DeviceUtilities.getDateFromString(strDate,format);
    	setTime(date);
    }
    
    public void setTime(Date date)
    {
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	
    	// Calendar.HOUR runs 0 to 11, so 12:45 pm gives hour 0, position 0 labelled "12"; minute
    	// 45 and AM_PM 1 select "45" and "pm".
    	int hour = cal.get(Calendar.HOUR);
    	int minute = cal.get(Calendar.MINUTE);
    	int am_pm = cal.get(Calendar.AM_PM);
    	
    	spnrHour.setSelection(hour);
    	spnrMinute.setSelection(minute);
    	spnrAMPM.setSelection(am_pm);
    }
    
    private void setupSpinnerAdapter(Spinner spnrItem,String [] items)
    {
    	ArrayAdapter<String> adapter =  new ArrayAdapter<String>(context, R.layout.custom_simple_spinner_item_white, items);
        adapter.setDropDownViewResource(R.layout.simple_custom_drop_down_item_white_bg);
        spnrItem.setAdapter(adapter);
    }
  
    //Interface for Callback
    public interface OnDateSetListener
    {
    	public void onDateSet(int year, int month, int dayOfMonth);
    }
    
    public interface OnTimeSetListener
    {
    	/**
    	 * Receives the raw labels, e.g. "12", "05", "am", not numbers.
    	 */
    	public void onTimeSet(String hour, String minute, String amPM);
    }
}

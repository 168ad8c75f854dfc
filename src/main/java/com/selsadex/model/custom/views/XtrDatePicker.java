/*
 * Compound view that builds day, month and year spinners from an inflated layout and keeps the day
 * list matched to the chosen month and year. init inflates the layout, then preparePickerDropdown
 * finds the spinners and fills them, sizing the first day list from today's month. Choosing a
 * month or year rebuilds the day list through refreshDaysByMonthAndYear, keeping the old day
 * position where it still fits. Choosing a day reports year, 1-based month and day to the listener
 * given to setDateSetListener, while setDate selects a given date in all three spinners.
 */
package com.selsadex.model.custom.views;

import android.content.Context;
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
 * Custom component to show Date; 
 * 
 * This can be used to get selected & manipulate Day, month & year adjustment.
 * 
 */
public class XtrDatePicker extends LinearLayout 
{
	/**
	 * Held so setupSpinnerAdapter can build adapters after init.
	 */
	private Context context;
    private LayoutInflater mInflater;
    private View viewRoot;
    private Spinner spnrDay,spnrMonth,spnrYear;
    private boolean notifyDateChanged;
    private OnDateSetListener dateSetListener;
    
    /**
     * Label arrays backing the three adapters; dayArray is replaced each time the day list is
     * rebuilt.
     */
    private String[] dayArray,monthArray,yearArray;
    // Month Array (this can be change to other formats)
    private final String[] months = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

	public XtrDatePicker(Context context) {
        super(context);
        init(context);
    }
	
	public XtrDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) 
    {
    	this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added explicitly, so viewRoot is the layout's own
        // root and the spinner lookups search inside it.
        viewRoot = mInflater.inflate(R.layout.xtr_date_picker, this, false);
        addView(viewRoot);
        preparePickerDropdown();
    }
    
    private void preparePickerDropdown()
    {
    	spnrDay = (Spinner) viewRoot.findViewById(R.id.spnrDay);
        spnrMonth = (Spinner) viewRoot.findViewById(R.id.spnrMonth);
        spnrYear = (Spinner) viewRoot.findViewById(R.id.spnrYear);
        
        // Only the current month's length is used here, to size the first day list.
        Calendar cal = Calendar.getInstance();
        
        initDayPicker(cal);
        initMonthPicker(cal);
        initYearPicker(cal);
    }
    
    private void initDayPicker(Calendar cal)
    {
    	// getActualMaximum gives the month's real length, e.g. 29 for February 2024 or 30 for
    	// April, so only valid days are listed.
    	int numberOfDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayArray = new String[numberOfDays]; 
        
        for(int i=0; i<numberOfDays; i++)
        {
        	String value = new StringBuilder(i+1 + "").toString();
        	// Single-digit days get a leading zero, e.g. 7 becomes "07"; parseInt in the listener
        	// still reads it back as 7.
        	if(i+1 < 10)
        	{
        		value = "0"+ (i+1);
        	}
        	dayArray[i] = value;
        }
        
        setupSpinnerAdapter(spnrDay, dayArray);
        
        // A new listener is attached each time the list is rebuilt, replacing the previous one.
        spnrDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    	{
    		@Override
    		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
    		{
    			if(dateSetListener != null )
    			{
    				// Month is sent 1-based from the spinner position, e.g. position 2 ("Mar")
    				// gives 3; year and day are parsed from their labels.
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
    
    private void initMonthPicker(Calendar cal)
    {
    	monthArray = new String[12];
        
        for(int i=0; i<monthArray.length; i++)
        {
        	// Index i matches Calendar's zero-based month numbering, which setDate and
        	// refreshDaysByMonthAndYear rely on when mapping positions to months.
        	monthArray[i] = DeviceUtilities.toCamelCase(months[i]).trim();
        }
        
        setupSpinnerAdapter(spnrMonth, monthArray);

        spnrMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				//update Days
				 refreshDaysByMonthAndYear();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{}
		});
    }
    
    private void initYearPicker(Calendar cal)
    {
    	yearArray = new String[200];
        // Years run from 1900 to 2099, one label per position.
        int intialValue = 1900;
        
        for(int i=0; i<yearArray.length; i++)
        {
        	yearArray[i] = new StringBuilder(intialValue + i + "").toString(); 
        }
        
        setupSpinnerAdapter(spnrYear, yearArray);
        
        spnrYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				//update Days
				 refreshDaysByMonthAndYear();				 
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{}
		});
    }
    
    /**
     * Returns the zero-padded label, e.g. "05", not a number.
     */
    public String getDay()
    {
    	return (String) spnrDay.getSelectedItem();
    }
    
    /**
     * Returns the month label, not its number.
     */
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
    	// Spinner position equals Calendar's zero-based month, e.g. "Feb" at position 1.
    	String month = new StringBuilder(spnrMonth.getSelectedItemPosition() + "").toString();
    	String year = (String) spnrYear.getSelectedItem();
    	
    	Calendar cal = Calendar.getInstance();
        // Without this, a current day such as 31 would roll a February date over into March and
        // the day count would come from the wrong month.
        cal.set(Calendar.DAY_OF_MONTH, 28); // set to a least common ground day for all months
        cal.set(Calendar.MONTH, Integer.parseInt(month));
        cal.set(Calendar.YEAR, Integer.parseInt(year));
    
        // Position is saved before initDayPicker replaces the adapter.
        int lastSelectedDay = spnrDay.getSelectedItemPosition();
        initDayPicker(cal);
        
        // Set selected day (if user changed month in between)
       if(lastSelectedDay < spnrDay.getAdapter().getCount() )
        {
        	spnrDay.setSelection(lastSelectedDay);
        }
        else
        {
        	// A day past the new month's end is clamped, e.g. the 31st (position 30) switched to
        	// April, 30 entries, becomes position 29, the 30th.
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
    	
    	// The day list is rebuilt for the date's own month first, so a day such as 31 has a
    	// position to select.
    	initDayPicker(cal);
    	// The 15th is position 14, and Calendar.MONTH already counts from 0 like the month
    	// spinner.
    	spnrDay.setSelection(cal.get(Calendar.DAY_OF_MONTH) - 1);
    	spnrMonth.setSelection(cal.get(Calendar.MONTH));
    	ArrayAdapter<String> adapter = (ArrayAdapter<String>) spnrYear.getAdapter();
    	if(adapter != null)
    	{
    		// The year is found by its label; ArrayAdapter.getPosition returns -1 for a label
    		// outside 1900 to 2099.
    		int position = adapter.getPosition(new StringBuilder(cal.get(Calendar.YEAR)+"").toString());
    		spnrYear.setSelection(position);
    	}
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
    	/**
    	 * Receives the numeric year, the month from 1 to 12, and the day of month.
    	 */
    	public void onDateSet(int year, int month, int dayOfMonth);
    }
}

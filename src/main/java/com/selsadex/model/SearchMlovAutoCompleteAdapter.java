/*
 * Serves search suggestions to an Android list widget. As the user types, the filter sends the
 * text to a remote search endpoint, turns the reply into Mlov id/value pairs and swaps them into
 * the adapter. The public fields url, searchCode, keyName and valueName must be set before the
 * first filter runs, because the request address and the JSON keys read from each result come from
 * them. mData is the backing list, and getCount and publishResults both copy its reference into
 * the shared static Constants.currentSearchResultsArray.
 */
package com.selsadex.model;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMlovAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private ArrayList<Mlov> mData = new ArrayList<Mlov>();
    private Context appContext;
    CallServer callServer;
    public String url, searchCode, keyName, valueName;

    public SearchMlovAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        this.appContext = context;
    }

    @Override
    public int getCount() {
    	Constants.currentSearchResultsArray = mData;
        return mData.size();
    }

    @Override
    public String getItem(int index) {
    	
        // Shows only the value text; the Mlov id stays in mData and in
        // Constants.currentSearchResultsArray.
        return mData.get(index).getValue();
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchChar) {
                FilterResults filterResults = new FilterResults();
                if(searchChar != null) {
                	// format json query
        			JSONObject jsonObject = new JSONObject();
        			try {
        				jsonObject.put("searchQuery",searchChar.toString());
        				// Always asks for the first page of at most 100 results, with both numbers
        				// sent as strings.
        				jsonObject.put("pageNo", String.valueOf(1));
        				jsonObject.put("maxNoOfSearchResult", String.valueOf(100));

        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        			
        			callServer = CallServer.getCallServerInstance(appContext);
        			// With url "U" and searchCode "S" the address becomes
        			// "UXtrWS/ClientAccess?&S=".
        			String serverIp = new StringBuilder(String.valueOf(url))
        			.append("XtrWS/ClientAccess?").append("&").append(searchCode).append("=").toString();
        			
        			String response = callServer.makeHttpGetRequest(jsonObject, serverIp);
        			JSONArray resultsArray=new JSONArray();
        			try {
        								
        				JSONObject responseObject = new JSONObject(response);
        				// The reply must be an object whose "reply" member is, or prints as, a
        				// JSON array. If either parse fails, resultsArray stays empty and the
        				// filter reports no matches.
        				resultsArray = new JSONArray(responseObject.get("reply").toString());
        				
        			} catch (JSONException e2) {
        				e2.printStackTrace();
        			}
        			ArrayList<Mlov> newData = new ArrayList<Mlov>();
        			try	{
        				// Filled into a new list. If a row lacks keyName or valueName, the loop
        				// stops and only the rows already added are kept.
        				for(int i=0;i<resultsArray.length();i++){
    						JSONObject json_data_temp = resultsArray.getJSONObject(i);
    						Mlov mlov=new Mlov();
        						mlov.setMlov_id(json_data_temp.getInt(keyName));
        						mlov.setValue(json_data_temp.getString(valueName));
        						newData.add(mlov);
        					}
        				}catch(Exception e){
        					
        				}
                    
        			ArrayList<String> stringDisplayValuesArray = new ArrayList<String>();
                    for(int i=0;i<newData.size();i++)
                    	stringDisplayValuesArray.add(newData.get(i).getValue());
                    filterResults.values = newData;
                    // This equals newData.size(); the string list is built only so its size can be
                    // taken.
                    filterResults.count = stringDisplayValuesArray.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (results != null && results.values != null) {
                    mData = (ArrayList<Mlov>) results.values;
                    Constants.currentSearchResultsArray = mData;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }        
    
}

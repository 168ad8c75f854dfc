/*
 * Binds a list of search results (doctors, hospitals, pharmacies, laboratories, ambulances) to
 * list rows, picking name format, location summary, distance, badges and image by the item's
 * runtime type. getView inflates a row only when none is recycled and caches its child views in a
 * holder kept in the row's tag. A row's image comes from bytes stored on the item, otherwise from
 * a type placeholder; qualifying doctors also trigger a network load whose callback, imageLoaded,
 * decodes the bytes on the UI thread and saves them back on the item, so later binds take the
 * stored-bytes path and skip the load. When the hosting fragment's origin matches the appointment
 * screen, a Book button returns the chosen doctor as the activity result and closes the activity.
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsadex.controller.imageloader.ImageLoaderM;
import com.selsadex.model.custom.views.RoundedImageView;
import com.selsadex.model.searchitem.Ambulance;
import com.selsadex.model.searchitem.Doctors;
import com.selsadex.model.searchitem.Hospital;
import com.selsadex.model.searchitem.Laboratory;
import com.selsadex.model.searchitem.Pharmacy;
import com.selsadex.model.searchitem.SearchItem;
import com.selsadex.view.PopupDialogRight;
import com.selsadex.xtremum.MasterSearchFragment;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the loader's listener in the constructor, so downloaded photo bytes arrive
 * through imageLoaded.
 */
public class SearchAdapter extends BaseAdapter implements ImageLoaderM.ImageLoaderListener{
	
	//Variables
	private ArrayList<SearchItem> displayList;
	private LayoutInflater inflater;
	private Activity mActivityContext;
	private Context context;
	public ImageLoaderM imageLoader;
	/**
	 * Compared case-insensitively with MasterSearchFragment.from to decide whether rows show the
	 * Book Appointment button.
	 */
	private String addAppointment = "AddAppointmentActivity";
	private View viewHolder ;
	/**
	 * Cast to MasterSearchFragment in getView and setBundleData, so the fragment passed in must be
	 * of that type or those casts throw ClassCastException.
	 */
	private Fragment fragment;
	
	/**
	 * The application context serves the inflater, resources and image loader; the activity itself
	 * is kept for font assets, the info popup and returning a result.
	 */
	public SearchAdapter(Activity ctx,Fragment frag) {
		mActivityContext =ctx;
		fragment=frag;
		context = mActivityContext.getApplicationContext();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader =new ImageLoaderM(context);
		imageLoader.setImageLoaderListener(this);
		
	}
	
	
	/*Sets the data which will be placed in the list*/
	public void setSearchList(ArrayList<SearchItem> List){
		// Stores the caller's list reference and does not call notifyDataSetChanged; it must run
		// before the list asks getCount, which calls size() on this field.
		this.displayList =List;
	}
	
	
	
	//Remove or insert an item and refresh the list
	public void remove (int pos){
		// ArrayList.remove throws IndexOutOfBoundsException for a position outside 0..size-1,
		// before any refresh happens.
		displayList.remove(pos);
		notifyDataSetChanged();
	}
	
	public void insert(SearchItem object,int pos){
		displayList.add(pos, object);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
			return displayList.size();
	}
	
	@Override
	public SearchItem getItem(int pos) {
		// A position at or past the end yields null, which getView treats as "leave the row
		// unbound"; a negative position still reaches get and throws.
		if(pos<displayList.size())
			return displayList.get(pos);
		else 
			return null;
	}
	
	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}
	
	
	@Override
	public View getView(int pos, View row, final ViewGroup parent) {
		
		final ViewHolder viewHolder;
		if(row==null){
			viewHolder = new ViewHolder();
			row = inflater.inflate(R.layout.row_search_detail,null);
			
			//Initialize layouts
			viewHolder.lnrDistance =(LinearLayout)row.findViewById(R.id.lnrDistance);
			//Initialize imageviews
			viewHolder.imgItemImage=(RoundedImageView)row.findViewById(R.id.imgItemImage);
			viewHolder.imgIsPraxified=(ImageView)row.findViewById(R.id.image_praxified);
			viewHolder.imgVerified =(ImageView)row.findViewById(R.id.imgVerified);
			viewHolder.imgInfo =(ImageView)row.findViewById(R.id.imgInfo);
			//Initialize TextViews
			viewHolder.txtRating=(TextView)row.findViewById(R.id.txtRating);
		  	viewHolder.txtName=(TextView)row.findViewById(R.id.txtName);
		  	viewHolder.txtDetail1=(TextView)row.findViewById(R.id.txtDetail1);
		  	viewHolder.txtLocation=(TextView)row.findViewById(R.id.txtLocation);
		  	viewHolder.txtDistValue =(TextView)row.findViewById(R.id.txtDistValue);
		  	viewHolder.txtNumberToCall =(TextView)row.findViewById(R.id.txtNumberToCall);
		  	//Initialize buttons
		  	viewHolder.btnBookAppointment=(Button)row.findViewById(R.id.btnBookAppointment);
		  	viewHolder.txtDistUnit =(TextView)row.findViewById(R.id.txtDistUnit);
			// Fonts are created and applied only when a row is newly inflated; recycled rows keep
			// the typefaces set here.
			Typeface OpenSans_Light_Font=Typeface.createFromAsset(mActivityContext.getAssets(), "fonts/OpenSans-Light.ttf");
			Typeface OpenSans_Medium_Font=Typeface.createFromAsset(mActivityContext.getAssets(), "fonts/OpenSans-Regular.ttf");
			Typeface OpenSans_Semibold_Font=Typeface.createFromAsset(mActivityContext.getAssets(), "fonts/OpenSans-Semibold.ttf");
			viewHolder.txtName.setTypeface(OpenSans_Semibold_Font);
			viewHolder.txtDetail1.setTypeface(OpenSans_Medium_Font);
			row.setTag(viewHolder);
			
			}else {
				viewHolder = (ViewHolder)row.getTag();
			}
		
			// Reattached on every bind. The popup anchor is the icon's top-left on screen shifted
			// 50 px left and 5 px down, e.g. an icon at (300, 800) gives (250, 805).
			viewHolder.imgInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int [] location = new int[2];
					view.getLocationOnScreen(location);
					Point p=new Point();
					p.x=location[0]-50;
					p.y=location[1]+5;
					new PopupDialogRight().showValuePopup(mActivityContext, p,"Free of cost service");
				}
			});
		//Alternate Colors.
		if(pos==0 || pos%2==0) {
			row.setBackgroundColor(context.getResources().getColor(R.color.search_list_color_white));
		} else row.setBackgroundColor(context.getResources().getColor(R.color.search_list_color_white_light));
	
		
		final SearchItem searchItem =getItem(pos);
		if(searchItem!=null){
			//Check if adapter is called from AddAppointmentActivity
			if(((MasterSearchFragment)fragment).from.equalsIgnoreCase(addAppointment)){
				viewHolder.btnBookAppointment.setVisibility(View.VISIBLE);
			}else  viewHolder.btnBookAppointment.setVisibility(View.GONE);
	  		
	  		
	  		Log.i("Search Adapter","Instance of :" + searchItem.getClass());
	  		
	  		String locationName=searchItem.getName();
	  		// Doctors show "Dr. " plus the trimmed name; other types show the name with the
	  		// location name appended when that has non-blank text, e.g. "City Hospital" and "East
	  		// Wing" give "City Hospital East Wing".
	  		if(searchItem instanceof Doctors){
	  			String fullName ="Dr. "+searchItem.getName().trim();
			  	viewHolder.txtName.setText(fullName);
	  		}
	  		else {
	  			//Append the location name to the name
	  			if(searchItem.getLocationName()!=null){ 
					if (searchItem.getLocationName().trim().length()>0) {
						locationName =locationName+" "+searchItem.getLocationName();
					}
				}
	  			viewHolder.txtName.setText(locationName);
	  		}
	  		//Set the Locations
	  		if(searchItem.getArea()!=null){
	  			//Show the area and how many more locations there are
					int location_count=searchItem.getLocationCount();
					String location =searchItem.getArea();
					if(location_count>1){
						location_count--;
						location=location+"  "+location_count+" More";
					}
					// A trimmed text of one character or less hides the view; INVISIBLE, unlike
					// GONE, keeps its space in the row.
					if(location.trim().length()>1){
						viewHolder.txtLocation.setVisibility(View.VISIBLE);
						viewHolder.txtLocation.setText(location);
  					}
	  			else viewHolder.txtLocation.setVisibility(View.INVISIBLE);
	  		}else viewHolder.txtLocation.setVisibility(View.INVISIBLE); 
	  		//show the Verified Image here.
	  		if(!searchItem.isVerified()){
	  			viewHolder.imgVerified.setVisibility(View.GONE);
  			}else viewHolder.imgVerified.setVisibility(View.VISIBLE);
	  		
	  		double distance=searchItem.getDistance();
  			
	  		if(searchItem instanceof Doctors) {
	  			if(!((Doctors)searchItem).isFromSelsadex()) {
	  				viewHolder.imgIsPraxified.setVisibility(View.GONE);
	  			} else viewHolder.imgIsPraxified.setVisibility(View.VISIBLE);
	  			
					
					//Show the line2 text here.
					
					String doctorDetails = "";
					String specialization = ""; 
					specialization =((Doctors)searchItem).getDoctorSpecialization();
					
					// Builds "degree, specialization", e.g. "MBBS" and "Gynecologist" give "MBBS,
					// Gynecologist"; a degree alone ends up as "MBBS," after the final trim
					// removes the trailing space.
					String degree = ((Doctors)searchItem).getDegree();
					if(degree!=null){
							if(degree.trim().length()>0){
								doctorDetails=degree.trim()+", "; //Format: MBBS, Gynecologists
							}
					}
					if(specialization!=null){
						if (specialization!="") {
							doctorDetails=doctorDetails+specialization;
							
						}
					}
					viewHolder.txtDetail1.setText(doctorDetails.trim());
					viewHolder.txtDetail1.setVisibility(View.VISIBLE);
					viewHolder.txtDistValue.setText(""+((Doctors)searchItem).getDistance());
	  			
	  		} else {
	  			viewHolder.txtDetail1.setText("");
	  			viewHolder.txtDetail1.setVisibility(View.GONE);
	  		}
	  		// Only a positive distance shows the value and its unit; zero or negative hides both
	  		// so a recycled row does not keep the previous item's distance.
	  		if(distance>0){
	  			viewHolder.txtDistValue.setText(""+distance);
	  			viewHolder.txtDistValue.setVisibility(View.VISIBLE);
	  			viewHolder.txtDistUnit.setVisibility(View.VISIBLE);
	  		}else{
	  			viewHolder.txtDistValue.setText("");
	  			viewHolder.txtDistValue.setVisibility(View.GONE);
	  			viewHolder.txtDistUnit.setVisibility(View.GONE);
	  			}
	  		//If user has click on Book Appointment
	  		viewHolder.btnBookAppointment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setBundleData((Doctors) searchItem);
				}
			});
	  		
	  		// Use the stored image bytes if present, otherwise a placeholder
	  			if(!(searchItem instanceof Ambulance)){
	  				viewHolder.txtNumberToCall.setVisibility(View.GONE);
	  				viewHolder.imgInfo.setVisibility(View.GONE);
	  			}
	  			byte[] imgByteArr = null ;
	  			
	  			if(searchItem instanceof Doctors){
	  				imgByteArr= ((Doctors)searchItem).getImageBytes();
	  			}else {
	  				imgByteArr=searchItem.getImageBytes();
	  			}
	  			// Stored bytes take priority and no network load is started. If decoding returns
	  			// null, the image view is not updated and keeps whatever it last showed.
	  			if (imgByteArr != null) {
	  				Bitmap bitmap=getBitmapFromBytes(imgByteArr);
	  				if(bitmap!=null)
	  				viewHolder.imgItemImage.setImageBitmap(bitmap);
	  				if(searchItem instanceof Hospital)
	  					viewHolder.imgIsPraxified.setVisibility(((Hospital)searchItem).isFromSelsadex() ? View.VISIBLE : View.GONE);
	  				else if(searchItem instanceof Pharmacy)
	  					viewHolder.imgIsPraxified.setVisibility(((Pharmacy)searchItem).isFromSelsadex() ? View.VISIBLE : View.GONE);
	  				else if(searchItem instanceof Laboratory)
	  					viewHolder.imgIsPraxified.setVisibility(((Laboratory)searchItem).isFromSelsadex() ? View.VISIBLE : View.GONE);
	  			}
				else {
					if(searchItem instanceof Hospital){
		  				// Each type gets its own placeholder and its own badge visibility from
		  				// isFromSelsadex; ambulances never show the badge.
		  				viewHolder.imgItemImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.hos_placeholder_hospitallist));
		  					if(!((Hospital)searchItem).isFromSelsadex()){
		  						viewHolder.imgIsPraxified.setVisibility(View.GONE);
		  					} else viewHolder.imgIsPraxified.setVisibility(View.VISIBLE);
		  				
		  			} else if(searchItem instanceof Pharmacy){
		  				viewHolder.imgItemImage.setImageResource(R.drawable.pharmacies_laceholder_pharmalist);
		  				if(!((Pharmacy)searchItem).isFromSelsadex()){
	  						viewHolder.imgIsPraxified.setVisibility(View.GONE);
	  					} else viewHolder.imgIsPraxified.setVisibility(View.VISIBLE);
		  			}else if(searchItem instanceof Laboratory){
		  				viewHolder.imgItemImage.setImageResource(R.drawable.labs_placeholder_lablist);
		  				if(!((Laboratory)searchItem).isFromSelsadex()){
		  					viewHolder.imgIsPraxified.setVisibility(View.GONE);
		  				} else viewHolder.imgIsPraxified.setVisibility(View.VISIBLE);
		  			}else if(searchItem instanceof Ambulance){
		  				viewHolder.imgItemImage.setImageResource(R.drawable.search_placeholder_ambulance);
		  				viewHolder.imgIsPraxified.setVisibility(View.GONE);
		  				viewHolder.txtNumberToCall.setVisibility(View.VISIBLE);
		  				String type = ((Ambulance)searchItem).getServiceType();
		  				// The info icon shows only on an exact, case-sensitive match of the
		  				// service type; null or any other type hides it.
		  				if(type!=null && type.equals("Emri Service")){
		  					viewHolder.imgInfo.setVisibility(View.VISIBLE);
		  				}else{
		  					viewHolder.imgInfo.setVisibility(View.GONE);	
		  				}
		  				viewHolder.txtNumberToCall.setText(((Ambulance)searchItem).getCellPhone());
		  			}else {
		  				// Types not matched above fall back to the doctor placeholder.
		  				viewHolder.imgItemImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.doc_placeholder_1));
		  			}
		  			//If user is from selsadex, and has photo
		  			if(searchItem instanceof Doctors && (((Doctors)searchItem).isFromSelsadex()) && searchItem.isHasPhoto()){
						JSONObject jsonObject = new JSONObject();
						// The request body is a JSON object holding the doctor's user id; if put
						// throws, the exception is printed and the load still runs with an empty
						// object.
						try { jsonObject.put("userId", ((Doctors)searchItem).getUserID());
							} catch (JSONException e) {	e.printStackTrace();}
						// The endpoint base address comes from a string resource, so it is changed
						// there, not in code.
						String imageUrl = context.getResources().getString(R.string.ipaddress) + "XtrWS/ClientAccess?&getUserPhoto=";
						imageLoader.displayImage(imageUrl, viewHolder.imgItemImage, jsonObject,searchItem);
					}
	  			}
			} 
		return row;
	}
	/*This methods converts the byte array to bitmap*/
	private Bitmap getBitmapFromBytes(byte[] byteArray){
		// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so callers must
		// check the result.
		return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
	}
	
	/*This holder class keeps the views of a row so they can be reused without looking them up again*/
	private class ViewHolder{
		private RoundedImageView imgItemImage;
	  	private Button btnBookAppointment;
	  	private ImageView imgIsPraxified,imgVerified,imgInfo;
	  	private LinearLayout lnrDistance;
	  	private TextView txtName,txtDetail1,txtLocation,txtRating,txtDistValue,txtNumberToCall,txtDistUnit;
	}
	public void setBundleData(Doctors doctor){
        
        try{
            // The target class is resolved at runtime from the app's package name; if it is
            // missing, the exception is printed and the activity neither sets a result nor
            // finishes.
            Class className = Class.forName(context.getPackageName()+".controller.AddAppointmentActivity");
            Intent intent = new Intent(mActivityContext.getApplicationContext(), className);
            //Pass the doctor's details back as the result
            intent.putExtra("doctorId", (doctor.getId())+"");
            intent.putExtra("userId", doctor.getUserID());
            intent.putExtra("specializationId", doctor.getDoctorSpecializationId());
            intent.putExtra("specialization", doctor.getDoctorSpecialization());
            intent.putExtra("fName", doctor.getName());
            intent.putExtra("isFromSelsadex", doctor.isFromSelsadex());
            intent.putExtra("doctorPersonId", doctor.getPersonID());
            intent.putExtra("cellphone", doctor.getCellPhone());
            intent.putExtra("email", doctor.getEmail());
            ((MasterSearchFragment)fragment).buildCareTeamObj(doctor);
            // The result must be set before finish so the activity that started this one for a
            // result receives it.
            mActivityContext.setResult(Activity.RESULT_OK,intent);
            mActivityContext.finish();
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }
    }

	@Override
	public void imageLoaded(final ImageView imgView, final byte[] imageBytes, final Object object) {
		// A null item makes the callback do nothing, since the item is needed to store the bytes.
		if (object != null) {
			// View changes are posted with runOnUiThread so they happen on the main thread
			// whichever thread delivers the callback.
			mActivityContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bitmap imageBitmap = null;
					Log.i("TAG", "BITMAP, imageBytes = " + imageBytes);
					// Non-null bytes are saved on the item even if they fail to decode; the next
					// bind then takes the stored-bytes path.
					if (imageBytes != null) {
						imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						((SearchItem)object).setImageBytes(imageBytes);
					} 
					// Missing or undecodable bytes fall back to the doctor placeholder, so the
					// view always receives a bitmap here.
					if(imageBitmap == null){
						imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.doc_placeholder_1);
						Log.i("TAG", "BITMAP, in else = " + imageBitmap);
					}
					Log.i("TAG", "BITMAP, imageBitmap = " + imageBitmap);
					imgView.setImageBitmap(imageBitmap);
				}
			});
		}
	}
}

/*
 * Displays one intro page: a full background image with a heading and body text. newInstance
 * stores the values in the argument Bundle and onCreateView finds the two text views.
 * onActivityCreated, which runs afterwards, reads the arguments and applies them in buildView.
 */
package com.selsadex.xtremum.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsadex.xtremum.R;
import com.selsadex.xtremum.TypefaceTextView;

public class IntrocardFragment extends Fragment{

	View fragmentView,view;
	Context mAppContext;
	TypefaceTextView txtHeading,txtContent;
	ImageView imageView;
	int imgId;
	String txt_heading,txt_content;
	int position =0;
	
	public IntrocardFragment()
	{
		
	}
	
	/**
	 * Values go through setArguments rather than fields, so the system can recreate the fragment
	 * with the same page content.
	 */
	public static IntrocardFragment newInstance(Context mAppContext,int imgId, String txt_heading,String txt_content)
	{
		IntrocardFragment f = new IntrocardFragment();
		
		Bundle args = new Bundle();
		
		args.putInt("imgId",imgId);
		args.putString("txt_heading",txt_heading);
		args.putString("txt_content",txt_content);
		
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAppContext = getActivity().getApplicationContext();
		
		imgId = getArguments().getInt("imgId");
		txt_heading =getArguments().getString("txt_heading");
		txt_content =getArguments().getString("txt_content");
		
		buildView();	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		fragmentView = inflater.inflate(R.layout.fragment_introcard,container,false);
		

	    txtHeading= (TypefaceTextView)fragmentView.findViewById(R.id.txt_heading);
	    txtContent= (TypefaceTextView)fragmentView.findViewById(R.id.txt_content);
	    
		return fragmentView;
	}
	
	private void buildView()
	{
		// The image id becomes the whole page's background, not an ImageView source.
		fragmentView.setBackgroundResource(imgId);
		txtHeading.setText(txt_heading);
		txtContent.setText(txt_content);
		
	}	
}

/*
 * Base fragment that opens a Flurry session when the fragment starts, ends it when it stops, and
 * logs an event on each resume. It also offers a helper that makes a button close the host
 * activity.
 */
package com.selsadex;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;

public class BaseFragment extends Fragment{

	@Override
	public void onResume() {
		super.onResume();
		// getClass gives the runtime subclass, so a subclass named Foo logs "In Foo".
		FlurryAgent.logEvent("In "+this.getClass().getSimpleName());
	}
	
	@Override
	public void onStart() {
		super.onStart();		
		FlurryAgent.onStartSession(getActivity(), "FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
	
	public void handleClick(ImageButton imgDownBackBtn){
		
		imgDownBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
		        // overridePendingTransition is called right after finish so these animations apply
		        // to this closing transition.
		        getActivity().overridePendingTransition(R.anim.empty_anim, R.anim.bottom_out);	
				
			}
		});
		
	}
}

/*
 * Hosts one family member's screens in a sliding-menu activity: the intent's "action" extra picks
 * the fragment for the main frame, and a SideMenuFragment fills the menu behind it. The member is
 * taken from the app-wide family list by person id and written to internal storage under "member"
 * plus that id, so it can be read back when the list lacks it or the activity is restored.
 * Fragments switch through switchContent, and the flags isCardFragmentOpened, isFragmentOpened and
 * isFromNotification decide where back navigation leads. expand() builds a height animation for
 * showing or hiding any view.
 */
package com.selsadex.xtremum.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.IntentCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.InternalStorage;
import com.selsadex.model.Constants;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.view.Member;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.view.AppointmentFragment;
import com.selsadex.xtremum.view.DocumentFragment;
import com.selsadex.xtremum.view.FamilyMemberProfile;
import com.selsadex.xtremum.view.ImmunizationFragment;
import com.selsadex.xtremum.view.LabtestFragment;
import com.selsadex.xtremum.view.MedicationFragment;
import com.selsadex.xtremum.view.MultipleVitalsFragment;
import com.selsadex.xtremum.view.ProblemsFragment;
import com.selsadex.xtremum.widget.sidemenubar.SideMenuFragment;

import java.lang.reflect.Method;

public class MyFamilyMemberMasterActivity extends SlidingFragmentActivity {
	private Fragment mContent;

	private String patientName;
	private long patientId;
	private long personId;
	private String action;
	private Context mAppContext;
	private Member member;
	public boolean isFragmentOpened;
	public boolean isCardFragmentOpened;
	public boolean isFromNotification;
	protected int selectedCardPosition;
	private Uri currentUri = FamilyMemberProfile.PROFILE_URI;

	private String currentContentFragmentTag = null;
	private static final String STATE_FRAGMENT_TAG = "state:fragment_tag";
	private static final String STATE_URI = "state:uri";
	/**
	 * Cubic ease-out, f(t) = (t - 1)^3 + 1: f(0) = 0, f(0.5) = 0.875, f(1) = 1, so motion is fast
	 * at first and slows to the end.
	 */
	private static Interpolator interp = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
	};

	/**
	 * Measures the view's natural height, sets its starting height and makes it visible, then
	 * returns an unstarted 200 ms animation the caller must start.
	 */
	public static Animation expand(final View v, final boolean expand) {
		// Invoke onMeasure via reflection so the full height is known before animating
		try {
			Method m = v.getClass().getDeclaredMethod("onMeasure", int.class,
					int.class);
			m.setAccessible(true);
			m.invoke(v, View.MeasureSpec.makeMeasureSpec(
					((View) v.getParent()).getMeasuredWidth(),
					View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
		} catch (Exception e) {
			e.printStackTrace();
			// getDeclaredMethod only sees methods declared on the view's exact class, so classes
			// that do not override onMeasure land here; both paths measure with width at most the
			// parent's and height unbounded, giving the full content height.
			v.measure(View.MeasureSpec.makeMeasureSpec(
					((View) v.getParent()).getMeasuredWidth(),
					View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
		}

		final int initialHeight = v.getMeasuredHeight();

		// Expanding starts from height 0 and grows to the measured height; collapsing starts at
		// the measured height and shrinks to 0.
		if (expand) {
			v.getLayoutParams().height = 0;
		}

		else {
			v.getLayoutParams().height = initialHeight;
		}
		v.setVisibility(View.VISIBLE);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				int newHeight = 0;
				if (expand) {
					// Example: with a measured height of 300, interpolatedTime 0.25 gives 75 when
					// expanding and 225 when collapsing.
					newHeight = (int) (initialHeight * interpolatedTime);
				} else {
					newHeight = (int) (initialHeight * (1 - interpolatedTime));
				}
				v.getLayoutParams().height = newHeight;
				v.requestLayout();

				// Only a finished collapse ends GONE; a finished expand keeps the measured height.
				if (interpolatedTime == 1 && !expand) {
					v.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(200);

		return a;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DeviceUtilities.hideStatusBar(this);

		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);

		mAppContext = getApplicationContext();
		// Without extras the ids stay 0 and action stays null, while the code below calls
		// action.equals, so launchers must supply "action".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			patientName = extras.getString("patientName");
			patientId = extras.getLong("patientId", 0);
			personId = extras.getLong("personId", 0);
			action = extras.getString("action");
		}

		// The live family list wins; the stored copy is only a fallback, and each successful
		// lookup overwrites it, for example under "member42" for person id 42.
		member = ((CoreSystemContext) mAppContext)
				.getFamilyMemberList(mAppContext).getFamilyMemberById(personId);

		if (member == null) {
			member = (Member) InternalStorage.readObject(mAppContext, "member" + personId);
		} else {
			InternalStorage.writeObject(mAppContext, "member" + personId, member);
		}

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setBackgroundColor(getResources().getColor(R.color.app_background));

		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Slides the menu in from below: at percentOpen 0 the canvas is shifted a full
				// height down, at 0.5 by 12.5% of it, at 1 not at all.
				canvas.translate(
						0,
						canvas.getHeight()
								* (1 - interp.getInterpolation(percentOpen)));
			}
		});

		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}

		// A fragment restored from saved state is kept, so the action picks a new one only on a
		// fresh start; the four appointment actions share AppointmentFragment.
		if (mContent == null) {
			if (action.equals("showMedication")) {
				mContent = new MedicationFragment();
			} else if (action.equals("showMemberDetail")) {
				mContent = new FamilyMemberProfile();
			} else if (action.equals("showLabtest")) {
				mContent = new LabtestFragment();
			}else if (action.equals("showAppointments") || action.equals(Constants.ACTION_ADD_AAPT) || action.equals(Constants.ACTION_CAN_AAPT) || action.equals(Constants.ACTION_RES_AAPT)) {
				mContent = new AppointmentFragment();
			} else if (action.equals("showDocuments")) {
				mContent = new DocumentFragment();
			}  else if (action.equals("showProblems")) {
				mContent = new ProblemsFragment();
			} else if (action.equals("showVitals")) {
				mContent = new MultipleVitalsFragment();
			}  else if (action.equals(Constants.ACTION_ADD_IMMUNIZATION)) {
				mContent = new ImmunizationFragment();
			}
		}

		setContentView(R.layout.content);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, mContent).commit();

		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new SideMenuFragment(), "SideImageSetting")
				.commit();

		// Notification actions replace the fragment just added with a fresh one and set
		// isFromNotification, so back leads to the family list instead of closing.
		if (action.equals("showMemberDetail")) {
			sm.setTouchModeAbove(0);
		} else if (action.equals(Constants.ACTION_ADD_AAPT) || action.equals(Constants.ACTION_CAN_AAPT) || action.equals(Constants.ACTION_RES_AAPT)) {
			isFromNotification = true;
			switchContent(new AppointmentFragment(), R.anim.empty_anim,
					R.anim.slide_out_right);
		} else if (action.equals(Constants.ACTION_ADD_IMMUNIZATION)) {
			isFromNotification = true;
			switchContent(new ImmunizationFragment(), R.anim.empty_anim,
					R.anim.slide_out_right);
		} 
		else {
			sm.setTouchModeAbove(2);
		}
	}

	public byte[] getProfileImageBytes() {
		byte[] byteProfileImage = null;
		// Returns null when no member was found or it has no image.
		if (member != null && member.getImageByte() != null) {
			byteProfileImage = member.getImageByte();
		}
		return byteProfileImage;
	}

	public int getSelectedCardPosition() {
		return selectedCardPosition;
	}

	/**
	 * Card mode makes the next back press return to the profile with the top-in animation.
	 */
	public void setCardFragmentOpened(int selectedPostion, boolean flag) {
		this.selectedCardPosition = selectedPostion;
		isCardFragmentOpened = flag;

	}

	public String getPatientName() {
		return patientName;
	}
	
	public String getPatientGender(){
		return member.getGender();
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving mContent lets onCreate restore the same fragment rather than rebuild one from the
		// action; the member is stored again for onRestoreInstanceState.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		InternalStorage.writeObject(mAppContext, "member" + personId, member);
	}

	public void switchContent(Fragment fragment, int enter, int exit) {
		// mContent follows the shown fragment so onSaveInstanceState saves the right one;
		// showContent closes the menu if it is open.
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(enter, exit)
				.replace(R.id.content, fragment).commit();
		getSlidingMenu().showContent();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// personId was already read from the intent by onCreate, which runs before this callback.
		member = (Member) InternalStorage.readObject(mAppContext, "member" + personId);
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	public void handleBack() {
		// Back order: an open card returns to the profile, then any other opened fragment does,
		// then a notification launch restarts the task at the family list, and otherwise the
		// activity closes with a slide-out.
		if (isCardFragmentOpened) {
			isCardFragmentOpened = false;
			switchContent(new FamilyMemberProfile(), R.anim.empty_anim,
					R.anim.top_in_50_percent);
		} else if (isFragmentOpened) {
			isFragmentOpened = false;
			switchContent(new FamilyMemberProfile(), R.anim.empty_anim,
					R.anim.slide_out_right);
		} else {
			if (isFromNotification) {
				isFromNotification = false;
				Class className = null;
				try {
					className = Class
							.forName("com.selsadex.xtremum.view.MyFamilyActivity");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				Intent intentAddFamily = new Intent(this, className);
				ComponentName cn = intentAddFamily.getComponent();
				// makeRestartActivityTask builds an intent that clears the current task and starts
				// the named activity as its root.
				Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
				startActivityForResult(mainIntent, 0);
				overridePendingTransition(R.anim.empty_anim,
						R.anim.top_in_50_percent);
			} else {
				super.onBackPressed();
				overridePendingTransition(R.anim.empty_anim,
						R.anim.slide_out_right);
			}
		}
	}

	/**
	 * Public, void and taking a View, the signature Android needs for a handler named in a
	 * layout's onClick attribute.
	 */
	public void BackPress(View view) {
		handleBack();
	}

	public void updateProfileImageBySearchType(String SearchType) {
		// Relies on the "SideImageSetting" tag given when the menu fragment was added in onCreate.
		SideMenuFragment sideMenuFragment = (SideMenuFragment)getSupportFragmentManager()
				.findFragmentByTag("SideImageSetting");
		sideMenuFragment.updateProfileImageBySearchType(SearchType);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}

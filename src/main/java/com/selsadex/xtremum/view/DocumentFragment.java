/*
 * Shows one patient's documents in a searchable list and lets the user add, open, edit,
 * multi-select and swipe-delete them. Documents come from the application's PatientDocumentList
 * for the patient id that the host MyFamilyMemberMasterActivity supplies. refreshListView and
 * searchListView turn that list into ListViewObject rows, which the inner adapter binds; while the
 * list is still loading, the fragment subscribes for updates. Adding goes from the camera or file
 * chooser to onActivityResult and then showAttachmentDialog, whose byteArray and extension fields
 * feed UploadDocument. Opening a file that is not on the device runs DownloadDocument, and a
 * swiped delete reaches the shared list only when the swipe list calls discard.
 */
package com.selsadex.xtremum.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selsadex.CoreSystemContext;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.ErrorHandler;
import com.selsadex.model.FileManager;
import com.selsadex.model.ListViewObject;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientDocument;
import com.selsadex.model.PatientDocumentList;
import com.selsadex.model.PatientProblemsListViewObjectContainer;
import com.selsadex.model.custom.views.CustomizableTextView;
import com.selsadex.model.custom.views.SwipeDismissList;
import com.selsadex.observer.DocumentListObserver;
import com.selsadex.view.PopupDialogRight;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.controller.MultiChoiceModeListenerHandler;
import com.selsadex.xtremum.controller.MultiChoiceModeListenerHandlerForMinVersion;
import com.selsadex.xtremum.controller.MultipleChoiceListMode;
import com.selsadex.xtremum.controller.MyFamilyMemberMasterActivity;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentFragment extends Fragment implements DocumentListObserver{
	/**
	 * Picks which document list is loaded in setupUi and is sent with both upload calls.
	 */
	private long patientId;
	
	/**
	 * Created in setSwipeToDeleteListener, so it stays null until setupUi has run, which is why
	 * onPause checks it.
	 */
	private SwipeDismissList mSwipeList;
	private DatabaseHandler dbHandler;
	private CallServer callServer;
	private ErrorHandler errorHandler;
	private long patientPersonId;
	private String patientName;
	private FileManager fileManager;
	private View documentView;
	private EditText edtDocumentSearch;
	private ImageButton imgbtnDocumentSearch;
	private ListView lstDocument;
	private TextView txtNoDoc;
	private ImageButton imgbtnDocumentAdd;
	private TextView txtDocuments;
	private RelativeLayout titleView;
	private ImageButton imgLeftIcon;
	private LinearLayout lnrHeader;
	
	private PatientDocumentsListViewAdapter documentAdapter;
	/**
	 * Rows currently bound; the adapter keeps this same list object, so its remove and insert
	 * change this list too.
	 */
	private ArrayList<ListViewObject> patientDocumentObjects;
	/**
	 * Row taken by the latest swipe; the undo and discard callbacks both read it, so only one
	 * pending delete is tracked at a time, matching the single-undo mode.
	 */
	private ListViewObject objectToDelete;
	private PatientDocument docToDelete;
	private PatientDocument docToAdd;
	/**
	 * Document of the last tapped row; the open, edit and submit handlers all act on it.
	 */
	private PatientDocument docToDisplay;
	private ArrayList<PatientDocument> newPatientDocuments;
	/**
	 * Matches of the current search in source order, while the rows show them reversed, so row pos
	 * maps to index size - 1 - pos.
	 */
	private ArrayList<PatientDocument> searchPatientDocuments;
	/**
	 * Path returned when the camera is launched; saved in onSaveInstanceState so the capture can
	 * still be read in onActivityResult if the fragment is recreated while the camera is open.
	 */
	private String mCurrentPhotoPath;
	ArrayList<String> str = new ArrayList<String>();
	
	private SharedPreferenceManager preferenceManager;

	private Intent oldIntent;

	private Context mAppContext;
	
	private Activity mActivity;
	
	/**
	 * 0 while the title is shown, 1 while the search field is shown; the search button flips it.
	 */
	private int searchFlag = 0;
	
	/**
	 * Current search text; empty means the full list is shown, and the row handlers test its
	 * length to choose between the search list and the adapter.
	 */
	private String search = "";

	/**
	 * Created in onActivityCreated on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler mHandler=null;
	
	/**
	 * Shared document store for this patient, fetched from the application context in setupUi.
	 */
	private PatientDocumentList patientDocuments;


	private TextView txtNoData;
	private LinearLayout lnrNoData;
	private ImageView imgNoData;
	
	/**
	 * Position and view of the row whose action bar is expanded; -1 means none, so the click
	 * handler has nothing to collapse.
	 */
	private int prevSelectedItem = -1;
	private View prevSelectedView = null;
	private ProgressDialog pbLoading;

	/**
	 * Long-press multi-select handler; created only when sharing is allowed, and its kind depends
	 * on the platform version.
	 */
	private MultipleChoiceListMode multiselectorListener;
	private ImageView imgDocument;
	
	/**
	 * Builds a 200 ms animation that grows a view from zero to its natural height or shrinks it to
	 * zero. The natural height is measured by calling the view's onMeasure through reflection,
	 * with the parent's width as an upper bound and an unspecified height; if that throws, the
	 * trace is printed and the last measured height is used. Each frame sets the height to
	 * initialHeight times the progress, so for 120 px at progress 0.25 an expand gives 30 and a
	 * collapse gives 90. The caller must start the returned animation.
	 */
	public static Animation expand(final View view, final boolean expand) {

		try {
			Method m = view.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
			m.setAccessible(true);
			m.invoke(
					view, 
					View.MeasureSpec.makeMeasureSpec(((View)view.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
					);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int initialHeight = view.getMeasuredHeight();

		if (expand) {
			// An expand starts from zero height so the first frame does not flash the full view.
			view.getLayoutParams().height = 0;
		} else {
			view.getLayoutParams().height = initialHeight;
		}

		// Made visible first so a view earlier collapsed to GONE can be seen while it grows.
		view.setVisibility(View.VISIBLE);

		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				final int newHeight;

				if (expand) {
					newHeight = (int) (initialHeight * interpolatedTime);
				} else {
					newHeight = (int) (initialHeight * (1 - interpolatedTime));
				}

				view.getLayoutParams().height = newHeight;
				view.requestLayout();
				// Only a finished collapse hides the view, so it stops taking space once its
				// height reaches zero.
				if (interpolatedTime == 1 && !expand) {
					view.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(200);
		return animation;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the layout is inflated here; views are looked up in setupUi once the activity
		// exists.
		documentView = inflater.inflate(R.layout.patient_document, container, false);
		restoreSavedInstanceState(savedInstanceState);
		return documentView;
	}

	/**
	 * Reads back the camera path stored by onSaveInstanceState; a null bundle means a fresh start
	 * and leaves the field unchanged.
	 */
	private void restoreSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mAppContext = mActivity.getApplicationContext();
		mHandler = new Handler();
		callServer = CallServer.getCallServerInstance(mAppContext);
		restoreSavedInstanceState(savedInstanceState);
		dbHandler = DatabaseHandler.getInstance(mAppContext);
		dbHandler.openDatabase();
		errorHandler = ErrorHandler.getErrorHandlerInstance(mAppContext);
		preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
		fileManager = FileManager.getFileManagerInstance(mActivity);
		
		// The host activity must be a MyFamilyMemberMasterActivity, or the cast throws; patientId
		// is used by setupUi to load the document list, so these reads must come first.
		patientName = ((MyFamilyMemberMasterActivity) getActivity()).getPatientName();
		patientId = ((MyFamilyMemberMasterActivity) getActivity()).getPatientId();
		patientPersonId = ((MyFamilyMemberMasterActivity) getActivity()).getPersonId();
		// setupUi creates the lists and adapter that refreshListView fills, so it must run before
		// the refresh.
		setupUi();
		
		// Clears any row recorded as expanded, since views from an earlier creation no longer
		// exist.
		prevSelectedItem = -1;
		prevSelectedView = null;
	 	refreshListView();
	}

	/**
	 * this method is used to initialize all ui elements
	 */
	public void setupUi() {
		// One non-cancellable progress dialog is reused for picking, uploading and downloading, so
		// each flow that shows it must dismiss it.
		pbLoading = new ProgressDialog(getActivity());
		pbLoading.setMessage(getActivity().getString(R.string.document_uploading_));
		pbLoading.setCancelable(false);
		
		txtDocuments = (TextView) documentView.findViewById(R.id.txtDocuments);
		edtDocumentSearch = (EditText) documentView.findViewById(R.id.edtDocumentSearch);

		imgbtnDocumentSearch = (ImageButton) documentView.findViewById(R.id.imgDocumentSearch);
		imgbtnDocumentAdd = (ImageButton) documentView.findViewById(R.id.imgDocumentAdd);
		lstDocument = (ListView) documentView.findViewById(R.id.lstvwDocument);
		lnrNoData = (LinearLayout) documentView.findViewById(R.id.documentNoData);
		
		imgNoData = (ImageView) documentView.findViewById(R.id.imgNoData);
		imgNoData.setBackgroundResource(R.drawable.ic_document_na);
		txtNoData = (TextView) documentView.findViewById(R.id.txtNoData);
		txtNoData.setText(getString(R.string.no_document_added));

		
		titleView = (RelativeLayout) documentView.findViewById(R.id.rltTopLabel);
		imgLeftIcon = (ImageButton) documentView.findViewById(R.id.imgLeftIcon);
		lnrHeader = (LinearLayout) documentView.findViewById(R.id.lnrHeader);
		imgLeftIcon.setVisibility(View.VISIBLE);
		
		newPatientDocuments = new ArrayList<PatientDocument>();
		
		searchPatientDocuments = new ArrayList<PatientDocument>();
		
		imgDocument = new ImageView(mAppContext);
		imgDocument.setImageResource(R.drawable.doc_p);

		documentAdapter = new PatientDocumentsListViewAdapter(mAppContext);
		patientDocumentObjects = new ArrayList<ListViewObject>();

		// If the shared list is still loading, the fragment subscribes so updateDocuments can
		// refresh the rows once data arrives.
		patientDocuments = ((CoreSystemContext) mAppContext).getPatientDocuments(mAppContext, patientId);
		if (patientDocuments.getState() == PatientDocumentList.DocumentListState.DATA_LOADING) {
			patientDocuments.subscribe(this);
		}
		
		// Debounces search: each keystroke cancels a pending fetchData and schedules a new one 500
		// ms later, so typing three letters quickly runs one search for the whole prefix. Clearing
		// the field shows the full list at once.
		edtDocumentSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() > 0) {
					search = s.toString();
					mHandler.removeCallbacks(fetchData);
					mHandler.postDelayed(fetchData, 500);
				} 
				else{
					search = "";
					refreshListView();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Tapping the header hands back navigation to the host activity.
		lnrHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MyFamilyMemberMasterActivity)mActivity).handleBack();
			}
		});
		
		// Switches the header between the title and the search field, opening or closing the
		// keyboard to match.
		imgbtnDocumentSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (searchFlag == 0) {
					
					txtDocuments.setVisibility(View.GONE);
					edtDocumentSearch.setVisibility(View.VISIBLE);
					edtDocumentSearch.setHint(getResources().getString(R.string.search_document));
					edtDocumentSearch.requestFocus();
					
					searchFlag = 1;
					DeviceUtilities.openSoftKeyBoard(edtDocumentSearch,mActivity);
				} 
				else {
					
					txtDocuments.setVisibility(View.VISIBLE);
					edtDocumentSearch.setVisibility(View.GONE);
					edtDocumentSearch.setSelection(0);
					searchFlag = 0;
					DeviceUtilities.closeSoftKeyBoard(edtDocumentSearch,mActivity);
				}
			}
		});

		imgbtnDocumentAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edtDocumentSearch.setVisibility(View.GONE);
				txtDocuments.setVisibility(View.VISIBLE);
				showPopupWindow();
			}
		});
		
		// Tapping a row closes the search bar, collapses the row opened earlier and expands the
		// Open and Edit bar of the tapped row. The handlers attached here capture pos, so they act
		// on the row position as it was when tapped.
		lstDocument.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, int pos,
					long id) {
				// Setting the flag to 1 before performClick forces the search button's else
				// branch, which hides the search field and keyboard whatever their current state.
				searchFlag = 1;
				imgbtnDocumentSearch.performClick();
				docToDisplay = (PatientDocument) documentAdapter.getItem(pos).getObject();
				// A shared document only gets a toast; the row still expands, and the adapter
				// already hides the Edit action for it.
				if(docToDisplay.isFromSharing()){
					Toast.makeText(mAppContext, mAppContext.getString(R.string.shared_record_is_not_edited),Toast.LENGTH_SHORT).show();
				}
				// Before the new row is tracked, the previous one returns to read mode: its tag
				// editor is cleared, its text bar grows back and its action bar collapses.
				if(prevSelectedItem!=-1){
					TextView txtDocumentTags_prev = (TextView) prevSelectedView.findViewById(R.id.txtDocumentTags);
					EditText edtDocumentTags_prev = (EditText) prevSelectedView.findViewById(R.id.edtDocumentTags);
					RelativeLayout relEditDocumentLayout_prev = (RelativeLayout) prevSelectedView.findViewById(R.id.relEditDocumentLayout);
					LinearLayout lnrDocumentTxt_prev = (LinearLayout) prevSelectedView.findViewById(R.id.lnrDocumentTxt);
					LinearLayout lnrDocumentImg_prev = (LinearLayout) prevSelectedView.findViewById(R.id.lnrDocumentImg);

					txtDocumentTags_prev.setVisibility(View.VISIBLE);
					edtDocumentTags_prev.setText("");
					edtDocumentTags_prev.setVisibility(View.GONE);

					Animation anim2 = expand(lnrDocumentTxt_prev, true);
					lnrDocumentTxt_prev.startAnimation(anim2);
					Animation anim = expand(relEditDocumentLayout_prev, false);
					relEditDocumentLayout_prev.startAnimation(anim);

				}
				prevSelectedItem = pos;
				prevSelectedView = view;
				TextView txtDocumentTags = (TextView) view.findViewById(R.id.txtDocumentTags);
				EditText edtDocumentTags = (EditText) view.findViewById(R.id.edtDocumentTags);
				RelativeLayout relEditDocumentLayout = (RelativeLayout) view.findViewById(R.id.relEditDocumentLayout);
				LinearLayout lnrDocumentImg = (LinearLayout) view.findViewById(R.id.lnrDocumentImg);
				ImageView imgSubmitDocument = (ImageView) view.findViewById(R.id.imgSubmitDocument);
				ImageView imgCancelDocument = (ImageView) view.findViewById(R.id.imgCancelDocument);
				LinearLayout lnrDocumentTxt = (LinearLayout) view.findViewById(R.id.lnrDocumentTxt);
				TextView txtDocumentOpen = (TextView) view.findViewById(R.id.txtOpen);
				TextView txtDocumentEdit = (TextView) view.findViewById(R.id.txtEdit);


				lnrDocumentTxt.setVisibility(View.VISIBLE);
				lnrDocumentImg.setVisibility(View.GONE);

				Animation anim = expand(relEditDocumentLayout, true);
				relEditDocumentLayout.startAnimation(anim);

				txtDocumentOpen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(search.length() > 0){
							// search results are shown in reverse order
							docToDisplay = searchPatientDocuments.get(searchPatientDocuments.size() - 1 - pos);
						}
						else{
							docToDisplay = (PatientDocument) documentAdapter.getItem(pos).getObject();
						}
						// Files are stored locally as name, a dot and type; when showFile reports
						// no such file, it is fetched under that same name and DownloadDocument
						// opens it afterwards.
						String fileNameWithExtension = docToDisplay.getFileName() + "." + docToDisplay.getFileType();
						boolean fileExist = fileManager.showFile(fileNameWithExtension);
						if(!fileExist){
							new DownloadDocument().execute(docToDisplay.getFileId()+"",fileNameWithExtension);
						}
					}
				});

				txtDocumentEdit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(search.length() > 0){
							// search results are shown in reverse order
							docToDisplay = searchPatientDocuments.get(searchPatientDocuments.size() - 1 - pos);
						}
						else{
							docToDisplay = (PatientDocument) documentAdapter.getItem(pos).getObject();
						}
						// Switches the row to edit mode: the editor starts with the shown comment
						// and the cursor at its end, and the Open/Edit bar gives way to the submit
						// and cancel icons.
						edtDocumentTags.setVisibility(View.VISIBLE);
						edtDocumentTags.setText(txtDocumentTags.getText().toString());
						edtDocumentTags.setSelection(edtDocumentTags.length());
						txtDocumentTags.setVisibility(View.GONE);

						Animation anim2 = expand(lnrDocumentTxt, false);
						lnrDocumentTxt.startAnimation(anim2);
						Animation anim1 = expand(lnrDocumentImg, true);
						lnrDocumentImg.startAnimation(anim1);
						DeviceUtilities.openSoftKeyBoard(edtDocumentTags,mActivity);

					}
				});

				imgSubmitDocument.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Saves the edited text as the comment through the shared list, keeping
						// the existing file name, then updates the local object and rebuilds the
						// rows.
						String comment = edtDocumentTags.getText().toString();					
						long fileId = docToDisplay.getFileId();
						String fileName = docToDisplay.getFileName();
						
						patientDocuments.updateDocumentCommentOrFileName(fileId, fileName, comment);
						
						docToDisplay.setComment(comment);
						
						refreshListView();
					}
				});

				imgCancelDocument.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Leaves the stored comment untouched and returns the row to read mode.
						txtDocumentTags.setVisibility(View.VISIBLE);
						edtDocumentTags.setText("");
						edtDocumentTags.setVisibility(View.GONE);

						Animation anim1 = expand(lnrDocumentImg, false);
						lnrDocumentImg.startAnimation(anim1);

						Animation anim2 = expand(lnrDocumentTxt, true);
						lnrDocumentTxt.startAnimation(anim2);

						DeviceUtilities.closeSoftKeyBoard(edtDocumentTags,mActivity);
					}
				});
			}
		});

		setSwipeToDeleteListener();
		
		// Sharing stays on unless the account configuration holds a value for this code other than
		// Yes, compared without case; a missing value keeps it on.
		boolean canShare = true;
		
		String share = dbHandler.getValueFromAccountConfigurationByCode("SHOW_SHARE_ON_CH",Constants.ACCOUNT_CODE);
		if (share != null && !share.equalsIgnoreCase("Yes")) {
			canShare = false;
		}
		if (canShare) {
		
			// From Honeycomb the platform action mode drives multi-select; older devices use a
			// handler bound to the list view.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    	multiselectorListener = new MultiChoiceModeListenerHandler(mActivity ,titleView,documentAdapter);
		    }else{
		    	multiselectorListener = new MultiChoiceModeListenerHandlerForMinVersion(mActivity ,documentAdapter,lstDocument);
		    }
			
			
			// A long press starts selection and marks the pressed row; returning true consumes the
			// press.
			lstDocument.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mActivity.startActionMode((MultiChoiceModeListenerHandler) multiselectorListener);
		    		}else{
		    			multiselectorListener.register(position);
		    		}
					
					multiselectorListener.handaleMultipleView(view, position);
					
					return true;
				}
			});
		}
		
		
	}
	
	/**
	 * Stores the camera path, since the camera activity may outlive this fragment instance.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	/**
	 * this method is used to get resourceId for imageView by extension
	 * @param fileExtension
	 * @return int
	 */
	private int getResourceByFileExtension(String fileExtension) {
		
		int resourceId = R.drawable.doc_w;
		
		if (fileExtension.equalsIgnoreCase("pdf")) {
			resourceId = R.drawable.pdf;
		}
		else if (fileExtension.contains("doc")) {
			resourceId = R.drawable.doc_word;
		}
		else if (fileExtension.contains("png") || fileExtension.contains("jpg")) {
			resourceId = R.drawable.doc_default;
		}
		else if (fileExtension.contains("mp3")) {
			resourceId = R.drawable.mp3;
		}
		else if (fileExtension.contains("wmv")) {
			resourceId = R.drawable.wmv;
		}
		else if (fileExtension.contains("xls")) {
			resourceId = R.drawable.xls;
		}
		else if (fileExtension.contains("ppt")) {
			resourceId = R.drawable.ppt;
		}
		return resourceId;
	}
	
	
	/**
	 * this is used to delay the update of listView
	 */
	private Runnable fetchData = new Runnable() {

		@Override
		public void run() {
			searchListView();
		}
	};
	
	/**
	 * this method is used to populate the document list
	 */
	public void refreshListView() {
		
		newPatientDocuments.clear();
		patientDocumentObjects.clear();
		
		newPatientDocuments.addAll(patientDocuments.getPatientDocumentList());
		
		// The no-data view depends on how many rows survive the deleted filter.
		if (newPatientDocuments.size() > 0) {
			
			for (int i = 0; i < newPatientDocuments.size(); i++) {
				PatientDocument document = newPatientDocuments.get(i);
				
				// A null deleted flag is treated like true, so such documents are not shown.
				if (document.getIsDeleted() != null && !document.getIsDeleted()) {
					ListViewObject listViewObject = new ListViewObject();
					listViewObject.setObject(document);
					listViewObject.setTopStringValue(document.getFileTitle());
					listViewObject.setMiddleStringValue(document.getComment());
					
					String creationDate = DeviceUtilities.changeDateFormat(document.getCreationDate(), Constants.API_DATE_FORMATE,"dd MMM yyyy");
					listViewObject.setBottomStringValue(creationDate);
	
					String extension = document.getFileType();
					if(extension == null) {
						extension = "";
					}
					int resourceId = getResourceByFileExtension(extension);
					listViewObject.setLeftImageView(getResources().getDrawable(resourceId));
					
					
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String creationdate=document.getCreationDate();
					Log.i("TAG"," creation date in post execute ="+creationdate);
					
					SimpleDateFormat gsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy"); 
				    try {
				        // parse the string into java.util.Date
				        Date d = gsdf.parse(creationdate);
				        // print the string in new format 
				        listViewObject.setBottomStringValue(sdf.format(d));
				    }
				    catch(Exception e) {
				        // date was not correctly formatted, so give up
				    }
				    patientDocumentObjects.add(0,listViewObject);
				}
			}
			
			// The adapter keeps this list by reference, and setAdapter makes the list view rebind
			// every row.
			documentAdapter.setPatientDetailsValueList(patientDocumentObjects);
			lstDocument.setAdapter(documentAdapter);
			lstDocument.setVisibility(patientDocumentObjects.size() > 0 ? View.VISIBLE : View.INVISIBLE);
			lnrNoData.setVisibility(patientDocumentObjects.size() > 0 ? View.GONE : View.VISIBLE);
		}
		else{
			lstDocument.setVisibility(View.INVISIBLE);
			lnrNoData.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * this method is used to populate document lists after search 
	 */
	public void searchListView() {
		
		searchPatientDocuments.clear();
		patientDocumentObjects.clear();
		
		for(PatientDocument patientDocument:patientDocuments.getPatientDocumentList()){
			if (patientDocument.getIsDeleted() != null && !patientDocument.getIsDeleted() && patientDocument.getComment()!= null && patientDocument.getComment().toLowerCase().startsWith(search.toLowerCase())) {
				searchPatientDocuments.add(patientDocument);
			}
		}
		
		if (searchPatientDocuments.size() > 0) {
			
			for (int i = 0; i < searchPatientDocuments.size(); i++) {
				ListViewObject listViewObject = new ListViewObject();
				listViewObject.setTopStringValue(searchPatientDocuments.get(i).getFileTitle());
				listViewObject.setMiddleStringValue(searchPatientDocuments.get(i).getComment());
				String creationDate = DeviceUtilities.changeDateFormat(searchPatientDocuments.get(i).getCreationDate(), Constants.API_DATE_FORMATE,"dd MMM yyyy");
				listViewObject.setBottomStringValue(creationDate);
				listViewObject.setObject(searchPatientDocuments.get(i));
				
				String extension = searchPatientDocuments.get(i).getFileType();
				if(extension == null) {
					extension = "";
				}
				int resourceId = getResourceByFileExtension(extension);
				listViewObject.setLeftImageView(getResources().getDrawable(resourceId));
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String creationdate=searchPatientDocuments.get(i).getCreationDate();
				Log.i("TAG"," creation date in post execute ="+creationdate);
				
				SimpleDateFormat gsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM\nyyyy"); 
			    try {
			        // parse the string into java.util.Date
			        Date d = gsdf.parse(creationdate);
			        // print the string in new format 
			        listViewObject.setBottomStringValue(sdf.format(d));
			    }
			    catch(Exception e) {
			        // date was not correctly formatted, so give up
			    }
				patientDocumentObjects.add(0,listViewObject);
			}
			
			documentAdapter.setPatientDetailsValueList(patientDocumentObjects);
			lstDocument.setAdapter(documentAdapter);
			lstDocument.setVisibility(View.VISIBLE);
			lnrNoData.setVisibility(View.GONE);
		}
		else{
			lstDocument.setVisibility(View.INVISIBLE);
			lnrNoData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Converts a 12-hour English timestamp of the form day, month name, comma, year and hh:mm:ss
	 * with AM or PM into the 24-hour yyyy-MM-dd HH:mm:ss form used for creation dates, so 03:15:00
	 * PM becomes 15:15:00. If parsing fails, the trace is printed and the input is returned
	 * unchanged.
	 */
	private String getTimestampToInsertInDB(String value){ 
		
		SimpleDateFormat s = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
		SimpleDateFormat s2 = null;
		
		try {
			Log.i("TAG", "DATE, value = "+value);
			Date dateObj = s.parse(value);
			 s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 value = s2.format(dateObj);
		} 
		catch (ParseException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Anchors a two-option picker at the add button's screen position. The first option starts the
	 * camera and keeps the returned photo path; the second starts the file chooser. Both come back
	 * through onActivityResult.
	 */
	private void showPopupWindow() {
		
		int[] location = new int[2];
		imgbtnDocumentAdd.getLocationOnScreen(location);
		Point p = new Point();
		p.x = location[0];
		p.y = location[1];

		String imageSelectionOptions[] = { mAppContext.getString(R.string.photo), mAppContext.getString(R.string.file_browser)};
		int optionArray[] = { R.drawable.popupwindow_ic_photo,
				R.drawable.popupwindow_ic_file };

		if (p != null) {
			final PopupDialogRight dialog = new PopupDialogRight();
			dialog.showPopup(mActivity, p, imageSelectionOptions, optionArray,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							dialog.dissmiss();
							if( position == 0 )
							{
								mCurrentPhotoPath = DeviceUtilities.launchNativeCamera(DocumentFragment.this);
							}
							else{
								DeviceUtilities.launchFileChooser(DocumentFragment.this);
							}
						}
					});
		}
	}

	/**
	 * Only successful results are handled. Reading the photo or file into bytes happens on a new
	 * thread, and the attachment dialog is then posted to mHandler because views may only be
	 * touched on the UI thread.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((resultCode == Activity.RESULT_OK)) {
			pbLoading.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// 101: camera capture
					if (requestCode == 101) {
						
						// The photo is reloaded from the path saved when the camera was launched,
						// then turned into bytes whose type is fixed as png.
						Bitmap mImageBitmap = DeviceUtilities.getBigPic(mCurrentPhotoPath);
						final byte[] byteArray = DeviceUtilities.convertBitmapToByteArray(mImageBitmap);
						
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								showAttachmentDialog(getActivity().getString(R.string.photo),byteArray,null,"png");
							}
						});
						
					} 
					// 104: file chooser
					else if (requestCode == 104) {
						
						// Content URIs are resolved to a file path through the file manager, other
						// URIs use their own path; the path only supplies the extension, while the
						// bytes are read from the URI itself.
						final Uri uri = data.getData();
						String path = null;
						if (uri.toString().contains("content")) {
							path = fileManager.getPath(mAppContext, uri);
						} else{
							path = uri.getPath();
						}

						final String ext = fileManager.getFileExtension(path);
						final byte[] fileData = fileManager.getFileBytes(uri);

						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								showAttachmentDialog(getActivity().getString(R.string.attachment),fileData,null,ext);
							}
						});
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * this method is used to show Attachment Dialog of document
	 * @param addedFrom
	 * @param imageBytes
	 * @param filePath
	 * @param ext
	 */
	private void showAttachmentDialog(String addedFrom,byte[] imageBytes, String filePath, String ext) {

		if (pbLoading != null) {
			pbLoading.show();	
		}
		

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCancelable(false);

		View view = mActivity.getLayoutInflater().inflate(R.layout.add_dialog_1, null);

		ImageView imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
		final EditText edtTitle = (EditText) view.findViewById(R.id.edtTitle);
		final EditText edtComment = (EditText) view.findViewById(R.id.edtComment);
		Button btnCancel = (Button) view.findViewById(R.id.btnAction1);
		Button btnDone = (Button) view.findViewById(R.id.btnAction2);
		
		if (addedFrom.equals(mAppContext.getString(R.string.photo)) && imageBytes != null) {

			Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			imgThumb.setImageBitmap(bmp);
		} 
		else {
			int resourceId = getResourceByFileExtension(ext);
			imgThumb.setImageDrawable(getResources().getDrawable(resourceId));
		}
		
		
		// Cancel also closes the progress dialog that was shown when this dialog opened.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pbLoading.dismiss();
				dialog.dismiss();
				
			}
		});
		
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(edtTitle.getText().toString().equals(null) || edtTitle.getText().toString().equals("")){
					Toast.makeText(mAppContext,mAppContext.getString(R.string.please_enter_title), Toast.LENGTH_SHORT).show();
				}
				else{
					if(edtComment.getText().toString().equals(null) || edtComment.getText().toString().equals("")){
						Toast.makeText(mAppContext,mAppContext.getString(R.string.please_enter_comment), Toast.LENGTH_SHORT).show();
					} 
					else{
						dialog.dismiss();
						docToAdd = new PatientDocument();
						// The bytes and extension go into fields because UploadDocument reads them
						// from there rather than from docToAdd.
						byteArray = imageBytes;
						extension = ext;
						docToAdd.setFileData(imageBytes);
						// Trims and collapses runs of whitespace, newlines included, so "  Chest
						// X-ray\n scan " is stored as "Chest X-ray scan".
						String title = edtTitle.getText().toString().trim().replaceAll("\\s+", " ");
						String comment = edtComment.getText().toString().trim().replaceAll("\\s+", " ");
						docToAdd.setFileTitle(title);
						docToAdd.setComment(comment);
						docToAdd.setFileType(ext);
						new UploadDocument().execute();
					}
				}
			}

		});
		
		
		dialog.setView(view);
		dialog.show();
	}

	
	@Override
	public void onPause() {
		super.onPause();
		
	    // The swipe list is asked to drop its undo option when the fragment pauses; it is null if
	    // setupUi has not run yet.
	    if (mSwipeList != null) {
	        mSwipeList.discardUndo();
	    }
	}
	
	
	/**
	 * A swipe removes the row from the adapter only; the delete through the shared list runs in
	 * discard, and undo puts the row back at its old position. Shared documents cannot be deleted:
	 * the callback shows a message and returns null instead of an Undoable, before any row is
	 * removed. setResult(RESULT_OK) tells the host activity that the list changed.
	 */
	private void setSwipeToDeleteListener(){
		   mSwipeList = new SwipeDismissList(lstDocument, new SwipeDismissList.OnDismissCallback() {

	        	public SwipeDismissList.Undoable onDismiss(AbsListView listView, final int position) {

	        		objectToDelete = documentAdapter.getItem(position);

					if (((PatientDocument)objectToDelete.getObject()).isFromSharing()) {
						DeviceUtilities.showToastWithMessage(mAppContext, getActivity().getString(R.string.prescribed_by_delete_message));
						return null;
					}
					
	                documentAdapter.remove(position);
	                // When the last row goes, the no-data view replaces the list.
	                if(documentAdapter.getCount()==0){
	                	lnrNoData.setVisibility(View.VISIBLE);
	    				lstDocument.setVisibility(View.GONE);
	                }
					getActivity().setResult(Activity.RESULT_OK);
					

	                return new SwipeDismissList.Undoable() {
		                
                        public String getTitle() {
                            return objectToDelete.getTopStringValue()+mAppContext.getString(R.string._deleted);
                        }
						
                        public void undo() {
                        	
                            // Reinserting at the swiped position keeps the order; swiping is
                            // turned back on and the adapter is set again so the list redraws.
                            documentAdapter.insert(objectToDelete, position);
                            if(documentAdapter.getCount()>0){
                            	lnrNoData.setVisibility(View.GONE);
                            	lstDocument.setVisibility(View.VISIBLE);
                            }
                            mSwipeList.setSwipeDisabled(false);
                            lstDocument.setAdapter(documentAdapter);

                           
                        }
                        public void discard() 
                        {
                        	// The delete goes through the shared list with the stored token.
                        	docToDelete = (PatientDocument) objectToDelete.getObject();
                        	String token = preferenceManager.getStringValue("TOKEN");
                        	
                        	patientDocuments.delete(docToDelete, token);
                            Log.w("DISCARD", "item "+ objectToDelete.getTopStringValue() +" now finally discarded");
                        }

	                };
	            }
	        }, SwipeDismissList.UndoMode.SINGLE_UNDO ,mAppContext.getString(R.string._deleted));
		
	}
	   
	   /**
	    * Called by the shared list when loading finishes, possibly off the UI thread, so the
	    * refresh is moved onto it; nothing happens once the fragment is detached.
	    */
	   @Override
       public void updateDocuments(ArrayList<PatientDocument> newLoadedDocumentList) {
       	if(getActivity() != null){
       		getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (pbLoading != null) {
		       				pbLoading.dismiss();
		       				refreshListView();
		       			}
		       		}
       			});
       		}
       	}
       
/**
 * Binds ListViewObject rows to the document row layout and keeps the multi-select picks used by
 * the selection handlers. It holds the fragment's row list by reference, so remove and insert
 * change that list too and then notify the view.
 */
public class PatientDocumentsListViewAdapter extends BaseAdapter {
	
		private ArrayList<ListViewObject> displayList;
		private Context context;
		private PatientProblemsListViewObjectContainer listViewObjectContainer;
		private Typeface OpenSans_Regular_Font;
		/**
		 * Selected row objects; membership is decided by contains and remove, so equality decides
		 * what counts as selected.
		 */
		private ArrayList<Object> selectedObjectList;
		private LayoutInflater inflater;

		
		public PatientDocumentsListViewAdapter(Context context) {
			super();
			this.displayList = new ArrayList<ListViewObject>();
			this.context = context;
			OpenSans_Regular_Font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
			selectedObjectList = new ArrayList<Object>();
			inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		}

	
		/**
		 * Keeps the given list itself, not a copy; callers follow with setAdapter so the list
		 * redraws.
		 */
		public void setPatientDetailsValueList(ArrayList<ListViewObject> displayList) {
			this.displayList = displayList;
		}

		public void remove(int pos){
			displayList.remove(pos);
			notifyDataSetChanged();
		}
		
		public void insert(ListViewObject object, int pos){
			displayList.add(pos,object);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return this.displayList.size();
		}
		
		
		/**
		 * toggle the selection state of an item
		 */
		public void toggleSelection(Object object) {
			boolean useToggle = !selectedObjectList.contains(object);
			selectView(useToggle, object);
		}

		/**
		 * Remove selection after unchecking the items
		 */
		public void removeSelection() {
			// Replaces rather than clears the list, so a list earlier returned by
			// getSelectedObjectList keeps its old contents.
			selectedObjectList = new ArrayList<Object>();
			notifyDataSetChanged();
		}

		/**
		 * @param value
		 *            tells to include or remove in list
		 * @param object
		 */
		public void selectView(boolean value, Object object) {

			if (value)
				selectedObjectList.add(object);
			else
				selectedObjectList.remove(object);

			notifyDataSetChanged();
		}

		/**
		 * @return the count of selected item
		 */
		public int getSelectedCount() {
			return selectedObjectList.size();
		}

		/**
		 * @return list of selected item
		 */
		public ArrayList<Object> getSelectedObjectList() {
			return selectedObjectList;
		}
		

		@Override
		public ListViewObject getItem(int pos) {
			return displayList.get(pos);
		}

		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows cannot be told apart by id.
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			ListViewObject listViewObject = getItem(pos);
			
			if (convertView == null) {
				listViewObjectContainer = new PatientProblemsListViewObjectContainer();
				convertView = inflater.inflate(R.layout.adapter_patient_documents, null);
				
				listViewObjectContainer.relDocumentsMainLayout = (RelativeLayout)convertView.findViewById(R.id.relDocumentsMainLayout);
				listViewObjectContainer.txtDocumentName = (TextView)convertView.findViewById(R.id.txtDocumentName);
				listViewObjectContainer.txtDocumentTags = (TextView)convertView.findViewById(R.id.txtDocumentTags);
				listViewObjectContainer.edtDocumentTags = (EditText)convertView.findViewById(R.id.edtDocumentTags);
				listViewObjectContainer.txtDocumentDate = (TextView)convertView.findViewById(R.id.txtDocumentDate);
				listViewObjectContainer.relEditDocument = (RelativeLayout)convertView.findViewById(R.id.relEditDocumentLayout);
				listViewObjectContainer.lnrDocumentTxt = (LinearLayout)convertView.findViewById(R.id.lnrDocumentTxt);
				listViewObjectContainer.txtOpen = (TextView)convertView.findViewById(R.id.txtOpen);
				listViewObjectContainer.txtEdit = (TextView)convertView.findViewById(R.id.txtEdit);
				listViewObjectContainer.lnrDocumentImg = (LinearLayout)convertView.findViewById(R.id.lnrDocumentImg);
				listViewObjectContainer.imgSubmit = (ImageView)convertView.findViewById(R.id.imgSubmitDocument);
				listViewObjectContainer.imgPendingCancel = (ImageView)convertView.findViewById(R.id.imgCancelDocument);
				listViewObjectContainer.txtPrescribedBy = (CustomizableTextView)convertView.findViewById(R.id.txtPrescribedBy);
				listViewObjectContainer.imgLock = (ImageView)convertView.findViewById(R.id.imgLock);
				
				listViewObjectContainer.txtDocumentName.setTypeface(OpenSans_Regular_Font);
				listViewObjectContainer.txtDocumentTags.setTypeface(OpenSans_Regular_Font);
				listViewObjectContainer.txtDocumentDate.setTypeface(OpenSans_Regular_Font);
				convertView.setTag(listViewObjectContainer);
			} 
			else {
				listViewObjectContainer = (PatientProblemsListViewObjectContainer) convertView.getTag();
			}
				
				// The sharing layout is applied on every bind, because row views are recycled.
				if (listViewObject.getObject() != null && ((PatientDocument)listViewObject.getObject()).isFromSharing()) {
					listViewObjectContainer.imgLock.setVisibility(View.VISIBLE);
					listViewObjectContainer.txtPrescribedBy.setVisibility(View.VISIBLE);
					listViewObjectContainer.txtPrescribedBy.setText(context.getString(R.string.prescribed_by)+ " " + ((PatientDocument)listViewObject.getObject()).getSharedBy());
					listViewObjectContainer.txtEdit.setVisibility(View.GONE);
					
					// A blank or missing comment hides the tag line on shared rows.
					if(listViewObject.getMiddleStringValue() != null && listViewObject.getMiddleStringValue().trim().length() > 0){
						listViewObjectContainer.txtDocumentTags.setVisibility(View.VISIBLE);
					}
					else {
						listViewObjectContainer.txtDocumentTags.setVisibility(View.GONE);	
					}
				} 
				else {
					listViewObjectContainer.imgLock.setVisibility(View.GONE);
					listViewObjectContainer.txtPrescribedBy.setVisibility(View.GONE);
					listViewObjectContainer.txtEdit.setVisibility(View.VISIBLE);
				}
			
			if (listViewObject.getObject() != null && listViewObject.getObject() instanceof PatientAppointment) {
				listViewObjectContainer.disableSwipe = ((PatientAppointment) listViewObject.getObject()).getIsCancelled();
			}
			
			listViewObjectContainer.txtDocumentName.setText(listViewObject.getTopStringValue());
			listViewObjectContainer.txtDocumentTags.setText(listViewObject.getMiddleStringValue());
			
			listViewObjectContainer.txtDocumentDate.setText(listViewObject.getBottomStringValue());
			
			return convertView;
		}

		
	}

	/**
	 * Uploads docToAdd in two calls: the first asks the server for a file id for the patient, used
	 * as the parent id, and the second sends byteArray under a generated name with the title,
	 * comment and extension. Only when both replies carry the success message is the document
	 * dated, marked not deleted, added to the shared list and written to the app folder; otherwise
	 * the server message is mapped through errorHandler for the toast.
	 */
	public class UploadDocument extends AsyncTask<String, String, String>{
		
		private String toastMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			if (DeviceUtilities.isNetworkAvailable(mAppContext)) {
			
			String token = preferenceManager.getStringValue("TOKEN");
			String response1 = callServer.uploadPatientDocumentStep1( mAppContext , patientId , token);
				try {
					JSONObject jsonObject1 = new JSONObject(response1);
					String msgToClient1 = jsonObject1.getString("msgToClient");
					Log.d("TAG", "msgToClient = " + msgToClient1);
					
					if (msgToClient1.equals( mAppContext.getResources().getString(R.string.success))) 
					{
						JSONObject replyObject1 = new JSONObject(jsonObject1.getString("reply"));
						
						newPatientDocuments = new ArrayList<PatientDocument>();
						docToAdd.setPatientId(patientId);
						docToAdd.setParentId(replyObject1.optLong("fileId"));
						
						Date today = new Date(System.currentTimeMillis());
						SimpleDateFormat s1 = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
						
						// The name is the current time in milliseconds, an underscore and the
						// title with newlines turned into spaces, so title Scan gives a name like
						// 12345_Scan.
						String fullFileName = (System.currentTimeMillis()+ "_"+ docToAdd.getFileTitle().replace("\n", " "));
						docToAdd.setFileName(fullFileName);
						docToAdd.setFileType(extension);
						
						
						
						String response2 = callServer.uploadPatientDocumentStep2( mAppContext , fullFileName , docToAdd.getFileTitle() , docToAdd.getComment(),patientId,docToAdd.getParentId(),extension,token,byteArray);
						
						JSONObject jsonObject2 = new JSONObject(response2);
						String msgToClient2 = jsonObject2.getString("msgToClient");
						Log.d("TAG", "msgToClient = " + msgToClient2);
						
						if (msgToClient2.equals( mAppContext.getResources().getString(R.string.success))) 
						{
							JSONObject replyObject2 = new JSONObject(jsonObject2.getString("reply"));
							docToAdd.setFileId(replyObject2.optLong("fileId"));
							docToAdd.setFileData(byteArray);
							// The creation date is formatted in the 12-hour English form and then
							// converted to yyyy-MM-dd HH:mm:ss, the form refreshListView parses.
							docToAdd.setCreationDate(getTimestampToInsertInDB(s1.format(today)));
							docToAdd.setIsDeleted(false);
							newPatientDocuments.add(docToAdd);
							patientDocuments.addDocument(docToAdd);
							
							//parse document object and fill in list view object to be displayed on dashboard
							Gson gson = new Gson();
							String response = gson.toJson(docToAdd);
							// parseJSONForAdd takes a JSON array string inside a one-element
							// array, so the single object is wrapped in brackets.
							response = "[" + response + "]";
							String[] replyRespons = new String[1];
							replyRespons[0] = response;
							docToAdd.parseJSONForAdd(replyRespons);
							
							
							// Saved locally as name.extension, the same name the Open action looks
							// for, so a newly added file opens without a download.
							fileManager.addFileInAppFolder(new StringBuilder(fullFileName).append(".").append(extension).toString(), byteArray);
							
							result = "Success";
							
							toastMessage = mAppContext.getString(R.string.document_added_successfully);
							
							
						}
						
						else{
							result = "Error";
							
							toastMessage = errorHandler.getMessage(msgToClient2);
							
							
						}
					}
					else{
						result = "Error";
						toastMessage = errorHandler.getMessage(msgToClient1);
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				
				toastMessage = mAppContext.getString(R.string.no_network_available);
				result = "No Network";
			}
			
		
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (pbLoading != null) {
				pbLoading.dismiss();
			}
			
			Toast.makeText(mAppContext,toastMessage, Toast.LENGTH_LONG).show();
			if (result.equals("Success")) {
				if (getActivity() != null) {
					mActivity.runOnUiThread(new Runnable(){
			            
		                 public void run()
		                 {
		                	 refreshListView();
		                 }
		            });
					mActivity.setResult(Activity.RESULT_OK);
				}
			}
		}
	}
	
	/**
	 * Fetches a document's bytes by file id, writes them to the app folder under the given name
	 * when there are any, and then opens the file. params[0] is the file id and params[1] the name
	 * with extension.
	 */
	public class DownloadDocument extends AsyncTask<String, byte[], byte[]> {
		
		public static final String MIME_TYPE_PDF = "application/pdf";
		private String fileName;
		
	    @Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.dismiss();
		}
		
		@Override
		protected byte[] doInBackground(String... params) {
			String fileId = params[0];
			fileName = params[1];
			String token = preferenceManager.getStringValue("TOKEN");
			byte[] fileData = callServer.downloadDocument(mAppContext, token, fileId);
			// Null or empty data is not written to the app folder.
			if (fileData != null && fileData.length > 0) {
				fileManager.addFileInAppFolder(fileName, fileData);
			}
			return fileData;
		}
		
		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// The file is shown only while the fragment is still attached.
			if (getActivity() != null) {
				if (pbLoading != null) {
					pbLoading.dismiss();
				}
				if (result != null) {
					fileManager.showFile(fileName);
				}
			}
		}
	}
	
	private static final int DIALOG_LOAD_FILE = 1000;
	private String chosenFile;
	private ClipData.Item[] fileList;
	/**
	 * Type and bytes of the file being uploaded; set by the attachment dialog's Done button and
	 * read by UploadDocument.
	 */
	private String extension;
	private byte[] byteArray;
}

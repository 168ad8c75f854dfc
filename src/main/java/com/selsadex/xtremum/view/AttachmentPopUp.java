/*
 * Shows a focusable popup, anchored near a screen point, that lists a patient's attachments, adds
 * files or photos through device launchers, and deletes or opens single entries. Every row, the
 * adapter and the delete and open handlers work on the one shared attachmentList, so showPopup
 * must run first: it creates the adapter, file manager, callback and separator view that the other
 * methods use. Opening an entry that is not yet in the app folder first copies it there on a
 * background thread, then shows it. Server calls for attachment lists and deletions return through
 * onResponse, routed by the request's method name; fetchFromServer stores the context those calls
 * rely on.
 */
package com.selsadex.xtremum.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.model.CallServer;
import com.selsadex.model.Constants;
import com.selsadex.model.DatabaseHandler;
import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.FileManager;
import com.selsadex.model.ObjectAttachment;
import com.selsadex.xtremum.DeleteAttachmentInterface;
import com.selsadex.xtremum.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Volley response listener for both requests it builds, so every reply passes through
 * onResponse and onError here.
 */
public class AttachmentPopUp extends Activity implements XtrAPIRequestHandler.XtrAPIResponseListener {

    private CallServer callServer;
    AttachAdapter attachmentAdapter;
    Context appcontext;
    private SharedPreferenceManager preferenceManager;
    PopupWindow popup;
    private ListView lstView;
    long patient_id;
    private View horizontalLine;
    private boolean isHide;
    private FileManager fileManager;
    /**
     * The single list that the adapter methods read and that getAttachment returns, so the host,
     * the adapter and the click handlers all see the same entries.
     */
    public ArrayList<ObjectAttachment> attachmentList = new ArrayList<>();
    /**
     * Holds the path returned when the camera is launched, so it is still readable after the click
     * handler has returned.
     */
    public String mCurrentPhotoPath;
    Activity activityContext;
    private DeleteAttachmentInterface callback;
    /**
     * Each method name is used both to build its request and to match the reply in onResponse, so
     * both sides must keep the same string.
     */
    private String METHOD_GET_TIME_STAMP_DOWNLOAD = "getObjectAttachmentForPatientWithTimestamp";
    private String METHOD_DELETE_ATTACHMENT = "deleteObjectAttachment";


    private String TAG = getClass().getName();
    AdapterView.OnItemClickListener itemClickListener;
    DatabaseHandler dbHandler;


    @TargetApi(11)
    public void showPopup(Point p, final Fragment context, long patientId, long encounterId, boolean isHide) {
        activityContext = context.getActivity();
        callback = (DeleteAttachmentInterface) context;
        fileManager = FileManager.getFileManagerInstance(activityContext);
        attachmentAdapter = new AttachAdapter(activityContext, attachmentList);

        LinearLayout viewGroup = (LinearLayout) activityContext.findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) activityContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        // When the popup container is found, inflate attaches the layout to it and returns that
        // container; when findViewById returns null, the newly inflated layout is returned
        // instead.
        View layout = layoutInflater.inflate(R.layout.pop_up_layout, viewGroup);
        this.isHide = isHide;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(activityContext.getApplicationContext());
        callServer = CallServer.getCallServerInstance(activityContext.getApplicationContext());
        dbHandler = DatabaseHandler.getInstance(activityContext.getApplicationContext());

        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(layout);
        popup.setFocusable(true);

        final int OFFSET_X = 0;
        final int OFFSET_Y = 30;

        // A non-null background lets the focusable PopupWindow react to touches outside it and
        // close.
        popup.setBackgroundDrawable(new BitmapDrawable());
        lstView = (ListView) layout.findViewById(R.id.listViewpopup);
        lstView.setOnItemClickListener(itemClickListener);
        lstView.setAdapter(attachmentAdapter);

        this.horizontalLine = (View) layout.findViewById(R.id.horizontalLine);

        // Example: an anchor at (100, 200) shows the popup at (100, 230), 30 pixels below the
        // point.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
        Button btnAddFile = (Button) layout.findViewById(R.id.btnDocument);
        Button btnAddPhoto = (Button) layout.findViewById(R.id.btnPhoto);
        // isHide makes the popup read-only: both add buttons are removed here and getView hides
        // every delete icon.
        if (isHide) {
            btnAddFile.setVisibility(View.GONE);
            btnAddPhoto.setVisibility(View.GONE);
        } else {
            btnAddFile.setVisibility(View.VISIBLE);
            btnAddPhoto.setVisibility(View.VISIBLE);
        }

        btnAddFile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtilities.launchFileChooser(context);
            }
        });

        btnAddPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chooser and the camera are started with the fragment, so their results go
                // back to the fragment, not to this class.
                mCurrentPhotoPath = DeviceUtilities.launchNativeCamera(context);
            }
        });

    }


    /**
     * Appends a locally picked file and refreshes the list; it needs showPopup to have run,
     * because the adapter is created there.
     */
    public void setAttachedFile(byte[] fileData, String ext, String fileName, String filePath) {
        ObjectAttachment patientAttachment = new ObjectAttachment();

        patientAttachment.setFileData(fileData);
        patientAttachment.setFilename(fileName);
        patientAttachment.setFileExtension(ext);
        patientAttachment.setFilePath(filePath);
        attachmentList.add(patientAttachment);
        attachmentAdapter.notifyDataSetChanged();
    }


    private void showAttachments(String fileNameWithExtension) {
        fileManager.showFile(fileNameWithExtension);
    }

    /**
     * Rows are read from the outer attachmentList, not from arraylist; showPopup passes that same
     * list in, so both refer to one list.
     */
    public class AttachAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ObjectAttachment> arraylist = new ArrayList<>();
        private ViewHolder viewHolder;


        public AttachAdapter(Context context, ArrayList<ObjectAttachment> arraylist) {

            this.context = context;
            this.arraylist = arraylist;
        }

        public View getView(final int position, View v, ViewGroup parent) {
            final ObjectAttachment patientAttachment = attachmentList.get(position);
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // view is first inflated.
            if (v == null) {
                viewHolder = new ViewHolder();
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = mInflater.inflate(R.layout.popup_right_row_attachment, parent, false);
                viewHolder.txtAttachmentName = (TextView) v.findViewById(R.id.label);
                viewHolder.imgTitleView = (ImageView) v.findViewById(R.id.deleteIcon);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            // INVISIBLE, unlike GONE, keeps the icon's space, so row layout is the same in both
            // modes.
            if (isHide) {
                viewHolder.imgTitleView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.imgTitleView.setVisibility(View.VISIBLE);
            }


            viewHolder.txtAttachmentName.setText(patientAttachment.getFilename());

            // Listeners are set again on every bind, so a recycled row never keeps the handler of
            // the entry it showed before.
            viewHolder.imgTitleView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The app-folder name joins name and extension, e.g. "report" and "pdf" give
                    // "report.pdf".
                    String fileNameWithExtension = patientAttachment.getFilename() + "." + patientAttachment.getFileExtension();
                    fileManager.deleteFileFromAppFolder(fileNameWithExtension);

                    // Removes by the position captured when the row was bound;
                    // notifyDataSetChanged then rebinds the rows so later positions move up by
                    // one.
                    attachmentList.remove(position);
                    attachmentAdapter.notifyDataSetChanged();
                    // With no rows left getView is not called again, so the separator must be
                    // hidden here rather than by the check at the end of getView.
                    if (attachmentList.size() <= 0) {
                        attachmentList.clear();
                        horizontalLine.setVisibility(View.GONE);
                    }
                    // Tells the host fragment an entry was removed, after the list and view are
                    // already updated.
                    callback.deleteAttachmentListener();
                }
            });

            viewHolder.txtAttachmentName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the entry at click time, so it reflects the list as it is now.
                    ObjectAttachment patientAttachment = attachmentList.get(position);

                    boolean fileExist;
                    String fileNameWithExtension = patientAttachment.getFilename() + "." + patientAttachment.getFileExtension();
                    // showFile's boolean is used as whether the file is in the app folder; when
                    // false, the file is copied from its original path in the background and
                    // opened once the copy is done.
                    fileExist = fileManager.showFile(fileNameWithExtension);

                    if (!fileExist) {
                        // Copy the original file into the app folder, then open it
                        new copyFileToAppFolder().execute(patientAttachment.getFilePath(), fileNameWithExtension);
                    } else {
                        showAttachments(fileNameWithExtension);
                    }
                }
            });

            // The separator shows whenever at least one row exists.
            if (attachmentList.size() > 0) {
                horizontalLine.setVisibility(View.VISIBLE);
            } else {
                horizontalLine.setVisibility(View.GONE);
            }
            return v;
        }

        @Override
        public int getCount() {
            return attachmentList.size();
        }

        @Override
        public Object getItem(int position) {
            return attachmentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }
    }

    private class ViewHolder {
        ImageView imgTitleView;
        TextView txtAttachmentName;

    }

    /**
     * Returns the live list, so changes a caller makes show in the popup after the next refresh.
     */
    public ArrayList<ObjectAttachment> getAttachment() {
        return attachmentList;
    }

    /**
     * Builds a delete request of type 1 for the document write servlet; it uses appcontext, which
     * only fetchFromServer sets, so a fetch must come first.
     */
    private void deleteAttachment(long attachmentId) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("objectAttachmentId", attachmentId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler.createRequest(appcontext, jsonObject, 1, METHOD_DELETE_ATTACHMENT, Constants.SERVLET_DOCUMENT_WRITE, TAG, true, Request.Priority.IMMEDIATE, this);
    }

    /**
     * Sends the newest stored ObjectAttachment timestamp for this patient, so the request covers
     * only changes after it. The context and patient id are kept for the reply handling and for
     * deleteAttachment.
     */
    public void fetchFromServer(long patientId, Context context) {
        appcontext = context;
        patient_id = patientId;
        DatabaseHandler dbHandler = DatabaseHandler.getInstance(context);
        String lastTimestamp = dbHandler.getMaxTimeStampFor("ObjectAttachment", patientId, true);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("client", "apa");
            jsonObject.put("version", "1.0");
            jsonObject.put("patientId", patientId);
            jsonObject.put("lastTimestamp", lastTimestamp);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        XtrAPIRequestHandler.createRequest(context, jsonObject, 0, METHOD_GET_TIME_STAMP_DOWNLOAD, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.IMMEDIATE, this);
    }


    /**
     * Downloads a file by its server path using the stored token, saves non-empty data into the
     * app folder, then opens it on the main thread. Uri.encode escapes the path, e.g. "a b/c.pdf"
     * becomes "a%20b%2Fc.pdf".
     */
    public class DownloadDocument extends AsyncTask<String, byte[], byte[]> {
        private String fileName;

        public static final String MIME_TYPE_PDF = "application/pdf";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            String filePath = params[0];
            // fileName is kept in a field so onPostExecute, on the main thread, can open the same
            // file.
            fileName = params[1];

            JSONObject jsonObject = new JSONObject();
            String token = preferenceManager.getStringValue("TOKEN");
            String url = "XtrWS/FileRead?token=" + token + "&filePath=" + android.net.Uri.encode(filePath);
            byte[] fileData = callServer.downloadFileData(activityContext.getApplicationContext(), url, jsonObject);

            if (fileData != null && fileData.length > 0) {
                fileManager.addFileInAppFolder(fileName, fileData);
            }
            return fileData;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            if (result != null) {
                fileManager.showFile(fileName);
            }
        }
    }


    /**
     * Copies a file from its original path into the app folder under the given name, then opens
     * it; the file is read in the background so the UI thread is not blocked.
     */
    public class copyFileToAppFolder extends AsyncTask<String, byte[], byte[]> {
        private String fileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            String filePath = params[0];
            fileName = params[1];

            File file = new File(filePath);

            // The buffer is sized from the file length; a missing file gives length 0, so the
            // array is empty and nothing is written to the app folder.
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bytes != null && bytes.length > 0) {
                fileManager.addFileInAppFolder(fileName, bytes);
            }
            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            if (result != null) {
                showAttachments(fileName);
            }
        }
    }

    @Override
    public void onResponse(String response, String method) {

        // Method names are compared without regard to case; a reply for any other method is
        // ignored.
        if (method.equalsIgnoreCase(METHOD_GET_TIME_STAMP_DOWNLOAD)) {
            parseJSON(response);
        } else if (method.equalsIgnoreCase(METHOD_DELETE_ATTACHMENT)) {

        }
    }

    @Override
    public void onError(VolleyError err) {
    }

    /**
     * Expects a top-level JSON array and turns each element into an ObjectAttachment, setting only
     * the keys present, so absent fields keep their defaults. A JSONException stops the loop at
     * the first bad element.
     */
    private void parseJSON(String response) {

        DatabaseHandler.getInstance(appcontext);
        Log.i("TAG", "RESPONSE of VisitHistory = " + response);
        ArrayList<ObjectAttachment> patientAttachmentList = new ArrayList<>();
        try {
            JSONArray replyArray = new JSONArray(response);
            for (int i = 0; i < replyArray.length(); i++) {
                ObjectAttachment patientAttachment = new ObjectAttachment();
                JSONObject jsonObject = replyArray.getJSONObject(i);

                if (jsonObject.has("objectAttachmentId"))
                    patientAttachment.setAttachmentId(jsonObject.getLong("objectAttachmentId"));
                if (jsonObject.has("encounterId"))
                    patientAttachment.setEncounterId(jsonObject.getLong("encounterId"));
                if (jsonObject.has("fileName"))
                    patientAttachment.setFilename(jsonObject.getString("fileName"));
                if (jsonObject.has("filePath"))
                    patientAttachment.setFilePath(jsonObject.getString("filePath"));
                if (jsonObject.has("isDeleted"))
                    patientAttachment.setDeleted(jsonObject.getBoolean("isDeleted"));
                if (jsonObject.has("lastTimestamp"))
                    patientAttachment.setLastTimestamp(jsonObject.getString("lastTimestamp"));
                patientAttachmentList.add(patientAttachment);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

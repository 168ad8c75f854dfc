/*
 * Keeps a patient's documents in memory, reachable by position or by file id, and syncs them from
 * the server. init stores the patient id, and fetchFromServer starts a DataFetchingThread. Its
 * callback parses the reply, passes each document to parseJSONForAdd, sets the state to IDEAL and
 * merges the batch through addAll, which notifies subscribed DocumentListObserver instances.
 * delete removes a document from the local database and from memory, then asks the server to
 * delete it. updateDocumentCommentOrFileName only sends a request. Replies to both requests arrive
 * in onResponse.
 */
package com.selsadex.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.controller.DataFetchingThread;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.DocumentListObserver;
import com.selsadex.subject.DocumentListSubject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientDocumentList implements XtrAPIRequestHandler.XtrAPIResponseListener, DocumentListSubject {

    private ArrayList<DocumentListObserver> documentListObservers = new ArrayList<DocumentListObserver>();
    private DocumentListState state;
    /**
     * Documents are appended in arrival order. The map holds the same objects keyed by file id.
     */
    private ArrayList<PatientDocument> patientDocumentList = new ArrayList<PatientDocument>();
    private LinkedHashMap<Long, PatientDocument> patientDocumentMap = new LinkedHashMap<>();
    /**
     * Set by init. delete uses it for the database removal, so init must run first.
     */
    private long patientId;
    private final static String METHOD_GET_ADDED_DOCUMENTS = "getPatientDocumentListWithTimestamp";
    private final static String METHOD_ADD_DOCUMENT = "addOrUpdatePatientMedication";
    private final static String METHOD_UPDATE_DOCUMENT = "updateDocumentFileNameOrComment";
    private final static String METHOD_DELETE_DOCUMENT = "deleteFiles";
    private static final String TAG = PatientDocumentList.class.getSimpleName();
    private SharedPreferenceManager preferenceManager;
    private DatabaseHandler dbHandler;
    private CallServer callServer;
    private String lastTimestamp;
    private Context mAppContext;

    public PatientDocumentList(Context appContext) {
        mAppContext = appContext;
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(mAppContext);
        dbHandler = DatabaseHandler.getInstance(mAppContext);
        dbHandler.openDatabase();
        callServer = CallServer.getCallServerInstance(mAppContext);
    }

    public PatientDocument getDocument(int position){
        return patientDocumentList.get(position);
    }

    public PatientDocument getDocumentByFileId(long fileId){
        return patientDocumentMap.get(fileId);
    }

    public DocumentListState getState() {
        return state;
    }

    public void setState(DocumentListState state) {
        this.state = state;
    }

    /**
     * Matches by file id and removes the stored instance. A different object with the same id
     * therefore still evicts the old entry, and an unknown id does nothing.
     */
    public void removeDocument(PatientDocument patientDocument) {
        if(patientDocumentMap.containsKey(patientDocument.getFileId())){
            PatientDocument existingDocument = patientDocumentMap.get(patientDocument.getFileId());
            patientDocumentList.remove(existingDocument);
            patientDocumentMap.remove(existingDocument.getFileId());
        }
    }

    /**
     * Only a document whose isDeleted is non-null and false is stored. A deleted or null-flagged
     * document is ignored, and any existing entry with that file id stays in place. A stored
     * document with id 9 is replaced and moved to the end.
     */
    public void addDocument(PatientDocument patientDocument){

        if(patientDocument.getIsDeleted() != null && !patientDocument.getIsDeleted()){
            removeDocument(patientDocument);
            patientDocumentList.add(patientDocument);
            patientDocumentMap.put(patientDocument.getFileId(), patientDocument);
        }
    }

    /**
     * Local removal happens before the request is sent, so the in-memory list and the database no
     * longer hold the document, whatever the server replies.
     */
    public void delete(PatientDocument document, String token){
        ArrayList<PatientDocument> documentList = new ArrayList<>();
        documentList.add(document);
        dbHandler.deleteDocument(documentList, patientId);

        removeDocument(document);

        JSONObject mainObject = new JSONObject();
        JSONArray array = new JSONArray();
        // The server takes an array of file ids; here it holds just this one.
        array.put(document.getFileId());
        try {
            mainObject.put("fileIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XtrAPIRequestHandler.createRequest(mAppContext, mainObject, 1, METHOD_DELETE_DOCUMENT, Constants.SERVLET_DOCUMENT_WRITE, TAG, true, Request.Priority.NORMAL, this);
    }

    /**
     * Only sends the change. The in-memory list and observers are not updated by this method.
     */
    public void updateDocumentCommentOrFileName(Long fileId, String fileName, String comment){

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("fileId", fileId);
            jsonObj.put("fileName", fileName);
            jsonObj.put("comment", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XtrAPIRequestHandler.createRequest(mAppContext, jsonObj, 1, METHOD_UPDATE_DOCUMENT, Constants.SERVLET_PATIENT_APP, TAG, true, Request.Priority.NORMAL, this);
    }

    public ArrayList<PatientDocument> getPatientDocumentList(){
        return patientDocumentList;
    }

    public LinkedHashMap<Long, PatientDocument> getPatientDocumentMap() {
        return patientDocumentMap;
    }

    /**
     * The parameter shadows the field. Observers receive only the incoming batch, and only when it
     * is non-empty.
     */
    public void addAll(ArrayList<PatientDocument> patientDocumentList){
        if(patientDocumentList != null && patientDocumentList.size() > 0) {

            for (PatientDocument patientDocument : patientDocumentList) {
                addDocument(patientDocument);
            }

            notifyObserver(patientDocumentList);
        }
    }

    public void init(long patientId){
        this.patientId = patientId;

        fetchFromServer(patientId);
    }

    public int size(){
        return patientDocumentList.size();
    }

    public boolean isEmpty() {
        return size()<=0;
    }

    public void fetchFromServer(long patientId) {

        // The newest stored document timestamp is sent as lastTimestamp.
        lastTimestamp = dbHandler.getMaxTimeStampForImagingAndDoc(patientId, "PatientDocument");

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("patientId", patientId);
            jsonObject.put("lastTimestamp", lastTimestamp);
            jsonObject.put("versionId", Constants.VERSION_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataFetchingThread dataFetchingThread = new DataFetchingThread(mAppContext, jsonObject, 0, METHOD_GET_ADDED_DOCUMENTS, Constants.SERVLET_PATIENT_APP, true, new DataFetchingThread.OnDataFetchListener() {
            @Override
            public void onDataFetched(DataFetchingThread taskRunner, String data, String methodName) {

                // Each document receives the whole reply string, not just its own entry.
                String[] replyResponse = new String[]{data};

                ArrayList<PatientDocument> docList = new ArrayList<>();

                List<Object> objList = new PatientDocument().parseJSONResponse(data);

                for (Object object : objList) {
                    PatientDocument document = PatientDocument.class.cast(object);
                    docList.add(document);
                    document.parseJSONForAdd(replyResponse);
                }
                // The state is set before addAll so that observers notified there see IDEAL.
                setState(DocumentListState.IDEAL);
                addAll(docList);
            }
        });
        dataFetchingThread.start();
    }

    @Override
    public void notifyObserver(ArrayList<PatientDocument> newLoadedDocuments) {

        for (DocumentListObserver documentListObserver:documentListObservers){
            documentListObserver.updateDocuments(newLoadedDocuments);
        }
    }

    /**
     * Reformats a "dd MMM, yyyy hh:mm:ss a" English value as 24-hour "yyyy-MM-dd HH:mm:ss". On a
     * parse failure, the input is returned as given.
     */
    private String getTimestampToInsertInDB(String value){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss a", Locale.ENGLISH);
        try {
            Date dateObj = sdf.parse(value);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            value = sdf.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public void subscribe(DocumentListObserver documentListObserver) {
        documentListObservers.add(documentListObserver);
    }

    @Override
    public void unsubscribe(DocumentListObserver documentListObserver) {
        documentListObservers.remove(documentListObserver);
    }

    @Override
    public void onResponse(String response, String methodName) {
            // documents are loaded through DataFetchingThread in fetchFromServer
            if(methodName != null) {
                methodName.equals(METHOD_GET_ADDED_DOCUMENTS);
            }
    }

    @Override
    public void onError(VolleyError err) {

    }

    public enum DocumentListState{
        IDEAL, DATA_LOADING
    }
}

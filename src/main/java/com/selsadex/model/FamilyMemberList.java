/*
 * Keeps the signed-in user's family members in memory, fetched from a server call and pushed to
 * registered observers whenever the list changes. init starts fetchFromServer, the reply arrives
 * in onResponse, and parseResponse turns the JSON array into Member objects, resolving blood group
 * and relation names from local Mlov tables. Members are held both in memberList for order and in
 * familyMemberMap keyed by member id for lookup, and addMember keeps the two in step.
 * addMemberToList posts a new or edited member to the server, but its reply goes to the listener
 * the caller passes in.
 */
package com.selsadex.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.observer.FamilyListObserver;
import com.selsadex.subject.FamilyListSubject;
import com.selsadex.view.Member;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FamilyMemberList is a Subject.
 *
 */
public class FamilyMemberList implements FamilyListSubject, XtrAPIRequestHandler.XtrAPIResponseListener {

    public enum FamilyListState {IDEAL,DATA_LOADING}
    
    /**
     * Set to IDEAL at the end of each parse; it stays null until setState is called.
     */
    private FamilyListState state;
    
    private ArrayList<FamilyListObserver> familyListObservers = new ArrayList<FamilyListObserver>();
    
    private ArrayList<Member> memberList =  new ArrayList<Member>();
    
    /**
     * Mirrors memberList by member id, so a member can be replaced or fetched without scanning the
     * list.
     */
    private LinkedHashMap<Long, Member> familyMemberMap = new  LinkedHashMap<Long, Member>();
    
    private Member selectedFamilyMember;

	private Context mAppContext;
	
	private static final String TAG = FamilyMemberList.class.getSimpleName();
	private static final String METHOD_GET_FAMILY_LIST = "getFamilyListWithDetails";
	private static final String METHOD_ADD_MEMBER = "addOrUpdatePatientAsUserWithLogin";
    
    /**
     * Method getSelectedFamilyMember
     * @return the selectedFamilyMember
     */
    public Member getSelectedFamilyMember() {
        return selectedFamilyMember;
    }

    /**
     * Method setSelectedFamilyMember
     * @param selectedFamilyMember the selectedFamilyMember to set
     */
    public void setSelectedFamilyMember(Member selectedFamilyMember) {
        this.selectedFamilyMember = selectedFamilyMember;
    }

    /**
     * Constructs FamilyMemberList
     * @param appContext - Activity context
     */
    public FamilyMemberList(Context appContext){
        this.mAppContext = appContext;
    }
    
    /**
     * Method getState
     * @return the state
     */
    public FamilyListState getState() {
        return state;
    }
    
    /**
     * Method setState
     * @param state the state to set
     */
    public void setState(FamilyListState state) {
        this.state = state;
    }
    
    public void addMember(Member member) {
    	// Replaces a member whose id is already present rather than adding a duplicate. The old
    	// position is looked up with the incoming member, so the replacement keeps that slot only
    	// when memberList finds it by equals; otherwise it goes to the end. Each call notifies
    	// every observer with the whole list.
    	int oldIndex = -1;
		if(familyMemberMap.containsKey(member.getMember_id())){
			Member toBeRemoved = familyMemberMap.get(member.getMember_id());
			oldIndex = memberList.indexOf(member);
			memberList.remove(toBeRemoved);
			familyMemberMap.remove(Long.valueOf(toBeRemoved.getMember_id()));
		} 
		
		if(oldIndex > -1){
			memberList.add(oldIndex, member);
		}else{
			memberList.add(member);
		}
		familyMemberMap.put(member.getMember_id(), member);
		notifyFamilyListLoaded(memberList);
	}
	
	
    /**
     * Method getMemberList
     * @return the memberList
     */
    public ArrayList<Member> getMemberList() {
        // Returns the live list, so changes the caller makes show up here without notifying
        // observers.
        return memberList;
    }

    /**
     * Method setMemberList
     * @param memberList the memberList to set
     */
    public void setMemberList(ArrayList<Member> memberList) {
        // Replaces only the list; familyMemberMap is left as it was, so the caller must keep both
        // in step.
        this.memberList = memberList;
    }

    /**
     * Each member triggers its own notification through addMember. Observers then get one more
     * call with the full memberList.
     */
    public void addAll(ArrayList<Member> familyList) {
		Iterator<Member> iterator = familyList.iterator();
		while(iterator.hasNext()){
			Member member = iterator.next();
			addMember(member);
		}
		notifyFamilyListLoaded(memberList);
	}

    /**
     * Init [it will load the member list from the server]
     */
	public void init(){
		fetchFromServer();
	}

	/**
	 * @return familyMemberList size
	 */
	public int size() {
		return memberList.size();
	}

	/**
	 * @return true if family list is empty
	 */
	public boolean isEmpty() {
		return size() > 0 ? false : true;
	}

	/**
	 * Calls family member list fetching api call through volley
	 */
	public void fetchFromServer() {
		// Only the client and version fields are sent, and the reply comes back through onResponse
		// on this object because this is passed as the listener.
		JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("client", "apa");
    		jsonObject.put("version", "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.GET,
    			METHOD_GET_FAMILY_LIST, Constants.SERVLET_PATIENT_APP, TAG, true,Request.Priority.IMMEDIATE, this);
	}

	public LinkedHashMap<Long, Member> getFamilyMemberMap() {
		return familyMemberMap;
	}
	
	public Member getFamilyMemberById(Long memberId) {
		return familyMemberMap.get(memberId);
	}

	/**
	 * Parsing family list api response
	 * @param response 
	 */
	private void parseResponse(String response) {
		
		// Non-self members wait here and are added after the loop, so the self entry is placed
		// before relatives unless it replaces an existing member.
		ArrayList<Member> tempFamilyList = new ArrayList<Member>();
		
		// A null response skips parsing but still resets the state and calls addAll with an empty
		// list, which notifies observers once.
		if(response != null){

			try {
				// response to json array format
				JSONArray responseArray = new JSONArray(response);
				
				// A JSONException on any element, such as a missing patientBasicDetails object,
				// stops the loop there; members already read are still added below.
				for(int i=0; i < responseArray.length(); i++){
					// getting family details object.
					JSONObject object = responseArray.getJSONObject(i).getJSONObject("patientBasicDetails");
					Member member = new Member();
					
					// optInt and optString fill missing keys with 0 and an empty string, so absent
					// fields do not stop parsing.
					member.setMember_id(object.optInt("personId"));
					member.setFName(object.optString("fname"));
					member.setMname(object.optString("mname"));
					member.setLname(object.optString("lname"));
					member.setDob(object.optString("dateOfBirth"));
					member.setGender(object.optString("genderName"));
					member.setGenderId(object.optInt("genderId"));
					
					
					object = responseArray.getJSONObject(i).getJSONObject("patientContactDetails");
					// The cell number, when present and non-empty, overwrites the home number, so
					// each member keeps one phone number.
					member.setNumber(object.optString("homePhoneNo"));
					if(object.optString("cellPhoneNo").length() > 0)
						member.setNumber(object.optString("cellPhoneNo"));
					member.setEmail(object.optString("email"));
					Address address = new Address();
					address.setStreet(object.optString("street"));
					address.setCityName(object.optString("cityName"));
					address.setStateName(object.optString("stateName"));
					address.setZipCodeName(object.optString("zipcodeName"));
					
					member.setAddress(address);
					
					object = responseArray.getJSONObject(i).getJSONObject("patientOtherDetails");
					// The blood group id is read as text to look up its display name in the Mlov
					// table under the Bloodgroup type, and also as a long for the id field.
					String bloodGroupId = object.optString("bloodGroupId");
					String mlovTypeId = getMlovIdByMlovType("Bloodgroup");
					
					member.setBloodGroupId(object.optLong("bloodGroupId"));
					member.setMaritalStatusId(object.optLong("maritalStatusId"));
					
					String bloodGrp = getValueByMlovIdAndType(bloodGroupId, mlovTypeId);
					member.setBloodgroup(bloodGrp);
					
					long patientId = object.optLong("patientId");
					member.setPatientId(patientId);
					
					String relationshipId = responseArray.getJSONObject(i).optString("relationshipId");
					
					mlovTypeId = getMlovIdByMlovType("Relation");
					
					String relation = null;
					if( (!relationshipId.equals("")) || relationshipId == null){
						relation = getValueByMlovIdAndType( relationshipId, mlovTypeId);
					}
					
					// An empty or missing relation name is treated as Self, so such a member is
					// added at once instead of waiting with the relatives.
					if(relation == null || relation.equals("")){
						relation = ("Self");
					}
					member.setRelation(relation);
					
					if(relation.equalsIgnoreCase("Self")){
						addMember(member);
					}else{
						tempFamilyList.add(member);
					}
					
				}
				
				
			}catch(JSONException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Runs after parsing whether or not an exception was caught.
		setState(FamilyListState.IDEAL);
		addAll(tempFamilyList);
	}

	/**
	 * Runs a local query for the type id of the given type name among rows with isDeleted 0 and
	 * takes the first result. It expects at least one row, since get(0) on an empty list throws.
	 */
	public String getMlovIdByMlovType(String mlovType) {
		
		MlovType type = new MlovType();
		
		String query="select mlov_type_id from MlovType"
					+ " where mlov_type ='" + escapeSqlLiteral(mlovType) + "'" 
	                +" and isDeleted = 0";
		
		String mlovTypeId = null;
		
		ArrayList<MlovType> mlovList = type.getAllMlovTypeList(query, true);
		
		MlovType mlType = mlovList.get(0);
		
		if(mlType != null){
			mlovTypeId = mlType.getMlov_type_id();
		}
		
		return mlovTypeId;
	}

	
	public String getValueByMlovIdAndType(String mlovId, String mLovTypeId) {
		
		// Returns an empty string when no row matches or the row list is null, so callers get text
		// rather than null in those cases.
		String query="select value from Mlov where mlov_type_id ='"+escapeSqlLiteral(mLovTypeId)+"'"
		            +" and mlov_id ='"+ escapeSqlLiteral(mlovId) +"'";
		
		Mlov type = new Mlov();
		Mlov mlType=null;
		String value = "";
		ArrayList<Mlov> mlovList = type.getAllMlovList(query, true);
		
		if(mlovList != null && mlovList.size() > 0){
			mlType = mlovList.get(0);
		}
		
		if(mlType != null){
			value = mlType.getValue();
		}
		
		return value;
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL string literal.
	 */
	private static String escapeSqlLiteral(String value) {
		// For example it's becomes it''s, and null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}


	@Override
	public void onResponse(String response, String methodName) {
		Log.e("getFamilyListWithDetails","onResponse ="+response);
		// Only replies for the family-list method are parsed; other method names are logged and
		// ignored.
		if(methodName.equals(METHOD_GET_FAMILY_LIST)){
			parseResponse(response);
		}
	}

	@Override
	public void onError(VolleyError err) {
		
	}

    @Override
    public void subscribe(FamilyListObserver familyListObserver) {
        this.familyListObservers.add(familyListObserver);
    }

    @Override
    public void unsubscribe(FamilyListObserver familyListObserver) {
        this.familyListObservers.remove(familyListObserver);
    }

	public void addMemberToList(Member memberToAdd, String from, XtrAPIRequestHandler.XtrAPIResponseListener listener) {
		JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("client", "apa");
    		jsonObject.put("version", "1.0");
    		jsonObject.put("genderId", memberToAdd.getGenderId());
			// Blood group and marital status are sent only when non-zero, so 0 acts as not set.
			if(memberToAdd.getBloodGroupId() != 0 ){
					jsonObject.put("bloodGroup", memberToAdd.getBloodGroupId());
				}
			if(memberToAdd.getMaritalStatusId() != 0 ){
    			jsonObject.put("maritalStatusId", memberToAdd.getMaritalStatusId());
			}
			
			
			jsonObject.put("fname",memberToAdd.getFName());
			jsonObject.put("mname", memberToAdd.getMname());
			jsonObject.put("lname", memberToAdd.getLname());
			jsonObject.put("dateOfBirth", memberToAdd.getDob());
			
			jsonObject.put("street", memberToAdd.getAddress().getStreet());
			
			JSONArray jsonArray = new JSONArray();
			JSONObject object;
			
			ArrayList<PersonContact> personContacts = memberToAdd.getPersonContacts();
			Iterator<PersonContact> iterator = personContacts.iterator();
			while(iterator.hasNext()){
				PersonContact personContact = iterator.next();
				object = new JSONObject();
				object.put("isPrimary", personContact.isPrimary());
				object.put("contact", personContact.getContact());
				object.put("telecomEquipmentTypeMlovCode", personContact.getTelecomEquipmentTypeMlovCode());
				object.put("telecomUseCodeMlovCode", personContact.getTelecomUseCodeMlovCode());
				// personContactId is sent only for contacts that already have one, so new contacts
				// go without it.
				if(personContact.getPersonContactId() != null){
					object.put("personContactId", personContact.getPersonContactId());
					
				}
				jsonArray.put(object);
			}
			jsonObject.put("contacts", jsonArray);
			
			// The QRCodeScan source match is case-sensitive, while EditUserProfile below is
			// matched ignoring case; both send the existing personId.
			if(from != null && from.equals("QRCodeScan")){
				jsonObject.put("isFromQrCode",true);
				jsonObject.put("personId", memberToAdd.getMember_id());
				jsonObject.put("personAddressId", memberToAdd.getPersonAddressId());
				jsonObject.put("countryId", memberToAdd.getAddress().getCountryId());
			}
			
			if(from != null && from.equalsIgnoreCase("EditUserProfile")){
				jsonObject.put("personId", memberToAdd.getMember_id());
				jsonObject.put("patientId", memberToAdd.getPatientId());
			}
			
			if(memberToAdd.getRelationId() != 0){
				jsonObject.put("relationshipId", memberToAdd.getRelationId());
			}
			
			// Always sent as true. A JSONException stops filling the body, but the request below
			// is still sent with the fields put so far.
			jsonObject.put("dontRegister", true);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	// The reply goes to the caller's listener, not to this object, so memberList is not
    	// updated here.
    	XtrAPIRequestHandler.createRequest(mAppContext, jsonObject, Request.Method.POST,
    			METHOD_ADD_MEMBER, Constants.SERVLET_PATIENT_APP, TAG, true,Request.Priority.IMMEDIATE, listener);
	
	}

	@Override
    public void notifyFamilyListLoaded(ArrayList<Member> familyList) {
        // Observers must not subscribe or unsubscribe from inside updateFamilyListLoaded, because
        // the list is walked with its iterator while they run.
        Iterator<FamilyListObserver> iterator = familyListObservers.iterator();
        while (iterator.hasNext()) {
            FamilyListObserver observer = iterator.next();
            observer.updateFamilyListLoaded(familyList);
        }
    }

}

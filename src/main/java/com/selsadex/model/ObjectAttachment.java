/*
 * Models a file attachment linked to an encounter: name, extension, path, size, raw bytes, a
 * deleted flag and a timestamp. getAttachment builds a WHERE clause from a patient id and an
 * encounter id and casts each row from getAll into a typed list. getPojoFields lists only seven of
 * the ten fields.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.List;

public class ObjectAttachment extends  XtrSQLWrapper {
    private boolean isDeleted;
    private String fileName;
    private long visitHistoryID;
    private String fileExtension;
    private long objectAttachmentId;
    private String filePath;
    private String lastTimestamp;
    private long encounterId;
    /**
     * fileData, fileSize and visitHistoryID are absent from the getPojoFields list. The byte array
     * is stored and returned by reference.
     */
    private byte[] fileData;
    private int fileSize;

    @Override
    public String getPrimaryKey(){
        return "objectAttachmentId";
    }
    @Override
    public String[] getPojoFields(){
        // Seven names, each matching a declared field name.
        return new String[]{"objectAttachmentId","fileName","encounterId","fileExtension","filePath","isDeleted","lastTimestamp"};
    }


    /**
     * Reads objectAttachmentId even though the accessor is named getAttachmentId.
     */
    public long getAttachmentId() {
        return objectAttachmentId;
    }
    public void setAttachmentId(long attachmentId) {
        this.objectAttachmentId = attachmentId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilename() {
        return fileName;
    }

    public void setFilename(String filename) {
        this.fileName = filename;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public long getVisitHistoryID() {
        return visitHistoryID;
    }

    public void setVisitHistoryID(long visitId) {
        this.visitHistoryID = visitId;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public long getEncounterId() {
        return encounterId;
    }

    /**
     * The parameter is named visitId, but it writes encounterId, which is kept apart from
     * visitHistoryID.
     */
    public void setEncounterId(long visitId) {
        this.encounterId = visitId;
    }


    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }
    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }
    /**
     * Returns the non-deleted attachments for one patient and one encounter, or an empty list when
     * none match.
     */
    public ArrayList<ObjectAttachment> getAttachment(long patientId, long encounterId) {
        ArrayList<ObjectAttachment> patientAttachments = new ArrayList<ObjectAttachment>();
        // Only a WHERE clause is passed to getAll here, where Mlov passes a full SELECT. For
        // patientId 12 and encounterId 5 it reads " where isDeleted= 0 and patientId = 12 and
        // encounterId =5". Both ids are numbers, so no quoting is needed.
        String query = " where isDeleted= 0 and patientId = "
                + patientId
                + " and  encounterId ="
                + encounterId;

        // Passes false for console, where Mlov and MlovType pass true.
        List<Object> objList = new ObjectAttachment().getAll(query, false);
        for (Object x : objList) {
            ObjectAttachment attachment = ObjectAttachment.class.cast(x);
            patientAttachments.add(attachment);
        }
        return patientAttachments;
    }
}
